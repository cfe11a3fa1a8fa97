/*
 * Starts a WeChat payment for a prepay id. The constructor registers the app id with WeChat. pay
 * fills a PayReq with that id, the partner id, a nonce and the current time in seconds, signs it
 * with an MD5 over those fields plus the key, and hands it to WeChat.
 */
package com.app.pinealgland.weixinpay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.app.pinealgland.bankpay.Md5Algorithm;

import java.util.Random;

/**
 * 微信支付帮助类. Sends the server's prepay id to WeChat; the answer comes back through
 * wxapi.WXPayEntryActivity.
 */
public class WeixinPayHelper {

    public static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
    private static final String API_KEY = "YOUR_WX_API_KEY";

    private IWXAPI api;

    public WeixinPayHelper(Context context) {
        // The app must be registered with WeChat before sendReq in pay can reach it.
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    public void pay(String prepayId) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // The nonce is the MD5 of a random number from 0 to 9999.
        req.nonceStr = getNonceStr();
        // Seconds since the epoch, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 参数按字母顺序拼接后加上密钥做 MD5
        String content = "appid=" + req.appId
                + "&noncestr=" + req.nonceStr
                + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId
                + "&prepayid=" + req.prepayId
                + "&timestamp=" + req.timeStamp
                + "&key=" + API_KEY;
        // The sign covers exactly the six fields set above, so it must be rebuilt if any of them
        // changes.
        req.sign = Md5Algorithm.getInstance().md5(content).toUpperCase();
        api.sendReq(req);
    }

    private String getNonceStr() {
        return Md5Algorithm.getInstance().md5(String.valueOf(new Random().nextInt(10000)));
    }
}
