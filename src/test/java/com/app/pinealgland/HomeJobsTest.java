/*
 * Robolectric tests that drive the home tab, discover page, theme picker, station list, episode
 * player, download manager and mini player bar against the backend store inherited from JobTest.
 * Each test signs in under its own device id, taps views, and then checks the next started Intent,
 * the latest toast, shown text or the records the store now holds. Private helpers find the home
 * fragment's view, tap banner pages and entrance icons, and poll for finished downloads. Another
 * helper opens the player only after its MediaPlayerService runs and its sound is registered with
 * ShadowMediaPlayer. Screens post their work, so the main looper must be idled (settle, idleFor,
 * aSecondLater) between a tap and its check. One test edits shared store records in place and
 * restores them in a finally block so that later tests see the original data.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.ChatActivity;
import com.app.pinealgland.activity.FaxianActivity;
import com.app.pinealgland.activity.HomeCustomTopicActivity;
import com.app.pinealgland.activity.HuodongActivity;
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
import com.app.pinealgland.activity.DiantaiGiftListActivity;
import com.app.pinealgland.activity.StationDownActivity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.model.Down;
import com.app.pinealgland.service.MediaPlayerService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends JobTest {

    /** The home tab's view, once the main screen has signed in on this device. */
    private static View home(MainActivity main) {
        // The home tab is whatever fragment sits in fl_main_content. If no fragment is there,
        // findFragmentById returns null and this throws a NullPointerException rather than an
        // assertion failure.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content).getView();
    }

    /** Taps the banner page at this position, as the user does after the banner turned to it. */
    private static void tapBanner(View home, int position) throws Exception {
        // The banner container's first child is its ViewPager. Pages are clicked on the pager's
        // children, not through the container.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        // Passing false jumps without a smooth scroll. settle then lets layout place the pages
        // before the search below.
        pager.setCurrentItem(position, false);
        settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager keeps neighbouring pages as children too. Only the page whose left edge
            // equals the scroll offset is the one on screen. For example, with 480 px pages and no
            // margin, position 2 scrolls to 960, which matches the child laid out at left 960.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no child lines up with the scroll offset, for instance when layout has not
        // run yet.
        throw new AssertionError("no banner page " + position);
    }

    @Test
    public void homeTabShowsTheServedPage() throws Exception {
        final View home = home(signIn("home-device-h1"));
        final TextView search = (TextView) home.findViewById(R.id.et_search);
        // The trends strip fills in after the view appears, so the test polls until the served
        // listener name shows before checking the other fields.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "林间听雨".equals(((TextView) home.findViewById(R.id.home_dongtai_listenername)).getText().toString());
            }
        });
        // The search hint comes from the question field of the first home_settings record.
        JSONObject settings = backend.store().all("home_settings").get(0);
        assertEquals(settings.getString("question"), search.getHint().toString());
        assertEquals("小满", ((TextView) home.findViewById(R.id.home_dongtai_username)).getText().toString());
        assertEquals("30元", ((TextView) home.findViewById(R.id.home_dongtai_price)).getText().toString());
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        // The pager's adapter count must equal the number of home_focus records, so the banner
        // adds no extra pages for looping in that count.
        assertEquals(backend.store().all("home_focus").size(), pager.getAdapter().getCount());
    }

    @Test
    public void bannerAndTrendStripOpenTheirScreens() throws Exception {
        View home = home(signIn("home-device-h2"));
        // The order matches banner positions 0 to 4. Each served banner item leads to a different
        // screen, and opened[i] keeps each Intent for the extra checks below.
        String[] screens = {PlayRecordListActivity.class.getName(), ChatActivity.class.getName(),
                LongStoryActivity.class.getName(), WebSiteActivity.class.getName(), ApplyLiveActivity.class.getName()};
        Intent[] opened = new Intent[screens.length];
        for (int i = 0; i < screens.length; i++) {
            tapBanner(home, i);
            // nextStarted is read after every tap, so each banner page is checked against the
            // Intent it started and not an earlier one.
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
        // The name is read right before the click, so the expected uid stays tied to the entry on
        // screen even though the strip rotates.
        home.findViewById(R.id.page_gift_are).performClick();
        // The trend record is looked up by its author name, and its uid must match the uid the
        // started chat screen received.
        assertEquals(backend.store().first("home_trends", "author", shown).getString("uid"), nextStarted().getStringExtra("uid"));
    }

    /** Taps the entrance icon and lets its 200 ms press animation end. */
    private static void tapEntrance(View home, int id) {
        home.findViewById(id).performClick();
        // Idling 300 ms covers the 200 ms press animation with some margin, so the icon's action
        // has run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void entranceIconsJumpToTheirSections() throws Exception {
        bindAudioPlayService();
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
        // This icon starts no activity; it switches the bottom navigation to rb_zhibo instead.
        assertEquals(R.id.rb_zhibo, tabs.getCheckedRadioButtonId());
        // The home tab is checked again so that the next icon tap lands on the home page.
        main.check(R.id.rb_home_page);
        tapEntrance(home, R.id.qingsu_iv);
        assertEquals(R.id.rb_listener, tabs.getCheckedRadioButtonId());
        // Besides moving to rb_listener, the qingsu icon leaves AppApplication.listenerType at 1.
        assertEquals(1, AppApplication.listenerType);
    }

    @Test
    public void promotionPopupOpensTheEventAndCloses() throws Exception {
        View home = home(signIn("home-device-h4"));
        View popup = home.findViewById(R.id.rl_guanggao1);
        // The promotion popup shows as soon as the home tab is up; the tap below must both open
        // the event and hide the popup.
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
        // The discover screen is opened by a direct Intent rather than through the home tab.
        FaxianActivity page = open(new Intent(RuntimeEnvironment.getApplication(), FaxianActivity.class));
        // the most played station heads the page
        assertEquals("和父母之间的距离", ((TextView) page.findViewById(R.id.page_station_title)).getText().toString());
        ListView articles = (ListView) page.findViewById(R.id.page_list_article);
        assertEquals(2, articles.getAdapter().getCount());
        assertEquals("小满", ((TextView) page.findViewById(R.id.page_huoye_name1)).getText().toString());
        // tapShown is used for the areas inside this page, which open the station (id 6004) and
        // then the section with type 1.
        tapShown(page.findViewById(R.id.page_station_are));
        assertEquals("6004", nextStarted().getStringExtra("id"));
        tapShown(page.findViewById(R.id.page_qinggan_are));
        assertEquals("1", nextStarted().getStringExtra("type"));
    }

    @Test
    public void pickingAHomeThemeSavesIt() throws Exception {
        // the themes come with the config the launcher loads
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Two seconds of idle time let the launcher finish loading the config that fills
        // AppApplication.homePageTheme and homePageTheme_value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        signIn("home-device-h6");
        HomeCustomTopicActivity themes = open(new Intent(RuntimeEnvironment.getApplication(), HomeCustomTopicActivity.class));
        GridView grid = (GridView) themes.findViewById(R.id.gridView_topic);
        // The grid shows one cell per entry of homePageTheme.
        assertEquals(AppApplication.homePageTheme.length, grid.getAdapter().getCount());
        // Position 2 (the third theme) is clicked with a null view. The check below reads index 2
        // of the parallel value array to match it.
        grid.performItemClick(null, 2, 2);
        themes.findViewById(R.id.topicSure).performClick();
        // Confirming saves the chosen theme's value under home_topic_type, sets RESULT_OK and
        // finishes the screen.
        assertEquals(AppApplication.homePageTheme_value[2], SharePref.getInstance().getString("home_topic_type"));
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertTrue(themes.isFinishing());
    }

    /** Lets a second pass, for what the screens load a moment after they open. */
    static void aSecondLater() throws Exception {
        // One second of looper time runs delayed posts. settle then handles whatever those posts
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The row of a list the way the screen draws it (the pull-to-refresh list counts its header). */
    private static View row(ListView list, int position) {
        // A ListView with headers wraps its adapter so that header positions come first, and
        // adding getHeaderViewsCount maps a data index to its adapter position. With one
        // pull-to-refresh header, data row 0 is adapter position 1. A null convertView builds a
        // fresh row from current data that is not attached to the list, which is why taps go
        // through shownRow instead.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void stationListShowsEpisodesAndOpensThePlayer() throws Exception {
        View home = home(signIn("home-device-r1"));
        tapEntrance(home, R.id.hudongdiantai_iv);
        Pgae_Station_Activity stations = open(nextStarted());
        aSecondLater();
        ListView list = ((PullToRefreshListView) stations.findViewById(R.id.ptrListView)).getRefreshableView();
        // Only data rows are compared with the stations records, so header and footer views are
        // subtracted from the adapter count.
        assertEquals(backend.store().all("stations").size(), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View first = row(list, 0);
        assertEquals("失恋以后怎么走出来", ((TextView) first.findViewById(R.id.station_titel)).getText().toString());
        assertEquals("00:30:25", ((TextView) first.findViewById(R.id.station_time)).getText().toString());
        assertEquals("情感", ((TextView) first.findViewById(R.id.station_type)).getText().toString());
        // The tap goes to the attached first data row, since a detached row from row() would not
        // start anything through the list.
        tapShown(shownRow(list, list.getHeaderViewsCount()).findViewById(R.id.station_are));
        Intent player = nextStarted();
        assertEquals(PlayRecordListActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("6001", player.getStringExtra("id"));
        // The player is opened from a category list, marked by isCategory "1". openPlayer sends
        // the same pair of extras.
        assertEquals("1", player.getStringExtra("isCategory"));
    }

    /** Opens the player on this episode, with the service it starts running and its sound known to the device. */
    static PlayRecordListActivity openPlayer(String id) throws Exception {
        // Each episode's url and total length in seconds come from its stations record.
        JSONObject episode = backend.store().first("stations", "id", id);
        // The url gets a media duration of total × 1000 ms, so ShadowMediaPlayer can prepare it.
        // For example, a total of 2410 gives 2,410,000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.getString("url")),
                new ShadowMediaPlayer.MediaInfo(episode.getInt("total") * 1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("isCategory", "1");
        // Only create runs here, because the screen starts MediaPlayerService during creation, and
        // that service must run before the later lifecycle steps.
        ActivityController<PlayRecordListActivity> screen = Robolectric.buildActivity(PlayRecordListActivity.class, intent).create();
        // the service the screen starts runs before the screen shows
        Intent service;
        // Started services are drained until MediaPlayerService appears. If it never does,
        // getNextStartedService returns null and the loop throws a NullPointerException.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MediaPlayerService.class.getName().equals(service.getComponent().getClassName()));
        // The service is created and handed its start Intent (flags 0, startId 1), so it is
        // running when the screen resumes and binds to it.
        Robolectric.buildService(MediaPlayerService.class, service).create().startCommand(0, 1);
        // The remaining lifecycle steps run in order up to visible, after which the screen is
        // returned.
        PlayRecordListActivity player = screen.start().postCreate(null).resume().visible().get();
        aSecondLater();
        return player;
    }

    @Test
    public void playerPlaysAndSharesAnEpisode() throws Exception {
        signIn("home-device-r2");
        // The play count is read before opening, so the check below can show that opening the
        // episode added exactly one play.
        long plays = backend.store().first("stations", "id", "6002").getLong("playNum");
        final PlayRecordListActivity player = openPlayer("6002");
        // the episode starts playing by itself
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Playback starts from a posted callback, so isPlaying is polled rather than read
                // once.
                return player.isPlaying;
            }
        });
        assertEquals("婚后的第一次争吵", ((TextView) player.findViewById(R.id.record_title)).getText().toString());
        assertEquals(plays + 1, backend.store().first("stations", "id", "6002").getLong("playNum"));
        // A tap on the play button while playing pauses; settle lets the state change before the
        // check.
        player.findViewById(R.id.play_btn).performClick();
        settle();
        assertFalse(player.isPlaying);
        tapShown(player.findViewById(R.id.share_btn));
        settle();
        // Sharing records exactly one entry in shares whose toId is the episode id.
        assertEquals(1, backend.store().where("shares", "toId", "6002").size());
        player.findViewById(R.id.next_btn).performClick();
        // After 6002 the next episode is 6003, in the same order that makes 6004 the last one.
        assertEquals("6003", nextStarted().getStringExtra("id"));
    }

    /** The player's list: its header, the player row, then the comments. */
    private static ListView playerList(PlayRecordListActivity player) {
        return ((PullToRefreshListView) player.findViewById(R.id.ptrListView)).getRefreshableView();
    }

    @Test
    public void commentingOnAnEpisodeAndReplying() throws Exception {
        signIn("home-device-r3");
        PlayRecordListActivity player = openPlayer("6003");
        EditText box = (EditText) player.findViewById(R.id.ed_comment);
        // Sending an empty box only raises a toast and stores nothing, as the later count of one
        // shows.
        player.findViewById(R.id.releaseBtn).performClick();
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        StringBuilder longText = new StringBuilder();
        // Typing 201 characters exceeds the 200-character limit. The field keeps 200 and shows the
        // limit toast.
        for (int i = 0; i < 201; i++) {
            longText.append('长');
        }
        box.setText(longText);
        assertEquals(200, box.getText().length());
        assertEquals("最少输入一个中文最多输入200个数字", ShadowToast.getTextOfLatestToast());
        box.setText("听完很受鼓舞");
        player.findViewById(R.id.releaseBtn).performClick();
        settle();
        List<JSONObject> sent = backend.store().where("topicComments", "topic_id", "6003");
        assertEquals(1, sent.size());
        // A comment on a station episode is stored with type 1 under topic_id.
        assertEquals("1", sent.get(0).getString("type"));
        assertEquals("听完很受鼓舞", sent.get(0).getString("content"));

        // the comment comes back on the next open, and a tap on it starts a reply
        player = openPlayer("6003");
        ListView list = playerList(player);
        // Index 1 of the data is the first comment, after the player row, so the clicked position
        // adds the header count to 1.
        int at = list.getHeaderViewsCount() + 1;
        list.performItemClick(row(list, 1), at, at);
        box = (EditText) player.findViewById(R.id.ed_comment);
        // Clicking a comment turns the box into a reply, shown by a hint starting with the reply
        // prefix.
        assertTrue(box.getHint().toString().startsWith("回复 "));
        box.setText("谢谢");
        player.findViewById(R.id.releaseBtn).performClick();
        settle();
        sent = backend.store().where("topicComments", "topic_id", "6003");
        assertEquals(2, sent.size());
        // The reply's replyId equals the first comment's id, which assumes the store returns the
        // comments in the order they were added.
        assertEquals(sent.get(0).getString("id"), sent.get(1).getString("replyId"));
    }

    @Test
    public void tippersOfAnEpisodeAreListed() throws Exception {
        signIn("home-device-r4");
        PlayRecordListActivity player = openPlayer("6001");
        TextView tips = (TextView) player.findViewById(R.id.tv_play_tour_content);
        // The count of tippers is shown as text, and tapping that text opens the gift list.
        assertEquals("2人打赏了这期电台", tips.getText().toString());
        tips.performClick();
        DiantaiGiftListActivity gifts = open(nextStarted());
        aSecondLater();
        ListView list = ((PullToRefreshListView) gifts.findViewById(R.id.ptrListView)).getRefreshableView();
        assertEquals("小满", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("小鹿", ((TextView) row(list, 1).findViewById(R.id.tv_name)).getText().toString());
        // The click passes the first data row's list position (headers plus 0), and that tipper's
        // uid goes to the zone screen.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent zone = nextStarted();
        assertEquals(NewZoneActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("1004", zone.getStringExtra("uid"));
    }

    /** Waits until the episode's download has finished. */
    private static void waitForDownload(final String id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the first finished download record belongs to this episode. The
                // query runs twice per poll, once to check the size and once to read the id.
                return Down.getDownByIsDown("true").size() > 0 && id.equals(Down.getDownByIsDown("true").get(0).station_id);
            }
        });
    }

    @Test
    public void downloadingAnEpisodeSavesItsFile() throws Exception {
        View home = home(signIn("home-device-r5"));
        tapEntrance(home, R.id.hudongdiantai_iv);
        Pgae_Station_Activity stations = open(nextStarted());
        aSecondLater();
        ListView list = ((PullToRefreshListView) stations.findViewById(R.id.ptrListView)).getRefreshableView();
        View first = row(list, 0);
        first.findViewById(R.id.station_list_down).performClick();
        // The download button is disabled right after the tap, before the download completes.
        assertFalse(first.findViewById(R.id.station_list_down).isEnabled());
        waitForDownload("6001");
        File file = new File(Down.queryPath("6001"));
        assertEquals("失恋以后怎么走出来.mp3", file.getName());
        // The file takes the episode title plus .mp3 as its name and holds 32 × 1024 = 32768
        // bytes. Progress "100" is saved under the station id.
        assertEquals(32 * 1024, file.length());
        assertEquals("100", SharePref.getInstance().getString("6001"));
        // the row keeps its downloaded look
        assertFalse(row(list, 0).findViewById(R.id.station_list_down).isEnabled());
    }

    @Test
    public void managingDownloadsPlaysAndDeletes() throws Exception {
        View home = home(signIn("home-device-r6"));
        // Episode 6004 is downloaded through the player screen's download icon rather than from
        // the list.
        PlayRecordListActivity player = openPlayer("6004");
        tapShown(player.findViewById(R.id.img_station_down));
        waitForDownload("6004");
        // The local file path gets its own media info, so playing from the downloads screen can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Down.queryPath("6004")), new ShadowMediaPlayer.MediaInfo(1000, 0));

        tapEntrance(home, R.id.hudongdiantai_iv);
        Pgae_Station_Activity stations = open(nextStarted());
        stations.findViewById(R.id.station_down).performClick();
        StationDownActivity downs = open(nextStarted());
        ListView list = (ListView) downs.findViewById(R.id.down_ListView);
        // Right now only 6004 has finished, so the downloaded list holds one row.
        assertEquals(1, list.getAdapter().getCount());
        View done = row(list, 0);
        assertEquals("和父母之间的距离", ((TextView) done.findViewById(R.id.station_titel)).getText().toString());
        assertEquals("01:02:05", ((TextView) done.findViewById(R.id.station_time)).getText().toString());
        final MediaPlayer[] made = new MediaPlayer[1];
        // The listener records the MediaPlayer created by the tap below, so the check after it can
        // ask whether that player is playing.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                made[0] = player;
            }
        });
        tapShown(shownRow(list, list.getHeaderViewsCount()).findViewById(R.id.station_down_are));
        assertTrue(made[0].isPlaying());

        // a download cut off earlier (the app closed meanwhile) shows its progress; it pauses and resumes
        Down pending = new Down();
        pending.station_id = "6002";
        pending.topic = "婚后的第一次争吵";
        pending.isDown = "false";
        pending.total = "2410";
        pending.url = backend.store().first("stations", "id", "6002").getString("url");
        pending.save();
        SharePref.getInstance().saveString("6002", "40");
        ((RadioButton) downs.findViewById(R.id.station_undown)).setChecked(true);
        View cut = row(list, 0);
        assertEquals("40%", ((TextView) cut.findViewById(R.id.station_name)).getText().toString());
        // The first tap pauses with a toast, and the second resumes. The wait ends once a path is
        // stored for 6002.
        cut.findViewById(R.id.station_list_down).performClick();
        assertEquals("已经暂停下载", ShadowToast.getTextOfLatestToast());
        cut.findViewById(R.id.station_list_down).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Down.queryPath("6002") != null;
            }
        });
        // another one cut off; "delete all" clears the pending list
        pending = new Down();
        pending.station_id = "6003";
        pending.topic = "工作三年想转行";
        pending.isDown = "false";
        pending.total = "1500";
        pending.url = backend.store().first("stations", "id", "6003").getString("url");
        pending.save();
        ((RadioButton) downs.findViewById(R.id.station_downed)).setChecked(true);
        ((RadioButton) downs.findViewById(R.id.station_undown)).setChecked(true);
        // Switching tabs away and back reloads the list, which now shows just the new 6003 record.
        assertEquals(1, list.getAdapter().getCount());
        // all_stop empties the pending list and removes every record with isDown "false".
        downs.findViewById(R.id.all_stop).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, Down.getDownByIsDown("false").size());

        ((RadioButton) downs.findViewById(R.id.station_downed)).setChecked(true);
        // Finished downloads are now 6004 and 6002. The first row's button deletes, and the null
        // path afterwards shows that row 0 was 6004.
        assertEquals(2, list.getAdapter().getCount());
        row(list, 0).findViewById(R.id.station_list_down).performClick();
        assertEquals("删除完毕", ShadowToast.getTextOfLatestToast());
        assertNull(Down.queryPath("6004"));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void miniPlayerBarOpensThePlayerAndCloses() throws Exception {
        signIn("home-device-r7");
        // The player keeps its service and the current episode. Signing in again brings the home
        // tab back with the mini bar showing that episode.
        PlayRecordListActivity player = openPlayer("6001");
        // back on the home tab, the bar shows what plays
        View home = home(signIn("home-device-r7"));
        View bar = home.findViewById(R.id.in_media_play);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("失恋以后怎么走出来", ((TextView) home.findViewById(R.id.media_name)).getText().toString());
        tapShown(bar);
        Intent open = nextStarted();
        assertEquals(PlayRecordListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("6001", open.getStringExtra("id"));
        // The avatar on the home tab opens the zone of uid 1001, apart from the bar's own tap.
        home.findViewById(R.id.iv_user_pic).performClick();
        assertEquals("1001", nextStarted().getStringExtra("uid"));
        // Closing the bar hides it, clears AppApplication.entity and finishes the open player
        // screen.
        tapShown(home.findViewById(R.id.btn_media_close));
        settle();
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(AppApplication.entity);
        assertTrue(player.isFinishing());
    }

    @Test
    public void popupFollowsTheRunningEventAndTheEntrancesTheirServedTypes() throws Exception {
        // These records are shared with the other tests and are changed in place, so the finally
        // block below puts back every field touched here.
        JSONObject event = backend.store().first("home_huodong", "id", "6002");
        JSONObject firstEntrance = backend.store().first("home_entrances", "sort", "1");
        JSONObject secondEntrance = backend.store().first("home_entrances", "sort", "2");
        // A type 3 event with status 1 becomes the running event, shown in the popup with the
        // title checked below.
        JSONObject update = new JSONObject().put("id", "6003").put("type", "3").put("status", "1")
                .put("pic", "http://cache-img1.app-server.example/huodong/6003.png")
                .put("url", "http://www.app-server.example/html/update/index.html").put("time", "1765600000");
        try {
            // a version notice is the running event; the first icon now leads to the events
            backend.store().add("home_huodong", update);
            // The original event is switched off so that it cannot compete with the new one for
            // the popup.
            event.put("status", "0");
            // The sort 1 and sort 2 entrances get types 7 and 6. The test expects qingsu_iv to
            // open HuodongActivity and xinqing_iv to switch to the rb_msg tab.
            firstEntrance.put("type", "7");
            secondEntrance.put("type", "6");
            View home = home(signIn("home-device-rules-1"));
            home.findViewById(R.id.ib_guanggao).performClick();
            Intent notice = nextStarted();
            assertEquals("版本更新", notice.getStringExtra("title"));
            assertEquals("6003", notice.getStringExtra("id"));
            tapEntrance(home, R.id.qingsu_iv);
            assertEquals(HuodongActivity.class.getName(), nextStarted().getComponent().getClassName());
            tapEntrance(home, R.id.xinqing_iv);
            // The tab is read through AppApplication.mainActivity, which the sign-in above leaves
            // set to the shown main screen.
            assertEquals(R.id.rb_msg, ((RadioGroup) AppApplication.mainActivity.findViewById(R.id.rg_main_bottom_navigation_bar)).getCheckedRadioButtonId());
        } finally {
            // The original values are put back: type 2 and type 1 on the entrances, status 1 on
            // the event, and the added event removed.
            secondEntrance.put("type", "2");
            backend.store().remove("home_huodong", "id", "6003");
            event.put("status", "1");
            firstEntrance.put("type", "1");
        }
    }

    @Test
    public void playerStopsAtTheEndsAndLeavesOnAMissingEpisode() throws Exception {
        signIn("home-device-rules-2");
        // the oldest episode is the last: neither "next" nor the newest's "previous" goes further
        PlayRecordListActivity player = openPlayer("6004");
        // 6004 is the oldest episode, so "next" only shows a toast and starts nothing.
        player.findViewById(R.id.next_btn).performClick();
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // "Previous" from 6004 goes to 6003.
        player.findViewById(R.id.last_btn).performClick();
        assertEquals("6003", nextStarted().getStringExtra("id"));

        // An id with no stations record, opened without isCategory, stands for a link to an
        // episode that does not exist.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), PlayRecordListActivity.class);
        link.putExtra("id", "6999");
        PlayRecordListActivity missing = open(link);
        aSecondLater();
        // The failed load shows the app's error dialog, and its left button finishes the player
        // screen.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("网络出错", ((TextView) alert.findViewById(R.id.pg_dialog_content)).getText().toString());
        alert.findViewById(R.id.pg_dialog_btn_left).performClick();
        assertTrue(missing.isFinishing());
    }
}
