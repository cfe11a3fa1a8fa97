/*
 * Callback with a failure and a success method, each receiving a message string.
 */
package com.app.pinealgland.activity.listener;

public interface OnApplyListener {
    void onApplyFail(String message);
    void onApplySuccess(String message);
}
