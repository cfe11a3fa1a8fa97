/*
 * Runs a host's camera broadcast screen in one of two modes chosen by the "type" extra. Type 1
 * pushes to an RTMP URL from the intent under start and pause buttons. Any other type fetches the
 * live detail from the server, pushes to the URL it returns, joins its chat room and shows
 * members, messages and a paged gift list. Type 2 also adds chat event listeners and gift and
 * praise broadcasts. The camera is bound to a SurfaceView that is rebuilt on every resume and
 * camera switch; surfaceCreated starts the camera and restarts streaming when liveOpen is set, so
 * streaming outlives pause and resume. Elapsed time comes from a Timer started by a live SDK
 * message and is added to the time saved per live id, which closing either keeps for a later
 * resume or resets.
 */
package com.app.pinealgland.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.presender.ZhiboLivePresender;
import com.app.pinealgland.activity.view.ZhiboLiveView;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.adapter.ZhiboLiveRoomMsgAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.cppphone.CCPHelper;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NewGiftEntity;
import com.app.pinealgland.entity.RoomMsgEntity;
import com.app.pinealgland.entity.ZhiboDetailEntity;
import com.app.pinealgland.entity.ZhiboGiftListEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.im.IMHXSDKHelper;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.GiftUtil;
import com.app.pinealgland.utils.ThreadHelper;
import com.app.pinealgland.utils.qukan.ConfigureUtil;
import com.app.pinealgland.utils.qukan.PublicUtil;
import com.app.pinealgland.utils.qukan.ScreenResolution;
import com.app.pinealgland.widget.CircleImageView;
import com.easemob.EMChatRoomChangeListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;
import com.qukan.clientsdk.ClientSdk;
import com.qukan.clientsdk.LiveContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SurfaceHolder callback, chat SDK event listener and ZhiboLiveView, so the
 * presenter created after the live detail arrives calls back into this activity to show room
 * messages.
 */
public class ZhiboLiveActivity extends BaseActivity implements View.OnClickListener, EMEventListener, ZhiboLiveView, SurfaceHolder.Callback{


    private SurfaceHolder surfaceHolder;
    private SurfaceView svLive;

    /**
     * Created in onCreate and closed and nulled in onDestroy; every camera, live and RTMP call in
     * between goes through this one context.
     */
    private volatile LiveContext liveContext;

    /**
     * Set in onResume and cleared in onPause so that a surface created while the activity is
     * paused does not start the camera.
     */
    private volatile boolean active = true;
    private volatile int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * True only after LiveContext.startCamera succeeded for the current surface; cleared on
     * resume, pause and camera switch so the next surfaceCreated starts the camera again.
     */
    private volatile boolean startCamera = false;
    /**
     * Marks that streaming was started by the user or by startLive; surfaceCreated restarts the
     * live encoder when it is set, and onPause keeps the RTMP connection open while it is set.
     */
    private volatile boolean liveOpen = false;
    private volatile boolean flashOpen = false;
    private volatile boolean audioOpen = true;
    private volatile boolean autoFocus = true;
    private volatile boolean recordFlag = false;
    /**
     * Filled with the SD card path from ConfigureUtil once the camera starts, and passed to every
     * startLive call together with audioOpen, recordFlag and recordPath.
     */
    private volatile String volume = "";
    private volatile String recordPath = "/QuKanDemo/record";
    private volatile String rtmpUrl = "";
    private volatile int screen = 1;
    private DisplayMetrics dm;
    /**
     * Wall-clock start of the current timer run, set by startCountDown.
     */
    private long beginTime = 0;
    /**
     * Time carried over from earlier runs: restored from SharePref in live mode and taken from
     * timeTotalUsed on pause, so the next timer run continues from it.
     */
    private long timeUsed = 0;
    /**
     * Running total written by the timer task each second: time since beginTime plus timeUsed.
     */
    private long timeTotalUsed = 0;
    private EMConversation conversation;
    private boolean autoFocusing = false;

    /**
     * Registered with the live SDK in onCreate and removed in onDestroy; receives the SDK status
     * codes handled in LiveMsgHandler.
     */
    private LiveMsgHandler liveMsgHandler;

    private AssetManager assetManager;
    private MediaPlayer mediaPlayer;
    private AssetFileDescriptor descriptor;

    //zhibo
    private ZhiboDetailEntity zhiboDetailEntity;

    private LinearLayout roomMemberGallery;

    private LayoutInflater mInflater;
    private EditText mEditTextContent;
    private ListView messageListView;
    private ZhiboLivePresender zhiboLivePresender;


    //UI
    TextView zhiboTime;
    TextView zhiboTimeLabel;
    ImageView zhiboStatus;
    ImageView zhiboGift;
    Button btnClose;
    TextView memberCount;
    TextView giftNum;
    Button zhiboCloseBtn;
    Button recordStart;
    Button recordPause;
    TextView recordFinish;
    private String liveId;
    private PullToRefreshListView ptrListView;
    private ZhiboGiftListAdapter adapter;
    List<ZhiboGiftListEntity> list;
    private View buttonSend;
    private ImageView chatClose;
    private ImageView chatOpen;
    ProgressBar loadingBar;
    RelativeLayout layoutGift;
    RelativeLayout rewardAnim;
    TextView rewardUserName;
    CircleImageView rewardUserPic;
    TextView rewardContent;

    RelativeLayout layoutMember;
    RelativeLayout flPreview;
    RelativeLayout layoutMsg;
    RelativeLayout layoutInput;
    RelativeLayout layoutRecord;
    TextView praiseNum;
    TextView clickNum;
    ImageButton closeGiftList;
    ImageView btnSwitchCamera;
    private int pagesize = 8;
    Animation reward_in, reward_out;
    private ImageView iv_gift_icon;
    private ImageView iv_num_1;
    private ImageView iv_num_2;
    private ImageView iv_num_3;
    private ImageView iv_num_4;
    private ImageView iv_x;

    List<RoomMsgEntity> messagelist;
    private ZhiboLiveRoomMsgAdapter messageAdapter;
    /**
     * Static, so its value is shared by every instance of this activity and read by LiveMsgHandler
     * through the class name; 1 selects record mode, 2 enables the chat listeners and broadcasts.
     */
    private static int liveType;
    private ScaleAnimation scaleAnimation;
    /**
     * Guards unregisterReceiver in onDestroy, because registration happens three seconds after
     * onCreate and may never have run.
     */
    private boolean receiverRegistered = false;


