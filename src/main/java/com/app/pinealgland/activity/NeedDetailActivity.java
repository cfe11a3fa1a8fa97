/*
 * Shows one help request and its paged comments, and lets the viewer post text or recorded voice
 * comments, reply to a comment, follow the poster, and pay for priced voice comments. Intent
 * extras are copied into fields by getJumpIntent, and initView then reads them to pick between the
 * owner layout and the visitor layout, wires every listener and calls reloadData.
 * NeedDetailAdapter pages through NeedCommentDataQuery, which adds an empty header item before the
 * first page so row 0 shows the request itself; each response also refreshes the follow state.
 * Comment audio plays through the bound AudioPlayService, and the `position` field marks the row
 * to animate. The user's own recording plays through a local MediaPlayer. mAudioService stays null
 * until onServiceConnected runs, so any path that plays comment audio depends on the bind having
 * finished.
 */
package com.app.pinealgland.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.service.AudioPlayService;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NeedComment;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.Dimension;
import com.app.pinealgland.utils.FileUtil;
import com.app.pinealgland.utils.GuobiPayHelper;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.ShareHelper;
import com.app.pinealgland.utils.ToastHelper;
import com.app.pinealgland.widget.CircleImageView;
import com.app.pinealgland.widget.CircleProgressView;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.easemob.util.VoiceRecorder;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:问题的详情页
 */
