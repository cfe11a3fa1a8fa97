package com.app.pinealgland;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.HomePageTopicActivity;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.LongStoryCommentActivity;
import com.app.pinealgland.activity.LongStoryListActivity;
import com.app.pinealgland.activity.NewAddTopicActivity;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.activity.XinQingActivity;
import com.app.pinealgland.entity.HomePageEntity;
import com.app.pinealgland.entity.TopicComment;
import com.app.pinealgland.fragment.HotFragment;
import com.app.pinealgland.fragment.NewPageFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest extends JobTest {

    /** Lets the app's clock run on for these seconds (its lists load on posted timers), then lets requests finish. */
    private static void pass(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /** Home → entrance 2: the mood feed for all categories, as the home page opens it. */
    private static XinQingActivity openFeed(String deviceId) throws Exception {
        signIn(deviceId);
        XinQingActivity feed = open(new Intent(RuntimeEnvironment.getApplication(), XinQingActivity.class).putExtra("type", "0"));
        pass(2);
        return feed;
    }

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
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The rows the list's adapter holds (header views left out). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> rows(ListView list, Class<T> type) {
        List<T> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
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
            if (adapter.getItem(i) == item) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + item);
    }

    private static HomePageEntity card(ListView list, String id) {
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

    private static String started(Class<? extends Activity> type) {
        Intent intent = nextStarted();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("uid");
    }

    private static JSONObject stored(String collection, String field, String value) {
        synchronized (backend.store()) {
            return backend.store().first(collection, field, value);
        }
    }

    @Test
    public void t1FeedListsNewestAndHotPostsOfEveryKind() throws Exception {
        XinQingActivity feed = openFeed("topic-device-1");
        ListView newest = list(feed, NewPageFragment.class);
        ListView hot = list(feed, HotFragment.class);
        assertEquals("7008", ids(newest).get(0));
        assertTrue(ids(newest).containsAll(java.util.Arrays.asList("7001", "7004", "7006")));
        assertEquals("7004", ids(hot).get(0));
        View mood = row(newest, card(newest, "7001"));
        assertEquals("分手三个月了，还是会在深夜想起他。", ((TextView) mood.findViewById(R.id.tvTopicContent)).getText().toString());
        assertEquals("林间听雨", ((TextView) row(newest, card(newest, "7006")).findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void t2PickingACategoryReloadsBothLists() throws Exception {
        XinQingActivity feed = openFeed("topic-device-1");
        feed.findViewById(R.id.textView1).performClick();
        Intent toPicker = nextStarted();
        assertEquals("全部", toPicker.getStringExtra("topic"));
        HomePageTopicActivity picker = open(toPicker);
        picker.findViewById(R.id.hunyin_btn).performClick();
        shadowOf(feed).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pass(2);
        assertEquals("婚姻", ((TextView) feed.findViewById(R.id.textView1)).getText().toString());
        assertEquals(java.util.Collections.singletonList("7002"), ids(list(feed, NewPageFragment.class)));
        assertEquals(java.util.Collections.singletonList("7002"), ids(list(feed, HotFragment.class)));
    }

    @Test
    public void t4PostingAMoodReloadsTheFeedWithIt() throws Exception {
        XinQingActivity feed = openFeed("topic-device-4");
        feed.findViewById(R.id.imge_fabu).performClick();
        NewAddTopicActivity post = open(nextStarted());
        post.findViewById(R.id.btn_next_step).performClick();
        assertEquals("心情不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) post.findViewById(R.id.edtTxt_release)).setText("今天终于鼓起勇气说出口了。");
        post.findViewById(R.id.btn_next_step).performClick();
        pass(2);
        JSONObject topic = stored("topics", "content", "今天终于鼓起勇气说出口了。");
        assertNotNull(topic);
        assertEquals("1", topic.getString("tagType"));
        assertTrue(post.isFinishing());
        assertEquals(topic.getString("id"), ids(list(feed, NewPageFragment.class)).get(0));
    }

    @Test
    public void t5ToT10PostDetailShowsCommentsTakesCommentsLikesAndShares() throws Exception {
        XinQingActivity feed = openFeed("topic-device-5");
        ListView newest = list(feed, NewPageFragment.class);
        row(newest, card(newest, "7001")).findViewById(R.id.layoutTopic).performClick();
        Intent toDetail = nextStarted();
        assertEquals(TopicDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        TopicDetailActivity detail = open(toDetail);
        pass(2);
        ListView comments = list(detail, com.app.pinealgland.fragment.TopicDetailFragement.class);
        List<TopicComment> shown = rows(comments, TopicComment.class);
        // the header, the most liked comment, then the newest first
        assertEquals("允许自己难过，时间会帮你。", shown.get(1).getCommentEntity().getContent());
        assertEquals("谢谢你们。", shown.get(2).getCommentEntity().getContent());
        assertEquals("我也是，抱抱你。", shown.get(2).getNeedReply().getContent());

        // T6: reply to a comment
        row(comments, shown.get(3)).findViewById(R.id.user_reply_content).performClick();
        ((TextView) detail.findViewById(R.id.ed_comment)).setText("我们都在。");
        detail.findViewById(R.id.btn_release).performClick();
        pass(2);
        JSONObject reply = stored("topicComments", "content", "我们都在。");
        assertEquals("7002", reply.getString("replyId"));
        assertEquals("7002", reply.getString("toUid"));
        shown = rows(comments, TopicComment.class);
        assertEquals("我们都在。", shown.get(2).getCommentEntity().getContent());

        // T7: like someone's comment, delete my own
        View liked = row(comments, shown.get(3));
        liked.findViewById(R.id.are_zan).performClick();
        pass(1);
        assertEquals(2, stored("topicComments", "id", "7003").getInt("praiseNum"));
        assertEquals("2", ((TextView) liked.findViewById(R.id.zan_text)).getText().toString());
        row(comments, shown.get(2)).findViewById(R.id.del_comment).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        pass(1);
        assertEquals(null, stored("topicComments", "content", "我们都在。"));

        // T8: like the post; T9: share it; T10: message its author
        View header = row(comments, shown.get(0));
        header.findViewById(R.id.likeTextLy).performClick();
        pass(1);
        assertEquals(7, stored("topics", "id", "7001").getInt("praiseNum"));
        assertEquals(7, card(newest, "7001").getPraiseNum());
        header.findViewById(R.id.shareTextLy).performClick();
        pass(1);
        assertEquals("8", stored("shares", "toId", "7001").getString("type"));
        header.findViewById(R.id.secretToTextLy).performClick();
        assertEquals("7001", started(ChatActivity.class));
    }

    @Test
    public void a1ToA4ArticleReadLikedSharedCommentedAndListed() throws Exception {
        XinQingActivity feed = openFeed("topic-device-a");
        ListView newest = list(feed, NewPageFragment.class);
        row(newest, card(newest, "7004")).findViewById(R.id.long_topic_area).performClick();
        LongStoryActivity article = open(nextStarted());
        pass(1);
        assertEquals("21", ((TextView) article.findViewById(R.id.btn_like)).getText().toString());
        assertEquals("2", ((TextView) article.findViewById(R.id.btn_comment)).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) article.findViewById(R.id.long_story_content_webview))
                .getLastLoadedUrl().contains("/index/article&id=7004"));
        article.toChat("1001");
        assertEquals("1001", started(ChatActivity.class));

        // A2
        article.findViewById(R.id.btn_like).performClick();
        pass(1);
        assertEquals("22", ((TextView) article.findViewById(R.id.btn_like)).getText().toString());
        article.findViewById(R.id.btn_like).performClick();
        pass(1);
        assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
        article.findViewById(R.id.btn_share).performClick();
        pass(1);
        assertEquals("7", stored("shares", "toId", "7004").getString("type"));

        // A3
        article.findViewById(R.id.btn_comment).performClick();
        LongStoryCommentActivity comments = open(nextStarted());
        pass(2);
        ListView list = list(comments.findViewById(android.R.id.content), R.id.ptrListView);
        assertEquals(2, rows(list, com.app.pinealgland.entity.CommentEntity.class).size());
        ((TextView) comments.findViewById(R.id.ed_comment)).setText("受益匪浅。");
        comments.findViewById(R.id.btn_release).performClick();
        pass(1);
        assertEquals("7004", stored("topicComments", "content", "受益匪浅。").getString("topic_id"));

        // A4
        article.findViewById(R.id.longStroyList).performClick();
        LongStoryListActivity articles = open(nextStarted());
        pass(2);
        ListView all = list(articles.findViewById(android.R.id.content), R.id.ptrListView);
        assertEquals(2, all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount());
        all.performItemClick(null, all.getHeaderViewsCount(), 0);
        assertEquals(LongStoryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
