/*
 * Declares the payment dialog's callbacks: set total and pay amounts and the pack type, show or
 * hide the combo, text, call and video views with their prices, read the default combo, the time
 * and the getXuZhifu value, show tips, close the dialog, and pass an Intent on to payment.
 */
package com.app.pinealgland.activity.view;

import android.content.Intent;

import com.app.pinealgland.model.Combo;

public interface IPaidView {
    void setTotalMoney(String message);

    Combo getDefaultCombo(int combo);

    void displayComboView();

    void hideComboView();

    void displayTextView(String price);

    void hideMessageView();

    void displayCallView(String price);

    void hidePhoneView();

    void setETTime(String time);

    String getXuZhifu();

    void showPayTips(String message);

    void finishDialog();

    void setPayTotalMoney(String actualPayPrice);

    void showMessageView();

    void showPhoneView();

    void displayVideoView(String price);

    void hodeVideoView();

    void gotoPaid(Intent intent);

    void setPackType(String packType);

    String getETTime();//套餐时长
}
