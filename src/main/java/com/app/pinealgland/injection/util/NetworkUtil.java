/*
 * Networking helpers: a shared base Uri.Builder for the server, completion of request maps before
 * HttpUtil.getEncryptionParams, a connectivity check and debug logging of parameters.
 */
package com.app.pinealgland.injection.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpUtil;

import java.util.Iterator;
import java.util.Map;

public class NetworkUtil {
	private static final String TAG = NetworkUtil.class.getSimpleName();
	public static final Uri.Builder HOST = new Uri.Builder();

	static {
		HOST.scheme("http");
		HOST.encodedAuthority("www.service.example");
		HOST.appendEncodedPath("app/");
	}

	/**
	 * 获取完整的请求参数
	 *
	 * @param params
	 * @return
	 */
	public static Map<String, String> getRequestParams(Map<String, String> params) { //使用Map
		// Defaults are filled only for absent keys and written into the caller's own map, so
		// values the caller already set for device, deviceUid or version win; a null map throws
		// NullPointerException.
		if (!params.containsKey("device")) {
			params.put("device", "3");
		}
		// When the account has no uid, deviceUid is left out entirely.
		if (!params.containsKey("deviceUid") && Account.getInstance().getUid() != null) {
			params.put("deviceUid", Account.getInstance().getUid());
		}
		if (!params.containsKey("version")) {
			params.put("version", String.valueOf(AppApplication.VERSION_CODE));
		}
		return HttpUtil.getEncryptionParams(params);
	}

	/**
	 * 检查是否联网
	 *
	 * @param context
	 * @return
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null with no active network, which yields false.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	public static void printRequestInfo(Map<String, String> params) {
		Iterator<String> it = params.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = params.get(key);
			Log.d(TAG, "key:" + key + "\tvalue:" + value + "\n");

		}
	}
}
