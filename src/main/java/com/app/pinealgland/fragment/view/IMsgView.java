/*
 * Message list contract: toggles loading and delete-tip visibility and opens account, system,
 * Zhuli or per-user chat screens, the last with a chatType.
 */
package com.app.pinealgland.fragment.view;

public interface IMsgView {
    void setLoadingVisibility(int visibility);
    void setDelTipsVisiable(int visibility);
    void gotoAccountActivity();
    void gotoSysChatAcitivity();
    void gotoZhuliChatAcitivity(String userId,String name);
    void gotoChatAcitivity(String uid, int chatType);
}
