package com.app.pinealgland.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付帮助类. Hands the order to Alipay on a worker thread and reports the answer on the main
 * thread: status 9000 is success, anything else is a failure carrying the Result.
 */
public class AplipayHelper {

    private static final int SDK_PAY_FLAG = 1;

    // 商户 PID 与收款账号
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String SELLER = "YOUR_ALIPAY_SELLER";

    private AplipayListener mAplipayListener;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    Result result = new Result((String) msg.obj);
                    if ("9000".equals(result.getResultStatus())) {
                        mAplipayListener.onSucceed();
                    } else {
                        mAplipayListener.onFailed(result);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public AplipayHelper(Activity activity, AplipayListener aplipayListener) {
        this.mAplipayListener = aplipayListener;
    }

    /**
     * @param tradeNO 服务器生成的订单号
     * @param amount  金额(元)
     */
    public void pay(String tradeNO, String amount, String subject, String body, final Activity activity) {
        final String orderInfo = getOrderInfo(tradeNO, subject, body, amount);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo, true);
                Message msg = mHandler.obtainMessage(SDK_PAY_FLAG, result);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 构造订单信息. The merchant's signing key is not in the app, so the order goes out unsigned.
     */
    private String getOrderInfo(String tradeNO, String subject, String body, String price) {
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + tradeNO + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        return orderInfo;
    }

    public interface AplipayListener {
        void onSucceed();

        void onFailed(Result result);
    }
}
