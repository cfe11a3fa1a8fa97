package com.app.pinealgland.alipay;

import android.text.TextUtils;

/**
 * Alipay's answer "resultStatus={9000};memo={..};result={..}", read into its status and memo.
 */
public class Result {

    private String resultStatus;
    private String memo;

    public Result(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
    }

    /**
     * Returns the text between "key={" and the next "}", or null when either is missing. For
     * "resultStatus={6001};memo={x}" and resultStatus, the result is "6001". A value that contains
     * "}" is cut short at it.
     */
    private String getValue(String rawResult, String key) {
        if (rawResult == null) {
            return null;
        }
        String prefix = key + "={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = rawResult.indexOf("}", start);
        if (end < 0) {
            return null;
        }
        return rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * The text shown to the user for this answer.
     */
    public String getResult() {
        // Known statuses win over the memo, and the generic text is used only when there is no
        // memo.
        if ("9000".equals(resultStatus)) {
            return "支付成功";
        } else if ("8000".equals(resultStatus)) {
            return "支付结果确认中";
        } else if ("6001".equals(resultStatus)) {
            return "支付已取消";
        } else if ("6002".equals(resultStatus)) {
            return "网络连接出错";
        } else if (!TextUtils.isEmpty(memo)) {
            return memo;
        }
        return "支付失败";
    }
}
