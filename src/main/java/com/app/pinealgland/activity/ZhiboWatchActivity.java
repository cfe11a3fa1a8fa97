/*
 * Plays one live or recorded broadcast and surrounds it with a chat room and with praise, gift,
 * reward, follow, report and presale controls. onCreate reads the broadcast's details from the
 * launching Intent, prepares the player, and in normal mode joins the chat room, wires the
 * interactive views and, three seconds later, registers a receiver for server-pushed actions; test
 * mode only shows a closed-state layout. Server calls go through HttpClient and update the
 * counters on screen. Chat traffic enters through onEvent, goes to ZhiboLivePresender, and returns
 * through refreshRoomMsg. The user's own gifts (through handler) and other senders' gifts (through
 * the receiver) share one combo counter and one animated banner, and onDestroy releases the room,
 * player and receiver.
 */
package com.app.pinealgland.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.presender.ZhiboLivePresender;
import com.app.pinealgland.activity.presenter.ZhiboRewardPresenter;
import com.app.pinealgland.activity.view.IGiftRewardView;
import com.app.pinealgland.activity.view.ZhiboLiveView;
import com.app.pinealgland.adapter.ZhiboLiveRoomMsgAdapter;
import com.app.pinealgland.adapter.ZhiboRewardAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NewGiftEntity;
import com.app.pinealgland.entity.RoomMsgEntity;
import com.app.pinealgland.entity.ZhiboDetailEntity;
import com.app.pinealgland.entity.ZhiboRewardEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.im.IMHXSDKHelper;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.DivergeView;
import com.app.pinealgland.utils.GiftUtil;
import com.app.pinealgland.utils.GuobiPayHelper;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.utils.ThreadHelper;
import com.app.pinealgland.utils.qukan.PublicUtil;
import com.app.pinealgland.widget.CircleImageView;
import com.app.pinealgland.window.GiftPlayTourWindow;
import com.app.pinealgland.zhibowatch.widget.Settings;
import com.app.pinealgland.zhibowatch.widget.media.MyMediaController;
import com.app.pinealgland.zhibowatch.widget.media.QkVideoView;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qukan.playsdk.IMediaPlayer;
import com.qukan.playsdk.QkMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and chat event listener, and as the view for both the live-room
 * presenter and the reward presenter, so those presenters call back into the public view methods
 * further down.
 */
public class ZhiboWatchActivity extends BaseActivity implements View.OnClickListener, EMEventListener,ZhiboLiveView,IGiftRewardView{
    CircleImageView zhiboAvatar;
    TextView zhiboTitle;
    ImageView buttomClose;
    ImageView zhiboStatus;
    private ImageView zhiboReward;
    ImageView zhiboFollow;
    private ImageView zhiboMore;
    ImageView zhiboPraise;
    TextView clickNum;
    TextView praiseNum;
    TextView giftNum;
    /**
     * Presale flag taken from the Intent; gotoPay refuses a presale when it equals NO and ignores
     * it otherwise.
     */
    String isSale;
    Button btnClose;
    Button btnReport;
    Button btnShare;
    Button btnLaw;
    String foreUrl;
    String pic;
    RelativeLayout layoutMsg;
    private View buttonSend;
    /**
     * Stays null until getLiveInfo sets it to false for a non-live landscape broadcast;
     * zhiboFullScreen flips it on each toggle.
     */
    Boolean isFullScreen;
    RelativeLayout bottomBar;
    RelativeLayout layoutInput;
    /**
     * Last pause flag pushed by the server, kept only while the pause broadcast is handled.
     */
    String isPause;
    RelativeLayout bg_layout;
    RelativeLayout zhibo_top_info;
    FrameLayout progressView;
    ImageView backgroupPic;
    /**
     * Slide animations for the reward panel; only reward_out is started here, when the panel is
     * closed.
     */
    Animation reward_in, reward_out;
    private DivergeView mDivergeView;
    private TableLayout mHudView;
    private ZhiboRewardAdapter rewardAdapter;
    RelativeLayout layoutReward;
    RelativeLayout layout;
    TextView rewardMoney;
    CircleImageView rewardUserPic;
    TextView rewardUserName;
    TextView rewardContent;
    ImageButton closeReward;
    TextView btn_recharge;
    private Button bottom_chat_open;
    private Button bottom_chat_close;
    private EMConversation conversation;
    List<RoomMsgEntity> messagelist;
    private EditText mEditTextContent;
    private LayoutInflater mInflater;
    private MyMediaController mMediaController;
    private QkVideoView mVideoView;
    private Settings mSettings;
    private ListView messageListView;
    private ZhiboLiveRoomMsgAdapter messageAdapter;
    private ZhiboLivePresender zhiboLivePresender;
    private ZhiboRewardPresenter zhiboRewardPresenter;
    private String liveId;
    TextView gift_title;
    private String groupId;
    private String sid;
    // 判断直播状态[0预告,1回看,2直播]
    private String liveStatus;
    private String liveUid;
    private String liveUsername;
    private boolean isTest;
    private ZhiboDetailEntity zhiboDetailEntity;

    /**
     * Set to 1 while a praise request is in flight and back to 0 when it finishes either way, so
     * only one praise request runs at a time.
     */
    private int isPraiseing;
    private ImageView chatOpen;
    private ImageView chatClose;

    private RelativeLayout rootLayout;

    private String title;
    /**
     * Message code that carries a gift picked in GiftPlayTourWindow to the handler.
     */
    private final int ZHIBO_GIFT = 1;
    private RelativeLayout rewardAnim;
    private ImageView zhiboFollowImage;
    private ImageView tvPause;
    /**
     * Bitmaps handed out by Provider to DivergeView; filled in initLive and cleared in onDestroy.
     */
    private ArrayList<Bitmap> praiseDonghuaList;

    private int pagesize = 8;
    private GiftPlayTourWindow giftPlayTourWindow;
    private GridView gridView;
    private LinearLayout roomMemberGallery;

    /**
     * Request code checked in onActivityResult to mark the presale as paid.
     */
    private static final int ZHIBO_REPLAY_BUY_REQUEST_CODE = 202;
    private ImageView iv_x,iv_gift_icon,iv_num_1,iv_num_2,iv_num_3,iv_num_4;
    private ScaleAnimation scaleAnimation;
    /**
     * Sender uid and gift name of the last gift from another user, kept for the combo check in the
     * receiver.
     */
    private String uidNoSelf;
    private String giftNoSelf;
    /**
     * Arrival times of the user's own last two gifts, compared against the 1500 ms combo window.
     */
    private long lastTimeGift;
    private long currentTimeGift;
    /**
     * Arrival times of the last two gifts from other users, for the same 1500 ms window.
     */
    private long currentTimeGiftNoSelf;
    private long lastTimeGiftNoSelf;

