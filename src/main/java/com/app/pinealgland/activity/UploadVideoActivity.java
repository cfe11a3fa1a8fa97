/*
 * Lets the user record a video for an existing live session, then submit or cancel that recording.
 * The form fields are filled from the launching intent. Tapping the cover button posts the title
 * to the server, which returns a recording ID and a push address, and the recording screen is then
 * opened for a result. onActivityResult sets isRec only when that screen reports that recording
 * actually started. The cancel and submit buttons both call release, which sends recId with type 1
 * or 2. recId, type and isRec carry state across these asynchronous steps.
 */
package com.app.pinealgland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code used when opening the recording screen; onActivityResult only reacts to results
	 * carrying this code.
	 */
	private final static int ACTION_ZHOBO = 1;
	private final static int LOAD_OK = -1;
	private final static int LOAD_NO = 0;
	private String recId;	//直播录制的ID	联系或提价录制视频需要传递
	private int type;		//1：取消  2：提交
	private ImageView btn_close,btn_photo,bg_cover_image;
	private TextView et_people_number,cancel_cover_viceo,sumbit_cover_viceo;
	private EditText et_start_time,tv_live_title,et_content,et_price;
	private String pushUrl;	//推流地址，直播录制需要，作为intent的值传递
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private boolean isRec = false;	//是否可以提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_video);
		initView();
	}

	private void initView() {
		btn_close = (ImageView) findViewById(R.id.iv_colse);
		btn_photo = (ImageView) findViewById(R.id.iv_shood_cover);
		bg_cover_image =  (ImageView) findViewById(R.id.iv_cover_image);
		et_people_number = (TextView) findViewById(R.id.et_people_number);
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		tv_live_title = (EditText) findViewById(R.id.tv_live_title);
		et_content = (EditText) findViewById(R.id.et_content);
		et_price = (EditText) findViewById(R.id.et_price);
		cancel_cover_viceo = (TextView) findViewById(R.id.cancel_cover_viceo);
		sumbit_cover_viceo = (TextView) findViewById(R.id.sumbit_cover_viceo);
		tv_live_title.setText(getIntent().getStringExtra("title"));
		et_content.setText(getIntent().getStringExtra("description"));
		et_people_number.setText(getIntent().getStringExtra("classify"));
		et_price.setText(getIntent().getStringExtra("price"));
		// The startTime extra holds epoch seconds, and Date expects milliseconds, so the value is
		// multiplied by 1000; for example "60" becomes 60000 ms.
		et_start_time.setText(sdf.format(new Date(Long.parseLong(getIntent().getStringExtra("startTime"))*1000)));

		btn_close.setOnClickListener(this);
		cancel_cover_viceo.setOnClickListener(this);
		sumbit_cover_viceo.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_shood_cover:
				recVideo();
				break;
			case R.id.iv_colse:
				finish();
				break;
			case R.id.cancel_cover_viceo:
				// Without a recId nothing was created on the server, so cancel just closes the
				// screen; otherwise the server is told to discard the recording with type 1 before
				// closing.
				if(recId==null){
					finish();
				}else{
					type = 1;
					release();
				}
				break;
			case R.id.sumbit_cover_viceo:
				// Submitting needs both a server-side recording (recId) and confirmation from the
				// recording screen that recording began (isRec).
				if(recId!=null&&isRec) {
					type = 2;
					release();
				}else{
					showToast("还没有录制视频",false);
				}
				break;

		}
	}

	/**
	 * 处理录制页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ACTION_ZHOBO: {
				if (resultCode == Activity.RESULT_OK) {
					// RESULT_OK alone is not enough: the recording screen must also return isStart
					// true, otherwise isRec stays false and submit keeps refusing.
					if(data!=null&&data.getBooleanExtra("isStart",false)){
						showToast("录制成功",false);
						isRec = true;
					}else{
						showToast("录制失败，可能是您没有点击开始录制",false);
					}
					return;
				}else if (resultCode == Activity.RESULT_CANCELED) {
					showToast("录制失败",false);
				}
			}
			break;
			default:
				break;

		}
	}

	/**
	 * 获取录制地址
	 */
	private void recVideo(){
		// Only the title is sent when the server creates the recording.
		Map<String, String> map = new HashMap<>();
		map.put("title", tv_live_title.getText().toString());
		RequestParams requestParams = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app.example/app/live/rec", requestParams, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				Log.e("info", response.toString());
				try {
					// "data" is read before msg is checked, so a response without it throws
					// JSONException. That exception is printed and a failure message is shown to
					// the user.
					JSONObject data = response.getJSONObject("data");
					// If msg does not match, recId stays unchanged, no recording screen opens and
					// the user sees no message.
					if (response.getString("msg").equals("成功")) {
						// recId and pushUrl are stored in fields before the recording screen
						// starts, so later cancel or submit clicks can send recId to the server.
						recId = data.getString("recId");
						pushUrl = data.getString("pushUrl");
						Intent intent = new Intent(UploadVideoActivity.this, ZhiboLiveActivity.class);
						intent.putExtra("type",1);
						intent.putExtra("rtmpUrl",pushUrl);
						startActivityForResult(intent, ACTION_ZHOBO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("录制失败",false);
				}
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				MyLog.v(msg);
				showToast(msg, false);
			}
		});
	}

	/**
	 * 结束录制并提交结果
	 */
	public void release(){
		Map<String, String> map = new HashMap<>();
		// liveId comes from the launching intent's id extra, and type was set by onClick just
		// before this call: 1 for cancel, 2 for submit.
		map.put("liveId", getIntent().getStringExtra("id"));
		map.put("recId", recId);
		map.put("type",type+"");

		RequestParams requestParams = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app.example/app/live/recFinish", requestParams, new HttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				Log.e("info", response.toString());
				try {
					if (response.getString("msg").equals("操作成功")) {
						MyLog.v("申请已提交!");
						// Only a submit opens the list screen, but both outcomes close this screen
						// once the server confirms. Any other msg leaves the screen open without
						// feedback.
						if(type==2) {
							Intent intent = new Intent(UploadVideoActivity.this, ZhiboMyListActivity.class);
							startActivity(intent);
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				MyLog.v(msg);
				showToast(msg, false);
			}
		});
	}

}