    /**
     * Added only after the chat room was joined, which happens after zhiboDetailEntity is set, so
     * each callback can read its group id; events for other rooms are ignored.
     */
    EMChatRoomChangeListener chatRoomChangeListener = new EMChatRoomChangeListener() {
        @Override
        public void onChatRoomDestroyed(String roomId, String roomName) {
            if (zhiboDetailEntity.getGroupId().equals(roomId)) {
                changeRoomMember();
                finish();
            }
        }

        @Override
        public void onMemberJoined(String roomId, String participant) {
            if (zhiboDetailEntity.getGroupId().equals(roomId)) {
                // A new participant is put at the front of the member list, so the newest member
                // shows first in the avatar gallery that changeRoomMember rebuilds.
                List<String> member = zhiboDetailEntity.getMembers();
                member.add(0, participant);
                zhiboDetailEntity.setMembers(member);
                changeRoomMember();
            }
        }

        @Override
        public void onMemberExited(String roomId, String roomName,
                                   String participant) {
            if (zhiboDetailEntity.getGroupId().equals(roomId)) {
                List<String> member = zhiboDetailEntity.getMembers();
                // Decrementing i after remove makes the loop re-check the element that shifted
                // into the removed slot, so every entry equal to the participant is dropped.
                for (int i = 0; i < member.size(); i++) {
                    if (member.get(i).equals(participant)) {
                        member.remove(i--);
                    }
                }
                zhiboDetailEntity.setMembers(member);
                changeRoomMember();
            }
        }

        @Override
        public void onMemberKicked(String roomId, String roomName, String participant) {
            if (zhiboDetailEntity.getGroupId().equals(roomId)) {
                List<String> member = zhiboDetailEntity.getMembers();
                // Removes entries equal to the kicked participant, then refreshes the gallery; if
                // the kicked user is the current user the room is left and the screen closes.
                for (int i = 0; i < member.size(); i++) {
                    if (member.get(i).equals(participant)) {
                        member.remove(i);
                    }
                }
                zhiboDetailEntity.setMembers(member);
                changeRoomMember();
                String curUser = EMChatManager.getInstance().getCurrentUser();
                // leave the room when the current user was kicked
                if (curUser.equals(participant)) {
                    EMChatManager.getInstance().leaveChatRoom(roomId);
                    finish();
                }
            }
        }
    };
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private SensorManager sensorManager;


    /**
     * Decodes a raw image resource as ARGB_8888 and hands its pixels to LiveContext as the logo in
     * the given slot; the target API annotation covers Bitmap.getByteCount. Any exception during
     * decode or copy is swallowed, and the stream is closed in all cases.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void setupBmpLogo(Context ctx, int index, int id) {
        InputStream in = null;
        try {
            in = ctx.getResources().openRawResource(id);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 uses four bytes per pixel, so a 100 by 50 logo gives getByteCount() of
            // 20000 bytes.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap logo = BitmapFactory.decodeStream(in, null, options);
            
            L.i("setup bmp format: width=%d,height=%d,len=%d,cofmat=%s", logo.getWidth(), logo.getHeight(), logo.getByteCount(), logo.getConfig());
            // The pixels are copied into a heap buffer, rewound, and read back into a plain byte
            // array of the same length, because setLogoInfo takes a byte array with offset and
            // length.
            ByteBuffer buf = ByteBuffer.allocate(logo.getByteCount());
            logo.copyPixelsToBuffer(buf);
            buf.position(0);
            buf.limit(logo.getByteCount());
            byte[] acBuf = new byte[logo.getByteCount()];
            buf.get(acBuf, 0, logo.getByteCount());

            LiveContext.setLogoInfo(index, logo.getWidth(), logo.getHeight(), acBuf, 0, logo.getByteCount());
        } catch (Exception ex) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Chooses the mode from the "type" extra, binds shared views, creates the LiveContext and SDK
     * message handler, and prepares gift animations; the camera itself is started later by
     * surfaceCreated after onResume builds the SurfaceView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_live);
        // A missing extra defaults to 2, which is the live mode with chat listeners and gift
        // broadcasts; type 1 skips initLive and initGift entirely.
        liveType = getIntent().getIntExtra("type", 2);
        if (liveType == 1) {

            zhiboStatus = (ImageView) findViewById(R.id.zhibo_status);
            zhiboStatus.setImageResource(R.drawable.zhibo_status_forecast);
            initRecord();
        } else {
            initLive();
            initGift();
        }

        flPreview = (RelativeLayout) findViewById(R.id.fl_preView);


        btnSwitchCamera = (ImageView) findViewById(R.id.btn_switch_camera);

        zhiboTime = (TextView) findViewById(R.id.zhibo_time);
        rewardAnim = (RelativeLayout) findViewById(R.id.reward_anim);

        // Must run before any gift or reward banner is shown, because updateGiftView and
        // updateRewardView start the animation field it loads.
        setRedardAnim();

        // Toggles between the front and back camera; onSwitchCamera ignores the call when the
        // device cannot switch.
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    onSwitchCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                } else {
                    onSwitchCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }

            }
        });

        reward_in = AnimationUtils
                .loadAnimation(this, R.anim.push_bottom_in);
        reward_out = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        // Keeps the screen on while this window is shown so the preview and stream are not
        // interrupted by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        liveMsgHandler = new LiveMsgHandler();
        // The handler is created on the main thread here, so SDK messages are handled on the main
        // thread and may touch views directly.
        ClientSdk.addMsgListener(liveMsgHandler);
        liveContext = new LiveContext();

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registration is delayed by three seconds and only done in type 2;
        // registBroadcastReceiver checks isFinishing in case the screen closed meanwhile.
        if (liveType == 2) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    registBroadcastReceiver();
                }
            }, 3000);
        }

        iv_gift_icon = (ImageView) findViewById(R.id.iv_gift_icon);
        iv_x = (ImageView) findViewById(R.id.iv_x);
        iv_num_1 = (ImageView) findViewById(R.id.iv_num_1);
        iv_num_2 = (ImageView) findViewById(R.id.iv_num_2);
        iv_num_3 = (ImageView) findViewById(R.id.iv_num_3);
        iv_num_4 = (ImageView) findViewById(R.id.iv_num_4);

        // Shrinks a view from 1.5 times to normal size around its centre over 300 ms; shared by
        // the digit images and the multiplier sign in gift combos.
        scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
    }

    /**
     * Shows the given digit in the image view and plays the scale animation.
     */
    private void setImage(ImageView imageView, int digit) {

        // Values outside 0 to 9 leave the current image unchanged but still play the scale
        // animation.
        switch (digit) {
            case 0:
                imageView.setImageResource(R.drawable.no0);
                break;
            case 1:
                imageView.setImageResource(R.drawable.no1);
                break;
            case 2:
                imageView.setImageResource(R.drawable.no2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.no3);
                break;
            case 4:
                imageView.setImageResource(R.drawable.no4);
                break;
            case 5:
                imageView.setImageResource(R.drawable.no5);
                break;
            case 6:
                imageView.setImageResource(R.drawable.no6);
                break;
            case 7:
                imageView.setImageResource(R.drawable.no7);
                break;
            case 8:
                imageView.setImageResource(R.drawable.no8);
                break;
            case 9:
                imageView.setImageResource(R.drawable.no9);
                break;
            default:
                break;

        }
        imageView.startAnimation(scaleAnimation);

    }

