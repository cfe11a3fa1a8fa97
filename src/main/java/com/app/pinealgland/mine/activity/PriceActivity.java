/*
 * Lets the user edit a single value, a price or, when a time extra is present, a duration, and
 * returns it to the caller through setResult. The field is prefilled from the price extra with the
 * cursor at its end. The commit button returns the text under the result key. The back icon and
 * the hardware back key both return RESULT_OK with no result extra.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class PriceActivity extends BaseActivity implements OnClickListener {

	private EditText inputEditText;
	private TextView textView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultant_price);
		init();
		String price = getIntent().getStringExtra("price");
		String time = getIntent().getStringExtra("time");
		// Any non-empty time extra changes only the hint and the heading; the prefilled text still
		// comes from the price extra.
		if (!TextUtils.isEmpty(time)) {
			inputEditText.setHint("请输入时长");
			textView1.setText("修改时长");
		}
		inputEditText.setText(price);
		// Places the cursor after the prefilled text; with no price extra the text is empty and
		// the selection is 0.
		inputEditText.setSelection(inputEditText.getText().length());
	}

	private void init() {

		textView1 = (TextView) findViewById(R.id.textView1);

		TextView commitBtn = (TextView) findViewById(R.id.listen_commitBtn);
		inputEditText = (EditText) findViewById(R.id.edit_topic);
		ImageView backBtn = (ImageView) findViewById(R.id.consultant_topic_back);
		backBtn.setOnClickListener(this);

		commitBtn.setOnClickListener(this);

		initInputListener();
	}

	private void initInputListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.consultant_topic_back:
				Intent intent2 = new Intent();
				// Back still reports RESULT_OK, so a caller tells cancel from commit by whether
				// the result extra is present, not by the result code.
				setResult(RESULT_OK, intent2);
				finish();

				break;
			case R.id.listen_commitBtn:

				String price = inputEditText.getText().toString();
				// Only emptiness is checked; any non-empty text, numeric or not, is returned as
				// is.
				if (TextUtils.isEmpty(price)) {
					showToast("价格不能为空", false);
					break;
				}

				Intent intent = new Intent();
				intent.putExtra("result", inputEditText.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 这句代码用于点击返回时，和activity相同的效果
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent2 = new Intent();
			setResult(RESULT_OK, intent2);
			finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
}
