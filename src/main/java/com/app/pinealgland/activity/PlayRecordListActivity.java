/*
 * Shows one recorded audio item as a player row above a paged comment list, and drives playback in
 * MediaPlayerService purely through broadcasts. onCreate reads the item id from a view link or
 * from extras, starts the service and posts getAudioInfo. When that returns, isReady is set and
 * the first comment page is requested. From then on the nested PlayerAdapter binds row 0 as the
 * player and the other rows as comments or as the detail text. MsgReceiver applies the service's
 * progress, start and finish events to the shared fields progress, isPlaying and mViewHolder.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.down.util.DownUtil;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.AudioEntity;
import com.app.pinealgland.entity.CommentEntity;
import com.app.pinealgland.entity.StationListEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.model.Down;
import com.app.pinealgland.service.MediaPlayerService;
import com.app.pinealgland.utils.DataUtil;
import com.app.pinealgland.utils.ShareHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordListActivity extends BaseActivity {
	/**
	 * Broadcast action names exchanged with MediaPlayerService; CLOSE_MEDIA is both sent by
	 * closeService and received by MsgReceiver, which finishes the screen.
	 */
	public static final String SEND_PLATER = "send_player";
	public static final String SEND_PLAYER_FINISH = "media_finish";
	public static final String CLOSE_MEDIA = "close";
	public static final String PAUSE_MEDIA = "pause_media";
	public static final String STOP_MEDIA = "stop";
	public static final String CLICK_PLAYER = "click_player";
	public static final String SEEKBAR_PAOGRESS = "seekbar_progress";
	/**
	 * Request code for GiftPlayTourActivity; a RESULT_OK under it reloads the audio info.
	 */
	private final int PLAY_TOUR = 1158;
	private AudioEntity mAudioEntity;
	/** 是否准备好 */
	private boolean isReady;
	/** 评论列表请求是否已结束 */
	private boolean isRequestSuccess = true;
	/** 是否点击详情 */
	private boolean isDetail;
	private String strId, strCategory;
	private PlayerAdapter.MsgReceiver msgReceiver;
	public boolean isPlaying;
	/**
	 * Playback position in milliseconds, so it can feed SeekBar progress and a Chronometer base
	 * directly.
	 */
	private int progress = 0;
	public String mid;
	/**
	 * commentList holds every comment shown in comment mode and is what the comment tab re-adds
	 * after leaving detail mode; addList only collects locally posted comments.
	 */
	private List<CommentEntity> addList = new ArrayList<CommentEntity>();
	private List<CommentEntity> commentList = new ArrayList<CommentEntity>();
	/**
	 * Set only by a user pause; updateView uses it to tell a paused item apart from one that has
	 * not started, which it plays automatically.
	 */
	public boolean isPause;

	private boolean isComplete;

	StationListEntity stationEntity;
	private PullToRefreshListView ptrListView;
	private PlayerAdapter adapter;

	private LinearLayout lv_comment;
	private EditText edt_comment;
	private String strReplyName = "", strReplyID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_record_list);
		// Static link the service uses to reach this screen; onDestroy clears it only while it
		// still points here.
		MediaPlayerService.mActivity = this;
		initPtrListView();
		initCommentLayout();

		// A view intent carries the id as the query parameter "id"; other launches must put "id"
		// in the extras or the screen finishes at once.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) ) {
			Uri uri = getIntent().getData();
			if(uri != null){
				strId = uri.getQueryParameter("id");
			}
        } else {
			if (getIntent().getParcelableExtra("entity") != null) {
				stationEntity = getIntent().getParcelableExtra("entity");
			}
			if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
				strId = getIntent().getStringExtra("id");
			} else {
				finish();
			}
			strCategory = getIntent().getStringExtra("isCategory");
		}
		// Starting the service here lets the CLICK_PLAYER broadcast sent by play() find a
		// receiver.
		Intent intent = new Intent(this, MediaPlayerService.class);
		startService(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any half-started reply is dropped when the screen returns, and the hint goes back to the
		// default prompt.
		strReplyName = "";
		strReplyID ="";
		// While playing, rebinding row 0 re-attaches the player controls to the current playback
		// state.
		if (isPlaying) {
			adapter.notifyDataSetChanged();
		}
		edt_comment.setHint("我来说两句...");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PLAY_TOUR:
				getAudioInfo();
				break;
			}
		}
	}

	private void initCommentLayout() {
		lv_comment = (LinearLayout) findViewById(R.id.layout_comment);
		edt_comment = ((EditText) findViewById(R.id.ed_comment));
		// Caps the comment at 200 characters by truncating; the setText call re-enters
		// afterTextChanged with exactly 200 characters, so the cap does not recurse.
		edt_comment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() > 200) {
					showToast("最少输入一个中文最多输入200个数字", false);
					edt_comment.setText(edt_comment.getText().toString()
							.subSequence(0, 200));
				}
			}
		});

		edt_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_comment.setFocusable(true);
				edt_comment.setFocusableInTouchMode(true);
				edt_comment.requestFocus();
			}
		});
		Button btn_comment = (Button) findViewById(R.id.releaseBtn);
		btn_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = edt_comment.getText().toString();
				if (TextUtils.isEmpty(content)) {
					showToast("请输入评论", false);
				} else {
					// In reply mode the visible hint (the reply prefix plus name, set in
					// onItemClick) is prepended to the text, so the posted content names the
					// replied user.
					if (!TextUtils.isEmpty(strReplyID)) {
						addComment(edt_comment.getHint().toString() + content);
						edt_comment.setHint("我来说两句...");
					}else{
						addComment(content);
					}
				}
				// Text and hint are cleared even when nothing was sent; onResume or the next reply
				// click restores a hint.
				edt_comment.setText("");
				edt_comment.setHint("");
				hideKeyBoard();
			}
		});
	}

	private void initPtrListView() {
		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
		// The list stays disabled until the service reports that playback started (SEND_PLATER in
		// MsgReceiver).
		ptrListView.setEnabled(false);
		// Page size is 20; the adapter registers the broadcast receiver in its constructor.
		adapter = new PlayerAdapter(this, 20);
		ptrListView.setAdapter(adapter);
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only pull-up is wired: it loads the next comment page through PlayerDataQuery.
				if (refreshView.getState().equals(
						PullToRefreshBase.State.REFRESHING))
					adapter.queryDataAsync(mQueryCallback);
			}
		});
		ptrListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 1 is skipped as the player row, because the pull-to-refresh
						// header shifts list positions by one against adapter index 0. In detail
						// mode, clicks are ignored.
						if (position != 1 && !isDetail) {
							CommentEntity entity = (CommentEntity) parent
									.getItemAtPosition(position);
							strReplyName = entity.getUserInfo().getName();
							strReplyID = entity.getId();
							edt_comment.setFocusable(true);
							edt_comment.setFocusableInTouchMode(true);
							edt_comment.requestFocus();
							edt_comment.setHint("回复 "+strReplyName+":");
						}
					}
				});
		
		// Posted rather than called directly because strId is assigned later in onCreate, after
		// initPtrListView returns; the posted run comes after onCreate completes.
		new Handler().postAtTime(new Runnable() {
            
            @Override
            public void run() {
                getAudioInfo();
            }
        }, 1000);
		
		// Placeholder entity for adapter index 0, which is always bound as the player row.
		adapter.addItem(new CommentEntity());
	}

	private void queryData() {
		adapter.refleshAsync(mQueryCallback);
	}

	/**
	 * Posts the comment and shows it right away. The server id is filled in on success, and on
	 * failure the optimistic entry is removed from both lists and the adapter.
	 */
	private void addComment(String content) {
		final CommentEntity entity = new CommentEntity();
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", String.valueOf(Account.getInstance().getUid()));
		map.put("topic_id", strId);
		map.put("type", 1 + "");
		map.put("content", String.valueOf(content));
		if(isReply()) {
			map.put("reply_id", strReplyID);
			// The reply target is consumed by this one post, so the next comment is top-level
			// unless a row is clicked again.
			strReplyID = "";
		}
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-server.example/app/topic/addComment", params,
				new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {
						try {
							JSONObject data = response.getJSONObject("data");
							entity.setId(data.getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onFail(Throwable error, String code, String msg) {
						showToast(String.valueOf("评论失败！"), false);
						addList.remove(entity);
						commentList.remove(entity);
						adapter.remove(entity);
						adapter.notifyDataSetChanged();
					}
				});
		// Runs right after the request is queued, so the local row appears before the server
		// answers.
		addLocalCommentList(entity, content);
	}

	private void addLocalCommentList(CommentEntity entity, String content) {
		entity.setContent(content);
		CommentEntity.UserInfo userInfo = new CommentEntity.UserInfo();
		userInfo.setPic(Account.getInstance().getPic());
		userInfo.setName(Account.getInstance().getUsername());
		entity.setUserInfo(userInfo);
		// The timestamp is passed in seconds, e.g. 1000000000000 ms becomes 1000000000.
		entity.setTime(DataUtil.format(System.currentTimeMillis() / 1000));
		entity.setUid(Account.getInstance().getUid());
		addList.add(entity);
		commentList.add(entity);
		adapter.addItem(entity);
	}
	
	private boolean isReply() {
		return !TextUtils.isEmpty(strReplyID);
	}

	/**
	 * Loads the audio metadata. Success parses it into mAudioEntity, marks isReady, fetches the
	 * first comment page and publishes the entity globally. Any failure, including a JSON error
	 * routed into onFail, shows a non-cancelable alert whose button finishes the screen.
	 */
	public void getAudioInfo() {
		showLoadingDialog();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", strId);
		if (!TextUtils.isEmpty(strCategory)) {
			map.put("isCategory", strCategory);
		}
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-server.example/app/zhibo/getAudio", params,
				new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {
						mAudioEntity = new AudioEntity();
						try {
							mAudioEntity.parse(response.getJSONObject("data"));
							cancelLoadingDialog();
							isReady = true;
							queryData();
							AppApplication.entity = mAudioEntity;
						} catch (JSONException e) {
							e.printStackTrace();
							cancelLoadingDialog();
							onFail(e, null, null);
						}
					}

					@Override
					protected void onFail(Throwable error, String code, String msg) {
						ptrListView.onRefreshComplete();
						PGAlertDialog dialog = PGAlertDialog.buildAlert(PlayRecordListActivity.this, "网络出错", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						dialog.setCancelable(false);
						dialog.show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver was registered once in the PlayerAdapter constructor, and the pending
		// progress updates are removed so they stop touching the views.
		unregisterReceiver(msgReceiver);
		adapter.handler.removeCallbacks(adapter.updateThread);
		// Next and previous start a new instance that sets mActivity in its own onCreate, so the
		// old instance must not null out the new one's reference.
		if (MediaPlayerService.mActivity == this) {
			MediaPlayerService.mActivity = null;
		}
	}

	/**
	 * 告诉service关闭
	 */
	private void closeService() {
		sendBroadcast(new Intent(CLOSE_MEDIA));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the comment state and finishes, consuming the key without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			addList.clear();
			isDetail = false;
			commentList.clear();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	class PlayerAdapter extends PageAdapter<CommentEntity, BaseViewHolder> {
		PlayerViewHolder mViewHolder;
		Animation rotate;
		Handler handler = new Handler();
		// Every second it re-applies the seek bar: the max is the total seconds times 1000 (total
		// "90" gives 90000) while playing, and progress comes from the last service broadcast.
		// Removing callbacks before postDelayed keeps a single pending repeat even when several
		// starts overlap.
		Runnable updateThread = new Runnable() {
			
			@Override
			public void run() {
				if (isPlaying) {
					if (!TextUtils.isEmpty(mAudioEntity.getTotal())) {
						mViewHolder.sb.setMax(Integer.parseInt(mAudioEntity.getTotal()) * 1000);
					}
				}
				mViewHolder.sb.setProgress(progress);
				handler.removeCallbacks(updateThread);
				handler.postDelayed(updateThread, 1000);
			}
		};

		// The msgReceiver null check means registration happens once per activity; the action
		// "com.app.zhihui.service.RECEIVER" carries the periodic progress and playing flag.
		public PlayerAdapter(Context context, int pageSize) {
			super(context, pageSize);

			// Activity 加载是只执行一次
			if (msgReceiver == null) {
				msgReceiver = new MsgReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.app.zhihui.service.RECEIVER");
				intentFilter.addAction(SEND_PLATER);// 加载完
				intentFilter.addAction(SEND_PLAYER_FINISH);
				intentFilter.addAction(CLOSE_MEDIA);
				registerReceiver(msgReceiver, intentFilter);
			}
		}

		@Override
		protected IDataQuery<CommentEntity> getDataQuery() {
			return new PlayerDataQuery();
		}

		@Override
		protected int getItemLayoutViewId(int position) {
			// Index 0 is the player layout and every other index is a comment or detail row;
			// getVieHolder follows the same split.
			return position == 0 ? R.layout.item_player
					: R.layout.item_home_in_comment;
		}

		@Override
		protected BaseViewHolder getVieHolder(View view, int position) {
			return position == 0 ? new PlayerViewHolder(view) : new CommentViewHolder(view);
		}
		
        public class MsgReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Periodic service status; these values are only stored here and are applied by
				// updateThread and updateView.
				if (action.equals("com.app.zhihui.service.RECEIVER")) {
					progress = intent.getIntExtra("progress", 0);
					isPlaying = intent.getBooleanExtra("isPlaying", false);
				} else if (action.equals(SEND_PLATER)) {
					// Playback has started, so the controls that play() disabled are re-enabled.
					// The Chronometer base is moved back by progress, e.g. 30000 ms shows 00:30.
					// The current id is saved as media_id and the update loop starts.
					mViewHolder.bt_play.setEnabled(true);
					mViewHolder.sb.setEnabled(true);
					ptrListView.setEnabled(true);
					mViewHolder.leftRotate.startAnimation(rotate);
					mViewHolder.rightRotate.startAnimation(rotate);
					mViewHolder.bt_play.setImageResource(R.drawable.record_pause);
					mViewHolder.et_time.setBase(SystemClock.elapsedRealtime() - progress);
					mViewHolder.et_time.start();
					isPlaying = true;
					SharePref.getInstance().saveString("media_id", mAudioEntity.getId());
					new Thread(updateThread).start();
				} else if (action.equals(SEND_PLAYER_FINISH)) {
					if (mViewHolder != null) {
						isComplete = true;
						if (mViewHolder != null) {
							mViewHolder.et_time.setBase(SystemClock
									.elapsedRealtime() - progress);
							mViewHolder.et_time.stop();
							mViewHolder.rightRotate.clearAnimation();
							mViewHolder.leftRotate.clearAnimation();
							mViewHolder.bt_play
									.setImageResource(R.drawable.record_play);
							mViewHolder.sb.setProgress(0);
						}

						// After a finish, progress is set to the full length in ms, e.g. total
						// "120" gives 120000.
						if (!TextUtils.isEmpty(mAudioEntity.getTotal())) {
							progress = Integer.parseInt(mAudioEntity.getTotal()) * 1000;
						}
						isPlaying = false;
					}
				} else if (action.equals(CLOSE_MEDIA)) {
					AppApplication.entity = null;
					finish();
				}
			}
        }
        
		@Override
		protected void setViewHanlder(
				final BaseViewHolder viewHolder, final CommentEntity entity, final int position) {
			// Row 0 is bound only after getAudioInfo succeeded; before that, no row of either kind
			// is bound. mViewHolder is captured here, and every control method and the receiver
			// use it.
			if (position == 0 && isReady) {
				final PlayerViewHolder playerViewHolder = (PlayerViewHolder) viewHolder;
				mViewHolder = playerViewHolder;
				playerViewHolder.listenerName.setText(mAudioEntity.getUsername());
				playerViewHolder.userName.setText(mAudioEntity.getSubUsername());
				Picasso.with(getContext()).load(mAudioEntity.getBack_pic())
						.into(playerViewHolder.playerBg);
				Picasso.with(getContext()).load(mAudioEntity.getUserIcon().getSmall())
						.into(mViewHolder.listenerThumb);
				mViewHolder.listenerThumb.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intentZone = new Intent(PlayRecordListActivity.this, NewZoneActivity.class);
						intentZone.putExtra("uid", mAudioEntity.getUid());
						startActivity(intentZone);
					}
				});

				Picasso.with(getContext()).load(mAudioEntity.getSubUserIcon().getSmall())
						.into(mViewHolder.userThumb);

				if (commentList.size() < 1 && !isDetail) {
					playerViewHolder.lv_no_comment.setVisibility(View.VISIBLE);
				} else {
					playerViewHolder.lv_no_comment.setVisibility(View.GONE);
				}

				// Sub_pic values "1", "2" and "3" replace the downloaded thumbnail with a fixed
				// drawable.
				if (mAudioEntity.getSub_pic().equals("1")) {
					mViewHolder.userThumb.setImageResource(R.drawable.record_player_man);
				}
				if (mAudioEntity.getSub_pic().equals("2")) {
					mViewHolder.userThumb.setImageResource(R.drawable.record_player_women);
				}
				if (mAudioEntity.getSub_pic().equals("3")) {
					mViewHolder.userThumb.setImageResource(R.drawable.record_player_qunzhong);
				}
				mViewHolder.recordTitle.setText(mAudioEntity.getTopic());
				long last = 0;
				if (!TextUtils.isEmpty(mAudioEntity.getTotal())) {
					last = Long.parseLong(mAudioEntity.getTotal());
				}
				// Total seconds are shown as minutes and seconds, e.g. 125 gives Date(125000) and
				// "02:05".
				final SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				mViewHolder.sumTime.setText(sdf.format(new Date(last * 1000)));
				mViewHolder.iv_play_tour.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PlayRecordListActivity.this, GiftPlayTourActivity.class);
						intent.putExtra("toUid", mAudioEntity.getUid());
						intent.putExtra("subId", mAudioEntity.getId());
						intent.putExtra("type", "4");
						// Started for a result so a successful return under PLAY_TOUR reloads the
						// info and picks up any changed text.
						startActivityForResult(intent, PLAY_TOUR);
					}
				});
				mViewHolder.tv_play_tour_content.setText(mAudioEntity.getText());
				mViewHolder.tv_play_tour_content.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The gift list opens only when text status is "1".
						if ("1".equals(mAudioEntity.getTextStatus())) {
							Intent intent = new Intent(PlayRecordListActivity.this, DiantaiGiftListActivity.class);
							intent.putExtra("id", mAudioEntity.getId());
							startActivity(intent);
						}
					}
				});
				rotate = AnimationUtils.loadAnimation(getContext(),R.anim.listener_playing_rotate);
				LinearInterpolator lir = new LinearInterpolator();
				rotate.setInterpolator(lir);
				
				if (AppApplication.entity != null) {
					mid = AppApplication.entity.getId();
				}
				// A different item was played last (saved media_id differs from the global
				// entity's id), so the local state is reset and the service is told to stop before
				// updateView decides whether to play.
				if (!TextUtils.isEmpty(SharePref.getInstance().getString("media_id")) 
						&& !SharePref.getInstance().getString("media_id").equals(mid)) {
					progress = 0;
					isPlaying = false;
					sendBroadcast(new Intent(STOP_MEDIA));
				}

				// Either resumes the playing UI or, unless the user paused, starts this item
				// automatically through play().
				updateView();
				mViewHolder.sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only drags by the user are sent to the service as a millisecond
						// position; progress set by updateThread is not echoed back. The
						// Chronometer is rebased to the bar's new position.
						if (fromUser) {
							Intent intent = new Intent(SEEKBAR_PAOGRESS);
							intent.putExtra(SEEKBAR_PAOGRESS, progress);
							sendBroadcast(intent);
							mViewHolder.et_time.setBase(SystemClock.elapsedRealtime() - mViewHolder.sb.getProgress());
							if (isPlaying) {
								mViewHolder.et_time.start();
							}
						}
					}
				});
				
				playerViewHolder.nextBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// An equal next id is treated as the end of the list. Otherwise
								// the state is reset, the new id is saved and the current audio is
								// stopped. This screen is then replaced by a new instance for that
								// id.
								if (strId.equals(mAudioEntity.getNextId())) {
									showToast("没有更多了",false);
								} else {
									isComplete = false;
									addList.clear();
									commentList.clear();
									isDetail = false;
									isPause = false;
									mViewHolder.sb.setEnabled(false);
									strId = mAudioEntity.getNextId();
									SharePref.getInstance().saveString("media_id", strId);
									sendBroadcast(new Intent(STOP_MEDIA));
									((Activity)getContext()).finish();
									Intent intent = new Intent(getContext(), PlayRecordListActivity.class);
									intent.putExtra("id",mAudioEntity.getNextId());
									getContext().startActivity(intent);
								}
							}
						});

				playerViewHolder.preBtn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Same sequence as the next button, using the previous id.
								if (strId.equals(mAudioEntity.getPreId())) {
									showToast("没有更多了",false);
								} else {
									isComplete = false;
									addList.clear();
									commentList.clear();
									isDetail = false;
									isPause = false;
									mViewHolder.sb.setEnabled(false);
									strId = mAudioEntity.getPreId();
									SharePref.getInstance().saveString("media_id", strId);
									sendBroadcast(new Intent(STOP_MEDIA));
									((Activity)getContext()).finish();
									Intent intent = new Intent(getContext(), PlayRecordListActivity.class);
									intent.putExtra("id",mAudioEntity.getPreId());
									getContext().startActivity(intent);
								}
							}
						});
				playerViewHolder.bt_play
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Toggles on the local isPlaying flag; pause() and play() only
								// send broadcasts, and the service reports the real state back.
								isComplete = false;
								if (isPlaying) {
									isPause = true;
									isPlaying = false;
									pause();
								} else {
									isPause = false;
									isPlaying = true;
									play();
								}
							}
						});
				playerViewHolder.shareBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Share type "6" is sent for this audio; the counting call's
								// result is ignored.
								countShare(Account.getInstance().getUid(), mAudioEntity.getId(), "6");
								ShareHelper.getInstance().shareAudio(PlayRecordListActivity.this, mAudioEntity.getId(),mAudioEntity.getTopic());
							}
						});

				playerViewHolder.stopBtn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// Clears the comment state, asks the service to close, then
								// finishes.
								addList.clear();
								commentList.clear();
								isDetail = false;
								mViewHolder.sb.setEnabled(false);
								closeService();
								((Activity)getContext()).finish();
							}
						});
				playerViewHolder.commentBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Leaving detail mode: the detail placeholder is removed, the
								// saved comments are re-added, paging from the end is restored and
								// the input bar is shown again.
								if (isDetail) {
									ptrListView.setEnabled(true);
									ptrListView.setClickable(true);
									isDetail = false;
									adapter.removeData(1,2);
									adapter.addItem(commentList);
									ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
									lv_comment.setVisibility(View.VISIBLE);
								}
							}
						});

				playerViewHolder.detailBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								playerViewHolder.lv_no_comment
										.setVisibility(View.GONE);
								// Entering detail mode: every comment row is removed and one blank
								// entity is added. With isDetail set, that row renders the detail
								// text instead of a comment. Paging and the input bar are turned
								// off.
								if (!isDetail) {
									ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
									isDetail = true;
									for (int i = 0; i < commentList.size(); i++) {
										adapter.remove(commentList.get(i));
									}
									CommentEntity e = new CommentEntity();
									adapter.addItem(e);
									lv_comment.setVisibility(View.GONE);
								}
							}
						});
				
			} else {
				if (isReady) {
					final CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
					commentViewHolder.are_zan.setVisibility(View.GONE);
					commentViewHolder.comemt_type.setVisibility(View.GONE);
					if (!isDetail) {
						commentViewHolder.tv_date.setText(entity.getTime());
						commentViewHolder.commentArea
								.setVisibility(View.VISIBLE);
						commentViewHolder.lv_detail.setVisibility(View.GONE);
						commentViewHolder.commentArea
								.setBackgroundColor(getContext().getResources()
										.getColor(R.color.record_color));
						// A comment with no user info or no picture throws here and falls back to
						// the default avatar.
						try {
							Picasso.with(getContext())
									.load(entity.getUserInfo().getPic().getSmall())
									.into(commentViewHolder.thumb);
						} catch (Exception e) {
							Picasso.with(getContext())
									.load(R.drawable.default_avatar)
									.into(commentViewHolder.thumb);
						}
						commentViewHolder.thumb.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intentZone = new Intent(PlayRecordListActivity.this, NewZoneActivity.class);
								intentZone.putExtra("uid", entity.getUid());
								startActivity(intentZone);
							}
						});
						commentViewHolder.tv_name.setText(entity.getUserInfo().getName());
						commentViewHolder.tv_louzhuLabel.setVisibility(View.GONE);
						commentViewHolder.tv_content.setText(entity.getContent());
					} else {
						commentViewHolder.commentArea.setVisibility(View.GONE);
						commentViewHolder.lv_detail.setVisibility(View.VISIBLE);
						commentViewHolder.tv_detail.setText(mAudioEntity.getDetail());
					}
				}
			}
		}
		// While playing, it restores the spinning thumbnails, the Chronometer and the update loop.
		// When neither playing nor paused, it resets the controls from progress and total and
		// calls play(), which starts the item on first display.
		private void updateView() {
			if (isPlaying) {
				mViewHolder.rightRotate.setAnimation(rotate);
				mViewHolder.leftRotate.setAnimation(rotate);
				mViewHolder.et_time.setBase(SystemClock.elapsedRealtime() - progress);
				mViewHolder.et_time.start();
				mViewHolder.bt_play.setImageResource(R.drawable.record_pause);
				new Thread(updateThread).start();
			} else {
				if (!isPause) {
					mViewHolder.et_time.setBase(SystemClock.elapsedRealtime()- progress);
					mViewHolder.et_time.stop();
					if (!TextUtils.isEmpty(mAudioEntity.getTotal())) {
						mViewHolder.sb.setMax(Integer.parseInt(mAudioEntity.getTotal()) * 1000);
					}
					mViewHolder.sb.setProgress(progress);
					mViewHolder.bt_play.setImageResource(R.drawable.record_play);
					mViewHolder.sb.setEnabled(false);
					mViewHolder.leftRotate.clearAnimation();
					mViewHolder.rightRotate.clearAnimation();
					play();
				}
			}
		}
		
		private void countShare(String uid,String toid,String type){
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", uid);
			map.put("toId", toid );
			map.put("type", type);
			RequestParams params = HttpClient.getRequestParams(map);
			HttpClient.postAsync("http://www.app-server.example/app/userZone/countShare", params,
					new HttpResponseHandler() {
						@Override
						protected void onSuccess(JSONObject response) {
						}

						@Override
						protected void onFail(Throwable error, String code, String msg) {
						}
					});   
		}
		// Updates the controls for a paused state and tells the service by broadcast; isPlaying
		// has already been cleared by the caller.
		private void pause(){
			mViewHolder.bt_play.setImageResource(R.drawable.record_play);
			mViewHolder.sb.setEnabled(false);
			mViewHolder.et_time.stop();
			mViewHolder.leftRotate.clearAnimation();
			mViewHolder.rightRotate.clearAnimation();
			Intent intent = new Intent(PAUSE_MEDIA);
			sendBroadcast(intent);
		}
		
		// The play button stays disabled until the service answers with SEND_PLATER. When a
		// downloaded copy exists, the url is set to the id for local playback. The entity is sent
		// with CLICK_PLAYER and also published as the global current entity.
		private void play() {
			mViewHolder.sb.setEnabled(true);
			mViewHolder.bt_play.setImageResource(R.drawable.record_pause);
			mViewHolder.bt_play.setEnabled(false);
			if (Down.queryPath(mAudioEntity.getId()) != null) {
				mAudioEntity.setUrl(mAudioEntity.getId());
				showToast("本地播放", false);
			}
			AppApplication.entity = mAudioEntity;
			Intent intent = new Intent(CLICK_PLAYER);
			intent.putExtra("entity", mAudioEntity);
			sendBroadcast(intent);
		}
		
		
	}

	/**
	 * Comment pages are loaded only through queryAsync; the synchronous query returns null.
	 */
	class PlayerDataQuery implements IDataQuery<CommentEntity> {
		private boolean isFirst = true;

		@Override
		public List<CommentEntity> query(int page, int pageSize) {
			return null;
		}

		@Override
		public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<CommentEntity>> iResponse) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", page + "");
			map.put("topic_id", strId);
			map.put("type", 1 + "");
			RequestParams params = HttpClient.getRequestParams(map);
			if (isRequestSuccess) {
				isRequestSuccess = false;
				HttpClient.postAsync("http://www.app-server.example/app/topic/commentList", params,
						new HttpResponseHandler() {

							@Override
							protected void onSuccess(JSONObject response) {
								MyLog.v(response + "");
								isRequestSuccess = true;
								List<CommentEntity> list = new ArrayList<CommentEntity>();
								try {
									JSONObject data = response.getJSONObject("data");
									// Every parsed comment is also appended to commentList, so the
									// detail toggle can restore it. On the first non-empty page
									// one extra blank entity is added as well.
									if (data.getInt("count") > 0) {
										JSONArray jsa = data.getJSONArray("list");
										for (int i = 0; i < jsa.length(); i++) {
											CommentEntity entity = new CommentEntity();
											entity.parse(jsa.getJSONObject(i));
											list.add(entity);
											commentList.add(entity);
										}
										if (isFirst) {
											adapter.addItem(new CommentEntity());
											isFirst = false;
										}
									} else {
										// With no comments, the adapter is emptied and a single
										// blank entity is added back, so row 0 still exists as the
										// player.
										adapter.clear();
										adapter.addItem(new CommentEntity());
									}
									iResponse.onSuccess(list);
								} catch (JSONException e) {
									e.printStackTrace();
									// A malformed reply is reported through the same failure path
									// with a no-more-comments message.
									onFail(null, null, "暂无更多评论");
								}
							}

							@Override
							protected void onFail(Throwable error, String code, String msg) {
								MyLog.v(msg + "");
								isRequestSuccess = true;
								iResponse.onFail(msg);
							}
						});

			}
		}
	}

	/**
	 * Ends the pull-to-refresh spinner whether the page load succeeded or failed.
	 */
	private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
		@Override
		public void onDataQuerySuccess(int retSize) {
			ptrListView.onRefreshComplete();
		}

		@Override
		public void onDataQueryFail(String msg) {
			ptrListView.onRefreshComplete();
		}
	};

	@SuppressLint("CutPasteId")
	class PlayerViewHolder extends BaseViewHolder {
		ImageView blackImageView;
		RadioGroup mMidNavigationRg;
		int percent;
		RadioButton rbComment;
		RadioButton rbDetail;
		Animation rotate;
        SeekBar sb;
		LinearLayout lv_no_comment;
		ImageButton nextBtn;
		ImageButton preBtn;
		TextView listenerName;
		TextView userName;
		RadioButton commentBtn;
		RadioButton detailBtn;
		Chronometer et_time;
		ImageButton bt_play;
		ImageView listenerThumb;
		ImageView userThumb;
		ImageView rightRotate;
		ImageView leftRotate;
		ImageView img_station_down;
		TextView recordTitle;
		ImageView iv_play_tour;
		TextView tv_play_tour_content;
		TextView sumTime;
		RadioGroup playerMidBar;
		RadioButton playerCommentBtn;
		RadioButton playerDetailBtn;
		TextView shareBtn;
		ImageButton stopBtn;
		ImageView playerBg;

		public PlayerViewHolder(View view) {
			super(view);
			sb = (SeekBar) view.findViewById(R.id.sb);
			// The seek bar starts disabled and is enabled by play() or by the service's started
			// broadcast.
			sb.setEnabled(false);
			lv_no_comment = (LinearLayout) view.findViewById(R.id.lv_no_comment);
			nextBtn = (ImageButton) view.findViewById(R.id.next_btn);
			preBtn = (ImageButton) view.findViewById(R.id.last_btn);
			preBtn = (ImageButton) view.findViewById(R.id.last_btn);
			listenerName = (TextView) view.findViewById(R.id.listenerName);
			userName = (TextView) view.findViewById(R.id.userName);
			commentBtn = (RadioButton) view.findViewById(R.id.rb_comment);
			detailBtn = (RadioButton) view.findViewById(R.id.rb_detail);
			et_time = (Chronometer) view.findViewById(R.id.et_time);
			bt_play = (ImageButton) view.findViewById(R.id.play_btn);
			listenerThumb = (ImageView) view.findViewById(R.id.listener_thumb_left);
			userThumb = (ImageView) view.findViewById(R.id.user_thumb_right);
			rightRotate = (ImageView) view.findViewById(R.id.listener_thumb_rotate);
			leftRotate = (ImageView) view.findViewById(R.id.user_thumb_rotate);
			img_station_down = (ImageView) view.findViewById(R.id.img_station_down);
			recordTitle = (TextView) view.findViewById(R.id.record_title);
			iv_play_tour = (ImageView) view.findViewById(R.id.iv_play_tour);
			tv_play_tour_content = (TextView) view.findViewById(R.id.tv_play_tour_content);
			sumTime = (TextView) view.findViewById(R.id.sum_time_label);
			playerMidBar = (RadioGroup) view.findViewById(R.id.rg_record);
			playerCommentBtn = (RadioButton) view.findViewById(R.id.rb_comment);
			playerDetailBtn = (RadioButton) view.findViewById(R.id.rb_detail);
			shareBtn = (TextView) view.findViewById(R.id.share_btn);
			stopBtn = (ImageButton) view.findViewById(R.id.record_stop_btn);
			playerBg = (ImageView) view.findViewById(R.id.player_bg);
			// Starts a download of the currently loaded audio.
			img_station_down.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DownUtil.stationDown(mAudioEntity, getBaseContext());
				}
			});
		}
	}

	class CommentViewHolder extends BaseViewHolder {
		ImageView thumb;
		TextView tv_date;
		TextView tv_name;
		TextView tv_content;
		TextView tv_louzhuLabel;
		LinearLayout commentArea;
		LinearLayout lv_detail;
		TextView tv_detail;
		LinearLayout are_zan;
		RelativeLayout comemt_type;

		public CommentViewHolder(View view) {
			super(view);
			thumb = (ImageView) view.findViewById(R.id.thumb);
			tv_date = (TextView) view.findViewById(R.id.dateLabel);
			tv_name = (TextView) view.findViewById(R.id.nameLabel);
			tv_content = (TextView) view.findViewById(R.id.contentText);
			tv_louzhuLabel = (TextView) view.findViewById(R.id.louzhuLabel);
			commentArea = (LinearLayout) view.findViewById(R.id.layout_comment);
			lv_detail = (LinearLayout) view.findViewById(R.id.detailArea);
			tv_detail = (TextView) view.findViewById(R.id.detailTextView);
			// The secret-comment marker in the shared comment layout is always hidden on this
			// screen.
			view.findViewById(R.id.secretText).setVisibility(View.GONE);
			are_zan = (LinearLayout) view.findViewById(R.id.are_zan);
			comemt_type = (RelativeLayout) view.findViewById(R.id.comemt_type);
		}
	}
}
