/*
 * Contract for a payment model: adapter binding, pay info loading, money and time text, and adding
 * or subtracting time by string.
 */
package com.app.pinealgland.interfaces;

import com.app.pinealgland.adapter.ABaseAdapter;

public interface IPaidModel {
    void setAdapter(ABaseAdapter orderQieListAdapter);

    void getPayInfo();

    String getCallFrom();

    String getTotalMoney();

    String getPayTotalMoney();

    void addTime(String s);

    String getTextFromValue();

    void subTime(String s);

    String getTime();
}
