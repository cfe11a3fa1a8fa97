/*
 * Voice and video calls are started from the chat's call tab, and each test checks what follows
 * from them. callTab signs the caller in and opens the tab; the test then clicks a call button,
 * opens the intent that was started, and checks the status text, the call clock, the media
 * players, intent extras and records in the backend store. Sounds are checked through a fresh list
 * from mediaPlaysFor, taken just before the screen that plays them is opened. Static state on
 * AppApplication and singletons such as Account, VoIPCallHelper and AgoraMessageHandler carries
 * over from one step to the next, so the order of calls inside each test matters.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.media.MediaPlayer;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.pinealgland.activity.CallInActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.EvaluatePhoneActivity;
import com.app.pinealgland.agoranative.AgoraMessageHandler;
import com.app.pinealgland.entity.Account;
import com.yuntongxun.ecsdk.ECDevice;
import org.json.JSONObject;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMChatManager;
import com.app.pinealgland.service.ReceiveMsgService;
import com.app.pinealgland.model.Msg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice and video calls on the VoIP and RTC stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends JobTest {

    /** The call sounds play as three-second clips, as on a device. */
    @Before
    public void mediaPlays() {
        // The returned list of players is not kept here; tests that check a sound take their own
        // list later.
        mediaPlaysFor(3000);
    }

    /** Signs the caller in and opens the chat's call tab with the listener. */
    private static Activity callTab(String device, String uid) throws Exception {
        // No sign-in happens when the account already has this uid. Each pass signs in and then
        // waits up to 150 rounds of idle plus a 20 ms sleep, about three seconds of real time, for
        // the uid to match. The assertion passes on passes 1 and 2, and a third pass fails it.
        for (int attempt = 1; !uid.equals(Account.getInstance().getUid()); attempt++) {
            signIn(device);
            for (int i = 0; i < 150 && !uid.equals(Account.getInstance().getUid()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("not signed in as " + uid, attempt < 3);
        }
        // The chat is with user 12001, and rb2 switches it to the call tab; settle lets the tab's
        // content load before any button is clicked.
        Activity chat = open(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "12001"));
        chat.findViewById(R.id.rb2).performClick();
        settle();
        return chat;
    }

    private static boolean playing(List<MediaPlayer> players) {
        // True as soon as any player in the list reports that it is playing; an empty list gives
        // false.
        return players.stream().anyMatch(MediaPlayer::isPlaying);
    }

    private static String status(Activity screen) {
        // Reads the call screen's status line as plain text so it can be compared with exact
        // strings.
        return ((TextView) screen.findViewById(R.id.statusLabel)).getText().toString();
    }

    @Test
    public void dialCustomerServiceFromTheCallTab() throws Exception {
        Activity chat = callTab("call-device-2", "12002");
        chat.findViewById(R.id.btnkefu).performClick();
        Intent dial = started();
        // ACTION_DIAL only opens the dialer with the number filled in and places no call; the data
        // must be exactly this tel URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void placeAPaidCallAndTheListenerIsNotThere() throws Exception {
        Activity chat = callTab("call-device-2", "12002");
        // The count is taken before the call, so the wait below expects exactly one new offline
        // notice from 12002.
        int notices = backend.store().where("offlineNotices", "from", "12002").size();
        chat.findViewById(R.id.btnPhone).performClick();
        Intent call = started();
        assertEquals(CallInActivity.class.getName(), call.getComponent().getClassName());
        // The call account starts with the listener's uid followed by an underscore.
        assertTrue(call.getStringExtra("voipAccount").startsWith("12001_"));
        waitFor(() -> backend.store().where("offlineNotices", "from", "12002").size() == notices + 1);
        // This list is taken after the notice and just before the call screen opens, and it is the
        // list that playing() checks for the ring-back.
        List<MediaPlayer> sounds = mediaPlaysFor(3000);
        Activity screen = open(call);
        assertEquals("正在呼叫...", status(screen));
        // The status starts at the calling text and must change to the inviting text before the
        // ring-back is checked.
        waitFor(() -> "邀请通话中".equals(status(screen)));
        assertTrue("the ring-back plays", playing(sounds));
    }

    @Test
    public void stopTheServiceAndGoToTheReview() throws Exception {
        Activity chat = callTab("call-device-3", "12003");
        // the call screen has kept 125 seconds used for the order
        com.app.pinealgland.data.other.SharePref.getInstance().setCallTime("12002", 125);
        chat.findViewById(R.id.btnStop).performClick();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        Intent review = started();
        assertEquals(EvaluatePhoneActivity.class.getName(), review.getComponent().getClassName());
        // The order must end with serviceStatus "3" and with the 125 stored seconds as its actual
        // duration.
        assertEquals("3", backend.store().first("orders", "id", "12002").getString("serviceStatus"));
        assertEquals("125", backend.store().first("orders", "id", "12002").getString("actualDuration"));
    }

    /** The buyer switches to the direct line: the call screen dials the listener's bound mobile, which answers. */
    private static Activity directCall() throws Exception {
        Activity chat = callTab("call-device-2", "12002");
        chat.findViewById(R.id.btnChange).performClick();
        Intent call = started();
        // The call intent must carry errorNum 6 and the listener's bound mobile number.
        assertEquals(6, call.getIntExtra("errorNum", 0));
        assertEquals("13900000001", call.getStringExtra("phoneNumber"));
        final Activity screen = open(call);
        // The call clock only becomes visible once the direct line is connected, so its visibility
        // marks that the call was answered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.callTimeLabel).getVisibility() == View.VISIBLE;
            }
        });
        return screen;
    }

    @Test
    public void fallBackToTheDirectLine() throws Exception {
        // 12003's app has no RTC: the call goes over VoIP, where the listener is not online.
        // The VoIP helper was released after an earlier call; the next call sets it up again.
        com.app.pinealgland.cppphone.core.VoIPCallHelper.getInstance().release();
        Activity chat = callTab("call-device-3", "12003");
        chat.findViewById(R.id.btnPhone).performClick();
        Intent call = started();
        assertEquals("voip12001", call.getStringExtra("voipAccount"));
        Activity screen = open(call);
        // Each round settles and then moves five simulated seconds on, which gives the redial a
        // chance to run; there are at most 30 rounds, or 150 simulated seconds, and the loop stops
        // once the accept panel shows.
        for (int tries = 0; tries < 30 && screen.findViewById(R.id.ll_SLstart).getVisibility() != View.VISIBLE; tries++) {
            settle(); // the VoIP side reports the listener offline,
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // and the call is dialled again five seconds later
        }
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_SLstart).getVisibility());
        screen.findViewById(R.id.btnSLAccept).performClick();
        // After the buyer accepts, the clock shows, the accept panel hides and the hang-up bar
        // shows.
        waitFor(() -> screen.findViewById(R.id.callTimeLabel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_SLstart).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llHandup).getVisibility());
        // AppApplication.isCall is set once the call is running.
        assertTrue(AppApplication.isCall);
    }

    @Test
    public void speakerAndHangUpDuringTheCall() throws Exception {
        // a first call of the order: the listener joins the channel, two seconds pass, the buyer hangs up
        Activity chat = callTab("call-device-2", "12002");
        chat.findViewById(R.id.btnPhone).performClick();
        final Activity first = open(started());
        // Hands the handler a join event, as if the listener had entered the channel, so the clock
        // can start.
        AgoraMessageHandler.getInstance().onUserJoined(1, 0);
        waitFor(() -> first.findViewById(R.id.callTimeLabel).getVisibility() == View.VISIBLE);
        // A real sleep is used because the clock counts wall time; the 2.5 seconds used here carry
        // over into the next call of the order.
        Thread.sleep(2500);
        hangUp(first);
        // the next call of the order goes on from the seconds used
        final Activity screen = directCall();
        // The wait lasts until the clock shows a whole minute-zero reading such as "00:00:04".
        waitFor(() -> ((TextView) screen.findViewById(R.id.callTimeLabel)).getText().toString().matches("00:00:\\d\\d"));
        String clock = ((TextView) screen.findViewById(R.id.callTimeLabel)).getText().toString();
        // substring(6) takes the seconds: "00:00:03" gives "03", which is 3, the least the
        // carried-over time allows.
        assertTrue(clock, Integer.parseInt(clock.substring(6)) >= 3);
        screen.findViewById(R.id.ivChangePlay).performClick();
        // The speaker toggle must turn on the loudspeaker in the VoIP setup manager.
        assertTrue(ECDevice.getECVoIPSetupManager().getLoudSpeakerStatus());
        hangUp(screen);
        // with one second of the paid time left, a call plays the tip that the time is over
        backend.store().first("orders", "id", "12001").put("actualDuration", "899");
        // This list is taken before the last call opens, so the time-over tip is played on one of
        // these players.
        List<MediaPlayer> sounds = mediaPlaysFor(3000);
        Activity last = directCall();
        waitFor(() -> playing(sounds));
        hangUp(last);
    }

    private static void hangUp(Activity screen) throws Exception {
        // Hanging up asks for confirmation first; button1 confirms it, and after settle the call
        // screen must be finishing.
        screen.findViewById(R.id.btnHandup).performClick();
        ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
        settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theListenerAcceptsACallInvitation() throws Exception {
        AppApplication.isCalling = false; // the listener's own device, with no call of its own running
        signIn("call-device-1");
        // The message service is started before the invitation arrives, so it is there to handle
        // the message.
        startedService(ReceiveMsgService.class);
        EMMessage invite = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        invite.setFrom("12002");
        invite.addBody(new TextMessageBody(Msg.SPECIAL_WORD_INVITE_CALL));
        // The attributes mark an RTC call and give the caller's uid, avatar, name, used time and
        // channel; the channel "12001_1" must come back as voipAccount on the call intent.
        invite.setAttribute("em_apns_ext", new JSONObject().put("agoraCall", "1").put("uid", "12002")
                .put("pic", "http://avatar.service.example/user/17/12002/normal.png").put("username", "想找人聊聊")
                .put("actualDuration", "0").put("channel", "12001_1"));
        EMChatManager.getInstance().receiveMessage(invite);
        Intent call = started();
        // Intents that are not the call screen, such as the chat with the caller, are skipped
        // until the call screen's intent turns up.
        while (!call.getComponent().getClassName().equals(CallInActivity.class.getName())) {
            call = started(); // the main screen opens the chat with the caller too
        }
        assertEquals("12001_1", call.getStringExtra("voipAccount"));
        List<MediaPlayer> sounds = mediaPlaysFor(3000);
        final Activity screen = open(call);
        // The ringtone must already be playing as soon as the incoming call screen opens.
        assertTrue("the ringtone plays", playing(sounds));
        assertEquals("想找人聊聊", ((TextView) screen.findViewById(R.id.nameLabel)).getText().toString());
        screen.findViewById(R.id.btnAccept).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Accepting changes the status to the connecting text.
                return "正在连接通话...".equals(((TextView) screen.findViewById(R.id.statusLabel)).getText().toString());
            }
        });
    }

    @Test
    public void noDirectLineWhenTheListenerHasNoBoundPhone() throws Exception {
        // The chat that callTab returns is not used; the call only serves to sign in as 12003.
        callTab("call-device-3", "12003");
        Activity chat = open(ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), "12004"));
        chat.findViewById(R.id.rb2).performClick();
        settle();
        chat.findViewById(R.id.btnChange).performClick();
        Activity screen = open(started());
        // With no bound phone, the direct-line screen shows this toast and finishes itself.
        assertEquals("对方非青禾慧员，没有绑定手机", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
