/*
 * Shows a completed order from the seller's side, filled from intent extras, and lets the seller
 * share it or go to the chat with the buyer. Every value comes from getExtras, so the activity
 * must be started with extras present. The share button calls ShareHelper and then posts the order
 * details, with the possibly edited introduction, to the server and ignores the reply. The jump
 * link closes this screen and opens ChatActivity for the buyer with refresh set.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.ShareHelper;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShowOrderActivity extends BaseActivity{
	private String orderId;
	private String gain;
	private String time;
	private String serviceTime;
	private String buyer;
	private String buy_uid;
	private String intro;
	private String sid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_order);
		
		Bundle extras = getIntent().getExtras();
		// All values are read as strings; a missing key yields null, which appears as the text
		// null in the HTML lines below.
		orderId = extras.getString("orderId");
		gain = extras.getString("gain");
		time =  extras.getString("time");
		serviceTime = extras.getString("serviceTime");
		buyer = extras.getString("buyer");
		buy_uid = extras.getString("buy_uid");
		intro = extras.getString("intro");
		sid = extras.getString("sid");
		Button btn = (Button) findViewById(R.id.btn);
		TextView tv_jump = (TextView) findViewById(R.id.tv_jump);
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tv_info = (TextView) findViewById(R.id.tv_info);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_uid = (TextView) findViewById(R.id.tv_uid);
		ImageView thumb = (ImageView) findViewById(R.id.thumb);
		final EditText editText = (EditText) findViewById(R.id.editText);
		
		tv_money.setText( gain);
		tv_date.setText(time);
		// The number sits in a colored span: serviceTime "15" puts 15 in the highlighted part of
		// the line.
		tv_time.setText(Html.fromHtml("本次服务仅用 <font color=\"#fde1b3\">"+serviceTime+"</font> 分钟"));
		tv_info.setText(Html.fromHtml("来自 <font color=\"#fde1b3\">"+buyer+" </font>订单"));
		tv_name.setText(buyer);
		tv_uid.setText("果号："+buy_uid);
		// Edits to this field are read back on share, and postShareOrder sends the edited text.
		editText.setText(intro);
		// The buyer's avatar URL is built by User.getUserPic from the buyer uid.
		ImageLoader.getInstance().displayImage(User.getUserPic(buy_uid,"normal.png"), thumb);
		tv_jump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishOnRefreshChat();
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareHelper.getInstance().shareOrder(ShowOrderActivity.this, orderId, Account.getInstance().getUid());
				// intro is refreshed after shareOrder is called but before the post that sends it.
				intro = editText.getText().toString();
				postShareOrder();
			}
		});
	}

	/**
	 * finish does not return early, so the chat screen still starts, receiving the buyer uid, sid
	 * and refresh set to true.
	 */
	public void finishOnRefreshChat() {
		finish();
		Intent i = new Intent(this,ChatActivity.class);
		i.putExtra("uid", buy_uid);
		i.putExtra("sid", sid);
		i.putExtra("refresh",true);
		startActivity(i);
	}
	/**
	 * time is sent as showDate and serviceTime as serviceDuration; seller name and uid come from
	 * Account.
	 */
	private void postShareOrder() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("orderId", orderId);
		map.put("gain", gain);
		map.put("showDate", time);
		map.put("buy_username", buyer);
		map.put("sell_username", Account.getInstance().getUsername());
		map.put("sell_uid", Account.getInstance().getUid());
		map.put("serviceDuration", serviceTime);
		map.put("introduce", intro);
		RequestParams requestParams = HttpClient.getRequestParams(map);
		HttpClient.postAsync("http://www.app.example/index/returnShowOrder", requestParams, new HttpResponseHandler(){

			// Success and failure are both ignored, so the user sees no result of this post.
			@Override
			protected void onSuccess(JSONObject response) {
			}

			@Override
			protected void onFail(Throwable error,String code,String msg) {
			}
			
		});
	}
}
