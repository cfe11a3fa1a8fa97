/*
 * Drives the app under Robolectric from its launcher screen to a signed-in account, then records
 * what is on screen. The single test starts the backend and fixes the device's ANDROID_ID before
 * building the launcher activity. It then loops: it advances the main looper, builds whichever
 * activity was started last, and taps the guide's start button when that screen has one. The loop
 * stops once Account reports a sign-in or 20 seconds of wall time pass. The current activity's
 * decor view is then drawn into a PNG, and printText walks the views to print their visible text.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.pinealgland.entity.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README: "Start the app"): with the backend stand-in
 * running, starts the manifest's launcher, follows the screens it opens (tapping through the
 * guide on a first run) until sign-up finishes, then writes target/screen.png and prints the
 * screen's visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // Set before any activity starts, so anything the app reads from ANDROID_ID has the same
        // value on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device-1");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives create, start, resume and visible; screen is replaced by each later
        // screen and is the one captured at the end.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !Account.getInstance().isLogined()) {
            // idleFor advances the looper clock by 100 ms, so posted delayed work such as splash
            // timers fires; the sleep below gives other threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Started activities are only recorded by the shadow, not run, so each one is built by
            // hand here; one intent is taken per pass.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Screens without the guide button return null here; on the guide it is forced
                // visible and tapped to move a first run on.
                View start = screen.findViewById(R.id.btn_guide_start);
                if (start != null) {
                    start.setVisibility(View.VISIBLE);
                    start.performClick();
                }
            }
            Thread.sleep(50);
        }
        // the first screen's own requests answer in real time
        for (long shown = System.currentTimeMillis() + 2000; System.currentTimeMillis() < shown; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = screen.getWindow().getDecorView();
        // Width and height come from the decor view's last layout; a view never laid out would
        // give zero and make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + screen.getClass().getSimpleName()
                + ", signed in as uid " + Account.getInstance().getUid());
        printText(root);
    }

    private static void printText(View view) {
        // isShown is false if this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
