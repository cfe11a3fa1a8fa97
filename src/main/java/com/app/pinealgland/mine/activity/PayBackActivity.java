/*
 * Collects a contact and a reason from the user and submits a refund request, whose kind, order
 * id, button label and trial flag arrive as Intent extras read in onCreate before the views are
 * built. The two text watchers enable the submit button once both fields hold text. onClick checks
 * minimum lengths, disables the button and calls postPayBackReason. On success, a trial order is
 * chained into postPayBackTaste; other orders either toast and close (types 6 and 8) or open
 * RefundActivity and close.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.RefundActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayBackActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_back);
		// Extras must be read before init and initTop, which use title for the button and header
		// text; type must be non-null because postPayBackReason calls type.equals on it.
		type = getIntent().getStringExtra("type");
		orderId = getIntent().getStringExtra("orderId");
		title = getIntent().getStringExtra("title");
		isTaste = getIntent().getStringExtra("isTaste");
		init();
		initTop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired so the analytics SDK can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void initTop() {
		RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
		header.findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						PayBackActivity.this.finish();
					}
				});
		TextView title = (TextView) header.findViewById(R.id.tv_title);
		// One specific title string is shown in the header with a shorter label; any other title
		// is shown as passed.
		if ("申请退保证金".equals(this.title)) {
			title.setText("退保证金");
		} else {
			title.setText(this.title);
		}
		ImageView right = (ImageView) header.findViewById(R.id.img_right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right header icon opens a chat with a fixed uid, passing along the signed-in
				// account's type.
				Intent intent = new Intent(PayBackActivity.this,
						ChatActivity.class);
				intent.putExtra("uid", "80000");
				intent.putExtra("type", Account.getInstance().getType());

				startActivity(intent);
			}
		});

	}

	private EditText edContect;

	private EditText edReason;

	private Button btnCommit;

	private String type;

	private String orderId;

	private String title;

	private String isTaste;

	private void init() {
		edContect = (EditText) findViewById(R.id.ed_contect);
		edReason = (EditText) findViewById(R.id.ed_reason);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		// The submit button's label is the title extra, so the same screen serves different refund
		// kinds.
		btnCommit.setText(title);

		btnCommit.setOnClickListener(this);

		edContect.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables submit only when both fields are non-empty; emptying this field disables
				// it and switches to the inactive background.
				if (s.length() > 0) {
					if (edReason.getText().length() > 0) {

						if (edContect.getText().length() > 0) {
							btnCommit.setEnabled(true);
							btnCommit.setBackgroundResource(R.drawable.btn_blue_bg);
						}

					}
				} else {
					btnCommit.setEnabled(false);
					btnCommit
							.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
				}
			}
		});
		edReason.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the contact watcher, so edits to either field can toggle the
				// button.
				if (s.length() > 0) {
					if (edReason.getText().length() > 0) {

						if (edContect.getText().length() > 0) {
							btnCommit.setEnabled(true);
							btnCommit.setBackgroundResource(R.drawable.btn_blue_bg);
						}

					}
				} else {
					btnCommit.setEnabled(false);
					btnCommit
							.setBackgroundResource(R.drawable.bg_confirm_recharge_click);
				}
			}
		});

	}

	private void postPayBackReason() {
		Map<String, String> map = new HashMap<String, String>();

		map.put("uid", String.valueOf(Account.getInstance().getUid()));
		// orderId is sent only for type "1"; other types submit without it.
		if (type.equals("1")) {

			map.put("orderId", orderId);
		}
		map.put("contact", edContect.getText().toString());
		map.put("reason", edReason.getText().toString());
		map.put("type", type);

		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/newOrder/applyRefun", params,
				new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {
						// For a trial order ("1") a second request follows, and the activity stays
						// open until that request finishes.
						if ("1".equals(isTaste)) {
							postPayBackTaste();
						} else {
							// Types "6" and "8" only show a toast; any other type opens
							// RefundActivity with the order id. Both paths then close this screen.
							if (type.equals("6") || type.equals("8")) {
								showToast("退款申请提交成功！", false);
							} else {
								Intent intent = new Intent(PayBackActivity.this,
										RefundActivity.class);
								intent.putExtra("orderId", orderId);
								intent.putExtra("type", "refund");

								startActivity(intent);
							}
							finish();
						}

					}

					@Override
					protected void onFail(Throwable error, String code, String msg) {
						// The button was disabled in onClick before posting, so re-enabling it
						// here lets the user retry. Code "1000" carries a server message that is
						// shown as given; any other failure shows a generic retry text.
						btnCommit.setEnabled(true);
						if ("1000".equals(code)){
							showToast(msg,true);
						} else {
							showToast("提交失败，请稍后重试", false);
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_commit:
				// Contact needs at least 3 characters and reason at least 1; for example, a
				// 2-character contact stops here with a toast and sends no request.
				if (edContect.getText().length() < 3) {
					showToast("请输入有效的联系方式", false);
					return;
				}

				if (edReason.getText().length() < 1) {
					showToast("退款原因必须大于五个字", false);
					return;
				}
				// Disabling the button before the request stops a second tap from sending a
				// duplicate while the first is in flight.
				btnCommit.setEnabled(false);
				postPayBackReason();

				break;

			default:
				break;
		}
	}

	private void postPayBackTaste() {
		Map<String, String> map = new HashMap<String, String>();

		// Only the order id is put in the map for this second request.
		map.put("orderId", orderId);

		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app-host.example/app/newOrder/tasteRefun", params,
				new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {

						Intent intent = new Intent(PayBackActivity.this,
								RefundActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("type", "refund");
						// isTaste is forwarded so RefundActivity also receives the trial flag.
						intent.putExtra("isTaste", isTaste);
						startActivity(intent);

						finish();

					}

					@Override
					protected void onFail(Throwable error, String code, String msg) {
						// This handler shows the same messages as the first request's handler but
						// leaves the submit button disabled.
						if ("1000".equals(code)){
							showToast(msg,true);
						} else {
							showToast("提交失败，请稍后重试", false);
						}
					}
				});

	}
}
