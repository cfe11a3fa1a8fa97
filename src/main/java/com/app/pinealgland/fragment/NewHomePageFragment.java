/*
 * Drives the home screen: init collects the views, and the fragment hands data loading to
 * NewHomePagePresenter. As INewHomePageView it receives the presenter's banner URLs, activity
 * popup, search hint, entry-button types and home_dongtai texts, and writes them into those views.
 * Taps on the banner and the home_dongtai block go back to the presenter; other taps start
 * activities or switch main tabs directly. The lifecycle order matters: onCreateView binds the
 * banner, onViewCreated registers a receiver once and runs init, onResume starts banner rotation
 * and refreshes the now-playing bar, onPause stops rotation, onDestroyView unbinds, and onDestroy
 * unregisters the receiver. Shared state lives in AppApplication statics, such as the topic
 * arrays, the current media entity and the main activity.
 */
package com.app.pinealgland.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.HuodongActivity;
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.NeedPlazaActivity;
import com.app.pinealgland.activity.Pgae_Station_Activity;
import com.app.pinealgland.activity.PlayRecordListActivity;
import com.app.pinealgland.activity.SearchPersonActivity;
import com.app.pinealgland.activity.SearchPersonLoadingActivity;
import com.app.pinealgland.activity.SearchPersonVoiceActivity;
import com.app.pinealgland.activity.WebSiteActivity;
import com.app.pinealgland.activity.XinQingActivity;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NewHomePageEntity;
import com.app.pinealgland.entity.NewHomePageEntity.Entrence;
import com.app.pinealgland.entity.NewHomePageEntity.Huodong;
import com.app.pinealgland.entity.NewHomePageEntity.Icon;
import com.app.pinealgland.entity.ZhiboEntity;
import com.app.pinealgland.fragment.presender.NewHomePagePresenter;
import com.app.pinealgland.fragment.view.INewHomePageView;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.ApplyConsultantActivity;
import com.app.pinealgland.mine.activity.ApplyListenerWebActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.ui.base.widgets.DialogFactory;
import com.app.pinealgland.ui.listener.view.NewListenerFragment;
import com.app.pinealgland.widget.CircleImageView;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment that is both the click listener for its search and home_dongtai views and the
 * presenter's view, so its fields are filled by init and later rewritten by the presenter
 * callbacks below.
 */
@SuppressLint("NewApi")
public class NewHomePageFragment extends BaseFragment implements OnClickListener, INewHomePageView {

    @Bind(R.id.convenientBanner)
    ConvenientBanner convenientBanner;
    /**
     * Compared against the result code, not the request code, in onActivityResult; a result of 111
     * selects the topic-change branch.
     */
    private static final int REQUEST_CODE_CHANGE_TOPIC = 111;
    /**
     * Created in init; the search gate, the banner holder and the home_dongtai click all read it,
     * so none of them may run before init.
     */
    private NewHomePagePresenter mNewHomePagePresenter;
    private TextView et_search;
    private TopicCategroyAdapter adapter;
    private RelativeLayout bgGuanggao1;
    private ImageButton bgGuanggao;

    private ImageButton guanggao;
    private TextView home_dongtai_username;
    private TextView home_dongtai_fuWu;
    private TextView home_dongtai_fuWu1;
    private TextView home_dongtai_fuWu2;
    private TextView home_dongtai_price;
    private TextView home_dongtai_listenername;
    private View page_gitf_are;
    private ImageButton closeguanggao;
    private NewListenerFragment newListenerFragment;
    private SongYuFragment songYuFragment;
    private ZhiboFragment zhiboFragment;
    /**
     * Topic image resource IDs keyed by topic value strings, fetched once from the presenter in
     * init and read by the topic adapter; key "1000" serves the last cell.
     */
    private Map<String, Integer> map;
    /**
     * Cast from the host in onAttach, so the host must be a MainActivity; used for tab switches,
     * the listener fragment and toasts.
     */
    private MainActivity activity;// for rb of 聆听
    private View page_gift_right_up;
    private Context mContext;
    private HomeBroadcastReceiver mBroadcastReceiver;

