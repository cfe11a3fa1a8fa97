/*
 * Robolectric tests that drive the app's help-request plaza, its detail and posting screens, event
 * and web pages, share sheets, push and IM badges, and incoming links, each through real screens
 * signed in as a fixture user. A test opens screens from started intents, lets the main looper and
 * pending replies run, then checks bound views, toasts, started intents and records in the backend
 * store. Static helpers find rows by content in the lists' adapters and bind them with getView.
 * Store reads are wrapped in a lock on the store object. bindAudioService must run before
 * NeedDetailActivity is built so the screen's audio bind is served and its players are collected
 * in players.
 */
package com.app.pinealgland;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.GuoBiTopUpActivity;
import com.app.pinealgland.activity.HuodongActivity;
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.MyNeedActivity;
import com.app.pinealgland.activity.NeedDetailActivity;
import com.app.pinealgland.activity.PlayRecordListActivity;
import com.app.pinealgland.activity.ReleaseNeedActivity;
import com.app.pinealgland.activity.TextHintActivity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.activity.WebActivity;
import com.app.pinealgland.activity.ZhiboAgreementActivity;
import com.app.pinealgland.activity.NeedPlazaActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.NeedComment;
import com.app.pinealgland.entity.NeedTopic;
import com.app.pinealgland.mine.activity.ConsultantLawActivity;
import com.app.pinealgland.utils.JumpManage;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.ShareAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help-request plaza, events and web pages, share, push and links. */
@RunWith(RobolectricTestRunner.class)
public class PlazaJobsTest extends JobTest {

