/*
 * Declares what a group detail screen must do: list members, show the group name, member count,
 * notice, intro and school-begins time, set switch and freeze states, show or hide loading, and
 * open the rename, member, editor and inform screens. Show and hide calls take an int visibility
 * value, while the switch and freeze setters take booleans.
 */
package com.app.pinealgland.activity.view;

import com.app.pinealgland.entity.UserEntity;

import java.util.List;

public interface IGroupDetailView {

    void refreshGroupInfoList(List<UserEntity> memberList);// 群组成员列表

    void showTips(String message);

    void setTitle(String title);

    void setGroupName(String groupName);

    void setGroupNum(String num);

    void setRenameGroupArrowVisiable(int visiablity);

    void toReNameActivity();

    void toAllMemberActivity();

    void setMsgNotDisturbingState(boolean notDisturbing);

    void setMsgSwitchState(boolean pushNotification);

    void setBtnFreezestate(boolean freeze);

    void showFreezeDialog();

    void isShowIntro(int visibility);

    void isShowNotice(int visibility);

    void displayLoadingView();

    void hideLoadingView();

    void setNotice(String notice);

    void setIntro(String intro);

    /**
     * Each editor screen (notice, intro, school-begins time) gets the admin flag, the current text and
     * the group id together.
     */
    void toNoticeActivity(boolean isAdmin, String notice, String groupId);

    void toIntroActivity(boolean isAdmin, String intro, String groupId);

    /**
     * Called with a conversation id when quitting the group has finished.
     */
    void onQuitFinish(String conId);

    void isShowSchoolBeginsTime(int visibility);

    void setSchoolBeginsTime(String schoolBeginsTime);

    void toSchoolBeginsTimeActivity(boolean isAdmin, String schoolBeginsTime, String groupId);

    /**
     * A user id and the group id are passed together to the inform screen.
     */
    void toInformActivity(String uid, String groupId);

}
