/*
 * Tests the conversation list and one-to-one chat, from sign-in through to what the other side and
 * the server see. A test signs in through signIn from JobTest or through signInWithImAs, which
 * switches the same run to another seeded user and device, so a message can be sent as one user
 * and checked as another. Chats are opened by intent with openChat, rows are found with rowOf,
 * messageRow and lastRow, and holdToTalk records a voice message. Results are checked in
 * EMChatManager's conversations, the backend store, toasts, dialogs and recorded intents. Screens
 * that return a result, such as the context menu, the delete list, the confirm dialog and the
 * picture picker, have their result passed back by hand with receiveResult.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.CardActivity;
import com.app.pinealgland.activity.CardSelectActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.DeleteMsgActivity;
import com.app.pinealgland.activity.LoadingActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.MyAccActivity;
import com.app.pinealgland.activity.SearchActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.im.ContextMenu;
import com.app.pinealgland.im.ShowBigImage;
import com.app.pinealgland.im.VoicePlayClickListener;
import com.app.pinealgland.service.IMCMDService;
import com.app.pinealgland.service.ReceiveMsgService;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations and one-to-one chat, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends JobTest {

    /**
     * Robolectric's media player, like a device's, refuses calls in the wrong state (preparing
     * with no source); every source plays as a one-second clip.
     */
    @Before
    public void mediaPlays() {
        mediaPlaysFor(1000);
    }

    /** Opens the chat with this user the way a conversation row or a listener card does. */
    private static ChatActivity openChat(MainActivity main, String uid) throws Exception {
        Intent intent = new Intent(main, ChatActivity.class);
        // The chat reads the peer's uid from the "uid" extra; chatType 1 is the same value a
        // conversation row or listener card passes.
        intent.putExtra("uid", uid);
        intent.putExtra("chatType", 1);
        return open(intent);
    }

    private static void send(ChatActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // Settling after the send lets the message be posted and the list refreshed before the
        // caller checks anything.
        settle();
    }

    /** The Messages tab's conversation list. */
    private static ListView conversations(MainActivity main) throws Exception {
        // Checking the Messages tab in code switches tabs as a tap would, and settle lets the list
        // load.
        main.check(R.id.rb_msg);
        settle();
        // The pull-to-refresh view wraps a ListView, and the rows live in that inner list.
        return ((PullToRefreshListView) main.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    /** The list's row that shows this name, as the list lays it out (waiting for the list to load). */
    private static View rowOf(final ListView list, final String name) throws Exception {
        // A one-element array lets the anonymous callable hand back the index it found.
        final int[] found = new int[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Each row is built fresh through getView with no convertView, so rows that
                    // are off screen are searched too.
                    View row = list.getAdapter().getView(i, null, list);
                    // Rows without a nameLabel are skipped; when more than one row matches, the
                    // first match wins.
                    if (row.findViewById(R.id.nameLabel) != null && name.equals(((TextView) row.findViewById(R.id.nameLabel)).getText().toString())) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // shownRow turns the index into the row as the list lays it out, so the caller can tap a
        // real child view.
        return shownRow(list, found[0]);
    }

    /** Signs the same run in again as a seeded user, by that user's device. */
    private static MainActivity signInWithImAs(String deviceId, final String uid) throws Exception {
        giveDeviceId(deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // isNeedLogin makes main sign in as soon as it is built.
        intent.putExtra("isNeedLogin", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the app account and the IM user must switch to the new uid before the
                // caller can rely on either one.
                return uid.equals(Account.getInstance().getUid()) && EMChatManager.getInstance().getCurrentUser().equals(uid);
            }
        });
        settle();
        return main;
    }

    @Test
    public void conversationListShowsTheLastMessageAndOpensTheChat() throws Exception {
        MainActivity main = signIn("chat-m1-device");
        send(openChat(main, "1002"), "晚上好");
        // The row for 1002 is found by the name the list shows, and it must show the text just
        // sent as its last message.
        View row = rowOf(conversations(main), "静水流深");
        assertEquals("晚上好", ((TextView) row.findViewById(R.id.msgLabel)).getText().toString());

        tapShown(row.findViewById(R.id.msg_layout));
        // Tapping the row must open the chat with uid 1002.
        Intent toChat = nextStarted();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("1002", toChat.getStringExtra("uid"));
    }

    @Test
    public void signedOutOfChatTheMessagesTabReconnectsAndListsTheConversations() throws Exception {
        MainActivity main = signIn("chat-m1-device");
        send(openChat(main, "1002"), "还在吗");
        // Only the IM side logs out here; the app account stays signed in, and that is what makes
        // the tab offer to reconnect.
        com.easemob.chat.EMChatManager.getInstance().logout();
        main.check(R.id.rb_msg);
        settle();
        View reconnect = main.findViewById(R.id.reconnect);
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        reconnect.performClick();
        settle();
        // Once the reconnect is done the bar hides, and the conversation with 1002 must be listed
        // again.
        assertEquals(View.GONE, reconnect.getVisibility());
        rowOf(conversations(main), "静水流深");
    }

    @Test
    public void searchFindsAContactAndTappingOpensTheChat() throws Exception {
        MainActivity main = signIn("chat-m4-device");
        conversations(main);
        main.findViewById(R.id.searchArea).performClick();
        SearchActivity search = open(nextStarted());
        ((EditText) search.findViewById(R.id.searchArea)).setText("晚风");
        // In this screen the cancel button runs the search for the typed text.
        search.findViewById(R.id.cancelBtn).performClick();
        settle();
        ListView results = (ListView) search.findViewById(R.id.searchResultLV);
        int at = -1;
        // The loop keeps the last index whose uid is 1003; at stays at -1 when no result matches.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if ("1003".equals(((UserEntity) results.getAdapter().getItem(i)).getUid())) {
                at = i;
            }
        }
        assertTrue(at >= 0);
        // The click passes a row built for that position, the position itself and an id of 0.
        results.performItemClick(results.getAdapter().getView(at, null, results), at, 0);
        assertEquals("1003", nextStarted().getStringExtra("uid"));
    }

    @Test
    public void chatShowsThePeerPricesAndLastReview() throws Exception {
        // The loading screen is started only so that it reads the guide-to-order settings; the
        // wait confirms isGuideBuyOpen is "1" before the chat opens.
        Robolectric.buildActivity(LoadingActivity.class).setup(); // the app's start reads the guide-to-order settings
        waitFor(() -> "1".equals(AppApplication.isGuideBuyOpen));
        MainActivity main = signIn("chat-m5-device");
        ChatActivity chat = openChat(main, "1001");
        assertEquals("林间听雨", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
        // The title, price and latest review shown all come from the peer 1001.
        assertEquals("￥30", ((TextView) chat.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("回复及时，建议很实用", ((TextView) chat.findViewById(R.id.tv_comment_content)).getText().toString());
        // A listener with no chat profile: the chat shows the listener's own settings and takes a text.
        chat = openChat(main, "9002");
        assertEquals("￥15", ((TextView) chat.findViewById(R.id.tv_money)).getText().toString());
        send(chat, "在吗");
        // The last message in the 9002 conversation must be the text just sent.
        assertEquals("在吗", ((TextMessageBody) EMChatManager.getInstance().getConversation("9002").getLastMessage().getBody()).getMessage());
    }

    @Test
    public void textSentAppearsInTheChatAndReachesThePeer() throws Exception {
        MainActivity main = signIn("chat-m6-device");
        String me = Account.getInstance().getUid();
        ChatActivity chat = openChat(main, "10001");
        send(chat, "你好[):]");
        ListView list = (ListView) chat.findViewById(R.id.list);
        // After sending, the list holds exactly one message and the input box is empty.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

        // Switching to the peer in the same run lets the test read what reached them; the peer's
        // conversation is keyed by the sender's uid.
        signInWithImAs("chat-device-10001", "10001");
        EMMessage got = EMChatManager.getInstance().getConversation(me).getLastMessage();
        assertEquals("你好[):]", ((TextMessageBody) got.getBody()).getMessage());
        // That one message must still be unread on the peer's side.
        assertEquals(1, EMChatManager.getInstance().getConversation(me).getUnreadMsgCount());
    }

    @Test
    public void deleteButtonRemovesPickedConversationsHereAndOnTheServer() throws Exception {
        MainActivity main = signIn("chat-m3-device");
        String me = Account.getInstance().getUid();
        send(openChat(main, "1002"), "第一句");
        send(openChat(main, "1003"), "第二句");
        conversations(main);
        // The delete button opens a separate screen that lists the conversations to choose from.
        main.findViewById(R.id.teview_delete).performClick();
        Intent toDelete = nextStarted();
        DeleteMsgActivity delete = open(toDelete);
        ListView rows = (ListView) delete.findViewById(R.id.msg_ListView);
        // Tapping the row marks the 1002 conversation for deletion.
        rowOf(rows, "静水流深").findViewById(R.id.msg_layout).performClick();
        delete.findViewById(R.id.text_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // On the server, only the service row with 1003 must be left for this user.
        assertEquals(1, backend.store().where("services", "uid", me).size());
        assertEquals("1003", backend.store().where("services", "uid", me).get(0).getString("serve_uid"));

        delete.findViewById(R.id.msg_quxiao).performClick();
        // The delete screen's result is handed back to main with RESULT_OK, and main then clears
        // the local 1002 conversation.
        shadowOf(main).receiveResult(toDelete, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        assertEquals(0, EMChatManager.getInstance().getConversation("1002").getAllMsgCount());
        // The 1003 conversation must still be listed.
        rowOf(conversations(main), "晚风");
    }

    @Test
    public void systemNoticesListAndATapOpensTheChatItNames() throws Exception {
        MainActivity main = signIn("chat-m12-device");
        // The notice's JSON names systemType "2" and toUid 1001, and the card that is tapped later
        // opens that uid.
        receiveSystemNotice("林间听雨回复了你的私信", "{\"systemType\":\"2\",\"toUid\":\"1001\",\"title\":\"新私信\"}");
        settle();
        bindAudioPlayService();
        rowOf(conversations(main), "系统通知").findViewById(R.id.msg_layout).performClick();
        SystemMessageActivity notices = open(nextStarted());
        // The notices screen wraps its RecyclerView in a pull view, and the list is reached
        // through it.
        RecyclerView list = (RecyclerView) notices.getPullRecycler().findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notices.getPresenter().getAdapter().getItemCount() > 0;
            }
        });
        // Measuring and laying out at 480 by 800 by hand gives the layout manager child views to
        // return; position 1 is then the card that is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View card = list.getLayoutManager().findViewByPosition(1);
        assertTrue(((TextView) card.findViewById(R.id.content_tv)).getText().toString().contains("回复了你的私信"));
        card.performClick();
        // Tapping the card opens the chat with the toUid named in the notice.
        assertEquals("1001", nextStarted().getStringExtra("uid"));
    }

    /** A message the IM server hands to the signed-in user. */
    private static void arrives(String from, String name, String text, String info) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new TextMessageBody(text));
        // The sender's display name travels in the "name" attribute; a null info leaves the "info"
        // attribute unset.
        message.setAttribute("name", name);
        if (info != null) {
            message.setAttribute("info", info);
        }
        EMChatManager.getInstance().receiveMessage(message);
    }

    @Test
    public void aMessageWhileTheAppIsHiddenGivesANoticeThatOpensTheChat() throws Exception {
        giveDeviceId("chat-m14-device");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isNeedLogin", true);
        // The controller is kept so that main can be paused and stopped later, which hides the
        // app.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Account.getInstance().isLogined() && Account.getInstance().getUid().equals(EMChatManager.getInstance().getCurrentUser());
            }
        });
        // The message service must be running before the app is hidden, so that it is there to
        // turn the incoming message into a notification.
        startedService(ReceiveMsgService.class);
        main.pause().stop();
        arrives("1003", "晚风", "睡了吗", null);
        settle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = null;
        // Only notifications with a contentIntent count, and the last one in the list is kept.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            if (shown.contentIntent != null) {
                notice = shown;
            }
        }
        // The notice text joins the sender's name and the message text with a colon and a space.
        assertEquals("晚风: 睡了吗", shadowOf(notice).getContentText().toString());
        // The saved intent of the PendingIntent is what a tap on the notice would start.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("1003", opens.getStringExtra("uid"));
    }

    @Test
    public void aRandomChatInvitationIsAcceptedAndOpensTheChat() throws Exception {
        MainActivity main = signIn("chat-m15-device");
        String me = Account.getInstance().getUid();
        arrives("10000", "系统通知", "小满邀请你随机聊天", "{\"systemType\":\"100\",\"toUid\":\"1004\",\"text\":\"小满邀请你随机聊天\",\"remark\":\"想找人聊聊\",\"uniCode\":\"rc-10001\"}");
        // Starting the command service after the message has arrived is what raises the invitation
        // dialog; its message is the remark from the info JSON.
        startedService(IMCMDService.class);
        AlertDialog invitation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("想找人聊聊", shadowOf(invitation).getMessage().toString());
        invitation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1004", nextStarted().getStringExtra("uid"));
        JSONObject answered = backend.store().first("invitations", "uniCode", "rc-10001");
        // The backend's invitation record with this uniCode must be marked "1" and answered by
        // this user.
        assertEquals("1", answered.getString("status"));
        assertEquals(me, answered.getString("answeredBy"));
    }

    @Test
    public void anIncomingTextWithABannedWordShowsTheWarningAndReportsTheSender() throws Exception {
        MainActivity main = signIn("chat-m11-device");
        final String me = Account.getInstance().getUid();
        openChat(main, "10001").finish();
        // The listener sends the banned text from the same run, and the original user then signs
        // back in to receive it.
        MainActivity listener = signInWithImAs("chat-device-10001", "10001");
        send(openChat(listener, me), "可以加微信聊吗");
        signInWithImAs("chat-m11-device", me);
        ChatActivity chat = openChat(main, "10001");
        ListView list = (ListView) chat.findViewById(R.id.list);
        // The last child of the list is the newest row that is shown, the incoming text.
        View row = list.getChildAt(list.getChildCount() - 1);
        TextView warn = (TextView) row.findViewById(R.id.tv_warn);
        assertEquals(View.VISIBLE, warn.getVisibility());
        ((Spanned) warn.getText()).getSpans(0, warn.length(), ClickableSpan.class)[0].onClick(warn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The newest report in the store must name the reporter, the sender and the text.
        JSONObject report = backend.store().all("reports").get(backend.store().all("reports").size() - 1);
        assertEquals(me, report.getString("uid"));
        assertEquals("10001", report.getString("ruid"));
        assertEquals("可以加微信聊吗", report.getString("content"));
    }

    /** The chat's message rows, laid out. */
    private static View messageRow(ChatActivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.list);
        // The row is built fresh from the adapter whether or not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Holds the talk button for three seconds while the microphone records, then lets go. */
    private static void holdToTalk(ChatActivity chat) throws Exception {
        // Storage is marked mounted before the touch-down, which is when recording starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recorder's file path only exists after the touch-down; a few bytes are written there
        // so the sent voice has a file.
        Files.write(Paths.get(chat.chatMessageFm.getVoicRecorder().getVoiceFilePath()), new byte[]{35, 33, 65, 77, 82, 10});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The up event comes 3000 ms after the down, with three simulated seconds idled in
        // between, which gives a length of 3 seconds.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
    }

    /** The newest row of the chat, as the list shows it at the bottom. */
    private static View lastRow(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.list);
        // The adapter's last index is the newest message, so one message gives index 0.
        return messageRow(chat, list.getAdapter().getCount() - 1);
    }

    @Test
    public void aListenerHoldsTheTalkButtonAndAVoiceMessageIsSent() throws Exception {
        MainActivity main = signInWithImAs("chat-device-10001", "10001");
        ChatActivity chat = openChat(main, "10002");
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_press_to_speak).getVisibility());
        holdToTalk(chat);
        // The three-second hold is shown as 3" in the sender's voice row, and the message is sent
        // as VOICE with SUCCESS and length 3.
        assertEquals("3\"", ((TextView) lastRow(chat).findViewById(R.id.tv_self_voice_length)).getText().toString());
        EMMessage voice = EMChatManager.getInstance().getConversation("10002").getLastMessage();
        assertEquals(EMMessage.Type.VOICE, voice.getType());
        assertEquals(EMMessage.Status.SUCCESS, voice.status);
        assertEquals(3, ((VoiceMessageBody) voice.getBody()).getLength());
    }

    @Test
    public void aContactCardPickedFromMyClientsIsSentAndOpensThatChat() throws Exception {
        MainActivity main = signInWithImAs("chat-device-10001", "10001");
        ChatActivity chat = openChat(main, "10002");
        chat.findViewById(R.id.btn_card).performClick();
        CardSelectActivity select = open(nextStarted());
        // ll_kehu opens the list of this listener's clients to pick a card from.
        select.findViewById(R.id.ll_kehu).performClick();
        CardActivity clients = open(nextStarted());
        ListView rows = ((PullToRefreshListView) clients.findViewById(R.id.ptrListView)).getRefreshableView();
        tapShown(rowOf(rows, "小满").findViewById(R.id.msg_layout));
        settle();
        // Confirming the dialog sends the card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        EMMessage card = EMChatManager.getInstance().getConversation("10002").getLastMessage();
        // A card message carries msgType 30000 and the picked client's uid as cardUid.
        assertEquals(30000, card.getIntAttribute("msgType"));
        assertEquals("1004", card.getStringAttribute("cardUid"));
        // The row index comes from the conversation's size, so the newest message is the card that
        // is tapped.
        View row = messageRow(chat, EMChatManager.getInstance().getConversation("10002").getAllMessages().size() - 1);
        row.findViewById(R.id.ll_self_card).performClick();
        assertEquals("1004", nextStarted().getStringExtra("uid"));
    }

    @Test
    public void aLongPressCopiesOrDeletesAMessage() throws Exception {
        MainActivity main = signIn("chat-m9-device");
        ChatActivity chat = openChat(main, "1002");
        send(chat, "先复制我");
        send(chat, "再删掉我");
        // A long press opens the context menu as its own screen; its result is passed back to the
        // chat by hand.
        messageRow(chat, 0).findViewById(R.id.tv_self_text).performLongClick();
        Intent menu = nextStarted();
        ContextMenu copy = open(menu);
        copy.findViewById(R.id.tv_copy).performClick();
        shadowOf(chat).receiveResult(menu, shadowOf(copy).getResultCode(), shadowOf(copy).getResultIntent());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action must put the first message's text on the clipboard.
        assertEquals("先复制我", clipboard.getText().toString());

        messageRow(chat, 1).findViewById(R.id.tv_self_text).performLongClick();
        menu = nextStarted();
        ContextMenu delete = open(menu);
        delete.findViewById(R.id.tv_delete).performClick();
        shadowOf(chat).receiveResult(menu, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        settle();
        // The delete action removes the second message from both the conversation and the list,
        // leaving one.
        assertEquals(1, EMChatManager.getInstance().getConversation("1002").getAllMsgCount());
        assertEquals(1, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void theReceiverViewsAPictureAndPlaysAVoiceMessage() throws Exception {
        MainActivity main = signInWithImAs("chat-device-10001", "10001");
        ChatActivity chat = openChat(main, "10002");
        File picture = new File(chat.getCacheDir(), "sunset.png");
        // Only a few bytes are written; the check later compares file lengths, not the image.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        chat.findViewById(R.id.btn_picture).performClick();
        Intent pick = nextStarted();
        // The picker's result is fed back with a file Uri, as a gallery pick would give.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
        // The row is built only so its getView runs; the value is not used.
        lastRow(chat);
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        holdToTalk(chat);
        lastRow(chat);

        MainActivity peer = signInWithImAs("chat-device-10002", "10002");
        ChatActivity theirs = openChat(peer, "10001");
        // The picture is the message before last and the voice message is the last one.
        int last = EMChatManager.getInstance().getConversation("10001").getAllMessages().size() - 1;
        messageRow(theirs, last - 1).findViewById(R.id.iv_other_picture).performClick();
        Intent big = nextStarted();
        assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
        Uri shown = big.getParcelableExtra("uri");
        // The big-image screen must point at a file the same length as the one that was sent.
        assertEquals(picture.length(), new File(shown.getPath()).length());
        open(big);

        View voiceRow = messageRow(theirs, last);
        // The unread dot shows before playing; a tap starts playback, marks the message listened
        // to, and then hides the dot.
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.iv_other_unread_voice).getVisibility());
        voiceRow.findViewById(R.id.ll_other_voice).performClick();
        assertTrue(VoicePlayClickListener.isPlaying);
        settle();
        assertTrue(EMChatManager.getInstance().getConversation("10001").getLastMessage().isListened());
        assertEquals(View.INVISIBLE, messageRow(theirs, last).findViewById(R.id.iv_other_unread_voice).getVisibility());
    }

    @Test
    public void myClientsListOpensAChatAndALongPressDeletesAClient() throws Exception {
        MainActivity main = signInWithImAs("chat-device-10001", "10001");
        // The reserved 客户 row opens the listener's client list.
        tapShown(rowOf(conversations(main), "客户").findViewById(R.id.msg_layout));
        MyAccActivity clients = open(nextStarted());
        ListView rows = ((PullToRefreshListView) clients.findViewById(R.id.ptrListView)).getRefreshableView();
        tapShown(rowOf(rows, "北方的树").findViewById(R.id.account_layout));
        assertEquals("1005", nextStarted().getStringExtra("uid"));

        rowOf(rows, "海边的猫").findViewById(R.id.account_layout).performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Two clients remain on the server, and the list, without its header and footer rows,
        // shows two.
        assertEquals(2, backend.store().where("clients", "uid", "10001").size());
        rowOf(rows, "北方的树");
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void reservedRowsCannotBeDeletedAndAnEmptySearchIsRefused() throws Exception {
        MainActivity main = signIn("chat-rules-device");
        // Long-pressing the reserved row only shows a toast and deletes nothing.
        rowOf(conversations(main), "客户").findViewById(R.id.msg_layout).performLongClick();
        assertEquals("亲不能删除客户哦~", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.searchArea).performClick();
        SearchActivity search = open(nextStarted());
        ((EditText) search.findViewById(R.id.searchArea)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceNeedsAnOrderWhenAUserTalksToAListener() throws Exception {
        MainActivity main = signIn("chat-voice-rule-device");
        ChatActivity chat = openChat(main, "1003");
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // With no order, the touch-down does not start the recorder, so no file path is set and no
        // message is sent; a tap then explains why with a toast.
        assertEquals(null, chat.chatMessageFm.getVoicRecorder().getVoiceFilePath());
        assertEquals(0, EMChatManager.getInstance().getConversation("1003").getAllMsgCount());
        chat.findViewById(R.id.btn_press_to_speak).performClick();
        assertEquals("未下单无法发送语音", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredInvitationIsRefusedAndOpensNothing() throws Exception {
        signIn("chat-expired-invite-device");
        // The flag starts false, and accepting the expired invitation must leave it false and
        // start no screen.
        AppApplication.isWaiting = false;
        arrives("10000", "系统通知", "北方的树邀请你随机聊天", "{\"systemType\":\"100\",\"toUid\":\"1005\",\"text\":\"北方的树邀请你随机聊天\",\"remark\":\"来聊聊\",\"uniCode\":\"rc-10002\"}");
        startedService(IMCMDService.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("邀请已失效", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
        assertEquals(false, AppApplication.isWaiting);
    }

    @Test
    public void aMessageThatFailedIsResentFromItsIcon() throws Exception {
        MainActivity main = signIn("chat-resend-device");
        String me = Account.getInstance().getUid();
        ChatActivity chat = openChat(main, "1002");
        // Logging out of IM before sending makes the send end with FAIL status.
        EMChatManager.getInstance().logout();
        send(chat, "网络断了也要说");
        lastRow(chat);
        assertEquals(EMMessage.Status.FAIL, EMChatManager.getInstance().getConversation("1002").getLastMessage().status);

        // Signing in again with imHemper lets the resend succeed.
        AppApplication.imHemper.login(me);
        ListView list = (ListView) chat.findViewById(R.id.list);
        // Tapping the failed icon opens a confirm screen; its OK result is passed back to the
        // chat, which resends the message until its status is SUCCESS.
        tapShown(shownRow(list, list.getAdapter().getCount() - 1).findViewById(R.id.iv_self_msg_status));
        Intent confirm = nextStarted();
        com.app.pinealgland.im.AlertDialog dialog = open(confirm);
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(chat).receiveResult(confirm, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        settle();
        lastRow(chat);
        assertEquals(EMMessage.Status.SUCCESS, EMChatManager.getInstance().getConversation("1002").getLastMessage().status);
    }
}
