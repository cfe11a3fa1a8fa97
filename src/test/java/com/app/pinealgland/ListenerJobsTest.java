/*
 * Drives the app's listener tab, listener search, random match and smart person-search screens end
 * to end under Robolectric against the shared backend, checking both what the screens show and
 * which rows reached backend.store(). Each test signs in through JobTest.signIn on a device id of
 * its own, then taps views, turns the main looper and reads the outcome from views, started
 * intents, toasts, dialogs or store rows. Push messages are built from Intent extras and handed to
 * the push agent, so a second signed-in account can react to a question the first account asked.
 * Helpers such as listenerTab, row, chip, askScreen, ask and push keep each test's steps short.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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
import com.app.pinealgland.activity.PlayRecordListActivity;
import com.app.pinealgland.activity.RandomTalkActivity;
import com.app.pinealgland.activity.SearchPersonActivity;
import com.app.pinealgland.activity.SearchPersonLoadingActivity;
import com.app.pinealgland.activity.SearchPersonResultActivity;
import com.app.pinealgland.activity.SearchPersonVoiceActivity;
import com.app.pinealgland.entity.ListenerEntity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.mine.activity.RechargeActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.mine.activity.UserReplyActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListenerJobsTest extends JobTest {

    @Before
    public void bindAudioService() {
        // The theme is set on the application itself, before any screen is built, so dialogs made
        // from the application context get it too.
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's application theme, which the push dialogs are built on
        app.setTheme(R.style.AppTheme);
        // Registered before any screen is built, so a screen that binds the audio player during
        // setup gets the real binder at once.
        bindAudioPlayService();
    }

    /** Opens the listener tab on its first topic (情感) and waits for the first page of 20. */
    private static RecyclerView listenerTab(MainActivity main) throws Exception {
        // Checking the bottom-bar button shows the listener fragment; the topic chip is then
        // clicked so the list loads that topic from its first page.
        main.check(R.id.rb_listener);
        main.getNewListenerFragment().getView().findViewById(R.id.rb_qinggan).performClick();
        // The list is read from the fragment's own view, which exists only after the tab has been
        // shown.
        final RecyclerView list = (RecyclerView) main.getNewListenerFragment().getView().findViewById(R.id.recyclerView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The condition matches the first page alone: if the count never equals 20,
                // waitFor fails the test after ten seconds.
                return list.getAdapter().getItemCount() == 20;
            }
        });
        return list;
    }

    /**
     * Returns the bound row view at an adapter position, laying the list out first.
     */
    private static View row(RecyclerView list, int position) {
        // Scrolling alone only records the wanted position; the measure and layout calls that
        // follow are what make the RecyclerView bind holders there.
        list.scrollToPosition(position);
        // A fixed 480 by 4000 pixel size is used so many rows fit and get bound at once; a
        // position that still has no holder makes findViewHolderForAdapterPosition return null and
        // itemView throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads a TextView's text inside a row or window by id; a view of another type fails with
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts the rows the list should end with for a topic: listener profiles that serve it plus
     * the promoted ads for it.
     */
    private static int topicListeners(String topic) {
        int count = 0;
        for (JSONObject profile : backend.store().all("listener_profiles")) {
            // Both the topics string and the topic are wrapped in underscores so only whole ids
            // match: for topics "1_3_10", "_1_3_10_" contains "_10_" and "_1_", yet a search for
            // "0" looks for "_0_" and finds nothing.
            count += ("_" + profile.optString("topics") + "_").contains("_" + topic + "_") ? 1 : 0;
        }
        // Ads are added because promoted cards sit in the same list as listener cards, as row 0
        // does in these tests.
        return count + backend.store().where("listener_ads", "topic", topic).size();
    }

    @Test
    public void listenerTabShowsTheTopicsListenersAndLoadsMoreOnScroll() throws Exception {
        final RecyclerView list = listenerTab(signIn("listener-device-l1"));
        // Row 0 is the promoted card, so the first listener card checked is row 1.
        assertEquals("本周推荐：专注失恋疗愈三年", text(row(list, 0), R.id.tvPopContent));
        View card = row(list, 1);
        assertTrue(text(card, R.id.moneyTextView).endsWith("元起"));
        assertTrue(text(card, R.id.jianjie).startsWith("简介："));

        // A scroll far past the end makes the list ask for further pages; the wait ends only when
        // every listener and ad of topic "1" has been loaded.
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

        // The filter button opens a popup of sort choices, and the button's own label then shows
        // the chosen sort.
        tab.findViewById(R.id.filterBtn).performClick();
        settle();
        // The popup is fetched from the application shadow because it was shown by the fragment,
        // not by a screen the test holds.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapShown(filter.getContentView().findViewById(R.id.diLayout));
        settle();
        assertEquals("低价", ((TextView) tab.findViewById(R.id.filterBtn)).getText().toString());
        // After sorting by low price, the first listener card carries the lowest price the backend
        // has seeded.
        assertEquals("10元起", text(row(list, 1), R.id.moneyTextView));

        tab.findViewById(R.id.add_topic).performClick();
        // Robolectric only records the start, so the topic picker is built by hand from the
        // recorded intent.
        Intent toTopics = shadowOf(main).getNextStartedActivityForResult().intent;
        ChangeTopicActivity topics = Robolectric.buildActivity(ChangeTopicActivity.class, toTopics).setup().get();
        GridView grid = ((PullToRefreshGridView) topics.findViewById(R.id.ptrGridView1)).getRefreshableView();
        // Grid position 4 is the choice whose topic id is "3", as the next assertion checks.
        shadowOf(grid).performItemClick(4);
        assertEquals("3", shadowOf(topics).getResultIntent().getStringExtra("topic"));
        // The picker's result is delivered back to the main screen under request code 111, as
        // onActivityResult would receive it; the list then reloads for topic "3".
        shadowOf(main).receiveResult(toTopics, 111, shadowOf(topics).getResultIntent());
        settle();
        assertEquals(topicListeners("3"), list.getAdapter().getItemCount());
        assertEquals("职场困惑，找我聊聊", text(row(list, 0), R.id.tvPopContent));

        // a topic nobody serves yet shows the empty view
        chip(main, "10").performClick();
        settle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noData).getVisibility());
    }

    /**
     * Topic chips in the radio group carry their topic id string as their tag, so the chip is
     * found by the tag, not by its label.
     */
    private static View chip(MainActivity main, String topic) {
        return main.getNewListenerFragment().getView().findViewById(R.id.radio_group).findViewWithTag(topic);
    }

    @Test
    public void aCardOpensChatProfileReviewsAndItsLabelsRemark() throws Exception {
        MainActivity main = signIn("listener-device-l5");
        RecyclerView list = listenerTab(main);
        View card = null;
        // The search starts at 1 to skip the promoted row and stops at the first card that has at
        // least one tag view.
        for (int i = 1; card == null; i++) {
            View row = row(list, i);
            if (((ViewGroup) row.findViewById(R.id.layout_teyao_tag)).getChildCount() > 0) {
                card = row;
            }
        }
        card.findViewById(R.id.listen_item).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with a listener: the backend user behind the uid extra has type "1".
        assertEquals("1", backend.user(chat.getStringExtra("uid")).getString("type"));
        card.findViewById(R.id.thumb).performClick();
        assertEquals(NewZoneActivity.class.getName(), nextStarted().getComponent().getClassName());
        card.findViewById(R.id.haopinRate).performClick();
        assertEquals(UserReplyActivity.class.getName(), nextStarted().getComponent().getClassName());

        ((ViewGroup) card.findViewById(R.id.layout_teyao_tag)).getChildAt(0).performClick();
        PopupWindow remark = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(remark.isShowing());

        // the promoted card on top opens a chat with its listener
        tapShown(row(list, 0).findViewById(R.id.llItemPop));
        // The promoted card's chat goes to the uid of the first ad seeded for topic "1".
        assertEquals(backend.store().where("listener_ads", "topic", "1").get(0).getString("uid"), nextStarted().getStringExtra("uid"));
    }

    @Test
    public void searchFindsUsersByHotWordOrNameAndOpensAChat() throws Exception {
        MainActivity main = signIn("listener-device-l3");
        main.check(R.id.rb_listener);
        main.getNewListenerFragment().getView().findViewById(R.id.img_listen_search).performClick();
        // The search screen is built from the intent the tab asked to start, through JobTest.open.
        Listener_SearchActivity search = open(nextStarted());
        TextView hot = (TextView) search.findViewById(R.id.remen2);
        // remen2 shows the second hot word of kind "user", which is index 1 in the store.
        assertEquals(backend.store().where("hot_words", "kind", "user").get(1).getString("word"), hot.getText().toString());

        // A tap on a hot word runs a search with it; each result must be a listener whose profile
        // tag contains that word.
        hot.performClick();
        settle();
        ListView results = (ListView) search.findViewById(R.id.searchResultLV);
        assertTrue(results.getAdapter().getCount() > 1);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            String uid = ((UserEntity) results.getAdapter().getItem(i)).getUid();
            assertTrue(backend.store().first("listener_profiles", "uid", uid).getString("tag").contains(hot.getText()));
        }

        ((EditText) search.findViewById(R.id.searchArea)).setText("青柠");
        // cancelBtn is the button that submits the typed text here, and the query is then kept in
        // the search history under "jilu1".
        search.findViewById(R.id.cancelBtn).performClick();
        settle();
        assertEquals("青柠", SharePref.getInstance().getString("jilu1"));
        int mine = 0;
        // Rows before the exact name match must at least contain it; the loop stops on the account
        // named exactly 青柠 and would run off the end of the adapter if none were listed.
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
        // The search starts after the promoted row and stops at the first card whose voice pill is
        // visible.
        while (row(list, position).findViewById(R.id.voice_ll).getVisibility() != View.VISIBLE) {
            position++;
        }
        // Tapping the card body reveals the card's uid through the chat intent, which leads to its
        // voice intro URL in the store.
        row(list, position).findViewById(R.id.listen_item).performClick();
        String uid = nextStarted().getStringExtra("uid");
        String url = backend.store().first("listener_profiles", "uid", uid).getString("voiceIntro");
        // The URL is given a 20000 ms clip so the shadow player can take it as a source and knows
        // when it ends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));

        // Each check fetches the row again, since row() lays the list out anew and the wave is
        // looked up on the view bound at that position now.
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
        // Twenty-one seconds of looper time pass the 20000 ms clip, so the player's completion has
        // come and the wave must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(((AnimationDrawable) row(list, position).findViewById(R.id.talk_label).getBackground()).isRunning());
    }

    @Test
    public void randomMatchSendsTheChoicesAndStopsAfterTheDailyFreeTries() throws Exception {
        // The loading screen fetches the app-wide settings; the wait ends once
        // randomFindLimitCount is no longer "0".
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
        // The match button is pressed with topic 情感 chosen, which the request later carries as
        // topics "1".
        main.getNewListenerFragment().getView().findViewById(R.id.join_listener_btn).performClick();
        RandomTalkActivity match = open(nextStarted());
        // The rows already in random_requests are counted so this test's own rows can be picked
        // out by index.
        int before = backend.store().all("random_requests").size();

        // every tag at once fits nobody: the refusal is shown, and the try counts
        match.findViewById(R.id.cb_tag_married).performClick();
        match.findViewById(R.id.cb_proferssor).performClick();
        match.findViewById(R.id.cb_tag_gay).performClick();
        match.findViewById(R.id.btn_find).performClick();
        settle();
        assertEquals("暂时没有符合条件的倾听者，换个条件试试吧", ShadowToast.getTextOfLatestToast());

        // Unticking two of the three tags leaves only cb_proferssor, which the request carries as
        // tag 心理咨询师; cb_boy goes through tapShown so it must be visible.
        match.findViewById(R.id.cb_tag_married).performClick();
        match.findViewById(R.id.cb_tag_gay).performClick();
        tapShown(match.findViewById(R.id.cb_boy));
        ((EditText) match.findViewById(R.id.ed_remark)).setText("最近睡不好想聊聊");
        match.findViewById(R.id.btn_find).performClick();
        settle();
        // Index before is this test's first row, which carries the second try's remark, so the
        // refused try added no row to random_requests.
        JSONObject request = backend.store().all("random_requests").get(before);
        assertEquals(Account.getInstance().getUid(), request.getString("uid"));
        assertEquals("1", request.getString("topics"));
        assertEquals("心理咨询师", request.getString("tag"));
        assertEquals("2", request.getString("sex"));
        assertEquals("最近睡不好想聊聊", request.getString("remark"));
        // The request's uniCode is kept in AppApplication.uniCode, and an invitation row under the
        // same uniCode names the same uid.
        assertEquals(request.getString("uniCode"), AppApplication.uniCode);
        assertEquals(request.getString("uid"), backend.store().first("invitations", "uniCode", AppApplication.uniCode).getString("uid"));
        // The tips dialog is looked up from the screen's decor view, and its text has to contain
        // the request's count.
        TextView tips = (TextView) match.getWindow().getDecorView().findViewById(R.id.dialog_content);
        assertTrue(tips.getText().toString().contains(request.getString("count")));

        // A third press adds the second row of this test; after it the button is disabled and the
        // terms line says the free tries are used up.
        match.findViewById(R.id.btn_find).performClick();
        settle();
        assertEquals(before + 2, backend.store().all("random_requests").size());
        assertFalse(match.findViewById(R.id.btn_find).isEnabled());
        TextView law = (TextView) match.findViewById(R.id.listener_law);
        assertTrue(law.getText().toString().contains("免费体验已用完"));
        // The terms line then leads to the recharge screen.
        law.performClick();
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void onTheZhiMingTopicTheMatchAsksOnlyForThatTopic() throws Exception {
        MainActivity main = signIn("listener-device-l6-zhiming");
        listenerTab(main);
        // Chip "8" is clicked after the tab's first page has loaded, so the match screen opens on
        // that topic.
        chip(main, "8").performClick();
        main.getNewListenerFragment().getView().findViewById(R.id.join_listener_btn).performClick();
        RandomTalkActivity match = open(nextStarted());
        ((EditText) match.findViewById(R.id.ed_remark)).setText("想问问今年的运势");
        match.findViewById(R.id.btn_find).performClick();
        settle();
        List<JSONObject> requests = backend.store().all("random_requests");
        JSONObject request = requests.get(requests.size() - 1);
        assertEquals(Account.getInstance().getUid(), request.getString("uid"));
        // Only the remark is typed on this screen; the row carries topic "8", age "100" and the
        // remark.
        assertEquals("8", request.getString("topics"));
        assertEquals("100", request.getString("age"));
        assertEquals("想问问今年的运势", request.getString("remark"));
    }

    /** Signs in on the device with a bound phone and opens the smart search from the home bar. */
    private static SearchPersonActivity askScreen() throws Exception {
        // listener-bound-device is the seeded device whose account has a bound phone.
        MainActivity main = signIn("listener-bound-device");
        // The home bar's search field is tapped, not typed into, and the tap starts the
        // smart-search screen.
        main.findViewById(R.id.et_search).performClick();
        return open(nextStarted());
    }

    /** Asks the question by text; the intent of the waiting screen that follows. */
    private static Intent ask(SearchPersonActivity screen, String question) throws Exception {
        ((EditText) screen.findViewById(R.id.et_search)).setText(question);
        // tv_cancel submits the typed question; when the screen refuses it nothing is started and
        // ask returns null.
        screen.findViewById(R.id.tv_cancel).performClick();
        settle();
        return nextStarted();
    }

    /** The push service delivers a message with these fields (UMengReceiver reads them). */
    private static void push(Intent extras) {
        // Every extra is copied as a string, so an int extra such as 4004 reaches the receiver as
        // "4004".
        UMessage message = new UMessage();
        for (String key : extras.getExtras().keySet()) {
            message.extra.put(key, String.valueOf(extras.getExtras().get(key)));
        }
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).receiveMessage(message);
        // Two seconds of looper time let the receiver's posted and delayed work run before the
        // caller checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aQuestionByTextIsSentAndKeptInTheHistory() throws Exception {
        SearchPersonActivity screen = askScreen();
        ViewGroup hotWords = (ViewGroup) screen.findViewById(R.id.hot_word_search);
        // The screen shows one view for each hot word of kind "person" in the store.
        assertEquals(backend.store().where("hot_words", "kind", "person").size(), hotWords.getChildCount());

        // fewer than 5 characters is refused on the screen
        int searches = backend.store().all("person_searches").size();
        // "失恋" is two characters, so the screen refuses it with a toast and no search row is
        // written.
        assertNull(ask(screen, "失恋"));
        assertEquals("搜索内容不能少于5个字！", ShadowToast.getTextOfLatestToast());
        assertEquals(searches, backend.store().all("person_searches").size());

        Intent toWait = ask(screen, "失恋了怎么走出来");
        assertEquals(SearchPersonLoadingActivity.class.getName(), toWait.getComponent().getClassName());
        assertEquals("失恋了怎么走出来", toWait.getStringExtra("title"));
        JSONObject asked = backend.store().all("person_searches").get(searches);
        assertEquals(Account.getInstance().getUid(), asked.getString("uid"));
        assertEquals("失恋了怎么走出来", asked.getString("q"));
        // The uniCode the backend stored for the question is the one in the response extra handed
        // to the waiting screen.
        assertEquals(asked.getString("uniCode"), new JSONObject(toWait.getStringExtra("response")).getJSONObject("data").getString("uniCode"));

        // A new screen is built so the history list is read again and now holds the question just
        // asked.
        screen = open(new Intent(screen, SearchPersonActivity.class));
        ListView history = (ListView) screen.findViewById(R.id.listview);
        assertTrue(history.getAdapter().getCount() > 0);
    }

    @Test
    public void aQuestionByVoiceIsRecordedForFiveSecondsAndSent() throws Exception {
        MainActivity main = signIn("listener-bound-device");
        main.findViewById(R.id.iv_voice_search_person).performClick();
        // The voice screen is started for a result, so its intent is read from the for-result
        // record.
        Intent toVoice = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchPersonVoiceActivity voice = open(toVoice);
        View mic = voice.findViewById(R.id.mic_image);
        // Pressing the mic starts the recorder, whose file path is then read from the screen's
        // path field.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // what the microphone would have written meanwhile into the recorder's file
        File recorded = new File((String) ReflectionHelpers.getField(voice, "path"));
        Files.write(recorded.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        // The press is held for 5300 ms of real time, a little over five seconds, before the
        // release, after which the confirm button shows.
        Thread.sleep(5300);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_confirm).getVisibility());

        int searches = backend.store().all("person_searches").size();
        voice.findViewById(R.id.iv_confirm).performClick();
        settle();
        // Confirming uploads the file; the backend stores the recording under the file's own name.
        assertEquals(recorded.getName(), backend.store().all("person_searches").get(searches).getString("audio"));
        // The voice screen's result goes back to the main screen, which then starts the waiting
        // screen with the backend's response.
        shadowOf(main).receiveResult(toVoice, Activity.RESULT_OK, shadowOf(voice).getResultIntent());
        Intent toWait = nextStarted();
        assertEquals(SearchPersonLoadingActivity.class.getName(), toWait.getComponent().getClassName());
        JSONObject asked = backend.store().all("person_searches").get(searches);
        assertEquals(asked.getString("uniCode"), new JSONObject(toWait.getStringExtra("response")).getJSONObject("data").getString("uniCode"));

        // the listener the question is pushed to (4004) fetches the recording to hear it
        signIn("listener-8001-device");
        push(new Intent().putExtra("type", 4004).putExtra("uid", asked.getString("uid")).putExtra("username", "寻光的人")
                .putExtra("uniCode", asked.getString("uniCode")).putExtra("voiceUrl", asked.getString("voiceUrl"))
                .putExtra("voiceDuration", "5").putExtra("sex", "1"));
        settle();
        assertEquals("获取录音成功！", ShadowToast.getTextOfLatestToast());
        // The listener's copy is fetched into the cache as search_person.amr and must hold the
        // very bytes written above.
        File heard = new File(RuntimeEnvironment.getApplication().getCacheDir(), "search_person.amr");
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(heard.toPath()));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_voice).getVisibility());
    }

    @Test
    public void theWaitCountsDownAndEndsOnTimeOrOnAHelpersPush() throws Exception {
        // A hot word is tapped instead of typing, and its intent carries isHotSearch true.
        SearchPersonActivity screen = askScreen();
        TextView hotWord = (TextView) ((ViewGroup) screen.findViewById(R.id.hot_word_search)).getChildAt(0);
        hotWord.performClick();
        settle();
        Intent toWait = nextStarted();
        assertTrue(toWait.getBooleanExtra("isHotSearch", false));
        final SearchPersonLoadingActivity wait = open(toWait);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is over once the countdown text ends with 秒, which shows the screen has
                // started counting.
                return text(wait.getWindow().getDecorView(), R.id.tv_count_down).endsWith("秒");
            }
        });
        assertTrue(text(wait.getWindow().getDecorView(), R.id.tv_name).length() > 0);
        // Eight seconds of looper time run the countdown out with no helper, so the results screen
        // opens with flag false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent toResults = nextStarted();
        assertEquals(SearchPersonResultActivity.class.getName(), toResults.getComponent().getClassName());
        assertEquals(hotWord.getText().toString(), toResults.getStringExtra("title"));
        assertFalse(toResults.getBooleanExtra("flag", false));

        // a helper answering (push 4006) ends the wait at once
        open(ask(screen, "工作压力太大了"));
        // Push 4006 while the second wait is open starts the results screen at once, this time
        // with flag true.
        push(new Intent().putExtra("type", 4006).putExtra("response_uid", "1002"));
        toResults = nextStarted();
        assertEquals(SearchPersonResultActivity.class.getName(), toResults.getComponent().getClassName());
        assertTrue(toResults.getBooleanExtra("flag", false));
    }

    @Test
    public void theResultsShowEachSectionOpenItsScreensAndPutNewHelpersOnTop() throws Exception {
        Intent toWait = ask(askScreen(), "失恋了怎么走出来");
        open(toWait);
        // Forty seconds of looper time run the countdown out, so the waiting screen starts the
        // results screen on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        SearchPersonResultActivity results = open(nextStarted());
        // The expected sections come from the response the waiting screen was given, so each list
        // is checked against the same data.
        JSONObject data = new JSONObject(toWait.getStringExtra("response")).getJSONObject("data");

        ListView people = (ListView) results.findViewById(R.id.lv_person);
        assertEquals(data.getJSONObject("subListener").getJSONArray("list").length(), people.getAdapter().getCount());
        assertTrue(people.getAdapter().getCount() > 1);
        // shownRow scrolls and settles so the row is on screen with a size, as tapShown requires.
        tapShown(shownRow(people, 1).findViewById(R.id.rl_item));
        assertEquals(data.getJSONObject("subListener").getJSONArray("list").getJSONObject(1).getString("uid"), nextStarted().getStringExtra("uid"));

        tapShown(results.findViewById(R.id.rl_secretary));
        Intent secretary = nextStarted();
        // The secretary entry opens a chat of type "11" with the first seeded search secretary.
        assertEquals("11", secretary.getStringExtra("type"));
        assertEquals(backend.store().all("search_secretary").get(0).getString("uid"), secretary.getStringExtra("uid"));

        ListView stations = (ListView) results.findViewById(R.id.lv_fm);
        assertEquals(data.getJSONArray("fm").length(), stations.getAdapter().getCount());
        shadowOf(stations).performItemClick(0);
        Intent station = nextStarted();
        assertEquals(PlayRecordListActivity.class.getName(), station.getComponent().getClassName());
        assertEquals(data.getJSONArray("fm").getJSONObject(0).getString("dbId"), station.getStringExtra("id"));
        assertEquals(data.getJSONArray("topic").length(), ((ListView) results.findViewById(R.id.lv_topic)).getAdapter().getCount());

        // a listener who answers later (push 4006) comes first
        JSONObject helper = backend.user("8003");
        JSONObject profile = backend.store().first("listener_profiles", "uid", "8003");
        // The push carries the whole listener card as strings, the picture as a JSON string; push
        // idles the looper so the list is updated before the check.
        push(new Intent().putExtra("type", 4006).putExtra("response_uid", "8003").putExtra("user_type", "1")
                .putExtra("username", helper.getString("username")).putExtra("sex", helper.getString("sex"))
                .putExtra("age", helper.getString("age")).putExtra("isV", helper.getString("isV"))
                .putExtra("pic", helper.getJSONObject("pic").toString()).putExtra("introduce", helper.getString("introduce"))
                .putExtra("tag", profile.getString("tag")).putExtra("rank", profile.getString("rank"))
                .putExtra("callTime", profile.getString("callTime")).putExtra("miniCharge", profile.getString("miniCharge"))
                .putExtra("labelCount", "0").putExtra("label", "").putExtra("labelColor", "").putExtra("remark", ""));
        assertEquals("8003", ((ListenerEntity) people.getAdapter().getItem(0)).getUid());
    }

    @Test
    public void aListenerHearsASeekersQuestionAndAnswersItOnce() throws Exception {
        Intent toWait = ask(askScreen(), "婚后总是吵架怎么办");
        String uniCode = new JSONObject(toWait.getStringExtra("response")).getJSONObject("data").getString("uniCode");
        String seeker = Account.getInstance().getUid();

        signIn("listener-8001-device");
        // The device id alone decides the account, and listener-8001-device must sign in as 8001.
        assertEquals("8001", Account.getInstance().getUid());
        Intent question = new Intent().putExtra("type", 4004).putExtra("uid", seeker).putExtra("username", "寻光的人")
                .putExtra("uniCode", uniCode).putExtra("subContent", "婚后总是吵架怎么办");
        push(question);
        // The question push shows a dialog with the question text; confirming it posts a response
        // naming the listener as serve_uid and the seeker as uid.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("婚后总是吵架怎么办", text(dialog.getWindow().getDecorView(), R.id.tv_message));
        dialog.findViewById(R.id.tv_confirm).performClick();
        settle();
        JSONObject answer = backend.store().where("search_responses", "uniCode", uniCode).get(0);
        assertEquals("8001", answer.getString("serve_uid"));
        assertEquals(seeker, answer.getString("uid"));
        assertEquals("响应成功，请等待对方联系您", ShadowToast.getTextOfLatestToast());

        // The same push is sent again; a second confirm is refused with a toast, and only one
        // response row stays for the uniCode.
        push(question);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        settle();
        assertEquals("您已经响应过该求助了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.store().where("search_responses", "uniCode", uniCode).size());
    }
}
