/*
 * Robolectric tests that drive the app's live-class screens end to end against the `backend` the
 * base test holds. Each test signs in as a viewer or host, taps real views, and answers started
 * activities, dialogs, pickers and results by hand. It then checks three things: the next started
 * intent, the latest toast or dialog, and the records the backend keeps in `backend.store()` and
 * `backend.user(...)`. Private helpers chain the common paths: opening the classes tab, its "more"
 * lists, my-classes lists and a course page. Tests that swap a backend route put the saved route
 * back in a `finally`, so later requests see the normal data.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.app.pinealgland.activity.ApplyLiveActivity;
import com.app.pinealgland.activity.GuoBiTopUpActivity;
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.SpecialDetailsActivity;
import com.app.pinealgland.activity.ZhiboWatchActivity;
import com.app.pinealgland.activity.UploadVideoActivity;
import com.app.pinealgland.activity.ZhiBoEndActivity;
import com.app.pinealgland.activity.ZhiboAgreementActivity;
import com.app.pinealgland.activity.ZhiboLiveActivity;
import com.app.pinealgland.activity.ZhiboMyListActivity;
import com.app.pinealgland.fragment.ZhiboFragment;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.app.pinealgland.service.ReceiveMsgService;
import com.app.pinealgland.entity.ZhiboMyListEntity;
import com.app.pinealgland.mine.activity.IntroductionActivity;
import com.app.pinealgland.ui.video.view.LiveListActivity;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so the main looper is driven by hand with `idleFor` and `settle`.
 * Surfaces, recordings, players and chat messages are fed in directly rather than produced by
 * hardware or a server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends JobTest {

    /** Opens the classes tab and waits for its grids. */
    private static android.view.View classesTab(MainActivity main) throws Exception {
        // Clicking the tab radio button is what starts the tab's loading; the course grid is
        // filled only after the response is handled, hence the wait on its adapter.
        main.findViewById(R.id.rb_zhibo).performClick();
        final GridView courses = (GridView) main.findViewById(R.id.gv_curriculum);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks for a null adapter first, because the grid has none until the first
                // response is bound; a count above zero means at least one course arrived.
                return courses.getAdapter() != null && courses.getAdapter().getCount() > 0;
            }
        });
        // Returns the root of the window holding the grid; callers look the tab's other views up
        // through the activity instead.
        return courses.getRootView();
    }

    @Test
    public void aSectionEmptyAtFirstShowsItsClassesAfterAPullToRefresh() throws Exception {
        // The saved route is both wrapped here and put back later, so the test can change one
        // response and then restore the normal one.
        final backend.BackendServer.Route home = backend.routeOf("/app/live/homePage");
        // Serves the normal home page with its `foreshow` array replaced by an empty one; with no
        // announced classes the announced grid is expected to be GONE.
        backend.route("/app/live/homePage", p -> ((JSONObject) home.handle(p)).put("foreshow", new org.json.JSONArray()));
        final MainActivity main;
        try {
            main = signInAs("live-viewer-14003", "14003");
            classesTab(main);
            assertEquals(View.GONE, main.findViewById(R.id.gv_advance).getVisibility());
        } finally {
            // The route is restored before the pull, so the refresh that follows is served
            // announced classes and the grid can turn VISIBLE.
            backend.route("/app/live/homePage", home);
        }
        // the user pulls the page down (the listener the page set for that gesture)
        java.lang.reflect.Field pulled = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        // `mOnRefreshListener2` is a private field of the pull-to-refresh base class; reflection
        // reads the listener the page installed, and the test calls its pull-down callback as the
        // gesture would. The refreshed view argument is passed as null.
        pulled.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<?>) pulled.get(main.findViewById(R.id.scroll_view))).onPullDownToRefresh(null);
        waitFor(() -> main.findViewById(R.id.gv_advance).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_advance_more).getVisibility());
    }

    @Test
    public void leavingTheAppBeforeTheClassesArriveIsNoCrash() throws Exception {
        signInAs("live-viewer-14003", "14003");
        final backend.BackendServer.Route home = backend.routeOf("/app/live/homePage");
        // The latch holds the backend handler inside its request until the activity has been
        // destroyed, so the response lands on a finished screen; `await` gives up after 10
        // seconds.
        final java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        // Counts requests to the home page so the test knows the tab's load has reached the
        // backend before it tears the screen down.
        final java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        backend.route("/app/live/homePage", p -> {
            asked.incrementAndGet();
            left.await(10, java.util.concurrent.TimeUnit.SECONDS);
            return home.handle(p);
        });
        try {
            // A fresh `MainActivity` controller is built so the test owns its lifecycle and can
            // pause, stop and destroy it.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            screen.get().findViewById(R.id.rb_zhibo).performClick();
            waitFor(() -> asked.get() == 1);
            // the user leaves the app while the classes page is still on its way
            screen.pause().stop().destroy();
            // Released only after `destroy()`, so the held request completes after the screen is
            // gone; the test passes if `settle()` then runs without an exception.
            left.countDown();
            settle();
        } finally {
            // Counting down again in `finally` frees the handler if an earlier step failed; on a
            // latch already at zero this does nothing.
            left.countDown();
            backend.route("/app/live/homePage", home);
        }
    }

    private static String title(GridView grid, int row) {
        // Builds the row view through the grid's adapter, so any position can be read whether or
        // not the grid has laid it out.
        return ((TextView) grid.getAdapter().getView(row, null, grid).findViewById(R.id.tv_live_title)).getText().toString();
    }

    @Test
    public void classesHomeShowsCoursesAndAnnouncedClassesAndOpensEachByItsState() throws Exception {
        MainActivity main = signInAs("live-viewer-14003", "14003");
        classesTab(main);
        GridView courses = (GridView) main.findViewById(R.id.gv_curriculum);
        GridView announced = (GridView) main.findViewById(R.id.gv_advance);
        assertEquals("如何走出情绪低谷", title(courses, 0));
        // At least four courses are expected; `moreListsAllCoursesOrAllAnnouncedClasses` names
        // four titles the full list must hold.
        assertTrue(courses.getAdapter().getCount() >= 4);
        assertEquals("走出拖延：预售课", title(announced, 0));
        assertEquals("理财入门第一课", title(announced, 1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.new_msg).getVisibility());
        // A command message from `admin` with action `live_cmd_pass` is pushed into the chat
        // manager; after it settles the tab's `new_msg` marker should turn from INVISIBLE to
        // VISIBLE.
        EMMessage passed = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        passed.setFrom("admin");
        passed.addBody(new CmdMessageBody("live_cmd_pass"));
        EMChatManager.getInstance().receiveMessage(passed);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_msg).getVisibility());

        // Each tap leads to a screen chosen by the item: course 0 opens the class form page with
        // id `14001`, and announced item 0 opens a web page at its presale URL. Announced item 1
        // opens the watch screen, and the album course opens the album details screen.
        courses.performItemClick(null, 0, 0);
        Intent live = nextStarted();
        assertEquals(ApplyLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("14001", live.getStringExtra("id"));
        announced.performItemClick(null, 0, 0);
        Intent presale = nextStarted();
        assertEquals(HuodongWebActivity.class.getName(), presale.getComponent().getClassName());
        assertEquals("http://www.app.example/html/live/presale_14009.html", presale.getStringExtra("url"));
        announced.performItemClick(null, 1, 0);
        assertEquals(ZhiboWatchActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The album course is found by title rather than by position, since its row in the grid is
        // not fixed.
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            if (title(courses, i).equals("亲密关系十讲")) {
                courses.performItemClick(null, i, 0);
                assertEquals(SpecialDetailsActivity.class.getName(), nextStarted().getComponent().getClassName());
            }
        }
    }

    /** Taps the "more" link of the classes tab (courses or announced) a user sees: the titles its list shows. */
    private static List<String> moreList(MainActivity main, int link) throws Exception {
        ViewGroup more = (ViewGroup) main.findViewById(link);
        // A positive height shows the link was laid out and shown; its first child must read `更多`,
        // so the test taps what a user would see.
        assertTrue("no 更多 to tap", more.getHeight() > 0 && ((TextView) more.getChildAt(0)).getText().toString().equals("更多"));
        // The tap starts the list screen, which is then opened from its intent.
        more.performClick();
        LiveListActivity list = open(nextStarted());
        final RecyclerView grid = (RecyclerView) list.findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() > 0;
            }
        });
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each row is created and bound through the adapter by view type, so every item's
            // title is read without relying on the recycler's layout.
            RecyclerView.ViewHolder row = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(i));
            grid.getAdapter().bindViewHolder(row, i);
            titles.add(((TextView) row.itemView.findViewById(R.id.tv_live_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void moreListsAllCoursesOrAllAnnouncedClasses() throws Exception {
        MainActivity main = signInAs("live-viewer-14003", "14003");
        classesTab(main);
        List<String> courses = moreList(main, R.id.ll_curriculum_more);
        assertTrue(courses.containsAll(Arrays.asList("如何走出情绪低谷", "职场沟通的三个习惯", "亲密关系十讲", "睡个好觉：免费公开课")));
        assertFalse(courses.contains("理财入门第一课"));
        List<String> announced = moreList(main, R.id.ll_advance_more);
        assertEquals(Arrays.asList("走出拖延：预售课", "理财入门第一课", "高考前的减压课"), announced.subList(0, 3));
        assertFalse(announced.contains("职场沟通的三个习惯"));
    }

    /** Taps a tab of the live page (0: none, the page's first load) and reads the titles of the rows it lists once the refresh ends. */
    private static List<String> liveTab(ZhiboFragment page, int tab) throws Exception {
        // Tab 0 stands for the first load, so nothing is clicked and only the page's own refresh
        // is awaited.
        if (tab != 0) {
            page.getView().findViewById(tab).performClick();
        }
        // Advancing the main looper by one second runs posts that were delayed after the click, so
        // the refresh has begun before the wait checks `isRefreshing`.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final PullToRefreshListView list = (PullToRefreshListView) page.getView().findViewById(R.id.ptrListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefreshing();
            }
        });
        ListView rows = list.getRefreshableView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // Rows without a `zhiboTitle` view, such as other row types, are skipped instead of
            // failing the cast.
            if (row.findViewById(R.id.zhiboTitle) != null) {
                titles.add(((TextView) row.findViewById(R.id.zhiboTitle)).getText().toString());
            }
        }
        return titles;
    }

    /** The live page: no screen of the app adds it, so it is shown in the main screen its onAttach asks for. */
    @Test
    public void theLivePageListsLivesNowAndReplaysByTab() throws Exception {
        MainActivity main = signInAs("live-viewer-14003", "14003");
        ZhiboFragment page = new ZhiboFragment();
        // `checkFragment` is what places the page into the main screen so that its view exists for
        // `liveTab`.
        main.checkFragment(page);
        assertTrue(liveTab(page, 0).containsAll(Arrays.asList("如何走出情绪低谷", "职场沟通的三个习惯", "高考前的减压课")));
        List<String> live = liveTab(page, R.id.button3);
        assertTrue(live.containsAll(Arrays.asList("如何走出情绪低谷", "午间答疑：free talk")));
        // The live tab must leave out the two classes that the replay tab lists.
        assertFalse(live.contains("职场沟通的三个习惯") || live.contains("高考前的减压课"));
        List<String> replays = liveTab(page, R.id.button5);
        assertTrue(replays.containsAll(Arrays.asList("职场沟通的三个习惯", "亲密关系十讲", "睡个好觉：免费公开课")));
        assertFalse(replays.contains("如何走出情绪低谷"));
    }

    /** Writes a field of the class form the way the app does: through IntroductionActivity and its result. */
    private static void write(ApplyLiveActivity apply, int field, String text) throws Exception {
        // The field is not typed in directly: tapping it starts the introduction editor for a
        // result, and the editor's result intent is handed back to the form.
        apply.findViewById(field).performClick();
        Intent edit = shadowOf(apply).getNextStartedActivityForResult().intent;
        IntroductionActivity intro = open(edit);
        ((EditText) intro.findViewById(R.id.edit_introduction)).setText(text);
        // an emoji typed after it is refused
        ((EditText) intro.findViewById(R.id.edit_introduction)).append("\uD83D\uDE00");
        // The appended emoji must be dropped, leaving exactly the text set before it.
        assertEquals(text, ((EditText) intro.findViewById(R.id.edit_introduction)).getText().toString());
        intro.findViewById(R.id.introduction_commitBtn).performClick();
        // The editor's result is delivered by hand with RESULT_OK, as the framework would do when
        // it finishes.
        shadowOf(apply).receiveResult(edit, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
    }

    /** A chat message from 小满 reaches the signed-in user through the message service the main screen started, with its tip sound; then two seconds pass. */
    private static void aMessageArrives() throws Exception {
        // The playback length is set to 1000 before the message, so the tip sound the message
        // triggers has a playback to run.
        mediaPlaysFor(1000);
        // The message service must be the one the main screen started; the message below is only
        // received through the chat manager.
        startedService(ReceiveMsgService.class);
        EMMessage hello = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        hello.setFrom("1004");
        hello.setAttribute("name", "小满");
        hello.addBody(new TextMessageBody("老师好，课几点开始？"));
        EMChatManager.getInstance().receiveMessage(hello);
        // Several settles in a row let the service, the sound and any follow-up posts finish
        // before the caller goes on.
        for (int i = 0; i < 4; i++) {
            settle();
        }
    }

    @Test
    public void aListenerAppliesToHostAClassAndGoesOnToRecordItsPreview() throws Exception {
        MainActivity main = signInAs("live-host-14002", "14002");
        classesTab(main);
        main.findViewById(R.id.iv_apply_live).performClick();
        ApplyLiveActivity apply = open(nextStarted());
        apply.findViewById(R.id.detail_consultant_next_btn).performClick();
        // With nothing filled in, the first check the form makes is for the cover, so its toast is
        // the one shown.
        assertEquals("亲，请上传封面！", ShadowToast.getTextOfLatestToast());

        TextView gallery = (TextView) apply.findViewById(R.id.btn_select_photo);
        // The gallery option stays hidden until the cover area is tapped; the shown text must
        // mention `相册`.
        assertFalse(gallery.isShown());
        apply.findViewById(R.id.iv_shood_cover).performClick();
        assertTrue(gallery.isShown() && gallery.getText().toString().contains("相册"));
        gallery.performClick();
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        // The gallery pick returns an image URI, and the form then starts a crop for a result.
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(apply).getNextStartedActivityForResult().intent;
        // An 84×60 PNG is written to the path the crop intent names in EXTRA_OUTPUT, so the form
        // finds a real cover file once the empty crop result is handed back.
        Bitmap cover = Bitmap.createBitmap(84, 60, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cover.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(apply).receiveResult(crop, Activity.RESULT_OK, new Intent());
        write(apply, R.id.tv_live_title, "焦虑自救手册");
        write(apply, R.id.et_content, "三个练习帮你安放焦虑");
        tapShown(apply.findViewById(R.id.no5));
        // The topic dialog's item 6 is expected to be stored as topic `"7"`, one above the item's
        // position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        apply.findViewById(R.id.et_start_time).performClick();
        // The start time takes two confirmations in a row, each on whichever dialog is latest,
        // with a settle after each so the next dialog exists.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // A chat message arrives while the form is still open; the submit that follows must still
        // go through.
        aMessageArrives();
        apply.findViewById(R.id.detail_consultant_next_btn).performClick();
        settle();

        JSONObject live = backend.store().first("lives", "title", "焦虑自救手册");
        assertEquals("14002", live.getString("uid"));
        assertEquals(((TextView) apply.findViewById(R.id.et_start_time)).getText().toString(),
                new java.text.SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(Long.parseLong(live.getString("startTime")) * 1000));
        assertEquals("0", live.getString("verify"));
        assertEquals("7", live.getString("topic"));
        Intent record = nextStarted();
        assertEquals(UploadVideoActivity.class.getName(), record.getComponent().getClassName());
        // The new class's stored id is passed on to the preview-recording screen.
        assertEquals(live.getString("id"), record.getStringExtra("id"));
    }

    @Test
    public void theHostRecordsAPreviewAndSubmitsIt() throws Exception {
        signInAs("live-host-14001", "14001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class);
        intent.putExtra("title", "理财入门第一课").putExtra("description", "理财入门第一课：课程介绍")
                .putExtra("price", "果币:12").putExtra("startTime", "1925078400").putExtra("classify", "理财").putExtra("id", "14004");
        UploadVideoActivity upload = open(intent);
        // Submitting before any recording is refused with the `还没有录制视频` toast.
        tapShown(upload.findViewById(R.id.sumbit_cover_viceo));
        assertEquals("还没有录制视频", ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.iv_shood_cover).performClick();
        settle();
        Intent toRecord = shadowOf(upload).getNextStartedActivityForResult().intent;
        // Type 1 marks a preview recording; teaching a live class uses type 2 in
        // `theHostTeachesAClassLiveWithRoomChatAndEndsIt`.
        assertEquals(1, toRecord.getIntExtra("type", 0));
        ActivityController<ZhiboLiveActivity> recording = Robolectric.buildActivity(ZhiboLiveActivity.class, toRecord).setup();
        ZhiboLiveActivity record = recording.get();
        // No real surface exists under Robolectric, so the surface callback is invoked by hand
        // with null before recording starts.
        record.surfaceCreated(null);
        record.findViewById(R.id.btn_record_pause).performClick();
        settle();
        assertEquals("正在录制", ((TextView) record.findViewById(R.id.zhibo_time_label)).getText().toString());
        record.findViewById(R.id.zhibo_record_finish).performClick();
        recording.pause().stop().destroy();
        // The recorder's result code and intent are handed back to the upload screen by hand after
        // the recorder is destroyed; the upload screen must then toast `录制成功`.
        shadowOf(upload).receiveResult(toRecord, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        assertEquals("录制成功", ShadowToast.getTextOfLatestToast());

        tapShown(upload.findViewById(R.id.sumbit_cover_viceo));
        settle();
        // After submitting, the class's stored `foreUrl` must point at a recording, which the test
        // checks by the `/rec/` path part.
        assertTrue(backend.store().first("lives", "id", "14004").getString("foreUrl").contains("/rec/"));
        assertEquals(ZhiboMyListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps the course of this title on the classes tab and opens the screen it leads to. */
    private static <T extends Activity> T openCourse(MainActivity main, String title) throws Exception {
        classesTab(main);
        GridView courses = (GridView) main.findViewById(R.id.gv_curriculum);
        // Every grid row whose title matches is clicked; with no match nothing starts, and the
        // result is whatever `open` makes of a null `nextStarted()`.
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            if (title(courses, i).equals(title)) {
                courses.performItemClick(null, i, 0);
            }
        }
        return open(nextStarted());
    }

    @Test
    public void aClassPageShowsItsReplayReviewsAndTerms() throws Exception {
        ApplyLiveActivity page = openCourse(signInAs("live-viewer-14003", "14003"), "职场沟通的三个习惯");
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.ll_reply_item)).getChildCount());
        // The label carries the total review count, 2 here, the same as the number of review rows
        // shown.
        assertEquals("查看全部2评价>>>", ((TextView) page.findViewById(R.id.reply_all)).getText().toString());
        assertEquals("立即收看", ((TextView) page.findViewById(R.id.detail_consultant_next_btn)).getText().toString());
        // For a class already paid for, the payment and photo buttons must stay hidden.
        assertFalse(page.findViewById(R.id.dialog_monry_yes).isShown() || page.findViewById(R.id.btn_take_photo).isShown());
        page.findViewById(R.id.reply_all).performClick();
        Intent all = nextStarted();
        assertEquals(UserReplyActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("14002", all.getStringExtra("uid"));
        page.findViewById(R.id.listener_law).performClick();
        assertEquals(ZhiboAgreementActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapShown(page.findViewById(R.id.huifang));
        Intent replay = nextStarted();
        assertEquals(ZhiboWatchActivity.class.getName(), replay.getComponent().getClassName());
        // A replay is opened with `liveStatus` `"1"`.
        assertEquals("1", replay.getStringExtra("liveStatus"));
    }

    @Test
    public void aViewerBuysALiveClassWithCoinsAndWatchesIt() throws Exception {
        ApplyLiveActivity page = openCourse(signInAs("live-viewer-14003", "14003"), "如何走出情绪低谷");
        TextView next = (TextView) page.findViewById(R.id.detail_consultant_next_btn);
        assertEquals("付费收看", next.getText().toString());
        next.performClick();
        settle();
        // The payment dialog appears after the click has settled; confirming it spends the
        // viewer's coins and leaves `goldNum` at `"10"`.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("10", backend.user("14003").getString("goldNum"));
        // Once paid, the same button switches to `立即收看` and the watch screen starts with the live
        // stream URL.
        assertEquals("立即收看", next.getText().toString());
        Intent watch = nextStarted();
        assertEquals(ZhiboWatchActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("http://video.live.example/14001/live.flv", watch.getStringExtra("aipaiUrl"));
    }

    /** Classes tab → my classes, on the bought or the own tab: the list once it has loaded. */
    private static ListView myClasses(MainActivity main, boolean own) throws Exception {
        classesTab(main);
        // The top-right icon of the classes tab opens the my-classes screen.
        main.findViewById(R.id.img_right).performClick();
        ZhiboMyListActivity mine = open(nextStarted());
        // each tab's list loads on a post for uptime 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (own) {
            // The own tab is chosen by click only when asked; otherwise the bought tab loaded
            // first is used.
            mine.findViewById(R.id.tv_my).performClick();
            settle();
        }
        List<Fragment> tabs = mine.getSupportFragmentManager().getFragments();
        // The list is taken from the last fragment the manager reports, so the tab just shown must
        // be the last one added.
        final ListView list = ((PullToRefreshListView) tabs.get(tabs.size() - 1).getView().findViewById(R.id.ptrListView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must exceed the header and footer rows, meaning at least one data row
                // has loaded.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        return list;
    }

    /** Taps the row of this title and opens the screen it leads to. */
    private static <T extends Activity> T tapRow(ListView list, String title) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Headers, footers and rows of other types are skipped by checking that the item is a
            // `ZhiboMyListEntity`.
            if (item instanceof ZhiboMyListEntity && title.equals(((ZhiboMyListEntity) item).getTitle())) {
                list.performItemClick(null, i, 0);
                return open(nextStarted());
            }
        }
        // Failing with the missing title makes the cause clear instead of an index or null error
        // later on.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void myBoughtClassesListWhatIBoughtAndOpenTheClass() throws Exception {
        ListView bought = myClasses(signInAs("live-viewer-14003", "14003"), false);
        // what 14003 paid for, not the free classes it never took
        for (int i = 0; i < bought.getAdapter().getCount(); i++) {
            Object row = bought.getAdapter().getItem(i);
            // No bought row may have price `"0"`, so free classes the user never took are not
            // listed.
            assertFalse(row instanceof ZhiboMyListEntity && "0".equals(((ZhiboMyListEntity) row).getPrice()));
        }
        ApplyLiveActivity page = tapRow(bought, "职场沟通的三个习惯");
        assertEquals("立即收看", ((TextView) page.findViewById(R.id.detail_consultant_next_btn)).getText().toString());
        page.findViewById(R.id.detail_consultant_next_btn).performClick();
        settle();
        // The bought replay opens with the host's replay URL as `aipaiUrl`.
        assertEquals("http://video.live.example/14002/replay.mp4", nextStarted().getStringExtra("aipaiUrl"));
        // the own tab, newest first
        ListView mine = myClasses(signInAs("live-host-14001", "14001"), true);
        // Starting one past the headers and stopping before the footers compares each data row
        // with the one above it. The pairs run from the first data row to the last, so each
        // `recordedTime` must be no newer than the one before.
        for (int i = mine.getHeaderViewsCount() + 1; i < mine.getAdapter().getCount() - mine.getFooterViewsCount(); i++) {
            assertTrue(Long.parseLong(((ZhiboMyListEntity) mine.getAdapter().getItem(i - 1)).getRecordedTime())
                    >= Long.parseLong(((ZhiboMyListEntity) mine.getAdapter().getItem(i)).getRecordedTime()));
        }
    }

    @Test
    public void theHostTeachesAClassLiveWithRoomChatAndEndsIt() throws Exception {
        ApplyLiveActivity page = tapRow(myClasses(signInAs("live-host-14001", "14001"), true), "晚间冥想练习");
        TextView next = (TextView) page.findViewById(R.id.detail_consultant_next_btn);
        // The host's own upcoming class shows `开始授课` instead of a buy or watch label.
        assertEquals("开始授课", next.getText().toString());
        aMessageArrives();
        assertTrue(next.isEnabled());
        next.performClick();
        // The confirm dialog's right button starts teaching; the started intent carries type 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_right).performClick();
        Intent teach = nextStarted();
        assertEquals(2, teach.getIntExtra("type", 0));
        ActivityController<ZhiboLiveActivity> teaching = Robolectric.buildActivity(ZhiboLiveActivity.class, teach).setup();
        ZhiboLiveActivity live = teaching.get();
        // As with recording, the surface callback is invoked by hand; after one second and a
        // settle the class is stored with status `"2"` while live.
        live.surfaceCreated(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals("2", backend.store().first("lives", "id", "14007").getString("status"));

        ListView gifts = ((PullToRefreshListView) live.findViewById(R.id.ptrListView)).getRefreshableView();
        // The first row after the headers is expected to show `小满`, who sent the message that
        // arrived before teaching began.
        assertEquals("小满", ((TextView) gifts.getAdapter().getView(gifts.getHeaderViewsCount(), null, gifts).findViewById(R.id.username)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EMMessage heckle = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        heckle.setFrom("1004");
        heckle.setChatType(EMMessage.ChatType.ChatRoom);
        // Sending to receipt `room14007` addresses the chat room of class 14007;
        // `ChatType.ChatRoom` makes it a room message rather than a private one.
        heckle.setReceipt("room14007");
        heckle.setAttribute("name", "小满");
        heckle.addBody(new TextMessageBody("广告：加我私聊"));
        EMChatManager.getInstance().receiveMessage(heckle);
        settle();
        ListView messages = (ListView) live.findViewById(R.id.messageListView);
        assertEquals(1, messages.getAdapter().getCount());
        // A long press on message row 0 and the right button of its dialog block the sender; the
        // block is stored under the class id with the sender's uid.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_right).performClick();
        settle();
        assertEquals("1004", backend.store().first("liveBlocks", "liveId", "14007").getString("uid"));

        ((EditText) live.findViewById(R.id.et_sendmessage)).setText("大家好，我们开始");
        live.findViewById(R.id.btn_send).performClick();
        // The text sent from the input box must be the last message in the room's conversation.
        List<EMMessage> room = EMChatManager.getInstance().getConversationByType("room14007", EMConversation.EMConversationType.ChatRoom).getAllMessages();
        assertEquals("大家好，我们开始", ((TextMessageBody) room.get(room.size() - 1).getBody()).getMessage());

        live.findViewById(R.id.zhibo_close_img).performClick();
        // Closing with the right button ends the class: status becomes `"1"`, the end screen
        // starts and the live screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_right).performClick();
        settle();
        assertEquals("1", backend.store().first("lives", "id", "14007").getString("status"));
        assertEquals(ZhiBoEndActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(live.isFinishing());
        teaching.pause().stop().destroy();
    }

    @Test
    public void aViewerWatchesAReplayPraisesReportsAndLeaves() throws Exception {
        ApplyLiveActivity page = openCourse(signInAs("live-viewer-14003", "14003"), "职场沟通的三个习惯");
        page.findViewById(R.id.detail_consultant_next_btn).performClick();
        settle();
        ZhiboWatchActivity watch = open(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        JSONObject live = backend.store().first("lives", "id", "14002");
        // The uid is matched with its quotes so that a longer id containing `14003` cannot match.
        assertTrue(live.getJSONArray("member").toString().contains("\"14003\""));
        int praised = live.getInt("praiseRate");
        watch.findViewById(R.id.zhibo_praise).performClick();
        settle();
        // The praise count rises by exactly one in the stored class and on screen.
        assertEquals(praised + 1, live.getInt("praiseRate"));
        assertEquals(String.valueOf(praised + 1), ((TextView) watch.findViewById(R.id.zhibo_praise_num)).getText().toString());

        watch.findViewById(R.id.bottom_report).performClick();
        settle();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // A second report of the same class is refused with its own toast rather than stored
        // again.
        watch.findViewById(R.id.bottom_report).performClick();
        settle();
        assertEquals("您已举报过该课程", ShadowToast.getTextOfLatestToast());

        // Closing the watch screen finishes it and takes the viewer out of the class's member
        // list.
        watch.findViewById(R.id.zhibo_close_img).performClick();
        settle();
        assertTrue(watch.isFinishing());
        assertFalse(live.getJSONArray("member").toString().contains("\"14003\""));
    }

    @Test
    public void aViewerRatesALiveWhenItEnds() throws Exception {
        ApplyLiveActivity page = openCourse(signInAs("live-viewer-14003", "14003"), "午间答疑：free talk");
        page.findViewById(R.id.detail_consultant_next_btn).performClick();
        settle();
        ZhiboWatchActivity watch = open(nextStarted());
        // Four seconds pass on the main looper before the end command arrives, so the watch
        // screen's delayed work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        EMMessage ended = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        ended.setFrom("admin");
        ended.addBody(new CmdMessageBody("order_live_finish"));
        // `duration` is in seconds: 1800 s is 30 minutes, which the end screen must show as
        // `00:30:00`.
        ended.setAttribute("info", new JSONObject().put("isFinish", "1").put("duration", "1800"));
        EMChatManager.getInstance().receiveMessage(ended);
        settle();
        ZhiBoEndActivity end = open(nextStarted());
        assertEquals("课程时长:00:30:00", ((TextView) end.findViewById(R.id.tv_zhibo_time)).getText().toString());
        // Submitting with no rating is refused with `请打分！`.
        tapShownWord(end, "提交评价");
        assertEquals("请打分！", ShadowToast.getTextOfLatestToast());

        ((RatingBar) end.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) end.findViewById(R.id.edit_introduction)).setText("答疑很及时");
        end.findViewById(R.id.btn_back_home_page).performClick();
        settle();
        JSONObject comment = backend.store().first("liveComments", "detail", "答疑很及时");
        assertEquals("14008", comment.getString("liveId"));
        // A rating of 4 is stored as score `"8.0"`, twice the number of stars set.
        assertEquals("8.0", comment.getString("score"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anAlbumListsItsLessonsAndCommentsAndIsBoughtWithCoins() throws Exception {
        for (int lesson = 1; lesson <= 3; lesson++) {
            // Each lesson URL is given a 1,800,000 ms duration and 0 preparation delay, so the
            // shadow players can prepare without failing on an unknown source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.live.example/14005/" + lesson + ".mp4"), new ShadowMediaPlayer.MediaInfo(1800000, 0));
        }
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created is recorded; the last one in the list is taken as the one now
        // playing.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        SpecialDetailsActivity album = openCourse(signInAs("live-host-14001", "14001"), "亲密关系十讲");
        assertEquals("共3节课程", ((TextView) album.findViewById(R.id.courseNum)).getText().toString());
        tapShown(album.findViewById(R.id.course_jianjie));
        assertEquals(View.VISIBLE, album.findViewById(R.id.layout_jianjie).getVisibility());
        assertEquals(3, ((ListView) album.findViewById(R.id.lv_course)).getAdapter().getCount());
        ListView comments = ((PullToRefreshListView) album.findViewById(R.id.ptr_comment)).getRefreshableView();
        // Header and footer rows are taken off the adapter count, leaving the two comment rows.
        assertEquals(2, comments.getAdapter().getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());
        album.findViewById(R.id.tv_send_comment).performClick();
        // An empty comment is refused with `请输入评论` before anything is sent.
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        ((EditText) album.findViewById(R.id.et_comment)).setText("讲得真透彻");
        album.findViewById(R.id.tv_send_comment).performClick();
        settle();
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals("14001", backend.store().first("liveAlbumComments", "detail", "讲得真透彻").getString("uid"));

        TextView buy = (TextView) album.findViewById(R.id.btnBuy);
        assertEquals("购买专辑", buy.getText().toString());
        buy.performClick();
        // Confirming the buy dialog spends coins, leaving the host's `goldNum` at `"20"`, and the
        // button then reads `已购买`.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("已购买", buy.getText().toString());
        assertEquals("20", backend.user("14001").getString("goldNum"));
        ShadowMediaPlayer first = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("http://video.live.example/14005/1.mp4"), first.getDataSource());
        // Finishing lesson 1 is simulated through its completion listener; the screen must move
        // its static `position` to 1 and start a new player on lesson 2.
        first.invokeCompletionListener();
        settle();
        assertEquals(1, SpecialDetailsActivity.position);
        assertEquals(DataSource.toDataSource("http://video.live.example/14005/2.mp4"), players.get(players.size() - 1).getDataSource());
    }

    @Test
    public void onlyListenersMayApplyAndAClassFormNeedsItsFields() throws Exception {
        MainActivity main = signInAs("live-viewer-14003", "14003");
        classesTab(main);
        main.findViewById(R.id.iv_apply_live).performClick();
        // A user who is not a listener gets this dialog instead of the form, and no activity is
        // started.
        assertEquals("成为小果慧员才能申请公开课哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, nextStarted());

        // The form opened directly still refuses to submit without a cover.
        ApplyLiveActivity apply = open(new Intent(RuntimeEnvironment.getApplication(), ApplyLiveActivity.class));
        apply.findViewById(R.id.detail_consultant_next_btn).performClick();
        assertEquals("亲，请上传封面！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinsShortOfThePriceAreMadeUpFromTheBalanceOrSendTheViewerToTopUp() throws Exception {
        SpecialDetailsActivity album = openCourse(signInAs("live-viewer-14003", "14003"), "亲密关系十讲");
        album.findViewById(R.id.btnBuy).performClick();
        // For viewer 14003 the album buy goes straight to the coin top-up screen, with no payment
        // dialog.
        assertEquals(GuoBiTopUpActivity.class.getName(), nextStarted().getComponent().getClassName());

        ApplyLiveActivity page = openCourse(signInAs("live-viewer-14004", "14004"), "如何走出情绪低谷");
        page.findViewById(R.id.detail_consultant_next_btn).performClick();
        settle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Viewer 14004 is instead asked to confirm a payment whose missing coins come from the
        // balance. After it, coins are at `"0"`, the balance at `"9.17"`, and the watch screen
        // starts.
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("果币不足部分将由余额支付"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("0", backend.user("14004").getString("goldNum"));
        assertEquals("9.17", backend.user("14004").getString("money"));
        assertEquals(ZhiboWatchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aClassIsRatedOnceAndTheHostsEndScreenGoesHome() throws Exception {
        signInAs("live-viewer-14003", "14003");
        Intent rate = new Intent(RuntimeEnvironment.getApplication(), ZhiBoEndActivity.class).putExtra("from", "zhiboWatch")
                .putExtra("liveId", "14006").putExtra("live_uid", "14001").putExtra("clickNum", "240").putExtra("duration", "1205").putExtra("praiseNum", "3");
        // The same rating is sent twice: the first time (expected null) the screen finishes, and
        // the second time it stays open with the already-rated toast.
        for (String expected : new String[]{null, "您已经评价过这节课了"}) {
            ZhiBoEndActivity end = open(rate);
            ((RatingBar) end.findViewById(R.id.rating_bar)).setRating(5);
            end.findViewById(R.id.btn_back_home_page).performClick();
            settle();
            assertEquals(expected == null, end.isFinishing());
            if (expected != null) {
                assertEquals(expected, ShadowToast.getTextOfLatestToast());
            }
        }
        // Only one comment by 14003 on class 14006 may be stored after both tries.
        assertEquals(1, backend.store().where("liveComments", "uid", "14003").stream().filter(c -> "14006".equals(c.optString("liveId"))).count());

        // Without the `from` and class extras, the end screen is the host's: no rating bar and a
        // `返回首页` button. Its duration extra is already formatted, unlike the seconds given to the
        // viewer's screen.
        ZhiBoEndActivity hostEnd = open(new Intent(RuntimeEnvironment.getApplication(), ZhiBoEndActivity.class)
                .putExtra("clickNum", "12").putExtra("duration", "00:30:00").putExtra("praiseNum", "4"));
        assertEquals(View.GONE, hostEnd.findViewById(R.id.rating_bar).getVisibility());
        assertEquals("返回首页", ((TextView) hostEnd.findViewById(R.id.btn_back_home_page)).getText().toString());
    }

    @Test
    public void cancellingARecordingLeavesTheClassWithoutAPreview() throws Exception {
        signInAs("live-host-14002", "14002");
        UploadVideoActivity upload = open(new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class)
                .putExtra("title", "亲密关系十讲").putExtra("startTime", "1785000000").putExtra("id", "14005"));
        upload.findViewById(R.id.iv_shood_cover).performClick();
        settle();
        // Starting a recording adds one row to `liveRecs`.
        assertEquals(1, backend.store().all("liveRecs").size());
        // Cancelling removes that row, finishes the screen, and leaves the class's `foreUrl`
        // empty.
        upload.findViewById(R.id.cancel_cover_viceo).performClick();
        settle();
        assertTrue(upload.isFinishing());
        assertEquals(0, backend.store().all("liveRecs").size());
        assertEquals("", backend.store().first("lives", "id", "14005").getString("foreUrl"));
    }

    @Test
    public void leavingALiveForAWhilePausesIt() throws Exception {
        signInAs("live-host-14001", "14001");
        ActivityController<ZhiboLiveActivity> teaching = Robolectric.buildActivity(ZhiboLiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZhiboLiveActivity.class).putExtra("type", 2).putExtra("id", "14007")).setup();
        ZhiboLiveActivity live = teaching.get();
        live.surfaceCreated(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        live.findViewById(R.id.zhibo_close_img).performClick();
        // The dialog's middle button pauses rather than ends: `isPause` becomes `"1"` and the live
        // screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.pg_dialog_btn_middle).performClick();
        settle();
        assertEquals("1", backend.store().first("lives", "id", "14007").getString("isPause"));
        assertTrue(live.isFinishing());
        teaching.pause().stop().destroy();
    }

    @Test
    public void anAnnouncedClassShowsItsPreviewAndIsPreBoughtFromIt() throws Exception {
        MainActivity main = signInAs("live-viewer-14003", "14003");
        classesTab(main);
        GridView announced = (GridView) main.findViewById(R.id.gv_advance);
        for (int i = 0; i < announced.getAdapter().getCount(); i++) {
            if (title(announced, i).equals("高考前的减压课")) {
                announced.performItemClick(null, i, 0);
            }
        }
        ZhiboWatchActivity preview = open(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals("高考前的减压课", ((TextView) preview.findViewById(R.id.zhibo_title)).getText().toString());
        // The reward button on an announced class pre-buys it after its dialog is confirmed;
        // pressing it again is refused with the already-bought toast.
        preview.findViewById(R.id.zhibo_reward).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("预购成功", ShadowToast.getTextOfLatestToast());
        assertEquals("14003", backend.store().first("livePayments", "liveId", "14003").getString("uid"));
        preview.findViewById(R.id.zhibo_reward).performClick();
        assertEquals("你已经购买过该课程", ShadowToast.getTextOfLatestToast());
    }
}
