/*
 * Records a voice clip while the user holds a microphone image, shows a rising timer and ring
 * progress, and then lets the user play back, cancel or upload the clip. The launching intent
 * picks a mode, and the mode fixes both the minimum clip length and the upload endpoint. Pressing
 * the image starts a background thread that raises a shared progress value every 100 ms and posts
 * the elapsed seconds to a main-thread handler. Releasing compares that value with the minimum and
 * either discards the take or switches to the playback screen. A successful upload sets RESULT_OK
 * and finishes; cancelling returns RESULT_CANCELED.
 */
package com.app.pinealgland.mine.activity;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.FileUtil;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.RoundProgressBar;
import com.easemob.util.VoiceRecorder;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingActivity extends BaseActivity {

    /**
     * Intent extra key whose string is sent as the "num" form field, but only in ACT_ANSWER_VOICE
     * mode.
     */
    public static final String EXTRAS_VOICE_NUM = "EXTRAS_VOICE_NUM";

    /**
     * Mode values held in mActState; initArg and postData switch on them to choose the minimum
     * length and the endpoint.
     */
    public static final int ACT_ADD_AUDIO = 1;
    public static final int ACT_ADD_AUTH_AUDIO = 2;
    public static final int ACT_ANSWER_VOICE = 3;

    private TextView start_record_btn;

    private ImageView micImage, image_save, image_quxiao, mic_image_jieshu;
    private Drawable[] micImages;
    private Drawable[] lowMicImages;
    private TextView record_time_label;
    private ImageView leftVoice1, leftVoice2, leftVoice3, leftVoice4;
    private ImageView rightVoice1, rightVoice2, rightVoice3, rightVoice4;

    /**
     * Minimum clip length in seconds, compared against progress / 6 when the finger lifts.
     */
    private int minTime;
    private File myRecAudioFile;

    private RoundProgressBar mRoundProgressBar4;

    private boolean isRecording;
    private boolean isPre;
    private int mActState;
    private VoiceRecorder voiceRecorder;
    private String path;
    /**
     * Replaced by playAudio on each playback, so onDestroy releases whichever instance is current.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Built during field initialisation on the main thread, so it can update the label for
     * messages sent by the progress thread. msg.obj holds the elapsed seconds as text, and a
     * closing quote mark is appended as the seconds symbol.
     */
    Handler myhHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String txt = String.valueOf(msg.obj);
            Log.e("txt", txt);
            record_time_label.setText(txt + "“");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);

        initView();
        initArg();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟统计页面
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);//友盟统计页面
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native player resources held by the current instance.
        mediaPlayer.release();
    }

    private void initArg() {
        // The boolean "isFromAuth" extra takes priority over "ACT_STATE". If neither extra is
        // present, mActState stays 0, no case below matches and minTime stays 0, so any hold
        // length passes the release check.
        if (getIntent().hasExtra("isFromAuth")) {
            boolean isFromAuth = getIntent().getBooleanExtra("isFromAuth", false);
            mActState = isFromAuth ? ACT_ADD_AUTH_AUDIO : ACT_ADD_AUDIO;
        } else if (getIntent().hasExtra("ACT_STATE")) {
            mActState = getIntent().getIntExtra("ACT_STATE", ACT_ADD_AUDIO);
        }

        switch (mActState) {
            case ACT_ADD_AUDIO:
                minTime = 10;
                break;
            case ACT_ADD_AUTH_AUDIO:
                minTime = 15;
                break;
            case ACT_ANSWER_VOICE:
                minTime = 15;
                break;
        }
    }

    private void initView() {
        mRoundProgressBar4 = (RoundProgressBar) findViewById(R.id.roundProgressBar4);
        leftVoice1 = (ImageView) findViewById(R.id.left_voice_1);
        leftVoice1.setBackgroundResource(R.drawable.my_record_animate_01);
        leftVoice2 = (ImageView) findViewById(R.id.left_voice_2);
        leftVoice3 = (ImageView) findViewById(R.id.left_voice_3);
        leftVoice4 = (ImageView) findViewById(R.id.left_voice_4);
        rightVoice1 = (ImageView) findViewById(R.id.right_voice_1);
        rightVoice1.setBackgroundResource(R.drawable.my_record_animate_01);
        rightVoice2 = (ImageView) findViewById(R.id.right_voice_2);
        rightVoice3 = (ImageView) findViewById(R.id.right_voice_3);
        rightVoice4 = (ImageView) findViewById(R.id.right_voice_4);
        image_save = (ImageView) findViewById(R.id.image_save);
        image_quxiao = (ImageView) findViewById(R.id.image_quxiao);
        record_time_label = (TextView) findViewById(R.id.record_time_label);
        start_record_btn = (TextView) findViewById(R.id.start_record_btn);
        micImage = (ImageView) findViewById(R.id.mic_image);
        mic_image_jieshu = (ImageView) findViewById(R.id.mic_image_jieshu);
        RelativeLayout voice_are = (RelativeLayout) findViewById(R.id.voice_are);
        // The listener is attached to voice_are, so v is that layout. The activity finishes on any
        // touch unless the layout's id equals voice_close. Returning false lets the event carry on
        // to other handlers.
        voice_are.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() != R.id.voice_close) {
                    finish();
                }
                return false;
            }
        });

        micImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // longClicked stays true until ACTION_UP, so a repeated ACTION_DOWN during one
                    // hold does not start a second recording. A new progress thread is still
                    // started, though, and it takes over from the old one.
                    if (longClicked == false) {
                        longClicked = true;
                        try {
                            startRecord();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each 100 ms tick adds 0.6, and progress / 6 is shown as seconds, so
                            // each tick is 0.1 s. The cap of 360 is therefore reached after 600
                            // ticks, or 60 s. For example, progress 90 shows as 15.0. The identity
                            // check makes an older thread exit once a newer one replaces it in
                            // progressThread.
                            while (progress < 360 && longClicked && progressThread == Thread.currentThread()) {
                                progress += 0.6;
                                Message message = new Message();
                                message.obj = MathUtil.formatOneDecimal(progress / 6);
                                myhHandler.sendMessage(message);
                                mRoundProgressBar4.setProgress((int) progress);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only the thread that is still current stops the recorder, which
                            // happens when the 60 s cap is reached while the finger is down. A
                            // thread that was replaced leaves the new recording alone.
                            if (progressThread == Thread.currentThread() && voiceRecorder.isRecording()) {
                                voiceRecorder.stopRecoding();
                            }
                        }
                    });
                    // Set before start() so the new thread's identity check already matches on its
                    // first loop test.
                    progressThread = thread;
                    thread.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    longClicked = false;
                    // With minTime 10, the hold must reach progress 60, about 100 ticks or 10 s. A
                    // shorter take is stopped but the screen stays in recording mode, so the user
                    // can press again. progress is reset in both branches so the next take starts
                    // from zero.
                    if (progress / 6 < minTime) {
                        showToast("录音时间少于" + minTime + "秒", false);
                        if (voiceRecorder.isRecording()) {
                            voiceRecorder.stopRecoding();
                        }
                        progress = 0;
                    } else {
                        stopRecord();
                        progress = 0;
                    }
                }
                // Consuming every event keeps ACTION_UP arriving at this listener after
                // ACTION_DOWN.
                return true;
            }
        });
        // Each frame is listed twice, so the 14 entries cover indexes 0–13 and neighbouring levels
        // share an image.
        micImages = new Drawable[]{
                getResources().getDrawable(R.drawable.my_record_animate_00),
                getResources().getDrawable(R.drawable.my_record_animate_00),
                getResources().getDrawable(R.drawable.my_record_animate_01),
                getResources().getDrawable(R.drawable.my_record_animate_01),
                getResources().getDrawable(R.drawable.my_record_animate_02),
                getResources().getDrawable(R.drawable.my_record_animate_02),
                getResources().getDrawable(R.drawable.my_record_animate_03),
                getResources().getDrawable(R.drawable.my_record_animate_03),
                getResources().getDrawable(R.drawable.my_record_animate_04),
                getResources().getDrawable(R.drawable.my_record_animate_04),
                getResources().getDrawable(R.drawable.my_record_animate_05),
                getResources().getDrawable(R.drawable.my_record_animate_05),
                getResources().getDrawable(R.drawable.my_record_animate_06),
                getResources().getDrawable(R.drawable.my_record_animate_06),
        };
        lowMicImages = new Drawable[]{
                getResources().getDrawable(R.drawable.my_record_animate_00),
                getResources().getDrawable(R.drawable.my_record_animate_00),
                getResources().getDrawable(R.drawable.my_record_animate_01),
                getResources().getDrawable(R.drawable.my_record_animate_01),
                getResources().getDrawable(R.drawable.my_record_animate_02),
                getResources().getDrawable(R.drawable.my_record_animate_02),
                getResources().getDrawable(R.drawable.my_record_animate_03),
                getResources().getDrawable(R.drawable.my_record_animate_03),
                getResources().getDrawable(R.drawable.my_record_animate_04),
                getResources().getDrawable(R.drawable.my_record_animate_04),
                getResources().getDrawable(R.drawable.my_record_animate_05),
                getResources().getDrawable(R.drawable.my_record_animate_05),
                getResources().getDrawable(R.drawable.my_record_animate_06),
                getResources().getDrawable(R.drawable.my_record_animate_06),
        };
        // The recorder reports levels through micImageHandler, which animates the bars; the
        // handler field is already set because field initialisers run before onCreate.
        voiceRecorder = new VoiceRecorder(micImageHandler);
    }


    private Handler micImageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.what is used directly as the array index, so it must fall within 0–13. The outer
            // bars use lowMicImages and the inner bars use micImages; both arrays currently hold
            // the same drawables.
            leftVoice1.setImageDrawable(lowMicImages[msg.what]);
            leftVoice2.setImageDrawable(micImages[msg.what]);
            leftVoice3.setImageDrawable(micImages[msg.what]);
            leftVoice4.setImageDrawable(lowMicImages[msg.what]);
            rightVoice1.setImageDrawable(lowMicImages[msg.what]);
            rightVoice2.setImageDrawable(micImages[msg.what]);
            rightVoice3.setImageDrawable(micImages[msg.what]);
            rightVoice4.setImageDrawable(lowMicImages[msg.what]);
        }
    };

    private void startRecord() throws IllegalStateException, IOException {
        isRecording = true;
        voiceRecorder.startRecording(null, null, getApplicationContext());
        // The file path is captured here for later playback in playAudio.
        path = voiceRecorder.getVoiceFilePath();
    }

    /**
     * True from ACTION_DOWN until ACTION_UP; the progress loop reads it to end the timer when the
     * finger lifts.
     */
    private boolean longClicked;

    /**
     * Volatile so the progress thread sees it when the touch handler replaces it with a newer
     * thread.
     */
    private volatile Thread progressThread;

    // 停止录音，并显示试听、保存和取消按钮
    private void stopRecord() {
        isRecording = false;
        if (voiceRecorder.isRecording()) {
            voiceRecorder.stopRecoding();
        }
        start_record_btn.setText("点击试听");
        leftVoice1.setVisibility(View.GONE);
        leftVoice2.setVisibility(View.GONE);
        leftVoice3.setVisibility(View.GONE);
        leftVoice4.setVisibility(View.GONE);
        rightVoice1.setVisibility(View.GONE);
        rightVoice2.setVisibility(View.GONE);
        rightVoice3.setVisibility(View.GONE);
        rightVoice4.setVisibility(View.GONE);
        image_save.setVisibility(View.VISIBLE);
        image_quxiao.setVisibility(View.VISIBLE);
        micImage.setVisibility(View.GONE);
        mic_image_jieshu.setVisibility(View.VISIBLE);
        // These listeners are attached each time a take is accepted. Pausing and then tapping
        // again calls playAudio, which builds a new player, so playback restarts from the
        // beginning instead of resuming.
        mic_image_jieshu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (play) {
                    mediaPlayer.pause();
                    mic_image_jieshu.setImageResource(R.drawable.image_jieshu);
                    play = false;
                } else {
                    playAudio();
                }
            }
        });
        image_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 上传录音到应用
                image_save.setClickable(false);
                postData();
                mediaPlayer.stop();
            }
        });
        image_quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
                mediaPlayer.stop();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Playback stops on any key press, before the default handling (such as Back finishing the
        // activity) runs.
        mediaPlayer.stop();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ring progress in units of 0–360, shared between the touch handler and the progress thread;
     * dividing by 6 gives seconds.
     */
    private double progress = 0;

    /**
     * True while playback has been requested and not yet paused or completed; it drives the
     * play/pause toggle.
     */
    private boolean play = false;

    private void playAudio() {
        play = true;
        mic_image_jieshu.setImageResource(R.drawable.image_zantin);
        // The old player is released and replaced so that setDataSource is called on a new player
        // rather than on one that is already playing or paused.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setDataSource(path);
            // Prepares asynchronously, so playback actually begins in onPrepared rather than here.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resets the button icon and the toggle flag at the end of the clip, so the next
                // tap plays again.
                mic_image_jieshu.setImageResource(R.drawable.image_jieshu);
                play = false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                MyLog.v("pre");
                isPre = true;
            }
        });
    }

    private double total = 0;

    private void postData() {
        String httpUrl = null;
        Map<String, String> map = new HashMap<String, String>();
        showLoadingDialogNoCancel("录音上传中");
        // Form fields are uid, plus num in answer mode, plus the recorded file under "audio".
        map.put("uid", Account.getInstance().getUid());

        if (mActState == ACT_ANSWER_VOICE) {
            map.put("num", getIntent().getStringExtra(EXTRAS_VOICE_NUM));
        }
        File audioFile = FileUtil.getFilePath(voiceRecorder.getVoiceFilePath());
        RequestParams params = HttpClient.getRequestParams(map);

        try {
            params.put("audio", audioFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The mode selects one of three endpoints, which matches the three modes set up in
        // initArg.
        switch (mActState) {
            case ACT_ADD_AUDIO:
                httpUrl = "https://www.voice-app.example/app/voice/introVoice";
                break;
            case ACT_ADD_AUTH_AUDIO:
                httpUrl = "https://www.voice-app.example/app/voice/voiceVerify";
                break;
            case ACT_ANSWER_VOICE:
                httpUrl = "https://www.voice-app.example/app/newUser/answerVoice";
                break;
        }
        HttpClient.postAsync(httpUrl, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                cancelLoadingDialog();
                try {
                    // A "code" of "0" means success. In the two intro modes the returned id is
                    // kept in AppApplication.recordId; answer mode does not store it.
                    if ("0".equals(response.getString("code"))) {
                        JSONObject data = response.getJSONObject("data");
                        if (mActState != ACT_ANSWER_VOICE && data.has("id")) {
                            AppApplication.recordId = data.getString("id");
                        }
                        showToast("录音已上传", false);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On a server-reported error, its message is shown and Save is enabled
                        // again so the user can retry. A JSONException is only printed, after the
                        // dialog has already been cancelled.
                        String msg = response.getString("msg");
                        showToast(msg, false);
                        image_save.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // On a network or HTTP failure, the dialog is dismissed and Save is enabled again
                // for a retry.
                cancelLoadingDialog();
                showToast(msg, false);
                image_save.setClickable(true);
            }
        });
    }

}
