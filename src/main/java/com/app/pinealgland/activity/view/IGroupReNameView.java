/*
 * Rename screen callbacks: read the entered text, show tips, finish with the name.
 */
package com.app.pinealgland.activity.view;

public interface IGroupReNameView {

    String getEditText();

    void showTips(String message);

    void onFinish(String groupName);
}
