/*
 * Lets a user report a group by choosing one of five reasons and posting it. Each reason row is
 * clickable. onClick clears all five boxes and then checks the box of the tapped row, so the boxes
 * act as a single-choice group, and one reason is checked at start. On confirm, confirmInform
 * takes the label text of the checked reason as the report content. It posts that content with the
 * uid and groupNo from the launching intent; success closes the screen and failure shows the
 * returned message.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupInformActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Each reason has three views: a row that takes the click, a box that shows the choice, and a
	 * label whose text becomes the report content.
	 */
	private RelativeLayout rlGamble;
	private RelativeLayout rlIllegal;
	private RelativeLayout rlSwindle;
	private RelativeLayout rlPoliticallySensitive;
	private RelativeLayout rlPornographicVulgarity;
	private CheckBox cbGamble;
	private CheckBox cbIllegal;
	private CheckBox cbSwindle;
	private CheckBox cbPoliticallySensitive;
	private CheckBox cbPornographicVulgarity;
	private TextView tvGamble;
	private TextView tvIllegal;
	private TextView tvSwindle;
	private TextView tvPoliticallySensitive;
	private TextView tvPornographicVulgarity;
	private Button btnConfirm;
	
	/**
	 * Both come from the launching intent and are sent as request fields unchanged; neither is
	 * checked here.
	 */
	private String uid;
	private String groupNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_inform);
		
		uid = getIntent().getStringExtra("uid");
		groupNo = getIntent().getStringExtra("groupNo");
		
		initTop();
		initView();
		setListener();
		
		// Checks a default reason. This must come after initView, which assigns the checkbox
		// fields that would otherwise still be null.
		cbPornographicVulgarity.setChecked(true);
	}
	
	private void setListener() {
		rlGamble.setOnClickListener(this);
		rlIllegal.setOnClickListener(this);
		rlSwindle.setOnClickListener(this);
		rlPoliticallySensitive.setOnClickListener(this);
		rlPornographicVulgarity.setOnClickListener(this);
		
		btnConfirm.setOnClickListener(this);
	}

	private void initView() {
		rlGamble = (RelativeLayout) findViewById(R.id.rl_inform_gamble);
		rlIllegal = (RelativeLayout) findViewById(R.id.rl_inform_illegal);
		rlSwindle = (RelativeLayout) findViewById(R.id.rl_inform_swindle);
		rlPoliticallySensitive = (RelativeLayout) findViewById(R.id.rl_inform_politically_sensitive);
		rlPornographicVulgarity = (RelativeLayout) findViewById(R.id.rl_inform_pornographic_vulgarity);
		cbGamble = (CheckBox) findViewById(R.id.cb_inform_gamble);
		cbIllegal = (CheckBox) findViewById(R.id.cb_inform_illegal);
		cbSwindle = (CheckBox) findViewById(R.id.cb_inform_swindle);
		cbPoliticallySensitive = (CheckBox) findViewById(R.id.cb_inform_politically_sensitive);
		cbPornographicVulgarity = (CheckBox) findViewById(R.id.cb_inform_pornographic_vulgarity);
		tvGamble = (TextView) findViewById(R.id.tv_inform_gamble);
		tvIllegal = (TextView) findViewById(R.id.tv_inform_illegal);
		tvPoliticallySensitive = (TextView) findViewById(R.id.tv_inform_politically_sensitive);
		tvPornographicVulgarity = (TextView) findViewById(R.id.tv_inform_pornographic_vulgarity);
		tvSwindle = (TextView) findViewById(R.id.tv_inform_swindle);
		
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
	}
	
	private void initTop() {
		RelativeLayout include = (RelativeLayout) findViewById(R.id.app_header);
		TextView title = (TextView) include.findViewById(R.id.tv_title);
		ImageView back = (ImageView) include.findViewById(R.id.btn_back);
		title.setText("举报");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GroupInformActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any click other than confirm first clears every box, so after the switch exactly one box
		// is checked. For example, tapping the gamble row while the default is checked unchecks
		// the default and checks gamble.
		if (v.getId() != R.id.btn_confirm) {
			cbGamble.setChecked(false);
			cbIllegal.setChecked(false);
			cbPoliticallySensitive.setChecked(false);
			cbPornographicVulgarity.setChecked(false);
			cbSwindle.setChecked(false);
		}
		switch (v.getId()) {
		case R.id.btn_confirm:
			confirmInform();
			break;
		case R.id.rl_inform_pornographic_vulgarity:
			cbPornographicVulgarity.setChecked(true);
			break;
		case R.id.rl_inform_gamble:
			cbGamble.setChecked(true);
			break;
		case R.id.rl_inform_politically_sensitive:
			cbPoliticallySensitive.setChecked(true);
			break;
		case R.id.rl_inform_swindle:
			cbSwindle.setChecked(true);
			break;
		case R.id.rl_inform_illegal:
			cbIllegal.setChecked(true);
			break;
		}
	}

	/**
	 * Walks the boxes in a fixed order and takes the label of the first checked one. Content stays
	 * empty when no box is checked or the chosen label is blank; then only a toast is shown and
	 * nothing is sent.
	 */
	private void confirmInform() {
		String content = "";
		if (cbSwindle.isChecked()) {
			content = tvSwindle.getText().toString();
		}else if (cbPornographicVulgarity.isChecked()) {
			content = tvPornographicVulgarity.getText().toString();
		}else if (cbPoliticallySensitive.isChecked()) {
			content = tvPoliticallySensitive.getText().toString();
		}else if (cbIllegal.isChecked()) {
			content = tvIllegal.getText().toString();
		}else if (cbGamble.isChecked()) {
			content = tvGamble.getText().toString();
		}
		if (TextUtils.isEmpty(content)) {
			showToast("举报原因不能为空！", false);
		}else {
			Map<String, String> map = new HashMap<>();
			map.put("uid", uid);
			map.put("groupNo", groupNo);
			map.put("content", content);
			// The three fields are turned into request parameters by HttpClient for an
			// asynchronous post. The callbacks below run when it completes.
			RequestParams params = HttpClient.getRequestParams(map);
			HttpClient.postAsync("https://www.app.example/app/report/clusterReport", params, new HttpResponseHandler() {

				@Override
				protected void onSuccess(JSONObject response) {
					// Reports success and closes the screen without setting a result for the
					// caller.
					showToast("举报成功！", false);
					GroupInformActivity.this.finish();
				}

				@Override
				protected void onFail(Throwable error, String code, String msg) {
					// Shows the failure message as given and keeps the screen open, so the user
					// can confirm again.
					showToast(msg, false);
				}
			});
		}
	}
}
