/*
 * Gift reward screen callbacks: refresh, show the reward amount and tips, and finish or pay with
 * an Intent.
 */
package com.app.pinealgland.activity.view;

import android.content.Intent;

public interface IGiftRewardView {
    void refreshView();

    void refreshRewardMoney(String price);

    void showTips(String message);

    void onFinshSuccess(Intent intent);

    void toPayWayActivity(Intent intent);
}
