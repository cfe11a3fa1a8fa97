/*
 * Displays the page from the url extra in a WebView and hides the progress bar once a page
 * finishes loading. It also reports resume and pause to the analytics agent.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.pinealgland.R;
import com.umeng.analytics.MobclickAgent;

public class WebSiteActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_website);
		String url= getIntent().getStringExtra("url");
		WebView wb = (WebView) findViewById(R.id.webView_home);
		wb.loadUrl(url);
		// HomeWebView overrides only onPageFinished, so link handling keeps the WebViewClient
		// default.
		wb.setWebViewClient(new HomeWebView());
		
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
	 * Non-static inner class so it can call the activity's findViewById.
	 */
	class HomeWebView extends WebViewClient
	{
		 @Override  
         public void onPageFinished(WebView view, String url) {  
             super.onPageFinished(view, url);  
             findViewById(R.id.pb).setVisibility(View.GONE);
         }  
	}
}
