/*
 * Shows one user's zone as a pull-to-refresh list: row 0 is a profile header, row 1 is a strip of
 * post thumbnails, and each later row is one activity entry (a Trends). ZoneDataQuery posts to
 * visitZone for each page and fills the shared userEntity and isFocus. On the first response only
 * it also fills topicList, then passes the parsed entries to the PageAdapter. ZoneAdapter binds
 * rows 0 and 1 from that shared state, not from their own items. A separate request stores the
 * voice intro URL in path, and one MediaPlayer serves every voice button.
 */
package com.app.pinealgland.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.Trends;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.ui.mine.view.MyConcernActivity;
import com.app.pinealgland.ui.mine.view.MyFansActivity;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.TagListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInfoViewHolder reads R.id.zone_introduce into both zoneIntroduce and introduce, which is the
 * kind of repeated id lookup the CutPasteId check reports.
 */
@SuppressLint({"ClickableViewAccessibility", "CutPasteId"})
public class NewZoneActivity extends BaseActivity implements View.OnClickListener {

    // Type codes are compared by string equality against Trends.getType() in setViewHanlder. Codes
    // 6 and 13 share the radio layout, 7, 9 and 11 share the article layout, and 4, 8, 10 and 12
    // use the post area. A code with no branch that sets hasUse, including 5, ends with all
    // content areas hidden.
    private static final String TREND_FOCUS = "1";           //关注
    private static final String TREND_GIFT = "2";           //送礼物
    private static final String TREND_VOICE_TAG = "3";           //语音签名
    private static final String TREND_POST = "4";           //发布新情
    private static final String TREND_LONG_STORY = "5";           //发布文章
    private static final String TREND_SHARE_VEDIO = "6";           //分享电台
    private static final String TREND_SHARE_LONG_STORY = "7";           //分享文章
    private static final String TREND_SHARE_POST = "8";           //分享心情
    private static final String TREND_LIKE_LONG_STORY = "9";           //赞文章
    private static final String TREND_LIKE_POST = "10";           //赞心情
    private static final String TREND_COMMENT_LONG_STORY = "11";           //评论文章
    private static final String TREND_COMMENT_POST = "12";           //评论心情
    private static final String TREND_COMMENT_VEDIO = "13";           //评论电台

    // Thumbnails for the second row. It is built only when still null, so the first successful
    // response decides its contents for the rest of the page's life. While null, row 1 shows no
    // thumbnails.
    private List<Topic> topicList;


    private PullToRefreshListView ptrListView;
    private ZoneAdapter adapter;
    // Pixel size of 160dp from dip2px. At density 2.0 this is 320; it is the first number of the
    // image size suffix added to post picture URLs.
    private int height;
    // 56dp in pixels plus a fixed 50. At density 2.0 this gives 112 + 50 = 162, so post picture
    // URLs get the suffix "!320_162".
    private int weightPadding;
    // The zone owner's uid, taken from the "uid" extra. It is sent with both server requests and
    // compared with the logged-in uid to hide the follow and chat controls on one's own zone.
    private String mUid;

    // Click counter for the header voice button; an odd value means the last click asked to play.
    // A trend voice click, playback completion and a failed setDataSource all reset it to 0.
    int play = 0;
    // Toggle counter for the trend voice buttons, shared by every trend row. A header voice click
    // resets it to 0.
    int play1 = 0;
    // The header holder most recently bound at position 0. onActivityResult and the follow click
    // write into it, so both rely on row 0 having been bound at least once.
    UserInfoViewHolder mUserInfoViewHolder;
    // The zone owner's profile. userEntity.parse refills it on each successful page response, and
    // every row reads from it.
    private UserEntity userEntity = new UserEntity();

    // Request code for the introduction editor opened from the header; onActivityResult matches on
    // it.
    private static final int ADD_INTRODUCE = 5;

    // Raw follow flag. The header shows "1" as followed and any other non-empty value except
    // "null" as not followed. The follow click treats "0" as not followed and anything else as
    // followed. The flag is also set locally after a follow or unfollow request succeeds.
    private String isFocus;//判断是否关注

    // Stays true until the first successful page response, which adds the two empty items that
    // fill header positions 0 and 1.
    private boolean isInit = true;

    // Voice intro URL from getUserExtra. While it is empty or null, the header voice button is
    // hidden.
    private String path;// 声音文件、

    // Marks whether a page request is free to start. queryAsync clears it before posting and both
    // callbacks set it back. A call made while a request is pending returns without ever calling
    // its response object.
    private boolean isRequestSuccess = true;

    // Builds the intent this activity expects. onCreate reads the same "uid" extra, which other
    // code in this file also sets directly.
    public static Intent newStartIntent(Context context,String uid){
        Intent intent = new Intent(context, NewZoneActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }


    // The voice path request is started before the list exists, and its reply can come back at any
    // time. path is only read when row 0 binds, so a header bound before the reply keeps the voice
    // button hidden until it is bound again.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_zone);
        mUid = getIntent().getStringExtra("uid");
        getRrecordData();
        initPtrListView();
        findViewById(R.id.back_btn).setOnClickListener(this);

        // These sizes are computed after the list and adapter are set up; they are only used when
        // trend rows load post pictures.
        height = dip2px(this, 160);
        weightPadding = dip2px(this, 56) + 50;
    }

