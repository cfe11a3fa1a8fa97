/*
 * Serves the main screen. It starts the account login, builds the intent a push opens, and records
 * a new service conversation. It also assembles the conversation list and sums two kinds of badge:
 * interaction counters kept in SharePref, and unread group messages from the Easemob SDK.
 * getMsgList stores the sorted SDK conversations in mConversationList, which getmConversationList
 * later returns.
 */
package com.app.pinealgland.activity.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.MsgEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.http.HttpUrl;
import com.app.pinealgland.model.Msg;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen's data: sign-in at start, the conversation list, the badge counts and the
 * screens a push opens.
 */
public class MainModel {

    /**
     * Empty until getMsgList runs; after that, it holds that call's sorted conversations,
     * including those with no Msg row.
     */
    private List<EMConversation> mConversationList = new ArrayList<>();

    public void startLoginAccount(Context context) {
        // Login reports through the application's shared login callback, not through this model.
        Account.getInstance().login(AppApplication.getApp().mLoginCallBack);
    }

    /**
     * Fetches the post and hands back the intent that opens its detail screen.
     */
    public void gotoTopicById(final String id, final OnGetDataListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("topic_id", id);
        // The only parameter is topic_id. The listener gets one call, either an intent or onFail.
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(HttpUrl.TOPIC_DETAIL, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    Intent intent = new Intent(AppApplication.getApp(), TopicDetailActivity.class);
                    // Both "title" and "content" take the post's "content" field.
                    intent.putExtra("title", data.getString("content"));
                    intent.putExtra("topic_id", id);
                    intent.putExtra("content", data.getString("content"));
                    intent.putExtra("topic_icon", data.getString("icon"));
                    intent.putExtra("userType", data.getString("ownUserType"));
                    // The counts arrive as strings and are stored as int extras, so "12" becomes
                    // 12.
                    intent.putExtra("commentNum", Integer.parseInt(data.getString("commentNum")));
                    intent.putExtra("praiseNum", Integer.parseInt(data.getString("praiseNum")));
                    intent.putExtra("ownname", data.getString("owerUsername"));
                    intent.putExtra("uid", data.getString("ownUid"));
                    intent.putExtra("reload", true);
                    listener.onSuccess(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail();
                }
            }

            @Override
            protected void onFail(Throwable throwable, String errCode, String msg) {
                listener.onFail();
            }
        });
    }

    /**
     * The article screen loads the article by its id itself.
     */
    public void gotoLongStoryById(String id, OnGetDataListener listener) {
        // Nothing is fetched here, so onSuccess runs before this method returns.
        Intent intent = new Intent(AppApplication.getApp(), LongStoryActivity.class);
        intent.putExtra("topic_Id", id);
        intent.putExtra("title", "");
        intent.putExtra("hide", true);
        listener.onSuccess(intent);
    }

    /**
     * Runs on the caller's (background) thread: fetches the new peer's service row, stores it
     * as a conversation and reports back.
     */
    public void createNewSerive(String uid, final OnRefreshMsgNum onRefreshMsgNum) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("serve_uid", uid);
        RequestParams params = HttpClient.getRequestParams(map);
        // postSync blocks the calling thread. onRefresh fires only after the row is parsed and
        // inserted; a failed request or bad JSON reports nothing.
        HttpClient.postSync(HttpUrl.GET_SERIVE, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    MsgEntity msgEntity = new MsgEntity();
                    msgEntity.parse(response.getJSONObject("data").getJSONObject("list"));
                    Msg.insert(msgEntity);
                    onRefreshMsgNum.onRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable throwable, String errCode, String msg) {
            }
        });
    }

    /**
     * The interactions badge: new comments, likes, fans and follows not yet seen.
     */
    public int getMineMsgNum() {
        String uid = Account.getInstance().getUid();
        // Adds four counters keyed by the user's uid. For uid "42", "42comment_count" = "3",
        // "42like_count" = "2" and the other two missing gives 5.
        return count(uid + "comment_count") + count(uid + "like_count")
                + count(uid + "fans_count") + count(uid + "focus_count");
    }

    /** The pushes keep each counter as a number string; a missing one is 0. */
    private static int count(String key) {
        String value = SharePref.getInstance().getString(key);
        // A missing or empty value counts as 0.
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }

    /**
     * The conversations that have their row in the Msg table (made when the chat opens or when
     * the peer's service row arrives), newest first.
     */
    public List<MsgEntity> getMsgList() {
        // The SDK's conversations are copied into a new list, so sorting reorders only this copy.
        mConversationList = new ArrayList<>(EMChatManager.getInstance().getAllConversations().values());
        Collections.sort(mConversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                // rhs comes first, so the order is newest first. A conversation with no messages
                // counts as time 0 and sinks to the end. Long.compare avoids overflowing a
                // subtraction.
                return Long.compare(lastTime(rhs), lastTime(lhs));
            }
        });
        List<MsgEntity> msgEntityList = new ArrayList<>();
        for (EMConversation conversation : mConversationList) {
            MsgEntity entity = Msg.getMsg2MsgEntity(conversation.getUserName());
            // Conversations whose Msg row has no user info are dropped. The returned list can
            // therefore be shorter than mConversationList, and their indexes need not match.
            if (entity.getUserInfo() != null) {
                msgEntityList.add(entity);
            }
        }
        return msgEntityList;
    }

    private static long lastTime(EMConversation conversation) {
        EMMessage last = conversation.getLastMessage();
        return last == null ? 0 : last.getMsgTime();
    }

    public List<EMConversation> getmConversationList() {
        return mConversationList;
    }

    public int getAllUnReadGroupNum() {
        int count = 0;
        // Only group conversations count; unread one-to-one messages are left out of this total.
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.isGroup()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    public interface OnGetDataListener {
        void onSuccess(Intent intent);

        void onFail();
    }

    public interface OnRefreshMsgNum {
        void onRefresh();
    }
}
