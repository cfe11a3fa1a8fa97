/*
 * Runs the call screen for one voice or video call, either ringing for an incoming call or, when
 * the isPlayer extra is true, placing an outgoing call. onCreate picks one of two call SDK
 * presenters from the isAgora extra, reads the caller from the intent, then loads the order
 * asynchronously; the callback of that load is what starts the outgoing call. SDK callbacks
 * (callAlerting, callProceeding, callAnswerd, callFailed, callRelased) feed updateViewByState, and
 * an answer starts a once-a-second timer that stores elapsed seconds per order and hangs up after
 * the service duration. A broadcast receiver handles video pause and resume, gift notices, headset
 * plugging and remote close requests.
 */
package com.app.pinealgland.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.presender.AgoraCallPresnder;
import com.app.pinealgland.activity.presender.CallInPresnder;
import com.app.pinealgland.activity.presender.YTXCallPresnder;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.cppphone.CCPHelper;
import com.app.pinealgland.cppphone.CCPErrorCode;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.fragment.IPresender.ICallInPresender;
import com.app.pinealgland.fragment.IPresender.ICallPresender;
import com.app.pinealgland.fragment.view.ICallInView;
import com.app.pinealgland.utils.StringUtil;
import com.app.pinealgland.utils.ThreadHelper;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.window.GiftPlayTourWindow;
import com.squareup.picasso.Picasso;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.voip.video.ECCaptureView;

import java.util.Timer;
import java.util.TimerTask;

public class CallInActivity extends BaseActivity implements ICallInView, View.OnClickListener, SensorEventListener {

    private static final String TAG = CallInActivity.class.getSimpleName();

    private RelativeLayout videoLayout, rootLayout, closeVideo;
    private LinearLayout llHandup, ll_layout, ll_start, ll_SLstart;

    private ImageView videoPingbi, videoGuaduan, selectCamera, videoGift, ivChangePlay;
    private TextView statusLabel, callTimeLabel, videoHint, videoTimeLabel;

    private ImageView thumb;
    private TextView nameLabel;
    private SurfaceView surfaceView;
    private ECCaptureView localSurfaceView;
    private ImageView btnAccept, btnHandup, btnSLAccept;


    private GiftPlayTourWindow giftPlayTourWindow;
    private ICallPresender iCallPresender;
    private ICallInPresender iCallInPresender;


    /**
     * Static, so one value is shared by every instance of this activity; it is overwritten by SDK
     * callbacks and by the return value of each outgoing call attempt, and nulled once the order's
     * time check runs in setCallRelease.
     */
    public static String mCurrentCallId;
    /**
     * Count of failed call attempts, starting from the errorNum extra; 5 is the threshold at which
     * retries stop and the direct-line option or final hang-up is used instead.
     */
    private int errorNum;
    private String mNickName, uid, mPhoneNumber, phoneNumber;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock wakeLock;


    /**
     * isPlayed marks the paid (outgoing) side; isCalling is true only between an answer and
     * release; hasException arms the accept and hang-up watchdogs and is cleared when the call is
     * answered or released; isMp3Player makes the ending tip play once.
     */
    private boolean isMp3Player, isPlayed, isCalling, isTrumpet, hasException;

    public static final String CALL_VIDEO = "2";
    public static final String CALL_VOICE = "1";
    private String type = CALL_VOICE;

    private static final String KEY_NAME = "nickname";
    private static final String KEY_TEL = "tel";
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Wall-clock start of the current timer run; the timer adds timeUsed seconds on top, so a
     * resumed service continues from earlier usage.
     */
    private long beginTime;
    private OrderEntity orderEntity;
    private UserEntity user;
    private int timeUsed;
    private int timeCurrent;
    private AudioManager audioManager;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private MediaPlayer mediaPlayer;
    private String isVideoVersion;

    private final static int CALLSDK_BYYTX = 1001;//云通讯 SDK
    private final static int CALLSDK_BYSW = 1002;//Agora SDK
    /**
     * Only a default; onCreate always replaces it from the isAgora extra before any presenter is
     * built.
     */
    private int callSDK = CALLSDK_BYSW;

    private boolean isSLine = false;
    /**
     * isBefore tracks which camera is active, isShield true means the local preview is hidden and
     * capture is off.
     */
    private boolean isBefore = true;
    private boolean isShield = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order here matters: views must exist before initialize touches statusLabel and
        // ll_start, initialize must fill mNickName before setViewStatus splits it, and initReward
        // needs the uid that setViewStatus extracts.
        super.onCreate(savedInstanceState);

