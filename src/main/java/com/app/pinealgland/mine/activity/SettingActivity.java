/*
 * Shows a settings screen with the account's phone or email binding state, whether a chat-log
 * backup exists on the server, and the cache size. It lets the user toggle the browse-message
 * switch and no-picture mode, back up, restore, clear the cache and log out. The backup check and
 * the upload both send messages to a shared Handler, which sets backupFlag and the status label.
 * The backup and restore dialogs read that flag to choose their path. Restore downloads the
 * database into the app's databases directory, then logs out of the IM service and back in so it
 * is reloaded.
 */
package com.app.pinealgland.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.im.ImHelper;
import com.app.pinealgland.utils.FileUtil;
import com.app.pinealgland.utils.StreamUtils;
import com.app.pinealgland.utils.ThreadHelper;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvBackupStatus;
	TextView btn_exit,trouble_label;
	private String backupDate;          //备份的记录
	/**
	 * Holds "bindPhone" or "bindEmail" and stays null when neither is set; the bind row reads it
	 * to choose which value to pass to the edit screen.
	 */
	private String bindType;
	private TextView isBindTextView,tvCacheSize;
	/**
	 * backupFlag becomes true only when the Handler gets SUCCESS; it is reset to false when a
	 * check starts and on FAILURE.
	 */
	private boolean isBinded,backupFlag;
	private SimpleDateFormat sdf;      //对date日期编译成字符

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The pattern formats the backup_date value saved after a successful upload; the Handler
		// and onResume show that value.
		sdf = new SimpleDateFormat("yyyy年MM月dd日");
		ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
		trouble_label = (TextView) findViewById(R.id.trouble_label);
		btn_exit = (TextView) findViewById(R.id.btn_exit);
		tvBackupStatus = (TextView) findViewById(R.id.tv_is_backups);
		btn_exit.setOnClickListener(this);
		EventBus.getDefault().register(this);
		backBtn.setOnClickListener(this);
		// initBtn must run before the binding block below, because that block writes
		// isBindTextView, which initBtn looks up. initCheckBox needs trouble_label from above
		// because its network callback writes it.
		initBackupInfo();
		initBtn();
		initCheckBox();

		// A phone binding takes precedence: the email is checked only when the mobile is empty.
		// For example, with an empty mobile and the email "a@b", the else-if branch below sets
		// bindType to "bindEmail".
		if (TextUtils.isEmpty(Account.getInstance().getMobile())) {
			isBinded = false;
			isBindTextView.setText("未绑定");
		} else {
			isBinded = true;
			isBindTextView.setText("已绑定");
			bindType="bindPhone";
		}
		if (!isBinded && TextUtils.isEmpty(Account.getInstance().getEmail())) {
			isBinded = false;
			isBindTextView.setText("未绑定");
		} else if (!isBinded) {
			isBinded = true;
			isBindTextView.setText("已绑定");
			bindType="bindEmail";
		}
	}


	// Checks whether a chat log backup exists on the server
	private void initBackupInfo() {
		// While the check is pending, the dialogs treat the backup as missing.
		backupFlag = false;
		final String uid = Account.getInstance().getUid();
		// The folder is the uid modulo 255; for example, uid "1000" gives 1000 % 255 = 235, so the
		// path is /user/235/1000/chatLog.db. A non-numeric uid makes parseInt throw
		// NumberFormatException.
		final String u = String.valueOf(Integer.parseInt(uid) % 255);
		HttpClient.getAsync("https://avatar.example-app.example" + "/user/" + u
						+ "/" + uid + "/chatLog.db",
				new RequestParams(), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
										  Header[] headers, byte[] responseBody) {


						// The body is ignored; a success response alone counts as an existing
						// backup.
						handler.sendEmptyMessage(SUCCESS);
					}

					@Override
					public void onFailure(int statusCode,
										  Header[] headers, byte[] responseBody,
										  Throwable error) {
						handler.sendEmptyMessage(FAILURE);
					}
				});
	}
	/**
	 * Only the fact that these two codes differ matters to handleMessage.
	 */
	private final int SUCCESS = 0x357;
	private final int FAILURE = 0x246;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, so the
	 * label updates run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					// The date exists only if backupChatRecord succeeded on this device; otherwise
					// the label shows a bare "已备份" even though the server has the file.
					backupDate = SharePref.getInstance().getString("backup_date");
					if (TextUtils.isEmpty(backupDate)) {
						tvBackupStatus.setText("已备份");
					} else {
						tvBackupStatus.setText(backupDate + " 已备份");
					}
					backupFlag = true;
					break;
				case FAILURE:
					tvBackupStatus.setText("未备份");
					backupFlag = false;
					break;
				default:
					break;
			}

		}

	};

	@Override
	protected void onResume() {
		super.onResume();

		// Binding is recomputed with the same phone-over-email precedence as onCreate, so changes
		// made on the bind or edit screens show up on return.
		if (TextUtils.isEmpty(Account.getInstance().getMobile()) && TextUtils.isEmpty(Account.getInstance().getEmail())) {
			isBinded = false;
			isBindTextView.setText("未绑定");
		} else {
			isBinded = true;
			isBindTextView.setText("已绑定");
			bindType = TextUtils.isEmpty(Account.getInstance().getMobile()) ? "bindEmail" : "bindPhone";
		}

					// The cache size is measured on every resume and shown in human-readable
					// units.
					tvCacheSize.setText(
							Formatter.formatFileSize(SettingActivity.this,
									FileUtil.getFileSize(getCacheDir()
											.toString())));
		// onResume runs right after onCreate while the backup check may still be pending, so the
		// label can show "未备份" until the Handler reports.
		if (backupFlag==true) {
			backupDate = SharePref.getInstance().getString("backup_date");
			if (TextUtils.isEmpty(backupDate)) {
				tvBackupStatus.setText("已备份");
			} else {
				tvBackupStatus.setText(backupDate + " 已备份");
			}
		}else{
			tvBackupStatus.setText( "未备份");
		}
		MobclickAgent.onResume(this);
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up views used by other methods and hides six rows; the hidden password row still gets
	 * a click listener.
	 */
	private void initBtn() {
		isBindTextView = (TextView) findViewById(R.id.isbinding);
		tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		RelativeLayout phoneBtn = (RelativeLayout) findViewById(R.id.bind_phone_area);
		RelativeLayout setPasswordBtn = (RelativeLayout) findViewById(R.id.set_password_area);
		RelativeLayout setWithdrawWayBtn = (RelativeLayout) findViewById(R.id.set_tixian_area);
		RelativeLayout delRecordBtn = (RelativeLayout) findViewById(R.id.del_record_area);
		RelativeLayout backupBtn = (RelativeLayout) findViewById(R.id.backup_area);
		RelativeLayout recordBtn = (RelativeLayout) findViewById(R.id.record_area);
		RelativeLayout commentBtn = (RelativeLayout) findViewById(R.id.comment_area);
		RelativeLayout likeBtn = (RelativeLayout) findViewById(R.id.like_area);
		RelativeLayout sysPushBtn = (RelativeLayout) findViewById(R.id.sys_push_area);
		RelativeLayout secretBtn = (RelativeLayout) findViewById(R.id.secret_area);
		setPasswordBtn.setVisibility(View.GONE);
		secretBtn.setVisibility(View.GONE);
		sysPushBtn.setVisibility(View.GONE);
		delRecordBtn.setVisibility(View.GONE);
		commentBtn.setVisibility(View.GONE);
		likeBtn.setVisibility(View.GONE);

		RelativeLayout del_cache_area = (RelativeLayout) findViewById(R.id.del_cache_area);
		TextView btnCheck  = (TextView) findViewById(R.id.btn_check);
		btnCheck.setOnClickListener(this);
		del_cache_area.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
		setWithdrawWayBtn.setOnClickListener(this);
		setPasswordBtn.setOnClickListener(this);
		backupBtn.setOnClickListener(this);
		recordBtn.setOnClickListener(this);
	}
	/**
	 * Kept as a field because both onClick and the switch-list callback read or set it.
	 */
	CheckBox trouble_checkbox ;
	private void initCheckBox() {
		trouble_checkbox =  (CheckBox) findViewById(R.id.trouble_checkbox);
		trouble_checkbox.setOnClickListener(this);
		CheckBox noPicCheckBox = (CheckBox) findViewById(R.id.no_pic_checkbox);
		// No-picture mode is a process-wide static flag. The checkbox is synced before the
		// listener is attached, so the initial setChecked does not write the flag back.
		if (AppApplication.isNoPic) {
			noPicCheckBox.setChecked(true);
		} else {
			noPicCheckBox.setChecked(false);
		}
		noPicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					AppApplication.isNoPic = true;
				} else {
					AppApplication.isNoPic = false;
				}
			}
		});

		// The server state is fetched only after trouble_checkbox exists, because the callback
		// sets it.
		getSwitchListInfo();
	}
	/**
	 * Server value for the browse-message switch; only "1" counts as on, and any other value is
	 * treated as off.
	 */
	String visitMsg;
	void getSwitchListInfo() {
		Map<String, String> map = new HashMap<>();
		map.put("uid", Account.getInstance().getUid());
		final RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.example-app.example" + "/app/switch/switchList", params, new HttpResponseHandler() {

			@Override
			protected void onSuccess(JSONObject response) {
				try {
					// A missing "data" or "visitMsg" key throws JSONException, which is only
					// printed; the checkbox and label keep their layout defaults.
					JSONObject data = response.getJSONObject("data");
					visitMsg = data.getString("visitMsg");
					if ("1".equals(visitMsg)) {
						trouble_checkbox.setChecked(true);
						trouble_label.setText("接收浏览消息");
					} else {
						trouble_checkbox.setChecked(false);
						trouble_label.setText("关闭浏览消息");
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
	 * Sends "1" or "0" for visitMsg. Success is ignored, and on failure only a toast appears, so
	 * the checkbox and label already changed by onClick stay as they are.
	 */
	private void ImSwitch(final String enablePublishMSG) {
		Map<String, String> map = new HashMap<>();
		map.put("uid", Account.getInstance().getUid());
		map.put("visitMsg", enablePublishMSG);
		final RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.example-app.example" + "/app/switch/switch", params, new HttpResponseHandler() {

			@Override
			protected void onSuccess(JSONObject response) {
			}

			@Override
			protected void onFail(Throwable error, String code, String msg) {
				showToast(msg, false);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn://返回
				finish();
				break;
			// The CheckBox toggles itself before this click is delivered, so isChecked is the new
			// state. Checked sends "1", receiving browse messages, and the toast says
			// do-not-disturb was turned off.
			case R.id.trouble_checkbox:
				if (trouble_checkbox.isChecked()) {
					ImSwitch("1");
					showToast("您取消了免打扰模式", false);
					trouble_label.setText("接收浏览消息");
				}else{
					ImSwitch("0");
					showToast("您开启了免打扰模式", false);
					trouble_label.setText("关闭浏览消息");
				}

				break;
			case R.id.del_cache_area:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// setCancelable(false) makes the user pick a button; the cache is cleared only on
				// confirm.
				builder.setMessage("确定清除缓存吗?")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										MoveCache();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case R.id.backup_area:
				AlertDialog.Builder backupDialog = new AlertDialog.Builder(this);
				// Both branches call the same upload; backupFlag only changes the wording.
				if (backupFlag) {
					backupDialog.setMessage("您已备份过，可以还原或更新备份。")
							.setPositiveButton("更新备份",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											showLoadingDialog("正在更新备份，请稍等！");
											backupChatRecord();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();
										}
									}).show();
				}else {
					backupDialog.setMessage("确定备份聊天记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											showLoadingDialog("正在备份，请稍等！");
											backupChatRecord();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();
										}
									}).show();
				}

				break;
			case R.id.record_area:
				AlertDialog.Builder restoreDialog = new AlertDialog.Builder(this);
				// Restore is offered only after the server check succeeded; otherwise the user is
				// told to back up first.
				if (backupFlag) {
					restoreDialog
							.setMessage("确定还原聊天备份信息吗？")
							.setPositiveButton("还原备份",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											showLoadingDialog("正在还原，请稍等！");
											restoreChatRecord();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											dialog.dismiss();
										}
									}).show();
				} else {
					showToast("您尚未添加聊天记录备份，请先备份。",false);
				}

				break;
			case R.id.set_password_area:

				openActivity(SetPasswordActivity.class);
				break;
			case R.id.set_tixian_area:

				openActivity(WithDrawWaysActivity.class);
				break;
			case R.id.bind_phone_area:
				// Sub-users are refused. Unbound users go to BindPhoneActivity with bindMode 0.
				// Bound users go to EditPhoneActivity with the "phone" extra set to the email when
				// bindType is "bindEmail", or to the mobile otherwise.
				if(!AppApplication.isSubUser){
					if (!isBinded) {
						isBindTextView.setText(String.valueOf("未绑定"));
						Intent intent = new Intent(SettingActivity.this,
								BindPhoneActivity.class);
						intent.putExtra("bindMode", 0);
						startActivity(intent);
					} else {
						isBindTextView.setText(String.valueOf("已绑定"));
						Intent intentEdit = new Intent(SettingActivity.this,
								EditPhoneActivity.class);
						if("bindEmail".equals(bindType)){
							intentEdit.putExtra("phone", Account.getInstance().getEmail());
						}else{
							intentEdit.putExtra("phone", Account.getInstance().getMobile());
						}
						startActivity(intentEdit);
					}
				}else{
					showToast("匿名用户不能绑定手机哦~",false);
				}
				break;
			case R.id.btn_check:
				startActivity(new Intent(SettingActivity.this,
						NetStateActivity.class));
				break;
			case R.id.btn_exit:
				// The first listener passed only dismisses the dialog; the second shows a loading
				// dialog and hands logout to the application object.
				PGAlertDialog.buildAlert(SettingActivity.this,"退出将收不到任何信息哦~", new DialogInterface.OnClickListener (){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener (){
							@Override
							public void onClick(DialogInterface dialog, int which) {
									showLoadingDialog("退出松果中，请稍后...");
									AppApplication.getApp().logOutApp();
							}
						}
				 ).show();
				break;
			default:
				break;
		}
	}

	/**
	 * Fetches the same URL that initBackupInfo checks. The bytes overwrite uid_emmsg.db in the
	 * databases directory, the same file that backupChatRecord uploads. writeFile returns whether
	 * the write worked.
	 */
	private void restoreChatRecord() {
		final String uid = Account.getInstance().getUid();
		String u = String.valueOf(Integer.parseInt(uid) % 255);
		HttpClient.getAsync("https://avatar.example-app.example" + "/user/" + u
						+ "/" + uid + "/chatLog.db", new RequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						boolean flag = StreamUtils.writeFile(responseBody,
								getApplicationInfo().dataDir
										+ "/databases", uid + "_emmsg.db");
						if (flag) {
							// The IM session must restart before the written database is used, so
							// success is reported only after reLogin finishes.
							reLogin(uid);
						} else {
							showToast("聊天记录还原失败！",false);
							cancelLoadingDialog();
						}
					}
					@Override
					public void onFailure(int statusCode,
										  Header[] headers, byte[] responseBody,
										  Throwable error) {
						showToast("聊天记录还原失败！",false);
						cancelLoadingDialog();
					}
				});
	}

	// Logs out of the IM service and back in so the restored database is loaded
	private void reLogin(final String uid) {
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// Logs back in with the same uid; the loading dialog and success toast are then
				// posted to the UI thread.
				ImHelper.getInstance().login(uid);
				ThreadHelper.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelLoadingDialog();
						showToast("聊天记录还原成功！",false);
					}
				});
			}
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			@Override
			public void onError(int arg0, String arg1) {
				// A logout error leaves the file already written but reports the restore as
				// failed.
				showToast("聊天记录还原失败！",false);
				cancelLoadingDialog();
			}

		});
	}

	private void backupChatRecord() {
		// The IM message database for the current uid, which is the same file that
		// restoreChatRecord overwrites.
		File file = new File(getApplicationInfo().dataDir
				+ "/databases", Account.getInstance().getUid() + "_emmsg.db");
		Map<String, String> map = new HashMap<>();
		map.put("uid", Account.getInstance().getUid());
		final RequestParams params = HttpClient.getRequestParams(map);
		try {
			// RequestParams.put with a File throws FileNotFoundException when the file does not
			// exist. In that case, which includes having no local chat database, the method
			// reports failure and returns before any request.
			params.put("audio", file);
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			showToast("备份聊天记录失败！",false);
			cancelLoadingDialog();
			return;
		}
		HttpClient.postAsync("https://www.example-app.example" + "/app/newUser/chatLog", params, new AsyncHttpResponseHandler () {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				showToast("备份聊天记录成功！",false);
				// Reuses the Handler's SUCCESS path to set backupFlag and the status label.
				// handleMessage reads backup_date, so the label shows the new date only if the
				// save below has run by then.
				handler.sendEmptyMessage(SUCCESS);
				cancelLoadingDialog();
				SharePref.getInstance().saveString("backup_date",
						sdf.format(new Date(System.currentTimeMillis())));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				showToast("备份聊天记录失败！",false);
				cancelLoadingDialog();
			}
		});
	}


	/**
	 * Empties the cache directory, resets the "cache" preference to "0" and writes a fixed zero
	 * label instead of measuring the directory again.
	 */
	private void MoveCache() {
		FileUtil.clearDir(getCacheDir().toString());
		SharePref.getInstance().saveString("cache", "0");
		tvCacheSize.setText("0.00 B");
		showToast("清理缓存完毕",true);
	}

	@Override
	protected void onDestroy() {
		// Matches the register call in onCreate, so no events reach a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(String event) {
		// "bindPhone" marks the account as bound without changing bindType, and the next onResume
		// recomputes it. "removePhone" clears both the email and the mobile in Account. Any other
		// string is ignored.
		if (event.equals("bindPhone")) {
			isBindTextView.setText(String.valueOf("已绑定"));
			isBinded = true;
		} else if (event.equals("removePhone")) {
			isBindTextView.setText(String.valueOf("未绑定"));
			Account.getInstance().setEmail("");
			Account.getInstance().setMobile("");
			isBinded = false;
		}
	}
}
