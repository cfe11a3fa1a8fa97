package com.app.pinealgland;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.SearchActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Conversations and one-to-one chat (jobs M1–M15), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends JobTest {

    /** Opens the chat with this user the way a conversation row or a listener card does. */
    private static ChatActivity openChat(MainActivity main, String uid) throws Exception {
        Intent intent = new Intent(main, ChatActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("chatType", 1);
        return open(intent);
    }

    private static void send(ChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        settle();
    }

    /** The Messages tab's conversation list. */
    private static ListView conversations(MainActivity main) throws Exception {
        main.check(R.id.rb_msg);
        settle();
        return ((PullToRefreshListView) main.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    private static View rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.nameLabel) != null && name.equals(((TextView) row.findViewById(R.id.nameLabel)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Signs the same run in again as a seeded user, by that user's device. */
    private static MainActivity signInAs(String deviceId, final String uid) throws Exception {
        giveDeviceId(deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isNeedLogin", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uid.equals(Account.getInstance().getUid()) && EMChatManager.getInstance().getCurrentUser().equals(uid);
            }
        });
        settle();
        return main;
    }

    @Test
    public void m1_m2_conversationListShowsTheLastMessageAndOpensTheChat() throws Exception {
        MainActivity main = signIn("chat-m1-device");
        send(openChat(main, "1002"), "晚上好");
        View row = rowOf(conversations(main), "静水流深");
        assertEquals("晚上好", ((TextView) row.findViewById(R.id.msgLabel)).getText().toString());

        row.findViewById(R.id.msg_layout).performClick();
        Intent toChat = nextStarted();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("1002", toChat.getStringExtra("uid"));
    }

    @Test
    public void m4_searchFindsAContactAndTappingOpensTheChat() throws Exception {
        MainActivity main = signIn("chat-m4-device");
        conversations(main);
        main.findViewById(R.id.searchArea).performClick();
        SearchActivity search = open(nextStarted());
        ((EditText) search.findViewById(R.id.searchArea)).setText("晚风");
        search.findViewById(R.id.cancelBtn).performClick();
        settle();
        ListView results = (ListView) search.findViewById(R.id.searchResultLV);
        int at = -1;
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if ("1003".equals(((UserEntity) results.getAdapter().getItem(i)).getUid())) {
                at = i;
            }
        }
        assertTrue(at >= 0);
        results.performItemClick(results.getAdapter().getView(at, null, results), at, 0);
        assertEquals("1003", nextStarted().getStringExtra("uid"));
    }

    @Test
    public void m5_chatShowsThePeerPricesAndLastReview() throws Exception {
        MainActivity main = signIn("chat-m5-device");
        ChatActivity chat = openChat(main, "1001");
        assertEquals("林间听雨", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
        assertEquals("￥30", ((TextView) chat.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("回复及时，建议很实用", ((TextView) chat.findViewById(R.id.tv_comment_content)).getText().toString());
    }

    @Test
    public void m6_textSentAppearsInTheChatAndReachesThePeer() throws Exception {
        MainActivity main = signIn("chat-m6-device");
        String me = Account.getInstance().getUid();
        ChatActivity chat = openChat(main, "10001");
        send(chat, "你好[):]");
        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

        signInAs("chat-device-10001", "10001");
        EMMessage got = EMChatManager.getInstance().getConversation(me).getLastMessage();
        assertEquals("你好[):]", ((TextMessageBody) got.getBody()).getMessage());
        assertEquals(1, EMChatManager.getInstance().getConversation(me).getUnreadMsgCount());
    }
}
