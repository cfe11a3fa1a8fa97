/*
 * Listener list screen hosted in MainActivity. It shows a horizontal row of topic radio buttons, a
 * sort filter button and a PullRecycler whose adapter and refresh handling belong to the injected
 * NewListenerFragmentPresenter. A second helper, NewListenerPresender, holds the current topic
 * both as an int and as an id string, along with cached data, and the fragment reads and writes it
 * whenever a topic is chosen. Choosing a topic or a sort ends in queryData, which only triggers
 * the recycler refresh; currentTopicType and currentSortType expose the current choices. Bus media
 * events and onStop keep the voice playback animation in step.
 */
package com.app.pinealgland.ui.listener.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.ChangeTopicActivity;
import com.app.pinealgland.activity.Listener_SearchActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.RandomTalkActivity;
import com.app.pinealgland.data.BusEvent;
import com.app.pinealgland.entity.ListenerEntity;
import com.app.pinealgland.fragment.BaseFragment;
import com.app.pinealgland.fragment.presender.NewListenerPresender;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.base.widgets.pull.layoutmanager.CustomLineaLayoutManager;
import com.app.pinealgland.ui.listener.presenter.NewListenerFragmentPresenter;
import com.app.pinealgland.utils.NetworkStatusHelper;
import com.app.pinealgland.utils.StringUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.widget.PopFilterWindow;
import com.jakewharton.rxbinding.view.RxView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class NewListenerFragment extends BaseFragment implements View.OnClickListener, NewListenerFragmentView {

    private HorizontalScrollView hsv;
    private LinearLayout layout;
    private MainActivity activity;
    private static final int REQUEST_CODE_CHANGE_TOPIC = 111;

    private Button shuaixuanButton;
    /**
     * Sort key as a string: it starts at "1", is replaced by AppApplication.appSort after a filter
     * choice, and is parsed by currentSortType.
     */
    private String Sort = "1";
    private List<ChangeTopicActivity.Topic> topics;
    private PopupWindow mOrangleDialog;
    private boolean isRequestSuccess = true;

    @Inject
    Activity mContext;

    @Inject
    Bus mBus;

    private List<ListenerEntity> zongheList = new ArrayList<>();
    private NewListenerPresender mNewListenerPresender;
    /**
     * Holds the single click subscription on the empty-data view; it is cleared before each
     * resubscribe and when the view is destroyed.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public NewListenerPresender getmNewListenerPresender() {
        return mNewListenerPresender;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so activity already holds the host here.
        mNewListenerPresender = new NewListenerPresender(activity);
        ((MainActivity)getActivity()).getActivityComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_listener,container,false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here. Topic state is initialised before initView builds radio buttons from
        // it, and the presenter is attached before checkByType can start a refresh. Listeners are
        // attached after checkByType, so the initial topic check does not go through the click
        // handlers.
        mNewListenerPresender.initData();
        initView(view);
        mPresenter.attachView(this);
        checkByType();
        initListener(view);
        // This registration is paired with the unregister in onDestroy, not onDestroyView.
        mBus.register(this);
    }

    @Subscribe
    public void onMediaPrepare(BusEvent.MediaPrepare mediaPrepare) {
        // Playback started, so the list's voice animation is turned on.
        mPresenter.notifyAdapterAnimation(true);
    }

    @Subscribe
    public void onMediaComplete(BusEvent.MediaComplete mediaComplete) {
        // Playback finished, so the animation is turned off and the clicked voice item is reset.
        mPresenter.notifyAdapterAnimation(false);
        mPresenter.resetVoiceClick();
    }

    @Subscribe
    public void onMediaPause(BusEvent.MediaPause mediaPause) {
        // A pause stops the animation but keeps the voice click state, unlike complete and error.
        mPresenter.notifyAdapterAnimation(false);
    }

    @Subscribe
    public void onMedialError(BusEvent.MediaError mediaError) {
        mPresenter.notifyAdapterAnimation(false);
        mPresenter.resetVoiceClick();
        // An error also shows a toast with the voice url error message.
        ToastHelper.toast(getContext(), mContext.getResources().getText(R.string.message_voice_url_error));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    private RadioGroup radioGroup;
    @Inject
    NewListenerFragmentPresenter mPresenter;

    /**
     * Does nothing until initView has set radioGroup. Topic 1 loads data and checks the fixed
     * rb_qinggan button; any other topic is matched to a dynamic button by its id string through
     * checkRaidoButton. On the first call from onViewCreated the rb_qinggan listener is not yet
     * attached, so case 1 calls loadListenerData itself.
     */
    @Override
    public void checkByType() {
        if(radioGroup!=null) {
            switch (mNewListenerPresender.getCurrentTopic()) {
                case 1:
                    loadListenerData();
                    radioGroup.check(R.id.rb_qinggan);
                    break;
                default:
                    checkRaidoButton();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ListenerFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops playback and resets the same animation and click state that the
        // media events manage.
        mPresenter.stopAudio();
        mPresenter.notifyAdapterAnimation(false);
        mPresenter.resetVoiceClick();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        this.activity = (MainActivity) activity;
    }

    private PullRecycler pullRecycler;
    private CustomLineaLayoutManager customLineaLayoutManager;

    /**
     * Finds the header widgets and wires the recycler. It needs mPresenter injected in onCreate,
     * because the presenter supplies both the adapter and the refresh listener.
     */
    private void initView(View view) {
        hsv = (HorizontalScrollView) view.findViewById(R.id.hsv);
        layout = (LinearLayout) view.findViewById(R.id.top_bar);
        shuaixuanButton = (Button) view.findViewById(R.id.filterBtn);
        shuaixuanButton.setEnabled(true);
        view.findViewById(R.id.add_topic).setOnClickListener(this);
        backBtn = (ImageView) view.findViewById(R.id.backBtn);
        rb_qinggan = (RadioButton) view.findViewById(R.id.rb_qinggan);
        rb_qinzi = (RadioButton) view.findViewById(R.id.rb_qinzi);
        rb_qita = (RadioButton) view.findViewById(R.id.rb_qita);
        radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        joinButton = (ImageButton) view.findViewById(R.id.join_listener_btn);
        joinButton.setVisibility(View.GONE);


        // Applies a displayBackBtn call that arrived before the views existed.
        if (isDisplayBackBtn)
            backBtn.setVisibility(View.VISIBLE);

        pullRecycler = (PullRecycler) view.findViewById(R.id.pullRecycler);
        customLineaLayoutManager = new CustomLineaLayoutManager(getContext());
        pullRecycler.setLayoutManager(customLineaLayoutManager);
        pullRecycler.setAdapter(mPresenter.getAdapter());
        pullRecycler.setRefreshListener(mPresenter);
        // Builds the dynamic topic buttons, so it must follow the radioGroup lookup above.
        updateRadioButton();
    }

    private boolean isDisplayBackBtn;

    private void initListener(View view) {

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the home tab: it shows the bottom navigation bar, checks the
                // home radio button in the host layout and asks MainActivity to switch fragments.
                RadioGroup mRadioGroup = (RadioGroup) getActivity().findViewById(R.id.rg_main_bottom_navigation_bar);
                getActivity().findViewById(R.id.layout_bottom_navigation).setVisibility(View.VISIBLE);
                mRadioGroup.check(R.id.rb_home_page);
                activity.checkHomeFragment();
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RandomTalkActivity.class);
                getActivity().startActivity(intent);
                MobclickAgent.onEvent(getActivity(), "kuaisupipei");
            }
        });
        view.findViewById(R.id.img_listen_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //入口点击
                MobclickAgent.onEvent(getActivity(), "N_List_Searchbar");
                Intent intent = new Intent();
                intent.setClass(getActivity(), Listener_SearchActivity.class);
                startActivity(intent);

            }
        });
        rb_qinggan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change into the checked state while another topic is current sets topic 1
                // and loads; re-checking while already on that topic does nothing.
                if (isChecked) {
                    if (!mNewListenerPresender.isQinGanTopic()) {
                        mNewListenerPresender.setCurrentTopic(1);
                        loadListenerData();
                    }
                }
            }
        });
        shuaixuanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改点击
                MobclickAgent.onEvent(getActivity(), "N_List_Sort");
                PopFilterWindow addPopWindow = new PopFilterWindow(getActivity());
                addPopWindow.setListener(new PopFilterWindow.OnSelectedListener() {

                    @Override
                    public void onSelectedSuccess(String type) {
                        // Sort is copied from AppApplication.appSort before the refresh, so
                        // currentSortType returns the new value.
                        Sort = AppApplication.appSort;
                        shuaixuanButton.setText(type);
                        queryData();
                    }

                    @Override
                    public void onSelectedFail() {

                    }
                });
                addPopWindow.showPopupWindow(layout);
            }
        });
    }

    /**
     * Online, list stays null and a refresh always starts. Offline, the cache is read and a
     * refresh starts only when getCache returns null; a non-null cache leaves the list as it is.
     */
    public void loadListenerData() {
        ArrayList<ListenerEntity> list = null;
        if (!NetworkStatusHelper.isNetworkAvailable(getActivity())) {
            list = mNewListenerPresender.getCache();
        }
        if (list == null) {
            queryData();
        }
    }

    /**
     * Before initView runs, backBtn is null, so the request is stored in isDisplayBackBtn and
     * applied there.
     */
    @Override
    public void displayBackBtn() {
        if (backBtn != null) {
            backBtn.setVisibility(View.VISIBLE);
        } else {
            isDisplayBackBtn = true;
        }
    }

    /**
     * Does nothing before the views exist; unlike displayBackBtn, the request is not remembered.
     */
    public void hideBackBtn() {
        if (backBtn != null) {
            backBtn.setVisibility(View.GONE);
        }
    }

    private ImageButton joinButton;
    RadioButton rb_qinggan, rb_qinzi, rb_qita;
    private ImageView backBtn;

    /**
     * Rebuilds the dynamic topic buttons from the current topic list. Group index 0 is kept and
     * every later child removed, then a button is created for each topic whose id is not "1".
     * Example: ids "1","5","8" give two new buttons, for indices 1 and 2. With one topic or none,
     * the existing buttons are left untouched.
     */
    @Override
    public void updateRadioButton() {
        topics = getlistenerTopic();
        if (topics.size() > 1) {
            if (radioGroup.getChildCount() > 1) {
                radioGroup.removeViews(1, radioGroup.getChildCount() - 1);
            }
            for (int i = 0; i < topics.size(); i++) {
                if (!topics.get(i).getTopicId().equals("1")) {
                    createRadioButton(i);
                }
            }
        }
    }

    @Override
    public int currentTopicType() {
        return mNewListenerPresender.getCurrentTopic();
    }

    @Override
    public int currentSortType() {
        // Throws NumberFormatException if Sort is not a decimal integer.
        return Integer.valueOf(Sort);
    }

    @Override
    public PullRecycler getRecycleController() {
        return pullRecycler;
    }

    @Override
    public void scrollToTop() {
        // Scrolling is skipped when the adapter is empty.
        if (mPresenter.getAdapter().getItemCount() > 0){
            customLineaLayoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void showEmptyData(boolean isShow) {
        if (isShow) {
            noData.setVisibility(View.VISIBLE);
            // Clearing first keeps at most one click subscription alive when this is called
            // repeatedly.
            compositeSubscription.clear();
            // throttleWithTimeout emits only after 500 ms pass without another click. Three taps
            // 100 ms apart therefore give one refresh, 500 ms after the last tap.
            compositeSubscription.add(RxView.clicks(noData).throttleWithTimeout(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    pullRecycler.setRefreshing();
                }
            }));
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    @Bind(R.id.noData)
    TextView noData;

    public void queryData() {
        // Every load goes through the recycler's refresh, whose listener is the presenter set in
        // initView.
        pullRecycler.setRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_topic:
                //添加话题
                MobclickAgent.onEvent(getActivity(), "N_List_Plus");
                startActivityForResult(new Intent(getActivity(), ChangeTopicActivity.class), REQUEST_CODE_CHANGE_TOPIC);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The topic list is rebuilt from the static arrays on every result, before either branch
        // uses it.
        topics = getlistenerTopic();
        // Both branches test resultCode against REQUEST_CODE_CHANGE_TOPIC. With no data, topic 1
        // is checked and reloaded; with a "topic" extra, that id is stored as current and its
        // button is checked or created. A result with any other code only rebuilds topics.
        if(resultCode==REQUEST_CODE_CHANGE_TOPIC && data==null){
            radioGroup.check(R.id.rb_qinggan);
            queryData();
        } else if (resultCode == REQUEST_CODE_CHANGE_TOPIC && data != null) {
            if (data.getStringExtra("topic") != null) {
                checkByType();
                mNewListenerPresender.setCurrentTopicStr(data.getStringExtra("topic"));
                checkRaidoButton();
            }
        }
    }

    /**
     * Searches children from index 1 for a button whose tag equals the current topic id and checks
     * it. If none matches, a button is created for the last topic in the list, and
     * createRadioButton checks it when its id is current.
     */
    public void checkRaidoButton() {
        boolean sign = false;
        if (radioGroup != null) {
            for (int i = 1; i < radioGroup.getChildCount(); i++) {
                if (radioGroup.getChildAt(i).getTag().equals(mNewListenerPresender.getCurrentTopicStr())) {
                    radioGroup.check(radioGroup.getChildAt(i).getId());
                    final View view = radioGroup.getChildAt(i);
                    // Scrolling waits for the next layout pass, when getLeft holds the laid-out
                    // position; the listener removes itself so it runs once. Example: a button at
                    // left 350 scrolls the row to 250, leaving the button 100 px from the edge.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @TargetApi(16)
                        @Override
                        public void onGlobalLayout() {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int x = view.getLeft() - 100;
                            hsv.scrollTo(x, 0);
                        }
                    });
                    sign = true;
                }
            }
            if (!sign) {
                createRadioButton(topics.size() - 1);
            }
        }

    }

    /**
     * Builds a styled button for topics[i], tagged with the topic id that checkRaidoButton matches
     * on. Id "1" is inserted at group index 1, right after the fixed first child; others are
     * appended. The new button is checked at once when its id is the current topic id, which runs
     * its listener.
     */
    private RadioButton createRadioButton(final int i) {
        final RadioButton radioButton = new RadioButton(getActivity());
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lp.setMargins(12, 0, 12, 0);
        radioButton.setText(topics.get(i).getTopic());
        radioButton.setTag(topics.get(i).getTopicId());
        radioButton.setTextSize(13);
        radioButton.setTextColor(getResources().getColor(R.color.gray_normal));
        radioButton.setPadding(30, 3, 30, 3);
        // A transparent drawable hides the radio circle, so only the background selector shows the
        // state.
        radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        radioButton.setBackgroundResource(R.drawable.sel_rb_listener_topic_selector);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking switches the text to the highlight color. A check for a different topic
                // id clears the group, stores that id and refreshes, while re-checking the current
                // topic only recolors.
                if (isChecked) {
                    MobclickAgent.onEvent(getActivity(), "qingtingzhe_search");
                    radioButton.setTextColor(getResources().getColor(R.color.bg_default_color));
                    if (!mNewListenerPresender.getCurrentTopicStr().equals(topics.get(i).getTopicId())) {
                        radioGroup.clearCheck();
                        mNewListenerPresender.setCurrentTopicStr(topics.get(i).getTopicId());
                        queryData();
                    }
                } else {
                    radioButton.setTextColor(getResources().getColor(R.color.gray_normal));
                }
            }
        });
        radioButton.setLayoutParams(lp);
        if (topics.get(i).getTopicId().equals("1")) {
            radioGroup.addView(radioButton, 1);
        } else {
            radioGroup.addView(radioButton);
        }

        if (StringUtil.equals(mNewListenerPresender.getCurrentTopicStr(), topics.get(i).getTopicId())) {
            radioButton.setChecked(true);
        }
        return radioButton;
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("ListenerFragment");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unbinding, detaching and clearing the empty-data click subscription release everything
        // tied to this view.
        super.onDestroyView();
        ButterKnife.unbind(this);
        mPresenter.detachView();
        compositeSubscription.clear();
    }

    /**
     * Pairs new_listnerTopicRequest[i], used as the name, with new_listnerTopicRequest_value[i],
     * used as the id. The value array must be at least as long as the name array, and empty arrays
     * give an empty list.
     */
    private List<ChangeTopicActivity.Topic> getlistenerTopic() {
        List<ChangeTopicActivity.Topic> topics = new ArrayList<>();
        for (int i = 0; i < AppApplication.new_listnerTopicRequest.length; i++) {
            ChangeTopicActivity.Topic topic = new ChangeTopicActivity.Topic();
            topic.setTopic(AppApplication.new_listnerTopicRequest[i]);
            topic.setTopicId(AppApplication.new_listnerTopicRequest_value[i]);
            topics.add(topic);
        }

        return topics;
    }
}
