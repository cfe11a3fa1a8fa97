package com.app.pinealgland.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.pinealgland.weixinpay.WeixinPayHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen (by this exact name) with the payment answer. errCode 0 is a payment;
 * anything else, e.g. -2 for a user who backed out, is a failure. It shows nothing and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static OnPayListener mOnPayListener;

    private IWXAPI api;

    /**
     * The last listener set gets the next answer.
     */
    public static void setOnPayListener(OnPayListener onPayListener) {
        mOnPayListener = onPayListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeixinPayHelper.APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (mOnPayListener != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                mOnPayListener.onSuccess();
            } else {
                mOnPayListener.onFail();
            }
        }
        finish();
    }

    public interface OnPayListener {
        void onSuccess();

        void onFail();
    }
}