    // Pull-down reloads the list and pull-up asks for the next page. Both report through
    // mQueryCallback, which ends the refresh animation.
    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Acts only when the view is really in the refreshing state.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallback);
                    // Four empty Trends entries are appended right after the asynchronous reload
                    // starts, before its response arrives.
                    adapter.addItem(new Trends());
                    adapter.addItem(new Trends());
                    adapter.addItem(new Trends());
                    adapter.addItem(new Trends());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    // The next page goes through the same ZoneDataQuery, so it is skipped while
                    // another page request is still pending.
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });
        //稍后获取数据
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                // Starts the first load. The loading dialog shown here is closed by either
                // callback of the page request.
                queryData();
                showLoadingDialog();
            }
        }, 1000);
        // The adapter is created after the Runnable is posted. A posted Runnable runs on a later
        // pass of the main looper, after this method has returned, so queryData finds adapter
        // already set.
        adapter = new ZoneAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟记录页面开始
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        //友盟记录页面结束
        MobclickAgent.onPause(this);
    }

    // Puts the list into its refreshing state before asking the adapter to reload, reporting
    // through mQueryCallback.
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    // Used by the first load, pull-down and pull-up. Both outcomes end the refresh indicator, and
    // a failure also shows its message as a toast.
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            showToast(msg, false);
        }
    };

    //添加简介
    private void postIntroduce(String introduce) {
        // Sends the new introduction as field "introduce" of the logged-in account, not of mUid.
        // onActivityResult has already updated the local copies, so success does nothing more and
        // failure only shows a toast.
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("field", "introduce");
        map.put("value", introduce);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.zone.example/app/User/EditInfo", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {


            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty or missing "result" restores the "添加简介" placeholder and clears the stored
        // introduction without contacting the server. A non-empty result updates userEntity and
        // Account and is posted. Either way the text goes into the last bound header.
        if (requestCode == ADD_INTRODUCE) {
            String result = null;

            if (data != null) {
                result = data.getStringExtra("result");
            }

            if (TextUtils.isEmpty(result)) {
                result = "添加简介\n\n";
                userEntity.setIntroduceNormal("");
            } else {
                userEntity.setIntroduceNormal(result);
                Account.getInstance().setIntroduce(result);
                postIntroduce(result);
            }
            mUserInfoViewHolder.introduce.setText(result + "");

        }
    }

    @Override
    public void onClick(View v) {
        // Only the activity's back button is routed here.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    //获取语音文件的路径
    private void getRrecordData() {

        // Asks for one item of the owner's extra data and keeps data.voiceIntro as path. A missing
        // key leaves path unchanged. Parse errors and request failures are ignored, so the header
        // voice button stays hidden.
        Map<String, String> map = new HashMap<>();
        map.put("uid", mUid);
        map.put("page", 1 + "");
        map.put("pageSize", 1 + "");
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.zone.example/app/user/getUserExtra", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("voiceIntro")) {
                        path = data.getString("voiceIntro");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }
        });
    }

    // Converts dp to pixels, rounding to the nearest whole pixel. At density 2.0, 160dp gives 320
    // + 0.5 = 320.5, cut to 320. At density 1.5, 56dp gives 84.5, cut to 84.
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // A single player shared by every voice button on the page. playAudio resets it before each
    // use, and onDestroy stops and releases it.
    private MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onDestroy() {
        // The field is set at construction and never reassigned, so this check always passes and
        // the player is released with the activity.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    // Pages Trends into three row layouts chosen only by position, so the items at positions 0 and
    // 1 serve only as slots. It also handles clicks on the header's thumb, follow, share, chat and
    // rating views.
    class ZoneAdapter extends PageAdapter<Trends, BaseViewHolder>
            implements View.OnClickListener {

        public ZoneAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        /**
         * Supplies the ZoneDataQuery that does the network paging for this adapter.
         */
        @Override
        protected IDataQuery<Trends> getDataQuery() {
            return new ZoneDataQuery();
        }

        /**
         * Position 0 uses the profile layout, 1 the post strip, and every other position the mixed
         * trend layout. getVieHolder uses the same rule, which is why the casts in setViewHanlder
         * hold.
         */
        @Override
        protected int getItemLayoutViewId(int position) {
            return position == 0 ? R.layout.item_zone_userinfo :
                    (position == 1 ? R.layout.item_zone_post : R.layout.item_zone_mix);
        }

        @Override
        protected BaseViewHolder getVieHolder(View view, int position) {
            return position == 0 ? new UserInfoViewHolder(view) :
                    (position == 1 ? new PostViewHolder(view) : new TrendViewHolder(view));
        }

        /**
         * Binds by position. Row 0 comes from userEntity, isFocus and path. Row 1 comes from
         * userEntity and topicList. Later rows come from the entry, with userEntity supplying the
         * displayed name. For later rows the entry type decides which content area of the mixed
         * layout is visible.
         */
        @Override
        protected void setViewHanlder(BaseViewHolder viewHolder, final Trends entity, int position) {
            if (position == 0) {
                final UserInfoViewHolder userInfoViewHolder = (UserInfoViewHolder) viewHolder;
                // Kept so code outside the adapter, such as onActivityResult and the follow click,
                // can update the header.
                mUserInfoViewHolder = userInfoViewHolder;
                userInfoViewHolder.xingzuo.setText(userEntity.getConstellation());
                //判断关注状态
                if (userEntity != null) {
                    //设置isFoucs
                    if (!TextUtils.isEmpty(isFocus) && !isFocus.equals("null")) {
                        // A missing flag or the literal "null" leaves the follow icon and text as
                        // they already were.
                        if (isFocus.equals("1")) {
                            userInfoViewHolder.focusImg.setImageResource(R.drawable.zone_is_focus);
                            userInfoViewHolder.zone_focus_text.setText("已关注");
                        } else {
                            userInfoViewHolder.focusImg.setImageResource(R.drawable.zone_add_focus);
                            userInfoViewHolder.zone_focus_text.setText("未关注");
                        }
                    }

                    userInfoViewHolder.guohao.setText(userEntity.getUid());

                    // Type "1" accounts get the certification date, the share button and the
                    // consultant sections further down; other types have them hidden.
                    if (userEntity.getType().equals("1")) {
                        userInfoViewHolder.apply_date_tv.setText(userEntity.getExtends().getCreate() + "认证");
                    } else {
                        userInfoViewHolder.apply_date_tv.setVisibility(View.GONE);
                    }


                    userInfoViewHolder.name.setText(userEntity.getUsername());
                    userInfoViewHolder.thumb.setOnClickListener(this);

                    // The button shows only if getRrecordData stored a non-empty path before this
                    // bind.
                    if (TextUtils.isEmpty(path)) {
                        userInfoViewHolder.voiceBtn.setVisibility(View.GONE);
                    } else {
                        userInfoViewHolder.voiceBtn.setVisibility(View.VISIBLE);
                    }

                    //监听是否播放完

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        // Completion resets both counters, so the next click of either kind counts
                        // as a start. It also restores the header idle icon: the boy icon for sex
                        // "0", the girl icon otherwise. The listener is replaced on every header
                        // bind, capturing the holder from that bind.
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            play = 0;
                            play1 = 0;
                            if (userEntity.getSex().equals("0")) {
                                userInfoViewHolder.voiceBtn.setImageResource(R.drawable.zone_boy_voice);
                            } else {
                                userInfoViewHolder.voiceBtn.setImageResource(R.drawable.zone_girl_voice);
                            }
                        }
                    });
                    userInfoViewHolder.voiceBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each click advances play and resets play1, so a header click cancels
                            // the trend toggle. Click 1 gives play 1: playAudio starts the file
                            // and the pause icon shows. Click 2 gives play 2: the player is only
                            // reset and the idle icon returns.
                            play++;
                            play1 = 0;
                            // path stays null until getRrecordData succeeds; until then a click
                            // only changes the counters.
                            if (path != null) {
                                playAudio(path);

                                if (userEntity.getSex().equals("0")) {

                                    if (play % 2 == 1) {
                                        userInfoViewHolder.voiceBtn.setImageResource(R.drawable.voice_m_pause);
                                    } else {
                                        userInfoViewHolder.voiceBtn.setImageResource(R.drawable.zone_boy_voice);
                                    }
                                } else {
                                    if (play % 2 == 1) {
                                        userInfoViewHolder.voiceBtn.setImageResource(R.drawable.voice_f_pause);
                                    } else {
                                        userInfoViewHolder.voiceBtn.setImageResource(R.drawable.zone_girl_voice);
                                    }
                                }

                            }
                        }
                    });
                    userInfoViewHolder.focusImg.setOnClickListener(this);
                    userInfoViewHolder.listner_share.setOnClickListener(this);
                    userInfoViewHolder.qingsuBtn.setOnClickListener(this);
                    userInfoViewHolder.rateArea.setOnClickListener(this);


                    if (userEntity.getType().equals("1")) {
                        userInfoViewHolder.listner_share.setVisibility(View.VISIBLE);
                    } else {
                        userInfoViewHolder.listner_share.setVisibility(View.GONE);
                    }
                    // On one's own zone the follow area and chat button are made invisible but
                    // keep their layout space.
                    if (mUid.equals(Account.getInstance().getUid())) {
                        userInfoViewHolder.focus_are.setVisibility(View.INVISIBLE);
                        userInfoViewHolder.qingsuBtn.setVisibility(View.INVISIBLE);

                    }

                    if (userEntity.getSex().equals("0")) {
                        userInfoViewHolder.voiceBtn.setImageResource(R.drawable.zone_boy_voice);
                    } else {
                        userInfoViewHolder.voiceBtn.setImageResource(R.drawable.zone_girl_voice);
                    }

                    //设置头像
                    UserViewHelper.loadAllUserHead(userEntity.getUid(), userEntity.getPic().getNormal(), userInfoViewHolder.thumb);

                    //设置评分 听众投资 听众好评率等
                    userInfoViewHolder.scoreNum.setText(userEntity.getScoreTotal());
                    userInfoViewHolder.fansNum.setText(userEntity.getFansTotal());
                    userInfoViewHolder.focusNum.setText(userEntity.getFocuTotal());
                    userInfoViewHolder.giftNum.setText(userEntity.getGiftTotal());

                    UserViewHelper.loadAllUserTypeLevelImg(userInfoViewHolder.vLabel, userEntity.getUid(), userEntity.getType(), userEntity.getIsV());

                    // 设置男女生标签
                    if (userEntity.getType().equals("1")) {

                        // Listener branch: fills price, call time, text count, rating and tags
                        // from the extended fields. It shows the consultant sections and hides the
                        // normal-user area.
                        userInfoViewHolder.startPayPrice.setText(userEntity.getExtends().getMiniCharge());
                        userInfoViewHolder.sumCallTime.setText(userEntity.getExtends().getCallTime());
                        userInfoViewHolder.sumTextTimes.setText(userEntity.getExtends().getTextTime());
                        //防止空指针异常的处理
                        double rank = 0;
                        // An empty score leaves rank at 0. A score such as "9.5" is parsed to 9.5
                        // and passed with 10 to MathUtil.floatMultiply, and "%" is appended to the
                        // result.
                        if (!TextUtils.isEmpty(userEntity.getExtends().getScore()))
                            rank = Double.parseDouble(userEntity.getExtends().getScore());
                        userInfoViewHolder.goodRate.setText(MathUtil.floatMultiply(Integer.valueOf(10), rank) + "%");
                        userInfoViewHolder.pingjiaNum.setText(userEntity.getExtends().getComment());
                        userInfoViewHolder.qingsuBtn.setImageResource(R.drawable.zone_qingsubtn);
                        userInfoViewHolder.consultant1Layout.setVisibility(View.VISIBLE);
                        userInfoViewHolder.rateArea.setVisibility(View.VISIBLE);
                        userInfoViewHolder.tagArea.setVisibility(View.VISIBLE);
                        userInfoViewHolder.topicArea.setVisibility(View.VISIBLE);
                        userInfoViewHolder.introduceArea.setVisibility(View.VISIBLE);
                        userInfoViewHolder.normalUserArea.setVisibility(View.GONE);
                        if (userEntity.getSex().equals("0")) {
                            userInfoViewHolder.boyLabel.setVisibility(View.VISIBLE);
                            userInfoViewHolder.boyLabel.setText(userEntity.getAge());
                            userInfoViewHolder.girlLabel.setVisibility(View.GONE);
                        } else {
                            userInfoViewHolder.boyLabel.setVisibility(View.GONE);
                            userInfoViewHolder.girlLabel.setVisibility(View.VISIBLE);
                            userInfoViewHolder.girlLabel.setText(userEntity.getAge());
                        }
                        // Tags are split on single spaces, one view per piece with its index. "a
                        // b" gives two views, while "a  b" gives three pieces, the middle one
                        // empty, and each still gets a view.
                        String tagArr[] = userEntity.getExtends().getTag().split(" ");
                        // Old tag views are removed first so rebinding the header does not pile up
                        // duplicates.
                        userInfoViewHolder.tagListView.removeAllViews();
                        for (int i = 0; i < tagArr.length; i++) {
                            View tv = UIUtils.getTagView(getContext(), tagArr[i], i);
                            userInfoViewHolder.tagListView.addView(tv);
                        }
                        userInfoViewHolder.zoneTopic.setText(userEntity.getExtends().getTopic());
                        String introString = "";
                        if (TextUtils.isEmpty(userEntity.getIntroduceNormal())) {
                            introString = "暂无简介";
                        } else {
                            introString = userEntity.getIntroduceNormal();
                        }

                        // Listener introductions are prefixed with "个人简介：" and fall back to "暂无简介"
                        // without trailing blank lines.
                        userInfoViewHolder.introduce.setText("个人简介：" + introString);

                    } else {
                        // Normal-user branch: shows the age and constellation colored by sex, a
                        // centered 15sp introduction and the plain chat icon, and hides the
                        // listener-only sections.
                        userInfoViewHolder.normalUserArea.setVisibility(View.VISIBLE);
                        if (userEntity.getSex().equals("0")) {
                            userInfoViewHolder.userBoyLabel.setVisibility(View.VISIBLE);
                            userInfoViewHolder.userBoyLabel.setText(userEntity.getAge());
                            userInfoViewHolder.userGirlLabel.setVisibility(View.GONE);
                            userInfoViewHolder.xingzuo.setBackgroundResource(R.drawable.btn_listener_boy_shape);
                            userInfoViewHolder.xingzuo.setTextColor(getResources().getColor(R.color.boy_label));
                        } else {
                            userInfoViewHolder.userGirlLabel.setVisibility(View.VISIBLE);
                            userInfoViewHolder.userGirlLabel.setText(userEntity.getAge());
                            userInfoViewHolder.userBoyLabel.setVisibility(View.GONE);
                            userInfoViewHolder.xingzuo.setBackgroundResource(R.drawable.btn_listener_girl_shape);
                            userInfoViewHolder.xingzuo.setTextColor(getResources().getColor(R.color.girl_label));
                        }

                        userInfoViewHolder.introduce.setGravity(Gravity.CENTER_HORIZONTAL);
                        String introString = "";
                        if (TextUtils.isEmpty(userEntity.getIntroduceNormal())) {
                            // An empty introduction reads "暂无简介" for visitors and "添加简介" on one's
                            // own zone. The trailing blank lines match the placeholder
                            // onActivityResult writes back.
                            introString = "暂无简介\n\n";
                            if (userEntity.getUid().equals(Account.getInstance().getUid()))
                                introString = "添加简介\n\n";
                        } else {
                            introString = userEntity.getIntroduceNormal();
                        }
                        userInfoViewHolder.introduce.setText(introString);
                        userInfoViewHolder.introduce.setTextSize(15);


                        userInfoViewHolder.qingsuBtn.setImageResource(R.drawable.zone_normol_chat);
                        userInfoViewHolder.consultant1Layout.setVisibility(View.GONE);
                        userInfoViewHolder.rateArea.setVisibility(View.GONE);
                        userInfoViewHolder.tagArea.setVisibility(View.GONE);
                        userInfoViewHolder.topicArea.setVisibility(View.GONE);
                    }

                }
            }
            // Row 1: the post count in parentheses, a changed label on one's own zone, and up to
            // three topic icons. All four image views are hidden when the holder is created and
            // are shown only when a topic exists for them.
            if (position == 1) {
                PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
                postViewHolder.postNum.setText("(" + userEntity.getPostTotal() + ")");

                if (userEntity.getUid().equals(Account.getInstance().getUid())) {
                    postViewHolder.postLabel.setText("我的心情");
                }

                if (topicList != null) {
                    if (topicList.size() > 0) {
                        postViewHolder.postView1.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(topicList.get(0).getIcon()).into(postViewHolder.postView1);
                    }
                    if (topicList.size() > 1) {
                        postViewHolder.postView2.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(topicList.get(1).getIcon()).into(postViewHolder.postView2);
                    }
                    if (topicList.size() > 2) {
                        postViewHolder.postView3.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(topicList.get(2).getIcon()).into(postViewHolder.postView3);
                    }
                }
                // Tapping the strip opens MyPostActivity for the zone owner.
                postViewHolder.postBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewZoneActivity.this, MyPostActivity.class);
                        intent.putExtra("uid", userEntity.getUid());
                        startActivity(intent);
                    }
                });

            }
            // Trend rows: each type branch sets the visibility of the content areas it uses, and
            // hasUse records whether any branch matched.
            if (position > 1) {
                TrendViewHolder trendViewHolder = (TrendViewHolder) viewHolder;
                boolean hasUse = false;
                // Sets the overlay background's alpha to 80 out of 255 on every bind.
                trendViewHolder.postBlackBg.getBackground().setAlpha(80);
                trendViewHolder.time.setText(entity.getTime());
                // The name is always the zone owner's. The other user in an entry appears in
                // focusGiftContent or in thumbnails.
                trendViewHolder.name.setText(userEntity.getUsername());
                //关注
                if (entity.getType().equals(TREND_FOCUS)) {

                    hasUse = true;
                    Picasso.with(getContext()).load(entity.getUserPic().getSize_70()).into(trendViewHolder.icon);
                    trendViewHolder.vedioArea.setVisibility(View.GONE);
                    trendViewHolder.focusGiftArea.setVisibility(View.VISIBLE);
                    trendViewHolder.postArea.setVisibility(View.GONE);
                    trendViewHolder.longStoryArea.setVisibility(View.GONE);
                    trendViewHolder.voiceArea.setVisibility(View.GONE);
                    trendViewHolder.giftContent.setVisibility(View.GONE);

                    // Follow entry: shows the followed user's name and picture in the focus/gift
                    // area and hides the gift text.
                    trendViewHolder.actionLabel.setText("关注了");
                    trendViewHolder.focusGiftContent.setText(entity.getUsername());

                    Picasso.with(getContext()).load(entity.getUserPic().getSmall()).into(trendViewHolder.icon);
                    trendViewHolder.typeView.setImageResource(R.drawable.zone_focus);
                    trendViewHolder.focusGiftArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                //连接到我的礼物..
                if (entity.getType().equals(TREND_GIFT)) {
                    hasUse = true;
                    trendViewHolder.vedioArea.setVisibility(View.GONE);
                    trendViewHolder.postArea.setVisibility(View.GONE);
                    trendViewHolder.longStoryArea.setVisibility(View.GONE);
                    trendViewHolder.focusGiftArea.setVisibility(View.VISIBLE);
                    trendViewHolder.voiceArea.setVisibility(View.GONE);
                    trendViewHolder.giftContent.setVisibility(View.VISIBLE);

                    trendViewHolder.actionLabel.setText("送出了礼物");
                    trendViewHolder.focusGiftContent.setText(entity.getUsername());
                    Picasso.with(getContext()).load(entity.getUserPic().getSmall()).into(trendViewHolder.icon);
                    trendViewHolder.typeView.setImageResource(R.drawable.zone_gift);
                    // Gift text is the gift name, "X" and the count, for example a count of 3
                    // gives "nameX3".
                    trendViewHolder.giftContent.setText(entity.getGiftname() + "X" + entity.getGiftNum());
                    //监听连接到..我的礼物...
                    trendViewHolder.focusGiftArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entity.getType().equals(TREND_GIFT)) {
                                Intent intentGift = new Intent(NewZoneActivity.this, MyGiftActivity.class);
                                intentGift.putExtra("uid", userEntity.getUid());
                                startActivity(intentGift);
                            }
                        }
                    });
                }
                //连接到..我的声音..
                if (entity.getType().equals(TREND_VOICE_TAG)) {
                    hasUse = true;
                    // Voice-signature entry: shows the voice area with its length and a
                    // sex-specific icon. The other areas are set only by the branches that run for
                    // other types.
                    trendViewHolder.actionLabel.setText("更新了声音签名");
                    trendViewHolder.vedioArea.setVisibility(View.GONE);
                    trendViewHolder.focusGiftArea.setVisibility(View.GONE);
                    trendViewHolder.voiceArea.setVisibility(View.VISIBLE);
                    trendViewHolder.postArea.setVisibility(View.GONE);
                    trendViewHolder.second_tv.setText(entity.getVoiceTotal() + "“");
                    trendViewHolder.typeView.setImageResource(R.drawable.zone_new_voice);

                    //根据性别选择不同的图片（语音）
                    if (userEntity.getSex().equals("0")) {
                        trendViewHolder.voice.setImageResource(R.drawable.image_voice_man);
                    } else {
                        trendViewHolder.voice.setImageResource(R.drawable.image_voice_wome);
                    }
                }
                //使用mediaPlayer播放
                final String path1 = entity.getVoiceIntro();
                // Attached for every trend row, whatever its type, using that entry's own voice
                // URL. A null URL shows a toast instead of playing.
                trendViewHolder.voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // play1 is one counter for all rows, so whether a click starts or stops
                        // depends on the total clicks on trend rows, not on which row was tapped.
                        // An odd value shows the pause icon and starts; an even value restores the
                        // idle icon and playAudio only resets the player.
                        play1++;
                        play = 0;
                        if (path1 == null) {
                            showToast("你要找的录音不存在", false);
                        } else {

                            if (play1 % 2 == 1) {
                                if (userEntity.getSex().equals("0")) {
                                    trendViewHolder.voice.setImageResource(R.drawable.image_voice_pause_man);
                                } else {
                                    trendViewHolder.voice.setImageResource(R.drawable.image_voice_pause_women);
                                }
                            } else if (play1 % 2 == 0) {
                                if (userEntity.getSex().equals("0")) {
                                    trendViewHolder.voice.setImageResource(R.drawable.image_voice_man);
                                } else {
                                    trendViewHolder.voice.setImageResource(R.drawable.image_voice_wome);
                                }
                            }
                            playAudio(path1);
                        }
                    }
                });

                //发布了其他人的头像监听

                trendViewHolder.focusGiftArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the zone of the entry's uid through the same "uid" extra onCreate
                        // reads. It is set after the type branches, so it is the listener the
                        // focus/gift area keeps.
                        Intent intent = new Intent(getContext(), NewZoneActivity.class);
                        intent.putExtra("uid", entity.getUid());
                        startActivity(intent);
                    }
                });

                //连接到长文章
                trendViewHolder.longStoryArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The article comment count is sent as an int, 0 when empty; the view
                        // count is passed as the raw string.
                        Intent intent = new Intent(getContext(), LongStoryActivity.class);
                        intent.putExtra("topic_Id", entity.getTopicId());
                        intent.putExtra("title", entity.getTitle());
                        intent.putExtra("commentNum", TextUtils.isEmpty(entity.getCommentNum()) ? 0 : Integer.parseInt(entity.getCommentNum()));
                        intent.putExtra("viewNum",entity.getViewNum());
                        startActivity(intent);
                    }
                });
                //发布心情
                trendViewHolder.postArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the post detail. A missing username or uid falls back to the zone
                        // owner's, empty counts are sent as 0, and "reload" is set to true.
                        Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                        intent.putExtra("title", entity.getContent());
                        intent.putExtra("topic_id", entity.getTopicId());
                        intent.putExtra("content", entity.getContent());
                        intent.putExtra("topic_icon", entity.getTopicPic());
                        intent.putExtra("userType", entity.getUserType());
                        String nick = entity.getUsername();
                        if (nick == null) {
                            nick = userEntity.getUsername();
                        }
                        intent.putExtra("ownname", nick);
                        if (!TextUtils.isEmpty(entity.getCommentNum())) {
                            intent.putExtra("commentNum", Integer.parseInt(entity.getCommentNum()));
                        } else {
                            intent.putExtra("commentNum", 0);
                        }
                        if (!TextUtils.isEmpty(entity.getViewNum())) {
                            intent.putExtra("viewNum", entity.getViewNum());
                        } else {
                            intent.putExtra("viewNum", 0);
                        }
                        if (!TextUtils.isEmpty(entity.getUid())) {
                            intent.putExtra("uid", entity.getUid());
                        } else {
                            intent.putExtra("uid", userEntity.getUid());
                        }
                        intent.putExtra("reload", true);
                        getContext().startActivity(intent);
                    }
                });

                // The user's own post: no author thumbnail, and the picture URL gets the size
                // suffix built from height and weightPadding.
                if (entity.getType().equals(TREND_POST)) {
                    hasUse = true;
                    trendViewHolder.vedioArea.setVisibility(View.GONE);
                    trendViewHolder.focusGiftArea.setVisibility(View.GONE);
                    trendViewHolder.voiceArea.setVisibility(View.GONE);
                    trendViewHolder.postArea.setVisibility(View.VISIBLE);
                    trendViewHolder.longStoryArea.setVisibility(View.GONE);
                    trendViewHolder.postContent.setText(entity.getContent());
                    trendViewHolder.actionLabel.setText("发布了心情");
                    // A topic picture URL U becomes U + "!320_162" at density 2.0.
                    Picasso.with(getContext()).load(entity.getTopicPic() + "!" + height + "_" + weightPadding).into(trendViewHolder.postBg);
                    trendViewHolder.contentThumb.setVisibility(View.GONE);
                    trendViewHolder.typeView.setImageResource(R.drawable.zone_post);
                    trendViewHolder.like_tv.setText(entity.getViewNum());
                    trendViewHolder.comment_tv.setText(entity.getCommentNum());
                }

                if (entity.getType().equals(TREND_LONG_STORY)) {

                }
                // Radio share and radio comment use one layout and differ only in label and type
                // icon.
                if (entity.getType().equals(TREND_SHARE_VEDIO) || entity.getType().equals(TREND_COMMENT_VEDIO)) {

                    hasUse = true;
                    trendViewHolder.focusGiftArea.setVisibility(View.GONE);
                    trendViewHolder.voiceArea.setVisibility(View.GONE);
                    trendViewHolder.postArea.setVisibility(View.GONE);
                    trendViewHolder.longStoryArea.setVisibility(View.GONE);
                    trendViewHolder.vedioArea.setVisibility(View.VISIBLE);

                    trendViewHolder.typeView.setImageResource(R.drawable.zone_share);
                    trendViewHolder.vedioContent.setText(entity.getContent());
                    Picasso.with(getContext()).load(entity.getTopicPic()).into(trendViewHolder.vedioThumb);
                    if (entity.getType().equals(TREND_SHARE_VEDIO)) {
                        trendViewHolder.actionLabel.setText("分享了电台");
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_share);
                    }
                    if (entity.getType().equals(TREND_COMMENT_VEDIO)) {
                        trendViewHolder.actionLabel.setText("评论了电台");
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_comment);
                    }
                }
                // Article share, like and comment: the title, picture and author thumbnail are
                // shown. longLike_tv is filled from the view count, not a like count.
                if (entity.getType().equals(TREND_SHARE_LONG_STORY) || entity.getType().equals(TREND_LIKE_LONG_STORY) || entity.getType().equals(TREND_COMMENT_LONG_STORY)) {
                    hasUse = true;
                    trendViewHolder.vedioArea.setVisibility(View.GONE);
                    trendViewHolder.focusGiftArea.setVisibility(View.GONE);
                    trendViewHolder.voiceArea.setVisibility(View.GONE);
                    trendViewHolder.postArea.setVisibility(View.GONE);

                    trendViewHolder.longStoryArea.setVisibility(View.VISIBLE);
                    trendViewHolder.longComment_tv.setText(entity.getCommentNum());
                    trendViewHolder.longLike_tv.setText(entity.getViewNum());

                    trendViewHolder.longStoryContent.setText(entity.getTitle());


                    Picasso.with(getContext()).load(entity.getTopicPic()).into(trendViewHolder.longStrongBg);
                    Picasso.with(getContext()).load(entity.getUserPic().getSmall()).into(trendViewHolder.longStoryThumb);

                    if (entity.getType().equals(TREND_SHARE_LONG_STORY)) {
                        trendViewHolder.actionLabel.setText("分享了文章");
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_share);
                    }
                    if (entity.getType().equals(TREND_LIKE_LONG_STORY)) {
                        trendViewHolder.actionLabel.setText("赞了文章");
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_like);
                    }
                    if (entity.getType().equals(TREND_COMMENT_LONG_STORY)) {
                        trendViewHolder.actionLabel.setText("评论了文章");
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_comment);
                    }
                }
                // Like, share and comment on a post reuse the post area and also show the post
                // author's thumbnail. The zone owner's name and head are reloaded into the row.
                if (entity.getType().equals(TREND_LIKE_POST) || entity.getType().equals(TREND_SHARE_POST) || entity.getType().equals(TREND_COMMENT_POST)) {

                    hasUse = true;
                    trendViewHolder.vedioArea.setVisibility(View.GONE);
                    trendViewHolder.focusGiftArea.setVisibility(View.GONE);
                    trendViewHolder.voiceArea.setVisibility(View.GONE);
                    trendViewHolder.longStoryArea.setVisibility(View.GONE);
                    trendViewHolder.postArea.setVisibility(View.VISIBLE);
                    trendViewHolder.postContent.setText(entity.getContent());
                    trendViewHolder.contentThumb.setVisibility(View.VISIBLE);
                    Picasso.with(getContext()).load(entity.getTopicPic() + "!" + height + "_" + weightPadding).into(trendViewHolder.postBg);

                    trendViewHolder.like_tv.setText(entity.getViewNum());
                    trendViewHolder.comment_tv.setText(entity.getCommentNum());
                    Picasso.with(getContext()).load(entity.getUserPic().getSmall()).into(trendViewHolder.contentThumb);
                    trendViewHolder.name.setText(userEntity.getUsername());
                    UserViewHelper.loadAllUserHead(userEntity.getUid(), userEntity.getPic().getSmall(), trendViewHolder.thumb);
                    if (entity.getType().equals(TREND_LIKE_POST)) {
                        trendViewHolder.actionLabel.setText("赞了心情");
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_like);
                    }
                    if (entity.getType().equals(TREND_SHARE_POST)) {
                        trendViewHolder.actionLabel.setText("分享了心情");
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_share);
                    }
                    if (entity.getType().equals(TREND_COMMENT_POST)) {
                        trendViewHolder.actionLabel.setText("评论了心情");
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_comment);
                        trendViewHolder.typeView.setImageResource(R.drawable.zone_comment);
                    }
                }
                // No branch matched, as with type "5" whose branch is empty: the whole mix area
                // and each content area are hidden.
                if (!hasUse) {
                    trendViewHolder.mixArea.setVisibility(View.GONE);
                    trendViewHolder.focusGiftArea.setVisibility(View.GONE);
                    trendViewHolder.voiceArea.setVisibility(View.GONE);
                    trendViewHolder.postArea.setVisibility(View.GONE);
                    trendViewHolder.longStoryArea.setVisibility(View.GONE);
                    trendViewHolder.vedioArea.setVisibility(View.GONE);
                }
            }
        }

        //关注用户
        public void focusUser() {
            // Posts a follow from the logged-in account to the zone owner; the click has already
            // switched the header to followed. On success isFocus becomes "1" and the account's
            // follow count goes up by one. A count that does not parse is only logged.
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());

            map.put("fuid", userEntity.getUid());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.zone.example/app/follow/add", params, new HttpResponseHandler() {

                @Override
                protected void onSuccess(JSONObject response) {
                    showToast("关注成功", false);

                    try {
                        Account.getInstance().getUser().focuTotal = Integer.parseInt(Account.getInstance().getFocuTotal()) + 1 + "";
                        Account.getInstance().setFocuTotal(Integer.parseInt(Account.getInstance().getFocuTotal()) + 1 + "");
                    } catch (Exception e) {
                        MyLog.e("出错了");
                    }

                    isFocus = "1";

                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    showToast("关注失败", false);
                }
            });

        }

        //取消关注用户
        private void deleteFocus() {
            // Posts an unfollow. On success the account's follow count goes down by one, for
            // example "5" to "4", and an empty count becomes 0. isFocus becomes "0", so the next
            // click follows again.
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            map.put("fuid", userEntity.getUid());

            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.zone.example/app/follow/del", params, new HttpResponseHandler() {

                @Override
                protected void onSuccess(JSONObject response) {
                    String lastFoucu = Account.getInstance().getFocuTotal();
                    int i = 0;
                    if (TextUtils.isEmpty(lastFoucu)) {
                        i = 0;
                    } else {
                        i = Integer.parseInt(lastFoucu) - 1;

                    }
                    Account.getInstance().getUser().focuTotal = i + "";
                    Account.getInstance().setFocuTotal(i + "");
                    isFocus = "0";

                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    showToast("取消关注失败", false);
                }
            });

        }


        /**
         * Always resets the shared player first, which stops anything playing. It then loads and
         * starts path only when a counter is odd; the click already reset the other counter, so
         * only the clicked kind decides. Playback starts in onPrepared after asynchronous
         * preparation. A setDataSource IOException resets both counters and shows a toast.
         */
        private void playAudio(String path) {
            if (mediaPlayer.isPlaying() || mediaPlayer != null) {
                mediaPlayer.reset();
            }

            if (play % 2 == 1 || play1 % 2 == 1 ) {
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    play = 0;
                    play1 = 0;
                    showToast("你要找的录音不存在", false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Handles the header clicks registered in setViewHanlder, by view id.
            switch (v.getId()) {
                //查看图片
                case R.id.thumb:
                    Intent thumbIntent = new Intent(NewZoneActivity.this, ThumbActivity.class);
                    thumbIntent.putExtra("url", userEntity.getPic().getOrigin());
                    startActivity(thumbIntent);
                    break;
                case R.id.zone_focus_btn:

                    // The header is switched before the request is sent. "0" means not yet
                    // followed and any other value is treated as followed; focusUser or
                    // deleteFocus updates isFocus only on success.
                    if (isFocus.equals("0")) {

                        mUserInfoViewHolder.focusImg.setImageResource(R.drawable.zone_is_focus);
                        mUserInfoViewHolder.zone_focus_text.setText("已关注");
                        focusUser();
                    } else {
                        mUserInfoViewHolder.focusImg.setImageResource(R.drawable.zone_add_focus);
                        mUserInfoViewHolder.zone_focus_text.setText("未关注");
                        deleteFocus();
                    }

                    break;
                case R.id.listner_share:
                    // Shares with the introduction text, or "暂无简介" when it is empty.
                    if (userEntity.getIntroduceNormal().length() > 0) {
                        ShareHelper.getInstance().shareListner(getContext(), userEntity.getUid(), userEntity.getUsername(), userEntity.getIntroduceNormal());
                    } else {
                        ShareHelper.getInstance().shareListner(getContext(), userEntity.getUid(), userEntity.getUsername(), "暂无简介");
                    }
                    break;
                case R.id.zone_rate_area:
                    // The rating area opens the owner's reviews.
                    Intent intent = new Intent(NewZoneActivity.this, UserReplyActivity.class);
                    intent.putExtra("uid", userEntity.getUid());
                    startActivity(intent);
                    break;
                case R.id.zone_qingsubtn:
                    // Opens a single chat with the zone owner.
                    Intent intentChat = new Intent(NewZoneActivity.this, ChatActivity.class);
                    intentChat.putExtra("uid", userEntity.getUid());
                    intentChat.putExtra("chatType", ChatPresenter.CHATTYPE_SINGLE);
                    startActivity(intentChat);
                    break;

            }
        }
    }

    // Only the asynchronous path fetches data; the synchronous query returns null.
    class ZoneDataQuery implements IDataQuery<Trends> {

        @Override
        public List<Trends> query(int page, int pageSize) {
            return null;
        }

        //发送网络请求获取数据。
        @Override
        public void queryAsync(final int page,
                               int pageSize,
                               final IQueryDataResponse<List<Trends>> iResponse) {
            // Guarded by isRequestSuccess so at most one page request is in flight. It posts the
            // viewer's uid, the owner's uid and the page number; pageSize is not sent.
            if (isRequestSuccess) {
                isRequestSuccess = false;
                Map<String, String> map = new HashMap<>();
                map.put("loginUid", Account.getInstance().getUid());
                map.put("uid", mUid);
                map.put("page", String.valueOf(page));

                RequestParams params = HttpClient.getRequestParams(map);
                HttpClient.postAsync("http://www.zone.example/app/userZone/visitZone", params, new HttpResponseHandler() {

                    @Override
                    protected void onSuccess(JSONObject response) {
                        try {
                            // The dialog and the guard are cleared before parsing, so a parse
                            // failure that goes on to onFail below clears them a second time with
                            // no extra effect.
                            cancelLoadingDialog();
                            isRequestSuccess = true;
                            JSONObject data = response.getJSONObject("data");
                            // A missing "isFocus" key throws and sends the whole page to the
                            // failure path. Android's org.json returns a JSON null as the string
                            // "null", which the header treats like a missing flag.
                            isFocus = data.getString("isFocus");
                            //返回对象数据
                            userEntity.parse(data);
                            //解析话题
                            if (null == topicList) {
                                // Topics are parsed only while topicList is null, so they come
                                // from the first successful page. A response without "topic"
                                // leaves an empty list, and later pages do not retry.
                                topicList = new ArrayList<>();
                                if (data.has("topic")) {
                                    JSONArray jsaTopic = data.getJSONArray("topic");
                                    for (int i = 0; i < jsaTopic.length(); i++) {
                                        Topic topic = new Topic();
                                        topic.prase(jsaTopic.getJSONObject(i));
                                        topicList.add(topic);
                                    }
                                }
                            }


                            //分析动态数据
                            List<Trends> trendList = new ArrayList<>();
                            // trendsNum is read as a string and parsed, for example "12" becomes
                            // 12. Entries are parsed only if it is positive and "userTrends"
                            // exists; otherwise an empty list is passed on.
                            int trendsNum = Integer.parseInt(data.getString("trendsNum"));
                            if (data.has("userTrends") && trendsNum > 0) {
                                JSONArray jsaTrend = data.getJSONArray("userTrends");
                                for (int i = 0; i < jsaTrend.length(); i++) {
                                    Trends trends = new Trends();
                                    trends.parse(jsaTrend.getJSONObject(i));
                                    trendList.add(trends);
                                }
                            }
                            // The two empty items added once here fill positions 0 and 1, which
                            // getItemLayoutViewId always draws as header rows. They are added
                            // before iResponse.onSuccess receives the first page.
                            if (isInit) {
                                isInit = false;
                                adapter.addItem(new Trends());
                                adapter.addItem(new Trends());
                            }
                            iResponse.onSuccess(trendList);
                            // Forces a rebind so rows 0 and 1 pick up the newly parsed userEntity,
                            // isFocus and topicList.
                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // A JSON error is reported as a failure with the message "无更多数据",
                            // through the same path as a network failure.
                            onFail(null, "", "无更多数据");
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        // Closes the dialog and reports to the adapter, then lets the next page
                        // request through.
                        cancelLoadingDialog();
                        iResponse.onFail(msg);
                        isRequestSuccess = true;

                    }

                });
            }

        }
    }

    // Holds the header views. It handles clicks on the follow, fan and gift counts and on the
    // introduction; the other header clicks go to ZoneAdapter.
    class UserInfoViewHolder extends BaseViewHolder implements View.OnClickListener {
        // 动态栏
        LinearLayout focus_are;
        RelativeLayout fans_num_tv; // 粉丝
        RelativeLayout focus_num_tv; // 关注
        RelativeLayout score_num_tv; // 评分
        RelativeLayout gift_num_tv; // 获取的礼物数目

        // 头部
        ImageView vLabel;
        TextView boyLabel;
        TextView girlLabel;
        // 身份标签
        TagListView tagListView;

        // 擅长话题
        TextView zoneTopic;
        TextView zoneIntroduce;

        TextView startPayPrice;
        TextView sumCallTime;
        TextView sumTextTimes;
        TextView goodRate;
        TextView pingjiaNum;

        //普通听众代码部分
        RelativeLayout normalUserArea;
        TextView xingzuo;
        TextView userBoyLabel;
        TextView userGirlLabel;
        //        用户头像
        ImageView thumb;

        //个人简介
        TextView introduce;
        //用户名
        TextView name;

        //语音btn
        ImageButton voiceBtn;
        //国号
        TextView guohao;

        //年月日标签
        TextView apply_date_tv;

        //关注
        ImageView focusImg;
        TextView zone_focus_text;
        TextView listner_share;
        TextView focusNum;
        TextView giftNum;
        TextView fansNum;
        TextView scoreNum;

        //以下是否是听众标示。
        ImageButton qingsuBtn;      //用户聊天..听众发通话.
        RelativeLayout consultant1Layout;//听听众部分布局，普通听众隐藏部分
        //听众好评率
        LinearLayout rateArea;
        //听听众主页听众布局，如果是普通请汇总掉
        LinearLayout tagArea;
        //听众话题布局
        LinearLayout topicArea;
        //听众简介布局.
        LinearLayout introduceArea;

        public UserInfoViewHolder(View view) {
            super(view);
            focus_are = (LinearLayout) view.findViewById(R.id.focus_are);

            fans_num_tv = (RelativeLayout) view.findViewById(R.id.fans_num_tv);
            focus_num_tv = (RelativeLayout) view.findViewById(R.id.focus_num_tv);
            score_num_tv = (RelativeLayout) view.findViewById(R.id.score_num_tv);
            gift_num_tv = (RelativeLayout) view.findViewById(R.id.gift_num_tv);

            // The follow, fan and gift blocks open their lists; the score block gets no listener.
            fans_num_tv.setOnClickListener(this);
            focus_num_tv.setOnClickListener(this);
            gift_num_tv.setOnClickListener(this);

            vLabel = (ImageView) view.findViewById(R.id.vLabel);
            boyLabel = (TextView) view.findViewById(R.id.boyLabel);
            girlLabel = (TextView) view.findViewById(R.id.girlLabel);
            tagListView = (TagListView) view.findViewById(R.id.zone_tag);
            zoneTopic = (TextView) view.findViewById(R.id.zone_topic);
            zoneIntroduce = (TextView) view.findViewById(R.id.zone_introduce);
            // zoneIntroduce and introduce both refer to the R.id.zone_introduce view, so this view
            // receives the same listener twice.
            zoneIntroduce.setOnClickListener(this);
            startPayPrice = (TextView) view.findViewById(R.id.start_pay_price);
            sumCallTime = (TextView) view.findViewById(R.id.sum_call_time);
            sumTextTimes = (TextView) view.findViewById(R.id.sum_text_times);
            goodRate = (TextView) view.findViewById(R.id.goodRate_tv);
            pingjiaNum = (TextView) view.findViewById(R.id.pingjia_tv);

            normalUserArea = (RelativeLayout) view.findViewById(R.id.normal_user_area);
            xingzuo = (TextView) view.findViewById(R.id.xingzuoLabel);
            userBoyLabel = (TextView) view.findViewById(R.id.userboyLabel);
            userGirlLabel = (TextView) view.findViewById(R.id.usergirlLabel);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            introduce = (TextView) view.findViewById(R.id.zone_introduce);
            name = (TextView) view.findViewById(R.id.name);
            voiceBtn = (ImageButton) view.findViewById(R.id.voice_btn);
            guohao = (TextView) view.findViewById(R.id.guohao_tv);
            apply_date_tv = (TextView) view.findViewById(R.id.apply_date_tv);
            focusImg = (ImageView) view.findViewById(R.id.zone_focus_btn);
            zone_focus_text = (TextView) view.findViewById(R.id.zone_focus_text);
            listner_share = (TextView) view.findViewById(R.id.listner_share);
            focusNum = (TextView) view.findViewById(R.id.focus_tv);
            giftNum = (TextView) view.findViewById(R.id.gift_tv);
            fansNum = (TextView) view.findViewById(R.id.fans_tv);
            scoreNum = (TextView) view.findViewById(R.id.score_tv);
            qingsuBtn = (ImageButton) view.findViewById(R.id.zone_qingsubtn);
            consultant1Layout = (RelativeLayout) view.findViewById(R.id.consultan_area_1);
            rateArea = (LinearLayout) view.findViewById(R.id.zone_rate_area);
            tagArea = (LinearLayout) view.findViewById(R.id.zone_tag_area);
            topicArea = (LinearLayout) view.findViewById(R.id.zone_topic_area);
            introduceArea = (LinearLayout) view.findViewById(R.id.zone_introduce_area);
            // A tap on introduceArea reaches onClick with an id that no case matches, so only the
            // text view itself opens the editor.
            introduceArea.setOnClickListener(this);
            introduce.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.zone_introduce:
                    //跳转到编辑简介界面
                    Intent introduceIntent = new Intent(NewZoneActivity.this, IntroductionActivity.class);
                    introduceIntent.putExtra("content", "");
                    // The editor opens only on one's own zone when no introduction exists, and it
                    // always starts with empty content.
                    if (TextUtils.isEmpty(userEntity.getIntroduceNormal()) && userEntity.getUid().equals(Account.getInstance().getUid())) {
                        startActivityForResult(introduceIntent, ADD_INTRODUCE);
                    }
                    break;
                case R.id.focus_num_tv:
                    // The follow and fan lists are opened for the zone owner, not the viewer.
                    startActivity(MyConcernActivity.newStartIntent(getBaseContext(),userEntity.getUid()));
                    break;
                case R.id.fans_num_tv:
                    startActivity(MyFansActivity.newStartIntent(getBaseContext(),userEntity.getUid()));
                    break;
                //连接到我的礼物..
                case R.id.gift_num_tv:
                    Intent intentGift = new Intent(NewZoneActivity.this, MyGiftActivity.class);
                    intentGift.putExtra("uid", userEntity.getUid());
                    startActivity(intentGift);

            }
        }
    }

    // Holds every area of the mixed trend layout; setViewHanlder shows the one that matches the
    // entry type.
    class TrendViewHolder extends BaseViewHolder {

        LinearLayout mixArea;
        ImageView longStrongBg;
        ImageView postBlackBg;
        LinearLayout vedioArea;
        ImageView vedioThumb;
        TextView vedioContent;

        TextView longShare_tv;
        TextView longComment_tv;
        TextView longLike_tv;
        TextView longStoryContent;
        ImageView longStoryThumb;

        TextView share_tv;
        TextView like_tv;
        TextView comment_tv;

        ImageView voice;
        ImageView contentThumb;

        RelativeLayout postArea;
        ImageView postBg;
        TextView postContent;
        TextView second_tv;

        RelativeLayout voiceArea;
        ImageView typeView;

        ImageView thumb;
        ImageView icon;
        TextView name;
        TextView actionLabel;
        TextView time;
        LinearLayout focusGiftArea;
        TextView giftContent;
        TextView focusGiftContent;
        RelativeLayout longStoryArea;

        public TrendViewHolder(View view) {
            super(view);
            mixArea = (LinearLayout) view.findViewById(R.id.mix_area);
            longStrongBg = (ImageView) view.findViewById(R.id.long_story_img);
            postBlackBg = (ImageView) view.findViewById(R.id.post_black_bg);
            vedioArea = (LinearLayout) view.findViewById(R.id.zone_vedio_area);
            vedioThumb = (ImageView) view.findViewById(R.id.vedio_icon);
            vedioContent = (TextView) view.findViewById(R.id.vedio_content);
            longShare_tv = (TextView) view.findViewById(R.id.long_share_tv);
            longComment_tv = (TextView) view.findViewById(R.id.long_comment_tv);
            longLike_tv = (TextView) view.findViewById(R.id.long_like_tv);
            longStoryContent = (TextView) view.findViewById(R.id.long_story_tv);
            longStoryThumb = (ImageView) view.findViewById(R.id.long_story_thumb);

            share_tv = (TextView) view.findViewById(R.id.share_tv);
            like_tv = (TextView) view.findViewById(R.id.like_tv);
            comment_tv = (TextView) view.findViewById(R.id.comment_tv);

            voice = (ImageView) view.findViewById(R.id.voice);
            contentThumb = (ImageView) view.findViewById(R.id.content_thumb);
            postArea = (RelativeLayout) view.findViewById(R.id.post_area);
            postBg = (ImageView) view.findViewById(R.id.post_bg);
            postContent = (TextView) view.findViewById(R.id.post_content);
            second_tv = (TextView) view.findViewById(R.id.second_tv);
            voiceArea = (RelativeLayout) view.findViewById(R.id.voice_area);
            typeView = (ImageView) view.findViewById(R.id.dongtai_type_img);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            actionLabel = (TextView) view.findViewById(R.id.action_label);
            time = (TextView) view.findViewById(R.id.time_label);
            focusGiftArea = (LinearLayout) view.findViewById(R.id.zone_focus_area);
            giftContent = (TextView) view.findViewById(R.id.content_2);
            focusGiftContent = (TextView) view.findViewById(R.id.content_1);
            longStoryArea = (RelativeLayout) view.findViewById(R.id.zone_long_story_area);


        }

    }

    // The four thumbnail slots start hidden; setViewHanlder fills and shows at most three of them
    // from topicList.
    class PostViewHolder extends BaseViewHolder {

        LinearLayout postBtn;
        TextView postLabel;
        TextView postNum;

        ImageView postView1, postView2, postView3, postView4;

        public PostViewHolder(View view) {
            super(view);

            postBtn = (LinearLayout) view.findViewById(R.id.xinqing_area);
            postLabel = (TextView) view.findViewById(R.id.post_label);
            postNum = (TextView) view.findViewById(R.id.xinqing_num);
            postView1 = (ImageView) view.findViewById(R.id.xinqing_1);
            postView2 = (ImageView) view.findViewById(R.id.xinqing_2);
            postView4 = (ImageView) view.findViewById(R.id.xinqing_4);
            postView3 = (ImageView) view.findViewById(R.id.xinqing_3);

            postView1.setVisibility(View.GONE);
            postView2.setVisibility(View.GONE);
            postView3.setVisibility(View.GONE);
            postView4.setVisibility(View.GONE);

        }
    }

    // A small topic record for the post strip; only the icon is read when binding.
    class Topic {
        private String icon;
        private String topicId;

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * Both keys are required. A missing key throws JSONException, which ends the whole page
         * response in queryAsync while the partly filled topicList is kept.
         */
        public void prase(JSONObject jso) throws JSONException {
            icon = jso.getString("icon");
            topicId = jso.getString("topicId");
        }
    }
}
