/*
 * Holds one user's combo settings as string flags and prices, and syncs them with two server
 * endpoints. getComboInfo posts a uid and fills validation, isCall, isText and the three text
 * prices from the response's data object, then hands them to the listener. setComboInfo posts the
 * flags and prices currently held, under the logged-in account's uid, and refreshes isCall,
 * isText, cost and name from the reply. Callers must set flags and prices through the setters
 * before calling setComboInfo, because it sends whatever the fields hold at that moment. dealName
 * derives a display name from the two flags.
 */
package com.app.pinealgland.mine.activity.model;

import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.interfaces.OnPostListener;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComboModel {

    private String cost;
    private String validation;
    private String isCall;
    private String isText;
    private String name;
    private String textPrice1;
    private String textPrice2;
    private String textPrice3;

    public String getCost() {
        return cost;
    }

    public String getName() {
        return name;
    }

    public String getValidation() {
        return validation;
    }

    public void setTextPrice1(String textPrice1) {
        this.textPrice1 = textPrice1;
    }

    public void setTextPrice2(String textPrice2) {
        this.textPrice2 = textPrice2;
    }

    public void setTextPrice3(String textPrice3) {
        this.textPrice3 = textPrice3;
    }

    public String getIsCall() {
        return isCall;
    }

    public void setIsCall(String isCall) {
        this.isCall = isCall;
    }

    public String getIsText() {
        return isText;
    }

    public void setIsText(String isText) {
        this.isText = isText;
    }

    /**
     * 该接口用于察看是否有套餐功能，和套餐设置信息
     *
     * @param uid
     * @param onPostListener
     */
    public void getComboInfo(String uid, final OnPostListener onPostListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/package/getPackage", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject obj) {
                try {
                    JSONObject jsonObject = obj.getJSONObject("data");
                    // validation is read without a has() check, so a data object lacking it throws
                    // JSONException and ends in onFail. The other keys are optional and keep their
                    // previous values when absent.
                    validation = jsonObject.getString("validation");
                    if (jsonObject.has("isCall")) {
                        isCall = jsonObject.getString("isCall");
                    }
                    if (jsonObject.has("isText")) {
                        isText = jsonObject.getString("isText");
                    }
                    if (jsonObject.has("textPrice1")) {
                        textPrice1 = jsonObject.getString("textPrice1");
                    }
                    if (jsonObject.has("textPrice2")) {
                        textPrice2 = jsonObject.getString("textPrice2");
                    }
                    if (jsonObject.has("textPrice3")) {
                        textPrice3 = jsonObject.getString("textPrice3");
                    }
                    // The listener gets six strings in this fixed order, and ComboPresenter reads
                    // them by position: index 0 validation, 1 isCall, 2 isText, 3 to 5 the text
                    // prices.
                    onPostListener.onSuccess(validation, isCall, isText, textPrice1, textPrice2, textPrice3);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onPostListener.onFail(e.getMessage());
                }
            }

            @Override
            protected void onFail(Throwable throwable, String code, String msg) {
                // On a request failure only the message reaches the listener; the throwable and
                // code are dropped.
                onPostListener.onFail(msg);
            }
        });
    }


    /**
     * 该接口用于用户设置套餐
     *
     * @param onPostListener
     */
    public void setComboInfo(final OnPostListener onPostListener) {
        Map<String, String> map = new HashMap<String, String>();
        // The uid comes from the Account singleton, not from a parameter, unlike getComboInfo.
        map.put("uid", Account.getInstance().getUid());
        map.put("isText", isText);
        map.put("isCall", isCall);
        map.put("textPrice1", textPrice1);
        map.put("textPrice2", textPrice2);
        map.put("textPrice3", textPrice3);

        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/package/setPackage", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject obj) {
                // Stays null when the reply has no newPackage key. onSuccess(newPackage) then
                // passes a one-element array holding null, which the presenter treats as "not 1"
                // and closes the screen.
                String newPackage = null;
                try {
                    JSONObject jsonObject = obj.getJSONObject("data");
                    if (jsonObject.has("newPackage")) {
                        newPackage = jsonObject.getString("newPackage");
                    }
                    if (jsonObject.has("isCall")) {
                        isCall = jsonObject.getString("isCall");
                    }
                    if (jsonObject.has("isText")) {
                        isText = jsonObject.getString("isText");
                    }
                    if (jsonObject.has("cost")) {
                        cost = jsonObject.getString("cost");
                    }
                    if (jsonObject.has("name")) {
                        name = jsonObject.getString("name");
                    }
                    // Only newPackage is reported; the refreshed cost and name are read later
                    // through the getters.
                    onPostListener.onSuccess(newPackage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onPostListener.onFail(e.getMessage());
                }
            }

            @Override
            protected void onFail(Throwable throwable, String code, String msg) {
                onPostListener.onFail(msg);
            }
        });
    }

    /**
     * 套餐名称
     */
    public void dealName() {
        // "1" means enabled. Example: isCall "1" and isText "0" skips the first branch and yields
        // the call-only name. If neither flag is "1", name keeps its previous value, for instance
        // one set by the server reply.
        if ("1".equals(isCall) && "1".equals(isText)) {
            name = "通话套餐+文字套餐";
        } else if ("1".equals(isCall)) {
            name = "通话套餐";
        } else if ("1".equals(isText)) {
            name = "文字套餐";
        }
    }

}