    private ImageView ivStation;
    private ImageView ivUserPic;
    private TextView userName;
    private TextView mediaTitle;
    private RelativeLayout btnCloseMedia;
    private RelativeLayout mediaBottom;
    /**
     * Request code for the voice search screen; a RESULT_OK with this code forwards the returned
     * response to the loading screen.
     */
    private final int VOICE_SEARCH_PERSON = 222;
    private RadioGroup mRadioGroup;

    /**
     * Static, so one instance is shared by every instance of this fragment and outlives each of
     * them.
     */
    private static NewHomePageEntity newHomePageEntity = new NewHomePageEntity();

    /**
     * Entry-button types indexed like dibu; init seeds seven placeholders "1" to "7" and
     * refreshDiBu swaps in the presenter's list, which must hold at least dibu.length entries or a
     * tap throws on get.
     */
    private List<Entrence> entrences;

    /**
     * Five image IDs of the entry buttons; img_btn keeps the matching ImageView at the same index
     * once setOnclick fills it.
     */
    private int[] dibu = {R.id.qingsu_iv, R.id.xinqing_iv, R.id.hudongdiantai_iv, R.id.gongkaike_iv, R.id.qiuzhuguangchang_iv};
    private ImageView[] img_btn = new ImageView[dibu.length];


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing attachToRoot false leaves it to the fragment manager to add the view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_shouye, container, false);
        // Binding here fills convenientBanner before onResume and refreshBanner touch it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check stops the receiver from being registered twice when the view is recreated
        // on the same fragment instance; onDestroy is the matching unregister.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new HomeBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("bindPhone");
            filter.addAction("change_user");
            filter.addAction("unBindPhone");
            filter.addAction("regiest_huiyuan");
            getActivity().registerReceiver(mBroadcastReceiver, filter);
        }
        init(view);
    }

    /**
     * Receives the four account broadcasts registered in onViewCreated; onReceive only reads the
     * action and changes no state.
     */
    private class HomeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    }

    /**
     * The overlay is shown only when the activity item has a picture, a URL and an ID; otherwise
     * it keeps its layout visibility.
     */
    private void showGuanggao(final Huodong huodong) {
        if (huodong == null || TextUtils.isEmpty(huodong.getPic()) || TextUtils.isEmpty(huodong.getUrl()) || TextUtils.isEmpty(huodong.getId())) {
            return;
        }
        // The backdrop and its container are shown and hidden together in every path below, so
        // neither is left visible alone.
        bgGuanggao.setVisibility(View.VISIBLE);
        bgGuanggao1.setVisibility(View.VISIBLE);
        Picasso.with(mContext).load(huodong.getPic()).into(guanggao);
        bgGuanggao.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                bgGuanggao.setVisibility(View.GONE);
                bgGuanggao1.setVisibility(View.GONE);
            }
        });
        closeguanggao.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                bgGuanggao.setVisibility(View.GONE);
                bgGuanggao1.setVisibility(View.GONE);
            }
        });
        guanggao.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HuodongWebActivity.class);
                // Type "3" gets the version-update title and every other type the generic one; the
                // web screen receives the URL and ID either way.
                if ("3".equals(huodong.getType())) {
                    intent.putExtra("title", "版本更新");
                } else {
                    intent.putExtra("title", "活动详情");
                }
                intent.putExtra("url", huodong.getUrl());
                intent.putExtra("id", huodong.getId());
                startActivity(intent);
                bgGuanggao.setVisibility(View.GONE);
                bgGuanggao1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Must run after onCreateView. It pulls the plain views from the inflated tree, seeds the
     * entry types, attaches the entry-button handlers, configures the shared ImageLoader, and
     * builds the presenter and the topic adapter.
     */
    void init(View view) {
        page_gift_right_up = view.findViewById(R.id.page_gift_right_up);
        home_dongtai_username = (TextView) view.findViewById(R.id.home_dongtai_username);
        home_dongtai_fuWu = (TextView) view.findViewById(R.id.home_dongtai_fuWu);
        home_dongtai_fuWu1 = (TextView) view.findViewById(R.id.home_dongtai_fuWu1);
        home_dongtai_fuWu2 = (TextView) view.findViewById(R.id.home_dongtai_fuWu2);
        home_dongtai_price = (TextView) view.findViewById(R.id.home_dongtai_price);
        home_dongtai_listenername = (TextView) view.findViewById(R.id.home_dongtai_listenername);
        page_gitf_are = view.findViewById(R.id.page_gift_are);
        page_gitf_are.setOnClickListener(this);
        et_search = (TextView) view.findViewById(R.id.et_search);
        et_search.setOnClickListener(this);
        view.findViewById(R.id.btn_search).setOnClickListener(this);
        view.findViewById(R.id.iv_voice_search_person).setOnClickListener(this);
        bgGuanggao = (ImageButton) view.findViewById(R.id.rl_guanggao);
        bgGuanggao1 = (RelativeLayout) view.findViewById(R.id.rl_guanggao1);
        guanggao = (ImageButton) view.findViewById(R.id.ib_guanggao);
        closeguanggao = (ImageButton) view.findViewById(R.id.close_guangao);
        mediaBottom = (RelativeLayout) view.findViewById(R.id.in_media_play);
        ivStation = (ImageView) view.findViewById(R.id.iv_station);
        ivUserPic = (CircleImageView) view.findViewById(R.id.iv_user_pic);
        mediaTitle = (TextView) view.findViewById(R.id.media_name);
        userName = (TextView) view.findViewById(R.id.user_name);
        btnCloseMedia = (RelativeLayout) view.findViewById(R.id.btn_media_close);
        //主导航
        mRadioGroup = (RadioGroup) getActivity().findViewById(R.id.rg_main_bottom_navigation_bar);

        // These placeholders let the entry buttons work before the presenter sends its list; with
        // five buttons, only types "1" to "5" can be reached from these defaults.
        entrences = new ArrayList<>();
        for (int i = 1; i < 8; i++) {
            Entrence entrence = new Entrence();
            entrence.setType(i + "");
            entrences.add(entrence);
        }
        setOnclick(view);

        // Disk-only caching with RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 for
        // the loaded images.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).build();

        // 2097152 bytes is 2 MiB (2 * 1024 * 1024) for the loader's memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(defaultOptions).memoryCacheSize(2097152).build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every later
        // displayImage call, including those in the banner holder.
        ImageLoader.getInstance().init(config);

        // The order is presenter, then map, then adapter, because initAdapter and the adapter's
        // view binding both need map and the adapter to exist.
        mNewHomePagePresenter = new NewHomePagePresenter(getActivity(), this);
        map = mNewHomePagePresenter.getTopicImage();
        adapter = new TopicCategroyAdapter(getActivity());
        initAdapter();
    }

    private void updateHuiyuan() {
        if (TextUtils.isEmpty(Account.getInstance().getMobile())
                && !TextUtils.isEmpty(Account.getInstance().getSubuid())
                && !Account.getInstance().getUid().equals(Account.getInstance().getSubuid())
                && Account.getInstance().getSubuid().equals("0")) {
        }
    }

    /**
     * Fills nine topic cells. Index 0 gets a fixed label, index 8 the "more" label, and indices 1
     * to 7 take the same index of the topic name array; for example, i=3 adds
     * new_listnerTopicRequest[3].
     */
    private void initAdapter() {
        // Both app-wide arrays are seeded only once and stay parallel, so name[i] pairs with
        // value[i]; for example, index 2 pairs the third name with "8".
        if (AppApplication.new_listnerTopicRequest == null) {
            AppApplication.new_listnerTopicRequest = "情感_婚姻_知命_家庭_职场_高考_同性_创业_海外_两性_青葱_其他".split("_");
            AppApplication.new_listnerTopicRequest_value = "1_2_8_4_3_10_9_11_12_13_14_100".split("_");
        }
        for (int i = 0; i < 9; i++) {
            if (i == 8) {
                adapter.addItem("更多");
            } else if (i == 0) {
                adapter.addItem("倾诉");
            } else {
                adapter.addItem(AppApplication.new_listnerTopicRequest[i]);
            }
        }
    }

    /**
     * Shows the now-playing bar while AppApplication.entity holds a media item and hides it
     * otherwise; onResume calls it so the bar follows playback changes made on other screens.
     */
    private void mediaBottomAction() {
        Log.e("info", "" + SharePref.getInstance().getString("media_id"));
        if (AppApplication.entity != null) {
            // Shows the bar and starts the station icon's animation, which assumes that the icon's
            // background is an AnimationDrawable.
            mediaBottom.setVisibility(View.VISIBLE);
            ((AnimationDrawable) ivStation.getBackground()).start();
            mediaBottom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentstation = new Intent(getActivity(), PlayRecordListActivity.class);
                    intentstation.putExtra("id", AppApplication.entity.getId());
                    intentstation.putExtra("isCategory", "1");
                    // Stores the opened item's ID, so the log at the top of this method prints it
                    // on later resumes.
                    SharePref.getInstance().saveString("media_id", AppApplication.entity.getId());
                    startActivity(intentstation);
                }
            });
            Picasso.with(mContext).load(AppApplication.entity.getUserIcon().getSmall()).into(ivUserPic);
            ivUserPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentZone = new Intent(getActivity(), NewZoneActivity.class);
                    intentZone.putExtra("uid", AppApplication.entity.getUid());
                    startActivity(intentZone);
                }
            });
            mediaTitle.setText(AppApplication.entity.getTopic());
            userName.setText(AppApplication.entity.getUsername());
            btnCloseMedia.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Broadcasts "close" to whichever receiver handles playback, then hides the
                    // bar at once without waiting for any reply.
                    getActivity().sendBroadcast(new Intent("close"));
                    mediaBottom.setVisibility(View.GONE);
                }
            });
        } else {
            mediaBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches one handler per entry button. Each tap disables all the buttons and plays a 200 ms
     * scale from 0.9 to 1. Only when that animation ends are the buttons re-enabled and the action
     * for entrences.get(index).getType() run.
     */
    void setOnclick(View view) {
        for (int i = 0; i < dibu.length; i++) {
            img_btn[i] = (ImageView) view.findViewById(dibu[i]);
            // Copied into a final local so that each anonymous listener captures its own button
            // index rather than the loop variable.
            final int finalI = i;
            img_btn[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling every button keeps a second tap from queuing another action while
                    // this animation runs.
                    for (int i = 0; i < img_btn.length; i++) {
                        img_btn[i].setEnabled(false);
                    }
                    ObjectAnimator anim = ObjectAnimator.ofFloat(img_btn[finalI], "zhy", 0.9f, 1f).setDuration(200);
                    anim.start();
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The animated float is applied to both axes, so the tapped button
                            // scales evenly.
                            float cVal = (float) animation.getAnimatedValue();
                            img_btn[finalI].setScaleX(cVal);
                            img_btn[finalI].setScaleY(cVal);
                        }
                    });
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The buttons are re-enabled before dispatch, so they work again even
                            // when the chosen action only switches tabs.
                            for (int i = 0; i < img_btn.length; i++) {
                                img_btn[i].setEnabled(true);
                            }
                            // Dispatch goes by type, not by button position, so the presenter's
                            // list decides which action each slot performs; an unknown type does
                            // nothing.
                            switch (entrences.get(finalI).getType()) {
                                case "1":
                                    // The app-wide listener type is set to 1 before the tab
                                    // switch, so that the listener fragment's checkByType can read
                                    // it.
                                    AppApplication.listenerType = 1;
                                    AppApplication.mainActivity.check(R.id.rb_listener);
                                    newListenerFragment = AppApplication.mainActivity
                                            .getNewListenerFragment();
                                    newListenerFragment.checkByType();
                                    newListenerFragment.displayBackBtn();
                                    MobclickAgent.onEvent(getActivity(),"N_Main_Blue");
                                    break;
                                case "2":
                                    Intent intent = new Intent(getActivity(),
                                            XinQingActivity.class);
                                    intent.putExtra("type", "0");
                                    startActivity(intent);
                                    MobclickAgent.onEvent(getActivity(),"N_Main_Purple");

                                    break;
                                case "3":
                                    startActivity(new Intent(getActivity(),
                                            Pgae_Station_Activity.class));
                                    MobclickAgent.onEvent(getActivity(),"N_Main_Red");
                                    break;
                                case "4":
                                    activity.check(R.id.rb_zhibo);
                                    MobclickAgent.onEvent(getActivity(),"N_Main_Green");
                                    break;
                                case "5":
                                    startActivity(new Intent(getActivity(),
                                            NeedPlazaActivity.class));
                                    MobclickAgent.onEvent(getActivity(),"N_Main_Orange");
                                    break;
                                case "6":
                                    // setSTATE(STATE_GROUP) comes before the tab switch, and initContent
                                    // comes after it.
                                    songYuFragment = activity.getmSongYuFragment();
                                    songYuFragment.setSTATE(SongYuFragment.STATE_GROUP);
                                    activity.check(R.id.rb_msg);
                                    songYuFragment.initContent();
                                    MobclickAgent.onEvent(getActivity(), "index_f_3");
                                    break;
                                case "7":
                                    startActivity(new Intent(getActivity(), HuodongActivity.class));
                                    MobclickAgent.onEvent(getActivity(), "index_f_7");
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host cast to MainActivity; any other host activity makes this cast throw.
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flips the banner every 5000 ms; because onPause stops it, turning runs only between
        // resume and pause.
        convenientBanner.startTurning(5000);
        mediaBottomAction();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attach context for the Picasso loads in showGuanggao and mediaBottomAction.
        mContext = context;
    }

    @Override
    public void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    /**
     * Handles taps on the search bar, the search button, voice search and the home_dongtai block;
     * all three search entries go through the same gate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                MobclickAgent.onEvent(getActivity(),"N_Main_Searchbar");
                // Gate: when the presenter's entity is not bound ("1") and the account has no
                // mobile number, a sub-user gets a toast and a main user is sent to the
                // application screen; otherwise the search opens.
                if (!"1".equals(mNewHomePagePresenter.getNewHomePageEntity().getIsBound()) && TextUtils.isEmpty(Account.getInstance().getMobile())) {
                    if (AppApplication.isSubUser) {
                        activity.showTopToast("请切换至主账号申请慧员！",false);
                    } else {
                        Intent intent = new Intent(getActivity(),ApplyConsultantActivity.class);
                        intent.putExtra("huiyuan","1");
                        intent.putExtra("show_hint", true);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), SearchPersonActivity.class));
                }
                break;

            case R.id.page_gift_are:
                mNewHomePagePresenter.clickDongtai();
                MobclickAgent.onEvent(getActivity(),"N_Main_Trends");
                break;
            case R.id.homepage_kefu:
                gotoChat("80000");
                break;
            case R.id.iv_voice_search_person:
                MobclickAgent.onEvent(getActivity(),"N_Main_Searchaudio");
                if (!"1".equals(mNewHomePagePresenter.getNewHomePageEntity().getIsBound()) && TextUtils.isEmpty(Account.getInstance().getMobile())) {
                    if (AppApplication.isSubUser) {
                        activity.showTopToast("请切换至主账号申请慧员！",false);
                    } else {
                        // Unlike the two text-search entries, this path does not set the show_hint
                        // extra.
                        Intent intent = new Intent(getActivity(),ApplyConsultantActivity.class);
                        intent.putExtra("huiyuan","1");
                        startActivity(intent);
                    }
                } else {
                    Intent search_intent = new Intent(getActivity(),
                            SearchPersonVoiceActivity.class);
                    // Started for a result, so that onActivityResult can forward the returned
                    // response under VOICE_SEARCH_PERSON.
                    startActivityForResult(search_intent, VOICE_SEARCH_PERSON);
                }
                break;
            case R.id.btn_search:
                MobclickAgent.onEvent(getActivity(),"N_Main_Searchicon");
                if (!"1".equals(mNewHomePagePresenter.getNewHomePageEntity().getIsBound()) && TextUtils.isEmpty(Account.getInstance().getMobile())) {
                    if (AppApplication.isSubUser) {
                        activity.showTopToast("请切换至主账号申请慧员！",false);
                    } else {
                        Intent intent = new Intent(getActivity(),ApplyConsultantActivity.class);
                        intent.putExtra("huiyuan","1");
                        intent.putExtra("show_hint", true);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), SearchPersonActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are matched against request codes; any other result code is
        // checked against REQUEST_CODE_CHANGE_TOPIC instead.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == VOICE_SEARCH_PERSON) {
                // data is read here without a null check, so the voice screen must return an
                // Intent along with RESULT_OK.
                String response = data.getStringExtra("response");
                Intent intent = new Intent(getActivity(), SearchPersonLoadingActivity.class);
                intent.putExtra("response", response);
                intent.putExtra("title", "");
                startActivity(intent);
            } else if (requestCode == 100) {
                if (newListenerFragment == null) {
                    newListenerFragment = activity.getNewListenerFragment();
                }
                if (newListenerFragment != null) {
                    newListenerFragment.updateRadioButton();
                }
            }
        } else if (resultCode == REQUEST_CODE_CHANGE_TOPIC) {
            SharePref.getInstance().saveString("who", "qinsu");
            if (data != null && data.getStringExtra("topic") != null) {
                // The topic extra must be a decimal integer string, since parseInt throws
                // NumberFormatException for anything else.
                AppApplication.listenerType = Integer.parseInt(data
                        .getStringExtra("topic"));
                activity.check(R.id.rb_listener);
                newListenerFragment = activity.getNewListenerFragment();
                newListenerFragment.checkByType();
                newListenerFragment.displayBackBtn();
            }
        }
    }

    /**
     * This and the following presenter callbacks up to refresgQuestion write straight into the
     * views found in init, so they must not arrive before init has run.
     */
    @Override
    public void refreshDongTaiUserName(String userName) {
        home_dongtai_username.setText(userName);
    }

    @Override
    public void refreshDongTaiType(String dongtai_fuWu, String dongtai_fuWu1, String dongtai_fuWu2) {
        home_dongtai_fuWu.setText(dongtai_fuWu);
        home_dongtai_fuWu1.setText(dongtai_fuWu1);
        home_dongtai_fuWu2.setText(dongtai_fuWu2);
    }

    @Override
    public void refreshDongTaiPrice(String price) {
        home_dongtai_price.setText(price);
    }

    @Override
    public void refreshDongTaiListener(String listenerName) {
        home_dongtai_listenername.setText(listenerName);
    }

    @Override
    public void refreshCustomTypePic(String type) {
        // Slides the corner view up by 1.5 times its own height over 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.5f);
        translateAnimation.setDuration(200);
        page_gift_right_up.setAnimation(translateAnimation);
    }

    /**
     * Replaces the banner pages with urlList. FocusImageHolder reads its URLs from the presenter's
     * own list by position, so urlList must match that list in order and length.
     */
    @Override
    public void refreshBanner(List urlList) {
        convenientBanner.setPages(
                new CBViewHolderCreator<FocusImageHolder>() {
                    @Override
                    public FocusImageHolder createHolder() {
                        return new FocusImageHolder();
                    }
                }, urlList)
                .setPageIndicator(new int[]{R.drawable.dot_normal2, R.drawable.dot_focuse})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPageTransformer(ConvenientBanner.Transformer.TabletTransformer);
    }

    /**
     * Each goto method below starts its target screen and records an analytics event.
     */
    @Override
    public void gotoStation(String id) {
        MobclickAgent.onEvent(getActivity(), "shouye_diantai");
        Intent intentstation = new Intent(getActivity(), PlayRecordListActivity.class);
        intentstation.putExtra("id", id);
        getActivity().startActivity(intentstation);
        MobclickAgent.onEvent(this.getActivity(), "index_focus_1");
    }

    @Override
    public void gotoAriticle(String title, String topicId, String commentNum, String viewNum, String cover) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("topic_Id", topicId);
        intent.putExtra("commentNum", commentNum);
        intent.putExtra("viewNum", viewNum);
        intent.setClass(getActivity(), LongStoryActivity.class);
        getActivity().startActivity(intent);
        MobclickAgent.onEvent(this.getActivity(), "index_focus_1");
    }

    @Override
    public void gotoChat(String uId) {
        // A null ID is ignored, so the chat screen never opens without a uid.
        if (uId != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChatActivity.class);
            intent.putExtra("uid", uId);
            intent.putExtra("type", "1");
            getActivity().startActivity(intent);
            MobclickAgent.onEvent(this.getActivity(), "index_focus_1");
        }
    }

    @Override
    public void gotoWebSite(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebSiteActivity.class);
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
        MobclickAgent.onEvent(this.getActivity(), "index_focus_1");
    }

    @Override
    public void gotoApplyListener() {
        getActivity().startActivity(new Intent(getActivity(), ApplyListenerWebActivity.class));
    }

    /**
     * Copies the live-stream entity field by field into extras and tags the source as HomePage.
     */
    @Override
    public void gotoZhibo(ZhiboEntity zhiboEntity) {//跳到直播页面
        Intent intent = new Intent(getActivity(), ApplyLiveActivity.class);
        intent.putExtra("from", "HomePage");
        intent.putExtra("id", zhiboEntity.getId());
        intent.putExtra("uid", zhiboEntity.getUid());
        intent.putExtra("title", zhiboEntity.getTitle());
        intent.putExtra("content", zhiboEntity.getSescription());
        intent.putExtra("pic", zhiboEntity.getPic());
        intent.putExtra("startTime", zhiboEntity.getStartTime());
        intent.putExtra("price", zhiboEntity.getPrice());
        intent.putExtra("popularity", zhiboEntity.getPopularity());
        intent.putExtra("liveStatus", zhiboEntity.getStatus());
        intent.putExtra("aipaiUrl", zhiboEntity.getAipaiUrl());
        intent.putExtra("groupId", zhiboEntity.getGroupId());
        intent.putExtra("username", zhiboEntity.getUsername());
        intent.putExtra("playbackDuration", zhiboEntity.getRecordedTime());
        intent.putExtra("foreUrl", zhiboEntity.getForeUrl());
        intent.putExtra("foreDuration", zhiboEntity.getForeDuration());
        intent.putExtra("foreCapture", zhiboEntity.getForeCapture());
        intent.putExtra("capture", zhiboEntity.getCapture());
        startActivity(intent);
        MobclickAgent.onEvent(this.getActivity(), "index_focus_1");
    }

    /**
     * Replaces the entry types that the entry buttons' handlers read; the new list must hold at
     * least five items.
     */
    @Override
    public void refreshDiBu(List entrences) {
        this.entrences = entrences;
    }

    /**
     * Shows the activity overlay when the item is complete, then runs the account check.
     */
    @Override
    public void refresgHuodong(Huodong huodong) {
        showGuanggao(huodong);
        updateHuiyuan();
    }

    @Override
    public void refresgQuestion(String question) {
        et_search.setHint(question);
    }

    @Override
    public void showHelp(Icon icon) {
        if (icon == null || TextUtils.isEmpty(icon.getAddress()) || !TextUtils.isEmpty(icon.getIsOpen())) {
            return;
        }
    }

    @Override
    public void setDefaultBack() {
        // Paints a fixed colour behind the banner pages.
        convenientBanner.setBackgroundColor(Color.parseColor("#38c0b9"));
    }

    /**
     * Banner page holder: createView builds one stretched ImageView per page, and UpdateUI fills
     * it for a given position.
     */
    public class FocusImageHolder implements CBPageAdapter.Holder<String> {
        private ImageView im_TopFocusPic;

        @Override
        public View createView(Context context) {
            im_TopFocusPic = new ImageView(context);
            im_TopFocusPic.setScaleType(ImageView.ScaleType.FIT_XY);
            return im_TopFocusPic;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // Loads the URL at this position from the presenter's focus list rather than using the
            // data argument, and routes taps for the same position to gotoFocus.
            ImageLoader.getInstance().displayImage(mNewHomePagePresenter.getNewHomePageEntity().getFocusEntity().getUrlList().get(position), im_TopFocusPic);
            im_TopFocusPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(),"N_Main_Banner");
                    mNewHomePagePresenter.gotoFocus(position);
                }
            });
        }
    }

    /**
     * Holds the topic text and icon views of one item_shouye cell.
     */
    class TopicCategroyViewHolder extends BaseViewHolder {
        TextView tvTopic;
        ImageView ivTopic;

        public TopicCategroyViewHolder(View convertView) {
            super(convertView);
            tvTopic = (TextView) convertView.findViewById(R.id.tv_topic);
            ivTopic = (ImageView) convertView.findViewById(R.id.iv_topic);
        }
    }

    /**
     * Adapter over the nine topic labels added in initAdapter; it pairs each position with an icon
     * from map.
     */
    class TopicCategroyAdapter extends ABaseAdapter<String, TopicCategroyViewHolder> {

        public TopicCategroyAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int viewType) {
            return R.layout.item_shouye;
        }

        @Override
        protected TopicCategroyViewHolder getVieHolder(View v, int viewType) {
            return new TopicCategroyViewHolder(v);
        }

        /**
         * Index 0 is drawn in bold. Index 8 uses the map key "1000", and the other positions look
         * up the parallel value array at the same index; for example, position 2 uses "8". Each
         * key must be present, because unboxing a missing ID throws.
         */
        @Override
        protected void setViewHanlder(TopicCategroyViewHolder holder, String item, final int position) {
            holder.tvTopic.setText(item);
            if (position == 0) {
                holder.tvTopic.getPaint().setFakeBoldText(true);
            }
            if (position == 8) {
                holder.ivTopic.setImageResource(map.get("1000"));
            } else {
                if (position == 0) {
                    holder.ivTopic.setImageResource(map.get(AppApplication.new_listnerTopicRequest_value[position]));

                } else {
                    holder.ivTopic.setImageResource(map.get(AppApplication.new_listnerTopicRequest_value[position]));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the empty catch absorbs.
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound banner field so the destroyed view is not kept alive.
        ButterKnife.unbind(this);
    }

    /**
     * 搜索人
     *
     * @param text 搜索内容
     */
    private void search(final String text) {
        // Shows a blocking progress dialog first; both callbacks below dismiss it.
        setmProgressDialog(DialogFactory.createProgressDialog(getContext(), getContext().getString(R.string.message_search_internet), false));
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("q", text);
        RequestParams params = HttpClient.getRequestParams(map);
        // Posts the user ID and the query. On success, the raw JSON text goes to the loading
        // screen with the query as its title; on failure, the server message is shown.
        HttpClient.postAsync("http://www.appserver.example/app/search/searchSyn", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Intent intent = new Intent(getContext(), SearchPersonLoadingActivity.class);
                intent.putExtra("response", response.toString());
                intent.putExtra("title", text);
                intent.putExtra("isHotSearch", true);
                startActivity(intent);
                cancelLoadingDialog();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
                cancelLoadingDialog();
            }
        });
    }
}
