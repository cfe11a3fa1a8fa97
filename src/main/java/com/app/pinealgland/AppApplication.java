/*
 * Process-wide application object that sets up shared services and holds state the screens share.
 * onCreate reads the package version, builds the Dagger component, starts the database and the
 * patch manager, sets up the IM helpers, and registers a lifecycle callback that marks screens
 * visible on resume. Beyond that it is a shared store: many public static fields hold settings,
 * call and invite state that screens read and write directly. ChatActivity writes chatingUid while
 * a chat is in front. getRemark fills userRemarkMap from the server, and logOutApp finishes every
 * screen through AppManager and stops the message service.
 */
package com.app.pinealgland;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.alipay.euler.andfix.patch.PatchManager;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.AudioEntity;
import com.app.pinealgland.entity.SearchPersonEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.http.HttpUrl;
import com.app.pinealgland.im.IMHXSDKHelper;
import com.app.pinealgland.im.ImHelper;
import com.app.pinealgland.im.logic.ExpressHelper;
import com.app.pinealgland.injection.component.ApplicationComponent;
import com.app.pinealgland.injection.component.DaggerApplicationComponent;
import com.app.pinealgland.injection.module.ApplicationModule;
import com.app.pinealgland.service.ReceiveMsgService;
import com.app.pinealgland.umeng.UMengPush;
import com.app.pinealgland.utils.ReLoginHelper;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: holds the state the screens share and sets up the SDKs at start.
 */
public class AppApplication extends Application {

    /**
     * Set to this instance at the start of onCreate; getApp returns null until then.
     */
    private static AppApplication sApp;
    /**
     * Set to true by activityResumed, which the lifecycle callback registered in onCreate calls
     * each time any screen resumes; read through isActivityVisible.
     */
    private static boolean sActivityVisible;

    public static int VERSION_CODE;
    public static String VERSION_NAME = "";

    public static MainActivity mainActivity;
    public static ImHelper imHemper;
    public static PatchManager mPatchManager;

    public static boolean isConnected = true;
    public static boolean isNoPic;
    public static boolean isSubUser;
    public static boolean isWaiting;
    public static boolean isCalling;
    public static boolean isCall;

    public static String goldNum = "0";
    public static String isAgent = "0";
    public static String appSort = "1";
    public static int listenerType = 1;
    public static AudioEntity entity;
    public static Drawable topicBackgound;

    public static String[] new_listnerTopicRequest;
    public static String[] new_listnerTopicRequest_value;
    public static String[] listnerTopicRequest;
    public static String[] listnerTopicRequest_value;
    public static String[] listnerTopicRequest_variate;
    public static String[] listnerTopicUnrequest;
    public static String[] listnerTopicUnrequest_value;
    public static String[] listnerTopicFilter;
    public static String[] homePageTheme;
    public static String[] homePageTheme_value;
    public static String[] homePageTheme_picture;

    public static String isIMAudit = "0";
    public static String isGuideBuyOpen = "0";
    public static String isGuideBuyNormalOpen = "0";
    public static String guideBuyLimit = "0";
    public static String guideBuyText = "";
    public static String isGuideBuyOpenLimitNum1 = "0";
    public static String isGuideBuyOpenLimitNum2 = "0";
    public static String randomFindLimitCount = "0";
    public static String randomFindLimitMoney = "0";
    public static String randomFindReceiveStayTime = "0";
    public static String live_min_price = "0";
    public static String live_reward_min_price = "0";
    public static String demand_min_price = "0";
    public static String live_advance_time = "0";

    /**
     * The reference is final, so every caller shares this one Bundle and can only change its
     * contents.
     */
    public static final Bundle inviteBundle = new Bundle();
    /** Seconds an invitation stays valid without asking the server again. */
    public static long inviteTimeVal;
    /** When the invitation came, in seconds. */
    public static long inviteReceivedTime;

    public static String lastChatUid;
    /**
     * ChatActivity sets this to its uid in onResume and to null in onDestroy.
     */
    public static String chatingUid;
    public static String uniCode;
    public static String callOrder;
    public static String recordId;
    public static String guanggao_pic;
    public static String guanggao_url;
    public static String bank_MD5;

    public static int subUserCount;
    public static List<String> subUserNameList = new ArrayList<>();
    public static List<SearchPersonEntity> userExtend = new ArrayList<>();
    public static long im_relogin_last_time;

    /** uid → the remark name the user gave that uid. */
    public Map<String, String> userRemarkMap = new HashMap<>();

    /** Runs after every sign-in: the setup that needs the signed-in user. */
    public Account.LoginCallBack mLoginCallBack = new Account.LoginCallBack() {
        @Override
        public void onSuccess() {
            // Device setup runs before push registration, and both run again on every successful
            // sign-in.
            ReLoginHelper.tryInitCCPDevice();
            new UMengPush(AppApplication.this).initPushMessage();
        }

        @Override
        public void onFail(String msg) {
            // A failed sign-in only writes the message to the log under MyLog's tag; nothing is
            // retried here.
            MyLog.e("login failed: " + msg);
        }
    };

    private ApplicationComponent mApplicationComponent;

    public static AppApplication getApp() {
        return sApp;
    }

    /**
     * Casts the given context's application context to this class.
     */
    public static AppApplication get(Context context) {
        return (AppApplication) context.getApplicationContext();
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static void activityResumed() {
        sActivityVisible = true;
    }

    public static void activityPaused() {
        sActivityVisible = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        // If the package lookup fails, VERSION_CODE stays 0, VERSION_NAME keeps its initial value,
        // and start-up goes on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION_CODE = info.versionCode;
            VERSION_NAME = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The component is built once here and handed out by getApplicationComponent, which
        // returns null if called before this line has run.
        mApplicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();
        // ActiveAndroid must be initialized before any of its models are saved or queried.
        ActiveAndroid.initialize(this);
        // The patch manager is initialized with VERSION_NAME, so it must come after the package
        // info is read above; loadPatch then applies the patches it has stored.
        mPatchManager = new PatchManager(this);
        mPatchManager.init(VERSION_NAME);
        mPatchManager.loadPatch();
        // The IM SDK helper is set up first; after it, the shared ImHelper instance is kept in
        // imHemper and ExpressHelper is given the context.
        IMHXSDKHelper.getInstance().onInit(this);
        imHemper = ImHelper.getInstance();
        ExpressHelper.initTipStr(this);
        // Only onActivityResumed does work; the other callbacks are empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activityResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public ApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * Fetches the remark names the signed-in user gave others into userRemarkMap.
     */
    public void getRemark() {
        // The request carries only the signed-in uid, and the reply arrives later on the HTTP
        // callback, so userRemarkMap is not yet filled when this method returns.
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(HttpUrl.GET_REMARK, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    // A reply without a data array throws before clear, so the old remarks stay; a
                    // bad item partway through leaves only the items read before it.
                    JSONArray list = response.getJSONArray("data");
                    userRemarkMap.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // Each item maps toUid to name; when a toUid appears twice, the later name
                        // wins, so items (toUid "7", name "A") then (toUid "7", name "B") leave
                        // "7" mapped to "B".
                        userRemarkMap.put(item.getString("toUid"), item.getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a failed request the map keeps its previous contents.
            @Override
            protected void onFail(Throwable throwable, String errCode, String msg) {
            }
        });
    }

    /**
     * Closes every screen and stops the message service, which signs the IM out.
     */
    public void logOutApp() {
        AppManager.getInstance().exit();
        stopService(new Intent(this, ReceiveMsgService.class));
    }
}
