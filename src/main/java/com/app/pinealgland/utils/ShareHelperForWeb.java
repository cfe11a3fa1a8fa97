/*
 * Exposes one share method to JavaScript in a web view, opening the same four-target share panel
 * with values supplied by the page. The context given to the constructor must be an Activity,
 * since it is cast both to post work to the UI thread and to build the ShareAction.
 */
package com.app.pinealgland.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelperForWeb {

	public Context mContext;


	public ShareHelperForWeb(Context context){
		mContext = context;
	}
	
	final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
			SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE};
	
	/**
	 * On API 17 and later, only methods carrying this annotation can be called from the page's
	 * script.
	 */
	@JavascriptInterface
	public void share(final String zocial_desc,final String icon,final String title,final String url){
		// The page calls this on the web view's bridge thread; the panel opens on the main thread.
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UMImage image = new UMImage(mContext, icon);
				new ShareAction((Activity) mContext).setDisplayList(displaylist).
				setCallback(null).
				withTitle(title).
				withText(zocial_desc).
				withTargetUrl(url).
				withMedia(image).
				open();
			}
		});
	}
	
}
