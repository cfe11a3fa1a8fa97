/*
 * Keeps one process-wide helper that starts the cloud-communication SDK, logs the configured VoIP
 * account in and tracks the connection state. init hands this object to the SDK as its init
 * listener. Once the SDK is ready, onInitialized fills the static login parameters from CCPConfig,
 * registers the incoming-call screen and this object as connect listener, and logs in. The
 * connect, disconnect and state callbacks then update mConnect, which getConnectState reads, and
 * onLogout clears the parameters and broadcasts ACTION_LOGOUT.
 */
package com.app.pinealgland.cppphone.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.pinealgland.activity.CallInActivity;
import com.app.pinealgland.cppphone.CCPConfig;
import com.app.pinealgland.cppphone.CCPErrorCode;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.utils.ToastHelper;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECDevice.ECConnectState;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;

public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener, ECDevice.OnLogoutListener {

    public static final String ACTION_LOGOUT = "com.speedtong.example.ECDemo_logout";
    private static final String TAG = "SDKCoreHelperrrrrr";

    /**
     * Static, so the parameters outlive setInstanceNull; onInitialized reuses the object while its
     * map is non-empty, and onLogout drops it so a fresh set is built on the next login.
     */
    private static ECInitParams mInitParams;

    private Context mContext;
    /**
     * Stays CONNECT_FAILED until onConnect runs or onConnectState reports a state; it is set back
     * on disconnect and logout.
     */
    private ECConnectState mConnect = ECConnectState.CONNECT_FAILED;
    private boolean mKickOff = false;

    private static SDKCoreHelper sInstance;
    /**
     * lastCheckTime and lastTimeLogin hold the epoch milliseconds of the last accepted
     * checkVoipState and login calls; starting at 0 lets the first call of each through its
     * throttle.
     */
    private static long lastCheckTime = 0;
    private static long lastTimeLogin = 0;
    private SDKCoreHelper() {
    }

    public static ECConnectState getConnectState() {
        SDKCoreHelper sdkCoreHelper = getInstance();
        return sdkCoreHelper.mConnect;
    }

    public static ECInitParams getParams() {
        return mInitParams;
    }

    public static void setParams(ECInitParams params) {
        mInitParams = params;
    }

    public static SDKCoreHelper getInstance() {
        if (sInstance == null)
            sInstance = new SDKCoreHelper();

        return sInstance;
    }

    public static void setInstanceNull() {
        sInstance = null;
    }

    public static ECVoIPCallManager getVoIPCallManager() {
        return com.yuntongxun.ecsdk.ECDevice.getECVoIPCallManager();
    }

    public static ECVoIPSetupManager getVoIPSetManager() {
        return com.yuntongxun.ecsdk.ECDevice.getECVoIPSetupManager();
    }

    /**
     * Must run before onInitialized, because that method builds the incoming-call PendingIntent
     * from mContext. If the SDK is not yet initialised, initial takes this helper and the SDK
     * later calls onInitialized or onError; otherwise onInitialized runs at once so the login
     * still happens.
     */
    public static void init(Context context) {
        SDKCoreHelper sdkCoreHelper = getInstance();
        sdkCoreHelper.mKickOff = false;
        Log.d(TAG, "[init] start regist..");
        sdkCoreHelper.mContext = context;
        if (!ECDevice.isInitialized()) {
            ECDevice.initial(context, sdkCoreHelper);
            postConnectNotify();
        } else {
            Log.d(TAG, " SDK has inited , then regist..");
            sdkCoreHelper.onInitialized();
        }
    }

    /**
     * Accepts at most one call per 3000 ms: calls at 10000 and 12500 ms leave the second ignored,
     * while one at 13000 ms goes ahead. Valid stored parameters are reused as they are; otherwise
     * onInitialized rebuilds them and logs in.
     */
    public static void login() {
        if((System.currentTimeMillis() - lastTimeLogin) >= 3000) {
            lastTimeLogin = System.currentTimeMillis();
            if(mInitParams != null && mInitParams.validate()) {
                ECDevice.login(mInitParams);
            } else {
                getInstance().onInitialized();
            }
        }
    }

    /**
     * Queries only the signed-in account's VoIP id, at most once per 10000 ms. init runs again
     * when the first state is offline on an Android phone or when no array comes back; an empty
     * array leaves the session as it is.
     */
    public static void checkVoipState(final Context context) {
        if((System.currentTimeMillis() - lastCheckTime) >= 10000 ) {
            lastCheckTime = System.currentTimeMillis();
            ECDevice.getUsersState(new String[]{Account.getInstance().getUserCpp().getVoipAccount()}, new ECDevice.OnGetUsersStateListener() {
                @Override
                public void onGetUsersState(ECError ecError, ECUserState... ecUserStates) {
                    if(ecUserStates != null && ecUserStates.length > 0) {
                        ECUserState userState = ecUserStates[0];
                        if (!userState.isOnline()
                                && userState.getDeviceType() != null
                                && userState.getDeviceType().toString().equals("ANDROID_PHONE")) {
                            // 网络掉线
                            init(context);
                        }
                    } else if(ecUserStates == null) {
                        init(context);
                    }
                }
            });
        }
    }

    /**
     * The singleton is the listener here, so onLogout clears the parameters and sends
     * ACTION_LOGOUT; the overload below gives the callback to the caller's listener instead.
     */
    public static void logout() {
        ECDevice.logout(getInstance());
    }

    public static void logout(ECDevice.OnLogoutListener onLogout) {
        ECDevice.logout(onLogout);
    }

    public static void release() {

    }

    private static void postConnectNotify() {
    }
    
    /**
     * mConnect is reset first so readers see CONNECT_FAILED until the new login reports back.
     * Because the parameters are refilled from CCPConfig on every run, a changed
     * CCPConfig.LoginType takes effect on the next call.
     */
    @Override
    public void onInitialized() {
        mConnect = ECConnectState.CONNECT_FAILED;
        if(mInitParams == null || 
              mInitParams.getInitParams() == null || mInitParams.getInitParams().isEmpty()) {
            mInitParams = ECInitParams.createParams();
        }

        mInitParams.reset();
        mInitParams.setAppKey(CCPConfig.App_ID);
        mInitParams.setToken(CCPConfig.App_Token);
        mInitParams.setUserid(CCPConfig.VoIP_ID);
        mInitParams.setPwd(CCPConfig.VoIP_PWD);
        mInitParams.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
        mInitParams.setAuthType(CCPConfig.LoginType);

        // 设置来电界面并登录
        Intent intent = new Intent(getInstance().mContext, CallInActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getInstance().mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ECDevice.setPendingIntent(pendingIntent);
        ECDevice.setOnDeviceConnectListener(this);

        if(mInitParams.validate()) {
            try {
                ECDevice.login(mInitParams);
            } catch ( Exception e )
            {

            }
        }
    }
    
    @Override
    public void onError(Exception exception) {
        // 初始化异常
        ToastHelper.toast(mContext, "云通讯异常"+ exception);
    }

    /**
     * The broadcast action is the package name plus ".inited", which tells receivers in the app
     * that the login succeeded.
     */
    @Override
    public void onConnect() {
        getInstance().mConnect = ECConnectState.CONNECT_SUCCESS;
        Intent intent = new Intent();
        intent.setAction(mContext.getPackageName() + ".inited");
        mContext.sendBroadcast(intent);
        postConnectNotify();
    }

    @Override
    public void onDisconnect(ECError error) {
        getInstance().mConnect = ECConnectState.CONNECT_FAILED;
    }

    /**
     * error is dereferenced without a check. Every code other than CONNECTING or REQUEST_SUCCESS
     * is posted to the error log; on 520019 the static CCPConfig.LoginType changes, so later
     * onInitialized runs also use normal auth.
     */
    @Override
    public void onConnectState(ECConnectState state, ECError error) {
        // 网络连接状态通知
        getInstance().mConnect = state;
        if (error.errorCode != CCPErrorCode.CONNECTING && error.errorCode != CCPErrorCode.REQUEST_SUCCESS) {
            HttpClient.postErroLog("error_code:" + error.errorCode + " msg:" + error.errorMsg, "22");
            if (error.errorCode == 520019) {
                // 强制用普通方式登录
                CCPConfig.LoginType = ECInitParams.LoginAuthType.NORMAL_AUTH;
                // 重新登录一次
                onInitialized();
            }
        }
        if (state == ECConnectState.CONNECT_FAILED) {
            if (error.errorCode == CCPErrorCode.SDK_KICKED_OFF) {
            }
        } else if (state == ECConnectState.CONNECT_SUCCESS) {
        }
    }

    /**
     * With mInitParams null, login falls back to onInitialized, which creates new parameters; the
     * broadcast is skipped if init never set a context.
     */
    @Override
    public void onLogout() {
        getInstance().mConnect = ECConnectState.CONNECT_FAILED;

        if(mInitParams != null && mInitParams.getInitParams() != null){
            mInitParams.getInitParams().clear();
        }

        mInitParams = null;
        //发送注销成功的广播
        if(mContext != null) {
            mContext.sendBroadcast(new Intent(SDKCoreHelper.ACTION_LOGOUT));
        }
    }
}
