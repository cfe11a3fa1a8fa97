package com.app.pinealgland.http;

import com.app.pinealgland.MyLog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts loopj's JSON callbacks to two hooks. A reply whose JSON has no code field, or has code 0,
 * goes to onSuccess(JSONObject). A nonzero or unreadable code, or a transport failure, goes to
 * onFail with whatever code and msg strings can be read.
 */
public abstract class HttpResponseHandler extends JsonHttpResponseHandler {
	 private final static String TAG = "PG_RESPONSE";

	public HttpResponseHandler() {
		super();
	}

	public HttpResponseHandler(String encoding) {
		super(encoding);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		try {
			if (response.has("code")) {
				int code = response.getInt("code");
                MyLog.v(TAG+response.toString());

				if (code == 0) {
					onSuccess(response);
				} else {
					// Reuses the JSON failure path with a null Throwable. For example,
					// {"code":3,"msg":"busy"} ends as onFail(null, "3", "busy").
					onFailure(statusCode, headers, null, response);
				}
			} else {
                onSuccess(response);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A code that getInt cannot read, such as "abc", comes here and still reaches onFail,
			// with errCode "abc".
			onFailure(statusCode, headers, null, response);
		}
		
		
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		try {
			String errCode = "";
			String msg = "";
			if (errorResponse != null) {
				if (errorResponse.has("code")) {
					errCode = errorResponse.getString("code");
				}
				if (errorResponse.has("msg")) {
					msg = errorResponse.getString("msg");
				}
			}
			onFail(throwable,errCode,msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {

		// Non-JSON bodies arrive as plain text and are passed on as msg with an empty errCode.
		onFail(throwable,"",responseString);

	}

	protected abstract void onSuccess(JSONObject response);

	protected abstract void onFail(Throwable throwable, String errCode, String msg);


}
