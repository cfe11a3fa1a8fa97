/*
 * Reports app opens to the server: isApkActive compares the current time with the open time last
 * stored in SharePref and, when the gap passes the minute test, stores the new time and posts the
 * account uid. getIntance lazily creates the single instance.
 */
package com.app.pinealgland.logic;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsHelper extends BaseHelper {
    private static StatisticsHelper mStatisticsHelper;
    private static final String STATISTICS_IS_APK_ONE_DAY_OPEN = "STATISTICS_IS_APK_ONE_DAY_OPEN";

    private StatisticsHelper() {

    }

    public static StatisticsHelper getIntance() {
        if (mStatisticsHelper == null) {
            mStatisticsHelper = new StatisticsHelper();

        }
        return mStatisticsHelper;
    }

    public void isApkActive() {

        long lastOpenTime = SharePref.getInstance().getLong(STATISTICS_IS_APK_ONE_DAY_OPEN);

        long nowOpenTime = System.currentTimeMillis();
        long openAgain = nowOpenTime - lastOpenTime;
        //打开间隔（按小时取余）不小于10分钟时记录并上报
        if (!getStatisticsTime(openAgain)) {
            // Stored before posting, so the next gap counts from here even if the post fails.
            SharePref.getInstance().setLong(STATISTICS_IS_APK_ONE_DAY_OPEN, nowOpenTime);
            postActive();
        }
    }





    /**
     * Returns true, meaning skip, when the gap's minutes past a whole hour are under 10: 65
     * minutes gives 5 and skips, 75 minutes gives 15 and reports; a negative gap from a clock set
     * back keeps its sign under %, so it also skips.
     */
    public boolean getStatisticsTime(long openAgain) {
        return (openAgain % (3600 * 1000) / (1000 * 60)) < 10;
    }


    private void postActive() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.service.example/app/newUser/updateLoginTime", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                MyLog.v("--" + response.toString());
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {

            }
        });
    }

}
