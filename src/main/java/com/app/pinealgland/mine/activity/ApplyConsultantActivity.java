/*
 * A screen for applying for, or upgrading to, the consultant role by verifying a phone number or
 * an email address with a code. Three flags (number entered, code entered, agreement checked) are
 * recomputed by the text watchers and the checkbox, and together they enable Next. A successful
 * code request starts a one-second Timer whose ticks, together with a delayed message, drive a
 * countdown through mHandler on the main thread. Next posts the code check. On success it opens
 * the detail or upgrade screen for a result, and a RESULT_OK from that screen broadcasts and
 * closes this one.
 */
package com.app.pinealgland.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请慧员页
 */
public class ApplyConsultantActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Used both as the default ACT_STATE value (apply mode) and as the request code for the detail
	 * screen; ACTION_UPDATE_FINISH plays the same two roles for upgrade mode.
	 */
	public static final int ACTION_FINISH_CODE = 101;
	public static final int ACTION_UPDATE_FINISH = 102;
	TextView consultant_mail_btn;
	EditText consultantPhone;
	EditText applyCode;
	TextView consultant_phone;
	TextView tvHint;

	TextView getCodeBtn;
	TextView voice_code;
	TextView listenerLawBtn;
	TextView titleTV;
	TextView nextBtn;
	TextView hintEmail;
	RelativeLayout hintPhone;
	/**
	 * Next is enabled only while all three flags are true; each watcher or checkbox change updates
	 * its own flag and re-tests all three.
	 */
	private boolean hasNum;
    private boolean hasCode;
    private boolean hasAgree;
	/**
	 * Read from the ACT_STATE extra; it picks the title and which screen follows a successful
	 * verification.
	 */
	private int mActState;
	/**
	 * Seconds elapsed in the current countdown; the label shows 60 minus this, and message 0
	 * resets it to 0.
	 */
	int timerCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_consultant);
		// Agreement starts as granted, so filling both fields is enough to enable Next unless the
		// box is unchecked.
		hasAgree = true;
		tvHint = (TextView) findViewById(R.id.tv_hint);
		consultant_mail_btn = (TextView) findViewById(R.id.consultant_mail_btn);
		consultant_phone = (TextView) findViewById(R.id.consultant_phone);
		nextBtn = (TextView) findViewById(R.id.consultant_next_btn);
		titleTV = (TextView) findViewById(R.id.textView1);
		listenerLawBtn = (TextView) findViewById(R.id.listener_law);
		voice_code=(TextView)findViewById(R.id.voice_code);
		getCodeBtn = (TextView) findViewById(R.id.consultant_get_pwd);
		consultantPhone = (EditText) findViewById(R.id.apply_consultant_phone);
		applyCode = (EditText) findViewById(R.id.apply_consultant_check);
		hintEmail = (TextView) findViewById(R.id.hint_email);
		hintPhone = (RelativeLayout) findViewById(R.id.no11);
		initData();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计时长
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer and drops queued messages and delayed runnables so the 60-second
		// callbacks cannot reach views after destruction.
		mTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from either child screen broadcasts and finishes, but only the apply-mode
		// result is passed back to the caller as RESULT_OK.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == ACTION_FINISH_CODE) {
				setResult(Activity.RESULT_OK);
			}
			broadCastUserLevel();
		}
	}

	/**
	 * 通知用户等级变更广播
	 */
	private void broadCastUserLevel() {
		// 发广播 更新用户等级
		Intent intent = new Intent("checking");
		// The "checking" broadcast lets receivers elsewhere refresh the user level; the screen
		// closes right after sending it.
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Replaced with a new Timer on every successful code send, because a java.util.Timer cannot
	 * schedule tasks again once cancelled.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	/**
	 * Starts in phone mode; the mail button toggles it, and it selects the labels, the request
	 * fields and the endpoints.
	 */
	private int bindMode = ApplyConsultantActivity.BIND_MODE_BY_PHONE;
	public static final int BIND_MODE_BY_PHONE = 2;
	public static final int BIND_MODE_BY_EMAIL = 1;

	private void initData() {
		mActState = getIntent().getIntExtra("ACT_STATE", ACTION_FINISH_CODE);
	}

	private void init() {
		CheckBox agreeBtn = (CheckBox) findViewById(R.id.set_consultant_law_icon);

		listenerLawBtn.setOnClickListener(this);
		voice_code.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		// Stays disabled until the watchers see both fields non-empty while agreement holds.
		nextBtn.setEnabled(false);
		consultant_mail_btn.setOnClickListener(this);

		ImageView backBtn = (ImageView) findViewById(R.id.my_consultant_back);
		backBtn.setOnClickListener(this);

		if(getIntent().getBooleanExtra("show_hint",false)){
			tvHint.setVisibility(View.VISIBLE);
		}else {
			tvHint.setVisibility(View.GONE);
		}

		//设置行为
		switch (mActState){
			case ACTION_FINISH_CODE:
				titleTV.setText("申请慧员");
				break;
			case ACTION_UPDATE_FINISH:
				titleTV.setText("升级慧员");
				break;
			default:
				break;
		}

		agreeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					hasAgree = true;
					// Checking the box enables Next only if both fields are already filled;
					// unchecking always disables it.
					if(hasCode && hasNum && hasAgree) {
						nextBtn.setEnabled(true);
						nextBtn.setBackgroundResource(R.drawable.btn_blue_bg);
						getCodeBtn.setTextColor(getResources().getColor(R.color.white));
					}
				} else {
					hasAgree = false;
					nextBtn.setEnabled(false);
					nextBtn.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
				}
			}
		});
		initListener();
	}

	private void initListener() {
		consultantPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty number clears hasNum and disables Next at once. The get-code styling
				// below is only visual: a click still checks just hasNum.
				if(s.length() > 0){
					hasNum = true;
					if(hasCode && hasNum && hasAgree ){
						nextBtn.setEnabled(true);
						nextBtn.setBackgroundResource(R.drawable.btn_blue_bg);
						getCodeBtn.setTextColor(getResources().getColor(R.color.white));
					}
				} else {
					nextBtn.setEnabled(false);
					nextBtn.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
					hasNum = false;
				}
				if(hasNum && hasAgree){
					getCodeBtn.setBackgroundResource(R.drawable.btn_blue_bg);
					getCodeBtn.setTextColor(getResources().getColor(R.color.white));
				} else {
					getCodeBtn.setBackgroundResource(R.drawable.beizhu);
					getCodeBtn.setTextColor(getResources().getColor(R.color.gray_normal));
				}
			}
		});

		applyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule for the code field: emptying it clears hasCode and disables Next.
				if(s.length() > 0){
					hasCode = true;
					if(hasCode && hasNum && hasAgree ){
						nextBtn.setEnabled(true);
						nextBtn.setBackgroundResource(R.drawable.btn_blue_bg);
						getCodeBtn.setTextColor(getResources().getColor(R.color.white));
					}
				} else {
					nextBtn.setEnabled(false);
					nextBtn.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
					hasCode = false;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.my_consultant_back:
				finish();
				break;
			case R.id.consultant_get_pwd://获取验证码
				// With no number the click does nothing; otherwise the button is disabled at once
				// so repeated taps send no duplicate requests, until a failure or the end of the
				// countdown re-enables it.
				if(hasNum){
					getCodeBtn.setEnabled(false);
					getCode();
				}
				break;
			case R.id.voice_code://语音验证码
				// The voice button stays disabled for 60 seconds, ended by message 3, or sooner if
				// the request fails.
				if(hasNum){
					voice_code.setEnabled(false);
					getVoiceCode();
					showToast("请求已发送，请耐心等待..",false);
					voice_code.setTextColor(getResources().getColor(R.color.gray_pressed));
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(3);
						}
					},60000);
				}else{
					showToast("手机号码不能为空",false);
				}
				break;
			case R.id.listener_law://慧员协议
				Intent intent = new Intent(ApplyConsultantActivity.this,
						ConsultantLawActivity.class);
				intent.putExtra("head", "慧员协议");
				intent.putExtra("title", "示例平台慧员协议(试行)");
				intent.putExtra("fileName", "consultant_law.txt");
				startActivity(intent);
				break;
			case R.id.consultant_next_btn://下一步
				// The loading dialog is closed by the callbacks set up in checkCode.
				showLoadingDialog();
				checkCode();
				break;
			case R.id.consultant_mail_btn://使用邮箱申请
				// Clearing both fields fires the watchers, so hasNum and hasCode drop to false and
				// Next is disabled before the mode flips.
				consultantPhone.setText("");
				applyCode.setText("");
				if(bindMode == BIND_MODE_BY_PHONE) {
					consultant_phone.setText("邮箱：");
					consultantPhone.setHint("请输入邮箱号");
					// Email mode switches the keyboard to email text; phone mode below restores
					// the phone keypad.
					consultantPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					hintPhone.setVisibility(View.GONE);
					hintEmail.setVisibility(View.VISIBLE);
					consultant_mail_btn.setText("使用手机申请");
					bindMode = BIND_MODE_BY_EMAIL;
				} else if(bindMode == BIND_MODE_BY_EMAIL) {
					consultant_phone.setText("手机：");
					consultantPhone.setHint("请输入手机号");
					consultantPhone.setInputType(InputType.TYPE_CLASS_PHONE);
					hintPhone.setVisibility(View.VISIBLE);
					hintEmail.setVisibility(View.GONE);
					consultant_mail_btn.setText("使用邮箱申请");
					bindMode = BIND_MODE_BY_PHONE;
				}
				break;
		}
	}

	/**
	 * Message 0 ends the code countdown, message 1 is one countdown tick, and message 3 re-enables
	 * the voice-code button. Created on the activity's thread, so all view updates run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				mTimerTask.cancel();
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText("获取验证码");
				getCodeBtn.setBackgroundResource(R.drawable.btn_blue_bg);
				getCodeBtn.setTextColor(getResources().getColor(R.color.white));
				timerCount=0;
			}
			// Ticks count only while the button is disabled; for example, after 15 ticks the label
			// reads "45s".
			if(msg.what==1 && !getCodeBtn.isEnabled()){
				timerCount++;
				getCodeBtn.setText((60-timerCount)+"s");
				// Tick 60 and the delayed message 0 arrive at about the same time. Either may
				// cancel the task first; a tick after message 0 finds the button enabled again and
				// is ignored.
				if(timerCount==60){
					getCodeBtn.setText("获取验证码");
					mTimerTask.cancel();
				}
			}
			if(msg.what==3){
				voice_code.setEnabled(true);
				voice_code.setTextColor(getResources().getColor(R.color.bg_default_color));
			}
		};
	};
	/**
	 * Phone mode posts mobile, code and type "1". Email mode posts uid, email, code, status "0"
	 * and the device's Android id as token. Only a response code of "0" moves on; any other code
	 * just closes the dialog.
	 */
	private void checkCode() {
		String url = null;
		Map<String, String> map = new HashMap<String, String>();
		if(bindMode == BIND_MODE_BY_PHONE) {
			//手机号
			map.put("mobile", consultantPhone.getText().toString());
			map.put("code", applyCode.getText().toString());
			map.put("type", "1");
			url = "https://www.app-server.example/app/user/checkMobileCode";
		} else if(bindMode == BIND_MODE_BY_EMAIL) {
			map.put("uid", Account.getInstance().getUid());
			map.put("email", consultantPhone.getText().toString());
			map.put("code", applyCode.getText().toString());
			map.put("status", "0");
			map.put("token", SystemUtil.getAndroidId(AppApplication.getApp().getApplicationContext()));
			url = "https://www.app-server.example/app/newUser/checkMail";
		}
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync(url, params, new HttpResponseHandler() {

			@Override
			protected void onSuccess(JSONObject response) {
				try {
					cancelLoadingDialog();
					if(response.getString("code").equals("0")){
						showToast("验证成功",false);
						//跳转到个人信息 填充页面
						switch(mActState) {
							case ACTION_FINISH_CODE:
								toConsultanDetailActivity();
								break;
							case ACTION_UPDATE_FINISH:
								toUpgradeVIP();
								break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast("验证失败",false);
				cancelLoadingDialog();
			}

		});

	}

	/**
	 * 跳转到升级慧员页面
	 */
	private void toUpgradeVIP() {
		Intent intent = new Intent(this, UpgradeVIPListenerActivity.class);
		// This result arrives with request code 102, so onActivityResult broadcasts and finishes
		// without calling setResult.
		startActivityForResult(intent, ACTION_UPDATE_FINISH);
	}

	private void toConsultanDetailActivity() {
		// The entered text is stored as the account's mobile even in email mode.
		Account.getInstance().setMobile(consultantPhone.getText().toString());
		Intent intent = new Intent("regiest_huiyuan");
		sendBroadcast(intent);
		Bundle bundle = new Bundle();
		bundle.putString("name", Account.getInstance().getUsername());
		if(bindMode == BIND_MODE_BY_PHONE) {
			bundle.putString("phone", consultantPhone.getText().toString());
		} else if(bindMode == BIND_MODE_BY_EMAIL) {
			bundle.putString("email", consultantPhone.getText().toString());
		}
		bundle.putString("code", applyCode.getText().toString());
		// Passes on the caller's "huiyuan" extra unchanged; the result comes back under
		// ACTION_FINISH_CODE.
		bundle.putString("huiyuan", getIntent().getStringExtra("huiyuan"));
		Intent myIntent = new Intent(ApplyConsultantActivity.this,
				ConsultantDetailActivity.class);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent,ACTION_FINISH_CODE);
	}

	/**
	 * 获取语音验证码
	 */
	private void getVoiceCode(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", consultantPhone.getText().toString());
		RequestParams params = HttpClient
				.getRequestParams(map);
		HttpClient.postAsync("https://www.app-server.example/app/user/SendMobileVoiceMsg",
				params, new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {
					}

					@Override
					protected void onFail(Throwable error, String code,String msg) {
						// A failure re-enables the voice button at once; the 60-second runnable
						// from onClick later sends message 3 again, which changes nothing.
						mHandler.sendEmptyMessage(3);
						showToast(msg, false);
					}

				});
	}
	/**
	 * 获取验证码
	 */
	private void getCode() {
		String url = null;
		Map<String, String> map = new HashMap<String, String>();
		if(bindMode == BIND_MODE_BY_PHONE) {
			map.put("mobile", consultantPhone.getText().toString());
			url = "https://www.app-server.example/app/user/sendMobileMsg";
		} else if(bindMode == BIND_MODE_BY_EMAIL) {
			map.put("uid", Account.getInstance().getUid());
			map.put("email", consultantPhone.getText().toString());
			url = "https://www.app-server.example/app/newUser/sendMail";
		}
		RequestParams params = HttpClient
				.getRequestParams(map);
		HttpClient.postAsync(url,
				params, new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {
						// hasNum is checked again because the field may have been cleared while
						// the request was in flight; in that case there is no countdown and the
						// button is re-enabled.
						if(hasNum){
							showToast("请求已发送，请耐心等待..",false);
							getCodeBtn.setBackgroundResource(R.drawable.beizhu);
							getCodeBtn.setTextColor(getResources().getColor(R.color.gray_normal));
							// The first tick fires after 1000 ms, then every 1000 ms on the timer
							// thread, with each tick posting message 1; message 0 follows at 60000
							// ms.
							mTimer.cancel();
							mTimer = new Timer();
							mTimer.schedule(mTimerTask = new TimerTask() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(1);
								}
							},1000, 1000);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mHandler.sendEmptyMessage(0);
								}
							},60000);
						}else {
							getCodeBtn.setEnabled(true);
							showToast("手机号码不能为空",false);
						}
					}

					@Override
					protected void onFail(Throwable error, String code,String msg) {
						// The server's message is shown, and the button becomes tappable again
						// without a countdown.
						getCodeBtn.setEnabled(true);
						showToast(msg, false);
					}

				});
	}


}
