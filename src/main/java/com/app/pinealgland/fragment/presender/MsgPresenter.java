/*
 * Drives the message list screen from the conversation data in a MainModel it creates itself. It
 * sets the visibility of the loading and delete-tip views from the conversation count, exposes the
 * message list and unread group count, and routes a clicked message to an account, system, helper
 * or direct chat screen according to the other user's uid.
 */
package com.app.pinealgland.fragment.presender;

import android.view.View;

import com.app.pinealgland.activity.model.MainModel;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.entity.MsgEntity;
import com.app.pinealgland.fragment.view.IMsgView;

import java.util.List;

public class MsgPresenter {
    private IMsgView msgView;
    private MainModel mainModel;


    public MsgPresenter(IMsgView msgView) {
        this.msgView = msgView;
        mainModel = new MainModel();
    }

    /**
     * More than 150 conversations shows the delete tip (151 shows it, 150 hides it). An empty list
     * keeps the loading view visible; any conversation hides it.
     */
    public void updateViewByConversation(){
        if (mainModel.getmConversationList().size()>150){
            msgView.setDelTipsVisiable(View.VISIBLE);
        }else{
            msgView.setDelTipsVisiable(View.GONE);
        }
        if (mainModel.getmConversationList().size()>0){
            msgView.setLoadingVisibility(View.GONE);
        }else{
            msgView.setLoadingVisibility(View.VISIBLE);
        }
    }

    public List<MsgEntity> getMsgEntitys() {
        return mainModel.getMsgList();
    }

    public int getUnReadGroupNum() {
        return mainModel.getAllUnReadGroupNum();
    }

    /**
     * Uid "12345" opens the account screen, uid "50000" does nothing, uid "10000" opens system
     * messages, and any other uid opens a chat. A non-empty main uid from
     * getTalkWithZhuliByMainUid picks the helper chat, and an empty string picks a single chat.
     */
    public void clickItem(MsgEntity msgEntity) {
        if ("12345".equals(msgEntity.getUserInfo().getUid())
                || "50000".equals(msgEntity.getUserInfo().getUid())) {
        	if ("12345".equals(msgEntity.getUserInfo().getUid())) {
                msgView.gotoAccountActivity();
			} 
        }else {
        	if (!msgEntity.getUserInfo().getUid().equals("10000")) {//进入私信
                if(!msgEntity.getTalkWithZhuliByMainUid().equals("")){
                    msgView.gotoZhuliChatAcitivity(msgEntity.getUserInfo().getUid(),msgEntity.getTalkWithZhuliByMainUid());
                }else{
                    msgView.gotoChatAcitivity(msgEntity.getUserInfo().getUid(), ChatPresenter.CHATTYPE_SINGLE);
                }
			} else {//进入系统消息
                msgView.gotoSysChatAcitivity();
			}
        }
    }

}