public class NeedDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * getJumpIntent fills these from intent extras before initView runs. initView calls equals on
	 * needUid and isSolve and parses addTime as a long, so those extras must be present. isSolve
	 * "1" blocks new comments.
	 */
	String needId, needUid, username, content, topicType, respondNum, pic, isSolve, price, addTime;

	/**
	 * Price typed in the price dialog and sent only with voice comments. It is kept as raw text
	 * and reset to "0" by record_cancel or after a voice comment is sent.
	 */
	String commentPrice = "0";
	/**
	 * Id of the comment being replied to, with "0" meaning a top-level comment. Tapping a comment
	 * row sets it; a send or a tap on the header image clears it back to "0".
	 */
	String reply_id = "0";
	/**
	 * Follow state taken from each comment-list response. Only "0" counts as not followed; any
	 * other value shows the unfollow text.
	 */
	String isFocus = "0";
	CircleImageView userPic;
	TextView userName;
	TextView btnGuanzhu;
	TextView tvTime;
	LinearLayout ll_bottom;
	ImageView mic_image;
	TextView tvBottom1, tvBottom2, tvBottom3, tvBottom4;
	RelativeLayout bg_layout, rlVoice;
	ImageView dot_1;
	RelativeLayout top_user;
	RelativeLayout root_bg;
	TextView tvTitle, guobiNum;
	Button btn_release;
	EditText ed_comment, dialog_et_money;
	PullToRefreshListView ptrListView;
	NeedDetailAdapter adapter;
	ImageView backBtn, btnVoice, ivGuobi;
	LinearLayout llGuobi;
	Button dialog_monry_yes, dialog_monry_no;
	LinearLayout dialog_monry;
	CircleProgressView iv_play;
	TextView tvRecordTime, record_cancel, record_sumbit, tv_msg;
	private GoogleApiClient client;
	/**
	 * Milliseconds the mic has been held. The timer thread writes it and the main thread reads it
	 * for the 5-second minimum and for voiceTotal.
	 */
	private long duration;
	/**
	 * True while the voice-recording panel (rlVoice) is shown; btn_set_mode_voice flips it.
	 */
	boolean isVoice;
	/**
	 * True while a finger is on the mic image. It keeps the timer loop running and stops a second
	 * ACTION_DOWN from starting another recording.
	 */
	private boolean longClicked;
	private VoiceRecorder voiceRecorder;
	/**
	 * Screen width, reused as the header image height so the image is square.
	 */
	private int width;
	/**
	 * Animation of the row currently playing. Each bind of the playing row replaces it, and its
	 * delayed stop acts on whichever drawable it holds at that moment.
	 */
	AnimationDrawable voiceAnimation;
	/**
	 * File of the latest recording; iv_play plays it back for review.
	 */
	private String path;

	/**
	 * Stays false until the first successful comment page, so the header row shows its spinner
	 * until then.
	 */
	private boolean isHideLoad;

	/**
	 * Posts to a Handler on the calling (main) thread a task that shows the pull indicator and
	 * refreshes the adapter from the first page. mQueryCallback ends the indicator afterwards.
	 * Runs at the end of initView and after every successful send.
	 */
	public void reloadData() {
		new Handler().postAtTime(new Runnable() {
			@Override
			public void run() {
				ptrListView.setRefreshing();
				adapter.refleshAsync(mQueryCallback);
			}
		}, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_need_detail);
		// Must run before initView, which reads needUid, isSolve and addTime.
		getJumpIntent();
		// Created before the mic touch listener is attached, because that listener starts and
		// stops it.
		voiceRecorder = new VoiceRecorder(new Handler());

		// Binding is asynchronous: until onServiceConnected fires, mAudioService is null and
		// mBound is false.
		Intent intent = AudioPlayService.getBindIntent(this);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		initView();

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}


	/**
	 * 功能描述:读取跳转传入的参数
	 */
	private void getJumpIntent() {
		// A missing extra leaves its field null.
		needId = getIntent().getStringExtra("id");
		needUid = getIntent().getStringExtra("uid");
		username = getIntent().getStringExtra("username");
		content = getIntent().getStringExtra("content");
		topicType = getIntent().getStringExtra("topicType");
		respondNum = getIntent().getStringExtra("respondNum");
		pic = getIntent().getStringExtra("pic");
		isSolve = getIntent().getStringExtra("isSolve");
		price = getIntent().getStringExtra("price");
		addTime = getIntent().getStringExtra("addTime");
	}


	/**
	 * Stops comment audio in the bound service; it needs the service to be connected, since it
	 * dereferences mAudioService directly.
	 */
	public void stopAudio() {
		mAudioService.resetPlayer();
	}

	/**
	 * 功能描述:更新关注按钮的状态。
	 * 在修改时，只需要修改关注的文本
	 */
	private void upFocusView() {
		//关注按钮的状态
		if (isFocus.equals("0")) {
			// Only the exact string "0" shows the follow label.
			btnGuanzhu.setText("关注");
		} else {
			btnGuanzhu.setText("取消关注");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if the connection succeeded, then clears the flag so the unbind is not
		// repeated.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		// Frees the local review player; the field still points to the released instance
		// afterwards.
		player.release();
	}

	/**
	 * 功能描述:初始化控件
	 *     1，是否是自己发的，他显示的样式也不同(标题, 是否可以关注, 底部菜单)
	 *     2，之后初始化了很多监听事件
	 *     3，初始化了下拉刷新的控件
	 *     4，底部输入监听
	 *     5，录音监听
	 */
	private void initView() {

		// All views are looked up before any text, visibility or listener is set below.
		bg_layout = (RelativeLayout) findViewById(R.id.bg_layout);//黑色半透明区域
		dialog_monry = (LinearLayout) findViewById(R.id.dialog_monry);//设置价格的对话框
		dialog_et_money = (EditText) findViewById(R.id.dialog_et_money);//价格编辑框
		dialog_monry_yes = (Button) findViewById(R.id.dialog_monry_yes);//价格对话框的确定
		dialog_monry_no = (Button) findViewById(R.id.dialog_monry_no);//价格对话框的取消
		iv_play = (CircleProgressView) findViewById(R.id.iv_play);
		tvRecordTime = (TextView) findViewById(R.id.tv_record_time);//录音时间显示
		llGuobi = (LinearLayout) findViewById(R.id.rl_guobi);
		ivGuobi = (ImageView) findViewById(R.id.iv_guobi);
		guobiNum = (TextView) findViewById(R.id.tv_guobi);
		mic_image = (ImageView) findViewById(R.id.mic_image);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		record_cancel = (TextView) findViewById(R.id.record_cancel);//取消
		record_sumbit = (TextView) findViewById(R.id.record_sumbit);//提交
		btnVoice = (ImageView) findViewById(R.id.btn_set_mode_voice);//语音
		rlVoice = (RelativeLayout) findViewById(R.id.rl_content);
		top_user = (RelativeLayout) findViewById(R.id.top_user);
		root_bg = (RelativeLayout) findViewById(R.id.root_bg);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tvBottom1 = (TextView) findViewById(R.id.bottom1);
		tvBottom2 = (TextView) findViewById(R.id.bottom2);
		tvBottom3 = (TextView) findViewById(R.id.bottom3);
		tvBottom4 = (TextView) findViewById(R.id.bottom4);
		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);//下拉容器
		backBtn = (ImageView) findViewById(R.id.backBtn);//返回
		tvTitle = (TextView) findViewById(R.id.textView1);//标题
		dot_1 = (ImageView) findViewById(R.id.dot_1);
		ed_comment = (EditText) findViewById(R.id.ed_comment);//评论
		btn_release = (Button) findViewById(R.id.btn_release);
		userPic = (CircleImageView) findViewById(R.id.userPic);
		userName = (TextView) findViewById(R.id.userName);//用户名字
		tvTime = (TextView) findViewById(R.id.tvTime);
		btnGuanzhu = (TextView) findViewById(R.id.btnGuanzhu);//关注按钮

		//判断是自己的，还是别人的
		if (needUid.equals(Account.getInstance().getUid())) {
			// Owner layout: the poster header is hidden and the bottom menu becomes solved / share
			// / delete / cancel. onClick repeats the same uid test so each tap matches its label.
			top_user.setVisibility(View.GONE);
			tvTitle.setText("我的需求");
			tvBottom2.setText("分享");
			tvBottom3.setText("删除");
			tvBottom4.setText("取消");
			// The solved action is offered only while the request is unsolved ("0").
			if (isSolve.equals("0")) {
				tvBottom1.setVisibility(View.VISIBLE);
				tvBottom1.setText("求助已解决");
			} else {
				tvBottom1.setVisibility(View.GONE);
			}
		} else {
			//显示的是别人的
			tvTitle.setText("求助广场");
			// Visitor layout: shows the poster avatar, name and time (addTime parsed as epoch
			// milliseconds by DataUtil). The menu becomes share / add client / report / cancel.
			top_user.setVisibility(View.VISIBLE);
			Picasso.with(this).load(User.getUserPic(needUid, "big.png")).into(userPic);
			tvTime.setText(DataUtil.getStandardDate(Long.parseLong(addTime)));
			userName.setText(username);
			tvBottom1.setText("分享");
			tvBottom2.setText("加入客户");
			tvBottom3.setText("举报");
			tvBottom4.setText("取消");
		}

		btnVoice.setVisibility(View.VISIBLE);
		// Background alpha 100 out of 255 makes the poster row translucent.
		top_user.getBackground().setAlpha(100);
		backBtn.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		root_bg.setOnClickListener(this);
		tvBottom1.setOnClickListener(this);
		tvBottom2.setOnClickListener(this);
		tvBottom3.setOnClickListener(this);
		tvBottom4.setOnClickListener(this);
		dot_1.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		userPic.setOnClickListener(this);
		btnGuanzhu.setOnClickListener(this);
		record_cancel.setOnClickListener(this);
		ed_comment.setOnClickListener(this);
		ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Adapter page size is 20, while NeedCommentDataQuery sends its own pageSize of 10 to the
		// server.
		adapter = new NeedDetailAdapter(this, 20);
		ptrListView.setAdapter(adapter);
		// Send stays disabled until the text watcher sees at least one character.
		btn_release.setEnabled(false);
		iv_play.setOnClickListener(this);
		llGuobi.setOnClickListener(this);
		bg_layout.setOnClickListener(this);
		dialog_monry_yes.setOnClickListener(this);
		record_sumbit.setOnClickListener(this);
		dialog_monry_no.setOnClickListener(this);
		// This later call overrides the PULL_FROM_START set above, so both pull-down refresh and
		// pull-up paging are active.
		ptrListView.setMode(PullToRefreshBase.Mode.BOTH);

		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Acts only once the list has entered REFRESHING; pull-down reloads from the first
				// page.
				if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
					adapter.refleshAsync(mQueryCallback);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
					// Pull-up asks the adapter for the next page.
					adapter.queryDataAsync(mQueryCallback);
				}
			}
		});

		ed_comment.setHint("快响应TA的求助");
		ed_comment.requestFocus();
		ed_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text enables send and switches its style; empty text disables it. For
				// example, pasting 160 characters shows a toast and cuts the text to its first
				// 150. That setText call re-enters this watcher with length 150, which passes.
				if (s.length() > 0) {
					btn_release.setEnabled(true);
					btn_release.setBackgroundResource(R.drawable.btn_default_color_selector);
					btn_release.setTextColor(getResources().getColor(R.color.white));
					if (s.length() > 150) {
						showToast("最多输入150个字", false);
						ed_comment.setText(ed_comment.getText().toString().subSequence(0, 150));
					}
				} else {
					btn_release.setEnabled(false);
					btn_release.setBackgroundResource(R.drawable.chat_send_btn_selector);
					btn_release.setTextColor(getResources().getColor(R.color.gray_pressed));
				}

			}
		});


		// Hold-to-record: ACTION_DOWN starts recording and a timer, and ACTION_UP or ACTION_CANCEL
		// ends it. A take under 5 seconds is discarded; a longer one moves to the review controls.
		mic_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Start of this press; the timer measures from it.
					final long downTime = System.currentTimeMillis();
					if (!longClicked) {
						longClicked = true;
						try {
							// An IOException from the recorder is only logged, but the timer
							// thread below still starts.
							startRecord();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Every 100 ms this thread recomputes duration and posts message 101 with the
					// elapsed seconds. For example, 2350 ms gives 2350 / 1000.0 = 2.35 before
					// formatting to one decimal. The loop ends on release or once duration reaches
					// 60000 ms.
					new Thread(new Runnable() {
						@Override
						public void run() {
							while (duration < 60000 && longClicked) {
								duration = System.currentTimeMillis() - downTime;

								try {
									Message message = Message.obtain();
									message.what = 101;
									message.obj = String.valueOf(MathUtil.formatOneDecimal(duration / 1000.0));
									handler.sendMessage(message);

									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// At the 60-second cap this stops the recorder even while the finger
							// is still down; the later ACTION_UP then finds duration of at least
							// 5000 and calls stopRecord.
							if (voiceRecorder.isRecording()) {
								voiceRecorder.stopRecoding();
							}

						}
					}).start();

				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

					// Clearing the flag ends the timer loop on its next check.
					longClicked = false;
					// Takes under 5 seconds stop the recorder and leave the panel in recording
					// mode, so nothing is kept for review.
					if (duration < 5000) {
						showToast("录音时间少于5秒", false);
						if (voiceRecorder.isRecording()) {
							voiceRecorder.stopRecoding();
						}
					} else {
						stopRecord();
					}
				}
				// Consuming every event ensures this listener also receives the matching
				// ACTION_UP.
				return true;
			}
		});

		//首次加载数据
		reloadData();

	}

	/**
	 * 开始录音
	 *
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private void startRecord() throws IllegalStateException, IOException {
		// 开始录音
		voiceRecorder.startRecording(null, null, getApplicationContext());
		// Kept for local playback; sendComment reads the recorder's path again when it uploads.
		path = voiceRecorder.getVoiceFilePath();
	}

	/**
	 * 停止录音
	 */
	private void stopRecord() {
		// The recorder may already have stopped at the 60-second cap, hence the check.
		if (voiceRecorder.isRecording()) {
			voiceRecorder.stopRecoding();
		}

		// 显示界面
		iv_play.setVisibility(View.VISIBLE);
		// Switches the panel from recording to review: play, cancel and submit appear and the mic
		// hides.
		mic_image.setVisibility(View.INVISIBLE);
		record_cancel.setVisibility(View.VISIBLE);
		record_sumbit.setVisibility(View.VISIBLE);
		tv_msg.setVisibility(View.GONE);
	}

	/**
	 * 功能描述:点击事件，因为这个可以是别人的，也可以是自己的，所以有相当大一块，是判断是自己的还是别人的
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The bottom-menu cases repeat the owner test from initView so each
		// action matches the label shown.
		switch (v.getId()) {
			case R.id.backBtn:

				finish();
				break;
			case R.id.bg_layout:
				// Tapping the dim overlay closes the price dialog without saving.
				bg_layout.setVisibility(View.GONE);
				dialog_monry.setVisibility(View.GONE);

				break;
			case R.id.dialog_monry_yes:

				bg_layout.setVisibility(View.GONE);
				dialog_monry.setVisibility(View.GONE);

				// Only non-empty input is accepted. The price is stored as typed, and llGuobi is
				// disabled so the price cannot change until record_cancel or a voice send
				// re-enables it.
				if (!TextUtils.isEmpty(dialog_et_money.getText()) && !dialog_et_money.getText().toString().equals("")) {
					guobiNum.setText(dialog_et_money.getText().toString() + "果币");
					commentPrice = dialog_et_money.getText().toString();
					llGuobi.setEnabled(false);
				}

				break;

			case R.id.dialog_monry_no:

				bg_layout.setVisibility(View.GONE);
				dialog_monry.setVisibility(View.GONE);
				break;


			case R.id.dot_1:
				// Opens the bottom menu together with its backdrop; root_bg and bottom4 close it.
				ll_bottom.setVisibility(View.VISIBLE);
				root_bg.setVisibility(View.VISIBLE);
				break;

			case R.id.userPic:
				// Tapping the poster avatar opens a chat, except on one's own request.
				if (!needUid.equals(Account.getInstance().getUid())) {
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("uid", needUid);
					startActivity(intent);
				} else {
					showToast("不能和自己倾诉哦~", false);
				}
				break;

			case R.id.btnGuanzhu:
				// The choice depends on the last follow state reported by the server.
				if (isFocus.equals("0")) {
					//关注用户
					focusUser();
				} else {
					//取消关注用户
					deleteFocus();
				}
				break;

			case R.id.root_bg:

				ll_bottom.setVisibility(View.GONE);
				root_bg.setVisibility(View.GONE);
				break;

			case R.id.bottom1:


				// Owner: marks the request solved. Visitor: shares the request text and picture
				// with a link built from needId.
				if (needUid.equals(Account.getInstance().getUid())) {
					closeNeed();
				} else {
					ShareHelper.getInstance().share(this, content, pic, "青橙应用", "http://www.app-host.example/index/DemandShare&id=" + needId);
				}

				ll_bottom.setVisibility(View.GONE);
				root_bg.setVisibility(View.GONE);
				break;

			case R.id.bottom2:

				// Owner: shares with the ShareHelper logo image. Visitor: adds the poster as a
				// client.
				if (needUid.equals(Account.getInstance().getUid())) {
					ShareHelper.getInstance().share(this, content, ShareHelper.img_log, "青橙应用", "http://www.app-host.example/index/DemandShare&id=" + needId);
				} else {
					addClient();
				}

				ll_bottom.setVisibility(View.GONE);
				root_bg.setVisibility(View.GONE);
				break;

			case R.id.bottom3:

				if (needUid.equals(Account.getInstance().getUid())) {
					// Deletion runs only from the confirm button, and setCancelable(false) forces
					// the user to pick a button.
					PGAlertDialog mPGAlertDialog = PGAlertDialog.buildAlert(this, "确认删除这个求助？", "取消", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							removeNeed();
						}
					});
					mPGAlertDialog.setCancelable(false);
					mPGAlertDialog.show();

				} else {
					// Visitors report the request instead.
					reportNeed();
				}

				ll_bottom.setVisibility(View.GONE);
				root_bg.setVisibility(View.GONE);
				break;

			case R.id.bottom4:

				ll_bottom.setVisibility(View.GONE);
				root_bg.setVisibility(View.GONE);
				break;

			case R.id.btn_release:
				// Sends a text comment ("0") unless the request is solved.
				hideKeyBoard();
				if (isSolve.equals("1")) {
					ToastHelper.toast(this, "该需求已解决！");
				} else {
					sendComment("0");
				}
				break;

			case R.id.ed_comment:
				// Users who are neither members (type "1") nor the poster lose focus and the
				// keyboard, so they cannot type.
				if (!"1".equals(Account.getInstance().getUser().type) && !needUid.equals(Account.getInstance().getUid())) {
					ToastHelper.toast(this, "只有青橙会员才可以评论，快去申请吧");
					ed_comment.clearFocus();
					hideKeyBoard();
				}

				break;

			case R.id.iv_play:

				// Toggles playback of one's own recording. Resuming goes through playAudio, which
				// resets the player, so playback restarts from the beginning.
				if (player.isPlaying()) {
					player.pause();
					iv_play.setBitmap(getResources().getDrawable(R.drawable.iv_play_start), 5);
				} else {
					playAudio(path, true);
				}


				break;

			case R.id.btn_set_mode_voice:

				// Only members who are not the poster can open the voice panel; the other two
				// branches explain why not.
				if ("1".equals(Account.getInstance().getUser().type) && !needUid.equals(Account.getInstance().getUid())) {
					if (isVoice) {
						isVoice = false;
						btnVoice.setImageResource(R.drawable.shuohua);
						rlVoice.setVisibility(View.GONE);
					} else {
						isVoice = true;
						btnVoice.setImageResource(R.drawable.chatting_setmode_keyboard_btn_pressed);
						rlVoice.setVisibility(View.VISIBLE);
					}
				} else if (needUid.equals(Account.getInstance().getUid())) {
					ToastHelper.toast(this, "帖主不能使用语音评论");
				} else {
					ToastHelper.toast(this, "只有青橙会员才可以评论，快去申请吧");
				}

				break;

			case R.id.rl_guobi:

				// Opens the price dialog pre-filled with the current price.
				bg_layout.setVisibility(View.VISIBLE);
				dialog_monry.setVisibility(View.VISIBLE);
				dialog_et_money.setText(commentPrice);
				// 切换软键盘
				InputMethodManager imm1 = (InputMethodManager) ed_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state rather than simply hiding it.
				imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				break;


			case R.id.record_cancel:

				//重置布局
				iv_play.setVisibility(View.GONE);
				mic_image.setVisibility(View.VISIBLE);
				record_cancel.setVisibility(View.GONE);
				record_sumbit.setVisibility(View.GONE);
				tv_msg.setVisibility(View.VISIBLE);

				//重置金额
				commentPrice = "0";
				guobiNum.setText("设置价格");
				tvRecordTime.setText("按住说话");
				llGuobi.setEnabled(true);
				duration = 0;

				//隐藏语音布局
				isVoice = false;
				btnVoice.setImageResource(R.drawable.shuohua);
				rlVoice.setVisibility(View.GONE);

				break;

			case R.id.record_sumbit:

				// A voice send needs a non-empty price, at least 5000 ms of audio, a price that
				// parses to a value of zero or more, and an unsolved request. parseDouble throws
				// on non-numeric text; for example "3" parses to 3.0 and passes.
				if (!TextUtils.isEmpty(commentPrice)) {
					if (duration < 5000) {
						ToastHelper.toast(this, "时间少于5秒");
					} else if (Double.parseDouble(commentPrice) < 0) {
						ToastHelper.toast(this, "价格没有设置成功");
					} else {

						if (isSolve.equals("1")) {
							ToastHelper.toast(this, "该需求已解决！");
						} else {

							sendComment("1");
						}
					}
				}
				break;

			default:
				break;
		}

	}


	/**
	 * Runs on the main thread. Message 101 shows the recording time followed by a '"' mark.
	 * Message 102 turns arg1 (position in ms) over arg2 (length in ms) into a percent; for example
	 * 4500 over 9000 gives 50.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 101) {
				tvRecordTime.setText(msg.obj + "\"");
			} else if (msg.what == 102) {
				int progress = (int) (msg.arg1 / (double) msg.arg2 * 100);
				iv_play.setProgress(progress);//根据播放进度更新进度条
			}

		}
	};
	/**
	 * Local player used only for reviewing one's own recording; onDestroy releases it.
	 */
	private MediaPlayer player = new MediaPlayer();

	/**
	 * Stops and resets any current playback, then prepares the file asynchronously and starts it
	 * in onPrepared. When showProgress is true it also drives iv_play through message 102 and the
	 * completion listener.
	 */
	private void playAudio(String path, final boolean showProgress) {

		if (player != null) {
			if (player.isPlaying()) {
				player.stop();//如果播放，停止播放
			}
			player.reset();
		} else {
			player = new MediaPlayer();
		}

		//异步准备音频
		try {
			// If setDataSource throws, prepareAsync is skipped and nothing plays, but the
			// listeners are still attached and the pause icon is still shown.
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}

		//监听播放完毕
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// On completion the play icon returns and the ring is drawn full, then cleared to
				// 0.
				if (showProgress) {

					iv_play.setProgress(100);
					iv_play.setBitmap(getResources().getDrawable(R.drawable.iv_play_start), 5);
					iv_play.setProgress(0);


				}
			}
		});

		//监听准备完毕可播放
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player.start();
				//一开始播放，就要启动一个画进度条的线程
				if (showProgress) {
					// Polls position and duration every 100 ms while playing. An
					// IllegalStateException from a released player ends the thread quietly.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								while (player.isPlaying()) {
									Message message = Message.obtain();
									message.what = 102;
									message.arg1 = player.getCurrentPosition();
									message.arg2 = player.getDuration();
									handler.sendMessage(message);//发送正在播放的消息
									try {
										Thread.sleep(100);//循环获取播放进度
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							} catch (IllegalStateException e) {
								// 播放器已释放
							}
						}
					}).start();
				}

			}
		});

		if (showProgress) {
			// The pause icon appears at once, before preparation finishes.
			iv_play.setBitmap(getResources().getDrawable(R.drawable.iv_play_pause), 0);//切换为暂停图标
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen stops any comment audio playing in the service.
		if (mAudioService != null) {
			mAudioService.resetPlayer();
		}
	}

	/**
	 * 功能描述:发送评论信息
	 * @param isAudio "1"为语音评论，"0"为文字评论
	 */
	private void sendComment(String isAudio) {

		//防止发送两次信息
		btn_release.setEnabled(false);
		// Both send controls stay disabled until the request's callback re-enables them, so a
		// second tap cannot post twice.
		record_sumbit.setEnabled(false);

		Map<String, String> map = new HashMap<String, String>();
		// The typed text is always sent, even with a voice comment; reply_id ties the comment to a
		// parent.
		map.put("content", ed_comment.getText().toString());
		map.put("demand_id", needId);
		map.put("demand_uid", needUid);
		map.put("reply_id", reply_id);


		map.put("isAudio", isAudio);
		if (isAudio.equals("1")) {
			map.put("price", commentPrice);
			// Integer seconds by long division; for example 7800 ms becomes "7".
			map.put("voiceTotal", "" + duration / 1000);
		}

		MyLog.e(map.toString());
		RequestParams params = HttpClient.getRequestParams(map);
		if (isAudio.equals("1")) {
			// If the file is missing, the exception is logged and the request is still posted
			// without audio.
			File audioFile = FileUtil.getFilePath(voiceRecorder.getVoiceFilePath());

			try {
				params.put("audio", audioFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		HttpClient.postAsync("http://www.app-host.example/app/demand/addComment", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				MyLog.e(response + "");
				try {
					// The server's msg is shown; if it is missing, the JSONException skips only
					// the toast and the resets below still run.
					ToastHelper.toast(NeedDetailActivity.this, response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				//恢复发送按钮
				btn_release.setEnabled(true);
				record_sumbit.setEnabled(true);

				// After a send the next comment is top-level again.
				reply_id = "0";
				ed_comment.setText("");
				ed_comment.setHint("请输入评论...");

				//重置布局
				if (isAudio.equals("1")) {



					// Same reset as record_cancel, so the panel is ready for a new recording.
					iv_play.setVisibility(View.GONE);
					mic_image.setVisibility(View.VISIBLE);
					record_cancel.setVisibility(View.GONE);
					record_sumbit.setVisibility(View.GONE);
					tv_msg.setVisibility(View.VISIBLE);

					//重置金额
					commentPrice = "0";
					guobiNum.setText("设置价格");
					tvRecordTime.setText("按住说话");
					llGuobi.setEnabled(true);
					duration = 0;

					//隐藏语音布局
					isVoice = false;
					btnVoice.setImageResource(R.drawable.shuohua);
					rlVoice.setVisibility(View.GONE);
				}

				// Reloads from the first page so the new comment appears.
				reloadData();
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);

				//恢复发送按钮
				btn_release.setEnabled(true);
				record_sumbit.setEnabled(true);

				// On failure the typed text and reply target are cleared as well, but the voice
				// panel and price are kept.
				reply_id = "0";
				ed_comment.setText("");
				ed_comment.setHint("请输入评论...");
			}
		});
	}


	/**
	 * 功能描述:关注用户
	 */
	public void focusUser() {
		// Follows the poster; isFocus and the button change only after the server confirms.
		Map<String, String> map = new HashMap<>();
		map.put("uid", Account.getInstance().getUid());
		map.put("fuid", needUid);
		map.put("type", "1");
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/follow/add", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				isFocus = "1";//关注按钮的状态为取消关注
				upFocusView();

			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);
			}
		});

	}

	/**
	 * 功能描述:取消关注
	 */
	public void deleteFocus() {
		// Unfollows the poster; the state flips back to "0" only on success.
		Map<String, String> map = new HashMap<>();
		map.put("uid", Account.getInstance().getUid());
		map.put("fuid", needUid);
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/follow/del", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {

				isFocus = "0";
				upFocusView();

			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);
			}
		});

	}

	/**
	 * 删除求助
	 */
	private void removeNeed() {
		// Deletes this request. After the toast it closes the screen, unless reading msg throws
		// first.
		Map<String, String> map = new HashMap<String, String>();
		map.put("demandIds", needId);

		MyLog.e(map.toString());
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/demand/delete", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				try {
					ToastHelper.toast(NeedDetailActivity.this, response.getString("msg"));
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);
			}
		});
	}

	/**
	 * 解决求助
	 */
	private void closeNeed() {
		// Marks the request solved on the server. On success, isSolve becomes "1" (which blocks
		// further sends), the menu action hides, and the list rebinds so the header shows solved.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", needId);

		MyLog.e(map.toString());
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/demand/close", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				try {
					ToastHelper.toast(NeedDetailActivity.this, response.getString("msg"));
					isSolve = "1";
					tvBottom1.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);
			}
		});
	}

	/**
	 * 举报求助
	 */
	private void reportNeed() {
		// Reports this request; only the server's message is shown.
		Map<String, String> map = new HashMap<String, String>();
		map.put("demandId", needId);

		MyLog.e(map.toString());
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/report/demandReport", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				try {
					ToastHelper.toast(NeedDetailActivity.this, response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);
			}
		});
	}

	/**
	 * 加入求助客户
	 */
	private void addClient() {
		// Adds the poster as a client of the current user; only the server's message is shown.
		Map<String, String> map = new HashMap<String, String>();
		map.put("client", needUid);

		MyLog.e(map.toString());
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/demand/addClient", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				try {
					ToastHelper.toast(NeedDetailActivity.this, response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);
			}
		});
	}


	/**
	 * 检测语音评论是否已经支付过，已支付则直接播放，否则去支付
	 * @param commentId      评论id
	 * @param toUid          评论者uid
	 * @param position       列表位置
	 * @param price          价格
	 * @param url            语音地址
	 */
	public void commentIsPay(String commentId, String toUid, int position, String price, String url) {
		// Asks the server whether this comment's audio was already bought. If data.isPaid is "1",
		// playback starts and the row is marked for animation; any other value goes to
		// payGoComment.
		Map<String, String> map = new HashMap<String, String>();
		map.put("commentId", commentId);

		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/demand/commentIsPay", params, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				try {
					if (response.getJSONObject("data").getString("isPaid").equals("1")) {
						//已经支付过
						NeedDetailActivity.this.position = position;
						mAudioService.initPlayer(url);
						adapter.notifyDataSetChanged();

					} else {
						payGoComment(commentId, toUid, position, price, url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);
			}
		});
	}

	/**
	 * hudgePay decides the route from the parsed price. A result of 0 opens the top-up screen; any
	 * other result shows a confirm dialog, and 2 adds the note that balance covers any shortfall.
	 * Float.parseFloat throws on non-numeric money.
	 */
	private void payGoComment(final String commentId, final String toUid, final int position, final String money, final String url) {


		int jumpType = GuobiPayHelper.getInstance().hudgePay(Float.parseFloat(money));

		if (jumpType == 0) {
			startActivity(new Intent(this, GuoBiTopUpActivity.class));
		} else {
			SysAlertDialog.buildAlertDialog(this, "确认购买，将扣除您 " + money + " 果币" + (jumpType == 2 ? "，果币不足部分将由余额支付" : ""), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

					// The comment id travels inside a JSON string under "param".
					JSONObject param = new JSONObject();
					try {
						param.put("commentId", commentId);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The order sends the full price as both cost and balancePayMoney, with zero
					// for third-party payment; the remaining codes go through unchanged.
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", Account.getInstance().getUid());
					map.put("param", param.toString());
					map.put("type", "19");
					map.put("isSmart", "1");
					map.put("toUid", toUid);
					map.put("cost", money);
					map.put("balancePayMoney", money);
					map.put("thirdPayMoney", "0");
					map.put("payType", "7");


					// On a successful payment the same path as an already-paid comment runs: mark
					// the row and start playback.
					GuobiPayHelper.getInstance().createOrder(map, new ApplyLiveActivity.ZhiboPayCallBack() {
						@Override
						public void onSuccess() {

							NeedDetailActivity.this.position = position;
							mAudioService.initPlayer(url);
							adapter.notifyDataSetChanged();

						}

						@Override
						public void onFail() {
							showToast("支付失败", false);
						}

					});

				}
			}).show();
		}
	}

	/**
	 * Row 0 is the request header and later rows are comments. Binding reads and writes the
	 * activity's fields directly (reply_id, position, the input views).
	 */
	class NeedDetailAdapter extends PageAdapter<NeedComment, BaseViewHolder> {

		public NeedDetailAdapter(Context context, int pageSize) {
			super(context, pageSize);
		}

		/**
		 * 功能描述:获取数据请求
		 */
		@Override
		protected IDataQuery<NeedComment> getDataQuery() {
			// A fresh query object is returned each call; it writes isFocus and isHideLoad back
			// into the activity.
			return new NeedCommentDataQuery();
		}

		@Override
		protected int getItemLayoutViewId(int position) {
			// Relies on the placeholder added for page 1 so that row 0 is always the header.
			return position == 0 ? R.layout.item_need_datail : R.layout.item_need_comment;
		}

		@Override
		protected BaseViewHolder getVieHolder(View view, int position) {
			return position == 0 ? new NeedDetailViewHolder(view) : new CommentViewHolder(view);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		protected void setViewHanlder(BaseViewHolder viewHolder, final NeedComment entity, final int position) {

			// Recomputed on each bind. The header image and overlay become screen-wide squares,
			// since the height equals the width.
			width = Dimension.getScreenWidth(NeedDetailActivity.this);
			final ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
			if (position == 0) {
				final NeedDetailViewHolder viewHolder1 = (NeedDetailViewHolder) viewHolder;
				viewHolder1.topicText.setText(content);
				viewHolder1.tvResponeNum.setText("已有" + respondNum + "人响应");
				viewHolder1.tv_need_price.setText(price);
				viewHolder1.topicBgImg.setBackground(AppApplication.topicBackgound);

				//显示菊花进度条
				if (isHideLoad) {
					viewHolder1.progressBar.setVisibility(View.GONE);
				} else {
					viewHolder1.progressBar.setVisibility(View.VISIBLE);
				}

				// The downloaded picture is drawn over the shared default background set just
				// above.
				Picasso.with(getContext()).load(pic).into(viewHolder1.topicBgImg);
				viewHolder1.topicBgImg.setLayoutParams(params);
				viewHolder1.topicBgImg.setScaleType(ImageView.ScaleType.FIT_XY);
				viewHolder1.alphaBlack.setLayoutParams(params);
				viewHolder1.alphaBlack.setScaleType(ImageView.ScaleType.FIT_XY);
				// Alpha 80 out of 255 gives a light dark layer for text contrast.
				viewHolder1.alphaBlack.getBackground().setAlpha(80);
				if (isSolve.equals("1")) {
					viewHolder1.tv_need_state.setText("已解决");
					viewHolder1.iv_need_state.setImageResource(R.drawable.img_ok);
				} else {
					viewHolder1.tv_need_state.setText("未解决");
					viewHolder1.iv_need_state.setImageResource(R.drawable.img_time);
				}
				// Tapping the header cancels reply mode: the next comment becomes top-level and
				// the voice button reappears.
				viewHolder1.topicBgImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnVoice.setVisibility(View.VISIBLE);
						btn_release.setEnabled(true);
						reply_id = "0";
						ed_comment.setText("");
						ed_comment.setHint("请输入评论...");
					}
				});


			} else {
				final CommentViewHolder viewHolder1 = (CommentViewHolder) viewHolder;

				// Comment row: avatar, name, text or voice bubble, grade badge, time and optional
				// quoted reply.
				viewHolder1.mine_reply_are.setVisibility(View.VISIBLE);

				Picasso.with(NeedDetailActivity.this).load(User.getUserPic(entity.getComment().getUid(), "big.png")).into(viewHolder1.thumb);

				viewHolder1.user_reply_name.setText(entity.getComment().getUsername());
				// subType "0" is a text comment; any other value shows the voice bubble.
				if (entity.getComment().getSubType().equals("0")) {
					viewHolder1.user_reply_content.setText(entity.getComment().getContent());
					viewHolder1.user_reply_content.setVisibility(View.VISIBLE);
					viewHolder1.rl_voice.setVisibility(View.GONE);
				} else {
					// A price above zero shows the price label and zero or less shows free;
					// parseDouble throws on empty or non-numeric prices.
					if (Double.parseDouble(entity.getComment().getPrice()) > 0) {
						viewHolder1.tv_voice.setText(entity.getComment().getPrice() + "果币无限听");
					} else {
						viewHolder1.tv_voice.setText("免费听");
					}

					// sex "0" picks the blue theme and any other value picks red.
					if (entity.getComment().getSex().equals("0")) {
						viewHolder1.rlVoice.setBackgroundResource(R.drawable.bg_voice_blue);
						viewHolder1.iv_voice.setImageResource(R.drawable.voice_blue3);
						viewHolder1.tv_voice.setTextColor(Color.parseColor("#15b3d5"));
					} else {
						viewHolder1.rlVoice.setBackgroundResource(R.drawable.bg_voice_red);
						viewHolder1.iv_voice.setImageResource(R.drawable.voice_red_3);
						viewHolder1.tv_voice.setTextColor(Color.parseColor("#ff645d"));

					}
					// voiceTotal is shown as seconds with a '"' mark.
					viewHolder1.tvTime.setText(entity.getComment().getVoiceTotal() + "\"");

					viewHolder1.user_reply_content.setVisibility(View.GONE);
					viewHolder1.rl_voice.setVisibility(View.VISIBLE);

				}


				// Only grades "0", "1" and "2" set a badge; other values keep whatever image the
				// recycled view already held.
				if (entity.getComment().getGrade().equals("0")) {
					viewHolder1.vLabel.setImageResource(R.drawable.ic_level_0);
				} else if (entity.getComment().getGrade().equals("1")) {
					viewHolder1.vLabel.setImageResource(R.drawable.ic_level_1);
				} else if (entity.getComment().getGrade().equals("2")) {
					viewHolder1.vLabel.setImageResource(R.drawable.ic_level_2);
				}
				viewHolder1.user_reply_time.setText(DataUtil.getStandardDate(Long.parseLong(entity.getComment().getTime())));

				// A null reply hides the quoted reply area.
				if (entity.getReply() == null) {
					viewHolder1.are_reply.setVisibility(View.GONE);
				} else {
					viewHolder1.are_reply.setVisibility(View.VISIBLE);
					viewHolder1.user_reply_name2.setText(entity.getReply().getUsername() + ":");
					viewHolder1.user_reply_content2.setText(entity.getReply().getContent());
				}

				//播放动画

				if (NeedDetailActivity.this.position == position) {

					// The row matching the activity's position plays its animation. It stops after
					// voiceTotal + 1 seconds (for example "12" gives 13000 ms), then the icon is
					// restored and position is cleared to -1. Integer.parseInt throws if
					// voiceTotal is not an integer.
					if (entity.getComment().getSex().equals("0")) {
						viewHolder1.iv_voice.setImageResource(R.drawable.blue_voice_from_icon);
					} else {
						viewHolder1.iv_voice.setImageResource(R.drawable.red_voice_from_icon);
					}

					voiceAnimation = (AnimationDrawable) viewHolder1.iv_voice.getDrawable();
					voiceAnimation.start();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							voiceAnimation.stop();
							if (entity.getComment().getSex().equals("0")) {
								viewHolder1.iv_voice.setImageResource(R.drawable.voice_blue3);
							} else {
								viewHolder1.iv_voice.setImageResource(R.drawable.voice_red_3);
							}
							NeedDetailActivity.this.position = -1;
						}
					}, (Integer.parseInt(entity.getComment().getVoiceTotal()) + 1) * 1000);
				} else {
					// Rows not playing get the static icon, with red when sex is empty.
					if(!TextUtils.isEmpty(entity.getComment().getSex())){
						if (entity.getComment().getSex().equals("0")) {
							viewHolder1.iv_voice.setImageResource(R.drawable.voice_blue3);
						} else {
							viewHolder1.iv_voice.setImageResource(R.drawable.voice_red_3);
						}
					}else{
						viewHolder1.iv_voice.setImageResource(R.drawable.voice_red_3);
					}

				}

				// Members and the poster can reply to a text comment, but not to their own
				// comment. The reply target and hint are set, and the voice controls hide because
				// replies are text only.
				viewHolder1.user_reply_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if ("1".equals(Account.getInstance().getUser().type) || (needUid.equals(Account.getInstance().getUid()))) {
							if (Account.getInstance().getUid().equals(entity.getComment().getUid())) {
								ToastHelper.toast(NeedDetailActivity.this, "不能评论自己");
								return;
							}
							reply_id = entity.getComment().getId();
							ed_comment.setHint("回复：" + entity.getComment().getUsername());
							// 切换软键盘
							InputMethodManager imm1 = (InputMethodManager) ed_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							btnVoice.setVisibility(View.GONE);
							rlVoice.setVisibility(View.GONE);
						} else {
							ToastHelper.toast(NeedDetailActivity.this, "只有青橙会员才可以评论，快去申请吧");
						}


					}
				});

				// Same rule, but the target is the quoted reply rather than the outer comment;
				// getReply() is non-null only when this area is visible.
				viewHolder1.are_reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if ("1".equals(Account.getInstance().getUser().type) || (needUid.equals(Account.getInstance().getUid()))) {
							if (Account.getInstance().getUid().equals(entity.getReply().getUid())) {
								ToastHelper.toast(NeedDetailActivity.this, "不能评论自己");
								return;
							}
							reply_id = entity.getReply().getId();
							ed_comment.setHint("回复：" + entity.getReply().getUsername());
							// 切换软键盘
							InputMethodManager imm1 = (InputMethodManager) ed_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							btnVoice.setVisibility(View.GONE);
							rlVoice.setVisibility(View.GONE);
						} else {
							ToastHelper.toast(NeedDetailActivity.this, "只有青橙会员才可以评论，快去申请吧");
						}

					}
				});

				// Avatar opens a chat with the commenter, except for one's own comment.
				viewHolder1.thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!entity.getComment().getUid().equals(Account.getInstance().getUid())) {
							Intent intent = new Intent(NeedDetailActivity.this, ChatActivity.class);
							intent.putExtra("uid", entity.getComment().getUid());
							startActivity(intent);

						} else {
							showToast("不能和自己倾诉哦~", false);
						}
					}
				});

				// With a voice URL present, audio plays directly when it is free or one's own;
				// otherwise commentIsPay checks payment. The condition groups as (price present
				// and <= 0) OR own comment. For example, price "0" plays, and price "2" on someone
				// else's comment goes to commentIsPay.
				viewHolder1.rlVoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!TextUtils.isEmpty(entity.getComment().getVoiceUrl())) {


							//免费，或者是自己的
							if (!TextUtils.isEmpty(entity.getComment().getPrice()) && (Double.parseDouble(entity.getComment().getPrice()) <= 0) || entity.getComment().getUid().equals(Account.getInstance().getUid())) {
								NeedDetailActivity.this.position = position;
								mAudioService.initPlayer(entity.getComment().getVoiceUrl());
								adapter.notifyDataSetChanged();
							} else {//需要支付

								commentIsPay(entity.getComment().getId(), entity.getComment().getUid(), position, entity.getComment().getPrice(), entity.getComment().getVoiceUrl());

							}
						}
					}
				});


				// Tapping the voice area outside the bubble sets the reply target, with the same
				// rules as a text tap.
				viewHolder1.rl_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if ("1".equals(Account.getInstance().getUser().type) || (needUid.equals(Account.getInstance().getUid()))) {
							if (Account.getInstance().getUid().equals(entity.getComment().getUid())) {
								ToastHelper.toast(NeedDetailActivity.this, "不能评论自己");
								return;
							}
							reply_id = entity.getComment().getId();
							ed_comment.setHint("回复：" + entity.getComment().getUsername());
							// 切换软键盘
							InputMethodManager imm1 = (InputMethodManager) ed_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							btnVoice.setVisibility(View.GONE);
							rlVoice.setVisibility(View.GONE);
						} else {
							ToastHelper.toast(NeedDetailActivity.this, "只有青橙会员才可以评论，快去申请吧");
						}

					}
				});

			}
		}
	}


	/**
	 * Holds the header row's views: picture, overlay, request text, state, price, response count
	 * and spinner.
	 */
	class NeedDetailViewHolder extends BaseViewHolder {
		ImageView topicBgImg;
		TextView topicText, tv_need_state;
		ImageView alphaBlack, iv_need_state;
		TextView tvResponeNum;
		TextView tv_need_price;
		ProgressBar progressBar;

		public NeedDetailViewHolder(View view) {
			super(view);
			topicBgImg = (ImageView) view.findViewById(R.id.topicBgImg);
			alphaBlack = (ImageView) view.findViewById(R.id.alphaBlack);
			iv_need_state = (ImageView) view.findViewById(R.id.iv_need_state);
			topicText = (TextView) view.findViewById(R.id.topicText);
			tv_need_state = (TextView) view.findViewById(R.id.tv_need_state);
			tv_need_price = (TextView) view.findViewById(R.id.tv_need_price);
			tvResponeNum = (TextView) view.findViewById(R.id.tvResponeNum);
			progressBar = (ProgressBar) view.findViewById(R.id.loadingBar);
		}
	}

	/**
	 * Holds one comment row's views, including the voice bubble and the quoted-reply area.
	 */
	class CommentViewHolder extends BaseViewHolder {
		RelativeLayout rl_voice;
		TextView tv_voice, tvTime;
		XCRoundRectImageView thumb;
		TextView user_reply_name;
		TextView user_reply_content;
		TextView user_reply_time;
		LinearLayout are_reply;
		TextView user_reply_name2;
		TextView user_reply_content2;
		ImageView vLabel;
		ImageView iv_voice;
		RelativeLayout rlVoice, mine_reply_are;

		public CommentViewHolder(View view) {
			super(view);
			rl_voice = (RelativeLayout) view.findViewById(R.id.rl_voice);
			tv_voice = (TextView) view.findViewById(R.id.tv_voice);
			tvTime = (TextView) view.findViewById(R.id.tvTime);
			thumb = (XCRoundRectImageView) view.findViewById(R.id.thumb);
			user_reply_name = (TextView) view.findViewById(R.id.user_reply_name);
			user_reply_content = (TextView) view.findViewById(R.id.user_reply_content);
			user_reply_time = (TextView) view.findViewById(R.id.user_reply_time);
			are_reply = (LinearLayout) view.findViewById(R.id.are_reply);
			user_reply_name2 = (TextView) view.findViewById(R.id.user_reply_name2);
			user_reply_content2 = (TextView) view.findViewById(R.id.user_reply_content2);
			vLabel = (ImageView) view.findViewById(R.id.vLabel);
			iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
			rlVoice = (RelativeLayout) view.findViewById(R.id.rlVoice);
			mine_reply_are = (RelativeLayout) view.findViewById(R.id.mine_reply_are);
		}
	}

	private AudioPlayService mAudioService;
	private boolean mBound = false;
	/**
	 * Adapter index of the row whose voice animation should run; -1 means none. Playback paths set
	 * it and the animation's delayed stop clears it.
	 */
	private int position = -1;
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// The cast works only because AudioPlayService returns a LocalBinder for a local bind.
			AudioPlayService.LocalBinder binder = (AudioPlayService.LocalBinder) service;
			mAudioService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; mAudioService keeps its old reference.
			mBound = false;
		}
	};

	/**
	 * 功能描述:问题评论的分页数据请求，第一页时先插入头部的问题详情项
	 */
	class NeedCommentDataQuery implements IDataQuery<NeedComment> {
		/**
		 * The synchronous query is not implemented; paging goes through queryAsync.
		 */
		@Override
		public List<NeedComment> query(int page, int pageSize) {
			return null;
		}

		@Override
		public void queryAsync(final int page, int pageSize, final IQueryDataResponse<List<NeedComment>> iResponse) {


			// On page 1 an empty NeedComment is added before the request, so the header row exists
			// at position 0 ahead of the comments.
			if (page == 1) {
				adapter.addItem(new NeedComment());
			}

			Map<String, String> map = new HashMap<String, String>();
			map.put("id", needId);
			// The server page size is fixed at 10 here, whatever pageSize the adapter passes in.
			map.put("pageSize", String.valueOf(10));
			map.put("page", String.valueOf(page));


			MyLog.e(map.toString());
			RequestParams params = HttpClient.getRequestParams(map);
			HttpClient.postAsync("http://www.app-host.example/app/demand/commentList", params, new HttpResponseHandler() {
				@Override
				protected void onSuccess(JSONObject response) {
					List<NeedComment> list = new ArrayList<NeedComment>();

					MyLog.e(response + "");
					try {
						JSONObject data = response.getJSONObject("data");
						// Every page refreshes the follow state, so the button reflects the latest
						// response.
						isFocus = data.getString("isFocus");
						// 如果有数据
						if (data.getInt("count") > 0) {
							JSONArray jsa = data.getJSONArray("list");

							for (int i = 0; i < jsa.length(); ++i) {
								NeedComment comment = new NeedComment();
								comment.parse(jsa.getJSONObject(i));
								list.add(comment);
							}
						}


						// The flag is set before onSuccess hands the list to the adapter, so the
						// rebinding header hides its spinner.
						isHideLoad = true;
						iResponse.onSuccess(list);

						upFocusView();

						ptrListView.onRefreshComplete();
					} catch (JSONException e) {
						// On malformed data iResponse is never called, and only the refresh
						// indicator is ended.
						showToast("数据类型错误", false);
						ptrListView.onRefreshComplete();
					}

				}

				@Override
				protected void onFail(Throwable error, String code, String msg) {
					showToast(msg, false);
					ptrListView.onRefreshComplete();

				}
			});
		}
	}

	/**
	 * Ends the pull indicator whether the adapter reports success or failure; the query's own
	 * callbacks also end it.
	 */
	private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
		@Override
		public void onDataQuerySuccess(int retSize) {

			//通知ptrlistview刷新已经完毕
			ptrListView.onRefreshComplete();

		}

		@Override
		public void onDataQueryFail(String msg) {

			//通知ptrlistview刷新已经完毕
			ptrListView.onRefreshComplete();

		}
	};
}
