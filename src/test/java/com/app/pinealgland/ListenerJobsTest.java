package com.app.pinealgland;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.pinealgland.activity.ChangeTopicActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.MainActivity;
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

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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
        String uid = null;
        for (int i = 1; card == null; i++) {
            View row = row(list, i);
            if (((android.view.ViewGroup) row.findViewById(R.id.layout_teyao_tag)).getChildCount() > 0) {
                card = row;
            }
        }
        card.findViewById(R.id.listen_item).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        uid = chat.getStringExtra("uid");
        assertEquals("1", backend.user(uid).getString("type"));
        card.findViewById(R.id.thumb).performClick();
        assertEquals(NewZoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        card.findViewById(R.id.haopinRate).performClick();
        assertEquals(UserReplyActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((android.view.ViewGroup) card.findViewById(R.id.layout_teyao_tag)).getChildAt(0).performClick();
        PopupWindow remark = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(remark.isShowing());
    }
}
