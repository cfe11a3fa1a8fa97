/*
 * Lets the user switch the home-page topic from a list of seven buttons; the button for the topic
 * passed in as the "topic" extra is hidden, so the user cannot pick it again. A topic button
 * returns its label and a numeric type code as extras with RESULT_OK and closes the screen. Back
 * and close finish without setting a result. Analytics tracking is paired across onResume and
 * onPause.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ClickableViewAccessibility") public class HomePageTopicActivity extends BaseActivity
    implements View.OnTouchListener, View.OnClickListener {

  private String topic;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_homepage_topic);
    ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
    backBtn.setOnClickListener(this);

    TextView t1 = (TextView) findViewById(R.id.hunyin_btn);
    t1.setOnClickListener(this);

    TextView t2 = (TextView) findViewById(R.id.qinggan_btn);
    t2.setOnClickListener(this);

    TextView t3 = (TextView) findViewById(R.id.jiating_btn);
    t3.setOnClickListener(this);

    TextView t4 = (TextView) findViewById(R.id.zonghe_btn);
    t4.setOnClickListener(this);

    TextView t5 = (TextView) findViewById(R.id.zhichang_btn);
    t5.setOnClickListener(this);

    TextView t6 = (TextView) findViewById(R.id.qingzi_btn);
    t6.setOnClickListener(this);

    TextView t7 = (TextView) findViewById(R.id.qita_btn);
    t7.setOnClickListener(this);
    findViewById(R.id.closeBtn).setOnClickListener(this);
    TextView topicTextView = (TextView) findViewById(R.id.textView1);
    // The "topic" extra is required: the checks below call equals on it directly.
    topic = getIntent().getStringExtra("topic");
    topicTextView.setText(topic);

    // The topic labels are all different, so at most one of these checks matches, and at most one
    // button is hidden.
    if (topic.equals("情感")) {
      t2.setVisibility(View.GONE);
    }
    if (topic.equals("婚姻")) {
      t1.setVisibility(View.GONE);
    }
    if (topic.equals("家庭")) {
      t3.setVisibility(View.GONE);
    }
    if (topic.equals("全部")) {
      t4.setVisibility(View.GONE);
    }
    if (topic.equals("职场")) {
      t5.setVisibility(View.GONE);
    }
    if (topic.equals("亲子")) {
      t6.setVisibility(View.GONE);
    }
    if (topic.equals("其他")) {
      t7.setVisibility(View.GONE);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Paired with onPause so the analytics agent can time the session.
    MobclickAgent.onResume(this);
  }

  @Override public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Logs the touched view's id and finishes only when that id is 0; it returns false, so the touch
   * is still passed on to other handlers.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    MyLog.v(v.getId() + "----");
    if (v.getId() == 0) {
      finish();
    }

    return false;
  }

  @Override public void onClick(View v) {
    Intent data = new Intent();
    // Type codes sent back: "婚姻" as "2", "情感" as "1", "职场" as "3", "家庭" as "4", "亲子" as "5", "其他"
    // as "100" and "全部" as "0". The Intent is built for every click, but only the topic branches
    // attach it to a result.
    switch (v.getId()) {

      case R.id.backBtn:
        finish();
        break;
      case R.id.hunyin_btn: {
        topic = "婚姻";
        data.putExtra("topic", topic);
        data.putExtra("type", "2");
        setResult(RESULT_OK, data);
        finish();
        break;
      }
      case R.id.qinggan_btn: {
        topic = "情感";
        data.putExtra("type", "1");
        data.putExtra("topic", topic);
        setResult(RESULT_OK, data);
        finish();
        break;
      }
      case R.id.jiating_btn: {
        topic = "家庭";
        data.putExtra("type", "4");
        data.putExtra("topic", topic);
        setResult(RESULT_OK, data);
        finish();
        break;
      }
      case R.id.zhichang_btn: {
      topic = "职场";
      data.putExtra("type", "3");
      data.putExtra("topic", topic);
      setResult(RESULT_OK, data);
      finish();
      break;
      }
      case R.id.qingzi_btn: {
        topic = "亲子";
        data.putExtra("type", "5");
        data.putExtra("topic", topic);
        setResult(RESULT_OK, data);
        finish();
        break;
      }

      case R.id.qita_btn: {
        topic = "其他";
        data.putExtra("type", "100");
        data.putExtra("topic", topic);
        setResult(RESULT_OK, data);
        finish();
        break;
      }

      case R.id.zonghe_btn: {
        topic = "全部";
        data.putExtra("type", "0");
        data.putExtra("topic", topic);
        setResult(RESULT_OK, data);
        finish();
        break;
      }
      // Like backBtn, this finishes without calling setResult, so the caller receives Android's
      // default cancelled result.
      case R.id.closeBtn:
        finish();
        break;
      default:
        break;
    }
  }
}
