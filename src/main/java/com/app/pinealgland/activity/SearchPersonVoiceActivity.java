/*
 * Records a spoken question while the microphone image is held, lets the user replay it, and on
 * confirm uploads it as a search whose JSON response is returned to the calling screen. A press
 * starts VoiceRecorder and a thread that reports elapsed time to the main-thread handler every 100
 * ms; releasing stops recording, and recordings under 5 seconds are discarded with a toast. Longer
 * ones swap the microphone for play, confirm and cancel buttons. longClicked, recordStart and
 * duration are shared between touch events and the timer thread, and path must be set by
 * startRecord before playback.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.FileUtil;
import com.app.pinealgland.utils.MathUtil;
import com.easemob.util.VoiceRecorder;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchPersonVoiceActivity extends BaseActivity {

	private ImageView mic_image;
	private ImageView iv_play;
	private ImageView iv_cancel;
	private ImageView iv_confirm;
	private TextView tv_record_time;
	private TextView tv_msg;
	private RelativeLayout rl_close;
	/**
	 * True while the microphone is held; cleared on release, on a failed start and in onDestroy,
	 * and any of these ends the timer thread.
	 */
	private volatile boolean longClicked;
	private MediaPlayer player = new MediaPlayer();
	private VoiceRecorder voiceRecorder;
	private String path;
	private boolean mic_image_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_search_person);
		initView();
		setListener();
	}

	private void initView() {
		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		mic_image = (ImageView) findViewById(R.id.mic_image);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		rl_close = (RelativeLayout) findViewById(R.id.rl_close);
		tv_msg.setText("长按录音，说出您所求助的问题");
		iv_cancel.setVisibility(View.INVISIBLE);
		iv_confirm.setVisibility(View.INVISIBLE);
		voiceRecorder = new VoiceRecorder(new Handler());
	}

	private void setListener() {
		mic_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final long downTime = System.currentTimeMillis();
					// Marks this press as the current one; a timer thread from an earlier press
					// sees the new value and exits without stopping the recorder.
					recordStart = downTime;
					if (!longClicked) {
						longClicked = true;
						try {
							startRecord();
						} catch (IOException e) {
							e.printStackTrace();
							longClicked = false;
							showToast("录音失败", false);
							return true;
						}
					}

					new Thread(new Runnable() {

						@Override
						public void run() {
							// Runs until 60 seconds pass, the press ends, or a newer press
							// replaces recordStart.
							while (duration < 60000 && longClicked && recordStart == downTime) {
								duration = System.currentTimeMillis()
										- downTime;
								try {
									Message message = Message.obtain();
									// Elapsed seconds, e.g. 3456 ms gives 3.456 before MathUtil
									// formats it to one decimal.
									message.obj = String.valueOf(MathUtil.formatOneDecimal(duration / 1000.0));
									handler.sendMessage(message);
									Thread.sleep(100l);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Only the thread of the current press stops the recorder here, as
							// when the 60-second limit is reached.
							if(recordStart == downTime && voiceRecorder.isRecording()) voiceRecorder.stopRecoding();
						}
					}).start();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					longClicked = false;
					// duration is the last value the timer thread wrote, so this is the elapsed
					// time as of its latest 100 ms step.
					if(duration < 5 * 1000){

						showToast("录音时间少于5秒",false);
						if (voiceRecorder.isRecording()) {
							voiceRecorder.stopRecoding();
						}
					}else{
						stopRecord();
					}

				}
				return true;
	
			}
		});
		iv_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing keeps no position: the next tap calls playAudio, which resets the player
				// and plays from the start.
				if (player.isPlaying()) {
					player.pause();

					iv_play.setImageResource(R.drawable.image_jieshu);

				} else {
					playAudio();
				}
			}
		});
		iv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player != null) {
					if (player.isPlaying())
						player.stop();
				}
				serach();
			}
		});
		iv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_close.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// v is rl_close here, so the check compares its own id with R.id.rl_content;
				// returning false leaves the touch unconsumed.
				if (v.getId() != R.id.rl_content)
					finish();
				return false;
			}
		});
	}

	/**
	 * Reuses the player after reset, or makes a new one if onDestroy has released it; preparation
	 * is asynchronous and playback begins in onPrepared.
	 */
	private void playAudio() {
		iv_play.setImageResource(R.drawable.image_zantin);
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.reset();
		} else
			player = new MediaPlayer();
		try {
			player.setDataSource(path);

			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				iv_play.setImageResource(R.drawable.image_jieshu);
			}

		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				player.start();
			}
		});
	}

	private long duration;
	private volatile long recordStart;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the seconds text with a double-quote mark appended.
			tv_record_time.setText(msg.obj + "\"");
		}

	};

	/**
	 * Reached only for recordings of at least 5 seconds.
	 */
	private void stopRecord() {
		if (voiceRecorder.isRecording()) {
			voiceRecorder.stopRecoding();
		}
		tv_msg.setText("点击试听");
		mic_image.setVisibility(View.GONE);
		iv_play.setVisibility(View.VISIBLE);
		iv_confirm.setVisibility(View.VISIBLE);
		iv_cancel.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves the recorder's file path for playAudio; on failure the touch handler resets
	 * longClicked and shows a toast.
	 */
	private void startRecord() throws IllegalStateException, IOException {
		voiceRecorder.startRecording(null, null, getApplicationContext());
		path = voiceRecorder.getVoiceFilePath();
	}

	private void serach() {
		Map<String, String> map = new HashMap<String, String>();

		showLoadingDialogNoCancel("联网搜索中，请稍等...");
		map.put("uid", Account.getInstance().getUid());
		// The text query is sent empty; the question travels as the audio part.
		map.put("q", "");
		RequestParams params = HttpClient.getRequestParams(map);
		File file = FileUtil.getFilePath(voiceRecorder.getVoiceFilePath());
		try {
			// If the file cannot be opened, the request is still sent without the audio part.
			params.put("audio", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpClient.postAsync("http://www.app.example/app/search/searchSyn", params,
				new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {
						cancelLoadingDialog();
						Intent intent = new Intent();
						// Hands the raw JSON text back to the calling screen under the key
						// response.
						setResult(RESULT_OK,
								intent.putExtra("response", response.toString()));
						finish();
					}

					@Override
					protected void onFail(Throwable error,String code,String msg) {
						// Stays on this screen after a failure, so confirm can be tapped again.
						cancelLoadingDialog();
						showToast(msg,false);
					}

				});
	}

	@Override
	protected void onDestroy() {
		// Ends any timer thread and stops an active recording before the player is released;
		// player is set to null so a later playAudio would build a new one.
		longClicked = false;
		if (voiceRecorder != null && voiceRecorder.isRecording()) {
			voiceRecorder.stopRecoding();
		}
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
