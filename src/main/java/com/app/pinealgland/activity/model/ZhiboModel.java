/*
 * Loads one live course or one course album by id. Both public entry points go through getEntity
 * and differ only in URL; both parse the "data" object into a LiveHomeEntity. Callbacks run in a
 * fixed order: onLoading, then onCancelLoading, then either onRefresh with the entity or
 * onRefreshFail.
 */
package com.app.pinealgland.activity.model;

import com.app.pinealgland.entity.LiveHomeEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.http.HttpUrl;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a single live course or a single course album by id, for screens opened from a system
 * message that carries only the id.
 */
public class ZhiboModel {

    /**
     * 直播详情
     */
    public void getLiveHomeEntity(OnRefreshView refreshView, String id) {
        getEntity(HttpUrl.ZHIBO_DETAILS, refreshView, id);
    }

    /**
     * 专辑详情
     */
    public void getAlbumEntity(OnRefreshView refreshView, String id) {
        getEntity(HttpUrl.ALBUM_DETAILS, refreshView, id);
    }

    private void getEntity(String url, final OnRefreshView refreshView, String id) {
        refreshView.onLoading();
        Map<String, String> map = new HashMap<>();
        // The request carries only the id, with no user id.
        map.put("id", id);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Loading is cancelled first on both success and failure, so the view's loading
                // state always ends before the result arrives.
                refreshView.onCancelLoading();
                LiveHomeEntity entity = new LiveHomeEntity();
                try {
                    // A missing "data" object or a parse error ends in onRefreshFail, and no
                    // half-parsed entity is handed to the view.
                    entity.parse(response.getJSONObject("data"));
                    refreshView.onRefresh(entity);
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
        void onRefresh(LiveHomeEntity entity);

        void onRefreshFail();

        void onLoading();

        void onCancelLoading();
    }
}
