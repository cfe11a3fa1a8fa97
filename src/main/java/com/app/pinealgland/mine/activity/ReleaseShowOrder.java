/*
 * An Android screen where the user writes a short text about an order and posts it. It reads the
 * order fields from the launching Intent and shows them. A TextWatcher on the edit box checks each
 * insertion against pattern, rejects a bad one by restoring the previous text, and keeps a length
 * counter. The release button checks that length, builds the request from the order fields and the
 * typed content, and posts it asynchronously. On success it opens XinQingActivity and closes
 * itself. The watcher's three callbacks share tmp, resetText and isUpdate, so the order in which
 * they fire matters.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.XinQingActivity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.DateUtil;
import com.app.pinealgland.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseShowOrder extends BaseActivity {

	/**
	 * Used with matches(), so the whole inserted chunk must fit one alternative. The first
	 * alternative accepts any run of characters outside the Unicode So and Cs categories.
	 */
	private final String reg= "^([^\\p{So}\\p{Cs}])+"//不含表情的字符
			+"|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?"//限制输入网址
			+"|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
	private Pattern pattern = Pattern.compile(reg);
	private int cursorPos;
	private String tmp = "";
	/**
	 * Set just before the watcher calls setText itself. The nested callbacks then skip validation
	 * and the snapshot, so the restored text is not checked again.
	 */
	private boolean resetText;//更新EditText时引起的回调
	private boolean isUpdate;//记录内容是否更新的标志
	/**
	 * Typing past this limit is allowed: the counter turns red and release is refused until the
	 * text is shortened.
	 */
	private int textNum=75;
	private ImageView btnBack;
	private TextView btnRelease;
	private TextView tvUserName,tvMoney,tvServiceTime,tvTime;
	private String username, money, serviceTime, time;
	private EditText inputEditText;
	/**
	 * Length of the text after the last real change, set in afterTextChanged. It starts at 0, so
	 * tapping release before typing shows the empty-content toast.
	 */
	private int count;
	private TextView numOfWord;
	private List<String> list;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_myorder);
		username = getIntent().getStringExtra("username");
		money = getIntent().getStringExtra("money");
		serviceTime = getIntent().getStringExtra("serviceTime");
		time = getIntent().getStringExtra("time");
		initView();
	}

	private void initView() {
		list = new ArrayList<String>();
		btnBack = (ImageView) findViewById(R.id.consultant_introduction_back);
		btnRelease = (TextView) findViewById(R.id.textView1);
		tvUserName = (TextView) findViewById(R.id.username);
		tvMoney = (TextView) findViewById(R.id.money);
		tvServiceTime = (TextView) findViewById(R.id.service_time);
		tvTime = (TextView) findViewById(R.id.time);
		inputEditText = (EditText) findViewById(R.id.edit_content);
		numOfWord = (TextView) findViewById(R.id.introduction_num_of_word);
		numOfWord.setText(count + "/" + textNum );
		tvUserName.setText(username);
		tvMoney.setText(money);
		tvServiceTime.setText(serviceTime);
		// The time extra must be a numeric string in seconds; multiplying by 1000 gives
		// milliseconds for Date. A null or non-numeric value makes parseLong throw inside
		// onCreate.
		tvTime.setText(DateUtil.getInstance().getDateTimeString(new Date(Long.parseLong(time)*1000L)));

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRelease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (count > textNum) {
					showToast("最多只能输入" + textNum + "个字", true);
				} else if (count <= 0){
					showToast("内容不能为空", false);
				} else {
					// Cleared first so repeated taps don't pile up entries. The add order money,
					// time, serviceTime, username sets the field order in the request title.
					list.clear();
					list.add(money);
					list.add(time);
					list.add(serviceTime);
					list.add(username);
					release();

				}
			}
		});
		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isUpdate = true;
				if (!resetText) {
					// count here is the onTextChanged parameter (characters just inserted), not
					// the field. Every insertion, down to a one-unit emoji, is matched against
					// pattern.
					if (count >= 1) {
						// start is where the inserted text begins. This keeps subSequence within the
						// new text's bounds.
						if (s.length() >= start + count) {
							CharSequence input = s.subSequence(start, start + count);
							Matcher matcher = pattern.matcher(input.toString());
							if (!matcher.matches()) {
								// Restores the snapshot taken in beforeTextChanged. The cursor
								// goes to the end of that text, not back to where it was.
								resetText = true;
								//输入无效，恢复原内容
								inputEditText.setText(tmp);
								inputEditText.invalidate();
								//設置光標
								inputEditText.setSelection(tmp.length());
								showToast("暂不支持表情输入", false);
							}
						}
					}
				} else {
					// Reached by the nested onTextChanged fired from the restoring setText. Its
					// afterTextChanged then updates the counter to the restored length and clears
					// isUpdate, so the outer afterTextChanged for the rejected input does nothing.
					resetText = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!resetText) {
					cursorPos = inputEditText.getSelectionEnd();
					tmp = s.toString();//这里用s.toString()而不直接用s是因为如果用s，
					//那么，tmp和s内容会一样，所以他的i长度永远和s一样，同时tmp的内容跟着s的变化而变化，
					// 所以会出现少字的情况，而用s.toString()能达到预想效果
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isUpdate) {
					numOfWord.setText(s.length() + "/" +textNum);
					if (s.length() > textNum) {
						numOfWord.setTextColor(Color.parseColor("#ed1941"));
					}
					if (s.length() <= textNum) {
						numOfWord.setTextColor(Color.parseColor("#000000"));
					}
					// s.length() counts UTF-16 units, so a 75-unit text passes the limit check and
					// 76 units is refused.
					count = s.length();
					isUpdate = false;
				}

			}
		});

	}

	/**
	 * 发布信息
	 */
	private void release() {
		Map<String, String> map = new HashMap<String, String>();
		// The title is built by StringUtil.parseString from the four order fields in list, with
		// "_" passed as the separator.
		map.put("title", StringUtil.parseString(list, "_"));
		map.put("content", inputEditText.getText().toString());
		RequestParams params = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.shop.example/app/topic/shareOrder",
				params, new HttpResponseHandler() {

					@Override
					protected void onSuccess(JSONObject response) {
						try {
							// The code is compared as a string. A response without a code key
							// throws JSONException, which is caught below and shows the same
							// failure toast.
							if (response.getString("code").equals("0")) {
								Intent intent = new Intent(ReleaseShowOrder.this, XinQingActivity.class);
								intent.putExtra("type", "1000");
								intent.putExtra("state", "new");
								startActivity(intent);
								finish();
							}else{
								showToast(String.valueOf("晒单失败"), false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(String.valueOf("晒单失败"), false);
						}

					}

					@Override
					protected void onFail(Throwable error, String code, String msg) {
						//防止返回空白
						if (TextUtils.isEmpty(msg)) {
							try{
								showToast(String.valueOf("晒单失败"), false);
							}catch (Exception e){
							}
						}else{
							try{
								showToast(msg, false);
							}catch (Exception e){
							}
						}
					}
				});
	}
}
