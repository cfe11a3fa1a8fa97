/*
 * Holds one course album, loaded by getSpecialInfo from the album id and the current user's uid. A
 * load reports in order: onLoading, then onCancelLoading, then either onRefresh or onRefreshFail.
 * The getters return null (or an empty lesson list) until a load succeeds. After that, they return
 * the latest response's values.
 */
package com.app.pinealgland.activity.model;

import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.http.HttpUrl;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A course album: its lesson count, how many bought it, whether the current user bought it
 * (isPayment "1") and its lessons in play order.
 */
public class SpecialDetailsModel {
    /**
     * Fixed at construction and sent as "id" on every load.
     */
    private String id;
    /**
     * count, saleNum and isPayment are kept as the server's strings and stay null until a response
     * is parsed.
     */
    private String count;
    private String saleNum;
    private String isPayment;
    /**
     * Starts empty and is replaced as a whole by a load; it is never appended to.
     */
    private List<ZhiboInfo> zhiboInfos = new ArrayList<>();

    public SpecialDetailsModel(String id) {
        this.id = id;
    }

    public String getCount() {
        return count;
    }

    public String getSaleNum() {
        return saleNum;
    }

    public String getIsPayment() {
        return isPayment;
    }

    /**
     * Changes the flag locally; the next getSpecialInfo overwrites it with the server's value.
     */
    public void setIsPayment(String isPayment) {
        this.isPayment = isPayment;
    }

    public List<ZhiboInfo> getZhiboInfos() {
        return zhiboInfos;
    }

    /**
     * 点播详情
     */
    public void getSpecialInfo(final OnRefreshView refreshView) {
        refreshView.onLoading();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(HttpUrl.SPECIAL_DETAILS, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Loading is cancelled before parsing, so the spinner goes away whether parsing
                // then succeeds or fails.
                refreshView.onCancelLoading();
                try {
                    JSONObject data = response.getJSONObject("data");
                    // These three fields are assigned before the lesson array is read. If
                    // "zhiboInfos" is missing, they hold the new values while zhiboInfos keeps the
                    // old list, and onRefreshFail fires.
                    count = data.getString("count");
                    saleNum = data.getString("saleNum");
                    isPayment = data.getString("isPayment");
                    // Lessons go into a fresh list that is swapped in only after all parse, so a
                    // failure partway leaves the previous list intact.
                    List<ZhiboInfo> list = new ArrayList<>();
                    JSONArray jsa = data.getJSONArray("zhiboInfos");
                    for (int i = 0; i < jsa.length(); i++) {
                        ZhiboInfo info = new ZhiboInfo();
                        info.parse(jsa.getJSONObject(i));
                        list.add(info);
                    }
                    zhiboInfos = list;
                    refreshView.onRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshView.onRefreshFail();
                }
            }

            @Override
            protected void onFail(Throwable throwable, String errCode, String msg) {
                refreshView.onCancelLoading();
                refreshView.onRefreshFail();
            }
        });
    }

    public interface OnRefreshView {
        void onRefresh();

        void onRefreshFail();

        void onLoading();

        void onCancelLoading();
    }

    /**
     * One lesson of the album. isFree "1" plays without buying the album, "0" needs the album.
     */
    public static class ZhiboInfo {
        private String id;
        private String title;
        private String pic;
        private String aipaiUrl;
        private String isFree;
        private String recordedTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getAipaiUrl() {
            return aipaiUrl;
        }

        public String getIsFree() {
            return isFree;
        }

        public String getRecordedTime() {
            return recordedTime;
        }

        public void parse(JSONObject jso) throws JSONException {
            // id, title, pic and recordedTime are optional and stay null when absent. aipaiUrl and
            // isFree are required: either one missing throws, which fails the whole album load.
            if (jso.has("id"))
                id = jso.getString("id");
            if (jso.has("title"))
                title = jso.getString("title");
            if (jso.has("pic"))
                pic = jso.getString("pic");
            aipaiUrl = jso.getString("aipaiUrl");
            isFree = jso.getString("isFree");
            if (jso.has("recordedTime"))
                recordedTime = jso.getString("recordedTime");
        }
    }
}
