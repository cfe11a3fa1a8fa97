/*
 * Builds a signed bank-card payment order, serializes it to JSON and passes it to
 * MobileSecurePayer, then turns the result message that comes back into listener callbacks. The
 * constructor must create the result Handler before pay is called. pay builds the order through
 * constructPreCardPayOrder, which adds the time stamps, the risk-item JSON from constructRiskItem
 * and an MD5 signature. The Handler parses ret_code and ret_msg from the reply and calls onSucceed
 * or onFailed.
 */
package com.app.pinealgland.bankpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.entity.Account;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package com.app.pinealgland.bankpay.
 * <p><b>Note:</b> 银行卡支付帮助类.</p>
 */
public class BankCardPayHelper {
    private BankCardPayListener mBankCardPayListener;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that builds this helper, and results are handled on that thread.
     */
    private Handler mHandler = null;
    private Activity mActivity;

    public BankCardPayHelper(Activity activity, BankCardPayListener bankCardPayListener) {
        this.mActivity = activity;
        this.mBankCardPayListener = bankCardPayListener;
        mHandler = createHandler();
    }

    public void pay(String tradeName, String uid, String price, String tradeNO, String userCreate) {

        // A new payer is created for each payment, so no payer state carries over between calls.
        MobileSecurePayer msp = new MobileSecurePayer();

        PayOrder order = constructPreCardPayOrder(tradeName, uid, price, tradeNO, userCreate);
        // 获取报文字符串
        String content4Pay = BaseHelper.toJSONString(order);

        // The what value 1 passed here is the only value the result Handler reacts to; messages
        // with any other what value are ignored.
        msp.pay(content4Pay, mHandler, 1, mActivity, false);
    }

    // 对商家提交的交易信息进行处理
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String strRet = (String) msg.obj;

                switch (msg.what) {
                    case 1: {
                        // 获取交易状态码
                        JSONObject objContent = BaseHelper.string2JSON(strRet);
                        // optString returns an empty string when a key is absent, so a reply
                        // without ret_code goes to the failure branch with an empty code.
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");

                        // 成功
                        if ("0000".equals(retCode)) {
                            // 此处还应对交易签名进行验证，确保交易数据安全
                            mBankCardPayListener.onSucceed();
                        } else if ("2008".equals(retCode)) {
                            String resulPay = objContent.optString("result_pay");
                            // Under code 2008 a callback fires only when result_pay is PROCESSING,
                            // compared without regard to case; any other result_pay value ends
                            // with no listener call at all.
                            if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                                mBankCardPayListener.onFailed(objContent.optString("ret_msg") + "交易状态码：" + retCode);
                            }
                        } else { // 失败
                            mBankCardPayListener.onFailed(retMsg + "，交易状态码:" + retCode);
                        }

                    }
                    break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 构造预支付订单信息
     */
    private PayOrder constructPreCardPayOrder(String tradeName, String uid, String price, String tradeNO, String userCreate) {
        // Produces a 14-digit local-time stamp. The same formatter is used for the order time and
        // for the registration time in the risk item.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String timeString = dataFormat.format(date);


        // 基本参数
        PayOrder order = new PayOrder();
        order.setBusi_partner("101001");
        order.setNo_order(tradeNO);                    // 商户订单号
        order.setDt_order(timeString);
        order.setName_goods(tradeName);
        order.setNotify_url("http://www.app.example/app/orderReturn/quickPayment");
        order.setSign_type("MD5");
        order.setUser_id(uid);
        order.setMoney_order(price);
        // userCreate is read as whole seconds and multiplied by 1000 to get the milliseconds Date
        // expects. A non-numeric value throws NumberFormatException before the order is signed.
        order.setRisk_item(constructRiskItem(dataFormat.format(new Date(Long.parseLong(userCreate) * 1000))));
        order.setOid_partner("YOUR_OID_PARTNER");

        // 签名
        String content = BaseHelper.sortParam(order);
        // The signature is computed over the sorted parameters before setSign runs, so the sign
        // field itself is left out of the signed string. Fields changed after this line would not
        // be covered by the signature.
        String sign = Md5Algorithm.getInstance().sign(content, AppApplication.bank_MD5);

        order.setSign(sign);
        return order;
    }

    private String constructRiskItem(String userCreate) {
        JSONObject mRiskItem = new JSONObject();
        try {
            mRiskItem.put("frms_ware_category", "1999");
            mRiskItem.put("user_info_dt_register", userCreate);
            mRiskItem.put("user_info_mercht_userno", Account.getInstance().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRiskItem.toString();

    }

    public interface BankCardPayListener {

        void onSucceed();

        /**
         * @param msg
         * @Description：交易失败结果回调
         */
        void onFailed(String msg);
    }
}
