/*
 * Robolectric tests of the mood feed, the category pages, posting with tags, and the comments and
 * likes on a post's detail screen, plus shares, chat links and long articles, each driven through
 * the app's screens against the backend's store. The helpers at the top build on JobTest's
 * sign-in, open, settle and tap helpers. They open the feed, find a fragment's pull-to-refresh
 * list, read adapter rows by type, and look records up in backend.store(). Lists load on posted
 * timers, so each step that triggers loading is followed by pass. The store is shared by the
 * tests, so records one test adds can appear in another's lists, which is why order checks allow
 * rows in between.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.activity.AddTopicActivity;
import com.app.pinealgland.activity.AddTopicTagActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.HomePageTopicActivity;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.LongStoryCommentActivity;
import com.app.pinealgland.activity.LongStoryListActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.NewAddTopicActivity;
import com.app.pinealgland.activity.Pgae_Station_Activity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.activity.TopicPageActivity;
import com.app.pinealgland.activity.XinQingActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.CommentEntity;
import com.app.pinealgland.entity.HomePageEntity;
import com.app.pinealgland.entity.TopicComment;
import com.app.pinealgland.fragment.HotFragment;
import com.app.pinealgland.fragment.NewPageFragment;
import com.app.pinealgland.fragment.TopicDetailFragement;
import com.app.pinealgland.mine.activity.ApplyListenerWebActivity;
import com.app.pinealgland.mine.activity.MakeTagActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.model.PraiseComment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test signs in with its own device id string, and most assert both on screen state and on
 * what the backend stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest extends JobTest {

    /** Lets the app's clock run on for these seconds (its lists load on posted timers), then lets requests finish. */
    private static void pass(int seconds) throws Exception {
        // The clock has to move first: the timers that start the list loads must fire before there
        // is anything for settle to wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /** Home → entrance 2: the mood feed for all categories, as the home page opens it. */
    private static XinQingActivity openFeed(String deviceId) throws Exception {
        signIn(deviceId);
        // The two-second pass gives the fragments' timed loads a chance to run, so callers can
        // read rows straight away.
        XinQingActivity feed = open(new Intent(RuntimeEnvironment.getApplication(), XinQingActivity.class).putExtra("type", "0"));
        pass(2);
        return feed;
    }

    /** As on a fresh start of the app: the account keeps no user row of an earlier test's sign-in. */
    private static void forgetUser() throws Exception {
        // Account keeps its cached user in a private field named user; clearing it by reflection
        // stops the next signIn from reusing an earlier row. Renaming that field makes
        // getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field cached = Account.class.getDeclaredField("user");
        cached.setAccessible(true);
        cached.set(Account.getInstance(), null);
    }

    /** The feed, for a device whose account the backend already knows. */
    private static XinQingActivity openFeedAs(String deviceId, final String uid) throws Exception {
        forgetUser();
        signIn(deviceId);
        // The feed is opened only once the uid matches the account the backend holds for this
        // device and a user row is loaded, so it is built for that account and not for the
        // previous one.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uid.equals(Account.getInstance().getUid()) && Account.getInstance().getUser() != null;
            }
        });
        XinQingActivity feed = open(new Intent(RuntimeEnvironment.getApplication(), XinQingActivity.class).putExtra("type", "0"));
        pass(2);
        return feed;
    }

    /**
     * Returns the list inside the first attached fragment of the given type. The newest and hot
     * fragments keep it under pptrListView, and any other type is looked up by iptrListView.
     * Throws if the screen holds no such fragment.
     */
    private static ListView list(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return list(fragment.getView(), fragment instanceof NewPageFragment || fragment instanceof HotFragment
                        ? R.id.pptrListView : R.id.iptrListView);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView list(View root, int id) {
        // getRefreshableView unwraps the pull-to-refresh wrapper to the plain ListView whose
        // adapter carries the rows.
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The rows the list's adapter holds (header views left out). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(ListView list, Class<T> type) {
        List<T> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Every adapter position is asked, headers included; items that are not instances of the
        // type, null among them, are skipped. Index 0 of the result is therefore the first
        // matching row, not adapter position 0.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                rows.add((T) adapter.getItem(i));
            }
        }
        return rows;
    }

    /** The view the list shows for the row holding this item. */
    private static View row(ListView list, Object item) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity, so the item must be the adapter's own object, as rows and card
            // return it. getView with no convert view inflates a fresh, detached row whose click
            // listeners still work but which is not laid out in the list.
            if (adapter.getItem(i) == item) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + item);
    }

    /** The view the list lays out on screen for the row holding this item, once the list is scrolled to it. */
    private static View laidOutRow(ListView list, Object item) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                // Hands shownRow the adapter position, which counts header rows.
                return shownRow(list, i);
            }
        }
        throw new AssertionError("no row for " + item);
    }

    private static HomePageEntity card(ListView list, String id) {
        // Linear search by id; the entity returned is the adapter's own object, so a change made
        // to it, as setOwnUid does later, shows in the next row built.
        for (HomePageEntity card : rows(list, HomePageEntity.class)) {
            if (id.equals(card.getId())) {
                return card;
            }
        }
        throw new AssertionError("no card " + id);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (HomePageEntity card : rows(list, HomePageEntity.class)) {
            ids.add(card.getId());
        }
        return ids;
    }

    /** The list holds these, in this order (rows other areas seed may come between). */
    private static void assertInOrder(List<String> shown, String... expected) {
        // last starts at -1, so the first id only has to be present; indexOf gives -1 for a
        // missing id, which fails as not greater than last. Example: shown [7008, x, 7001] with
        // expected 7008, 7001 gives positions 0 then 2, and the check passes.
        int last = -1;
        for (String one : expected) {
            int at = shown.indexOf(one);
            assertTrue(one + " in order in " + shown, at > last);
            last = at;
        }
    }

    /** Every post shown is of the category, and this one is among them. */
    private static void assertOnlyOfCategory(List<String> shown, String tagType, String one) {
        // The named post must be present, so an empty list fails; each shown id is then checked
        // against its stored topic's tagType.
        assertTrue(shown.contains(one));
        for (String id : shown) {
            assertEquals(tagType, stored("topics", "id", id).optString("tagType"));
        }
    }

    private static String started(Class<? extends Activity> type) {
        // Consumes the next started intent, checks its target class and returns its uid extra,
        // which is null when none was put.
        Intent intent = nextStarted();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("uid");
    }

    private static JSONObject stored(String collection, String field, String value) {
        // Locks on the store object while reading, so a lookup does not interleave with other code
        // that holds the same lock. The deletion tests expect first to return null when nothing
        // matches.
        synchronized (backend.store()) {
            return backend.store().first(collection, field, value);
        }
    }

    /** A feed card's row: the card tapped opens the post detail, as the app opens it. */
    private static TopicDetailActivity openDetail(XinQingActivity feed, String topicId) throws Exception {
        ListView newest = list(feed, NewPageFragment.class);
        // laidOutRow rather than row, so the tapped area belongs to a row the list has laid out on
        // screen.
        tapShown(laidOutRow(newest, card(newest, topicId)).findViewById(R.id.layoutTopic));
        Intent toDetail = nextStarted();
        assertEquals(TopicDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The detail is built from the very intent the feed started, so it gets exactly the extras
        // the card put.
        TopicDetailActivity detail = open(toDetail);
        pass(2);
        return detail;
    }

    private static ListView comments(TopicDetailActivity detail) {
        // Comments live in the detail's TopicDetailFragement, whose list is found under
        // iptrListView.
        return list(detail, TopicDetailFragement.class);
    }

    /** A feed card's type-2 row opens the article, as the app opens it. */
    private static LongStoryActivity openArticle(String deviceId) throws Exception {
        XinQingActivity feed = openFeed(deviceId);
        ListView newest = list(feed, NewPageFragment.class);
        // 7004 has to be a card of the article kind, since its long_topic_area is the area tapped
        // to start the article screen.
        tapShown(laidOutRow(newest, card(newest, "7004")).findViewById(R.id.long_topic_area));
        LongStoryActivity article = open(nextStarted());
        pass(1);
        return article;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // android.R.id.content limits the lookup to the activity's own content view.
        return text(screen.findViewById(android.R.id.content), id);
    }

    @Test
    public void feedListsNewestAndHotPostsOfEveryKind() throws Exception {
        XinQingActivity feed = openFeed("topic-device-1");
        ListView newest = list(feed, NewPageFragment.class);
        ListView hot = list(feed, HotFragment.class);
        // Only relative order is fixed, since other tests' rows may lie between: newest has 7008
        // first, hot has 7004 first.
        assertInOrder(ids(newest), "7008", "7001", "7002", "7004", "7006", "7007");
        assertInOrder(ids(hot), "7004", "7001", "7006", "7007");
        // A detached row is enough to read the bound text without scrolling.
        assertEquals("分手三个月了，还是会在深夜想起他。", text(row(newest, card(newest, "7001")), R.id.tvTopicContent));
        assertEquals("林间听雨", text(row(newest, card(newest, "7006")), R.id.tvUserName));
    }

    @Test
    public void pickingACategoryReloadsBothLists() throws Exception {
        XinQingActivity feed = openFeed("topic-device-2");
        feed.findViewById(R.id.textView1).performClick();
        Intent toPicker = nextStarted();
        assertEquals("全部", toPicker.getStringExtra("topic"));
        HomePageTopicActivity picker = open(toPicker);
        picker.findViewById(R.id.hunyin_btn).performClick();
        // Results are not passed between activities here, so the picker's result code and intent
        // go back to the feed by hand, paired with the intent that started the picker.
        shadowOf(feed).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pass(2);
        assertEquals("婚姻", text(feed, R.id.textView1));
        // The button picked stores as tagType "2"; both lists must then hold only such posts, 7002
        // among them.
        assertOnlyOfCategory(ids(list(feed, NewPageFragment.class)), "2", "7002");
        assertOnlyOfCategory(ids(list(feed, HotFragment.class)), "2", "7002");
    }

    @Test
    public void categoryFeedHasNewAndHotTabsAndAStationTab() throws Exception {
        signIn("topic-device-3");
        TopicPageActivity page = open(new Intent(RuntimeEnvironment.getApplication(), TopicPageActivity.class).putExtra("subType", "5"));
        pass(2);
        assertEquals("亲子", text(page, R.id.textView1));
        assertOnlyOfCategory(ids(list(page, NewPageFragment.class)), "5", "7007");
        assertOnlyOfCategory(ids(list(page, HotFragment.class)), "5", "7007");
        // The tab is found by its shown word and must start the station screen.
        tapShownWord(page, "电台");
        started(Pgae_Station_Activity.class);
    }

    @Test
    public void postingAMoodReloadsTheFeedWithIt() throws Exception {
        XinQingActivity feed = openFeed("topic-device-4");
        NewAddTopicActivity post = null;
        // more than ten posts in one run, each from the publish screen opened anew
        for (int i = 1; i <= 12; i++) {
            feed.findViewById(R.id.imge_fabu).performClick();
            post = open(nextStarted());
            post.findViewById(R.id.btn_next_step).performClick();
            assertEquals("心情不能为空", ShadowToast.getTextOfLatestToast());
            // The category is tapped only on the first round; later rounds post without tapping
            // it, and post 12 must still be stored with tagType "1".
            if (i == 1) {
                tapShown(post.findViewById(R.id.topicSuiJi));
            }
            ((TextView) post.findViewById(R.id.edtTxt_release)).setText(i + "：今天终于鼓起勇气说出口了。");
            post.findViewById(R.id.btn_next_step).performClick();
            pass(2);
            assertNotNull("post " + i, stored("topics", "content", i + "：今天终于鼓起勇气说出口了。"));
        }
        JSONObject topic = stored("topics", "content", "12：今天终于鼓起勇气说出口了。");
        assertEquals("1", topic.getString("tagType"));
        assertTrue(topic.getString("icon").contains("/defaultTopic/"));
        // post holds the last publish screen, which must be finishing after its submission.
        assertTrue(post.isFinishing());
        assertEquals("情感", text(feed, R.id.textView1));
        // The newest post must come before seeded post 7001 in the reloaded feed.
        assertInOrder(ids(list(feed, NewPageFragment.class)), topic.getString("id"), "7001");
        // the feed's first page holds the seeded posts the other tests open again
        backend.store().all("topics").removeIf(t -> t.optString("content").endsWith("：今天终于鼓起勇气说出口了。"));
    }

    @Test
    public void categoryAndAtMostThreeTagsIncludingAMadeOne() throws Exception {
        signIn("topic-device-4t");
        AddTopicActivity post = open(new Intent(RuntimeEnvironment.getApplication(), AddTopicActivity.class).putExtra("type", "1"));
        post.findViewById(R.id.btn_add_tag).performClick();
        AddTopicTagActivity tags = open(nextStarted());
        // rv_make_tag starts MakeTagActivity, whose intent is kept for returning its result by
        // hand.
        tapShown(tags.findViewById(R.id.rv_make_tag));
        Intent toMake = nextStarted();
        MakeTagActivity make = open(toMake);
        // Confirming with the field still empty must only toast.
        make.findViewById(R.id.tv_confirm).performClick();
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) make.findViewById(R.id.et_tag)).setText("想 家");
        // The made tag comes back through the result, delivered to the tag screen by hand, and
        // must add exactly one row to lv_new_tag.
        make.findViewById(R.id.tv_confirm).performClick();
        shadowOf(tags).receiveResult(toMake, shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
        LinearLayout made = (LinearLayout) tags.findViewById(R.id.lv_new_tag);
        assertEquals(1, made.getChildCount());
        ListView presets = (ListView) tags.findViewById(R.id.tag_listview);
        // Ticks the first three presets; with the made tag that is four, so the commit must refuse
        // with the at-most toast.
        for (int i = 0; i < 3; i++) {
            presets.performItemClick(presets.getAdapter().getView(i, null, presets), i, i);
        }
        tags.findViewById(R.id.tag_commitBtn).performClick();
        assertEquals(tags.getString(R.string.toast_most_tag), ShadowToast.getTextOfLatestToast());
        // Preset 0 is clicked off and on again, leaving the selection as it was; the commit below
        // succeeds only after the made tag is dropped.
        presets.performItemClick(presets.getAdapter().getView(0, null, presets), 0, 0);
        presets.performItemClick(presets.getAdapter().getView(0, null, presets), 0, 0);
        // unticking the made tag by its own box drops it too
        ((LinearLayout) made.getChildAt(0)).getChildAt(1).performClick();
        tags.findViewById(R.id.tag_commitBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());

        // rb_jiating picks the category that the stored post must carry as tagType "4".
        post.findViewById(R.id.rb_jiating).performClick();
        ((TextView) post.findViewById(R.id.edtTxt_release)).setText("过年回不了家。");
        post.findViewById(R.id.btn_next_step).performClick();
        post.findViewById(R.id.btn_next_step).performClick();
        pass(2);
        assertEquals("4", stored("topics", "content", "过年回不了家。").getString("tagType"));
    }

    @Test
    public void postDetailShowsTheMostLikedThenTheNewestComments() throws Exception {
        TopicDetailActivity detail = openDetail(openFeed("topic-device-5"), "7001");
        // Row 0 holds the post itself (its likeTextLy likes the post in the liking test), so
        // comments start at index 1: the most liked, then the newest.
        List<TopicComment> shown = rows(comments(detail), TopicComment.class);
        assertEquals("允许自己难过，时间会帮你。", shown.get(1).getCommentEntity().getContent());
        assertEquals("谢谢你们。", shown.get(2).getCommentEntity().getContent());
        assertEquals("我也是，抱抱你。", shown.get(2).getNeedReply().getContent());
        // The row shows the reply's own text, not that of the comment it answers, which
        // getNeedReply returns.
        assertEquals("谢谢你们。", text(row(comments(detail), shown.get(2)), R.id.user_reply_content));
    }

    @Test
    public void commentFromTheCardAndReplyInTheDetail() throws Exception {
        XinQingActivity feed = openFeed("topic-device-6");
        ListView newest = list(feed, NewPageFragment.class);
        HomePageEntity quiet = card(newest, "7003");
        // The laid-out row, so the typed text and the tap go to the view the list really shows.
        View card = laidOutRow(newest, quiet);
        ((TextView) card.findViewById(R.id.homeCommentEditText)).setText("换个角度，也许是成长。");
        tapShown(card.findViewById(R.id.homeReleaseText));
        pass(1);
        assertEquals("7003", stored("topicComments", "content", "换个角度，也许是成长。").getString("topic_id"));
        // The count is checked on the same entity object the card was built from, and the card's
        // comment area must become visible.
        assertEquals(1, quiet.getCommentNum());
        assertEquals(View.VISIBLE, card.findViewById(R.id.layoutComment).getVisibility());

        TopicDetailActivity detail = openDetail(feed, "7002");
        // Tapping a comment's text starts a reply to it: the hint must name its author, and the
        // stored reply must carry that comment's id as replyId and its author as toUid.
        row(comments(detail), rows(comments(detail), TopicComment.class).get(1)).findViewById(R.id.user_reply_content).performClick();
        assertEquals("回复：小满", ((TextView) detail.findViewById(R.id.ed_comment)).getHint().toString());
        ((TextView) detail.findViewById(R.id.ed_comment)).setText("我们都在。");
        detail.findViewById(R.id.btn_release).performClick();
        pass(2);
        JSONObject reply = stored("topicComments", "content", "我们都在。");
        assertEquals("7004", reply.getString("replyId"));
        assertEquals("1004", reply.getString("toUid"));
        // The new reply becomes row 1, ahead of older comments, with the comment it answers as its
        // parent.
        TopicComment shown = rows(comments(detail), TopicComment.class).get(1);
        assertEquals("我们都在。", shown.getCommentEntity().getContent());
        assertEquals("试试每周一次只属于两个人的约会。", shown.getNeedReply().getContent());
    }

    @Test
    public void likeAnotherOnesCommentAndDeleteMyOwn() throws Exception {
        TopicDetailActivity detail = openDetail(openFeed("topic-device-7"), "7009");
        ((TextView) detail.findViewById(R.id.ed_comment)).setText("说得对。");
        detail.findViewById(R.id.btn_release).performClick();
        pass(2);
        List<TopicComment> shown = rows(comments(detail), TopicComment.class);
        // After the new comment, the last row is another user's comment, stored as 7007, and the
        // one before it is the user's own.
        View liked = laidOutRow(comments(detail), shown.get(shown.size() - 1));
        tapShown(liked.findViewById(R.id.are_zan));
        pass(1);
        assertEquals(1, stored("topicComments", "id", "7007").getInt("praiseNum"));
        assertEquals("1", text(liked, R.id.zan_text));
        assertTrue(PraiseComment.getIsPraise("7009", "7007", Account.getInstance().getUid()));
        // The like button stays visible but disabled, so the row sends no second like;
        // PraiseComment records the like by topic, comment and uid.
        assertEquals(View.VISIBLE, row(comments(detail), shown.get(shown.size() - 1)).findViewById(R.id.are_zan).getVisibility());
        assertTrue(!row(comments(detail), shown.get(shown.size() - 1)).findViewById(R.id.are_zan).isEnabled());

        View mine = laidOutRow(comments(detail), shown.get(shown.size() - 2));
        assertEquals("说得对。", text(mine, R.id.user_reply_content));
        tapShown(mine.findViewById(R.id.del_comment));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(1);
        assertEquals(null, stored("topicComments", "content", "说得对。"));
        // Once the new comment is gone, the post's stored commentNum must read 1.
        assertEquals(1, stored("topics", "id", "7009").getInt("commentNum"));
    }

    @Test
    public void likingAPostUpdatesTheFeedCard() throws Exception {
        XinQingActivity feed = openFeed("topic-device-8");
        TopicDetailActivity detail = openDetail(feed, "7008");
        // The post's own row 0 holds likeTextLy; liking there must raise the stored count to 3 and
        // update the feed's card entity, hasPraise included.
        tapShown(laidOutRow(comments(detail), rows(comments(detail), TopicComment.class).get(0)).findViewById(R.id.likeTextLy));
        pass(1);
        assertEquals(3, stored("topics", "id", "7008").getInt("praiseNum"));
        ListView newest = list(feed, NewPageFragment.class);
        assertEquals(3, card(newest, "7008").getPraiseNum());
        assertEquals(1, card(newest, "7008").getHasPraise());
    }

    @Test
    public void sharingAPostIsCounted() throws Exception {
        XinQingActivity feed = openFeed("topic-device-9");
        ListView newest = list(feed, NewPageFragment.class);
        tapShown(laidOutRow(newest, card(newest, "7003")).findViewById(R.id.btnTopicShare));
        pass(1);
        JSONObject share = stored("shares", "toId", "7003");
        // A post share is stored with type "8"; the article test expects "7".
        assertEquals("8", share.getString("type"));
        assertEquals(Account.getInstance().getUid(), share.getString("uid"));
    }

    @Test
    public void talkToTheAuthorButNotToMyself() throws Exception {
        XinQingActivity feed = openFeed("topic-device-10");
        ListView newest = list(feed, NewPageFragment.class);
        tapShown(laidOutRow(newest, card(newest, "7003")).findViewById(R.id.btnTopicTalk));
        // btnTopicTalk starts ChatActivity with the author's uid in the uid extra.
        assertEquals("1004", started(ChatActivity.class));

        TopicDetailActivity detail = openDetail(feed, "7001");
        List<TopicComment> shown = rows(comments(detail), TopicComment.class);
        // Tapping a commenter's avatar on a detached row also starts a chat, here with uid 7002.
        row(comments(detail), shown.get(3)).findViewById(R.id.thumb).performClick();
        assertEquals("7002", started(ChatActivity.class));
        // With the card's owner set to the signed-in user, the same tap must only toast.
        card(newest, "7003").setOwnUid(Account.getInstance().getUid());
        tapShown(laidOutRow(newest, card(newest, "7003")).findViewById(R.id.btnTopicTalk));
        assertEquals("不能私信自己哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showOrderCardSendsOthersToTheListenerApplication() throws Exception {
        XinQingActivity feed = openFeed("topic-device-11");
        ListView newest = list(feed, NewPageFragment.class);
        View card = row(newest, card(newest, "7006"));
        // Card 7006 is a show-order card; its money and service time are read from the detached
        // row.
        assertEquals("88.00", text(card, R.id.tvMoney));
        assertEquals("本次服务仅用35分钟", text(card, R.id.tvServiceTime));
        // find looks the view up under the card by the given word; for this user the tap must open
        // the listener application page.
        find(card, "去接单").performClick();
        started(ApplyListenerWebActivity.class);
    }

    @Test
    public void showOrderCardForAListenerAndForOneUnderReview() throws Exception {
        XinQingActivity feed = openFeedAs("topic-pending-device", "7004");
        ListView newest = list(feed, NewPageFragment.class);
        row(newest, card(newest, "7006")).findViewById(R.id.btnShowOrder).performClick();
        settle();
        // A user whose listener application is pending gets a toast instead of a screen.
        assertEquals("慧员认证中，请耐心等候...", ShadowToast.getTextOfLatestToast());

        // uid 7003 is a listener: the same tap must start MainActivity with its listener tab
        // checked.
        feed = openFeedAs("topic-listener-device", "7003");
        newest = list(feed, NewPageFragment.class);
        row(newest, card(newest, "7006")).findViewById(R.id.btnShowOrder).performClick();
        started(MainActivity.class);
        assertEquals(R.id.rb_listener, ((RadioGroup) AppApplication.mainActivity.findViewById(R.id.rg_main_bottom_navigation_bar))
                .getCheckedRadioButtonId());
        // Cleared again so the listener's user row does not carry into later tests.
        forgetUser();
    }

    @Test
    public void aGonePostTakesNoComment() throws Exception {
        signIn("topic-device-gone");
        // 7999 is an id the store does not hold; a comment on it must toast and store nothing.
        TopicDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic_id", "7999").putExtra("content", "已删除").putExtra("uid", "1004"));
        pass(2);
        ((TextView) detail.findViewById(R.id.ed_comment)).setText("还在吗？");
        detail.findViewById(R.id.btn_release).performClick();
        pass(1);
        assertEquals("话题不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(null, stored("topicComments", "content", "还在吗？"));
    }

    @Test
    public void articleShowsItsCountsPageAndAuthorLink() throws Exception {
        LongStoryActivity article = openArticle("topic-device-a1");
        JSONObject stored = stored("topics", "id", "7004");
        assertEquals(stored.getString("praiseNum"), text(article, R.id.btn_like));
        assertEquals(stored.getString("commentNum"), text(article, R.id.btn_comment));
        String url = shadowOf((WebView) article.findViewById(R.id.long_story_content_webview)).getLastLoadedUrl();
        // The address must be https, with id joined by & and the signed-in uid added after it.
        assertTrue(url, url.startsWith("https://") && url.contains("/index/article&id=7004&uid=" + Account.getInstance().getUid()));
        // The page is fetched for real; the \A delimiter makes Scanner return the whole stream as
        // one token.
        String page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains(stored.getString("title")) && page.contains("林间听雨") && page.contains("告别不是否定过去"));
        // The author link in the page calls shareHelper.toChat with a numeric id; passing that id
        // to article.toChat must start a chat with 1001.
        java.util.regex.Matcher author = java.util.regex.Pattern.compile("shareHelper\\.toChat\\('(\\d+)'\\)").matcher(page);
        assertTrue(page, author.find());
        article.toChat(author.group(1));
        assertEquals("1001", started(ChatActivity.class));

        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.shareapp.example/index/article?id=7005&title=x"));
        // Resolving the view intent checks that the manifest routes this link to an activity;
        // opening it must load article 7005's counts.
        android.content.pm.ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        LongStoryActivity shared = open(link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
        pass(1);
        assertEquals(stored("topics", "id", "7005").getString("praiseNum"), text(shared, R.id.btn_like));
        // an id that carries its own query stays one value in the page's address
        LongStoryActivity odd = open(new Intent(link).setData(android.net.Uri.parse("http://www.shareapp.example/index/article?id=7005%26uid%3D1")));
        // %26 and %3D stay encoded in the loaded address, and the signed-in uid follows.
        url = shadowOf((WebView) odd.findViewById(R.id.long_story_content_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/index/article&id=7005%26uid%3D1&uid=" + Account.getInstance().getUid()));
    }

    @Test
    public void likeAnArticleOnceAndShareIt() throws Exception {
        LongStoryActivity article = openArticle("topic-device-a2");
        // The count is read from the store first, so the checks hold whatever earlier tests left.
        int likes = stored("topics", "id", "7004").getInt("praiseNum");
        article.findViewById(R.id.btn_like).performClick();
        pass(1);
        assertEquals(String.valueOf(likes + 1), text(article, R.id.btn_like));
        // A second like must toast and leave the stored count at likes + 1.
        article.findViewById(R.id.btn_like).performClick();
        pass(1);
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(likes + 1, stored("topics", "id", "7004").getInt("praiseNum"));
        article.findViewById(R.id.btn_share).performClick();
        pass(1);
        assertEquals("7", stored("shares", "toId", "7004").getString("type"));
    }

    @Test
    public void commentOnAnArticle() throws Exception {
        LongStoryActivity article = openArticle("topic-device-a3");
        article.findViewById(R.id.btn_comment).performClick();
        LongStoryCommentActivity comments = open(nextStarted());
        pass(2);
        // The comment screen's list is under ptrListView in its content view.
        ListView list = list(comments.findViewById(android.R.id.content), R.id.ptrListView);
        List<CommentEntity> shown = rows(list, CommentEntity.class);
        assertEquals("第三段说到心里了。", shown.get(0).getContent());
        // Two comments are shown before posting and three after.
        assertEquals(2, shown.size());
        comments.findViewById(R.id.btn_release).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        ((TextView) comments.findViewById(R.id.ed_comment)).setText("受益匪浅。");
        comments.findViewById(R.id.btn_release).performClick();
        pass(1);
        assertEquals("7004", stored("topicComments", "content", "受益匪浅。").getString("topic_id"));
        assertEquals(3, rows(list, CommentEntity.class).size());
        // The detached row for the first comment keeps its avatar click, which opens the
        // commenter's zone for uid 7002.
        row(list, shown.get(0)).findViewById(R.id.thumb).performClick();
        assertEquals("7002", started(NewZoneActivity.class));
    }

    @Test
    public void articleListOpensAnArticle() throws Exception {
        LongStoryActivity article = openArticle("topic-device-a4");
        tapShown(article.findViewById(R.id.longStroyList));
        LongStoryListActivity articles = open(nextStarted());
        pass(2);
        ListView all = list(articles.findViewById(android.R.id.content), R.id.ptrListView);
        List<String> titles = new ArrayList<>();
        // Only positions between header and footer views are article rows; each is rendered
        // detached to read its title.
        for (int i = all.getHeaderViewsCount(); i < all.getAdapter().getCount() - all.getFooterViewsCount(); i++) {
            titles.add(text(all.getAdapter().getView(i, null, all), R.id.long_topic_title));
        }
        assertInOrder(titles, "如何温柔地告别一段感情", "和父母好好说话的五个练习");
        // performItemClick takes the adapter position, so the header count is added to the title's
        // index; the id must arrive in the topic_Id extra.
        all.performItemClick(null, all.getHeaderViewsCount() + titles.indexOf("和父母好好说话的五个练习"), 0);
        Intent toArticle = nextStarted();
        assertEquals(LongStoryActivity.class.getName(), toArticle.getComponent().getClassName());
        assertEquals("7005", toArticle.getStringExtra("topic_Id"));
    }
}
