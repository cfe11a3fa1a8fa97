/*
 * Callback with a failure and a success method, each receiving a message string.
 */
package com.app.pinealgland.activity.listener;

public interface OnShowMsgListener {
    void onFail(String message);
    void onSuccess(String message);
}