    /**
     * Fills the gift banner with the sender avatar, name, text and gift icon, then shows the combo
     * count as up to four digit images after a multiplier sign; a count of 1 or less hides the
     * sign and all digits.
     */
    private void updateGiftView(String uid, String username, String content,
                                int icon_gift, int num) {
        // set pic
        ImageLoader.getInstance().displayImage(User.getUserPic(uid, "big.png"), rewardUserPic);
        rewardUserName.setText(username);
        rewardContent.setText(content);

        //set gift icon
        iv_gift_icon.setImageResource(icon_gift);
        // Digits are split by integer division and remainder, so a count of 1234 gives 1, 2, 3, 4,
        // and 57 gives 5 and 7 with the last two slots hidden.
        if (num > 1) {
            iv_x.setVisibility(View.VISIBLE);
            // Four digits are used when the count is at least 1000, three when at least 100, two
            // when at least 10, and one otherwise.
            if (num / 1000 > 0) {
                iv_num_1.setVisibility(View.VISIBLE);
                iv_num_2.setVisibility(View.VISIBLE);
                iv_num_3.setVisibility(View.VISIBLE);
                iv_num_4.setVisibility(View.VISIBLE);
                setImage(iv_num_1, num / 1000);
                setImage(iv_num_2, num / 100 % 10);
                setImage(iv_num_3, (num % 100) / 10);
                setImage(iv_num_4, num % 10);
            } else if (num / 100 > 0) {
                iv_num_1.setVisibility(View.VISIBLE);
                iv_num_2.setVisibility(View.VISIBLE);
                iv_num_3.setVisibility(View.VISIBLE);
                iv_num_4.setVisibility(View.INVISIBLE);
                setImage(iv_num_1, num / 100);
                setImage(iv_num_2, (num % 100) / 10);
                setImage(iv_num_3, num % 10);
            } else if (num / 10 > 0) {
                iv_num_1.setVisibility(View.VISIBLE);
                iv_num_2.setVisibility(View.VISIBLE);
                iv_num_3.setVisibility(View.INVISIBLE);
                iv_num_4.setVisibility(View.INVISIBLE);
                setImage(iv_num_1, num / 10);
                setImage(iv_num_2, num % 10);
            } else {
                iv_num_1.setVisibility(View.VISIBLE);
                iv_num_2.setVisibility(View.INVISIBLE);
                iv_num_3.setVisibility(View.INVISIBLE);
                iv_num_4.setVisibility(View.INVISIBLE);
                setImage(iv_num_1, num);
            }
            iv_x.startAnimation(scaleAnimation);
        } else {
            iv_x.setVisibility(View.INVISIBLE);
            iv_num_1.setVisibility(View.INVISIBLE);
            iv_num_2.setVisibility(View.INVISIBLE);
            iv_num_3.setVisibility(View.INVISIBLE);
            iv_num_4.setVisibility(View.INVISIBLE);
        }
        // The banner becomes visible at animation start and is hidden again at its end by the
        // listener from setRedardAnim.
        rewardAnim.startAnimation(animation);
    }

