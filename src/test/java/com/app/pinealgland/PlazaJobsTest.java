package com.app.pinealgland;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.NeedPlazaActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NeedTopic;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs N (help-request plaza), E (events and web pages) and B (share, push, links). */
@RunWith(RobolectricTestRunner.class)
public class PlazaJobsTest extends JobTest {

    /** Signs in on the seeded device of this uid and waits until the account is that user. */
    private static MainActivity signInAs(String device, final String uid) throws Exception {
        MainActivity main = signIn(device);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uid.equals(Account.getInstance().getUid());
            }
        });
        return main;
    }

    /** Lets the screens' delayed reloads (posted at uptime 1000 ms) run, then their answers arrive. */
    private static void later() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    private static ListView list(android.app.Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    /** The text of the row whose item is the request with this content, as the list binds it. */
    private static View rowOf(ListView list, String content) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof NeedTopic && content.equals(((NeedTopic) item).getContent())) {
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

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
        waitFor(() -> requestRows(list) >= 6);
        View row = rowOf(list, "刚入职半年，领导总把杂事派给我，要不要提出来？");
        assertEquals("职场", ((TextView) row.findViewById(R.id.topicType)).getText().toString());
        assertEquals("--小满--", ((TextView) row.findViewById(R.id.need_name)).getText().toString());
        assertEquals("33", ((TextView) row.findViewById(R.id.tv_need_price)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.respone_num)).getText().toString());

        plaza.findViewById(3).performClick();
        later();
        waitFor(() -> requestRows(list) == 2);
        assertTrue(rowOf(list, "想转行做设计，三十岁还来得及吗？") != null);
    }
}
