package com.app.pinealgland;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.PlayRecordListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends JobTest {

    /** The home tab's view, once the main screen has signed in on this device. */
    private static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content).getView();
    }

    /** Taps the banner page at this position, as the user does after the banner turned to it. */
    private static void tapBanner(View home, int position) throws Exception {
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        pager.setCurrentItem(position, false);
        settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    @Test
    public void homeTabShowsTheServedPage() throws Exception {
        final View home = home(signIn("home-device-h1"));
        final TextView search = (TextView) home.findViewById(R.id.et_search);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "林间听雨".equals(((TextView) home.findViewById(R.id.home_dongtai_listenername)).getText().toString());
            }
        });
        JSONObject settings = backend.store().all("home_settings").get(0);
        assertEquals(settings.getString("question"), search.getHint().toString());
        assertEquals("小满", ((TextView) home.findViewById(R.id.home_dongtai_username)).getText().toString());
        assertEquals("30元", ((TextView) home.findViewById(R.id.home_dongtai_price)).getText().toString());
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        assertEquals(backend.store().all("home_focus").size(), pager.getAdapter().getCount());
    }

    @Test
    public void bannerItemsOpenTheirScreens() throws Exception {
        View home = home(signIn("home-device-h2"));
        settle();
        tapBanner(home, 0);
        Intent intent = nextStarted();
        assertEquals(PlayRecordListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("6001", intent.getStringExtra("id"));
    }
}
