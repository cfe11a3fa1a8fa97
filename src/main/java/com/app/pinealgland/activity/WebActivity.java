/*
 * Shows the web page named by the url extra, with the title extra in the header. A payment bar and
 * terms link stay visible only for one specific title. Tapping pay opens the payment screen with
 * the money extra as both the total and the unit price. When that screen returns RESULT_OK, the
 * result is passed back to this screen's caller and the screen closes.
 */
package com.app.pinealgland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.mine.activity.ConsultantLawActivity;
import com.app.pinealgland.widget.HeadView;

public class WebActivity extends BaseActivity{
	private WebView webView;
	private String title;
	private String money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		String url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		money = getIntent().getStringExtra("money");
		initHeader();
		initBtn();
		showWebview(url);
	}

	private void initHeader() {
		HeadView header = (HeadView) findViewById(R.id.header);
		header.setTvtitle(title,null);
		header.setBtnback(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initBtn(){
		// For every other title, both the pay area and the terms link are hidden. Their click
		// listeners below are still attached.
		if(!title.equals("推荐特权")){
			findViewById(R.id.layout_btn).setVisibility(View.GONE);
			findViewById(R.id.layout_law).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_web).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoPaid();

			}
		});
		findViewById(R.id.tv_law).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebActivity.this,ConsultantLawActivity.class);
				intent.putExtra("head", "推荐特权条款");
				intent.putExtra("title", "推荐特权服务条款");
				intent.putExtra("fileName", "baozheng_law.txt");
				startActivity(intent);
			}
		});
		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		// money is shown exactly as received, without formatting.
		tvPrice.setText("总计：￥"+money+"元");

	}

	void showWebview(String website) {
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(website);
		webView.getSettings().setJavaScriptEnabled(true);
		// 主体跳转
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading bar is hidden when any page finishes, including pages reached later
				// through links.
				findViewById(R.id.loadingBar).setVisibility(
						View.GONE);
			}
		});

	}

	public void gotoPaid(){
        Intent intent = new Intent();
        intent.setClass(this, PaywayActivity.class);
        intent.putExtra("type", "4");
        intent.putExtra("name", "保证金");
        // money must parse as a float here, because needmoney is sent as a Float while danjia
        // keeps the original string.
        intent.putExtra("needmoney", Float.valueOf(money));
        intent.putExtra("fuWuId", "30000");
        intent.putExtra("danjia", money);
        intent.putExtra("guranteenType", "8");
        intent.putExtra("guranteenName", "推荐特权");
        startActivityForResult(intent, 2);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is forwarded, whatever the request code, so the caller learns the payment
		// succeeded and this screen closes.
		if(resultCode==Activity.RESULT_OK)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

}