    /**
     * Collects each ShadowMediaPlayer created once bindAudioService has installed its create
     * listener. A copy-on-write list lets the listener append while a waitFor condition iterates
     * it. The list is static and is never cleared in this class.
     */
    private static final List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Lets the screens' delayed reloads (posted at uptime 1000 ms) run, then their answers arrive. */
    private static void later() throws Exception {
        // Two seconds of main-looper time carries the clock past the 1000 ms mark even from zero;
        // a shorter idle would leave the reload queued and the list still empty when settle runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    private static ListView list(android.app.Activity screen) {
        // The screens wrap their list in a pull-to-refresh view under ptrListView; the inner
        // ListView returned here is the one whose adapter the helpers read.
        return ((PullToRefreshListView) screen.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    /** The text of the row whose item is the request with this content, as the list binds it. */
    private static View rowOf(ListView list, String content) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NeedTopic && content.equals(((NeedTopic) item).getContent())) {
                // getView is called with no recycled view, so a row can be bound even when it
                // isn't laid out on screen. The first item whose content matches wins, and the
                // null below means no request in the adapter has that content.
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    /**
     * Counts only NeedTopic items that carry an id, so items of other types and NeedTopic items
     * without an id are left out. browseRequestsByTopic uses it to tell the full list (six or
     * more) from a filtered one (under six).
     */
    private static int requestRows(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NeedTopic && ((NeedTopic) item).getId() != null) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void browseRequestsByTopic() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        NeedPlazaActivity plaza = open(new Intent(main, NeedPlazaActivity.class));
        later();
        ListView list = list(plaza);
        // Six requests with ids must be in the adapter before any row is read; this is the
        // baseline the filter below is measured against.
        waitFor(() -> requestRows(list) >= 6);
        View row = rowOf(list, "刚入职半年，领导总把杂事派给我，要不要提出来？");
        // Reads four bound fields of one request's row: its topic label, poster name, tip and
        // answer count as the adapter sets them.
        assertEquals("职场", ((TextView) row.findViewById(R.id.topicType)).getText().toString());
        assertEquals("--小满--", ((TextView) row.findViewById(R.id.need_name)).getText().toString());
        assertEquals("33", ((TextView) row.findViewById(R.id.tv_need_price)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.respone_num)).getText().toString());

        // The view with id 3 is tapped as a filter. After the reload the loop checks that every
        // request with an id carries the topic asserted above, and that the row read earlier is
        // still listed.
        plaza.findViewById(3).performClick();
        later();
        waitFor(() -> requestRows(list) < 6);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NeedTopic && ((NeedTopic) item).getId() != null) {
                assertEquals("职场", ((NeedTopic) item).getTopic());
            }
        }
        assertTrue(rowOf(list, "刚入职半年，领导总把杂事派给我，要不要提出来？") != null);
    }

    private static JSONObject demandWithContent(String content) {
        // Reads under the store's monitor, as every store read in this class does. Returns null
        // when no demand has that content, which the delete and refusal tests rely on.
        synchronized (backend.store()) {
            return backend.store().first("demands", "content", content);
        }
    }

    /** Confirms the system confirm dialog the screen shows last. */
    private static void confirmAlert() {
        // Takes the last AlertDialog Robolectric recorded; if the screen has shown none,
        // getLatestAlertDialog returns null and this line throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Confirms the app's own two-button dialog shown last. */
    private static void confirmPgAlert() {
        // The app's dialog is found through ShadowDialog rather than ShadowAlertDialog; its
        // right-hand button is the one that confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_right).performClick();
    }

    @Test
    public void postRequestWithTip() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        NeedPlazaActivity plaza = open(new Intent(main, NeedPlazaActivity.class));
        // The add button starts ReleaseNeedActivity, and open then builds that screen from the
        // intent it started.
        plaza.findViewById(R.id.add_need).performClick();
        ReleaseNeedActivity release = open(nextStarted());
        ((EditText) release.findViewById(R.id.edit_content)).setText("孩子沉迷手机，怎么沟通不吵架？");
        GridView topics = (GridView) release.findViewById(R.id.myGridview);
        // Grid position 3 in the topic grid is the topic the stored demand is asserted to have
        // below.
        topics.performItemClick(null, 3, 3);
        GridView tips = (GridView) release.findViewById(R.id.myGridview_price);
        // Position 1 in the tip grid sets the 48-coin tip that is asserted as the stored price and
        // as the amount charged.
        tips.performItemClick(null, 1, 1);
        // Coins are read before posting so the charge can be checked: for example 100 before must
        // leave 52 after.
        int coins = Integer.parseInt(backend.user("15001").getString("goldNum"));
        tapShownWord(release, "发布求助");
        // Publishing first asks for confirmation in a system AlertDialog; the demand reaches the
        // store only after it is confirmed.
        confirmAlert();
        waitFor(() -> demandWithContent("孩子沉迷手机，怎么沟通不吵架？") != null);
        JSONObject posted = demandWithContent("孩子沉迷手机，怎么沟通不吵架？");
        assertEquals("家庭", posted.getString("topic"));
        assertEquals("48", posted.getString("price"));
        assertEquals(String.valueOf(coins - 48), backend.user("15001").getString("goldNum"));
        // After a successful post the release screen finishes itself.
        assertTrue(release.isFinishing());
    }

    @Test
    public void releaseRefusesEmptyTextSmallTipAndSendsShortCoinsToTopUp() throws Exception {
        MainActivity main = signInAs("plaza-visitor", "15003");
        ReleaseNeedActivity release = open(new Intent(main, ReleaseNeedActivity.class));
        // With no content, tapping next is refused by a toast before any tip is looked at.
        release.findViewById(R.id.release_next_btn).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) release.findViewById(R.id.edit_content)).setText("想换个城市生活");
        ((EditText) release.findViewById(R.id.edit_price)).setText("20");
        // A typed tip of 20 is under the 33-coin minimum that the toast names, so the post is
        // refused.
        release.findViewById(R.id.release_next_btn).performClick();
        assertEquals("价格不能少于33果币", ShadowToast.getTextOfLatestToast());

        ((EditText) release.findViewById(R.id.edit_price)).setText("40");
        // 40 clears the minimum, but for this visitor the screen starts the top-up screen instead
        // of posting; the null check below shows nothing was stored.
        release.findViewById(R.id.release_next_btn).performClick();
        assertEquals(GuoBiTopUpActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(null, demandWithContent("想换个城市生活"));
    }

    @Test
    public void manageMyRequests() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        NeedPlazaActivity plaza = open(new Intent(main, NeedPlazaActivity.class));
        // The meed_msg button opens the user's own requests in MyNeedActivity.
        plaza.findViewById(R.id.meed_msg).performClick();
        MyNeedActivity mine = open(nextStarted());
        later();
        ListView list = list(mine);
        // The list first shown holds the unsolved request but not the other one; that one appears
        // only after tapping tv_yijiejue.
        waitFor(() -> rowOf(list, "异地恋三年，最近总是吵架，该怎么沟通？") != null);
        assertEquals(null, rowOf(list, "想转行做设计，三十岁还来得及吗？"));

        tapShown(mine.findViewById(R.id.tv_yijiejue));
        later();
        waitFor(() -> rowOf(list, "想转行做设计，三十岁还来得及吗？") != null);
        // img_right is tapped before the row's checkbox is ticked and delete_btn is tapped, the
        // order this test uses to delete one request.
        mine.findViewById(R.id.img_right).performClick();
        rowOf(list, "想转行做设计，三十岁还来得及吗？").findViewById(R.id.checkBox).performClick();
        mine.findViewById(R.id.delete_btn).performClick();
        // The store is checked first; later() then lets the list reload, so the row's absence
        // reflects refreshed data rather than a stale adapter.
        waitFor(() -> demandWithContent("想转行做设计，三十岁还来得及吗？") == null);
        later();
        assertEquals(null, rowOf(list, "想转行做设计，三十岁还来得及吗？"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** NeedDetail binds the audio player service; here the bind hands over the service's real binder. */
    private static void bindAudioService() {
        // The listener is set before the detail screen is built, so each player that screen makes
        // is captured in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        bindAudioPlayService();
    }

    /** Signs in, opens the plaza and taps the request with this content; returns its page, loaded. */
    private static NeedDetailActivity openRequest(String device, String uid, String content) throws Exception {
        MainActivity main = signInAs(device, uid);
        NeedPlazaActivity plaza = open(new Intent(main, NeedPlazaActivity.class));
        later();
        ListView list = list(plaza);
        // Waits for the row to load, then finds its adapter position and clicks there, stopping at
        // the first item with matching content.
        waitFor(() -> rowOf(list, content) != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NeedTopic && content.equals(((NeedTopic) item).getContent())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        // Set up after the tap but before the started intent is built into a screen, so the detail
        // screen's service bind is served.
        bindAudioService();
        NeedDetailActivity detail = open(nextStarted());
        later();
        // More than one item means the request's own row at position 1 has loaded; the tests read
        // that row and the answers after it.
        waitFor(() -> list(detail).getAdapter().getCount() > 1);
        return detail;
    }

    /** The position of the comment whose answer is this text (or, for a voice answer, from this user), or -1. */
    private static int commentAt(ListView list, String textOrUsername) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NeedComment && ((NeedComment) item).getComment() != null) {
                NeedComment.Comment c = ((NeedComment) item).getComment();
                // A text answer matches by its content; a voice answer (subType "1") also matches
                // by the answerer's username. So passing a username finds that user's voice
                // answer, while a text answer by the same user is not matched by name.
                if (textOrUsername.equals(c.getContent()) || ("1".equals(c.getSubType()) && textOrUsername.equals(c.getUsername()))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The comment row whose answer is this text (or, for a voice answer, from this user), or null. */
    private static View commentRow(ListView list, String textOrUsername) {
        int at = commentAt(list, textOrUsername);
        // Binds a detached row as rowOf does; fine for reading text, but its views are not part of
        // the list's layout.
        return at < 0 ? null : list.getAdapter().getView(at, null, list);
    }

    /** The same row as the list lays it out, once scrolled to. */
    private static View shownCommentRow(ListView list, String textOrUsername) throws Exception {
        int at = commentAt(list, textOrUsername);
        // Unlike commentRow, this returns the row as the list lays it out, for taps that must
        // reach a view inside the laid-out list.
        return at < 0 ? null : shownRow(list, at);
    }

    /** The latest toast, once the posted ones have been shown. */
    private static String toast() {
        // Idling first runs any toast posted to the main looper, so a toast queued by the click is
        // not missed.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void readRequestAndItsAnswers() throws Exception {
        NeedDetailActivity detail = openRequest("plaza-visitor", "15003", "异地恋三年，最近总是吵架，该怎么沟通？");
        ListView list = list(detail);
        // Position 1 is the request's own row, carrying its text, answer count and solved state.
        View header = list.getAdapter().getView(1, null, list);
        assertEquals("异地恋三年，最近总是吵架，该怎么沟通？", text(header, R.id.topicText));
        assertEquals("已有3人响应", text(header, R.id.tvResponeNum));
        assertEquals("未解决", text(header, R.id.tv_need_state));
        // userName lies outside the list, so it is read from the window's decor view.
        assertEquals("求助的阿青", text(detail.getWindow().getDecorView(), R.id.userName));

        View reply = commentRow(list, "谢谢，我试试看。");
        assertEquals("林间听雨:", text(reply, R.id.user_reply_name2));
        assertEquals("先试着每天固定一个时间聊聊彼此的日常。", text(reply, R.id.user_reply_content2));
        // A priced voice answer shows its price label and a free one the free label; both rows are
        // found by answerer name through the voice branch of commentAt.
        assertEquals("10果币无限听", text(commentRow(list, "答疑的老周"), R.id.tv_voice));
        assertEquals("免费听", text(commentRow(list, "静水流深"), R.id.tv_voice));

        // Tapping the answerer's avatar in a text answer starts ChatActivity with that answerer's
        // uid as the extra.
        commentRow(list, "先试着每天固定一个时间聊聊彼此的日常。").findViewById(R.id.thumb).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1001", chat.getStringExtra("uid"));
    }

    @Test
    public void memberAnswersInText() throws Exception {
        NeedDetailActivity detail = openRequest("plaza-member", "15002", "高考失利，复读还是去普通本科？");
        // Tapping the input is where the screen checks the user may answer (see the next test);
        // for a member it passes.
        detail.findViewById(R.id.ed_comment).performClick();
        ((EditText) detail.findViewById(R.id.ed_comment)).setText("先别急着决定，列出两条路各自一年后的样子。");
        detail.findViewById(R.id.btn_release).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject answer;
        synchronized (backend.store()) {
            answer = backend.store().first("demandComments", "content", "先别急着决定，列出两条路各自一年后的样子。");
        }
        // 15004 is the id stored for the request opened above, and the uid is the signed-in
        // member, so the answer is tied to both.
        assertEquals("15004", answer.getString("demandId"));
        assertEquals("15002", answer.getString("uid"));
        // The stored answer is checked first, then later() lets the list reload so the new row can
        // be found in it.
        later();
        assertTrue(commentRow(list(detail), "先别急着决定，列出两条路各自一年后的样子。") != null);
    }

    @Test
    public void onlyMembersOrThePosterAnswerAndNotOnceSolved() throws Exception {
        NeedDetailActivity detail = openRequest("plaza-visitor", "15003", "刚入职半年，领导总把杂事派给我，要不要提出来？");
        detail.findViewById(R.id.ed_comment).performClick();
        // A visitor gets the same refusal toast on tapping the text input and on switching to
        // voice.
        assertEquals("只有青橙会员才可以评论，快去申请吧", toast());
        detail.findViewById(R.id.btn_set_mode_voice).performClick();
        assertEquals("只有青橙会员才可以评论，快去申请吧", toast());

        NeedDetailActivity solved = openRequest("plaza-member", "15002", "父母总催婚，一回家就吵，怎么和他们谈？");
        // The solved request's row shows the solved state, and sending a text answer to it is
        // refused with a toast.
        assertEquals("已解决", text(list(solved).getAdapter().getView(1, null, list(solved)), R.id.tv_need_state));
        ((EditText) solved.findViewById(R.id.ed_comment)).setText("试试先听他们说完");
        solved.findViewById(R.id.btn_release).performClick();
        assertEquals("该需求已解决！", toast());
    }

    @Test
    public void ownerClosesSharesAndDeletes() throws Exception {
        NeedDetailActivity detail = openRequest("plaza-asker", "15001", "搬家后总睡不好，有什么办法？");
        // 15001 posted this request, so the page shows as the owner's. For the owner, bottom1
        // closes, bottom2 shares and bottom3 deletes; for another user (next test) the same ids
        // share, add as client and report.
        assertEquals("我的需求", text(detail.getWindow().getDecorView(), R.id.textView1));
        detail.findViewById(R.id.dot_1).performClick();
        detail.findViewById(R.id.bottom1).performClick();
        waitFor(() -> "求助已解决".equals(ShadowToast.getTextOfLatestToast()));
        // Closing sets isSolve to "1" on the stored demand.
        assertEquals("1", demandWithContent("搬家后总睡不好，有什么办法？").getString("isSolve"));

        detail.findViewById(R.id.bottom2).performClick();
        // The share target ends with this request's id, 15007.
        assertEquals("http://www.app-host.example/index/DemandShare&id=15007", ShareAction.lastOpened().getTargetUrl());

        detail.findViewById(R.id.bottom3).performClick();
        // Deleting asks for confirmation in the app's own dialog, not a system AlertDialog.
        confirmPgAlert();
        waitFor(() -> demandWithContent("搬家后总睡不好，有什么办法？") == null);
        // settle lets the screen act on the delete reply so it finishes.
        settle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void visitorSharesAddsClientAndReports() throws Exception {
        NeedDetailActivity detail = openRequest("plaza-member", "15002", "分手后总想联系前任，怎么走出来？");
        detail.findViewById(R.id.bottom1).performClick();
        // The share target here ends with this request's id, 15005.
        assertEquals("http://www.app-host.example/index/DemandShare&id=15005", ShareAction.lastOpened().getTargetUrl());
        detail.findViewById(R.id.bottom2).performClick();
        waitFor(() -> "已加入客户".equals(ShadowToast.getTextOfLatestToast()));
        // A second add-client tap brings a different toast saying the poster is already a client.
        detail.findViewById(R.id.bottom2).performClick();
        waitFor(() -> "已经是您的客户了".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.bottom3).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            assertEquals("15002", backend.store().first("demandReports", "demandId", "15005").getString("uid"));
            // Both records are read under the store lock; the report is found by the request id
            // and the client entry by the member's uid.
            assertEquals("1004", backend.store().first("demandClients", "uid", "15002").getString("client"));
        }
    }

    @Test
    public void memberAnswersByPricedVoice() throws Exception {
        NeedDetailActivity detail = openRequest("plaza-member", "15002", "分手后总想联系前任，怎么走出来？");
        detail.findViewById(R.id.btn_set_mode_voice).performClick();
        // Voice mode reveals rl_content, which holds the microphone button and the recording
        // controls.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_content).getVisibility());
        View mic = detail.findViewById(R.id.mic_image);
        // ACTION_DOWN on the microphone starts recording; it is held until the ACTION_UP below.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The file the recorder was told to write; the microphone here gives no sound, so the test writes it.
        java.lang.reflect.Field path = NeedDetailActivity.class.getDeclaredField("path");
        path.setAccessible(true);
        Files.write(Paths.get((String) path.get(detail)), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3}); // what the microphone gave
        // Held for over five seconds, as the recording timer shows.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_record_time).matches("([5-9]\\.[3-9]|[6-9]\\.|\\d\\d).*"));
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing after a long enough hold shows the submit button for the recording.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.record_sumbit).getVisibility());

        // rl_guobi opens the price dialog; 8 is typed and confirmed, and the label then reads as 8
        // coins.
        tapShown(detail.findViewById(R.id.rl_guobi));
        ((EditText) detail.findViewById(R.id.dialog_et_money)).setText("8");
        detail.findViewById(R.id.dialog_monry_yes).performClick();
        assertEquals("8果币", text(detail.getWindow().getDecorView(), R.id.tv_guobi));
        tapShown(detail.findViewById(R.id.record_sumbit));
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject answer;
        synchronized (backend.store()) {
            // Takes the last record stored for this request as the answer just posted.
            List<JSONObject> voices = backend.store().where("demandComments", "demandId", "15005");
            answer = voices.get(voices.size() - 1);
        }
        assertEquals("1", answer.getString("subType"));
        // The 8 typed in the dialog is stored as "8.0", and the recorded length is at least 5
        // seconds.
        assertEquals("8.0", answer.getString("price"));
        assertTrue(Integer.parseInt(answer.getString("voiceTotal")) >= 5);
    }

    @Test
    public void hearPricedVoiceAnswerAfterPaying() throws Exception {
        String url = "http://cache-img1.service.example/demand/voice/15002.amr";
        // Registers a 12000 ms clip with no preparation delay for this source, so a
        // ShadowMediaPlayer given it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(12000, 0));
        NeedDetailActivity detail = openRequest("plaza-asker", "15001", "异地恋三年，最近总是吵架，该怎么沟通？");
        // Coins are read before paying so the 10-coin charge shown on the voice label can be
        // checked.
        int coins = Integer.parseInt(backend.user("15001").getString("goldNum"));
        // The laid-out row is needed here, because the tap goes to the voice view inside the list.
        tapShown(shownCommentRow(list(detail), "答疑的老周").findViewById(R.id.rlVoice));
        // The payment prompt is waited for until it is showing rather than read at once after the
        // tap.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirmAlert();
        // Passes once any captured player has been given the paid voice's source, meaning playback
        // was started after paying.
        waitFor(() -> {
            for (ShadowMediaPlayer player : players) {
                if (DataSource.toDataSource(url).equals(player.getDataSource())) {
                    return true;
                }
            }
            return false;
        });
        // Exactly ten coins were taken: for example 100 before leaves 90.
        assertEquals(String.valueOf(coins - 10), backend.user("15001").getString("goldNum"));
        synchronized (backend.store()) {
            // The payment is recorded against comment 15002 for the paying user.
            assertEquals("15001", backend.store().first("demandVoicePaid", "commentId", "15002").getString("uid"));
        }
    }

    /** Taps the row at this index of the list (as the user does) and returns the screen it starts. */
    private static Intent tap(ListView list, int index) {
        // Clicks with no view, passing the index as both position and id; indexes include the
        // list's header views.
        list.performItemClick(null, index, index);
        return nextStarted();
    }

    private static String loaded(android.app.Activity screen, int webView) {
        // Reads the URL the shadow WebView last loaded.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void browseEventsAndOpenOne() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        HuodongActivity events = open(new Intent(main, HuodongActivity.class));
        later();
        ListView list = list(events);
        waitFor(() -> list.getAdapter().getCount() >= 3);
        // Header views take the first positions, so getHeaderViewsCount() is the index of the
        // first event row.
        Intent page = tap(list, list.getHeaderViewsCount());
        assertEquals("15002", page.getStringExtra("id"));
        assertEquals("活动详情", page.getStringExtra("title"));
        HuodongWebActivity web = open(page);
        // The event page is loaded with the signed-in user's uid appended to its URL.
        assertEquals("http://www.app-server.example/html/huodong/newcomer.html?from=app&uid=15001", loaded(web, R.id.zhibo_agreement));
    }

    @Test
    public void eventPageSharesForRewardPreOrdersAndApplies() throws Exception {
        MainActivity main = signInAs("plaza-member", "15002");
        HuodongWebActivity web = open(new Intent(main, HuodongWebActivity.class).putExtra("title", "活动详情")
                .putExtra("id", "15001").putExtra("url", "http://www.app-server.example/html/huodong/share.html"));
        // The object the WebView exposes to page scripts as shareHelper is cast to
        // HuodongWebActivity, so its methods are called here as a page script would call them.
        HuodongWebActivity bridge = (HuodongWebActivity) shadowOf((WebView) web.findViewById(R.id.zhibo_agreement)).getJavascriptInterface("shareHelper");
        // The balance before sharing is kept to check the reward below.
        String before = backend.user("15002").getString("money");
        bridge.share("分享活动领红包", "http://cache-img1.service.example/huodong/15001.jpg", "分享得红包", "http://www.app-server.example/html/huodong/share.html");
        assertEquals("分享得红包", ShareAction.lastOpened().getTitle());
        // Advances the main looper nine seconds before checking the balance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The balance must rise by 2 and match the account's two-decimal text: for example "12.00"
        // before must become "14.00".
        waitFor(() -> String.format("%.2f", Double.parseDouble(before) + 2).equals(Account.getInstance().getMoney()));
        // Sharing the same event a second time pays nothing; instead the toast says the reward was
        // already claimed.
        bridge.share("分享活动领红包", "", "分享得红包", "http://www.app-server.example/html/huodong/share.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        waitFor(() -> "您已领取过该活动的红包".equals(ShadowToast.getTextOfLatestToast()));

        // fromHuoDong starts ApplyLiveActivity carrying the given event id as huodongId.
        bridge.fromHuoDong("15003");
        Intent apply = nextStarted();
        assertEquals(ApplyLiveActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("15003", apply.getStringExtra("huodongId"));

        HuodongWebActivity preSale = open(new Intent(main, HuodongWebActivity.class).putExtra("title", "直播预购")
                .putExtra("id", "14007").putExtra("price", "5").putExtra("toUid", "14001")
                .putExtra("url", "http://www.app-server.example/html/live/presale.html"));
        // For the pre-sale page the screen appends the id extra to the URL it loads.
        assertEquals("http://www.app-server.example/html/live/presale.html?id=14007", loaded(preSale, R.id.zhibo_agreement));
        // preOrder asks for confirmation; once confirmed, a payment for live 14007 is stored for
        // the signed-in user.
        preSale.preOrder();
        confirmAlert();
        waitFor(() -> "预购成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            assertEquals("15002", backend.store().first("livePayments", "liveId", "14007").getString("uid"));
        }
    }

    @Test
    public void webAndTextPages() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        ReleaseNeedActivity release = open(new Intent(main, ReleaseNeedActivity.class));
        // set_need_help opens a text page with the tip rules.
        release.findViewById(R.id.set_need_help).performClick();
        TextHintActivity hint = open(nextStarted());
        assertEquals("小费说明", text(hint.getWindow().getDecorView(), R.id.head));
        assertTrue(text(hint.getWindow().getDecorView(), R.id.content).startsWith("“小费”在求助广场"));
        release.findViewById(R.id.listener_law).performClick();
        // listener_law opens a web page that loads ReleaseNeedActivity.url.
        assertEquals(ReleaseNeedActivity.url, loaded(open(nextStarted()), R.id.zhibo_agreement));

        // gotoWebSite starts a screen that loads the given URL in its webView_home view.
        JumpManage.getInstance(main).gotoWebSite("http://www.app-host.example/html/banner/1.html");
        assertEquals("http://www.app-host.example/html/banner/1.html", loaded(open(nextStarted()), R.id.webView_home));

        WebActivity privilege = open(new Intent(main, WebActivity.class).putExtra("url", "http://www.app-host.example/html/commend/index.html")
                .putExtra("title", "推荐特权").putExtra("money", "30"));
        assertEquals("http://www.app-host.example/html/commend/index.html", loaded(privilege, R.id.webView));
        // The money extra of 30 is shown in the total label.
        assertEquals("总计：￥30元", text(privilege.getWindow().getDecorView(), R.id.tv_price));
        privilege.findViewById(R.id.btn_web).performClick();
        Intent pay = nextStarted();
        // The button starts payment with type "4" and the money extra as a float, checked to
        // within 0.001.
        assertEquals("4", pay.getStringExtra("type"));
        assertEquals(30f, pay.getFloatExtra("needmoney", 0), 0.001);
    }

    @Test
    public void termsDocuments() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        WebActivity privilege = open(new Intent(main, WebActivity.class).putExtra("url", "http://www.app-host.example/html/commend/index.html")
                .putExtra("title", "推荐特权").putExtra("money", "30"));
        // tv_law opens ConsultantLawActivity with the privilege terms.
        tapShown(privilege.findViewById(R.id.tv_law));
        ConsultantLawActivity law = open(nextStarted());
        assertEquals("推荐特权条款", text(law.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("推荐特权服务条款", text(law.getWindow().getDecorView(), R.id.tv_law_title));
        assertTrue(text(law.getWindow().getDecorView(), R.id.tv_law_content).contains("保证金"));

        ZhiboAgreementActivity agreement = open(new Intent(main, ZhiboAgreementActivity.class));
        assertEquals("公开课服务条款", text(agreement.getWindow().getDecorView(), R.id.head));
        // The agreement screen loads a fixed terms URL into its WebView.
        assertEquals("http://www.liveapp.example/html/orderIndex/zhiboAgreement.html", loaded(agreement, R.id.zhibo_agreement));
    }

    /** The next started screen of this class, skipping others the start opened on the way. */
    private static Intent startedOf(Class<?> screen) throws Exception {
        // A one-slot array lets the lambda hand back the intent it finds, since a lambda cannot
        // assign a local variable.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each check takes started intents until nextStarted returns null; ones of other
            // classes are dropped and can't be read later. If a start opens MainActivity then
            // LongStoryActivity, the first is skipped and the second returned.
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void shareSheetForAnArticle() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        LongStoryActivity article = open(new Intent(main, LongStoryActivity.class).putExtra("topic_Id", "7004")
                .putExtra("title", "如何温柔地告别一段感情").putExtra("hide", true));
        article.findViewById(R.id.btn_share).performClick();
        ShareAction sheet = ShareAction.lastOpened();
        // The share target carries the topic id 7004 and a download flag, and the text is the
        // title extra.
        assertEquals("http://www.shareapp.example/index/article&id=7004&download=on", sheet.getTargetUrl());
        assertEquals("如何温柔地告别一段感情", sheet.getText());
        // The sheet offers four platforms.
        assertEquals(4, sheet.getDisplayList().length);
    }

    @Test
    public void openPushNotifications() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        // Takes one started intent off before the push intents are built, so startedOf looks only
        // at what follows.
        nextStarted();
        // Each push reaches a freshly set-up MainActivity as type and id extras: 3002 leads to the
        // article screen and 3001 to topic detail, each with the id passed on.
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)
                .putExtra("type", 3002).putExtra("id", "7004")).setup();
        assertEquals("7004", startedOf(LongStoryActivity.class).getStringExtra("topic_Id"));

        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)
                .putExtra("type", 3001).putExtra("id", "7001")).setup();
        assertEquals("7001", startedOf(TopicDetailActivity.class).getStringExtra("topic_id"));

        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)
                .putExtra("type", 1003).putExtra("topic_id", "6001")).setup();
        // Type 1003 reads topic_id instead of id and passes it on as the id extra.
        assertEquals("6001", startedOf(PlayRecordListActivity.class).getStringExtra("id"));
    }

    @Test
    public void badgesFromPushesAndImCommands() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        // The IM command below is received only after a current user is set.
        waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
        // The user's requests screen is visited first; a plaza opened after it shows new_msg as
        // GONE, the baseline for the command check.
        open(new Intent(main, NeedPlazaActivity.class)).findViewById(R.id.meed_msg).performClick();
        open(nextStarted());
        NeedPlazaActivity plaza = open(new Intent(main, NeedPlazaActivity.class));
        assertEquals(View.GONE, plaza.findViewById(R.id.new_msg).getVisibility());
        // A CMD message from admin with isComment "1" in its info is what makes the plaza show
        // new_msg.
        EMMessage command = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        command.addBody(new CmdMessageBody("demand_cmd_comment"));
        command.setAttribute("info", new JSONObject().put("isComment", "1"));
        command.setFrom("admin");
        EMChatManager.getInstance().receiveMessage(command);
        waitFor(() -> plaza.findViewById(R.id.new_msg).getVisibility() == View.VISIBLE);

        // The like count is kept per user under the uid followed by like_count; null or empty
        // reads as 0.
        String likes = SharePref.getInstance().getString("15001like_count");
        int before = likes == null || likes.isEmpty() ? 0 : Integer.parseInt(likes);
        UMessage push = new UMessage();
        push.extra.put("type", "2001");
        push.extra.put("topic_id", "7001");
        // A push of type 2001 raises the stored like count by one, for example from 3 to 4.
        PushAgent.getInstance(main).receiveMessage(push);
        waitFor(() -> String.valueOf(before + 1).equals(SharePref.getInstance().getString("15001like_count")));
        TextView badge = (TextView) main.findViewById(R.id.tv_mine_msg_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge is checked with at least, not equal, so counts from other sources may add to
        // the number shown.
        assertTrue(Integer.parseInt(badge.getText().toString()) >= before + 1);
    }

    @Test
    public void sharedLinksOpenTheArticleOrEpisode() throws Exception {
        MainActivity main = signInAs("plaza-asker", "15001");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shareapp.example/index/article?id=7005&title=%E7%BB%83%E4%B9%A0"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the link against the manifest's intent filters, so this checks
        // which screen the browsable link reaches.
        ResolveInfo article = main.getPackageManager().resolveActivity(link, 0);
        assertEquals(LongStoryActivity.class.getName(), article.activityInfo.name);
        int views;
        synchronized (backend.store()) {
            // optInt gives 0 when the topic has no view count yet.
            views = backend.store().first("topics", "id", "7005").optInt("viewNum");
        }
        // setClassName makes the intent explicit, so open builds the resolved screen with the
        // link's data.
        open(link.setClassName(main, article.activityInfo.name));
        waitFor(() -> {
            synchronized (backend.store()) {
                // Opening the link must raise the topic's view count by exactly one.
                return backend.store().first("topics", "id", "7005").optInt("viewNum") == views + 1;
            }
        });

        Intent episode = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shareapp.example/index/zhiboShare?id=6002"));
        episode.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo station = main.getPackageManager().resolveActivity(episode, 0);
        // An episode share link resolves to the play record list.
        assertEquals(PlayRecordListActivity.class.getName(), station.activityInfo.name);
        long plays;
        synchronized (backend.store()) {
            plays = backend.store().first("stations", "id", "6002").optLong("playNum");
        }
        open(episode.setClassName(main, station.activityInfo.name));
        waitFor(() -> {
            synchronized (backend.store()) {
                // Opening the episode link must raise the station's play count by exactly one.
                return backend.store().first("stations", "id", "6002").optLong("playNum") == plays + 1;
            }
        });
    }
}
