/*
 * Shows a live-class home page with a rotating focus banner and two grids, one of recommended
 * courses and one of upcoming ones, all filled from a single POST request. onViewCreated measures
 * the screen width, finds the views, starts the request and wires the listeners, in that order.
 * The response callback refills four shared lists and posts a message to the handler, which
 * rebuilds the banner and grids. Taps on banner pages and grid cells both go through clickItem,
 * which copies entity fields into an Intent and picks the target activity from the entity's
 * status, subtype and type. A broadcast receiver toggles a new-message red dot and re-checks
 * whether the apply button may be shown.
 */
package com.app.pinealgland.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.GuoBiTopUpActivity;
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.activity.SpecialDetailsActivity;
import com.app.pinealgland.activity.ZhiboMyListActivity;
import com.app.pinealgland.activity.ZhiboWatchActivity;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.LiveHomeEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.ApplyListenerWebActivity;
import com.app.pinealgland.model.User;
import com.app.pinealgland.ui.video.view.LiveListActivity;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.view.MyGridView;
import com.app.pinealgland.widget.CircleImageView;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicClassFragment extends BaseFragment {
    private View view;
    private SimpleDateFormat format;//格式化时间

    private PullToRefreshScrollView mScrollView;
    private MyGridView gvCurriculum, gvAdvance;
    private ImageView ivApplyLive, ivTopUp;
    private ImageView ivRedDot, ivRight;
    private ZhiboBroadcastReceiver receiver;
    private ConvenientBanner convenientBanner;
    private LinearLayout llAdvanceMore, llCurriculumMore;

    /**
     * Width in pixels, read once in onViewCreated; the banner height, the grid image size and the
     * image URL suffix are all derived from it, so it must be set before initView runs.
     */
    private int screenWidth;
    //数据源
    private List<LiveHomeEntity> liveFocus = new ArrayList<>();
    private List<LiveHomeEntity> liveCommend = new ArrayList<>();
    private List<LiveHomeEntity> liveForeshow = new ArrayList<>();
    /**
     * Kept parallel to liveFocus: index i holds the picture of liveFocus entry i, because the
     * banner's click handler maps a page position straight into liveFocus.
     */
    private ArrayList<String> focusPic = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the inflater ignores the root element's layout_* attributes.
        return inflater.inflate(R.layout.fragment_live_telecast, null);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        this.view = view;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        format = new SimpleDateFormat("MM-dd HH:mm");
        // Order matters: initView finds the views that initData's refresh and setListener both
        // use, and it needs screenWidth for the banner height.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        gvCurriculum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is a LiveAdapter, whose getItem returns a LiveHomeEntity, so the
                // cast holds; the advance grid below relies on the same thing.
                LiveHomeEntity entity = (LiveHomeEntity) parent.getAdapter().getItem(position);
                clickItem(entity);
            }
        });
        gvAdvance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveHomeEntity entity = (LiveHomeEntity) parent.getAdapter().getItem(position);
                clickItem(entity);
            }
        });
        llCurriculumMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LiveListActivity.class);
                // TYPE_CLASS lists the recommended courses and TYPE_ADVANCE lists the upcoming ones,
                // matching the two "more" links.
                intent.putExtra("com.app.pinealgland.ui.video.view.LiveListActivity.PARAM_TYPE", LiveListActivity.TYPE_CLASS);
                startActivity(intent);
            }
        });
        llAdvanceMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LiveListActivity.class);
                intent.putExtra("com.app.pinealgland.ui.video.view.LiveListActivity.PARAM_TYPE", LiveListActivity.TYPE_ADVANCE);
                startActivity(intent);
            }
        });
        ivApplyLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计  申请视频
                MobclickAgent.onEvent(getActivity(), "N_Class_Newvideo");
                // Type "1" opens the apply screen and "2" only shows a waiting toast. Any other
                // value, including null, shows a dialog whose button opens
                // ApplyListenerWebActivity. The literal-first equals keeps a null type from
                // throwing.
                if ("1".equals(Account.getInstance().getUser().type)) {
                    Intent intent = new Intent(getActivity(), ApplyLiveActivity.class);
                    startActivity(intent);
                } else if ("2".equals(Account.getInstance().getUser().type)) {
                    showToast("慧员认证中，请耐心等候...", false);
                } else {
                    SysAlertDialog.buildAlertDialog(getActivity(), "成为小果慧员才能申请公开课哦", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().startActivity(new Intent(getActivity(), ApplyListenerWebActivity.class));
                        }
                    }, "返回", "认证慧员").show();
                }
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计  主题消息
                MobclickAgent.onEvent(getActivity(), "N_Class_Notification");
                startActivity(new Intent(getActivity(), ZhiboMyListActivity.class));
                // The dot stays hidden until the next "live_cmd_pass" broadcast makes the receiver
                // show it again.
                ivRedDot.setVisibility(View.INVISIBLE);
            }
        });
        ivTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计 充值
                MobclickAgent.onEvent(getActivity(), "N_Class_Topup");
                getActivity().startActivity(new Intent(getActivity(), GuoBiTopUpActivity.class));
            }
        });
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // initData is asynchronous, so the pull indicator is closed at once and the grids
                // change later, when the handler runs refreshView.
                initData();
                mScrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
    }

    private void clickItem(LiveHomeEntity entity) {
        if (entity == null) {
            ToastHelper.toast(getActivity(), "直播不存在！");
        } else {
            // The Intent starts with no target class; one of the branches below sets it, and the
            // extras are shared by every target.
            Intent intent = new Intent();
            intent.putExtra("id", entity.getId());
            intent.putExtra("uid", entity.getUid());
            intent.putExtra("username", entity.getUsername());
            intent.putExtra("title", entity.getTitle());
            intent.putExtra("liveStatus", entity.getStatus());
            intent.putExtra("price", entity.getPrice());
            intent.putExtra("groupId", entity.getGroupId());
            intent.putExtra("foreCapture", entity.getForeCapture());
            intent.putExtra("pic", entity.getPic());
            intent.putExtra("hdlUrl", entity.getHdlUrl());
            intent.putExtra("capture", entity.getCapture());
            intent.putExtra("content", entity.getDescription());
            intent.putExtra("startTime", entity.getStartTime());
            intent.putExtra("playbackUrl", entity.getAipaiUrl());
            intent.putExtra("playbackDuration", entity.getRecordedTime());
            intent.putExtra("foreDuration",entity.getForeDuration());
            intent.putExtra("description", entity.getDescription());
            // A pending live (status "0") of subtype "2" with no preview video opens the web
            // purchase page at the entity's sub-address instead of a player.
            if (TextUtils.isEmpty(entity.getForeUrl()) && "0".equals(entity.getStatus()) && "2".equals(entity.getSubType())) {
                //如果没有预告视频 就跳转到购票页面
                intent.setClass(getActivity(), HuodongWebActivity.class);
                intent.putExtra("toUid",entity.getUid());
                intent.putExtra("title", "直播预购");
                intent.putExtra("url", entity.getSubAddress());
            } else {
                // Status "0" opens the watch screen, and "1" or "2" open ApplyLiveActivity with
                // the HDL stream URL and a "from" tag.
                switch (entity.getStatus()) {
                    case "0": //待直播状态
                        intent.putExtra("aipaiUrl", entity.getAipaiUrl());
                        intent.putExtra("foreUrl", entity.getAipaiUrl());
                        intent.setClass(getActivity(), ZhiboWatchActivity.class);
                        break;
                    case "1":
                    case "2":
                        intent.putExtra("from", "ZhiboFragment");
                        intent.putExtra("aipaiUrl", entity.getHdlUrl());
                        intent.putExtra("foreUrl", entity.getForeUrl());
                        intent.setClass(getActivity(), ApplyLiveActivity.class);
                        break;
                }
                // Type "2" overrides whatever class the switch chose with SpecialDetailsActivity,
                // while keeping all extras put so far.
                if ("2".equals(entity.getType()))
                    intent.setClass(getActivity(), SpecialDetailsActivity.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner auto-advances every 5000 ms only while the page is resumed; onPause stops it.
        convenientBanner.startTurning(5000);
    }


    @Override
    public void onPause() {
        super.onPause();
        convenientBanner.stopTurning();
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        // The request carries no fields of its own; HttpClient.getRequestParams builds the final
        // parameters from the empty map.
        HttpClient.postAsync("http://www.app.example/app/live/homePage", HttpClient.getRequestParams(params), new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // The lists are cleared and refilled in place, so a refresh replaces the old
                    // content instead of appending to it, and objects already handed to adapters
                    // see the new items.
                    liveFocus.clear();
                    liveCommend.clear();
                    liveForeshow.clear();
                    focusPic.clear();
                    // If "data" or any of the three arrays is missing, org.json throws here. The
                    // catch then leaves the lists empty and sends no refresh message.
                    JSONObject data = response.getJSONObject("data");
                    JSONArray focus = data.getJSONArray("focus");
                    JSONArray commend = data.getJSONArray("commend");
                    JSONArray foreshow = data.getJSONArray("foreshow");
                    //取到焦点直播
                    if (focus.length() > 0) {
                        for (int i = 0; i < focus.length(); i++) {
                            LiveHomeEntity entity = new LiveHomeEntity();
                            entity.parse(focus.getJSONObject(i));
                            // Adding the picture in the same iteration keeps focusPic
                            // index-aligned with liveFocus.
                            focusPic.add(entity.getPic());
                            liveFocus.add(entity);
                        }
                    }
                    //取到课程直播
                    if (commend.length() > 0) {
                        for (int i = 0; i < commend.length(); i++) {
                            LiveHomeEntity entity = new LiveHomeEntity();
                            entity.parse(commend.getJSONObject(i));
                            liveCommend.add(entity);
                        }
                    }
                    //取到预热直播
                    if (foreshow.length() > 0) {
                        for (int i = 0; i < foreshow.length(); i++) {
                            LiveHomeEntity entity = new LiveHomeEntity();
                            entity.parse(foreshow.getJSONObject(i));
                            liveForeshow.add(entity);
                        }
                    }
                    // Hands the rebuild to the handler, so refreshView runs on the handler's
                    // thread rather than in this callback.
                    handler.sendEmptyMessage(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // Failures only surface as a toast of the message passed to onFail; the lists and
                // views keep their previous content.
                showToast(msg, false);
            }
        });
    }

    /**
     * Built on the thread that constructs the fragment. Any message, whatever its "what", triggers
     * a full rebuild while the page is still on its screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() != null) {
                refreshView();
            }
        }
    };

    private void refreshView() {
        // Each banner page gets its own FocusImageHolder; focusPic supplies both the page count
        // and the image URLs.
        convenientBanner.setPages(new CBViewHolderCreator<FocusImageHolder>() {
                    @Override
                    public FocusImageHolder createHolder() {
                        return new FocusImageHolder();
                    }
                }, focusPic)
                .setPageIndicator(new int[]{R.drawable.live_focus_dot_ring_shape, R.drawable.live_focus_dot_solid_shape})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPageTransformer(ConvenientBanner.Transformer.TabletTransformer);

        // An empty section hides both its grid and its "more" link; a filled one shows them again.
        if (liveCommend.size() > 0) {
            // A fresh adapter is made on every refresh, wrapping the shared liveCommend list
            // itself.
            gvCurriculum.setAdapter(new LiveAdapter(getActivity(), liveCommend));
            gvCurriculum.setVisibility(View.VISIBLE);
            llCurriculumMore.setVisibility(View.VISIBLE);
        } else {
            gvCurriculum.setVisibility(View.GONE);
            llCurriculumMore.setVisibility(View.GONE);
        }
        if (liveForeshow.size() > 0) {
            gvAdvance.setAdapter(new LiveAdapter(getActivity(), liveForeshow));
            gvAdvance.setVisibility(View.VISIBLE);
            llAdvanceMore.setVisibility(View.VISIBLE);
        } else {
            gvAdvance.setVisibility(View.GONE);
            llAdvanceMore.setVisibility(View.GONE);
        }
    }

    private void initView() {
        view.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tv_title)).setText("公开课");

        ivRight = (ImageView) view.findViewById(R.id.img_right);
        ivRight.setImageResource(R.drawable.all_need_msg);
        ivRight.setVisibility(View.VISIBLE);
        ivRedDot = (ImageView)view.findViewById(R.id.new_msg);
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        // The banner height is 12/25 of the screen width; for example, a width of 1080 gives 1080
        // * 12 / 25 = 518 px after integer division.
        convenientBanner.getLayoutParams().height = screenWidth * 12 / 25;

        ivApplyLive = (ImageView) view.findViewById(R.id.iv_apply_live);
        // The visibility is decided here at startup and again whenever a "change_user" broadcast
        // arrives.
        isVisibilityBtnApply();

        llCurriculumMore = (LinearLayout) view.findViewById(R.id.ll_curriculum_more);
        gvCurriculum = (MyGridView) view.findViewById(R.id.gv_curriculum);

        llAdvanceMore = (LinearLayout) view.findViewById(R.id.ll_advance_more);
        gvAdvance = (MyGridView) view.findViewById(R.id.gv_advance);
        // Keeps the grids from taking focus inside the scroll view.
        gvCurriculum.setFocusable(false);
        gvAdvance.setFocusable(false);

        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);
        ivTopUp = (ImageView) view.findViewById(R.id.iv_top_up);
        receiver = new ZhiboBroadcastReceiver();
        // The receiver listens for two actions and is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("live_cmd_pass");
        filter.addAction("change_user");
        getActivity().registerReceiver(receiver, filter);
    }

    private void isVisibilityBtnApply() {
        //是否显示“申请直播”按钮
        if (!TextUtils.isEmpty(Account.getInstance().getSubuid()) && Account.getInstance().getUid().equals(Account.getInstance().getSubuid())//绑定自己
                || "0".equals(Account.getInstance().getSubuid())) {//还未 绑定过
            ivApplyLive.setVisibility(View.VISIBLE);
        } else {
            ivApplyLive.setVisibility(View.GONE);
        }
    }

    //焦点图适配器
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
            // Setting the placeholder first stops a reused page from showing the previous picture
            // while the new one loads.
            im_TopFocusPic.setImageResource(R.drawable.live_focus_default);
            ImageLoader.getInstance().displayImage(focusPic.get(position),im_TopFocusPic);
            im_TopFocusPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //统计 直播焦点图
                    MobclickAgent.onEvent(getActivity(), "N_Class_Banner");
                    clickItem(liveFocus.get(position));
                }
            });
        }
    }


    /**
     * Serves grid cells straight from the list it is given, without copying it; item ids are just
     * positions.
     */
    class LiveAdapter extends BaseAdapter {
        private List<LiveHomeEntity> data;
        private LayoutInflater inflater;

        public LiveAdapter(Context context, List<LiveHomeEntity> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public LiveHomeEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The inflated cell and its holder are made once and then reused through the view tag
            // on later calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gv_live, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LiveHomeEntity entity = getItem(position);
            //设置标题
            holder.tvLiveTitle.setText(entity.getTitle());
            //设置昵称
            holder.tvUsername.setText(entity.getUsername());
            //设置领域
            holder.tvType.setText(entity.getTopic());
            if ("0".equals(entity.getStatus())) {//待直播
                // The start time is read as seconds and multiplied by 1000 for the date formatter;
                // a value that is not a decimal number makes parseLong throw.
                holder.tvPersonCount.setText(format.format(Long.parseLong(entity.getStartTime()) * 1000) + " 开播");
                // The icon is cleared because a recycled cell may still carry the person-count
                // icon from a live item.
                holder.tvPersonCount.setCompoundDrawables(null, null, null, null);
                holder.tvPersonCount.setCompoundDrawablePadding(0);
            } else {//除待直播，其它状态是直播状态
                Drawable imgLeft = getResources().getDrawable(R.drawable.live_item_person_count);
                // setCompoundDrawables uses the drawable's own bounds, so they must be set first
                // or the icon would not size correctly.
                imgLeft.setBounds(0, 0, imgLeft.getMinimumWidth(), imgLeft.getMinimumHeight());
                holder.tvPersonCount.setText(entity.getPopularity());
                holder.tvPersonCount.setCompoundDrawables(imgLeft, null, null, null);
                holder.tvPersonCount.setCompoundDrawablePadding(UIUtils.dip2px(getActivity(), 6));
            }
            //设置直播主头像
            Picasso.with(getContext()).load(User.getUserPic(entity.getUid(), "small.png")).into(holder.ivUserHead);
            //设置直播图片，screenWidth/2宽，110/374的图片比例
            Picasso.with(getContext()).load(entity.getPic() + "!" + screenWidth / 2 + "_" + screenWidth * 110 / 374).into(holder.ivLivePic);
            //是否为特惠商品
            holder.ivSpecial.setVisibility("2".equals(entity.getType()) ? View.VISIBLE : View.INVISIBLE);
            //设置直播中标识
            holder.ivLiving.setVisibility("2".equals(entity.getStatus()) ? View.VISIBLE : View.INVISIBLE);
            // 是否为直播状态
            if ("2".equals(entity.getStatus())) {
                holder.ivStation.setVisibility(View.VISIBLE);
                ((AnimationDrawable) holder.ivStation.getBackground()).start();
            } else
                holder.ivStation.setVisibility(View.INVISIBLE);

            return convertView;
        }

        class ViewHolder {
            private CircleImageView ivUserHead; //用户头像
            private ImageView ivLiving; //直播状态
            private ImageView ivSpecial;  //特惠商品
            private ImageView ivLivePic; //直播图片
            private ImageView ivStation; //直播中动画
            private TextView tvLiveTitle; //直播标题
            private TextView tvUsername; //用户昵称
            private TextView tvType; //用户领域
            private TextView tvPersonCount; //人数显示

            public ViewHolder(View view) {
                tvLiveTitle = (TextView) view.findViewById(R.id.tv_live_title);
                tvUsername = (TextView) view.findViewById(R.id.tv_username);
                tvType = (TextView) view.findViewById(R.id.tv_type);
                tvPersonCount = (TextView) view.findViewById(R.id.tv_person_count);
                ivLiving = (ImageView) view.findViewById(R.id.iv_living);
                ivSpecial = (ImageView) view.findViewById(R.id.iv_special);
                ivLivePic = (ImageView) view.findViewById(R.id.iv_live_pic);
                ivUserHead = (CircleImageView) view.findViewById(R.id.iv_user_head);
                ivStation = (ImageView) view.findViewById(R.id.iv_station);
                //设置 直播图片的宽和高
                ViewGroup.LayoutParams params = ivLivePic.getLayoutParams();
                params.width = screenWidth / 2;
                // Half the screen width at a 220:374 ratio; for example, a width of 540 gives a
                // height of 540 * 220 / 374 = 317.
                params.height = params.width * 220 / 374;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that initView registered on the activity.
        getActivity().unregisterReceiver(receiver);
    }

    private class ZhiboBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A "live_cmd_pass" broadcast only shows the red dot, which the message button hides
            // again. A "change_user" broadcast re-runs the apply-button check for the new account.
            if (action.equals("live_cmd_pass")) {
                ivRedDot.setVisibility(View.VISIBLE);
            } else if (action.equals("change_user")) {
                isVisibilityBtnApply();
            }
        }
    }


}
