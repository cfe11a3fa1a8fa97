package com.app.pinealgland.bankpay;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON and signing-string helpers for bank-card payment.
 */
public class BaseHelper {

    /**
     * Field names become the keys; null fields are left out.
     */
    public static String toJSONString(Object obj) {
        return new Gson().toJson(obj);
    }

    /**
     * Text that is not a JSON object gives an empty object.
     */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * The non-empty parameters except sign, sorted by name and joined as "k1=v1&k2=v2"; this is
     * the text that gets signed.
     */
    public static String sortParam(PayOrder order) {
        JSONObject json = string2JSON(toJSONString(order));
        List<String> keys = new ArrayList<>();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (!"sign".equals(key) && !TextUtils.isEmpty(json.optString(key))) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(json.optString(key));
        }
        return sb.toString();
    }
}
