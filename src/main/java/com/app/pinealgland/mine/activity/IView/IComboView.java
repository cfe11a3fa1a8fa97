/*
 * View contract for the combo-settings screen. The presenter reads the three text-price fields and
 * the call and text checkbox states from it when submitting. It writes loaded settings, the button
 * label and enabled state, toasts and navigation back into the screen.
 */
package com.app.pinealgland.mine.activity.IView;

public interface IComboView {
    void displayTextArea();

    void hideTextArea();

    void gotoPaid();

    void finishActivity();

    String getText1();

    String getText2();

    String getText3();

    void setText1(String text);

    void setText2(String text);

    void setText3(String text);

    boolean isCallCheckBox();

    void setTitle(String title);

    boolean isTextCheckBox();

    void setCallCheckBox(boolean bo);

    void setTextCheckBox(boolean bo);

    void showToast(String msg);

    void setBtnText(String msg);

    void setBtnAble(boolean bo);

    void cancelLoading();

    void setRightImg(int id);

    void displayTopIcon();

    void hideLayLayout();
}
