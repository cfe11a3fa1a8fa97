/*
 * Shows a group's description and lets the group owner edit and save it. The text arrives through
 * the intent and starts read-only. A header label switches between an edit state and a save state:
 * the first tap unlocks the field, and the second locks it again and posts the text through
 * updateGroupIntro. A successful save stores the new text and returns it as the activity result,
 * while a failed save puts the last saved text back. A text watcher rejects any change that would
 * take the field past 65 characters.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.listener.OnShowMsgListener;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupIntroActivity extends BaseActivity {
	private TextView tvRight;
	private boolean isOwner;
	private String groupNo;
	private String intro;
	/**
	 * Used to toggle the soft keyboard when editing starts.
	 */
	private InputMethodManager imm;
	private EditText etIntro;
	/**
	 * Holds the text as it was just before each change, so the watcher can roll back an edit that
	 * goes over the limit.
	 */
	private String temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_intro);

		imm = (InputMethodManager) GroupIntroActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		intro = getIntent().getStringExtra("intro");
		isOwner = getIntent().getBooleanExtra("isOwner", false);
		groupNo = getIntent().getStringExtra("groupNo");

		// initView must run before initContent and before any tap on the header label, because
		// both use etIntro.
		initView();
		initTop();
		initContent();
	}

	private void initView() {
		etIntro = (EditText) findViewById(R.id.et_intro);
		etIntro.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				temp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Rejects the whole change rather than trimming it. With 65 characters, typing one
				// more gives 66, so the previous 65 are restored and the cursor is moved to the
				// end; pasting 10 onto 60 likewise restores the 60.
				if (s.length() > 65) {
					showToast("简介内容字数不能超过65个汉字！", false);
					etIntro.setText(temp);
					etIntro.setSelection(etIntro.getText().length());
				}
			}
		});
		findViewById(R.id.tv_notice_time).setVisibility(View.GONE);
	}

	private void initContent() {
		// Fills the field and then locks it, so the intro starts read-only even for the owner.
		etIntro.setText(intro);
		etIntroIsUpdate(false);
	}

	private void initTop() {
		RelativeLayout include = (RelativeLayout) findViewById(R.id.app_header);
		TextView title = (TextView) include.findViewById(R.id.tv_title);
		tvRight = (TextView) include.findViewById(R.id.tv_right);
		ImageView back = (ImageView) include.findViewById(R.id.btn_back);
		title.setText("群简介");
		tvRight.setText("编辑");
		// Only the owner sees the edit label; for anyone else the intro can never be unlocked.
		tvRight.setVisibility(isOwner ? View.VISIBLE : View.GONE);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The label text itself stores the edit/save state, so the literals compared here
				// must match the ones passed to setText.
				String text = tvRight.getText().toString();
				if ("编辑".equals(text)) {
					etIntroIsUpdate(true);
					tvRight.setText("保存");
				} else if ("保存".equals(text)) {
					etIntroIsUpdate(false);
					tvRight.setText("编辑");
					// Held as final so the callbacks can store exactly the text that was sent.
					final String s = etIntro.getText().toString();
					updateGroupIntro(groupNo, s, new OnShowMsgListener() {
						@Override
						public void onSuccess(String msg) {
							showToast(msg, false);
							intro = s;
							Intent intent = new Intent();
							intent.putExtra("intro", s);
							// Returns the new intro to the caller; on failure no result is set.
							setResult(RESULT_OK, intent);
						}

						@Override
						public void onFail(String msg) {
							showToast(msg, false);
							etIntro.setText(intro);
						}
					});
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GroupIntroActivity.this.finish();
			}
		});
	}

	/**
	 * Turning focusability off is what makes the field read-only. When editing starts, the method
	 * also takes focus, moves the cursor to the end and toggles the soft keyboard.
	 */
	private void etIntroIsUpdate(boolean isEdit) {
		etIntro.setFocusable(isEdit);
		etIntro.setFocusableInTouchMode(isEdit);
		if (isEdit) {
			etIntro.clearFocus();
			etIntro.requestFocusFromTouch();
			etIntro.requestFocus();
			etIntro.findFocus();
			etIntro.setSelection(etIntro.getText().length());
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Posts the description together with the group number, a fixed type value and the uid of the
	 * logged-in account. On success the listener receives the response's msg field; on failure it
	 * receives the failure message. If msg is absent, the JSONException is only printed and the
	 * listener is not called, so no result is set and the field is not restored.
	 */
	private void updateGroupIntro(String groupId, String intro,
			final OnShowMsgListener onShowMsgListener) {
		Map<String, String> map = new HashMap<>();
		map.put("groupNo", groupId);
		map.put("description", intro);
		map.put("type", "2");
		map.put("uid", Account.getInstance().getUid());
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("https://www.app.example/app/chatGroup/editName", params,
				new HttpResponseHandler() {
					@Override
					protected void onSuccess(JSONObject response) {
						try {
							String msg = response.getString("msg");
							if (onShowMsgListener != null) {
								onShowMsgListener.onSuccess(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					protected void onFail(Throwable error, String code,
							String msg) {
						if (onShowMsgListener != null) {
							onShowMsgListener.onFail(msg);
						}
					}
				});
	}
}
