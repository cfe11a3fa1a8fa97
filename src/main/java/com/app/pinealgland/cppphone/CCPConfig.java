package com.app.pinealgland.cppphone;

import com.yuntongxun.ecsdk.ECInitParams;

/**
 * 云通讯 VoIP 配置. The app key and token are fixed; the account fields are filled from the signed-in
 * user (MsgFragment, ReLoginHelper) before SDKCoreHelper logs in.
 */
public class CCPConfig {
    public static String App_ID = "YOUR_YTX_APP_ID";
    public static String App_Token = "YOUR_YTX_APP_TOKEN";

    public static String VoIP_ID;
    public static String VoIP_PWD;
    public static String Sub_Account;
    public static String Sub_Token;
    public static String Sub_Name;
    public static String THUMB;

    /**
     * SDKCoreHelper falls back to NORMAL_AUTH when the server rejects this.
     */
    public static ECInitParams.LoginAuthType LoginType = ECInitParams.LoginAuthType.PASSWORD_AUTH;
}
