/*
 * Shows an album of recorded lessons: a video player on top, an intro panel, and a two-page pager
 * holding the lesson list and comments, plus buying, sharing and gift tipping. Album fields come
 * from intent extras or, when opened with fromSystem, from a ZhiboModel request; init then binds
 * views, builds the gift window, asks SpecialDetailsModel for the lesson list and decides whether
 * to autoplay. Each lesson switch goes through initPlayer, which re-attaches every player
 * listener, while the static position field holds the index of the current lesson and is advanced
 * on completion or set by onItemplayVideo. A lesson is started when the album is paid for, the
 * lesson is marked free, or the price is empty or "0"; otherwise buySpwcial confirms and places a
 * coin order. Orientation flips through the zhibo_full_screen broadcast and back press, and the
 * player controls hide five seconds after being shown unless a finger is moving on the video.
 */
package com.app.pinealgland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.SpecialDetailsModel;
import com.app.pinealgland.activity.model.ZhiboModel;
import com.app.pinealgland.activity.view.ZhiboLiveView;
import com.app.pinealgland.adapter.MessagePagerAdapter;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.LiveHomeEntity;
import com.app.pinealgland.entity.RoomMsgEntity;
import com.app.pinealgland.fragment.SpecialCommentFragment;
import com.app.pinealgland.fragment.SpecialDetailsFragment;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.GuobiPayHelper;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.CircleImageView;
import com.app.pinealgland.widget.ControlScrollViewPager;
import com.app.pinealgland.widget.MyHorizontalScrpllView;
import com.app.pinealgland.widget.RewardAminView;
import com.app.pinealgland.window.GiftPlayTourWindow;
import com.app.pinealgland.zhibowatch.widget.media.MyMediaController;
import com.app.pinealgland.zhibowatch.widget.media.QkVideoView;
import com.qukan.playsdk.IMediaPlayer;
import com.qukan.playsdk.QkMediaPlayer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialDetailsActivity extends BaseActivity implements ZhiboLiveView,View.OnClickListener {
    /**
     * Base of the share link; onClick appends the album id and uid to it.
     */
    private static final String shareUrl = "http://www.share.example/index/albumShare";
    /**
     * id, uid and price are public static, so they hold whatever the most recently initialised
     * instance loaded and are reachable without a reference to this activity.
     */
    public static String id;
    public static String uid;
    private static String username;
    private static String description;
    private static String title;
    public static String price;
    private static String pic;
    private ZhiboModel zhiboModel;
    private MyMediaController mMediaController;
    private QkVideoView mVideoView;
    /**
     * Two pages, details then comments; the count also splits the screen width for the tab cursor
     * in onPageScrolled.
     */
    private static final int PAGE_COUNT = 2;
    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = 1;
    private ControlScrollViewPager mViewPager;
    private RadioGroup rg;
    private RadioButton rbDetails;
    private RadioButton rbComment;
    private ImageView cursorIm;
    /**
     * Cursor width returned by UIUtils.setCursorIm, used to centre the cursor inside each tab
     * slot.
     */
    private int mCursorImWidth;
    private SpecialDetailsFragment sdFragment;
    private SpecialCommentFragment scFragment;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Set at the end of init and cleared in onDestroy only while it still points at that instance;
     * onPageScrolled reads the screen width through it.
     */
    public static SpecialDetailsActivity mActivity;
    TextView zhuanji_title;
    TextView course_jianjie;
    RelativeLayout bg_cover_image;
    CircleImageView userPic;
    TextView  userName;
    TextView courseNum;
    TextView buyNum;
    TextView btnBuy;
    TextView jianjie_title;
    TextView jianjie_price;
    TextView jianjie_username;
    TextView jianjie_course;
    RelativeLayout layout_jianjie;
    TextView tv_jianjie;
    TextView jianjie_btnBuy;
    ImageView jianjie_close;
    private ImageView iv_bg;
    RelativeLayout specialDetails;
    FrameLayout progressView;
    private ImageView btnBack;
    SpecialDetailsModel specialDetailsModel;
    /**
     * Index into getZhiboInfos of the lesson now playing; being static, it is reset to 0 in
     * onDestroy so the next screen starts from the first lesson.
     */
    public static int position=0;
    private boolean isFromSystem;
    /**
     * True between ACTION_MOVE and ACTION_UP on the video; every delayed hide runnable skips
     * hiding while it is set.
     */
    private boolean isTouch;
    /**
     * Guards unregisterReceiver in onDestroy, since the receiver is only registered once init has
     * run.
     */
    private boolean isReceiverRegistered;
    GiftPlayTourWindow giftPlayTourWindow;
    ImageView iv_share;
    ImageView ivReward;
    /**
     * Holder reused by both orientation methods to resize bg_cover_image.
     */
    LinearLayout.LayoutParams layoutParams;
    private RewardAminView reward_anim;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            changeScreenVertical();
        } else {
            changeScreenHorizontal();
        }
    }


    /**
     * Portrait layout: leaves fullscreen, shrinks the player header back to a fixed height, shows
     * share, hides the reward button and switches the controller's full-screen icon to state 1.
     */
    private void changeScreenVertical() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps any other window flags.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        layoutParams = (LinearLayout.LayoutParams)bg_cover_image.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // Header height is 205 dp converted to pixels for this display.
        layoutParams.height = MyHorizontalScrpllView.dip2px(this,205);
        ivReward.setVisibility(View.GONE);
        iv_share.setVisibility(View.VISIBLE);
        bg_cover_image.setLayoutParams(layoutParams);
        mMediaController.setFullButtonImage(1);

        // Hides the progress area and reward button after five seconds unless the user is dragging
        // on the video at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTouch){
                    progressView.setVisibility(View.GONE);
                    ivReward.setVisibility(View.GONE);
                }
            }
        },5000);
    }

    /**
     * Landscape layout: goes fullscreen, lets the header fill the screen, shows the reward button,
     * hides share and sets icon state 2.
     */
    private void changeScreenHorizontal() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


        layoutParams = (LinearLayout.LayoutParams)bg_cover_image.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        ivReward.setVisibility(View.VISIBLE);
        iv_share.setVisibility(View.GONE);
        bg_cover_image.setLayoutParams(layoutParams);
        mMediaController.setFullButtonImage(2);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTouch){
                    progressView.setVisibility(View.GONE);
                    ivReward.setVisibility(View.GONE);
                }
            }
        },5000);
    }


    /**
     * Only flips the requested orientation; the matching layout work is done by
     * changeScreenHorizontal or changeScreenVertical, chosen in onConfigurationChanged.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("zhibo_full_screen")){
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    };
    /**
     * Created with the activity on the main thread, so every delayed runnable posted here touches
     * views on that thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so onEvent can be delivered; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_special_details);
        zhiboModel = new ZhiboModel();
        // With fromSystem the album fields are fetched by id before init; otherwise init reads
        // them from the extras directly.
        isFromSystem = getIntent().getBooleanExtra("fromSystem",false);
        if (isFromSystem){
            getDataById();
        }else {
            init();
        }
    }

    private void getDataById() {
        // Read first because getAlbumEntity is keyed by this id.
        id = getIntent().getStringExtra("id");
        zhiboModel.getAlbumEntity(new ZhiboModel.OnRefreshView() {
            @Override
            public void onRefresh(LiveHomeEntity obj) {
                // Copies the loaded album into the static fields, then runs the same init as the
                // extras path.
                username = obj.getUsername();
                uid = obj.getUid();
                description = obj.getDescription();
                title = obj.getTitle();
                price = obj.getPrice();
                pic = obj.getPic();
                init();
            }

            @Override
            public void onRefreshFail() {

            }

            @Override
            public void onLoading() {
                // Shows a "Loading!" dialog while the album request is pending.
                showLoadingDialog("加载中！");
            }

            @Override
            public void onCancelLoading() {
                cancelLoadingDialog();
            }
        },id);
    }

    /**
     * Views must be bound by initView and initViewPager before the gift window and the info
     * request, because their callbacks write to those views.
     */
    private void init() {
        initData();
        initView();
        initViewPager();
        // Each gift sent from the window is replayed on the reward animation view with its
        // message, sender and gift id.
        giftPlayTourWindow = new GiftPlayTourWindow(this,uid,id,"8",1,new GiftPlayTourWindow.OnClickGift() {
            @Override
            public void callBack(String msg, String from, int giftId) {
                reward_anim.playerReward(msg,from,giftId);
            }
        });
        // After the gift window closes, the controls are shown again and fall under the usual
        // five-second auto-hide.
        giftPlayTourWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                progressView.setVisibility(View.VISIBLE);
                ivReward.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTouch){
                            progressView.setVisibility(View.GONE);
                            ivReward.setVisibility(View.GONE);
                        }
                    }
                },5000);
            }
        });
        specialDetailsModel = new SpecialDetailsModel(id);
        specialDetailsModel.getSpecialInfo(new SpecialDetailsModel.OnRefreshView() {
            @Override
            public void onRefresh() {
                // Shows "N lessons in total" and "N people bought" from the loaded album info.
                courseNum.setText("共" + specialDetailsModel.getCount() + "节课程");
                buyNum.setText(specialDetailsModel.getSaleNum() + "人购买");
                // Autoplay starts with lesson 0 when the album is paid ("1"), the lesson at
                // position is marked free ("1"), or the price is empty or "0"; otherwise no player
                // is created until a lesson is picked or bought.
                if (specialDetailsModel.getIsPayment().equals("1")||specialDetailsModel.getZhiboInfos().get(position).getIsFree().equals("1")||TextUtils.isEmpty(price)||"0".equals(price)) {
                    initPlayer(specialDetailsModel.getZhiboInfos().get(0).getAipaiUrl(),true);
                }
                // Hands the lesson list to the details page.
                sdFragment.setData(specialDetailsModel.getZhiboInfos());
                zhuanji_title.setText(title);
                userName.setText(username);
                Picasso.with(SpecialDetailsActivity.this).load(User.getUserPic(uid,"big.png")).into(userPic);

                jianjie_title.setText(title);
                jianjie_course.setText("课程：共" + specialDetailsModel.getCount() + "节课程");
                jianjie_username.setText("讲师：" + username);
                jianjie_price.setText("价格：" + price + " 果币");
                tv_jianjie.setText("简介：" + description);
                // Both buy buttons (header and intro panel) are kept in step: empty or "0" price
                // shows "Free" disabled, a paid album shows "Purchased" disabled, anything else
                // shows "Buy album" enabled.
                if (TextUtils.isEmpty(price)||"0".equals(price)){
                    jianjie_btnBuy.setText("免费");
                    jianjie_btnBuy.setEnabled(false);
                    btnBuy.setText("免费");
                    btnBuy.setEnabled(false);
                }else {
                    if (specialDetailsModel.getIsPayment().equals("1")){
                        jianjie_btnBuy.setText("已购买");
                        jianjie_btnBuy.setEnabled(false);
                        btnBuy.setText("已购买");
                        btnBuy.setEnabled(false);
                    }else {
                        jianjie_btnBuy.setText("购买专辑");
                        jianjie_btnBuy.setEnabled(true);
                        btnBuy.setText("购买专辑");
                        btnBuy.setEnabled(true);
                    }
                }

            }

            @Override
            public void onRefreshFail() {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onCancelLoading() {

            }
        });
        // The receiver lets the media controller's full-screen button toggle orientation by
        // broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("zhibo_full_screen");
        registerReceiver(mBroadcastReceiver,filter);
        isReceiverRegistered = true;
        mActivity = this;
    }

    /**
     * Missing extras leave the matching fields null.
     */
    private void initData() {
        username = getIntent().getStringExtra("username");
        uid = getIntent().getStringExtra("uid");
        id = getIntent().getStringExtra("id");
        description = getIntent().getStringExtra("description");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");
        pic = getIntent().getStringExtra("pic");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared lesson index so a new instance does not resume at this one's lesson.
        position=0;
        if (mVideoView != null){
            // Player teardown is wrapped so an exception from it is only logged and the receiver
            // and EventBus cleanup below still run.
            try{
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            } catch(Exception e) {
                MyLog.i(e.getMessage());
            }
        }
        if (isReceiverRegistered){
            unregisterReceiver(mBroadcastReceiver);
            isReceiverRegistered = false;
        }
        EventBus.getDefault().unregister(this);
        // Clears the static reference only if no newer instance has replaced it.
        if (mActivity == this){
            mActivity = null;
        }
    }
    /**
     * Hides or shows the details header on "close_layout" and "open_layout" posts, but only while
     * the comment tab is selected; onPageSelected and CheckListener show it again on the details
     * tab.
     */
    @Subscribe
     public void onEvent(String action){
        if (!rbDetails.isChecked()){
            if (action.equals("close_layout")){
                specialDetails.setVisibility(View.GONE);
            }else if (action.equals("open_layout")){
                specialDetails.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Called for each lesson switch: rebinds the video view to the controller, starts the URL and
     * re-installs all listeners, so they always see the current position.
     */
    public void initPlayer(String hdlUrl,Boolean isStart) {
        QkMediaPlayer.loadLibrariesOnce(null);
        // Paired with native_profileEnd in onPause.
        QkMediaPlayer.native_profileBegin("libqkplayer.so");
        mVideoView = (QkVideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController,this);
        playerVideo(hdlUrl,isStart);
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Shows a loading dialog while the stream buffers and closes it when buffering
                // ends.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                    showLoadingDialog();
                }else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
                    cancelLoadingDialog();
                }
                return false;
            }
        });
        mVideoView.setOnTouchEvent(new QkVideoView.OnTouchEvent() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                // A press shows the progress area, and also the reward button in landscape only.
                if (ev.getAction() == MotionEvent.ACTION_DOWN){
                    progressView.setVisibility(View.VISIBLE);
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        ivReward.setVisibility(View.VISIBLE);
                    }
                } else if (ev.getAction()==MotionEvent.ACTION_MOVE){
                    // Set on move, not on down, so a plain tap still lets pending hide timers
                    // fire.
                    isTouch = true;
                } else if (ev.getAction() == MotionEvent.ACTION_UP){
                    // Releasing the finger clears the drag flag and schedules a fresh five-second
                    // hide.
                    isTouch=false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isTouch){
                                progressView.setVisibility(View.GONE);
                                ivReward.setVisibility(View.GONE);
                            }
                        }
                    },5000);
                }
                // Returning true consumes every touch on the video.
                return true;
            }
        });
        // 播放完成监听器
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Refreshes the controller's play/pause state before the next lesson is chosen.
                mMediaController.updatePausePlay();
                // Example with three lessons: at position 0 or 1 the next index is tried; at
                // position 2 playback wraps back to lesson 0.
                if (position < specialDetailsModel.getZhiboInfos().size()-1){
                    // The next lesson plays when the album is paid, its isFree is anything but
                    // "0", or the album is free; a priced, unpaid, non-free lesson opens the
                    // purchase dialog instead.
                    if (specialDetailsModel.getIsPayment().equals("1") || !specialDetailsModel.getZhiboInfos().get(position+1).getIsFree().equals("0") || TextUtils.isEmpty(price) || "0".equals(price)){
                        // Pre-increments position so the index advances together with the lesson
                        // that starts.
                        initPlayer(specialDetailsModel.getZhiboInfos().get(++position).getAipaiUrl(),true);
                        sdFragment.notifiAdapter();
                    }else {
                        buySpwcial();
                    }
                }else {
                    initPlayer(specialDetailsModel.getZhiboInfos().get(0).getAipaiUrl(),true);
                    position = 0;
                    sdFragment.notifiAdapter();
                }
            }
        });
        // 播放准备完成监听器
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Once the stream is ready the full-screen button is shown in state 1 and the
                // usual auto-hide is scheduled.
                mMediaController.setFullButtonImage(1);
                mMediaController.showFullButton();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isTouch){
                            progressView.setVisibility(View.GONE);
                            ivReward.setVisibility(View.GONE);
                        }
                    }
                },5000);
            }
        });

        // 播放出错监听器
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    /**
     * Plays a lesson picked from the list using the same unlock rule as onCompletion; a locked
     * lesson opens the purchase dialog and leaves position unchanged.
     */
    public void onItemplayVideo(int position) {
        if (specialDetailsModel.getIsPayment().equals("1") || !specialDetailsModel.getZhiboInfos().get(position).getIsFree().equals("0")||TextUtils.isEmpty(price)||"0".equals(price)){
            initPlayer(specialDetailsModel.getZhiboInfos().get(position).getAipaiUrl(),true);
            // Writes the static lesson index, which the parameter shadows.
            this.position = position;
            sdFragment.notifiAdapter();
        }else {
            buySpwcial();
        }
    }

    /**
     * Every current caller passes true, so the video starts as soon as its URI is set.
     */
    private void playerVideo(String hdlUrl,boolean isStart) {
        mVideoView.setVideoURI(Uri.parse(hdlUrl));
        if (isStart){
            mVideoView.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null){
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null){
            mVideoView.stopPlayback();
            QkMediaPlayer.native_profileEnd();
        }
    }
    /**
     * Creates mMediaController, which initPlayer and both orientation methods rely on, so this
     * must run before them.
     */
    private void initView() {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_share = (ImageView)findViewById(R.id.iv_dot);
        btnBack = (ImageView) findViewById(R.id.back_btn);
        progressView = (FrameLayout)findViewById(R.id.right_drawer);
        mMediaController = new MyMediaController(this, this);
        btnBack.setOnClickListener(this);
        bg_cover_image = (RelativeLayout)findViewById(R.id.bg_cover_image);
        ivReward = (ImageView)findViewById(R.id.ivReward);
        reward_anim = (RewardAminView)findViewById(R.id.reward_anim);
    }

    private void initViewPager() {
        jianjie_close = (ImageView) findViewById(R.id.jianjie_close);
        layout_jianjie = (RelativeLayout) findViewById(R.id.layout_jianjie);
        specialDetails = (RelativeLayout) findViewById(R.id.specialDetails);
        zhuanji_title = (TextView) findViewById(R.id.zhuanji_title);
        course_jianjie = (TextView) findViewById(R.id.course_jianjie);
        userPic = (CircleImageView)findViewById(R.id.userPic);
        userName = (TextView) findViewById(R.id.userName);
        courseNum = (TextView) findViewById(R.id.courseNum);
        buyNum = (TextView) findViewById(R.id.buyNum);
        btnBuy = (TextView) findViewById(R.id.btnBuy);
        jianjie_title = (TextView) findViewById(R.id.jianjie_title);
        jianjie_course = (TextView) findViewById(R.id.jianjie_course);
        jianjie_username = (TextView) findViewById(R.id.jianjie_username);
        jianjie_price = (TextView) findViewById(R.id.jianjie_price);
        tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
        jianjie_btnBuy = (TextView) findViewById(R.id.jianjie_btnBuy);
        mViewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
        rg = (RadioGroup) findViewById(R.id.rg);
        rbDetails = (RadioButton) findViewById(R.id.rb1);
        rbComment = (RadioButton) findViewById(R.id.rb2);
        cursorIm = (ImageView) findViewById(R.id.cursor_im);

        // 添加监听事件
        rg.setOnCheckedChangeListener(new CheckListener());
        // The returned cursor width is kept for the offset maths in onPageScrolled.
        mCursorImWidth = UIUtils.setCursorIm(this, cursorIm, PAGE_COUNT);

        sdFragment = new SpecialDetailsFragment();
        scFragment = new SpecialCommentFragment();
        mFragments.add(sdFragment);
        mFragments.add(scFragment);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        // ViewPager raises limits below 1 to 1, so both pages stay created.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        jianjie_close.setOnClickListener(this);
        course_jianjie.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        jianjie_btnBuy.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        ivReward.setOnClickListener(this);
    }

    @Override
    public void refreshRoomMsg(RoomMsgEntity message) {

    }

    @Override
    public void refreshListView(int type) {

    }

    /**
     * 用传入的视图替换进度区域中的内容
     * @param view
     */
    @Override
    public void addProgressView(View view) {
        // Clearing first keeps at most one child in progressView, the area the five-second timers
        // hide and touches show.
        if (progressView.getChildCount() > 0){
            progressView.removeAllViews();
        }
        progressView.addView(view);
    }

    @Override
    public void removeBackgroundImage() {
    }

    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() !=  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            super.onBackPressed();
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            changeScreenVertical();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.iv_dot:
                // Shares the album description, the pic extra from the intent, the title and the
                // share link with the album id and uid appended.
                ShareHelper.getInstance().share(this,description,getIntent().getStringExtra("pic"),title,shareUrl+"&id="+id+"&uid="+uid);
                break;
            case R.id.ivReward:
                // Opens the gift window anchored to the player header.
                giftPlayTourWindow.showPopupWindow(bg_cover_image);
                break;
            case R.id.jianjie_close:
                layout_jianjie.setVisibility(View.GONE);
                break;
            case R.id.jianjie_btnBuy:
            // Both buy buttons lead to the same purchase flow.
            case R.id.btnBuy:
                buySpwcial();
                break;
            case R.id.course_jianjie:
                layout_jianjie.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the coin balance against the price: a result of 0 opens the top-up screen, any other
     * result opens a confirm dialog, and 2 adds a note that the coin shortfall is paid from
     * balance.
     */
    private void buySpwcial() {
        // Float.parseFloat throws on a null or non-numeric price; the playback paths only reach
        // here when price is neither empty nor "0".
        int temp = GuobiPayHelper.getInstance().hudgePay(Float.parseFloat(price));
        if (temp == 0) {
            startActivity(new Intent(SpecialDetailsActivity.this, GuoBiTopUpActivity.class));
        } else {
            String sub = "";
            if (temp == 2) {
                sub = "，果币不足部分将由余额支付";
            }
            SysAlertDialog.buildAlertDialog(SpecialDetailsActivity.this, "确认购买，将扣除您 " + price + " 果币" + sub, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    JSONObject param = new JSONObject();
                    try {
                        // The album id goes into the order's param JSON under liveId.
                        param.put("liveId", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The whole price is sent as both cost and balancePayMoney, with thirdPayMoney
                    // "0".
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", Account.getInstance().getUid());
                    map.put("param", param.toString());
                    map.put("type", "18");
                    map.put("isSmart", "1");
                    map.put("toUid", uid);
                    map.put("cost", price);
                    map.put("balancePayMoney", price);
                    map.put("thirdPayMoney", "0");
                    map.put("payType", "7");
                    GuobiPayHelper.getInstance().createOrder(map, new ApplyLiveActivity.ZhiboPayCallBack() {
                        @Override
                        public void onSuccess() {

                            jianjie_btnBuy.setText("已购买");
                            jianjie_btnBuy.setEnabled(false);
                            btnBuy.setText("已购买");
                            btnBuy.setEnabled(false);
                            specialDetailsModel.setIsPayment("1");
                            // Restarts playback at the current position, for example creating the
                            // player at lesson 0 when nothing had been unlocked and mVideoView was
                            // still null.
                            if (position>0 || mVideoView == null){
                                initPlayer(specialDetailsModel.getZhiboInfos().get(position).getAipaiUrl(),true);
                                sdFragment.notifiAdapter();
                            }
                        }

                        @Override
                        public void onFail() {
                            // Shows a "Payment failed" toast and leaves the buttons unchanged.
                            SpecialDetailsActivity.this.showToast("支付失败", false);

                        }
                    });
                }
            }).show();
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The page moves a full screen width while the cursor only crosses one tab, which is
            // half the screen with two pages, so the offset is halved.
            positionOffsetPixels = positionOffsetPixels / 2;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorIm.getLayoutParams();

            // Example: screen 1080 px gives sw 540; cursor 100 px gives gap 220; halfway from page
            // 0 the offset 540 becomes 270, so the margin is 270 + 0 + 220 = 490, and settled on
            // page 1 it is 0 + 540 + 220 = 760.
            int sw = UIUtils.getScreenWidth(mActivity) / PAGE_COUNT;
            int gap = (sw - mCursorImWidth) / 2;
            params.leftMargin = positionOffsetPixels + sw * position + gap;
            MyLog.v("left:" + positionOffsetPixels + " sw:" + sw + " gap:" + gap + " margin:" + params.leftMargin + " position" + position);

            cursorIm.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the radio buttons in step with swipes; returning to details also shows the
            // header that onEvent may have hidden.
            switch (position) {
                case PAGE_1:
                    rbDetails.setChecked(true);
                    specialDetails.setVisibility(View.VISIBLE);
                    break;
                case PAGE_2:
                    rbComment.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Radio taps drive the pager, mirroring MyPageChangeListener, so tab buttons and swipes stay
     * in step in both directions.
     */
    private class CheckListener implements
            RadioGroup.OnCheckedChangeListener {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb1:
                    mViewPager.setCurrentItem(PAGE_1);
                    specialDetails.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb2:
                    mViewPager.setCurrentItem(PAGE_2);
                    break;
            }
        }
    }
}
