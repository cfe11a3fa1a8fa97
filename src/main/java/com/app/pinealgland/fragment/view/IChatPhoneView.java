/*
 * Receives phone-call progress: alerting, processing, answered, released, or failed with an int
 * reason.
 */
package com.app.pinealgland.fragment.view;

public interface IChatPhoneView {
    void callAlerTing();

    void callProcessing();

    void callAnswered();

    void callReleased();

    void callFailed(int reason);
}
