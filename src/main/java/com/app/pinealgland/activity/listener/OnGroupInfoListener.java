/*
 * Callback with a success and a failure method, each receiving a message string.
 */
package com.app.pinealgland.activity.listener;

public interface OnGroupInfoListener {
    void onSuccess(String message);

    void onFail(String message);
}
