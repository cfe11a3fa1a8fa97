/*
 * Runs one first launch through the app's screens and then checks that a second launch skips the
 * guide. Each screen is built with Robolectric from the intent the screen before it started, so
 * the loading screen leads to the guide, then to main, where the account signs in without any
 * input from the user. Helpers from JobTest supply the device id, the queue of started intents,
 * the waiting and settling, and the backend whose users and requests are checked afterwards.
 * assertOnScreen checks that a view is really laid out inside the window, not just present in the
 * view tree.
 */
package com.app.pinealgland;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.app.pinealgland.activity.GuideActivity;
import com.app.pinealgland.activity.LoadingActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.entity.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends JobTest {

    @Test
    public void firstLaunchPassesTheGuideAndSignsInThenTheNextLaunchGoesStraightToMain() throws Exception {
        // The relaunch at the end of the test gives no new id, so it starts with the same device
        // and the state left by this first run.
        giveDeviceId("robolectric-device-1");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The test expects the loading screen to start the guide within these two simulated
        // seconds on the main looper; nextStarted is read only after that time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toGuide = nextStarted();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        guide.findViewById(R.id.btn_guide_start).performClick();
        Intent toMain = nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The main screen is built before sign-in has finished, so the test waits on the account
        // state before reading the uid.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Account.getInstance().isLogined();
            }
        });
        // The uid that was just signed in must exist as a user on the backend, and the sign-up
        // request must have gone over TLS.
        assertNotNull(backend.user(Account.getInstance().getUid()));
        assertTrue(backend.overTls("/app/user/SignupForNormal"));
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg_main_bottom_navigation_bar);
        // The bottom bar has five tabs, and the home tab is the one checked when main first opens.
        assertEquals(5, tabs.getChildCount());
        assertEquals(R.id.rb_home_page, tabs.getCheckedRadioButtonId());
        // The search box is checked only after settle(), once pending work and layout have run.
        settle();
        assertOnScreen("the home tab's search box", main.findViewById(R.id.et_search));
        bindAudioPlayService();
        main.findViewById(R.id.rb_listener).performClick();
        final RecyclerView listeners = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The listener list fills after the tab is clicked, so the test waits for adapter items
        // before it reads any laid-out rows.
        waitFor(() -> listeners.getAdapter().getItemCount() > 0);
        settle();
        assertTrue("no listener row is laid out", listeners.getChildCount() > 0);
        View first = listeners.getChildAt(0);
        View name = first.findViewById(R.id.nameLabel);
        // Row layouts name the label either nameLabel or tvUserName; whichever of the two exists
        // in the first row is the one checked.
        assertOnScreen("the first listener's name", name != null ? name : first.findViewById(R.id.tvUserName));

        // The second launch must go straight to main, because the device has already seen the
        // guide and holds an account.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Where a user would see it: some of it shows, within the window. */
    private static void assertOnScreen(String what, View view) {
        // getGlobalVisibleRect fills this rect with the part of the view that is visible in window
        // coordinates.
        Rect seen = new Rect();
        // It returns false when no part of the view is visible, and the assertion then fails with
        // that flag and the rect in its message.
        boolean shown = view.getGlobalVisibleRect(seen);
        View window = view.getRootView();
        // The visible part must also be non-empty and lie inside the root view's bounds; with a
        // 480 by 800 window, a seen rect of (0, 900, 480, 950) fails the contains check.
        assertTrue(what + " is out of sight (" + shown + ", " + seen + ")", shown && !seen.isEmpty()
                && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(seen));
    }
}
