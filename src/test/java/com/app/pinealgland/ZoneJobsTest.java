/*
 * Robolectric tests that drive the Mine tab, user zones, the social and interaction lists, profile
 * editing, settings, updates, invites, feedback and the chat menu, checking results both on screen
 * and in the backend store. Each test begins with mine, which clears Account's cached user and
 * sign-in flag and the JumpManage instance by reflection, signs in with a device name whose suffix
 * after the last dash is the uid, waits for Account to report that uid and selects the Mine tab.
 * Navigation helpers tap a view, take the next started intent and open it through show, which
 * advances the main looper one second and settles so the screen's first load runs. text and screen
 * flatten the visible TextViews into one string for assertions. Several tests undo the rows they
 * add or change, so later tests find the data they expect.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.mine.activity.CommonProblemActivity;
import com.app.pinealgland.mine.activity.LikeActivity;
import com.app.pinealgland.mine.activity.MyPostActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.ThumbActivity;
import com.app.pinealgland.ui.mine.view.MyFansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Zones, social lists, the Mine tab, profile and settings. */
@RunWith(RobolectricTestRunner.class)
public class ZoneJobsTest extends JobTest {

    /** Signs in as the seeded user 9001 (or another seeded device) and opens the Mine tab. */
    static MainActivity mine(String device) throws Exception {
        // Another device is another process: nothing of the last account is cached.
        java.lang.reflect.Field cached = Account.class.getDeclaredField("user");
        // setAccessible lets set write the field even if it is private; without it set would throw
        // IllegalAccessException.
        cached.setAccessible(true);
        cached.set(Account.getInstance(), null);
        // The sign-in flag is reset as well as the user, so the account neither holds the previous
        // user nor reports being signed in.
        java.lang.reflect.Field signedIn = Account.class.getDeclaredField("isLogin");
        signedIn.setAccessible(true);
        signedIn.set(Account.getInstance(), false);
        // The field is static, so set is given a null receiver; this drops the JumpManage instance
        // kept from the earlier test.
        java.lang.reflect.Field jumps = com.app.pinealgland.utils.JumpManage.class.getDeclaredField("mInstance");
        jumps.setAccessible(true);
        jumps.set(null, null);
        MainActivity main;
        // signIn is retried once only if it fails with an AssertionError; a second failure
        // propagates and fails the test.
        try {
            main = signIn(device);
        } catch (AssertionError interrupted) {
            // A request cut off by the last test's teardown: the next start signs in again.
            main = signIn(device);
        }
        // The uid is the text after the device name's last dash, so "zone-device-9001" gives
        // "9001"; with no dash, lastIndexOf returns -1 and the whole name is used.
        final String uid = device.substring(device.lastIndexOf('-') + 1);
        // The Mine tab is opened only once Account reports this uid, so it never renders before
        // the signed-in user is known.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uid.equals(Account.getInstance().getUid());
            }
        });
        // Selecting the Mine radio button switches MainActivity to that tab; settle runs before
        // returning so callers see the loaded tab.
        main.findViewById(R.id.rb_mine).performClick();
        settle();
        return main;
    }

    /** Taps the view and opens the screen the app asked for. */
    static <T extends Activity> T tap(Activity from, int id) throws Exception {
        // The result is dropped before the click, so the intent read after it is taken as the one
        // this click started.
        nextStarted();
        from.findViewById(id).performClick();
        settle();
        // A click that starts nothing leaves next null, and the assertion fails with "nothing
        // opened".
        Intent next = nextStarted();
        assertNotNull("nothing opened", next);
        return show(next);
    }

    /** As tap, for a control that must show on screen: taps it as a user can and opens the screen the app asked for. */
    static <T extends Activity> T tapShowing(Activity from, int id) throws Exception {
        // Unlike tap, the click goes through tapShown, which per its name and doc comment taps
        // only a control shown on screen.
        nextStarted();
        tapShown(from.findViewById(id));
        settle();
        return opened();
    }

    /** Opens the intent and lets the screen's first load (posted for uptime 1 s) run. */
    static <T extends Activity> T show(Intent intent) throws Exception {
        // The intent's target class decides the activity; the caller's T is an unchecked
        // expectation, and a mismatch fails only where the result is used.
        T activity = JobTest.open(intent);
        // Advancing the looper clock by one second runs work posted with a delay up to that, such
        // as the first load the doc comment names; settle then drains what that work queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return activity;
    }

    /**
     * Collects the text of every visible TextView under root, depth first in child order, each
     * followed by a newline; two visible labels "A" and "B" give "A\nB\n".
     */
    static String text(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view is skipped with its whole subtree, so text inside a hidden
        // parent never counts as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons, CheckBoxes and EditTexts extend TextView, so their text is collected too.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Starting from the decor view covers the whole window, not just the content set by the
     * activity.
     */
    static String screen(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }


    /** Finds the visible text and taps it, or the nearest parent that takes taps. */
    private static void tapText(Activity activity, String label) {
        // The view holding the label may itself have no listener, so the loop climbs parents to
        // the first one with a click listener.
        View view = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no " + label + " on screen", view);
        // If no ancestor has a listener, the loop stops at the topmost View and performClick there
        // does nothing.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * The second half of tap on its own: the caller must have drained the intent queue before the
     * action that starts the screen.
     */
    static <T extends Activity> T opened() throws Exception {
        Intent next = nextStarted();
        assertNotNull("nothing opened", next);
        return show(next);
    }

    /** Taps a row of the pull-to-refresh list (header rows come first). */
    static void tapRow(Activity activity, int listId, int row) {
        // PullToRefreshListView wraps the real ListView; its adapter counts header and footer rows
        // along with data rows.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        // Data row 0 behind one header row is adapter position 1; the id passed to
        // performItemClick is the same position.
        int position = row + list.getHeaderViewsCount();
        // The row view is built fresh by the adapter rather than taken from the list's children,
        // so rows not yet laid out can be clicked too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String rowText(Activity activity, int listId, int row) {
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        // Same position mapping as tapRow; the fresh row view is flattened with text.
        return text(list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list));
    }

    static int rows(Activity activity, int listId) {
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        // An adapter of 8 rows with one header and one footer yields 6 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Presses the positive button of the dialog shown last (platform, support or the app's own). */
    static void confirm() throws Exception {
        // With no dialog shown yet, getLatestDialog gives null and the last branch fails with a
        // NullPointerException.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The support AlertDialog does not extend android.app.AlertDialog, so each kind needs its
        // own branch to reach the positive button.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            // Any other dialog is expected to be the app's own layout carrying a right button with
            // this id.
            dialog.findViewById(R.id.pg_dialog_btn_right).performClick();
        }
        settle();
    }

    /**
     * Scans the follows rows for uid and returns true on the first whose fuid matches; optString
     * gives "" for a missing fuid, which never matches a non-empty id.
     */
    private static boolean follows(String uid, String fuid) {
        for (org.json.JSONObject row : backend.store().where("follows", "uid", uid)) {
            if (fuid.equals(row.optString("fuid"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myZoneShowsProfilePostsAndActivityAndTheFullAvatar() throws Exception {
        // The avatar head on the Mine tab opens the signed-in user's own zone.
        NewZoneActivity zone = tap(mine("zone-device-9001"), R.id.my_thumb_head);
        String shown = screen(zone);
        assertTrue(shown, shown.contains("南风知我意") && shown.contains("9001") && shown.contains("添加简介"));
        // user info, the posts strip, then 2 posts and 2 follows as activity
        assertEquals(6, rows(zone, R.id.ptrListView));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) zone.findViewById(R.id.ptrListView)).getRefreshableView();
        // Row 1 after the headers is the posts strip, whose counter shows the post count in
        // parentheses.
        View posts = list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list);
        assertEquals("(2)", ((TextView) posts.findViewById(R.id.xinqing_num)).getText().toString());
        // Rows 2 and 5 are joined, and the follow text has to appear in at least one of them.
        String activity = rowText(zone, R.id.ptrListView, 2) + rowText(zone, R.id.ptrListView, 5);
        assertTrue(activity, activity.contains("关注了"));
        // The info row is the first data row; its avatar opens ThumbActivity with the picture's
        // url as an extra.
        View info = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        info.findViewById(R.id.thumb).performClick();
        Intent full = nextStarted();
        assertEquals(ThumbActivity.class.getName(), full.getComponent().getClassName());
        // The 76 segment matches 9001 % 255, the same split the chat log path below uses: 255 × 35
        // = 8925 and 9001 − 8925 = 76.
        assertEquals("http://avatar.service.example/user/76/9001/normal.png", full.getStringExtra("url"));
        show(full);
        // the fans count, the posts strip and a post of the activity open their screens
        tapShown(shownRow(list, list.getHeaderViewsCount()).findViewById(R.id.fans_num_tv));
        assertEquals(MyFansActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapShown(shownRow(list, 1 + list.getHeaderViewsCount()).findViewById(R.id.xinqing_area));
        assertEquals(MyPostActivity.class.getName(), nextStarted().getComponent().getClassName());
        View trend = shownRow(list, 2 + list.getHeaderViewsCount());
        // Starts at row 2 and moves down until a row's post area is visible, so the first activity
        // row that is a post gets tapped.
        for (int row = 3; trend.findViewById(R.id.post_area).getVisibility() != View.VISIBLE; row++) {
            trend = shownRow(list, row + list.getHeaderViewsCount());
        }
        tapShown(trend.findViewById(R.id.post_area));
        assertEquals(TopicDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void followAndUnfollowFromAUsersZone() throws Exception {
        mine("zone-device-9001");
        // The zone of another user is opened straight from its start intent, not by navigating
        // from the Mine tab.
        NewZoneActivity zone = show(NewZoneActivity.newStartIntent(RuntimeEnvironment.getApplication(), "9004"));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) zone.findViewById(R.id.ptrListView)).getRefreshableView();
        View info = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The label belongs to the row view built here, so later checks read the text the button's
        // handler sets on this same view.
        TextView state = (TextView) info.findViewById(R.id.zone_focus_text);
        assertEquals("未关注", state.getText().toString());
        // The same button toggles: the first tap adds a follow row, the second removes it, and the
        // backend is checked after each.
        info.findViewById(R.id.zone_focus_btn).performClick();
        settle();
        assertTrue(follows("9001", "9004"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", state.getText().toString());
        info.findViewById(R.id.zone_focus_btn).performClick();
        settle();
        assertFalse(follows("9001", "9004"));
        assertEquals("未关注", state.getText().toString());
    }

    @Test
    public void followsAndFansListsOpenZonesAndLongPressUnfollows() throws Exception {
        MainActivity main = mine("zone-device-9001");
        // The fans list must show both seeded fans by name.
        Activity fans = tap(main, R.id.fans_btn);
        String shown = screen(fans);
        assertTrue(shown, shown.contains("听海的人") && shown.contains("半夏"));
        // Tapping a fan's name opens a screen for that user, identified by the uid extra.
        tapText(fans, "半夏");
        assertEquals("9003", nextStarted().getStringExtra("uid"));

        // A follow of 1002 is added here so the long-press removal deletes this row and no other
        // follow.
        backend.store().add("follows", new org.json.JSONObject().put("uid", "9001").put("fuid", "1002").put("time", 1797700000L));
        Activity concern = tap(main, R.id.focus_btn);
        assertTrue(screen(concern).contains("静水流深"));
        View row = find(concern.getWindow().getDecorView(), "静水流深");
        // The long-press handler sits on an ancestor of the label, so the loop climbs until a
        // long-clickable view is found.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        // The unfollow confirmation is expected to be a support AlertDialog; the cast fails if it
        // is not.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(follows("9001", "1002"));
        assertFalse(screen(concern).contains("静水流深"));
    }

    @Test
    public void visitorsAreListedNewestFirstAndCanBeFollowedBack() throws Exception {
        Activity visitors = tap(mine("zone-device-9001"), R.id.fangke_btn);
        String shown = screen(visitors);
        // Newest first means the newer visitor's name appears earlier in the flattened text than
        // the older one's.
        assertTrue(shown, shown.indexOf("阿树") < shown.indexOf("半夏"));
        tapText(visitors, "关注");
        settle();
        assertTrue(follows("9001", "9004"));
        // Removing the follow made here keeps 9001 not following 9004, which
        // followAndUnfollowFromAUsersZone expects at its start.
        backend.store().all("follows").removeIf(f -> "9001".equals(f.optString("uid")) && "9004".equals(f.optString("fuid")));
    }

    @Test
    public void interactionsShowBadgesAndClearThemWhenOpened() throws Exception {
        // The badge counts are stored under keys prefixed with the uid before sign-in, so the Mine
        // tab finds them when it shows.
        SharePref.getInstance().saveString("9001like_count", "2");
        SharePref.getInstance().saveString("9001fans_count", "1");
        MainActivity main = mine("zone-device-9001");
        // Leaving the Mine tab and selecting it again makes it show once more with the stored
        // counts.
        main.findViewById(R.id.rb_home_page).performClick();
        main.findViewById(R.id.rb_mine).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.red_dot).getVisibility());
        Activity hudong = tap(main, R.id.hudong_btn1);
        assertEquals("2", ((TextView) hudong.findViewById(R.id.msgNumLabel1)).getText().toString());
        assertEquals(View.GONE, hudong.findViewById(R.id.msgNumLabel2).getVisibility());
        Activity likes = tapShowing(hudong, R.id.praiseBtn);
        assertEquals(LikeActivity.class, likes.getClass());
        // Opening the likes screen resets the stored count to "0" and hides the first badge on the
        // interactions screen.
        assertEquals("0", SharePref.getInstance().getString("9001like_count"));
        assertEquals(View.GONE, hudong.findViewById(R.id.msgNumLabel1).getVisibility());
        assertEquals(MyFansActivity.class, tapShowing(hudong, R.id.focusBtn).getClass());
        assertEquals("0", SharePref.getInstance().getString("9001fans_count"));
    }

    @Test
    public void likeRecordsListWhoLikedMyPostsAndOpenThePost() throws Exception {
        // 听海的人 likes my second post on its detail screen
        mine("zone-device-9002");
        Activity post = show(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic_id", "9002").putExtra("content", "加班到深夜，城市的灯还亮着。").putExtra("uid", "9001"));
        ListView comments = ((com.handmark.pulltorefresh.library.PullToRefreshListView) post.findViewById(R.id.iptrListView)).getRefreshableView();
        // The like control is in the first laid-out row of the detail list.
        tapShown(shownRow(comments, comments.getHeaderViewsCount()).findViewById(R.id.likeTextLy));
        settle();
        Activity hudong = tap(mine("zone-device-9001"), R.id.hudong_btn1);
        Activity likes = tapShowing(hudong, R.id.praiseBtn);
        // Four like records, counting the new one.
        assertEquals(4, rows(likes, R.id.ptrListView));
        // the new like shows its time and comes before the oldest (半夏's on my second post)
        String shown = rowText(likes, R.id.ptrListView, 0) + rowText(likes, R.id.ptrListView, 1) + rowText(likes, R.id.ptrListView, 2);
        assertTrue(shown, shown.contains("赞了你") && !shown.contains("null") && !shown.contains("发布"));
        String last = rowText(likes, R.id.ptrListView, 3);
        assertTrue(last, last.contains("半夏"));
        // The like added above is removed before the tap, which only opens the post, so other
        // tests see the original likes.
        backend.store().all("topicPraises").removeIf(l -> "9002".equals(l.optString("uid")) && "9002".equals(l.optString("topic_id")));
        tapRow(likes, R.id.ptrListView, 3);
        Intent detail = nextStarted();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The oldest record belongs to post 9002, so its row opens that post.
        assertEquals("9002", detail.getStringExtra("topic_id"));
    }

    @Test
    public void commentsOnMyPostsOpenThePost() throws Exception {
        Activity hudong = tap(mine("zone-device-9001"), R.id.hudong_btn1);
        Activity comments = tapShowing(hudong, R.id.commentBtn);
        // Two comments on the user's posts; the first row shows the comment text with its label
        // and no publish label.
        assertEquals(2, rows(comments, R.id.ptrListView));
        String shown = rowText(comments, R.id.ptrListView, 0);
        assertTrue(shown, shown.contains("为你高兴，说出来就好了。") && shown.contains("评论了你") && !shown.contains("发布"));
        tapRow(comments, R.id.ptrListView, 0);
        settle();
        assertEquals(TopicDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void followedUsersFeedOpensTheirPostsArticlesAndZones() throws Exception {
        Activity hudong = tap(mine("zone-device-9001"), R.id.hudong_btn1);
        Activity feed = tapShowing(hudong, R.id.dynamic);
        String shown = rowText(feed, R.id.ptrListView, 0) + rowText(feed, R.id.ptrListView, 1)
                + rowText(feed, R.id.ptrListView, 2) + rowText(feed, R.id.ptrListView, 3);
        assertTrue(shown, shown.contains("写给正在难过的你") && shown.contains("周末陪爸妈吃了顿饭，很温暖。") && !shown.contains("发布\n"));
        int count = rows(feed, R.id.ptrListView);
        assertEquals(5, count);
        // Every one of the five feed rows must start a screen; nextStarted consumes each intent so
        // each check sees only its own row's.
        for (int i = 0; i < count; i++) {
            tapRow(feed, R.id.ptrListView, i);
            settle();
            assertNotNull("row " + i, nextStarted());
        }
    }

    @Test
    public void myPostsShowAndLongPressDeletesOne() throws Exception {
        // The post is added before opening the screen so the grid loads three posts, with this one
        // expected in the first cell.
        backend.store().add("topics", new org.json.JSONObject().put("id", "9010").put("type", 1).put("tagType", "1")
                .put("content", "删掉这条试试").put("icon", "").put("ownUid", "9001").put("ownName", "南风知我意")
                .put("viewNum", "1").put("time", 1799000000L));
        Activity posts = tap(mine("zone-device-9001"), R.id.post_btn);
        android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) posts.findViewById(R.id.ptrGridView)).getRefreshableView();
        assertEquals(3, grid.getAdapter().getCount());
        // getChildAt gives a laid-out cell, so both the tap and the long press act on what is
        // shown.
        View first = grid.getChildAt(0);
        assertTrue(text(first).contains("删掉这条试试"));
        assertTrue(text(grid.getAdapter().getView(1, null, grid)).contains("今天终于鼓起勇气说出了心里话。"));
        tapShown(first.findViewById(R.id.post_area));
        assertEquals("9010", nextStarted().getStringExtra("topic_id"));
        // A long press asks for confirmation; confirming deletes the post in the backend, drops it
        // from the adapter and shows a toast.
        first.findViewById(R.id.post_area).performLongClick();
        confirm();
        assertNull(backend.store().first("topics", "id", "9010"));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListenerReadsReviewsFiltersThemAndReplies() throws Exception {
        // Signed in as 9002, whose reviews screen first shows three reviews.
        Activity reviews = tap(mine("zone-device-9002"), R.id.pingjia_btn);
        assertEquals("3", ((TextView) reviews.findViewById(R.id.evaluate_userNum)).getText().toString());
        // The filter's reload is let run by advancing the clock a second, as show does, before the
        // count is read again.
        reviews.findViewById(R.id.button5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals("1", ((TextView) reviews.findViewById(R.id.evaluate_userNum)).getText().toString());
        // Drained so that opened reads the reply screen started by the tap below.
        nextStarted();
        tapText(reviews, "回复");
        Activity reply = opened();
        ((EditText) reply.findViewById(R.id.consultant_reply)).setText("谢谢你，下次我多说一些");
        reply.findViewById(R.id.commitBtn).performClick();
        settle();
        // The reply is stored as a review row whose reply_id is 9003.
        assertEquals("谢谢你，下次我多说一些", backend.store().first("reviews", "reply_id", "9003").getString("content"));
        assertTrue(screen(reviews).contains("[慧员回复]:谢谢你，下次我多说一些"));
    }

    @Test
    public void mineTabShowsMyNameUidMoneyAndCounts() throws Exception {
        MainActivity main = mine("zone-device-9001");
        // The Mine tab header shows the seeded name, uid, balance with two decimals, fan, follow
        // and visitor counts, and the verification label.
        assertEquals("南风知我意", ((TextView) main.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("9001", ((TextView) main.findViewById(R.id.guohao_tv)).getText().toString());
        assertEquals("10.00", ((TextView) main.findViewById(R.id.income_tv)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.fans_num)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.focus_num)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.fangke_num)).getText().toString());
        assertEquals("未认证", ((TextView) main.findViewById(R.id.weirenzheng_label)).getText().toString());
    }

    @Test
    public void dailyCheckInOpensARedPacketOnceADay() throws Exception {
        // Removing earlier check-ins leaves the button enabled and the server willing to grant
        // one.
        backend.store().remove("checkIns", "uid", "9001");
        MainActivity main = mine("zone-device-9001");
        // The balance is read before the check-in so the red packet's amount can be checked
        // against the change.
        double before = Double.parseDouble(backend.user("9001").getString("money"));
        main.findViewById(R.id.ll_sign_in_btn).performClick();
        settle();
        android.app.Dialog packet = ShadowDialog.getLatestDialog();
        packet.findViewById(R.id.iv_red_packet).performClick();
        settle();
        String amount = ((TextView) packet.findViewById(R.id.tv_money)).getText().toString();
        // The backend balance must grow by exactly the amount shown in the packet; the 0.001 delta
        // absorbs double rounding.
        assertEquals(before + Double.parseDouble(amount), Double.parseDouble(backend.user("9001").getString("money")), 0.001);
        assertEquals("已签到", ((TextView) main.findViewById(R.id.tv_sign_in)).getText().toString());
        assertFalse(main.findViewById(R.id.ll_sign_in_btn).isEnabled());

        // The next start the same day shows the day as done; the server refuses a second check-in.
        SharePref.getInstance().setBoolean("checkInType", false);
        MainActivity again = mine("zone-device-9001");
        assertEquals("已签到", ((TextView) again.findViewById(R.id.tv_sign_in)).getText().toString());
        assertEquals(1, backend.store().where("checkIns", "uid", "9001").size());
    }

    @Test
    public void editNameSexAndIntroductionFromMyProfile() throws Exception {
        Activity center = tap(mine("zone-device-9001"), R.id.mine_edit_btn);
        // The birthday is shown in the profile as a formatted date.
        assertTrue(screen(center).contains("1995年06月01日"));
        Activity name = tapShowing(center, R.id.name_edit_area);
        ((EditText) name.findViewById(R.id.name_edit_correct)).setText("南");
        name.findViewById(R.id.name_edit_confirm).performClick();
        assertEquals("名字最少需要两个字", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.name_edit_correct)).setText("南风");
        name.findViewById(R.id.name_edit_confirm).performClick();
        settle();
        assertEquals("南风", backend.user("9001").getString("username"));
        Activity sex = tapShowing(center, R.id.sex_edit_area);
        sex.findViewById(R.id.secret_sex).performClick();
        // Waits until both the backend and Account report sex "2", the value saved by the secret
        // option.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.user("9001").optString("sex").equals("2") && "2".equals(Account.getInstance().getSex());
            }
        });
        // the avatar: 本地上传, a gallery pick, then the crop writes its picture
        final Object before = backend.user("9001").opt("pic");
        tapShown(center.findViewById(R.id.thumb_edit_area));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // An 8 by 8 PNG written to the cache directory serves as the picked gallery image.
        java.io.File picture = new java.io.File(center.getCacheDir(), "head.png");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
        // The gallery pick is answered with the file's uri, which makes the screen start a crop.
        shadowOf(center).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent crop = nextStarted();
        // The picture is copied to the crop intent's EXTRA_OUTPUT path before the crop result is
        // delivered, so the screen finds a cropped file there.
        java.nio.file.Files.copy(picture.toPath(), java.nio.file.Paths.get(((android.net.Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reference check passes once the backend holds a new pic value.
                return backend.user("9001").opt("pic") != before;
            }
        });
        // Name, sex and picture are restored so other tests see the seeded profile.
        backend.user("9001").put("username", "南风知我意").put("sex", "1").put("pic", before);
    }

    @Test
    public void bindAPhoneWithTheTextedCodeThenChangeAndUnbindItThenTheSameByEmail() throws Exception {
        Activity settings = tap(mine("zone-device-9001"), R.id.setting_btn);
        // bind, then change (the bound number is checked by its code and let go); bind anew, then unbind; the same by email
        String[] numbers = {"13800009001", "13800009002", "u9001@mail.example"};
        int[] leave = {R.id.change_phone, R.id.remove_bind_phone, R.id.remove_bind_phone};
        for (int i = 0; i < leave.length; i++) {
            String number = numbers[i];
            // An address with "@" goes to the email field, any other to mobile.
            String field = number.contains("@") ? "email" : "mobile";
            Activity bind = tapShowing(settings, R.id.bind_phone_area);
            if (field.equals("email")) {
                // This button switches the bind screen from phone to email.
                bind.findViewById(R.id.bind_change).performClick();
            }
            ((EditText) bind.findViewById(R.id.bind_phone_num)).setText(number);
            bind.findViewById(R.id.get_bind_code).performClick();
            settle();
            ((EditText) bind.findViewById(R.id.bind_phone_code)).setText("000000");
            bind.findViewById(R.id.phone_bind_next_btn).performClick();
            settle();
            assertEquals("", backend.user("9001").getString(field));
            ((EditText) bind.findViewById(R.id.bind_phone_code)).setText(backend.store().first("phoneCodes", "to", number).getString("code"));
            bind.findViewById(R.id.phone_bind_next_btn).performClick();
            settle();
            assertEquals(number, backend.user("9001").getString(field));
            assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
            // opened shows the screen started after binding; leave[i] on it opens the screen that
            // checks the bound address by its code.
            Activity check = tap(opened(), leave[i]);
            check.findViewById(R.id.get_bind_code).performClick();
            settle();
            ((EditText) check.findViewById(R.id.bind_phone_code)).setText(backend.store().first("phoneCodes", "to", number).getString("code"));
            check.findViewById(R.id.phone_bind_next_btn).performClick();
            settle();
            assertEquals("", backend.user("9001").getString(field));
            assertEquals("成功解除绑定", ShadowToast.getTextOfLatestToast());
        }
        // Each of these requests must have been made over TLS.
        for (String path : new String[] {"/app/user/sendMobileMsg", "/app/user/checkMobileCode", "/app/user/editMobile", "/app/user/delMobile", "/app/newUser/sendMail", "/app/newUser/checkMail"}) {
            assertTrue(path, backend.overTls(path));
        }
    }

    @Test
    public void addASubIdentitySwitchToItAndDeleteIt() throws Exception {
        Activity roles = tap(mine("zone-device-9001"), R.id.mine_role_btn);
        ((EditText) roles.findViewById(R.id.et_name)).setText("雨后小晴");
        tapText(roles, "添加");
        confirm();
        // The new identity is found by its name and must belong to 9001 as its parent.
        final org.json.JSONObject sub = backend.store().first("users", "username", "雨后小晴");
        assertEquals("9001", sub.getString("parentUid"));
        assertTrue(backend.overTls("/app/newUser/addRole"));
        // Two rows: the main identity and the new one.
        assertEquals(2, rows(roles, R.id.ptrListView));

        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) roles.findViewById(R.id.ptrListView)).getRefreshableView();
        // the second row as the list lays it out
        View row = shownRow(list, 1 + list.getHeaderViewsCount());
        tapShown(row.findViewById(R.id.layout_btn_role));
        confirm();
        // Switching is done once Account reports the new identity's uid.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return sub.getString("uid").equals(Account.getInstance().getUid());
            }
        });
        // The switch moves this device's token to the new identity.
        assertEquals("zone-device-9001", sub.getString("token"));
        // remove takes the token off the new identity and returns it, so 9001 gets it back and
        // mine can sign in as 9001 again.
        backend.store().first("users", "uid", "9001").put("token", sub.remove("token"));

        roles = tap(mine("zone-device-9001"), R.id.mine_role_btn);
        list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) roles.findViewById(R.id.ptrListView)).getRefreshableView();
        // A long press on the new identity's row, then confirming, deletes that user from the
        // backend.
        list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list).findViewById(R.id.layout_btn_role).performLongClick();
        confirm();
        assertNull(backend.user(sub.getString("uid")));
        assertTrue(backend.overTls("/app/user/delRole") && backend.overTls("/app/user/ChangeRole"));
    }

    @Test
    public void visitAlertsSwitchAndSignOutFromSettings() throws Exception {
        Activity settings = tap(mine("zone-device-9001"), R.id.setting_btn);
        android.widget.CheckBox alerts = (android.widget.CheckBox) settings.findViewById(R.id.trouble_checkbox);
        assertTrue(alerts.isChecked());
        // Unchecking the visit alerts box stores "0" in the user's switches row and changes the
        // label.
        alerts.performClick();
        settle();
        assertEquals("0", backend.store().first("switches", "uid", "9001").getString("visitMsg"));
        assertEquals("关闭浏览消息", ((TextView) settings.findViewById(R.id.trouble_label)).getText().toString());
        // Sign out asks first; confirming finishes the settings screen.
        settings.findViewById(R.id.btn_exit).performClick();
        confirm();
        assertTrue(settings.isFinishing());
        // The switches row is removed so later tests see alerts on again.
        backend.store().remove("switches", "uid", "9001");
    }

    @Test
    public void aboutShowsTheVersionCheckAndTheFaq() throws Exception {
        Activity about = tap(mine("zone-device-9001"), R.id.about_us_btn);
        // With no newer version in the store, the check reports the app as up to date.
        assertEquals("已经是最新版", ((TextView) about.findViewById(R.id.can_update_label)).getText().toString());
        Activity faq = tapShowing(about, R.id.Commonproblem_btn);
        assertEquals(CommonProblemActivity.class, faq.getClass());
    }

    @Test
    public void chatHistoryIsBackedUpAndRestoredFromSettings() throws Exception {
        MainActivity main = mine("zone-device-9001");
        Activity chat = chat("9004");
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("备份前的话");
        chat.findViewById(R.id.btn_send).performClick();
        settle();
        Activity settings = tap(main, R.id.setting_btn);
        // Restoring before any backup is refused with a toast.
        assertEquals("未备份", ((TextView) settings.findViewById(R.id.tv_is_backups)).getText().toString());
        tapShown(settings.findViewById(R.id.record_area));
        assertEquals("您尚未添加聊天记录备份，请先备份。", ShadowToast.getTextOfLatestToast());
        tapShown(settings.findViewById(R.id.backup_area));
        confirm();
        assertEquals("备份聊天记录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) settings.findViewById(R.id.tv_is_backups)).getText().toString().endsWith("已备份"));
        String uploaded = backend.store().first("chatLogs", "uid", "9001").getString("content");
        // The stored content holds the file's bytes as ISO-8859-1 chars; turning them back into
        // bytes and decoding as UTF-8 recovers the message text.
        assertTrue(new String(uploaded.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), "UTF-8").contains("备份前的话"));

        // Deleting the conversation means the message can only come back through the restore.
        com.easemob.chat.EMChatManager.getInstance().deleteConversation("9004");
        tapShown(settings.findViewById(R.id.record_area));
        confirm();
        assertEquals("聊天记录还原成功！", ShadowToast.getTextOfLatestToast());
        // % binds tighter than +, so 9001 % 255 = 76 goes into the path, giving
        // "/user/76/9001/chatLog.db".
        assertTrue(backend.overTls("/app/newUser/chatLog") && backend.overTls("/user/" + 9001 % 255 + "/9001/chatLog.db"));
        ListView messages = (ListView) chat("9004").findViewById(R.id.list);
        // The restored message must be the last row of the reopened chat.
        assertTrue(text(messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages)).contains("备份前的话"));
    }

    @Test
    public void aNewerVersionDownloadsAndAPackageNotSignedAsThisAppStartsNoInstaller() throws Exception {
        MainActivity main = mine("zone-device-9001");
        // A version code one above the app's makes the server report a newer version.
        backend.store().add("appVersions", new org.json.JSONObject().put("id", "9002").put("versionName", "1.1")
                .put("version", String.valueOf(AppApplication.VERSION_CODE + 1)).put("remark", "新增夜间模式")
                .put("url", "http://www.update-host.example/apk/app-9002.apk").put("isForceDown", "0")
                .put("isNeverDown", "0").put("isClick", "1"));
        // The finally block removes the added version even when an assertion fails.
        try {
            Activity about = tap(main, R.id.about_us_btn);
            tapShown(about.findViewById(R.id.update_btn));
            settle();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(text(dialog).contains("新增夜间模式"));
            find(dialog, "马上更新").performClick();
            assertEquals("开始下载更新包", ShadowToast.getTextOfLatestToast());
            waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
            // the notification's tap, at 100%; the downloaded file was not this app's package and is gone
            Intent notice = shadowOf(android.app.PendingIntent.getActivity(about, 0, new Intent(about,
                    com.app.pinealgland.mine.activity.AboutUsActivity.class), android.app.PendingIntent.FLAG_NO_CREATE)).getSavedIntent();
            assertEquals(100, notice.getIntExtra("process", 0));
            assertFalse(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "PinealGland.apk").exists());
            // Drained so that an installer started by opening the notice would show up in the next
            // read.
            nextStarted();
            open(notice);
            assertNull(nextStarted());
        } finally {
            backend.store().remove("appVersions", "id", "9002");
        }
    }

    @Test
    public void myInviteCodeShowsAndAnotherUsersCodeRedeemsOnce() throws Exception {
        Activity share = tap(mine("zone-device-9001"), R.id.share_btn);
        // The own invite code is "SG" plus the uid; redeeming it is refused, while another user's
        // code is stored as the inviter.
        assertEquals("SG9001", ((TextView) share.findViewById(R.id.invitation_code)).getText().toString());
        share.findViewById(R.id.tv_right).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et)).setText("SG9001");
        confirm();
        assertEquals("不能使用自己的邀请码", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.tv_right).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_et)).setText("SG9003");
        confirm();
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("9003", backend.store().first("invites", "uid", "9001").getString("inviter"));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        Activity feedback = tap(mine("zone-device-9001"), R.id.suggestion_feedback_btn);
        // An empty feedback is refused with a toast before anything is sent.
        feedback.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望夜间模式");
        feedback.findViewById(R.id.tv_commit).performClick();
        settle();
        assertEquals("希望夜间模式", backend.store().first("feedback", "uid", "9001").getString("content"));
        assertTrue(feedback.isFinishing());
    }

    /** From a zone, the chat button. */
    private static Activity chat(String uid) throws Exception {
        NewZoneActivity zone = show(NewZoneActivity.newStartIntent(RuntimeEnvironment.getApplication(), uid));
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) zone.findViewById(R.id.ptrListView)).getRefreshableView();
        // Drained so opened returns the chat screen the zone's button starts.
        nextStarted();
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.zone_qingsubtn).performClick();
        return opened();
    }

    /** From a zone, the chat button, then the chat header's menu. */
    private static android.widget.PopupWindow chatMenu(String uid) throws Exception {
        Activity chat = chat(uid);
        chat.findViewById(R.id.btn_right).performClick();
        settle();
        // The header button's menu is the latest PopupWindow shown in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aRemarkNameIsSavedAndComesBackForMessages() throws Exception {
        mine("zone-device-9001");
        android.widget.PopupWindow menu = chatMenu("9004");
        tapShown(menu.getContentView().findViewById(R.id.beizhu_layout));
        Activity remark = opened();
        ((EditText) remark.findViewById(R.id.editText)).setText("树哥");
        remark.findViewById(R.id.tv_right).performClick();
        settle();
        assertEquals("备注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("树哥", backend.store().first("remarks", "toUid", "9004").getString("name"));
        // The remark is also put into the app's in-memory map, where messages look up names.
        assertEquals("树哥", AppApplication.getApp().userRemarkMap.get("9004"));
        assertTrue(remark.isFinishing());
    }

    @Test
    public void reportOnceAndBlockFromTheChatMenu() throws Exception {
        mine("zone-device-9001");
        tapShown(chatMenu("9003").getContentView().findViewById(R.id.jubao_layout));
        confirm();
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("9003", backend.store().first("reports", "uid", "9001").getString("ruid"));
        // A second report of the same user is refused.
        tapShown(chatMenu("9003").getContentView().findViewById(R.id.jubao_layout));
        confirm();
        assertEquals("举报失败，您已经举报过了", ShadowToast.getTextOfLatestToast());

        tapShown(chatMenu("9003").getContentView().findViewById(R.id.lahei_layout));
        confirm();
        assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", backend.store().first("blacklist", "uid", "9001").getString("status"));
        // Reopening the menu shows the block entry changed to unblock.
        TextView blocked = (TextView) chatMenu("9003").getContentView().findViewById(R.id.lahei_textview);
        assertEquals("取消拉黑", blocked.getText().toString());
        // The blacklist row is removed so later tests can chat with 9003 unblocked.
        backend.store().remove("blacklist", "uid", "9001");
    }
}