    /**
     * Shows one decimal digit as its numbered drawable and replays the shared scale animation on
     * that view; a value outside 0 to 9 matches no case, so the view keeps its previous image but
     * still animates.
     */
    private void setImage(ImageView iv,int digit){
        switch (digit){
            case 0:
                iv.setImageResource(R.drawable.no0);
                break;
            case 1:
                iv.setImageResource(R.drawable.no1);
                break;
            case 2:
                iv.setImageResource(R.drawable.no2);
                break;
            case 3:
                iv.setImageResource(R.drawable.no3);
                break;
            case 4:
                iv.setImageResource(R.drawable.no4);
                break;
            case 5:
                iv.setImageResource(R.drawable.no5);
                break;
            case 6:
                iv.setImageResource(R.drawable.no6);
                break;
            case 7:
                iv.setImageResource(R.drawable.no7);
                break;
            case 8:
                iv.setImageResource(R.drawable.no8);
                break;
            case 9:
                iv.setImageResource(R.drawable.no9);
                break;
        }
        iv.startAnimation(scaleAnimation);
    }

    /**
     * Fills the gift banner with the sender's avatar, name, message and gift icon, then shows the
     * combo count as up to four digit images after a multiplier sign. The digits come from integer
     * division and remainders: 1234 gives 1, 2, 3, 4; 305 takes the hundreds branch and gives 3,
     * 0, 5 with the fourth view hidden; 42 gives 4, 2. A count of 1 or less hides the multiplier
     * and every digit, so a single gift shows only its icon.
     */
    private void updateGiftView(String reward_uid, String reward_name, String giftContent, int giftIconId, int count) {
        ImageLoader.getInstance().displayImage(User.getUserPic(reward_uid, "big.png"), rewardUserPic);
        rewardUserName.setText(reward_name);
        rewardContent.setText(giftContent);

        iv_gift_icon.setImageResource(giftIconId);

        if(count>1){
            iv_x.setVisibility(View.VISIBLE);
            // The branch is chosen by the number of digits, and each branch hides the digit views
            // it does not use, so a shorter count never leaves stale digits from a longer one.
            if(count/1000>0){
                iv_num_1.setVisibility(View.VISIBLE);
                iv_num_2.setVisibility(View.VISIBLE);
                iv_num_3.setVisibility(View.VISIBLE);
                iv_num_4.setVisibility(View.VISIBLE);
                setImage(iv_num_1,count/1000);
                setImage(iv_num_2,count/100%10);
                setImage(iv_num_3,count%100/10);
                setImage(iv_num_4,count%10);
            }else if(count/100>0){
                iv_num_1.setVisibility(View.VISIBLE);
                iv_num_2.setVisibility(View.VISIBLE);
                iv_num_3.setVisibility(View.VISIBLE);
                iv_num_4.setVisibility(View.INVISIBLE);
                setImage(iv_num_1,count/100);
                setImage(iv_num_2, count % 100 / 10);
                setImage(iv_num_3,count%10);
            }else if(count/10>0){
                iv_num_1.setVisibility(View.VISIBLE);
                iv_num_2.setVisibility(View.VISIBLE);
                iv_num_3.setVisibility(View.INVISIBLE);
                iv_num_4.setVisibility(View.INVISIBLE);
                setImage(iv_num_1,count/10);
                setImage(iv_num_2,count%10);
            }else{
                iv_num_1.setVisibility(View.VISIBLE);
                iv_num_2.setVisibility(View.INVISIBLE);
                iv_num_3.setVisibility(View.INVISIBLE);
                iv_num_4.setVisibility(View.INVISIBLE);
                setImage(iv_num_1,count);
            }
            iv_x.startAnimation(scaleAnimation);
        }else{
            iv_x.setVisibility(View.INVISIBLE);
            iv_num_1.setVisibility(View.INVISIBLE);
            iv_num_2.setVisibility(View.INVISIBLE);
            iv_num_3.setVisibility(View.INVISIBLE);
            iv_num_4.setVisibility(View.INVISIBLE);
        }
        // Starting the animation is enough: the listener set in setRedardAnim shows the banner
        // when it starts and hides it when it ends.
        rewardAnim.startAnimation(animation);
    }

