/*
 * Callback for a post result: varargs strings on success, one string on failure.
 */
package com.app.pinealgland.interfaces;

public interface OnPostListener {
	// 返回http请求post的结果
	public void onSuccess(String... s);

	public void onFail(String s);

}
