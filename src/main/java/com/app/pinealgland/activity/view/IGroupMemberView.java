/*
 * Group member list screen callbacks: refresh or remove members, show tips and a title, set an
 * activity result code, and toggle the delete area and search layout.
 */
package com.app.pinealgland.activity.view;

import com.app.pinealgland.entity.MemberEntity;

import java.util.List;

/**
 *      群成员列表
 */
public interface IGroupMemberView {

    void refreshGroupMemberList(List<MemberEntity> memberList);// 群组成员列表

    void showTips(String message);

    void setTitleMsg(String title);

    void setAcitivityResultCode(int resultCode);

    void displayDeleteArea();

    void hideDeleteArea();

    void isShowSearchLayout(int visibility);

    void removeEntitis(List<MemberEntity> removeGroupMemberList);
}