    /**
     * Banner animation built by setRedardAnim, which onCreate calls before any gift path is wired,
     * so it exists before the first updateGiftView.
     */
    Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_watch);
        EventBus.getDefault().register(this);
        // All broadcast properties come from Intent extras. liveStatus is compared with equals
        // throughout the activity, so the launching Intent is expected to carry it.
        liveId = getIntent().getStringExtra("id");
        liveStatus = getIntent().getStringExtra("liveStatus");
        groupId = getIntent().getStringExtra("groupId");
        liveUid = getIntent().getStringExtra("uid");
        title = getIntent().getStringExtra("title");
        liveUsername = getIntent().getStringExtra("username");
        isSale = getIntent().getStringExtra("isSale");
        // Test mode skips the completeness check below and all chat, reward and receiver setup,
        // and uses initForeLive instead.
        isTest = getIntent().getBooleanExtra("isTest", false);

        pic = getIntent().getStringExtra("pic");
        foreUrl = getIntent().getStringExtra("foreUrl");
        tvPause = (ImageView) findViewById(R.id.tv_pause);
        isPraiseing = 0;
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        bg_layout = (RelativeLayout) findViewById(R.id.bg_layout);
        rewardAnim = (RelativeLayout) findViewById(R.id.reward_anim);
        rewardUserPic = (CircleImageView) findViewById(R.id.reward_avatar);
        rewardUserName = (TextView) findViewById(R.id.tv_reward_username);
        rewardContent = (TextView) findViewById(R.id.tv_reward_content);

        iv_gift_icon = (ImageView) findViewById(R.id.iv_gift_icon);
        iv_x = (ImageView) findViewById(R.id.iv_x);
        iv_num_1 = (ImageView) findViewById(R.id.iv_num_1);
        iv_num_2 = (ImageView) findViewById(R.id.iv_num_2);
        iv_num_3 = (ImageView) findViewById(R.id.iv_num_3);
        iv_num_4 = (ImageView) findViewById(R.id.iv_num_4);

        layoutInput = (RelativeLayout) findViewById(R.id.layout_input);
        layout = (RelativeLayout) findViewById(R.id.layout_op_view);
        zhibo_top_info = (RelativeLayout) findViewById(R.id.zhibo_top_info);

        setRedardAnim();

        backgroupPic = (ImageView) findViewById(R.id.backgroup_pic);
        // The cover image stays over the video area until removeBackgroundImage hides it.
        backgroupPic.setVisibility(View.VISIBLE);

        // The stream address arrives under the aipaiUrl extra and is checked together with the
        // other required values.
        hdlUrl = getIntent().getStringExtra("aipaiUrl");
        // Outside test mode, an empty id, room, stream address, host uid or title shows a toast
        // and finishes at once, so none of the player or chat setup runs.
        if ((TextUtils.isEmpty(liveId) || TextUtils.isEmpty(groupId)
                || TextUtils.isEmpty(hdlUrl) || TextUtils.isEmpty(liveUid) || TextUtils
                .isEmpty(title)) && !isTest) {
            PublicUtil.longToast(this, "信息不齐全");
            finish();
        } else {
            progressView = (FrameLayout) findViewById(R.id.right_drawer);
            rewardMoney = (TextView) findViewById(R.id.rewardMoney);
            layoutReward = (RelativeLayout) findViewById(R.id.layout_reward);
            closeReward = (ImageButton) findViewById(R.id.btnBack2);
            zhiboAvatar = (CircleImageView) findViewById(R.id.zhibo_avatar);
            zhiboTitle = (TextView) findViewById(R.id.zhibo_title);
            reward_in = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            reward_out = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            ImageLoader.getInstance().displayImage(
                    User.getUserPic(liveUid, "big.png"),
                    zhiboAvatar);
            zhiboTitle.setText(title);

            // Created before initPlayer, because initPlayer attaches this controller to the video
            // view.
            mMediaController = new MyMediaController(this, this);
            // Reconnect poll. Each run first re-posts itself eight seconds ahead, so the loop
            // keeps going even if the rebuild throws. It rebuilds and starts the player only when
            // a live broadcast has lost its view, which onCompletion causes by nulling mVideoView.
            // The loop ends only when onDestroy clears the handler's callbacks.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.postDelayed(this, 8000);
                        if (mVideoView == null && liveStatus.equals("2")) {
                            initPlayer(hdlUrl, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };

            // Prepared without starting; onResume, which runs after onCreate, calls start on the
            // now non-null view.
            initPlayer(hdlUrl, false);
            mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    // The buffering start and end events bracket the loading dialog, so stalls in
                    // the stream show a spinner until data flows again.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        showLoadingDialog();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        cancelLoadingDialog();
                    }
                    return false;
                }
            });
            mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // For a live broadcast, completion means the stream stopped; releasing and
                    // nulling the view is the signal the reconnect poll waits for. Recorded
                    // playback keeps its view so the controller can replay it.
                    if (liveStatus.equals("2")) {
                        if (null != mVideoView) {
                            mVideoView.release(true);
                            mVideoView = null;
                        }
                    }
                    // Refreshes the controller's play or pause button in every status, so it
                    // matches the stopped player.
                    mMediaController.updatePausePlay();
                }
            });
            mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    if (r != null && handler != null) {
                        // postAtTime takes an absolute uptime in milliseconds, not a delay, so
                        // 8000 is normally already past and the poll first runs as soon as the
                        // main loop is free; after that it re-posts itself every eight seconds.
                        handler.postAtTime(r, 8000);
                    }

                }
            });
            mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    return false;
                }
            });

            if (!isTest) {
                // The presenter is created before joinRoom, because the join callback's
                // initRoomMsg hands the message adapter to it.
                zhiboLivePresender = new ZhiboLivePresender(groupId, this);
                joinRoom(groupId);
                initLive();
                initReward();
                // Receiver registration waits three seconds and is skipped if the activity is
                // already finishing; this is why onDestroy wraps the unregister call in a try.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            registBroadcastReceiver();
                        }
                    }
                }, 3000);
            } else {
                initForeLive();
            }

            // Gift picker. Its callback is turned into a ZHIBO_GIFT message, so the banner and the
            // counter are updated by the main-thread handler whatever thread the window calls back
            // on.
            giftPlayTourWindow = new GiftPlayTourWindow(this, liveUid, liveId, "1",
                    2,
                    new GiftPlayTourWindow.OnClickGift() {
                        @Override
                        public void callBack(String giftMsg, String giftType, int giftIconId) {
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("giftMsg", giftMsg);
                            bundle.putString("giftType", giftType);
                            bundle.putInt("giftIconId", giftIconId);
                            msg.obj = bundle;
                            msg.what = ZHIBO_GIFT;
                            handler.sendMessage(msg);
                        }
                    });

            // Shared pop-in effect for the multiplier and digit images: each one shrinks from 1.5
            // times its size to normal around its centre in 300 ms.
            scaleAnimation = new ScaleAnimation(1.5f, 1, 1.5f, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(300);

        }

    }

    /**
     * Toggles between an immersive layout and the normal one. When isFullScreen is null,
     * Boolean.FALSE.equals returns false, so a toggle before getLiveInfo sets the flag only
     * restores the normal layout and sets it to false; the next toggle then enters full screen.
     * Entering hides the top info, chat and controls and switches portrait to landscape; leaving
     * reverses every step. It uses layoutMsg, which only initLive assigns, and it is reached only
     * through the receiver that normal mode registers.
     */
    private void zhiboFullScreen() {
        if (Boolean.FALSE.equals(isFullScreen)) {
            isFullScreen = true;
            zhibo_top_info.setVisibility(View.INVISIBLE);
            layoutMsg.setVisibility(View.INVISIBLE);
            layoutInput.setVisibility(View.INVISIBLE);
            layout.setVisibility(View.INVISIBLE);
            mMediaController.setFullButtonImage(2);
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

        } else {
            isFullScreen = false;
            zhibo_top_info.setVisibility(View.VISIBLE);
            layoutMsg.setVisibility(View.VISIBLE);
            layoutInput.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            mMediaController.setFullButtonImage(1);
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    /**
     * Puts the reward sender's avatar, name and text into the banner views without starting the
     * banner animation.
     */
    private void updateRewardView(String reward_uid, String reward_name, String giftContent, String prize) {
        ImageLoader.getInstance().displayImage(
                User.getUserPic(reward_uid, "big.png"),
                rewardUserPic);
        rewardUserName.setText(reward_name);
        rewardContent.setText(giftContent);
        if (prize != null && AppApplication.live_reward_min_price != null) {
        }
    }

    /**
     * The listener ties the banner's visibility to the animation's life, so callers only start the
     * animation and never show or hide rewardAnim themselves.
     */
    private void setRedardAnim() {
        animation = AnimationUtils.loadAnimation(this, R.anim.reward_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rewardAnim.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rewardAnim.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Stream address read in onCreate and passed by the reconnect poll back into initPlayer; the
     * parameter of initPlayer has the same name and hides this field inside that method.
     */
    private volatile String hdlUrl = "";

    /**
     * Readies the native player (QkMediaPlayer loads its libraries once) and points the layout's
     * video view at the stream. Passing true also starts playback, which is what the reconnect
     * poll does. The view is looked up from the layout each time, so a rebuild reuses the same
     * widget rather than making a new one.
     */
    public void initPlayer(String hdlUrl, Boolean isStart) {
        QkMediaPlayer.loadLibrariesOnce(null);
        QkMediaPlayer.native_profileBegin("libqkplayer.so");

        mVideoView = (QkVideoView) findViewById(R.id.video_view);
        mVideoView.setMediaController(mMediaController, this);

        mVideoView.setVideoURI(Uri.parse(hdlUrl));
        if(isStart){
            mVideoView.start();
        }
    }

    /**
     * Closed-state layout used in test mode. It hides the interaction controls, shows the progress
     * area, sets the badge for a forecast (0) or a replay (1), and lets the close button simply
     * finish, with no notice sent to the server.
     */
    protected void initForeLive() {
        btnClose = (Button) findViewById(R.id.zhibo_close_img);
        zhiboStatus = (ImageView) findViewById(R.id.zhibo_status);
        // 隐藏互动布局
        layout.setVisibility(View.INVISIBLE);
        layoutInput.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        if (liveStatus.equals("0")) {
            zhiboStatus.setImageResource(R.drawable.zhibo_status_forecast);
        } else if (liveStatus.equals("1")) {
            zhiboStatus.setImageResource(R.drawable.zhibo_status_replay);
        }
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds every interactive view and listener for normal mode. Views assigned here, such as
     * layoutMsg, mEditTextContent, praiseNum and zhiboFollowImage, are later used by the receiver
     * and by network callbacks, so this must run before registBroadcastReceiver and getLiveInfo.
     */
    protected void initLive() {
        btnClose = (Button) findViewById(R.id.zhibo_close_img);
        mInflater = LayoutInflater.from(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        buttonSend = (Button) findViewById(R.id.btn_send);
        chatOpen = (ImageView) findViewById(R.id.input_chat_open);
        chatClose = (ImageView) findViewById(R.id.input_chat_close);
        bottom_chat_open = (Button) findViewById(R.id.bottom_chat_open);
        bottom_chat_close = (Button) findViewById(R.id.bottom_chat_close);
        zhiboReward = (ImageView) findViewById(R.id.zhibo_reward);
        zhiboMore = (ImageView) findViewById(R.id.zhibo_more);
        zhiboPraise = (ImageView) findViewById(R.id.zhibo_praise);
        clickNum = (TextView) findViewById(R.id.zhibo_play_num);
        praiseNum = (TextView) findViewById(R.id.zhibo_praise_num);
        giftNum = (TextView) findViewById(R.id.zhibo_gift_num);
        layoutMsg = (RelativeLayout) findViewById(R.id.layout_msg);
        zhiboStatus = (ImageView) findViewById(R.id.zhibo_status);
        zhiboFollowImage = (ImageView) findViewById(R.id.zhibo_follow);
        bottomBar = (RelativeLayout) findViewById(R.id.ll_bottom_bar);
        btnReport = (Button) findViewById(R.id.bottom_report);
        btnShare = (Button) findViewById(R.id.bottom_share);
        btnLaw = (Button) findViewById(R.id.bottom_law);
        layoutMsg.setVisibility(View.VISIBLE);
        layoutInput.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        buttomClose = (ImageView) findViewById(R.id.btn_close_bottom);

        mDivergeView = (DivergeView) findViewById(R.id.divergeView);

        // The badge, progress area and reward button all follow liveStatus. A live broadcast (2)
        // hides the progress area, and a forecast (0) swaps the reward icon for a presale icon
        // whose tap goes to gotoPay.
        if (liveStatus.equals("0")) {
            zhiboStatus.setImageResource(R.drawable.zhibo_status_forecast);
        } else if (liveStatus.equals("1")) {
            zhiboStatus.setImageResource(R.drawable.zhibo_status_replay);
        }
        if (liveStatus.equals("2")) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
        if (liveStatus.equals("0")) {
            zhiboReward.setImageResource(R.drawable.zhibo_replay_buy);
        } else {
            zhiboReward.setImageResource(R.drawable.zhibo_reward);

        }


        // This local handler hides the field of the same name. postAtTime takes an absolute
        // uptime, so 1000 is normally already past and getLiveInfo runs on the next pass of the
        // main loop, after onCreate has returned.
        Handler handler = new Handler();
        handler.postAtTime(new Runnable() {

            @Override
            public void run() {
                getLiveInfo();
            }
        }, 1000);
        // The bottom bar holds the report, share and law buttons; zhiboMore opens it, and this
        // button and each action close it.
        buttomClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.GONE);
            }
        });

        // Closing a live broadcast asks for confirmation first; in any other status the close
        // button notifies the server and finishes straight away.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveStatus.equals("2")) {
                    showCloseDialog();
                } else {
                    sendCloseInfo();
                    finish();
                }
            }
        });
        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Caps chat input at 20 characters. Resetting the text fires this watcher again, but
            // the new length is exactly 20, so it does not loop.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 20) {
                    showToast("最多输入20个字", false);
                    mEditTextContent.setText(s.subSequence(0, 20).toString());
                }
            }
        });
        zhiboMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
                bottomBar.setVisibility(View.GONE);
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.GONE);
                // Shares the broadcast's title, cover image and id together with the current
                // user's uid and the agent flag.
                ShareHelper.getInstance().shareZhibo(ZhiboWatchActivity.this, title, pic, liveId, title,
                        Account.getInstance().getUid(),AppApplication.isAgent);
            }
        });
        btnLaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.GONE);
                Intent i = new Intent(ZhiboWatchActivity.this,
                        ZhiboAgreementActivity.class);
                startActivity(i);
            }
        });
        // Shares the broadcast with the same arguments as the share button in the bottom bar.
        chatOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.getInstance().shareZhibo(ZhiboWatchActivity.this, title, pic, liveId, title,
                        Account.getInstance().getUid(),AppApplication.isAgent);
            }
        });
        // Restores the chat input, the message list and the send button, and hides itself again.
        chatClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatOpen.setVisibility(View.VISIBLE);
                mEditTextContent.setVisibility(View.VISIBLE);
                layoutMsg.setVisibility(View.VISIBLE);
                chatClose.setVisibility(View.INVISIBLE);
                buttonSend.setVisibility(View.VISIBLE);
            }
        });
        // bottom_chat_open and bottom_chat_close swap visibility so only one shows at a time; this
        // one hides the input box, message list and send button together, and the other brings
        // them back.
        bottom_chat_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_chat_open.setVisibility(View.INVISIBLE);
                mEditTextContent.setVisibility(View.GONE);
                layoutMsg.setVisibility(View.GONE);
                bottom_chat_close.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.GONE);
            }
        });
        bottom_chat_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottom_chat_open.setVisibility(View.VISIBLE);
                mEditTextContent.setVisibility(View.VISIBLE);
                layoutMsg.setVisibility(View.VISIBLE);
                bottom_chat_close.setVisibility(View.INVISIBLE);
                buttonSend.setVisibility(View.VISIBLE);
            }
        });
        // The host cannot reward their own broadcast. For a forecast the button buys the presale;
        // in any other status it opens the gift picker over the root layout.
        zhiboReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Account.getInstance().getUid().equals(liveUid)) {
                    showToast("不能对自己操作", false);
                } else {
                    if (liveStatus.equals("0")) {
                        gotoPay();
                    } else {
                        giftPlayTourWindow.showPopupWindow(rootLayout);
                    }
                }

            }

        });
        closeReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide-out animation starts, and the panel is set to GONE in the same step.
                layoutReward.startAnimation(reward_out);
                layoutReward.setVisibility(View.GONE);
            }
        });
        // Eleven praise bitmaps. praise picks a random index into this list and Provider returns
        // the bitmap at that index, so the list must stay filled for as long as praise can be
        // tapped.
        praiseDonghuaList = new ArrayList<>();
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua1, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua2, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua3, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua4, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua5, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua6, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua7, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua8, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua9, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua10, null)).getBitmap());
        praiseDonghuaList.add(((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.zhibo_praise_dohua11, null)).getBitmap());

        // The end point needs the measured width, which exists only after layout, so it is set in
        // a posted runnable; the floating images end at the top centre of the view.
        mDivergeView.post(new Runnable() {
            @Override
            public void run() {
                mDivergeView.setEndPoint(new PointF(mDivergeView.getMeasuredWidth() / 2, 0));
                mDivergeView.setDivergeViewProvider(new Provider());
            }
        });
        zhiboPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise();
            }
        });

        zhiboFollowImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until getLiveInfo has loaded the details, follow taps do nothing; after that the
                // stored isFocus flag decides whether a tap follows or unfollows.
                if (zhiboDetailEntity == null) {
                    return;
                }
                if ("1".equals(zhiboDetailEntity.getIsFocus())) {
                    deleteFocus();
                } else {
                    focusUser();
                }
            }
        });
    }

    /**
     * Supplies DivergeView with praise bitmaps. The index it receives is the value praise passed
     * to setDiverges, cast from Object to int.
     */
    class Provider implements DivergeView.DivergeViewProvider {

        @Override
        public Bitmap getBitmap(Object index) {
            return praiseDonghuaList.get((int) index);
        }
    }

    /**
     * Sets up the paid reward panel. ZhiboRewardPresenter fills the amount grid, the title shows
     * the account balance, and the presenter's callback drives the state of the pay button.
     */
    protected void initReward() {
        zhiboRewardPresenter = new ZhiboRewardPresenter(this);

        sid = "0";
        gridView = (GridView) findViewById(R.id.gridview);
        gift_title = (TextView) findViewById(R.id.gift_title);
        gift_title.setText("余额：¥" + Account.getInstance().getMoney());
        rewardAdapter = new ZhiboRewardAdapter(this);
        zhiboRewardPresenter.initAdapter(rewardAdapter);
        gridView.setAdapter(rewardAdapter);
        btn_recharge = (TextView) findViewById(R.id.btn_recharge);
        TextView rewardBtn = (TextView) findViewById(R.id.rewardBtn);
        btn_recharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zhiboRewardPresenter.showRewardPopupWindow(ZhiboWatchActivity.this, v);
            }
        });
        rewardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The presenter takes the host's name and uid and the broadcast id; the panel
                // closes at once, and the payment result comes back through the callback below.
                zhiboRewardPresenter.paidReward(ZhiboWatchActivity.this, liveUsername, liveUid, liveId);
                layoutReward.setVisibility(View.GONE);
            }
        });
        zhiboRewardPresenter.setRewardCallBack(new ZhiboRewardPresenter.OnRewardCallBack() {
            @Override
            public void updateView(int payState, String mprice) {
                // payState: 1 支付中, 2 支付成功, 3 初始状态
                if (payState == 2) {
                    // After a successful reward the balance is read again from Account, the button
                    // is enabled again, the user's own reward is shown in the banner views, and
                    // the gift counter goes up by one. The counter text must be an integer for
                    // parseInt.
                    gift_title.setText("余额：¥" + Account.getInstance().getMoney());
                    rewardBtn.setEnabled(true);
                    rewardBtn.setBackgroundResource(R.drawable.btn_orange_color_selector);
                    updateRewardView(Account.getInstance().getUid(), Account.getInstance().getUsername(), "打赏了" + mprice + "元",mprice);
		        int num1 = Integer.parseInt(giftNum.getText().toString())+1;
                    giftNum.setText(num1+"");
                } else if (payState == 1) {
                    // While a payment is in progress the button is greyed and disabled, so it
                    // cannot be pressed twice.
                    rewardBtn.setBackgroundResource(R.drawable.btn_gray_pressed_shape);
                    rewardBtn.setEnabled(false);
                } else if (payState == 3) {
                    rewardBtn.setEnabled(true);
                    rewardBtn.setBackgroundResource(R.drawable.btn_orange_color_selector);
                }
            }

        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZhiboRewardEntity entity = (ZhiboRewardEntity) parent.getAdapter().getItem(position);
                // The chosen position is posted on EventBus for any subscriber, and the price
                // appears in the panel before the presenter records the click.
                EventBus.getDefault().post(position);
                rewardMoney.setText(entity.getPrice());
                zhiboRewardPresenter.clickItem(parent, position);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Registers for new and offline chat messages each time the activity comes to the front, and
     * starts playback; on the first resume this is what starts the stream that onCreate only
     * prepared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IMHXSDKHelper helper = (IMHXSDKHelper) IMHXSDKHelper.getInstance();
        helper.pushActivity(this);
        // register the event listener when enter the foreground
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Playback stops and native profiling ends whenever the activity is no longer visible;
     * onResume starts the stream again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            QkMediaPlayer.native_profileEnd();
        }
    }

    /**
     * Tears down what setup created: EventBus registrations, pending handler work including the
     * reconnect poll, the chat room (only when details with a room id were loaded), the chat
     * listener, the player, the praise bitmaps and the receiver. unregisterReceiver throws when
     * the receiver was never registered, as in test mode or when the activity closes within three
     * seconds, so that call is wrapped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (rewardAdapter != null) EventBus.getDefault().unregister(rewardAdapter);
        handler.removeCallbacksAndMessages(null);

        if (zhiboDetailEntity != null && zhiboDetailEntity.getGroupId() != null)
            EMChatManager.getInstance().leaveChatRoom(zhiboDetailEntity.getGroupId());
        EMChatManager.getInstance().unregisterEventListener(this);
        if (mVideoView != null) {
            // Each player step can throw during teardown; the exception is only logged so the
            // remaining cleanup still runs.
            try {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            } catch (Exception e) {
                MyLog.i(e.getMessage());
            }
        }
        if (praiseDonghuaList != null) {
            praiseDonghuaList.clear();
            praiseDonghuaList = null;
        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            MyLog.i(e.getMessage());
        }

    }


    /**
     * Listens for six server-pushed actions; each branch in mBroadcastReceiver posts its view
     * changes through ThreadHelper onto the UI thread.
     */
    private void registBroadcastReceiver() {
        IntentFilter zhiboFilter = new IntentFilter();
        zhiboFilter.addAction("order_live_praiseNum");
        zhiboFilter.addAction("cmd_live_giftNum");
        zhiboFilter.addAction("order_live_pause");
        zhiboFilter.addAction("order_live_finish");//直播结束
        zhiboFilter.addAction("chatroom_block_user");
        zhiboFilter.addAction("zhibo_full_screen");
        registerReceiver(mBroadcastReceiver, zhiboFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("zhibo_gift")) {
                // 礼物广播在此不做处理
            } else if (intent.getAction().equals("order_live_praiseNum")) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The praise count from the server replaces the shown number only when the
                        // extra is present, and it must be an integer string.
                        if (!TextUtils.isEmpty(intent.getStringExtra("praiseRate"))) {
                            int num = Integer.parseInt(intent
                                    .getStringExtra("praiseRate"));
                            praiseNum.setText(num + "");
                        }
                    }
                });

            } else if (intent.getAction().equals("cmd_live_giftNum")) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user's own gifts are already shown through handler, so only other
                        // senders drive the banner here. If the same sender repeats the same gift
                        // within 1500 ms, the combo counter i goes up: identical gifts at 0, 1000
                        // and 2000 ms show no multiplier, then x2, then x3. A gap of 1500 ms or
                        // more, another sender or another gift resets i to 1.
                        if(!intent.getStringExtra("uid").equals(Account.getInstance().getUid())){
                            lastTimeGiftNoSelf = currentTimeGiftNoSelf;
                            currentTimeGiftNoSelf = System.currentTimeMillis();

                            String uid = intent.getStringExtra("uid");
                            String gift = intent.getStringExtra("gift");
                            if(currentTimeGiftNoSelf-lastTimeGiftNoSelf<1500 && uid.equals(uidNoSelf) && gift.equals(giftNoSelf)){
                                i++;
                            }else{
                                i=1;
                            }
                            // The icon is found by matching the gift name against GiftUtil's full
                            // list; if no name matches, the id stays 0.
                            int giftIconId=0;
                            for(NewGiftEntity entity: GiftUtil.getAllGiftList()){
                                if(entity.getName().equals(gift)){
                                    giftIconId = entity.getIconID();
                                    break;
                                }
                            }
                            updateGiftView(uid,intent.getStringExtra("username"),intent.getStringExtra("giftContent"),giftIconId,i);
                            uidNoSelf = uid;
                            giftNoSelf = gift;
                        }
                        // The server's total gift count replaces the counter on every gift
                        // broadcast, including the user's own gifts.
                        String gift = intent.getStringExtra("giftNum");
                        giftNum.setText(gift);
                    }
                });

            } else if (intent.getAction()
                    .equals("order_live_pause")) {
                // Pause notices count only while the broadcast is live. isPause 1 shows the paused
                // background and badge; any other value clears the background to transparent and
                // hides the badge.
                if (liveStatus.equals("2")) {
                    // 更新暂停布局
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isPause = intent.getStringExtra("isPause");
                            if (!TextUtils.isEmpty(isPause) && isPause.equals("1")) {
                                bg_layout.setBackgroundResource(R.drawable.bg_wacth_pause);
                                tvPause.setBackgroundResource(R.drawable.tv_live_pause);
                                tvPause.setVisibility(View.VISIBLE);
                            } else {
                                bg_layout.setBackgroundColor(Color.parseColor("#00000000"));
                                tvPause.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else if (intent.getAction().equals("order_live_finish")) {   // 直播结束，显示结束界面
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a live broadcast whose zhibo_finish extra is 1 moves on to
                        // ZhiBoEndActivity. It passes the current popularity and praise texts and
                        // the server's duration, then this screen finishes.
                        if (liveStatus.equals("2") && !TextUtils.isEmpty(intent.getStringExtra("zhibo_finish")) && "1".equals(intent.getStringExtra("zhibo_finish"))) {
                            Intent i = new Intent(ZhiboWatchActivity.this, ZhiBoEndActivity.class);
                            i.putExtra("from", "zhiboWatch");
                            i.putExtra("liveId", liveId);
                            i.putExtra("live_uid", liveUid);
                            i.putExtra("clickNum", clickNum.getText().toString());
                            i.putExtra("duration", intent.getStringExtra("duration"));
                            i.putExtra("praiseNum", praiseNum.getText().toString());
                            startActivity(i);
                            ZhiboWatchActivity.this.finish();
                        }

                    }
                });

            } else if (intent.getAction().equals("chatroom_block_user")) {  // 禁言
                // blacklist_status 1 disables the chat input and shows a notice in its hint, 0
                // enables it again with the normal hint, and any other value is ignored.
                if (!TextUtils.isEmpty(intent.getStringExtra("blacklist_status")) && "1".equals(intent.getStringExtra("blacklist_status"))) {  // 加入黑名单
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEditTextContent.setHint("抱歉！您已被主播禁止发言!");
                            mEditTextContent.setEnabled(false);

                        }
                    });
                } else if (!TextUtils.isEmpty(intent.getStringExtra("blacklist_status")) && "0".equals(intent.getStringExtra("blacklist_status"))) {    // 移除黑名单
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEditTextContent.setHint("说点什么吧！");
                            mEditTextContent.setEnabled(true);
                        }
                    });
                }
            } else if (intent.getAction().equals("zhibo_full_screen")) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zhiboFullScreen();
                    }
                });
            }
        }
    };
    /**
     * Main-thread handler, created with the activity, that runs both the reconnect poll and the
     * ZHIBO_GIFT messages from the gift picker; onDestroy drops everything still queued on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ZHIBO_GIFT:
                    Bundle bundle = (Bundle) msg.obj;
                    String giftMsg = bundle.getString("giftMsg");
                    String giftType = bundle.getString("giftType");
                    int giftIconId = bundle.getInt("giftIconId", 0);
                    // The counter is rebuilt from its current text and the price of the GiftUtil
                    // entry at index giftType, so giftType must be a numeric position inside that
                    // list and the counter text must be a number.
                    giftNum.setText(String.valueOf(Integer.valueOf(giftNum.getText().toString()) + GiftUtil.getAllGiftList().get(Integer.parseInt(giftType)).getPrice()));

                    // Combo check for the user's own gifts: the same type within 1500 ms of the
                    // previous one raises i, and anything else restarts it at 1. The counter i is
                    // shared with the other-sender path in the receiver, so gifts arriving on both
                    // paths affect each other's count.
                    lastTimeGift = currentTimeGift;
                    currentTimeGift = System.currentTimeMillis();
                    if(currentTimeGift-lastTimeGift<1500 && giftType.equals(ZhiboWatchActivity.this.giftType)){
                        i++;
                    }else{
                        i=1;
                    }
                   updateGiftView(Account.getInstance().getUid(), Account.getInstance().getUsername(), giftMsg,giftIconId,i);
                    // Stored after the banner update, so the next own gift is compared with this
                    // one.
                    ZhiboWatchActivity.this.giftType = giftType;
                    break;
            }
        }
    };
    /**
     * Type of the last gift the user sent, read by the combo check in handler.
     */
    private String giftType;
    /**
     * Combo count shown on the banner; it starts at 1 and both gift paths update it.
     */
    private int i=1;
    /**
     * Chat events are passed on only in normal mode, where the presenter exists; in test mode they
     * are dropped.
     */
    @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {
        if (zhiboLivePresender != null) {
            zhiboLivePresender.handleEMMessage(emNotifierEvent);
        }
    }

    @Subscribe
    public void onEvent(String msg) {
    }

    /**
     * Appends a message and scrolls to it. messageAdapter stays null until the chat room join
     * succeeds, and messages that arrive before then are dropped.
     */
    @Override
    public void refreshRoomMsg(RoomMsgEntity message) {
        if (messageAdapter != null && message != null) {
            messageAdapter.addItem(message);
            refreshListView(messageAdapter.getCount());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_send:
                // Sending needs loaded details with a non-empty room id; the box is cleared only
                // when the text has actually been handed to the presenter.
                if (zhiboDetailEntity != null && zhiboDetailEntity.getGroupId()!=null && !zhiboDetailEntity.getGroupId().equals("")) {
                    zhiboLivePresender.sendText(zhiboDetailEntity.getGroupId(),
                            mEditTextContent.getText().toString());
                    mEditTextContent.setText("");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reports this broadcast and its host to the server; the only feedback is a toast with the
     * result, and failure also closes any loading dialog.
     */
    public void report() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("id", liveId);
        mParams.put("uid", liveUid);
        RequestParams params = HttpClient.getRequestParams(mParams);
        HttpClient.postAsync("http://www.liveapp.example/app/report/liveReport", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        PublicUtil.longToast(getApplicationContext(), "举报成功");
                    }

                    @Override
                    protected void onFail(Throwable e, String code, String msg) {
                        PublicUtil.longToast(getApplicationContext(), msg);
                        cancelLoadingDialog();
                    }
                });
    }

    // 获取课程详细信息
    public void getLiveInfo() {
        // The loading dialog opens before the request; both callbacks close it, and success
        // rebuilds zhiboDetailEntity, which the follow, send and presale actions depend on.
        showLoadingDialog();
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("id", liveId);
        RequestParams params = HttpClient.getRequestParams(mParams);
        HttpClient.postAsync("http://www.liveapp.example/app/live/into", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        cancelLoadingDialog();
                        zhiboDetailEntity = new ZhiboDetailEntity();
                        try {
                            // The data object is parsed off the UI thread, and the view updates
                            // are posted with runOnUiThread; a parse error leaves an entity that
                            // is only partly filled.
                            zhiboDetailEntity.parse(response.getJSONObject("data"));
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The full-screen button is offered only for a recorded or
                                    // forecast broadcast flagged landscape. Setting isFullScreen
                                    // to false here is what lets the first toggle enter full
                                    // screen.
                                    if (!liveStatus.equals("2")
                                            && zhiboDetailEntity.getIsLandscape().equals("1")) {
                                        isFullScreen = false;
                                        mMediaController.showFullButton();
                                    }
                                    giftNum.setText(zhiboDetailEntity
                                            .getGiftNum());
                                    praiseNum.setText(zhiboDetailEntity
                                            .getPraiseRate());
                                    clickNum.setText(zhiboDetailEntity
                                            .getPopularity());
                                    // The follow icon mirrors the server's flag, and the follow
                                    // click handler reads the same flag.
                                    if (zhiboDetailEntity.getIsFocus().equals("1")) {

                                        zhiboFollowImage.setImageResource(R.drawable.zhibo_followed);
                                    } else {
                                        zhiboFollowImage.setImageResource(R.drawable.zhibo_follow);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            PublicUtil.longToast(getApplicationContext(), "获取课程信息出错");
                        }

                    }

                    @Override
                    protected void onFail(Throwable e, String code, String msg) {
                        MyLog.v("---------------------" + msg);
                        cancelLoadingDialog();
                    }
                });
    }

    /**
     * Joins the chat room asynchronously. Both outcomes come back off the UI thread, so each one
     * is posted: success builds the message list, and failure shows a blocking error dialog.
     */
    protected void joinRoom(String groupId) {
        EMChatManager.getInstance().joinChatRoom(groupId,
                new EMValueCallBack<EMChatRoom>() {

                    @Override
                    public void onSuccess(EMChatRoom chatRoom) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initRoomMsg();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, final String errorMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialog("加入聊天室", code, errorMsg);
                            }
                        });
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity, so a failed join
     * always ends the screen. It is not shown once the activity is finishing.
     */
    public void showErrorDialog(String str, int code, String msg) {
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this, str + "出现错误，退出重试！\n错误代码：" + code
                + "\n错误提示：" + msg, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void editClick(View view) {
        mEditTextContent.setFocusable(true);
    }

    /**
     * Creates the message adapter and lets the presenter fill it before attaching it to the list.
     * It runs from the join callback on the UI thread, which is why refreshRoomMsg checks
     * messageAdapter for null.
     */
    private void initRoomMsg() {
        messageListView = (ListView) findViewById(R.id.messageListView);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });
        messageAdapter = new ZhiboLiveRoomMsgAdapter(this);
        zhiboLivePresender.initAdapter(messageAdapter);
        messageListView.setAdapter(messageAdapter);
    }

    private void refleshData() {
        zhiboLivePresender.initAdapter(messageAdapter);
    }

    @Override
    public void refreshListView(int msgCount) {
        // Scrolls to the last row, given that msgCount is the adapter's item count.
        messageListView.setSelection(msgCount - 1);
    }

    /**
     * Cancel only dismisses the dialog. Confirm notifies the server and then finishes without
     * waiting for its reply.
     */
    public void showCloseDialog() {
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this,
                "是否结束观看", "取消", "确定",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendCloseInfo();
                        finish();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results count. A completed payment from toPayWayActivity closes the
        // reward panel, and a presale result marks the loaded details as paid.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PAID) {
                layoutReward.setVisibility(View.GONE);
            } else if (requestCode == ZHIBO_REPLAY_BUY_REQUEST_CODE) {  // 预约直播
                zhiboDetailEntity.setIsPayment("1");
            }
        }
    }

    @Override
    public void refreshView() {

    }

    /**
     * Request code passed by toPayWayActivity and matched in onActivityResult.
     */
    private static int REQUEST_CODE_PAID = 2;

    @Override
    public void toPayWayActivity(Intent data) {
        ActivityIntentHelper.toPayWayActivity(ZhiboWatchActivity.this, data, REQUEST_CODE_PAID);
    }

    @Override
    public void onFinshSuccess(Intent data) {

    }

    @Override
    public void showTips(String msg) {

    }

    @Override
    public void refreshRewardMoney(String money) {

    }

    //点赞
    private void praise() {
        int min = 0;
        int max = praiseDonghuaList.size() - 1;

        Random r = new Random();
        int pos = r.nextInt(max - min + 1) + min;

        mDivergeView.setDiverges(pos);
        mDivergeView.start();

        // The server call is guarded by isPraiseing, so while a request is pending further taps
        // only animate. Success adds one to the shown count, and either outcome clears the guard.
        if (isPraiseing != 1) {
            isPraiseing = 1;
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("uid", String.valueOf(Account.getInstance().getUid()));
            mParams.put("id", liveId);
            RequestParams params = HttpClient.getRequestParams(mParams);
            HttpClient.postAsync("http://www.liveapp.example/app/live/praise", params,
                    new HttpResponseHandler() {
                        @Override
                        protected void onSuccess(JSONObject response) {
                            int praiseNums = Integer.valueOf(praiseNum.getText().toString());
                            praiseNum.setText(String.valueOf(praiseNums + 1));
                            isPraiseing = 0;
                        }

                        @Override
                        protected void onFail(Throwable e, String code, String msg) {
                            isPraiseing = 0;
                        }
                    });
        }
    }

    // 关注用户
    public void focusUser() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("uid", Account.getInstance().getUid());
        mParams.put("fuid", liveUid);
        mParams.put("type", "1");
        RequestParams params = HttpClient.getRequestParams(mParams);
        HttpClient.postAsync("http://www.liveapp.example/app/follow/add", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        zhiboDetailEntity.setIsFocus("1");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("关注成功", false);
                                zhiboFollowImage.setImageResource(R.drawable.zhibo_followed);
                            }
                        });
                    }

                    @Override
                    protected void onFail(Throwable e, String code, String msg) {
                        showToast(msg, false);
                    }
                });
    }

    // 取消关注
    public void deleteFocus() {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("uid", Account.getInstance().getUid());
        mParams.put("fuid", liveUid);
        RequestParams params = HttpClient.getRequestParams(mParams);
        HttpClient.postAsync("http://www.liveapp.example/app/follow/del", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        zhiboDetailEntity.setIsFocus("0");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("取消关注成功", false);
                                zhiboFollowImage.setImageResource(R.drawable.zhibo_follow);
                            }
                        });
                    }

                    @Override
                    protected void onFail(Throwable e, String code, String msg) {
                        showToast(msg, false);
                    }
                });
    }

    //预约直播接口
    private void gotoPay() {
        if (zhiboDetailEntity != null) {
            if (!TextUtils.isEmpty(isSale) && isSale.equals("NO")) {
                showToast("课程已开始，不能五折预购", false);
                return;
            } else if (zhiboDetailEntity.getIsPayment().equals("1")) {
                showToast("你已经购买过该课程", false);
            } else if (Float.parseFloat(zhiboDetailEntity.getPrice()) <= 0) {
                showToast("亲！该课程免费", false);
            } else {
                int pay_path = GuobiPayHelper.getInstance().hudgePay(
                        Float.parseFloat(zhiboDetailEntity.getPrice()));
                // 0: 需先充值果币, 2: 果币不足部分由余额支付
                if (pay_path == 0) {
                    startActivity(new Intent(this, GuoBiTopUpActivity.class));
                } else {
                    String other_tip = "";
                    if (pay_path == 2) {
                        other_tip = "，果币不足部分将由余额支付。";
                    }
                    new AlertDialog.Builder(this).setMessage(
                            "预购此课程需扣除您 " + zhiboDetailEntity.getPrice() + " 果币"
                                    + other_tip).setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The order carries the broadcast id inside a JSON param
                                    // string, and the full price as both cost and balance amount
                                    // with a third-party amount of 0; type and payType are fixed
                                    // codes.
                                    JSONObject param = new JSONObject();
                                    try {
                                        param.put("liveId", liveId);
                                        param.put("status", "1");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("uid", Account.getInstance().getUid());
                                    map.put("param", param.toString());
                                    map.put("type", "12");
                                    map.put("isSmart", "1");

                                    map.put("toUid", zhiboDetailEntity.getUid());
                                    map.put("cost", zhiboDetailEntity.getPrice());
                                    map.put("balancePayMoney", zhiboDetailEntity.getPrice());
                                    map.put("thirdPayMoney", "0");
                                    map.put("payType", "7");

                                    GuobiPayHelper.getInstance().createOrder(map,
                                            new ApplyLiveActivity.ZhiboPayCallBack() {

                                                @Override
                                                public void onSuccess() {
                                                    // Marking the details as paid makes the next tap
                                                    // stop at the already-bought check.
                                                    showToast("预购成功", false);
                                                    zhiboDetailEntity.setIsPayment("1");
                                                }

                                                @Override
                                                public void onFail() {
                                                    showToast("预购失败", false);
                                                }
                                            });
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
        }
    }

    // 退出观看时通知服务器
    public void sendCloseInfo() {
        showLoadingDialog();
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("id", liveId);
        RequestParams params = HttpClient.getRequestParams(mParams);
        HttpClient.postAsync("http://www.liveapp.example/app/live/quick", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                    }

                    @Override
                    protected void onFail(Throwable e, String code, String msg) {
                    }
                });
    }

    // 移除视频的背景图片
    @Override
    public void removeBackgroundImage() {
        MyLog.d("zhibo removeBackgroundImage");
        backgroupPic.setVisibility(View.GONE);
    }

    /**
     * Keeps at most one progress view by clearing any existing children before adding the new one.
     */
    @Override
    public void addProgressView(View view) {
        if (progressView.getChildCount() > 0) {
            progressView.removeAllViews();
        }
        progressView.addView(view);
    }

    /**
     * Back finishes at once, without the close confirmation or the server notice that the close
     * button sends; every key, back included, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

}
