package com.app.pinealgland;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.FaxianActivity;
import com.app.pinealgland.activity.HomeCustomTopicActivity;
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.activity.LongStoryActivity;
import com.app.pinealgland.activity.LoadingActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.NeedPlazaActivity;
import com.app.pinealgland.activity.Pgae_Station_Activity;
import com.app.pinealgland.activity.PlayRecordListActivity;
import com.app.pinealgland.activity.WebSiteActivity;
import com.app.pinealgland.activity.XinQingActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.data.service.AudioPlayService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void bannerAndTrendStripOpenTheirScreens() throws Exception {
        View home = home(signIn("home-device-h2"));
        String[] screens = {PlayRecordListActivity.class.getName(), ChatActivity.class.getName(),
                LongStoryActivity.class.getName(), WebSiteActivity.class.getName(), ApplyLiveActivity.class.getName()};
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            tapBanner(home, i);
            opened[i] = nextStarted();
            assertEquals(screens[i], opened[i].getComponent().getClassName());
        }
        assertEquals("6001", opened[0].getStringExtra("id"));
        assertEquals("1001", opened[1].getStringExtra("uid"));
        assertEquals("6011", opened[2].getStringExtra("topic_Id"));
        assertEquals("http://www.app-server.example/html/activity/recruit.html", opened[3].getStringExtra("url"));
        assertEquals("HomePage", opened[4].getStringExtra("from"));
        assertEquals("如何面对焦虑", opened[4].getStringExtra("title"));

        // the strip turns every 5 s; a tap chats with the listener it shows
        String shown = ((TextView) home.findViewById(R.id.home_dongtai_listenername)).getText().toString();
        home.findViewById(R.id.page_gift_are).performClick();
        assertEquals(backend.store().first("home_trends", "author", shown).getString("uid"), nextStarted().getStringExtra("uid"));
    }

    /** Taps the entrance icon and lets its 200 ms press animation end. */
    private static void tapEntrance(View home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void entranceIconsJumpToTheirSections() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayService.class),
                Robolectric.buildService(AudioPlayService.class).create().get().onBind(new Intent()));
        MainActivity main = signIn("home-device-h3");
        View home = home(main);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_main_bottom_navigation_bar);
        tapEntrance(home, R.id.xinqing_iv);
        Intent mood = nextStarted();
        assertEquals(XinQingActivity.class.getName(), mood.getComponent().getClassName());
        assertEquals("0", mood.getStringExtra("type"));
        tapEntrance(home, R.id.hudongdiantai_iv);
        assertEquals(Pgae_Station_Activity.class.getName(), nextStarted().getComponent().getClassName());
        tapEntrance(home, R.id.qiuzhuguangchang_iv);
        assertEquals(NeedPlazaActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapEntrance(home, R.id.gongkaike_iv);
        assertEquals(R.id.rb_zhibo, tabs.getCheckedRadioButtonId());
        main.check(R.id.rb_home_page);
        tapEntrance(home, R.id.qingsu_iv);
        assertEquals(R.id.rb_listener, tabs.getCheckedRadioButtonId());
        assertEquals(1, AppApplication.listenerType);
    }

    @Test
    public void promotionPopupOpensTheEventAndCloses() throws Exception {
        View home = home(signIn("home-device-h4"));
        View popup = home.findViewById(R.id.rl_guanggao1);
        assertEquals(View.VISIBLE, popup.getVisibility());
        home.findViewById(R.id.ib_guanggao).performClick();
        Intent event = nextStarted();
        assertEquals(HuodongWebActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("活动详情", event.getStringExtra("title"));
        assertEquals("6002", event.getStringExtra("id"));
        assertEquals("http://www.app-server.example/html/activity/6002.html", event.getStringExtra("url"));
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void discoverPageShowsArticlesStationAndUsers() throws Exception {
        signIn("home-device-h5");
        FaxianActivity page = open(new Intent(RuntimeEnvironment.getApplication(), FaxianActivity.class));
        // the most played station heads the page
        assertEquals("和父母之间的距离", ((TextView) page.findViewById(R.id.page_station_title)).getText().toString());
        ListView articles = (ListView) page.findViewById(R.id.page_list_article);
        assertEquals(2, articles.getAdapter().getCount());
        assertEquals("夜归人", ((TextView) page.findViewById(R.id.page_huoye_name1)).getText().toString());
        page.findViewById(R.id.page_station_are).performClick();
        assertEquals("6004", nextStarted().getStringExtra("id"));
    }

    @Test
    public void pickingAHomeThemeSavesIt() throws Exception {
        // the themes come with the config the launcher loads
        Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signIn("home-device-h6");
        HomeCustomTopicActivity themes = open(new Intent(RuntimeEnvironment.getApplication(), HomeCustomTopicActivity.class));
        GridView grid = (GridView) themes.findViewById(R.id.gridView_topic);
        assertEquals(AppApplication.homePageTheme.length, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        themes.findViewById(R.id.topicSure).performClick();
        assertEquals(AppApplication.homePageTheme_value[2], SharePref.getInstance().getString("home_topic_type"));
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertTrue(themes.isFinishing());
    }
}
