/*
 * Callback reporting a post result through argument-free success and failure methods.
 */
package com.app.pinealgland.interfaces;

public interface OnPostDataListener {
	// 返回http请求post的结果
	public void onSuccess();

	public void onFail();

}
