/*
 * Declares what a chat screen must let other code do: set header text, prices, user details, tags
 * and order labels, show tips, popups and loading dialogs, open the group, order, rating and
 * call-rating screens, and close itself. A few calls read state back, such as the chat title, the
 * focus text and the visibility of the user and head info boxes. Show and hide calls take an int
 * visibility value, while setThumbEnabel takes a boolean.
 */
package com.app.pinealgland.activity.view;

import android.os.Bundle;

import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;

public interface IChatView {
    // 设置头部信息
    void setTitle(String title);

    // 刷新头像
    void refreshHeadView();

    // 聊天头UI接口
    void visibilitySLine();

    void setCallPrice(String callPrice);

    void setTextPrice(String textPrice);

    void setThumbEnabel(boolean enabel);

    void setSex(String sex);

    void setAge(String age);

    void setPinfen(String str);

    void setFocus(String str);

    void setFocusDrawable(int drawable);

    void setThumb(String url);

    void setMoney(String money);

    void setCommentCount(String count);

    void setCommentContent(String content);

    void setCommentThumb(String thumb);

    void setVideoPrice(String videoPrice);

    void setShoudong(String shoudong);

    void setXiaDanBoxVisibility(int visibility);

    void setRightBtnRes(int res);

    /**
     * Takes the tag text together with an index, so a caller fills one tag slot per call rather
     * than passing a whole list.
     */
    void setUserTag(String tag, int index);

    String getChatTitle();

    //群聊
    void showPopwindows(boolean isShow);

    /**
     * The group id and a notice time string are handed over together in one call.
     */
    void toGroupInfo(String groupId, String noticeTime);

    //待处理订单
    void setShoudongVisibility(int visivility);

    void setShoudongLabel(String str);

    //待接受订单
    void setShoudongBoxVisibility(int visivility);

    void setShoudongLabelVisibility(int visivility);

    /**
     * Formats resId with str and sets the result as the text; the one-argument overload sets the
     * text directly.
     */
    void setShoudongLabel(int resId, String str);

    //底部弹窗
    String getFocusText();

    //提示层
    void showChatTip(String message);

    void displayBookingTips(String message);

    //关注按钮
    void setFocusVisibility(int visivility);

    // 刷新关注
    void refreshFocusView();

    //底部按钮显示隐藏
    void setOrderOptBoxxVisibility(int visivility);

    //获取信息条框架的行为
    void displayInfoBox();

    void hideInfoBox();

    /**
     * Each info box has a visibility getter next to its setter, so a caller can read the current
     * state before changing it.
     */
    int getUserInfoBoxVisibility();

    void setUserInfoBoxVisibility(int visivility);

    int getHeadInfoBoxVisibility();

    void setHeadInfoBoxVisibility(int visivility);

    void showChatLoadingDialog();

    void cancelChatLoadingDialog();

    //群信息详情
    void displayGroupView();

    //所有标签
    void refreshTagView();

    //平台订单
    void refreshOrderView();

    void initDots(String stateTag);

    //跳转showOrderActivity
    void toShowOrderActivity(Bundle bundle);

    void initHeadInfoView(String userType);

    /**
     * The order's user, the order itself and a sid are passed together in one call.
     */
    void gotoEvaluatePhone(UserEntity orderUserInfo, OrderEntity orderInfo, String sid);

    void finishActivity();

    void gotoPingjia(String orderId, String buyUid);

    // 设置白色复制成功提示
    void setClipboard(String clipboard);

    void rgCheck(int checkedId);

}
