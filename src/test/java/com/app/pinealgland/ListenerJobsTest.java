package com.app.pinealgland;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.activity.ChangeTopicActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.Listener_SearchActivity;
import com.app.pinealgland.activity.LoadingActivity;
import com.app.pinealgland.activity.RandomTalkActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.mine.activity.RechargeActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.data.service.AudioPlayService;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListenerJobsTest extends JobTest {

    @Before
    public void bindAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayService.class),
                Robolectric.buildService(AudioPlayService.class).create().get().onBind(new Intent()));
    }

    /** Opens the listener tab on its first topic (情感) and waits for the first page of 20. */
    private static RecyclerView listenerTab(MainActivity main) throws Exception {
        main.check(R.id.rb_listener);
        main.getNewListenerFragment().getView().findViewById(R.id.rb_qinggan).performClick();
        final RecyclerView list = (RecyclerView) main.getNewListenerFragment().getView().findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 20;
            }
        });
        return list;
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int topicListeners(String topic) {
        int count = 0;
        for (JSONObject profile : backend.store().all("listener_profiles")) {
            count += ("_" + profile.optString("topics") + "_").contains("_" + topic + "_") ? 1 : 0;
        }
        return count + backend.store().where("listener_ads", "topic", topic).size();
    }

    @Test
    public void listenerTabShowsTheTopicsListenersAndLoadsMoreOnScroll() throws Exception {
        final RecyclerView list = listenerTab(signIn("listener-device-l1"));
        assertEquals("本周推荐：专注失恋疗愈三年", text(row(list, 0), R.id.tvPopContent));
        View card = row(list, 1);
        assertTrue(text(card, R.id.moneyTextView).endsWith("元起"));
        assertTrue(text(card, R.id.jianjie).startsWith("简介："));

        list.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == topicListeners("1");
            }
        });
    }

    @Test
    public void sortAndTopicChoicesReloadTheList() throws Exception {
        MainActivity main = signIn("listener-device-l2");
        RecyclerView list = listenerTab(main);
        View tab = main.getNewListenerFragment().getView();

        tab.findViewById(R.id.filterBtn).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.diLayout).performClick();
        settle();
        assertEquals("低价", ((TextView) tab.findViewById(R.id.filterBtn)).getText().toString());
        assertEquals("10元起", text(row(list, 1), R.id.moneyTextView));

        tab.findViewById(R.id.add_topic).performClick();
        Intent toTopics = shadowOf(main).getNextStartedActivityForResult().intent;
        ChangeTopicActivity topics = Robolectric.buildActivity(ChangeTopicActivity.class, toTopics).setup().get();
        GridView grid = ((PullToRefreshGridView) topics.findViewById(R.id.ptrGridView1)).getRefreshableView();
        shadowOf(grid).performItemClick(4);
        assertEquals("3", shadowOf(topics).getResultIntent().getStringExtra("topic"));
        shadowOf(main).receiveResult(toTopics, 111, shadowOf(topics).getResultIntent());
        settle();
        assertEquals(topicListeners("3"), list.getAdapter().getItemCount());
        assertEquals("职场困惑，找我聊聊", text(row(list, 0), R.id.tvPopContent));
    }

    @Test
    public void aCardOpensChatProfileReviewsAndItsLabelsRemark() throws Exception {
        MainActivity main = signIn("listener-device-l5");
        RecyclerView list = listenerTab(main);
        View card = null;
        for (int i = 1; card == null; i++) {
            View row = row(list, i);
            if (((ViewGroup) row.findViewById(R.id.layout_teyao_tag)).getChildCount() > 0) {
                card = row;
            }
        }
        card.findViewById(R.id.listen_item).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", backend.user(chat.getStringExtra("uid")).getString("type"));
        card.findViewById(R.id.thumb).performClick();
        assertEquals(NewZoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        card.findViewById(R.id.haopinRate).performClick();
        assertEquals(UserReplyActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((ViewGroup) card.findViewById(R.id.layout_teyao_tag)).getChildAt(0).performClick();
        PopupWindow remark = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(remark.isShowing());

        // the promoted card on top opens a chat with its listener
        row(list, 0).findViewById(R.id.llItemPop).performClick();
        assertEquals(backend.store().where("listener_ads", "topic", "1").get(0).getString("uid"), nextStarted().getStringExtra("uid"));
    }

    @Test
    public void searchFindsUsersByHotWordOrNameAndOpensAChat() throws Exception {
        MainActivity main = signIn("listener-device-l3");
        main.check(R.id.rb_listener);
        main.getNewListenerFragment().getView().findViewById(R.id.img_listen_search).performClick();
        Listener_SearchActivity search = open(nextStarted());
        TextView hot = (TextView) search.findViewById(R.id.remen2);
        assertEquals(backend.store().where("hot_words", "kind", "user").get(1).getString("word"), hot.getText().toString());

        hot.performClick();
        settle();
        ListView results = (ListView) search.findViewById(R.id.searchResultLV);
        assertTrue(results.getAdapter().getCount() > 1);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            String uid = ((UserEntity) results.getAdapter().getItem(i)).getUid();
            assertTrue(backend.store().first("listener_profiles", "uid", uid).getString("tag").contains(hot.getText()));
        }

        ((EditText) search.findViewById(R.id.searchArea)).setText("青柠");
        search.findViewById(R.id.cancelBtn).performClick();
        settle();
        assertEquals("青柠", SharePref.getInstance().getString("jilu1"));
        int mine = 0;
        while (!"青柠".equals(((UserEntity) results.getAdapter().getItem(mine)).getUsername())) {
            assertTrue(((UserEntity) results.getAdapter().getItem(mine)).getUsername().contains("青柠"));
            mine++;
        }
        shadowOf(results).performItemClick(mine);
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(backend.store().first("users", "username", "青柠").getString("uid"), chat.getStringExtra("uid"));

        ((EditText) search.findViewById(R.id.searchArea)).setText("没有这个人");
        search.findViewById(R.id.cancelBtn).performClick();
        settle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result_textView).getVisibility());
    }

    @Test
    public void theVoicePillPlaysAndPausesTheIntroWithItsAnimation() throws Exception {
        RecyclerView list = listenerTab(signIn("listener-device-l4"));
        int position = 1;
        while (row(list, position).findViewById(R.id.voice_ll).getVisibility() != View.VISIBLE) {
            position++;
        }
        row(list, position).findViewById(R.id.listen_item).performClick();
        String uid = nextStarted().getStringExtra("uid");
        String url = backend.store().first("listener_profiles", "uid", uid).getString("voiceIntro");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));

        row(list, position).findViewById(R.id.voice_ll).performClick();
        settle();
        AnimationDrawable wave = (AnimationDrawable) row(list, position).findViewById(R.id.talk_label).getBackground();
        assertTrue(wave.isRunning());

        row(list, position).findViewById(R.id.voice_ll).performClick();
        settle();
        wave = (AnimationDrawable) row(list, position).findViewById(R.id.talk_label).getBackground();
        assertFalse(wave.isRunning());

        // a third tap goes on playing; the end of the intro stops the wave and forgets the tap
        row(list, position).findViewById(R.id.voice_ll).performClick();
        settle();
        assertTrue(((AnimationDrawable) row(list, position).findViewById(R.id.talk_label).getBackground()).isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(((AnimationDrawable) row(list, position).findViewById(R.id.talk_label).getBackground()).isRunning());
    }

    @Test
    public void randomMatchSendsTheChoicesAndStopsAfterTheDailyFreeTries() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"0".equals(AppApplication.randomFindLimitCount);
            }
        });
        MainActivity main = signIn("listener-device-l6");
        main.check(R.id.rb_listener);
        main.getNewListenerFragment().getView().findViewById(R.id.rb_qinggan).performClick();
        main.getNewListenerFragment().getView().findViewById(R.id.join_listener_btn).performClick();
        RandomTalkActivity match = open(nextStarted());
        int before = backend.store().all("random_requests").size();

        // every tag at once fits nobody: the refusal is shown, and the try counts
        match.findViewById(R.id.cb_tag_married).performClick();
        match.findViewById(R.id.cb_proferssor).performClick();
        match.findViewById(R.id.cb_tag_gay).performClick();
        match.findViewById(R.id.btn_find).performClick();
        settle();
        assertEquals("暂时没有符合条件的倾听者，换个条件试试吧", ShadowToast.getTextOfLatestToast());

        match.findViewById(R.id.cb_tag_married).performClick();
        match.findViewById(R.id.cb_tag_gay).performClick();
        match.findViewById(R.id.cb_boy).performClick();
        ((EditText) match.findViewById(R.id.ed_remark)).setText("最近睡不好想聊聊");
        match.findViewById(R.id.btn_find).performClick();
        settle();
        JSONObject request = backend.store().all("random_requests").get(before);
        assertEquals(Account.getInstance().getUid(), request.getString("uid"));
        assertEquals("1", request.getString("topics"));
        assertEquals("心理咨询师", request.getString("tag"));
        assertEquals("2", request.getString("sex"));
        assertEquals("最近睡不好想聊聊", request.getString("remark"));
        assertEquals(request.getString("uniCode"), AppApplication.uniCode);
        TextView tips = (TextView) match.getWindow().getDecorView().findViewById(R.id.dialog_content);
        assertTrue(tips.getText().toString().contains(request.getString("count")));

        match.findViewById(R.id.btn_find).performClick();
        settle();
        assertEquals(before + 2, backend.store().all("random_requests").size());
        assertFalse(match.findViewById(R.id.btn_find).isEnabled());
        TextView law = (TextView) match.findViewById(R.id.listener_law);
        assertTrue(law.getText().toString().contains("免费体验已用完"));
        law.performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
