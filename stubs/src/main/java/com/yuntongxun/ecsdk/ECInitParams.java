// Stand-in for the Yuntongxun VoIP SDK's login parameters, which can't be had here: a map of the values set.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * validate() checks only that app key, token, user id and password are non-empty, so mode and auth
 * type may stay unset; getInitParams hands out the map itself, so changes made through it show up
 * here.
 */
public class ECInitParams {

    public enum LoginMode {
        FORCE_LOGIN
    }

    public enum LoginAuthType {
        NORMAL_AUTH, PASSWORD_AUTH
    }

    private static final String KEY_APPKEY = "appkey";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERID = "userid";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_MODE = "mode";
    private static final String KEY_AUTHTYPE = "authtype";

    private HashMap<String, Object> initParams = new HashMap<String, Object>();

    private ECInitParams() {
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void reset() {
        initParams.clear();
    }

    public void setAppKey(String appKey) {
        initParams.put(KEY_APPKEY, appKey);
    }

    public void setToken(String token) {
        initParams.put(KEY_TOKEN, token);
    }

    public void setUserid(String userid) {
        initParams.put(KEY_USERID, userid);
    }

    public void setPwd(String pwd) {
        initParams.put(KEY_PWD, pwd);
    }

    public void setMode(LoginMode mode) {
        initParams.put(KEY_MODE, mode);
    }

    public void setAuthType(LoginAuthType authType) {
        initParams.put(KEY_AUTHTYPE, authType);
    }

    String getUserid() {
        return (String) initParams.get(KEY_USERID);
    }

    public boolean validate() {
        return !TextUtils.isEmpty((String) initParams.get(KEY_APPKEY))
                && !TextUtils.isEmpty((String) initParams.get(KEY_TOKEN))
                && !TextUtils.isEmpty((String) initParams.get(KEY_USERID))
                && !TextUtils.isEmpty((String) initParams.get(KEY_PWD));
    }
}
