/*
 * Static wrappers around two shared loopj clients. The async wrappers queue requests on
 * asyncClient and return at once, while the sync wrappers block on syncClient until the handler
 * has run. Every wrapper first prints the URL and parameters to standard output. getRequestParams
 * fills in default device, uid and version entries before handing the map to HttpUtil. postErroLog
 * chains getRequestParams with postAsync to report an error text to the server.
 */
package com.app.pinealgland.http;

import android.content.Context;
import android.os.Build;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpClient {

	public static SyncHttpClient syncClient = new SyncHttpClient();
	public static AsyncHttpClient asyncClient = new AsyncHttpClient();
	public static String MODE = Build.MODEL;

	public static void getAsync(String url, RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler) {
		System.out.println(url + "&" + requestParams.toString());
		asyncClient.get(url, requestParams, responseHandler);
	}

	public static void getAsync(Context context, String url,
			RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler) {
		System.out.println(url + "&" + requestParams.toString());
		asyncClient.get(context, url, requestParams, responseHandler);
	}

	public static void postAsync(String url, RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler) {
		System.out.println(url + "&" + requestParams.toString());
		// The connection limit and the User-Agent header are set on the shared asyncClient, not
		// per request, so they persist for later asyncClient calls. The Context overload of
		// postAsync does not add the header itself, so its requests carry it only if this overload
		// ran earlier.
		asyncClient.setMaxConnections(20);
		asyncClient.addHeader("User-Agent", "android zhiduoduo version:"
				+ AppApplication.getApp().getVersionCode()+" model:"+MODE);
		asyncClient.post(url, requestParams, responseHandler);
	}

	public static void postAsync(Context context, String url,
			RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler) {
		System.out.println(url + "&" + requestParams.toString());
		asyncClient.setMaxConnections(20);
		asyncClient.post(context, url, requestParams, responseHandler);
	}

	public static void getSync(String url, RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler) {
		System.out.println(url + "&" + requestParams.toString());
		syncClient.get(url, requestParams, responseHandler);
	}

	public static void getSync(Context context, String url,
			RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler) {
		System.out.println(url + "&" + requestParams.toString());
		syncClient.get(context, url, requestParams, responseHandler);
	}

	public static void postSync(String url, RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler) {
		System.out.println(url + "&" + requestParams.toString());
		syncClient.post(url, requestParams, responseHandler);
	}

	public static void postSync(Context context, String url,
			RequestParams requestParams,
			AsyncHttpResponseHandler responseHandler) {
		System.out.println(url + "&" + requestParams.toString());
		syncClient.post(context, url, requestParams, responseHandler);
	}

	/**
	 * Mutates the caller's map, which must therefore be non-null and modifiable, and never
	 * overwrites keys the caller already set. Example: a map holding only uid gains device "3",
	 * deviceUid when an account uid exists, and version. The result of
	 * HttpUtil.getEncryptionParams then becomes the RequestParams.
	 */
	public static RequestParams getRequestParams(Map<String, String> params) {
		if (!params.containsKey("device")) {
			params.put("device", "3");
		}
		// With no logged-in uid, the deviceUid entry is left out rather than sent as null.
		if (!params.containsKey("deviceUid") && Account.getInstance().getUid() != null) {
			params.put("deviceUid", Account.getInstance().getUid());
		}
		if (!params.containsKey("version")) {
			params.put("version",String.valueOf(AppApplication.VERSION_CODE));
		}
		
		Map<String, String> unEncryptionParams = HttpUtil
				.getEncryptionParams(params);
		RequestParams requestParams = new RequestParams(unEncryptionParams);
		return requestParams;
	}

	public static void cancelRequests(Context context) {
		// Passing true lets running requests be interrupted. Only requests started through the
		// Context overloads with this same Context are affected, while cancelAllRequests drops
		// every asyncClient request. Neither method touches syncClient.
		asyncClient.cancelRequests(context, true);
	}

	public static void cancelAllRequests() {
		asyncClient.cancelAllRequests(true);
	}

	public static void postErroLog(String remark, String type) {
		Map<String, String> map = new HashMap<>();
		// uid and opld both carry the account uid, which may be null here. remark is prefixed with
		// the version name and device model, each on its own line.
		map.put("uid", Account.getInstance().getUid());
		map.put("type", type);
		map.put("opld", Account.getInstance().getUid());
		map.put("remark", "version:" + AppApplication.VERSION_NAME+"\n mode:"+MODE+"\n" + remark);
		RequestParams requestParams = HttpClient.getRequestParams(map);
		// Fire-and-forget: success only records "IPsucess" as "true" in SharePref, and failures
		// are ignored.
		HttpClient.postAsync("http://www.app-host.example/app/updateLog/write", requestParams, new HttpResponseHandler() {
			@Override protected void onSuccess(JSONObject response) {
				SharePref.getInstance().saveString("IPsucess","true");
			}

			@Override
			protected void onFail(Throwable error, String errCode, String msg) {

			}
		});
	}
}
