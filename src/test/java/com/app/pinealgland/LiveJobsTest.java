package com.app.pinealgland;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.SpecialDetailsActivity;
import com.app.pinealgland.activity.ZhiboWatchActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.ui.video.view.LiveListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends JobTest {

    /** Signs the device in and waits until the account is the user the device signs up as. */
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

    /** Opens the classes tab and waits for its grids. */
    private static android.view.View classesTab(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_zhibo).performClick();
        final GridView courses = (GridView) main.findViewById(R.id.gv_curriculum);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return courses.getAdapter() != null && courses.getAdapter().getCount() > 0;
            }
        });
        return courses.getRootView();
    }

    private static String title(GridView grid, int row) {
        return ((TextView) grid.getAdapter().getView(row, null, grid).findViewById(R.id.tv_live_title)).getText().toString();
    }

    @Test
    public void classesHomeShowsCoursesAndAnnouncedClassesAndOpensEachByItsState() throws Exception {
        MainActivity main = signInAs("live-viewer-14003", "14003");
        classesTab(main);
        GridView courses = (GridView) main.findViewById(R.id.gv_curriculum);
        GridView announced = (GridView) main.findViewById(R.id.gv_advance);
        assertEquals("如何走出情绪低谷", title(courses, 0));
        assertTrue(courses.getAdapter().getCount() >= 4);
        assertEquals("理财入门第一课", title(announced, 0));

        courses.performItemClick(null, 0, 0);
        Intent live = nextStarted();
        assertEquals(ApplyLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("14001", live.getStringExtra("id"));
        announced.performItemClick(null, 0, 0);
        assertEquals(ZhiboWatchActivity.class.getName(), nextStarted().getComponent().getClassName());
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            if (title(courses, i).equals("亲密关系十讲")) {
                courses.performItemClick(null, i, 0);
                assertEquals(SpecialDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
            }
        }
    }

    @Test
    public void moreListsCoursesPageByPage() throws Exception {
        MainActivity main = signInAs("live-viewer-14003", "14003");
        classesTab(main);
        main.findViewById(R.id.ll_curriculum_more).performClick();
        LiveListActivity list = open(nextStarted());
        final RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(4, grid.getAdapter().getItemCount());
    }
}
