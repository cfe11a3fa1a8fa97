/*
 * Loads click-rate data for one ad as soon as the presenter is built and shows it through
 * IPopDataView. The ad id comes from the launching Intent's AD_ID extra and is posted to the
 * server, with a progress indicator shown around the request. A response code of 0 or 200 fills
 * the title fields. Request failures and parse errors both end in onFail, which shows and logs the
 * id together with the error.
 */
package com.app.pinealgland.activity.presender;

import android.content.Intent;
import android.text.TextUtils;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.activity.view.IView;
import com.app.pinealgland.entity.PopDateEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.BasePresender;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PopularDataPresender extends BasePresender {
    /**
     * The Intent extra key holding the ad id; both the request and the failure message read it.
     */
    public static final String AD_ID = "AD_ID";

    private IPopDataView mIPopDataView;

    private Intent mIntent;

    public PopularDataPresender(IPopDataView IPopDataView, Intent intent) {
        mIPopDataView = IPopDataView;
        mIntent = intent;

        // The request starts inside the constructor, so the view must be ready to show progress
        // before the presenter is created.
        init();
    }

    public void init() {
        mIPopDataView.showProcess();
        Map<String, String> map = new HashMap<>();
        map.put("id", mIntent.getStringExtra(AD_ID));
        RequestParams requestParams = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/AD/getSaleClickrate", requestParams, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Progress is hidden before parsing, so it closes on every success path, including
                // bad codes.
                mIPopDataView.cancelProcess();
                try {
                    int code = response.getInt("code");
                    // Any other code leaves the fields unchanged and shows no message.
                    if (code == 0 || code == 200) {
                        PopDateEntity popDateEntity = PopDateEntity.objectFromData(response.getString("data"));
                        mIPopDataView.setTopTitle(popDateEntity.getTopTitle());
                        mIPopDataView.setTitle(popDateEntity.getTitle());
                        // An empty or null rate is shown as "0".
                        mIPopDataView.setClickValue(TextUtils.isEmpty(popDateEntity.getViewRate()) ? "0" : popDateEntity.getViewRate());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse onFail with null arguments, so the user still gets a
                    // toast and a log entry.
                    this.onFail(null, null, null);
                }

            }

            @Override
            protected void onFail(Throwable e, String statusCode, String errMsg) {
                mIPopDataView.cancelProcess();
                // The message joins the ad id, the error text and the status code with no
                // separators.
                mIPopDataView.showToast(mIntent.getStringExtra(AD_ID) + errMsg + statusCode);
                MyLog.e(mIntent.getStringExtra(AD_ID) + errMsg + statusCode);
            }
        });
    }

    public interface IPopDataView extends IView {

        void showProcess();

        void cancelProcess();

        void showToast(String msg);

        /**
         * 设置模块名称
         *
         * @param topTitle
         */
        void setTopTitle(String topTitle);

        /**
         * 设置 菜单项
         *
         * @param title
         */
        void setTitle(String title);

        /**
         * 设置 点击率
         *
         * @param clickRate
         */
        void setClickValue(String clickRate);

    }
}
