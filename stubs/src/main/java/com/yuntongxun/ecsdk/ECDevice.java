// Stand-in for the Yuntongxun VoIP SDK's ECDevice, which can't be had here: no network; init, login, logout and user state are answered locally on the main thread.
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ECDevice {

    public enum ECConnectState {
        CONNECT_FAILED, CONNECT_SUCCESS
    }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnGetUsersStateListener {
        void onGetUsersState(ECError error, ECUserState... states);
    }

    private static boolean sInitialized = false;
    private static String sLoginUserId;
    private static PendingIntent sPendingIntent;
    private static OnECDeviceConnectListener sConnectListener;
    private static ECVoIPCallManager sCallManager = new ECVoIPCallManager();
    private static ECVoIPSetupManager sSetupManager = new ECVoIPSetupManager();
    private static Handler sMainHandler;

    private ECDevice() {
    }

    private static void post(Runnable runnable) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sMainHandler.post(runnable);
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Initialisation here always succeeds and onError is never called, unlike the SDK, which can
     * fail to initialise.
     */
    public static void initial(Context context, final InitListener listener) {
        sInitialized = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    public static void unInitial() {
        sInitialized = false;
        sLoginUserId = null;
        sPendingIntent = null;
        sConnectListener = null;
    }

    public static void setPendingIntent(PendingIntent pendingIntent) {
        sPendingIntent = pendingIntent;
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        sConnectListener = listener;
    }

    /**
     * The parameters are never checked, and success (code 200) is always reported, unlike the SDK,
     * which logs in with its server and can fail; with no connect listener set, nothing is
     * reported at all.
     */
    public static void login(ECInitParams params) {
        sLoginUserId = params.getUserid();
        final OnECDeviceConnectListener listener = sConnectListener;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConnect();
                listener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200, ""));
            }
        });
    }

    public static void logout(final OnLogoutListener listener) {
        sLoginUserId = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

    /**
     * A user counts as online when this device is logged in with that account.
     */
    public static void getUsersState(String[] users, final OnGetUsersStateListener listener) {
        final ECUserState[] states = new ECUserState[users.length];
        for (int i = 0; i < users.length; i++) {
            boolean online = sLoginUserId != null && sLoginUserId.equals(users[i]);
            states[i] = new ECUserState(online, ECDeviceType.ANDROID_PHONE);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGetUsersState(new ECError(200, ""), states);
            }
        });
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return sCallManager;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return sSetupManager;
    }
}