    /**
     * Shared by the gift and reward banners; starting it again while it runs restarts it, so a new
     * gift replaces the current banner.
     */
    Animation animation;
    /**
     * Loads the reward animation and attaches a listener that makes the banner visible only for
     * the duration of the animation.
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
     * Prepares the bundled reward sound for playback, reusing one MediaPlayer across calls; IO and
     * player errors are only printed.
     */
    private void initAssets() {
        try {
            assetManager = getAssets();
            // The asset is opened as a file descriptor with start offset and length, which
            // setDataSource needs because the asset lives inside the package file rather than as a
            // separate file.
            descriptor = assetManager.openFd("reward_live.mp3");
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            try {
                // reset returns a reused player to its idle state, which setDataSource requires
                // when the player has been prepared before.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                mediaPlayer.prepare();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e1) {
                e1.printStackTrace();
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Sets up record mode: the RTMP URL comes from the intent, the start button begins pushing and
     * the pause button stops it, and elapsed time continues across pauses through timeUsed.
     */
    protected void initRecord() {

        // In this mode rtmpUrl is only read here; getLiveInfo, which would replace it, is never
        // called because initLive is skipped.
        rtmpUrl = getIntent().getStringExtra("rtmpUrl");
        zhiboTimeLabel = (TextView) findViewById(R.id.zhibo_time_label);
        zhiboTimeLabel.setText("\u5f55\u5236");

        recordFinish = (TextView) findViewById(R.id.zhibo_record_finish);
        recordFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // report back whether a recording was started
                Intent intent = new Intent();
                intent.putExtra("isStart", isStartRecord);
                setResult(RESULT_OK, intent);
                ZhiboLiveActivity.this.finish();
            }
        });
        // Record mode always starts from zero, unlike live mode which restores the saved time for
        // the live id.
        timeUsed = 0;
        // The button found under the pause id is the start control and the one under the start id
        // is the pause control; the two swap visibility on each press.
        recordStart = (Button) findViewById(R.id.btn_record_pause);
        recordStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!startCamera) {
                    PublicUtil.longToast(ZhiboLiveActivity.this.getApplicationContext(), "\u521d\u59cb\u5316\u76f8\u673a\u5931\u8d25");
                } else {
                    // A non-zero timeUsed means a run was paused before, so a resume toast is
                    // shown; only the first start sets isStartRecord, which is returned to the
                    // caller on finish.
                    if (timeUsed > 0) {
                        showToast("\u7ee7\u7eed\u5f00\u59cb\u5f55\u5236", false);
                    } else {
                        showToast("\u5f00\u59cb\u5f55\u5236", false);
                        isStartRecord = true;
                    }
                    // Setting liveOpen lets surfaceCreated restart the live encoder if the surface
                    // is rebuilt, and keeps onPause from stopping RTMP.
                    liveOpen = true;
                    liveContext.startRtmp(rtmpUrl, 3000);
                    liveContext.startLive(audioOpen, recordFlag, volume, recordPath);
                    recordStart.setVisibility(View.GONE);
                    recordPause.setVisibility(View.VISIBLE);
                }
            }
        });

        recordPause = (Button) findViewById(R.id.btn_record_start);
        recordPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveOpen = false;

                // Saving the running total here makes the next timer run start at this value, for
                // example 65000 ms after one 65-second run.
                timeUsed = timeTotalUsed;
                zhiboTimeLabel.setText("\u5df2\u5b8c\u6210");
                liveContext.stopRtmp();
                liveContext.stopLive();
                recordStart.setVisibility(View.VISIBLE);
                recordPause.setVisibility(View.GONE);
                // Both are nulled so startCountDown creates a fresh Timer next time, since a
                // cancelled Timer cannot be scheduled again.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                showToast("\u5f55\u5236\u5df2\u6682\u505c", false);

            }
        });
    }

    /**
     * Sets up the paged gift list of the live id: pull down reloads from the first page, pull up
     * loads the next page, and both end through mQueryCallback.
     */
    protected void initGift() {
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        layoutGift = (RelativeLayout) findViewById(R.id.layout_gift);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The adapter is only asked for data when the list has actually entered
                        // the refreshing state.
                        if (refreshView.getState().equals(
                                PullToRefreshBase.State.REFRESHING))
                            adapter.refleshAsync(mQueryCallback);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (refreshView.getState().equals(
                                PullToRefreshBase.State.REFRESHING))
                            adapter.queryDataAsync(mQueryCallback);
                    }
                });

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        // Each page holds 20 items; the query class sends this as the page size.
        adapter = new ZhiboGiftListAdapter(this, 20);
        ptrListView.setAdapter(adapter);
        // Loads the first page right away, with the loading bar visible until mQueryCallback hides
        // it.
        queryData();
    }

    /**
     * Shows a money reward in the banner: the exact amount string picks a drawable, and the sound
     * and animation only play when the amount reaches the minimum price held by AppApplication.
     */
    private void updateRewardView(String uid, String username, String content,
                                  String money) {
        ImageLoader.getInstance().displayImage(User.getUserPic(uid, "big.png"), rewardUserPic);
        rewardUserName.setText(username);
        rewardContent.setText(content);
        // Without an amount or a minimum price the banner text is set but nothing is played.
        if (money == null || AppApplication.live_reward_min_price == null) {
            return;
        } else {
            // Amounts must match the two-decimal strings exactly, so "16" or "16.0" picks no
            // drawable and leaves the previous image.
            if ("16.00".equals(money)) {
                rewardMoney.setImageResource(R.drawable.reward_money16);
            }
            else if ("36.00".equals(money)) {
                rewardMoney.setImageResource(R.drawable.reward_money36);
            }
            else if ("66.00".equals(money)) {
                rewardMoney.setImageResource(R.drawable.reward_money66);
            }
            else if ("136.00".equals(money)) {
                rewardMoney.setImageResource(R.drawable.reward_money136);
            }
            else if ("166.00".equals(money)) {
                rewardMoney.setImageResource(R.drawable.reward_money166);
            }
            else if ("666.00".equals(money)) {
                rewardMoney.setImageResource(R.drawable.reward_money666);
            }
            else if ("999.00".equals(money)) {
                rewardMoney.setImageResource(R.drawable.reward_money999);
            }
            else if ("6.60".equals(money)) {
                rewardMoney.setImageResource(R.drawable.reward_money6);
            }
        }
        // Comparison is numeric, so with a minimum of "20" an amount of "36.00" plays the sound
        // and animation while "16.00" does not.
        if (Float.parseFloat(money) >= Float.parseFloat(AppApplication.live_reward_min_price)) {
            initAssets();
            rewardAnim.startAnimation(animation);
        }
    }
    ImageView rewardMoney;

    /**
     * Sets up live mode: binds the chat, member, gift and counter views, requires a live id from
     * the intent, and fetches the live detail one second later, which then starts streaming and
     * joins the room.
     */
    protected void initLive() {

        rewardUserPic = (CircleImageView) findViewById(R.id.reward_avatar);
        rewardUserName = (TextView) findViewById(R.id.tv_reward_username);
        rewardContent = (TextView) findViewById(R.id.tv_reward_content);

        btnClose = (Button) findViewById(R.id.zhibo_close_img);
        mInflater = LayoutInflater.from(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        memberCount = (TextView) findViewById(R.id.member_count);
        buttonSend = (Button) findViewById(R.id.btn_send);
        chatOpen = (ImageView) findViewById(R.id.input_chat_open);
        chatClose = (ImageView) findViewById(R.id.input_chat_close);
        giftNum = (TextView) findViewById(R.id.gift_num);
        zhiboGift = (ImageView) findViewById(R.id.zhibo_gift);
        recordFinish = (TextView) findViewById(R.id.zhibo_record_finish);
        layoutMsg = (RelativeLayout) findViewById(R.id.layout_msg);
        layoutMember = (RelativeLayout) findViewById(R.id.layout_member);
        layoutInput = (RelativeLayout) findViewById(R.id.layout_input);
        layoutRecord = (RelativeLayout) findViewById(R.id.layout_record);
        closeGiftList = (ImageButton) findViewById(R.id.btnBack2);
        praiseNum = (TextView) findViewById(R.id.praise_num);
        clickNum = (TextView) findViewById(R.id.click_num);

        layoutMsg.setVisibility(View.VISIBLE);
        layoutMember.setVisibility(View.VISIBLE);
        layoutInput.setVisibility(View.VISIBLE);
        layoutRecord.setVisibility(View.GONE);
        recordFinish.setVisibility(View.GONE);

        btnClose.setVisibility(View.VISIBLE);
        zhiboGift.setVisibility(View.VISIBLE);
        giftNum.setVisibility(View.VISIBLE);
        layoutMember.setVisibility(View.VISIBLE);

        // Without an id the screen finishes and the rest of this setup is skipped, although
        // onCreate still continues with initGift.
        if (TextUtils.isEmpty(getIntent().getStringExtra("id"))){
            PublicUtil.longToast(this, "id\u4e3a\u7a7a");
            finish();
            return;
        }else {
            liveId = getIntent().getStringExtra("id");
        }
        // restore the live time recorded for this live id
        timeUsed = SharePref.getInstance().getLong(liveId + "timeUsed");

        // The handler is bound to the main thread, so getLiveInfo runs there one second after
        // setup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLiveInfo();
            }
        }, 1000);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseDialog();
            }
        });

        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    buttonSend.setVisibility(View.VISIBLE);
                } else {
                    buttonSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is capped at 20 characters: setting the truncated text fires the watcher
                // again, but the length is then 20 so it stops.
                if (s.length() > 20) {
                    showToast("\u6700\u591a\u8f93\u516520\u4e2a\u5b57", false);
                    mEditTextContent.setText(s.subSequence(0, 20).toString());
                }
            }
        });

        chatOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the chat also unregisters the chat event listener in type 2, so no new
                // messages reach the presenter until the chat is shown again.
                chatOpen.setVisibility(View.GONE);
                mEditTextContent.setVisibility(View.GONE);
                layoutMsg.setVisibility(View.GONE);
                chatClose.setVisibility(View.VISIBLE);
                buttonSend.setVisibility(View.GONE);
                if (liveType == 2) {
                    EMChatManager.getInstance().unregisterEventListener(ZhiboLiveActivity.this);
                }
            }
        });
        chatClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatOpen.setVisibility(View.VISIBLE);
                mEditTextContent.setVisibility(View.VISIBLE);
                layoutMsg.setVisibility(View.VISIBLE);
                chatClose.setVisibility(View.GONE);
                if (mEditTextContent.getText().length() > 0) {
                    buttonSend.setVisibility(View.VISIBLE);
                }
                // Only new-message events are registered again here, while onResume also registers
                // offline messages.
                if (liveType == 2) {
                    EMChatManager.getInstance().registerEventListener(ZhiboLiveActivity.this,
                            new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
                }
            }
        });
        // Gift panel opens and closes with slide animations loaded in onCreate.
        zhiboGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutGift.setAnimation(reward_in);
                layoutGift.setVisibility(View.VISIBLE);
            }
        });

        closeGiftList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutGift.setAnimation(reward_out);
                layoutGift.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the preview surface each time the screen resumes; the camera restarts in
     * surfaceCreated because startCamera was cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        startCamera = false;
        initSurfaceView();
        // In type 2 the activity is pushed to the chat helper and listens for new and offline chat
        // messages, which onEvent hands to the presenter.
        if (liveType == 2) {
            IMHXSDKHelper sdkHelper = (IMHXSDKHelper) IMHXSDKHelper.getInstance();
            sdkHelper.pushActivity(this);
            EMChatManager.getInstance().registerEventListener(this,
                    new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,EMNotifierEvent.Event.EventOfflineMessage});
        }
    }

    /**
     * Stops the encoder and camera; the surface is rebuilt on resume so both start again there.
     */
    @Override
    public void onPause() {
        super.onPause();
        active = false;
        startCamera = false;
        liveContext.stopLive();
        liveContext.stopCamera();
        // When streaming is open the RTMP connection is kept, so surfaceCreated only has to
        // restart the encoder after resume.
        if (!liveOpen) {
            liveContext.stopRtmp();
        }
    }

    /**
     * Tears down in order: the live context is stopped and closed, timers cancelled, the player
     * and sound descriptor released, the SDK listener removed, and in type 2 the room is left and
     * chat listeners and the receiver removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (liveContext != null) {
            liveContext.stopRtmp();
            liveContext.stopLive();
            liveContext.stopCamera();
            liveContext.close();
            liveContext = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            try {
                if (descriptor != null) {
                    descriptor.close();
                    descriptor = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Removing the handler stops SDK status messages from reaching views of a destroyed
        // activity.
        ClientSdk.removeMsgListener(liveMsgHandler);
        if (liveType == 2) {
            if (zhiboDetailEntity != null && zhiboDetailEntity.getGroupId() != null) {
                EMChatManager.getInstance().leaveChatRoom(zhiboDetailEntity.getGroupId());
            }
            EMChatManager.getInstance().removeChatRoomChangeListener(chatRoomChangeListener);
            EMChatManager.getInstance().unregisterEventListener(ZhiboLiveActivity.this);
            // the receiver is registered with a delay, so it may not be registered yet
            if (receiverRegistered) {
                unregisterReceiver(mBroadcastReceiver);
                receiverRegistered = false;
            }
        }

    }
    /**
     * Registers one receiver for both the praise count and gift count actions and records that it
     * is registered.
     */
    private void registBroadcastReceiver(){
        if (isFinishing()) {
            return;
        }
        IntentFilter praiseNumFilter = new IntentFilter("order_live_praiseNum");
        IntentFilter giftNumFilter = new IntentFilter("cmd_live_giftNum");
        // unregisterReceiver removes every filter registered for a receiver, so the single call in
        // onDestroy undoes both registrations.
        registerReceiver(mBroadcastReceiver, praiseNumFilter);
        registerReceiver(mBroadcastReceiver, giftNumFilter);
        receiverRegistered = true;
    }

    /**
     * Created lazily by startCountDown and nulled after cancel, since a cancelled Timer cannot be
     * reused.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Starts or restarts the once-per-second elapsed time display; any earlier task is cancelled
     * first so only one task updates the label.
     */
    private void startCountDown() {
        if (timer == null) {
            timer = new Timer();
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        // The new run measures from now and adds timeUsed, so earlier runs are not counted twice.
        beginTime = System.currentTimeMillis();
        timeTotalUsed = 0;
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; for example with timeUsed 120000 and 5000 ms since
                // beginTime the total is 125000, and that millisecond value is formatted by
                // CCPHelper.
                timeTotalUsed = System.currentTimeMillis() - beginTime + timeUsed;
                final String time = CCPHelper.fromDuration((int) timeTotalUsed);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zhiboTime.setText(time);
                    }
                });
            }
        };
        // The first update comes one second after start, then every second; the label is set
        // through ThreadHelper because views may only be touched on the UI thread.
        timer.scheduleAtFixedRate(task, 1000, 1000);
    }

    /**
     * Replaces the preview SurfaceView; the new one's surfaceCreated callback is what starts the
     * camera.
     */
    private void initSurfaceView() {
        if (svLive != null) {
            flPreview.removeView(svLive);
        }
        svLive = new SurfaceView(this);
        surfaceHolder = svLive.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        // Index 0 puts the preview behind the other children of the preview layout so the overlays
        // stay visible.
        flPreview.addView(svLive,0);
    }

    /**
     * Stores the focus setting and applies it to the camera only when one is running; otherwise
     * surfaceCreated applies it after start.
     */
    private void setAutoFocus(boolean newAutoFocus) {
        autoFocus = newAutoFocus;

        if (startCamera && liveContext.getCamera() != null) {
            if (autoFocus) {
                liveContext.getCamera().autoFocus(autoFocusCallback);
            } else {
                liveContext.getCamera().autoFocus(null);
            }
        }
    }

    /**
     * Does nothing when switching is unsupported or the camera is already the requested one;
     * otherwise stops encoder and camera and rebuilds the surface so surfaceCreated reopens the
     * camera with the new id.
     */
    public void onSwitchCamera(int newCameraId) {
        if (!LiveContext.switchCameraSupport() || cameraId == newCameraId) {
            return;
        }
        cameraId = newCameraId;
        liveContext.stopLive();
        liveContext.stopCamera();
        startCamera = false;
        initSurfaceView();
    }

    /**
     * Starts the camera on a new surface with configured gain, size and frame rate, restarts the
     * encoder if streaming was open, and scales the preview to keep the video aspect ratio.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface created while paused is ignored; onResume builds a new surface that will start
        // the camera.
        if (!active) {
            L.i("active is false, return");
            return;
        }

        // Skips a second start when the camera is already running on this surface.
        if (startCamera) {
            return;
        }

        int audioGainRatio = ConfigureUtil.getAudioGainRatio(ZhiboLiveActivity.this);
        LiveContext.setAudioGainControl(audioGainRatio);
        int camSize = ConfigureUtil.getVideoCameraSize(ZhiboLiveActivity.this);
        int fps = ConfigureUtil.getVideoFrameRate(ZhiboLiveActivity.this);
        int videoCodeRate;
        // use the code rate of the live detail, falling back to 600 when out of range
        if (zhiboDetailEntity != null) {
            // The detail's code rate is multiplied by 100, so 5 gives 500 and is kept, while 1
            // gives 100 and 12 gives 1200, both replaced by 600; before the detail arrives the
            // configured bit rate is used.
            videoCodeRate = zhiboDetailEntity.getCodeRate() * 100;
            if (videoCodeRate < 200 || videoCodeRate > 1000) {
                videoCodeRate = 600;
            }
        } else {
            videoCodeRate = ConfigureUtil.getVideoBitRate(ZhiboLiveActivity.this);
        }
        // On failure the method returns early, leaving startCamera false, so startLive and the
        // record start button show a toast instead of streaming.
        startCamera = this.liveContext.startCamera(surfaceHolder, camSize, videoCodeRate, fps, cameraId, screen);
        if (!startCamera) {
            L.e("init live encoder failed");
            return;
        }

        L.i("init live encoder succ");
        setAutoFocus(autoFocus);
        // The path must be known before startLive below, which receives it as volume.
        volume = ConfigureUtil.getSDCardPath(ZhiboLiveActivity.this);

        if (flashOpen) {
        }

        // Restarts only the encoder; the RTMP connection was kept open by onPause while streaming.
        if (liveOpen) {
            this.liveContext.startLive(audioOpen, recordFlag, volume, recordPath);
        }
        // scale the preview so that it keeps the video aspect ratio
        Pair<Integer, Integer> res = ScreenResolution.getResolution(this);
        int scrWidth = res.first;
        int scrHeight = res.second;
        // The preview always covers the whole screen and overflows one side: a 1080 by 1920 screen
        // (ratio 0.5625) with 640 by 360 video (ratio about 1.778) gives 3413 by 1920.
        float screenRatio = scrWidth / (float)scrHeight;
        int videoWidth = this.liveContext.getMediaInfo().videoDstWidth;
        int videoHeight = this.liveContext.getMediaInfo().videoDstHeight;
        float videoRatio = videoWidth / (float)videoHeight;
        int displayWidth,displayHeight;
        // When the screen is wider than the video the width fits the screen and the height grows
        // past it; when narrower, the height fits and the width grows; equal ratios give exactly
        // the screen size.
        if(screenRatio > videoRatio)
            displayWidth = scrWidth;
        else
            displayWidth = (int)(scrHeight * videoRatio);
        if(screenRatio < videoRatio)
            displayHeight = scrHeight;
        else
            displayHeight = (int)(scrWidth / videoRatio);
        // The surface buffer keeps the video size while the view is laid out at the scaled size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displayWidth,displayHeight);
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        svLive.setLayoutParams(lp);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Chat events are forwarded to the presenter, which only exists after the live detail arrived;
     * events before that are dropped.
     */
    @Override
    public void onEvent(EMNotifierEvent emNotifierEvent) {
        if (zhiboLivePresender != null) {
            zhiboLivePresender.handleEMMessage(emNotifierEvent);
        }
    }

    /**
     * Called back by the presenter; a message is only added once the message adapter exists, which
     * initRoomMsg creates after joining the room.
     */
    @Override
    public void refreshRoomMsg(RoomMsgEntity message) {
        if(messageAdapter != null && message != null){
            messageAdapter.addItem(message);
            // Scrolls to the new last item by passing the item count.
            refreshListView(messageAdapter.getCount());
        }
    }

    /**
     * Sends the typed text to the room when a non-empty group id is known, then clears the input;
     * without a live detail the click does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                if(zhiboDetailEntity != null){
                    String roomId = zhiboDetailEntity.getGroupId();
                    if(roomId != null && !roomId.equals("") && zhiboDetailEntity.getGroupId() != null){
                        zhiboLivePresender.sendText(zhiboDetailEntity.getGroupId(), mEditTextContent.getText().toString());
                        mEditTextContent.setText("");
                    }
                }
                break;
        }
    }

    /* ===================================================================================
        Server requests
        ===================================================================================
    */
    public void getLiveInfo() {
        // Fetches the live detail for liveId; on success it fills the counters, starts streaming,
        // joins the chat room and creates the presenter, while failure only hides the loading
        // dialog.
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("id", liveId);
        // The request asks for type "1" regardless of the liveType of this screen.
        map.put("type", "1");
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.liveapp.example/app/live/into", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        cancelLoadingDialog();
                        // A fresh entity replaces any earlier one before parsing; surfaceCreated
                        // and the room listener read it afterwards.
                        zhiboDetailEntity = new ZhiboDetailEntity();
                        try {
                            zhiboDetailEntity.parse(response.getJSONObject("data"));
                            // The push URL from the server becomes the target of startLive.
                            rtmpUrl = zhiboDetailEntity.getPushUrl();
                            // Views, streaming and the room join are touched on the UI thread
                            // because the response handler may run elsewhere.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    giftNum.setText(zhiboDetailEntity.getGiftNum());
                                    praiseNum.setText(zhiboDetailEntity.getPraiseRate());
                                    clickNum.setText(zhiboDetailEntity.getPopularity());
                                    startLive();
                                    joinRoom(zhiboDetailEntity.getGroupId());
                                    // initRoomMsg calls initAdapter on this presenter after the
                                    // room join succeeds, so the presenter has to be in place
                                    // before that callback runs.
                                    zhiboLivePresender = new ZhiboLivePresender(zhiboDetailEntity.getGroupId(), ZhiboLiveActivity.this);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            PublicUtil.longToast(ZhiboLiveActivity.this
                                    .getApplicationContext(), "\u83b7\u53d6\u8bfe\u7a0b\u4fe1\u606f\u51fa\u9519");
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code,
                                          String msg) {
                        cancelLoadingDialog();
                    }
                });
    }

    /**
     * Streaming needs both a started camera and a non-blank push URL; otherwise a toast is shown
     * and liveOpen stays false.
     */
    protected void startLive() {
        if (!startCamera) {
            PublicUtil.longToast(this, "\u521d\u59cb\u5316\u76f8\u673a\u5931\u8d25");
        } else if (rtmpUrl == null || rtmpUrl.trim().equals("")) {
            PublicUtil.longToast(this, "\u521d\u59cb\u5316\u94fe\u63a5\u5931\u8d25");
        } else {
            // liveOpen is set before the calls so later surface rebuilds and onPause treat the
            // stream as open.
            liveOpen = true;
            liveContext.startRtmp(rtmpUrl, 3000);
            liveContext.startLive(audioOpen, recordFlag, volume, recordPath);
        }
    }

    /* ===================================================================================
        Chat room
        ===================================================================================
    */
    private static int joinRoomFailTimes = 0;
    /**
     * Starts a fresh series of join attempts with the shared failure counter reset to zero.
     */
    protected void joinRoom(String roomId) {
        joinRoomFailTimes = 0;
        doJoinRoom(roomId);
    }

    // retries joining up to three times before giving up
    protected void doJoinRoom(final String roomId) {
        // The callback may arrive off the UI thread, so both outcomes are posted to it before
        // touching views or the counter.
        EMChatManager.getInstance().joinChatRoom(roomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom room) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The room change listener is added only after a successful join, so
                        // member events refer to a room the user is in.
                        EMChatManager.getInstance().addChatRoomChangeListener(chatRoomChangeListener);
                        onConversationInit(roomId);
                    }
                });

            }

            @Override
            public void onError(final int error, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first two failures retry immediately; the third shows the error
                        // dialog, so at most three joins are attempted in a row.
                        joinRoomFailTimes++;
                        if (joinRoomFailTimes >= 3) {
                            showErrorDialog("\u52a0\u5165\u804a\u5929\u5ba4", error);
                        } else {
                            doJoinRoom(roomId);
                        }
                    }
                });
            }
        });
    }

    /**
     * After joining, the member gallery is drawn and the message list and adapter are set up.
     */
    protected void onConversationInit(String roomId) {
        changeRoomMember();
        initRoomMsg();
    }

    /**
     * Refreshes the member count and avatars of the room.
     */
    protected void changeRoomMember() {
        // The rebuild is posted to the UI thread because room listener callbacks may come from the
        // chat SDK thread; the members are copied there before use.
        if (zhiboDetailEntity != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> memberList = new ArrayList<>();
                    memberList.addAll(zhiboDetailEntity.getMembers());
                    int count = memberList.size();
                    memberCount.setText(count + "");

                    roomMemberGallery = (LinearLayout) findViewById(R.id.id_gallery);
                    // The gallery is cleared and refilled from scratch on each change, one
                    // inflated item per member.
                    if (roomMemberGallery.getChildCount() > 0) {
                        roomMemberGallery.removeAllViews();
                    }
                    for (int i = 0; i < memberList.size(); i++) {
                        String memberUid = memberList.get(i);
                        View view = mInflater.inflate(
                                R.layout.item_zhibo_room_member,
                                roomMemberGallery, false);
                        ImageView img = (ImageView) view.findViewById(R.id.zhibo_room_member_image);
                        ImageLoader.getInstance().displayImage(User.getUserPic(memberUid, "size_110.png"), img);

                        roomMemberGallery.addView(view);
                    }
                }
            });

        }
    }

    /**
     * Makes the input focusable when clicked; it is public with a View parameter so it can be
     * bound as a click handler.
     */
    public void editClick(View v){
        mEditTextContent.setFocusable(true);
    }

    /**
     * Builds the room message list: a long press on a message offers to block its sender, and the
     * adapter is handed to the presenter, which fills it.
     */
    private void initRoomMsg(){
        messageListView = (ListView) findViewById(R.id.messageListView);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                RoomMsgEntity entity = (RoomMsgEntity) adapterView.getAdapter().getItem(position);
                showBlacklistDialog(entity.getUsername(), entity.getUid());
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        messageAdapter = new ZhiboLiveRoomMsgAdapter(this);
        zhiboLivePresender.initAdapter(messageAdapter);
        messageListView.setAdapter(messageAdapter);
    }

    @Override
    public void refreshListView(int listLength) {
        // Selects the last row so the newest message is visible; a length of 0 passes -1.
        messageListView.setSelection(listLength-1);
    }

    /**
     * Asks whether to block the user; the first button only dismisses, the second sends the block
     * request.
     */
    public void showBlacklistDialog(String username, final String uid){
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this, "\u662f\u5426\u5c06" + username + "\u62c9\u9ed1", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendBlacklistInfo(uid, username);
            }
        });
        dialog.setTitle("\u63d0\u793a");
        dialog.show();
    }

    public void sendBlacklistInfo(String uid, final String username){
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("id", liveId);
        map.put("uid", uid);
        // Sends the live id, the uid to block and type "1"; success shows a toast with the user's
        // name, failure shows an error toast.
        map.put("type", "1");
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.liveapp.example/app/live/block", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        cancelLoadingDialog();
                        PublicUtil.shortToast(ZhiboLiveActivity.this.getApplicationContext(), "\u5df2\u5c4f\u853d"+username+"\u7684\u6d88\u606f");
                    }

                    @Override
                    protected void onFail(Throwable error, String code,
                                          String msg) {
                        PublicUtil.longToast(ZhiboLiveActivity.this
                                .getApplicationContext(),"\u64cd\u4f5c\u5931\u8d25");
                        cancelLoadingDialog();
                    }
                });
    }

    /**
     * Shows the error code in a single-button dialog whose button closes the screen.
     */
    public void showErrorDialog(String str, int code){
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this, str + "\u51fa\u73b0\u9519\u8bef\uff0c\u9000\u51fa\u91cd\u8bd5\uff01\n\u9519\u8bef\u4ee3\u7801\uff1a" + code, "\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Offers three choices: the first dismisses, the second pauses the live and keeps its time,
     * the third ends it; the dialog cannot be cancelled by back or outside touch.
     */
    public void showCloseDialog(){
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this,
                "\u662f\u5426\u7ed3\u675f\u8bfe\u7a0b", "\u53d6\u6d88", "\u6682\u65f6\u79bb\u5f00", "\u7ed3\u675f", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendLivePause();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCloseInfo();
                    }
                }
        );
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Ends the live on the server; on success it opens the end screen with the current counters
     * and duration, resets the saved time for this live id and closes, and on failure it closes
     * with the server message.
     */
    public void sendCloseInfo() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("id", liveId);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.liveapp.example/app/live/finish", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        cancelLoadingDialog();
                        // The values are read from the visible text, so the end screen gets
                        // exactly what was last displayed.
                        Intent intent = new Intent(ZhiboLiveActivity.this,ZhiBoEndActivity.class);
                        intent.putExtra("clickNum",clickNum.getText().toString());
                        intent.putExtra("duration",zhiboTime.getText().toString());
                        intent.putExtra("praiseNum",praiseNum.getText().toString());
                        startActivity(intent);
                        // reset the recorded live time once the live is finished
                        SharePref.getInstance().setLong(liveId + "timeUsed", 0L);
                        finish();
                    }

                    @Override
                    protected void onFail(Throwable error, String code,
                                          String msg) {
                        finish();
                        PublicUtil.longToast(ZhiboLiveActivity.this
                                .getApplicationContext(), msg);
                        cancelLoadingDialog();
                    }
                });
    }

    /* ===================================================================================
        Gifts
        ===================================================================================
    */
    private void queryData() {
        // Reloads the gift list from its first page through the paging adapter.
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Both outcomes hide the loading bar and end the pull-to-refresh state, so the list never
     * stays stuck refreshing.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            loadingBar.setVisibility(View.GONE);
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String reason) {
            loadingBar.setVisibility(View.GONE);
            ptrListView.onRefreshComplete();
        }
    };

    /**
     * These two view callbacks have no work to do in this screen.
     */
    @Override
    public void addProgressView(View view) {

    }

    @Override
    public void removeBackgroundImage() {

    }

    /**
     * Tells the server the live is paused; on success the running total is saved under the live id
     * so initLive restores it next time, then the screen closes, while failure keeps the screen
     * open with a toast.
     */
    public void sendLivePause() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("id", liveId);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.liveapp.example/app/live/pause", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        cancelLoadingDialog();
                        // keep the elapsed time so the live can be resumed later
                        timeUsed = timeTotalUsed;
                        SharePref.getInstance().setLong(liveId + "timeUsed",timeUsed);
                        ZhiboLiveActivity.this.finish();
                    }

                    @Override
                    protected void onFail(Throwable error, String code,
                                          String msg) {
                        PublicUtil.longToast(ZhiboLiveActivity.this
                                .getApplicationContext(), msg);
                        cancelLoadingDialog();
                    }
                });
    }



    /**
     * The back key is only intercepted in record mode, where it opens the close dialog; in every
     * case false is returned without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && liveType == 1){
            showCloseDialog();
        }
        return false;
    }


    /**
     * Receives praise and gift count broadcasts and applies them on the UI thread; gifts from
     * other users also drive the combo banner and reload the gift list.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The praise count extra is parsed as an int before display, and an empty or missing
            // extra leaves the count unchanged.
            if(intent.getAction().equals("order_live_praiseNum")) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(intent.getStringExtra("praiseRate"))) {
                            int num = Integer.parseInt(intent.getStringExtra("praiseRate"));
                            praiseNum.setText(num + "");
                        }
                    }
                });
            }else if(intent.getAction().equals("cmd_live_giftNum")) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String gift = intent.getStringExtra("giftNum");
                        // Gifts sent by the current user skip the combo banner; only the total and
                        // the list are updated.
                        if(!intent.getStringExtra("uid").equals(Account.getInstance().getUid())) {
                            lastTimeGiftNoSelf = currentTimeGiftNoSelf;
                            currentTimeGiftNoSelf = System.currentTimeMillis();
                            String uidNoSelf = intent.getStringExtra("uid");
                            String giftNoSelf = intent.getStringExtra("gift");
                            // A gift continues the combo when it comes within 1500 ms of the
                            // previous one from another user, with the same uid and gift name;
                            // gifts at 0, 1000 and 2200 ms give counts 1, 2 and 3.
                            if (currentTimeGiftNoSelf - lastTimeGiftNoSelf < 1500 && uidNoSelf.equals(ZhiboLiveActivity.this.uidNoSelf) && giftNoSelf.equals(ZhiboLiveActivity.this.giftNoSelf)) {
                                i++;
                                /*继续动画*/
                            } else {
                                /*初始化动画*/
                                i = 1;
                            }

                            // The icon is looked up by gift name in the full gift list; with no
                            // match the id stays 0.
                            int icon_gift = 0;
                            for (NewGiftEntity entity : GiftUtil.getAllGiftList()) {
                                if (entity.getName().equals(giftNoSelf)) {
                                    icon_gift = entity.getIconID();
                                    break;
                                }
                            }

                            /*更新动画*/
                            updateGiftView(uidNoSelf, intent.getStringExtra("username"), intent.getStringExtra("giftContent"),
                                    icon_gift, i);

                            // The sender and gift are kept so the next broadcast can decide
                            // whether it continues this combo.
                            ZhiboLiveActivity.this.uidNoSelf = uidNoSelf;
                            ZhiboLiveActivity.this.giftNoSelf = giftNoSelf;

                            gift = intent.getStringExtra("giftNum");
                        }

                        /*更新奖励总数*/
                        giftNum.setText(gift);
                        // Every gift broadcast reloads the gift list from its first page.
                        queryData();//礼物列表同时更新
                    }
                });
            }
        }
    };
    /**
     * Arrival times of the previous and latest gift from another user; starting at 0 makes the
     * first gap large enough to always start a new combo.
     */
    long lastTimeGiftNoSelf;
    long currentTimeGiftNoSelf;
    /**
     * Current combo count shown by updateGiftView.
     */
    int i;
    /**
     * Sender and gift name of the last gift from another user, compared against the next one for
     * combos; both start null, so the first gift never continues a combo.
     */
    String uidNoSelf;
    String giftNoSelf;


    /**
     * Supplies gift list pages to the paging adapter only asynchronously; the synchronous query
     * returns null.
     */
    class ZhiboGiftListQueryDate implements IDataQuery<ZhiboGiftListEntity> {

        @Override
        public List<ZhiboGiftListEntity> query(int offset, int limit) {
            return null;
        }

        @Override
        public void queryAsync(int offset, int limit,
                               final IQueryDataResponse<List<ZhiboGiftListEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            // The offset from the adapter is sent as the page number and the limit as the page
            // size, together with the live id and type "1".
            map.put("pageSize", String.valueOf(limit));
            map.put("page", String.valueOf(offset));
            map.put("liveId", liveId);
            map.put("type", "1");
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.liveapp.example/app/live/gift", params,
                    new HttpResponseHandler() {
                        @Override
                        protected void onSuccess(JSONObject response) {
                            try {
                                JSONObject rep = response.getJSONObject("data");
                                list = new ArrayList<>();
                                int count = rep.getInt("count");
                                // Items are parsed only when the reported count is positive;
                                // otherwise an empty list is returned as success.
                                if (count > 0) {
                                    for (int i = 0; i < rep.getJSONArray("list").length(); i++) {
                                        ZhiboGiftListEntity item = new ZhiboGiftListEntity();
                                        JSONArray da = rep.getJSONArray("list");
                                        item.parse(da.getJSONObject(i));
                                        list.add(item);
                                    }
                                }
                                iResponse.onSuccess(list);
                            } catch (JSONException e) {
                                // A malformed response is reported through onFail with a fixed
                                // message, which ends the adapter's query with a failure.
                                onFail(null, "", "\u6ca1\u6709\u66f4\u591a\u6570\u636e");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onFail(Throwable error, String code,
                                              String msg) {
                            iResponse.onFail(msg);
                        }
                    });
        }
    }

    /**
     * Page adapter for the gift list that loads through ZhiboGiftListQueryDate and binds each
     * entry to the gift row layout.
     */
    class ZhiboGiftListAdapter extends
            PageAdapter<ZhiboGiftListEntity, ViewHolder> {

        public ZhiboGiftListAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<ZhiboGiftListEntity> getDataQuery() {
            // A new query object is returned per call; each reads the current liveId when it
            // sends.
            return new ZhiboGiftListQueryDate();
        }

        @Override
        protected int getItemLayoutViewId(int index) {
            return R.layout.item_zhibo_gift_list;
        }

        @Override
        protected ViewHolder getVieHolder(final View view, int index) {
            return new ViewHolder(view);
        }

        /**
         * Binds name, amount and time as text and loads the sender's avatar by uid.
         */
        @Override
        protected void setViewHanlder(ViewHolder viewHolder,
                                      final ZhiboGiftListEntity dataEntty, int pos) {
            viewHolder.username.setText(dataEntty.getUsername());
            viewHolder.money.setText(dataEntty.getMoney());
            viewHolder.time.setText(dataEntty.getTime());
            String uid = dataEntty.getUid();
            ImageLoader.getInstance().displayImage(User.getUserPic(uid,"normal.png"), viewHolder.pic);
        }

    }

    /**
     * Holds the avatar, name, amount and time views of one gift row.
     */
    class ViewHolder extends BaseViewHolder {
        ImageView pic;
        TextView username;
        TextView money;
        TextView time;

        public ViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.pic);
            username = (TextView) view.findViewById(R.id.username);
            money = (TextView) view.findViewById(R.id.money);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

    // handles status messages posted by the live SDK
    class LiveMsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes 9999002, 9999003 and 9999005 each show a toast; other unlisted codes are
            // ignored.
            switch (msg.what) {
                case 9999002:
                    PublicUtil.longToast(ZhiboLiveActivity.this.getApplicationContext(), "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u5b58\u5728\u6216\u8005\u7a7a\u95f4\u5df2\u6ee1");
                    break;
                case 9999003:
                    PublicUtil.longToast(ZhiboLiveActivity.this.getApplicationContext(), "\u670d\u52a1\u5668\u65e0\u6cd5\u8fde\u63a5\u6216\u8bfe\u7a0b\u7ed3\u675f");
                    break;
                case 9999004: {
                    // This code only shows a toast when arg1 is non-zero.
                    if (msg.arg1 != 0) {
                        PublicUtil.longToast(ZhiboLiveActivity.this.getApplicationContext(), "\u9a8c\u8bc1\u5931\u8d25");
                    }
                    break;
                }
                case 9999005:
                    L.w("called");
                    PublicUtil.longToast(ZhiboLiveActivity.this.getApplicationContext(), "License\u9a8c\u8bc1\u5931\u8d25");
                    break;
                // This code starts or restarts the elapsed time display and in record mode updates
                // the record label.
                case 9999006:
                    L.w("called");
                    startCountDown();
                    if (ZhiboLiveActivity.liveType == 1) {
                        zhiboTimeLabel.setText("\u6b63\u5728\u5f55\u5236");

                    }

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Clears the focusing flag when the camera reports the end of a focus attempt, whatever its
     * result.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusing = false;
        }
    };


    private boolean mInitialized=false;
    /**
     * Set on the first start in record mode and returned to the caller under "isStart" when record
     * mode is finished.
     */
    private boolean isStartRecord=false;
}
