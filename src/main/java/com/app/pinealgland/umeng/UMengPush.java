/*
 * Sets up push messaging through the UMeng PushAgent for the context given to the constructor.
 * initPushMessage gets the agent, registers a handler that rebroadcasts custom messages, enables
 * push with a callback that logs the registration id, and adds the current account uid as an
 * alias. mPushAgent stays null until initPushMessage has run.
 */
package com.app.pinealgland.umeng;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.pinealgland.entity.Account;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class UMengPush {
    private Context mContext;
    PushAgent mPushAgent;

    public UMengPush(Context context) {
        this.mContext = context;
    }

    /**
     * 推送初始化
     */
    public void initPushMessage() {

        // The agent comes from the context stored at construction, so this needs a non-null
        // context.
        mPushAgent = PushAgent.getInstance(mContext);

        mPushAgent.setDebugMode(true);
        mPushAgent.onAppStart();
        // A pushed message reaches the screens as the "push_msg" broadcast (UMengReceiver): its
        // extras as they are, "type" as a number.
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                Intent intent = new Intent("push_msg");
                for (Map.Entry<String, String> extra : msg.extra.entrySet()) {
                    intent.putExtra(extra.getKey(), extra.getValue());
                }
                // Replaces the String "type" copied above with an int. A message with no "type" or
                // a non-numeric one makes parseInt throw NumberFormatException, and no broadcast
                // is sent.
                intent.putExtra("type", Integer.parseInt(msg.extra.get("type")));
                context.sendBroadcast(intent);
            }
        });
        // The callback only logs the registration id; nothing in this class stores it.
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                try {
                    Log.v("UMengPush", "token=== " + registrationId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Registers the uid as an alias of type "1". Any exception, for example from the
            // account lookup, is printed and does not stop initialisation.
            mPushAgent.addAlias(Account.getInstance().getUid(), "1");
            Log.v("UMengPush", "addAlias to " + Account.getInstance().getUid());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
