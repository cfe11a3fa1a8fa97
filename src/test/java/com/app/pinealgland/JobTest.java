package com.app.pinealgland;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.data.service.AudioPlayService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the backend stand-in, a signed-in start, and waiting on the app. */
public abstract class JobTest {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    private static final ExecutorService ONE_AT_A_TIME = Executors.newSingleThreadExecutor();

    /**
     * The app's one AsyncHttpClient hands every request the same HttpContext, so two requests at
     * once can take each other's connection and one fails with "Connection has been shut down"
     * (the library's fault, seen on loaded machines); here they go one at a time. Set once the
     * test's sandbox is up, as the client's TLS set-up needs its security providers.
     */
    @Before
    public void oneRequestAtATime() {
        HttpClient.asyncClient.setThreadPool(ONE_AT_A_TIME);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the app's pending requests and posts finish (half a second of main-looper turns). */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The activity the app asked to start last, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen and returns its intent. */
    public static Intent started() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = nextStarted();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The list's row at this position as the list lays it out on screen, scrolled to first. */
    public static View shownRow(AbsListView list, int position) throws Exception {
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The first view, this one or under it, whose text is the label, or null. */
    public static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the service of this type that the app asked for, as the system would, and returns it. */
    public static <T extends Service> T startedService(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Screens that bind the audio player service get the service's real binder. */
    public static void bindAudioPlayService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayService.class),
                Robolectric.buildService(AudioPlayService.class).create().get().onBind(new Intent()));
    }

    /** Delivers a system notice (from uid 10000, named 系统通知) with this text and info to the signed-in user. */
    public static void receiveSystemNotice(String text, String info) {
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        notice.setFrom("10000");
        notice.addBody(new TextMessageBody(text));
        notice.setAttribute("name", "系统通知");
        notice.setAttribute("info", info);
        EMChatManager.getInstance().receiveMessage(notice);
    }

    /** What a device has: the id the app signs up with. */
    public static void giveDeviceId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Starts the main screen the way the launcher does after its guide, on this device id, and
     * waits until the device's sign-up has signed the account in.
     */
    public static MainActivity signIn(String deviceId) throws Exception {
        giveDeviceId(deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isNeedLogin", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Account.getInstance().isLogined();
            }
        });
        settle();
        return main;
    }

    /**
     * Signs in on the seeded device of this uid, as a fresh start on that device: the account's
     * user row cached for an earlier test's device (a static of this JVM) is dropped, to be read
     * again, and the account is waited for until it is that user. A sign-up lost on a connection
     * the HTTP client shut down is started again, at most twice.
     */
    public static MainActivity signInAs(String device, String uid) throws Exception {
        for (int attempt = 1; ; attempt++) {
            java.lang.reflect.Field user = Account.class.getDeclaredField("user");
            user.setAccessible(true);
            user.set(Account.getInstance(), null);
            MainActivity main = signIn(device);
            for (int i = 0; i < 250 && !uid.equals(Account.getInstance().getUid()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            if (uid.equals(Account.getInstance().getUid())) {
                return main;
            }
            assertTrue("not signed in as " + uid, attempt < 3);
        }
    }

    /**
     * Robolectric's media player, like a device's, refuses calls in the wrong state (preparing
     * with no source); every source plays as a clip of this length. Returns the players the app
     * makes from now on.
     */
    public static List<MediaPlayer> mediaPlaysFor(final int millis) {
        final List<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
                made.add(player);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(millis, 0);
            }
        });
        return made;
    }

    /**
     * Taps a control as a user can: only when it shows on screen (it and every parent visible,
     * attached to a window) with a width and a height, and fails the test otherwise.
     */
    public static void tapShown(View control) {
        assertTrue("can't be tapped, as it doesn't show: " + control + " (" + control.getWidth() + "x" + control.getHeight() + ")",
                control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        control.performClick();
    }

    /** Taps, through tapShown, the control on the screen that says the word, and fails if none says it. */
    public static void tapShownWord(Activity screen, String word) {
        View control = find(screen.findViewById(android.R.id.content), word);
        assertTrue("nothing on screen says " + word, control != null);
        tapShown(control);
    }

    /** Starts the activity the intent names, as the app would, through its resume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