        AppApplication.isCalling = true;
        if (getIntent().getBooleanExtra("isAgora", false))
            callSDK = CALLSDK_BYSW;
        else
            callSDK = CALLSDK_BYYTX;
        if (callSDK == CALLSDK_BYYTX)
            iCallPresender = new YTXCallPresnder(this);
        else
            iCallPresender = new AgoraCallPresnder(this);

        iCallInPresender = new CallInPresnder(this, this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        setContentView(R.layout.activity_call_in);
        iCallPresender.initCallSDK();

        currIntent = getIntent();
        initView();
        initialize(currIntent);

        setViewStatus();
        this.initReward();

        // Restored values are applied after initialize and setViewStatus, so they override the
        // isPlayed read from the intent; the order load started in setViewStatus reports back
        // later and sees the restored values.
        if (savedInstanceState != null) {
            isPlayed = savedInstanceState.getBoolean("isPlayed");
            beginTime = savedInstanceState.getLong("beginTime");
            timeUsed = savedInstanceState.getInt("timeUsed");
            timeCurrent = savedInstanceState.getInt("timeCurrent");
            isCalling = savedInstanceState.getBoolean("isCalling");
        }
    }

    private void initReward() {
        // The gift window is bound to the remote uid, which is only known after setViewStatus, so
        // this must not move above that call.
        giftPlayTourWindow = new GiftPlayTourWindow(this, uid, "0", "5", 2, new GiftPlayTourWindow.OnClickGift() {
            @Override
            public void callBack(String giftName, String giftType, int giftIconId) {
                ToastHelper.toast(CallInActivity.this, "赠送成功");
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("video_call_open");
        intentFilter.addAction("video_call_pause");
        intentFilter.addAction("video_gift_remind");
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        intentFilter.addAction("closeAgoraCallInView");
        // The receiver is unregistered in onDestroy; these action strings are the only broadcasts
        // onReceive reacts to.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void initView() {
        ivChangePlay = (ImageView) findViewById(R.id.ivChangePlay);
        closeVideo = (RelativeLayout) findViewById(R.id.layout_pingbi);
        videoHint = (TextView) findViewById(R.id.videoHint);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        videoGift = (ImageView) findViewById(R.id.videoGift);
        videoPingbi = (ImageView) findViewById(R.id.videoPingbi);
        videoGuaduan = (ImageView) findViewById(R.id.videoGuaduan);
        selectCamera = (ImageView) findViewById(R.id.selectCamera);
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
        ll_SLstart = (LinearLayout) findViewById(R.id.ll_SLstart);
        statusLabel = (TextView) findViewById(R.id.statusLabel);
        ll_start = (LinearLayout) findViewById(R.id.ll_start);
        callTimeLabel = (TextView) findViewById(R.id.callTimeLabel);
        videoTimeLabel = (TextView) findViewById(R.id.videoTimeLabel);
        thumb = (ImageView) findViewById(R.id.thumb);
        nameLabel = (TextView) findViewById(R.id.nameLabel);
        surfaceView = (SurfaceView) findViewById(R.id.video_view);
        localSurfaceView = (ECCaptureView) findViewById(R.id.localvideo_view);
        btnHandup = (ImageView) findViewById(R.id.btnHandup);
        llHandup = (LinearLayout) findViewById(R.id.llHandup);
        btnAccept = (ImageView) findViewById(R.id.btnAccept);
        btnSLAccept = (ImageView) findViewById(R.id.btnSLAccept);
        btnHandup.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnSLAccept.setOnClickListener(this);
        videoGift.setOnClickListener(this);
        videoPingbi.setOnClickListener(this);
        videoGuaduan.setOnClickListener(this);
        selectCamera.setOnClickListener(this);
        ivChangePlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.selectCamera:
                // Asks for the opposite camera before flipping the flag, so the presenter and
                // isBefore stay in step: from true it requests false, then isBefore becomes false.
                iCallPresender.selectCamera(!isBefore);
                isBefore = isBefore ? false : true;
                break;
            case R.id.videoGift:
                giftPlayTourWindow.showPopupWindow(rootLayout);
                break;
            case R.id.videoGuaduan:
            case R.id.btnHandup:
                // During an answered call the hang-up asks for confirmation first; before the
                // answer it hangs up at once.
                if (isCalling) {
                    showStopService();
                    break;
                }
                btnHandup();
                break;
            case R.id.videoPingbi:
                // Capture is toggled with the current shield state inverted, then the UI, camera
                // and the remote notice ("0" for shown, "1" for hidden) follow the same direction.
                iCallPresender.setNeetCapture(!isShield);
                if (isShield) {
                    videoPingbi.setImageResource(R.drawable.up_video);
                    localSurfaceView.setVisibility(View.VISIBLE);
                    iCallPresender.initCamera();
                    isShield = false;
                    iCallInPresender.sendPingbi("0");
                } else {
                    localSurfaceView.setVisibility(View.INVISIBLE);
                    videoPingbi.setImageResource(R.drawable.close_video);
                    isShield = true;
                    iCallInPresender.sendPingbi("1");
                }

                // The button is disabled for 500 ms so a quick double tap cannot toggle capture
                // twice before the SDK settles.
                videoPingbi.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoPingbi.setEnabled(true);
                    }
                }, 500l);


                break;
            case R.id.ivChangePlay:
                // Toggles isTrumpet and passes the new value to setHandFree; starting from false,
                // the first tap turns hands-free on.
                if (!isTrumpet) {//耳机播放状态（默认）
                    ivChangePlay.setImageResource(R.drawable.image_change_tingtong);
                    isTrumpet = true;
                    iCallPresender.setHandFree(isTrumpet);
                    break;
                } else {
                    ivChangePlay.setImageResource(R.drawable.image_change_laba);
                    isTrumpet = false;
                    iCallPresender.setHandFree(isTrumpet);
                    break;
                }
            case R.id.btnAccept:
                showLoadingDialog("电话连接中");
                // Watchdog: if neither callAnswerd nor callRelased clears hasException within 10
                // seconds of accepting, the call is released and the screen closes.
                hasException = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasException) {
                            cancelLoadingDialog();
                            iCallPresender.releaseCall(mCurrentCallId);
                            finish();
                        }
                    }
                }, 10000l);
                iCallPresender.acceptCall(mCurrentCallId);
                break;
            case R.id.btnSLAccept:
                callProceedBySL();
                break;

            default:
                break;
        }
    }

    /**
     * Sets up video only for video calls; the camera, the local overlay and speaker output start
     * when the caller side is paid or the call was just answered, and speaker is forced on unless
     * a headset is present.
     */
    private void initVideo(boolean isAnswer) {
        if (!type.equals(CALL_VOICE)) {
            iCallPresender.setVideoView(surfaceView, localSurfaceView);
            if (isPlayed || isAnswer) {
                if (isPlayed)
                    closeVideo.setVisibility(View.GONE);
                // The local preview is drawn above the remote SurfaceView so the small self view
                // stays visible.
                localSurfaceView.setZOrderMediaOverlay(true);

                videoLayout.setVisibility(View.VISIBLE);
                iCallPresender.initCamera();

                if (!iCallInPresender.isHeadset())
                    iCallPresender.setHandFree(true);
            }
        }


    }

    private void showStopService() {
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("您确定暂停本次服务吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnHandup();
                        // For the CALLSDK_BYSW path the service time is reported with timeCurrent
                        // and timeCurrent - timeUsed + agoraDuration; for example 125, 120 and
                        // "30" give 35 as the second value.
                        if (callSDK == CALLSDK_BYSW)
                            iCallInPresender.updateServiceTime(timeCurrent, timeCurrent - timeUsed + Integer.parseInt(orderEntity.getAgoraDuration()));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    private void btnHandup() {
        showLoadingDialog("挂断中");
        // The stop signal is sent for CALLSDK_BYSW calls before either branch below, so the remote
        // side hears of the hang-up even if the local release stalls.
        if (CALLSDK_BYSW == callSDK)
            iCallInPresender.sendStopVoip(mCurrentCallId);
        // A paid caller releases immediately; an unanswered incoming call is rejected instead,
        // with a 15-second watchdog that releases and finishes if no release callback clears
        // hasException.
        if (isPlayed) {
            stopCall();
            cancelLoadingDialog();
        } else {
            hasException = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasException) {
                        cancelLoadingDialog();
                        iCallPresender.releaseCall(mCurrentCallId);
                        finish();
                    }
                }
            }, 15000l);
            if (mCurrentCallId != null) {
                iCallPresender.rejectCall(mCurrentCallId);
            }
        }
    }

    private void setViewStatus() {
        // The userName extra is a dash-separated record: uid, avatar URL, nickname, then a fourth
        // field; for example "u1-http:x.png-Tom-2" gives uid u1, loads the avatar, shows Tom. No
        // field may contain a dash or later fields shift.
        if (mNickName != null && mNickName.length() > 0) {
            String[] values = mNickName.split("-");
            if (values.length > 0) {
                uid = values[0];
                if (values.length > 1) {
                    String avatar = values[1];
                    // Only an avatar starting with "http:" is loaded; any other prefix leaves the
                    // default thumbnail.
                    if (avatar.startsWith("http:")) {
                        Picasso.with(mActivity)
                                .load(avatar)
                                .into(thumb);
                    }
                    if (values.length > 2) {
                        String nickname = values[2];
                        nameLabel.setText(nickname);
                    }
                    if (values.length > 3) {
                        // The fourth field means different things by side: on the paid side it
                        // becomes the call type (e.g. "2" is CALL_VIDEO), otherwise it is parsed
                        // as used seconds and must be numeric.
                        if (isPlayed)
                            type = values[3];
                        else
                            timeUsed = Integer.parseInt(values[3]);
                    }
                }
            }
        } else if (mPhoneNumber != null && mPhoneNumber.length() > 0) {
            if (mPhoneNumber.startsWith("http:")) {
                Picasso.with(mActivity).load(mPhoneNumber).into(thumb);
            } else {
                nameLabel.setText(mPhoneNumber);
            }
        } else {
            nameLabel.setText("未知联系人");
        }
        iCallInPresender.setToUid(uid);

        // Runs even when no uid was found, so the order request may go out with a null uid.
        getOrderEntity();
    }

    /**
     * Fetches the order asynchronously; only in its success callback are orderEntity, timeUsed and
     * user filled, video prepared and the outgoing call started, so nothing before this callback
     * can rely on them.
     */
    private void getOrderEntity() {
        iCallInPresender.refreshOrderEntity(new ChatPresenter.GetChatInfoCallBack() {
            @Override
            public void getChatInfoSuccess() {
                orderEntity = iCallInPresender.getOrderEntity();
                // Replaces any timeUsed parsed from the userName record with the value computed
                // from the order.
                timeUsed = iCallInPresender.getUsedTime(orderEntity);
                user = iCallInPresender.getUser();
                initVideo(false);
                callManage();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isCalling is cleared 10 seconds later on this already-destroyed instance; the global
        // AppApplication flags below are reset immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isCalling = false;
            }
        }, 10000l);

        AppApplication.isCalling = false;
        AppApplication.isCall = false;
        AppApplication.callOrder = "0";
        if (iCallInPresender != null) {
            iCallInPresender.stopTipMp3();
            iCallInPresender.releaseMediaPlay();
        }
        // The CALLSDK_BYSW call is released here regardless of state, and the SDK itself is torn
        // down afterwards.
        if (callSDK == CALLSDK_BYSW)
            iCallPresender.releaseCall(mCurrentCallId);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (iCallPresender != null)
            iCallPresender.removeCallSDK();
        if (mBroadcastReceiver != null){
            unregisterReceiver(mBroadcastReceiver);
        }

        // Reports service time on destroy only for a paid CALLSDK_BYSW call whose order loaded and
        // whose time was not already reported, so closing the screen does not send it twice.
        if (!iCallInPresender.isUpdateTime() && isPlayed && callSDK == CALLSDK_BYSW && orderEntity != null)
            iCallInPresender.updateServiceTime(timeCurrent, timeCurrent - timeUsed + Integer.parseInt(orderEntity.getAgoraDuration()));

        if (mTimer != null)
            mTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the call screen cannot be left with the back key; hang-up must go
        // through the buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Used for the paid side and for every CALLSDK_BYSW call: the call id, phone number, version
     * flag and error count come straight from intent extras rather than from the SDK bundle.
     */
    private void setCallUserInfo() {
        mNickName = getIntent().getStringExtra("userName");
        mPhoneNumber = "4000000000";
        mCurrentCallId = getIntent().getStringExtra("voipAccount");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        isVideoVersion = getIntent().getStringExtra("isVideoVersion");
        errorNum = getIntent().getIntExtra("errorNum", 0);

    }

    private void initialize(Intent intent) {

        Bundle bundle = intent.getExtras();
        // A missing bundle counts as unpaid and then closes the screen below.
        isPlayed = bundle != null && bundle.getBoolean("isPlayer");
        if (isPlayed) {//如果已经支付
            ll_start.setVisibility(View.GONE);
            statusLabel.setText("正在呼叫...");
        }

        if (bundle == null) {
            finish();
        } else {
            // An unpaid CALLSDK_BYSW call plays the incoming ring in a loop; it is stopped by
            // stopTipMp3 when the call is answered or the screen is destroyed.
            if (!isPlayed && callSDK == CALLSDK_BYSW)
                iCallInPresender.playTipMp3("homecallincome.mp3", true);
            // Only the CALLSDK_BYYTX incoming path reads type, account, call id and remote info
            // from the SDK bundle; every other case reads plain extras in setCallUserInfo.
            if (!isPlayed && callSDK != CALLSDK_BYSW) {
                type = iCallPresender.getCallType(bundle);
                if (type.equals(CALL_VOICE) && !isPlayed)
                    statusLabel.setText("邀请您实时语音");
                else if (type.equals(CALL_VIDEO) && !isPlayed)
                    statusLabel.setText("邀请您视频");

                //来电账号
                String mVoipAccount = iCallInPresender.getVoipAccout(bundle);

                //通话ID
                mCurrentCallId = iCallInPresender.getCallId(bundle);

                // A call with no call id cannot be answered or rejected, so the screen closes
                // before any view is set up for it.
                if (mVoipAccount == null || mCurrentCallId == null) {
                    if (callSDK == CALLSDK_BYYTX) {
                        finish();
                        return;
                    } else {
                        if (mCurrentCallId == null) {
                            finish();
                            return;
                        }
                    }
                }
                // Remote info is a list of key=value entries; an entry starting with "tel" fills
                // mPhoneNumber and one starting with "nickname" fills mNickName, each via
                // StringUtil.getLastwords with "=".
                String[] values = iCallInPresender.getReMoteInfo(bundle);
                if (values != null && values.length > 0) {
                    for (String value : values) {
                        if (value.startsWith(KEY_TEL)) {
                            mPhoneNumber = StringUtil.getLastwords(value, "=");
                        } else if (value.startsWith(KEY_NAME)) {
                            mNickName = StringUtil.getLastwords(value, "=");
                        }
                    }
                }

            } else {
                setCallUserInfo();
            }

        }
    }

    /**
     * Both save overloads write the same five keys that onCreate reads back, so timing and call
     * state survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("beginTime", beginTime);
        outState.putInt("timeUsed", timeUsed);
        outState.putInt("timeCurrent", timeCurrent);
        outState.putBoolean("isCalling", isCalling);
        outState.putBoolean("isPlayed", isPlayed);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putLong("beginTime", beginTime);
        outState.putInt("timeUsed", timeUsed);
        outState.putInt("timeCurrent", timeCurrent);
        outState.putBoolean("isCalling", isCalling);
        outState.putBoolean("isPlayed", isPlayed);
    }

    /**
     * Reuses one Timer and replaces any running task, resetting beginTime, so calling this again
     * restarts the count from timeUsed instead of stacking tasks.
     */
    private void startCountDown() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        beginTime = System.currentTimeMillis();
        mTask = new TimerTask() {
            @Override
            public void run() {
                long t;
                if (isCalling) {//如果开始记时
                    // Elapsed time includes earlier usage: with timeUsed 120 and 5 seconds since
                    // beginTime, t is 125000 ms and timeCurrent becomes 125, which is stored for
                    // the order every tick.
                    t = System.currentTimeMillis() - beginTime + timeUsed * 1000;
                    if (orderEntity != null) {
                        SharePref.getInstance().setCallTime(orderEntity.getId(), (int) (t / 1000));
                    }
                    timeCurrent = (int) (t / 1000);
                    if (orderEntity != null)
                        SharePref.getInstance().setCallTime(orderEntity.getId(), timeCurrent);
                } else{
                    t = System.currentTimeMillis() - beginTime ;
                }

                // The label text is computed on the timer thread, while view updates and the end
                // checks are posted to the UI thread.
                final String time = CCPHelper.fromDuration((int) t);
                final long t1 = t;
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callTimeLabel.setText(time);
                        videoTimeLabel.setText(time);
                        if (!isPlayed) {//如果未支付
                            // On the unpaid side the timer only updates the labels; the first 10
                            // seconds return early and nothing further follows.
                            if (t1 <= 1000 * 10) {
                                return;
                            }
                        } else {
                            int durationSecond = orderEntity.getServiceDuationSecond();
                            // Paid side with a 1800-second service: past 1800 seconds the ending
                            // tip plays once, and past 1860 seconds the call is hung up
                            // automatically.
                            if (t1 / 1000 > durationSecond) {
                                //播放服务结束提示语
                                if (!isMp3Player) {
                                    iCallInPresender.playTipMp3("call_ready_to_finish.mp3", false);
                                    isMp3Player = true;
                                }
                            }
                            if (t1 / 1000 > durationSecond + 60) {
                                autoHandup();
                            }
                        }
                    }
                });
            }
        };
        mTimer.scheduleAtFixedRate(mTask, 1000, 1000);
    }

    private void stopTipMp3() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Does nothing once mCurrentCallId is null, so later ticks after release cannot release again.
     */
    private void autoHandup() {

        if (mCurrentCallId != null) {
            iCallPresender.releaseCall(mCurrentCallId);
            setCallRelease();
        }

    }

    /**
     * 通话结束 UI设置
     */
    public void setCallRelease() {
        stopTipMp3();
        // Reports time here only for the unpaid side of an answered CALLSDK_BYSW call; the paid
        // side reports in onDestroy or gotoPingjia.
        if (callSDK == CALLSDK_BYSW && !isPlayed && isCalling) {
            iCallInPresender.updateServiceTime(timeCurrent, timeCurrent - timeUsed + Integer.parseInt(orderEntity.getAgoraDuration()));
        }
        CCPHelper.getInstance().setCallEntity(null);
        isCalling = false;

        if (orderEntity != null) {
            // Uses the seconds stored by the timer, not timeCurrent; when they reach the order's
            // service duration the order moves to the rating flow before the screen finishes.
            int _timeUsed = SharePref.getInstance().getCallTime(orderEntity.getId());
            mCurrentCallId = null;
            if (_timeUsed >= orderEntity.getServiceDuationSecond()) {
                gotoPingjia();
            }
        }
        finish();
    }

    /**
     * 网络动作 分开类型分别处理
     */
    private void callProceedByNet() {
        // Sends a different notice code by kind: "0" for video, "2" for voice on CALLSDK_BYYTX and
        // "1" for voice otherwise; the presenter's returned id replaces mCurrentCallId.
        iCallPresender.checkCallState(this);
        if (type.equals(CALL_VIDEO)) {
            iCallInPresender.sendMsgToOnlineUser("0", mCurrentCallId);
            mCurrentCallId = iCallPresender.onNetCallVideo(mCurrentCallId, timeUsed);
        } else {
            if (callSDK == CALLSDK_BYYTX)
                iCallInPresender.sendMsgToOnlineUser("2", mCurrentCallId);
            else
                iCallInPresender.sendMsgToOnlineUser("1", mCurrentCallId);
            if (TextUtils.isEmpty(isVideoVersion)) {
                mCurrentCallId = iCallPresender.onNetCall(mCurrentCallId, timeUsed);
            } else {
                // With isVideoVersion "0" the call starts from zero used seconds; an empty or any
                // other value passes timeUsed.
                if (isVideoVersion.equals("0")) {
                    mCurrentCallId = iCallPresender.onNetCall(mCurrentCallId, 0);
                } else {
                    mCurrentCallId = iCallPresender.onNetCall(mCurrentCallId, timeUsed);
                }
            }
        }
    }

    /**
     * 直接网络电话 分开类型分别处理
     */
    private void callProceedBySL() {
        // Without a bound phone number the direct line cannot be used, so the screen closes;
        // otherwise the current call is released before the direct call starts.
        isSLine = true;
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastHelper.toast(this, "对方非青禾慧员，没有绑定手机");
            finish();
            return;
        }
        iCallPresender.releaseCall(mCurrentCallId);
        iCallPresender.checkCallState(this);
        iCallPresender.onSLCall(phoneNumber, timeUsed);
        ll_SLstart.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The proximity listener is registered only if the device has that sensor and removed in
        // onPause.
        if (mSensor != null)
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // The camera is reinitialised on resume for an answered video call, since returning from
        // the background needs capture restarted.
        if (isCalling && type.equals(CALL_VIDEO)) {
            iCallPresender.initCamera();
        }
    }

    @Override
    public void onPause() {
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    private void callManage() {
        // Only the paid side places the outgoing call here; device or connection errors go to the
        // retry logic, and after 5 failures the direct line is used instead of a network call.
        if (isPlayed) {// 如果已经付款（语音播报已经完成）
            ll_start.setVisibility(View.GONE);
            statusLabel.setText("正在呼叫...");
            videoHint.setText("视频连接中...");
            if (iCallPresender.isDeviceError()) {
                ToastHelper.toast(this, "通话异常！请尝试重启应用");
                callFailedManage();
            } else if (iCallPresender.isConnectError()) {
                ToastHelper.toast(this, "连接出错！");
                callFailedManage();
            } else if (!TextUtils.isEmpty(mCurrentCallId)) {
                if (errorNum >= 5)
                    callProceedBySL();
                else
                    callProceedByNet();

            }
        }
    }

    @Override
    public void callRelased(String callid) {
        try {
            // A release for the current call goes through stopCall and clears the watchdog; a
            // release for any other id, or an exception while handling it, still ends the screen
            // via setCallRelease.
            if (callid != null && callid.equals(mCurrentCallId)) {
                hasException = false;
                iCallPresender.finish();
                stopCall();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCallRelease();
    }

    @Override
    public void callAlerting(String callid) {
        // State 2 and 4 are the internal codes updateViewByState uses for alerting and proceeding;
        // the callback's id becomes the current call id.
        updateViewByState(2);
        mCurrentCallId = callid;
    }

    @Override
    public void callFailed(String callid, int errorCode) {
        updateViewByState(errorCode);
    }

    @Override
    public void callProceeding(String callid) {
        updateViewByState(4);
        mCurrentCallId = callid;
    }

    @Override
    public void onVideoRatioChanged(VideoRatio videoRatio) {
        if (videoRatio != null) {
            int width = videoRatio.getWidth();
            int height = videoRatio.getHeight();
            // A zero dimension is ignored so the ratio below never divides by zero.
            if (width != 0 && height != 0) {
                // 显示远端VideoView
                surfaceView.setVisibility(View.VISIBLE);
                // Landscape video is letterboxed: on a 1080x1920 screen with 640x480 video, w is
                // 1080*480/640 = 810 and the top and bottom margins are (1920-810)/2 = 555.
                if (width > height) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int mSurfaceViewWidth = dm.widthPixels;
                    int mSurfaceViewHeight = dm.heightPixels;
                    int w = mSurfaceViewWidth * height / width;
                    int margin = (mSurfaceViewHeight - w) / 2;
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, margin, 0, margin);
                    surfaceView.setLayoutParams(lp);
                }
            }
        }
    }

    @Override
    public void callAnswerd(String callid) {
        // Registers the active call with CCPHelper and clears the watchdog before the UI switches
        // to the in-call state and the timer starts.
        CCPHelper.getInstance().setCallEntity(new CCPHelper.CallEntity(callid, 4));
        hasException = false;
        isCalling = true;

        mCurrentCallId = callid;
        initVideo(true);

        updateViewByState(1);
        startCountDown();
        cancelLoadingDialog();
    }


    private void stopCall() {
        // CALLSDK_BYSW releases even with a null id, while the other SDK needs an id.
        if (mCurrentCallId != null || callSDK == CALLSDK_BYSW)
            iCallPresender.releaseCall(mCurrentCallId);
        if (callSDK == CALLSDK_BYSW)
            iCallInPresender.sendStopVoip(mCurrentCallId);
        setCallRelease();
        return;
    }

    /**
     * 断线后自动直接网络电话 分开类型分别处理
     */
    private void callFailedManage() {
        // Runs only before an answer. Below 5 failures it retries the network call after 5 seconds
        // using the voipAccount extra; at exactly 5, for a voice call whose user has a mobile, it
        // shows the direct-line button; otherwise it stops after 8 seconds. Each run adds one to
        // errorNum.
        if (!isCalling) {
            if (errorNum < 5) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentCallId = getIntent().getStringExtra("voipAccount");
                        callProceedByNet();
                        statusLabel.setText("正在呼叫...");
                        videoHint.setText("视频连接中...");
                    }
                }, 5000);
            } else if (errorNum == 5 && !TextUtils.isEmpty(user.getMobile()) && type.equals(CALL_VOICE)) {

                ll_SLstart.setVisibility(View.VISIBLE);

            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopCall();
                        finish();
                    }
                }, 8000);
            }
            errorNum++;
        }
    }

    /**
     * 根据状态更新view
     */
    private void updateViewByState(int callState) {

        // Error codes are checked first; most of them go to callFailedManage, and their texts
        // appear only from the fifth failure on, so earlier failures retry without changing the
        // label.
        if (CCPHelper.isStateError(callState)) {
            switch (callState) {
                case CCPErrorCode.REMOTE_CALL_BUSY:
                    statusLabel.setText("对方忙碌");
                    videoHint.setText("对方忙碌");
                    break;

                case CCPErrorCode.REMOTE_OFFLINE:
                    if (errorNum >= 5) {
                        statusLabel.setText("对方不在线");
                        videoHint.setText("对方不在线");
                    }
                    callFailedManage();
                    break;
                case CCPErrorCode.REMOTE_CALL_DECLINED:
                    statusLabel.setText("对方已挂机");
                    videoHint.setText("对方已挂机");
                    break;
                case 171408:
                case 171504:
                case 171506:
                // These three numeric codes share the temporarily-unavailable handling.
                case CCPErrorCode.TEMPORARILY_NOT_AVAILABLE:
                    if (errorNum >= 5) {
                        statusLabel.setText("通话异常");
                        videoHint.setText("通话异常");
                    }
                    callFailedManage();
                    break;
                default:
                    if (errorNum >= 5) {
                        statusLabel.setText("网络异常");
                        videoHint.setText("网络异常");
                    }
                    callFailedManage();
                    break;
            }
        } else if (callState == 0) {

        } else if (callState == 4) {
            statusLabel.setText("正在连接通话...");
        } else if (callState == 8) {
            statusLabel.setText("呼叫结束");
        } else if (callState == 1) {
            callTimeLabel.setVisibility(View.VISIBLE);
            videoTimeLabel.setVisibility(View.VISIBLE);
            ll_start.setVisibility(View.GONE);
            ll_SLstart.setVisibility(View.GONE);
            statusLabel.setText("通话中...");
            AppApplication.isCall = true;
            AppApplication.callOrder = mCurrentCallId;
            statusLabel.setVisibility(View.GONE);
            videoHint.setVisibility(View.GONE);
            if (type.equals(CALL_VIDEO))
                ll_layout.setVisibility(View.GONE);
            if (isPlayed) {//已经预约成功
                videoPingbi.setVisibility(View.VISIBLE);
                videoGift.setVisibility(View.VISIBLE);
                llHandup.setVisibility(View.VISIBLE);
                localSurfaceView.setVisibility(View.INVISIBLE);
            } else {
                videoPingbi.setVisibility(View.GONE);
                videoGift.setVisibility(View.VISIBLE);
                llHandup.setVisibility(View.GONE);
            }

            // The ring or waiting tune is stopped once the call is up for CALLSDK_BYSW.
            if (callSDK == CALLSDK_BYSW)
                iCallInPresender.stopTipMp3();

        } else if (callState == 2) {
            if (type.equals(CALL_VIDEO)) {
                statusLabel.setText("邀请视频中");
            } else statusLabel.setText("邀请通话中");
            if (CALLSDK_BYSW == callSDK)
                iCallInPresender.playTipMp3("callvideo_dengdai.mp3", true);
        }

    }

    /**
     * Needs a loaded orderEntity. A buyer reports time and moves the order to status "3"; on
     * success the stored call time is reset and the rating screen opens with minutes, e.g. 125
     * seconds gives 2. A non-buyer only resets the stored time and timeUsed.
     */
    private void gotoPingjia() {
        if (orderEntity.isBuyUser()) {
            final int t = timeCurrent / 60;
            //跳转评价
            iCallInPresender.updateServiceTime(timeCurrent, timeCurrent - timeUsed + Integer.parseInt(orderEntity.getAgoraDuration()));
            iCallInPresender.updateOrderStatus(orderEntity, "3", new ChatActivity.UpdateOrderStateCallBack() {
                @Override
                public void onUpdateSuccess(String ss) {
                    isPlayed = false;
                    orderEntity.setServiceStatus("3");
                    orderEntity.setActualDuration(String.valueOf(t));
                    SharePref.getInstance().setCallTime(orderEntity.getId(), 0);
                    timeCurrent = 0;
                    iCallInPresender.gotoPinjiaImpl(CallInActivity.this);
                }

                @Override
                public void onUpdateFail(String ss) {
                }
            });

        } else {
            SharePref.getInstance().setCallTime(orderEntity.getId(), 0);
            timeUsed = 0;
            statusLabel.setText("服务已完成");
        }


    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];

        // With no headset, a reading of exactly 5.0 turns hands-free on and any other reading
        // turns it off.
        if (!iCallInPresender.isHeadset()) {
            if (x == 5.0) {
                iCallPresender.setHandFree(true);
            } else {
                iCallPresender.setHandFree(false);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    Intent currIntent;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("video_call_pause")) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A remote pause only shows the cover on the unpaid side; the paid side
                        // just keeps the cover hidden.
                        if (isPlayed)
                            closeVideo.setVisibility(View.GONE);
                        else {
                            surfaceView.setVisibility(View.INVISIBLE);
                            closeVideo.setVisibility(View.VISIBLE);
                        }
                    }
                });

            } else if (intent.getAction().equals("video_call_open")) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeVideo.setVisibility(View.GONE);
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                });
            } else if (intent.getAction().equals("video_gift_remind")) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTopToast(intent.getStringExtra("content"), false);
                    }
                });

            } else if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // Voice calls always go to the earpiece on a plug change; video calls use the
                // speaker when the state extra is 0 and the earpiece when it is 1, and change
                // nothing without that extra.
                if (type.equals(CALL_VOICE))
                    iCallPresender.setHandFree(false);
                else {
                    if (intent.hasExtra("state")) { //根据耳机插拔状态切换声音输出
                        if (intent.getIntExtra("state", 0) == 0) {//扬声器

                            iCallPresender.setHandFree(true);

                        } else if (intent.getIntExtra("state", 0) == 1) {//耳机

                            iCallPresender.setHandFree(false);
                        }
                    }
                }

            } else if (intent.getAction().equals("closeAgoraCallInView")) {
                // Reacts only when the type extra matches the current call id; the delay is 8000
                // when the call was never answered and 0 during a call, passed to ThreadHelper
                // with the task that releases and finishes.
                if (!TextUtils.isEmpty(intent.getStringExtra("type")) && intent.getStringExtra("type").equals(mCurrentCallId)) {
                    int time = 0;
                    if (!isCalling) {
                        time = 8000;
                    }
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            statusLabel.setText("对方忙碌中，请稍后重试！");
                            if (mCurrentCallId != null || callSDK == CALLSDK_BYSW)
                                iCallPresender.releaseCall(mCurrentCallId);
                            setCallRelease();
                        }
                    }, time);
                }
            }
        }
    };
}
