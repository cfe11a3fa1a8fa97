/*
 * Loads the home page data from the server, turns it into a NewHomePageEntity and hands it to the
 * caller through OnRefreshView. init must run first, because it creates the ACache and the empty
 * cacheEntity that the response handlers write into. getHomePageInfo stores the raw data in ACache
 * and replaces cacheEntity with a fresh entity. getNewHomePageInfo first serves any entity saved
 * by HomepageModeCacheManager, then parses the newer response into cacheEntity and saves it back.
 * Both report transport failures through onFail and JSON errors through onError.
 */
package com.app.pinealgland.fragment.model;

import android.content.Context;
import android.util.Log;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.data.filecache.HomepageModeCacheManager;
import com.app.pinealgland.data.other.ACache;
import com.app.pinealgland.entity.NewHomePageEntity;
import com.app.pinealgland.entity.SearchPersonEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.BitmapUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.获取首页的数据
 */
public class HomePageModel {
    private static final String HOME_PAGE_CACHE = "home_page_cache";
    private ACache aCache;
    private NewHomePageEntity cacheEntity;

    public void init(Context mContext) {
        aCache = ACache.get(mContext);
        cacheEntity = new NewHomePageEntity();
    }

    public NewHomePageEntity getCacheEntity() {
        return cacheEntity;
    }

    public void getHomePageInfo(final OnRefreshView onRefreshView) {
        Map<String, String> map = new HashMap<>();
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/homePage/getPage", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    Log.e("info", response + "sss");
                    JSONObject data = response.getJSONObject("data");
                    // The raw data object is cached for 60 * 60 * 12 = 43200 units before the
                    // entity is built. cacheEntity is then replaced rather than updated, so
                    // earlier holders of it keep the old data.
                    aCache.put(HOME_PAGE_CACHE, data, 60 * 60 * 12);
                    NewHomePageEntity entity = new NewHomePageEntity();
                    entity.parse(data);
                    cacheEntity = entity;
                    onRefreshView.onRefresh(entity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onRefreshView.onError();
                }
            }

            @Override
            protected void onFail(Throwable throwable, String s, String s1) {
                onRefreshView.onFail();
            }
        });
    }

    /**
     * onRefresh can be called twice: at once with the stored entity when one exists, then again
     * after the network response. Callers must handle both calls.
     */
    public void getNewHomePageInfo(final OnRefreshView onRefreshViewByData,final Context context) {
        NewHomePageEntity datas = HomepageModeCacheManager.getInstance(context).getDatasByOj();
        if (datas!=null){
            cacheEntity=datas;
            Log.i("info",""+  datas);
            onRefreshViewByData.onRefresh(cacheEntity);
        }
        Map<String, String> map = new HashMap<>();
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app.example/app/homePage/getPageV16", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    Log.d("TAG",data.toString());
                    // Parses into the existing cacheEntity, which may be the object already passed
                    // to onRefresh above, so that object changes in place. If neither init nor the
                    // stored copy has set cacheEntity, it is null here.
                    cacheEntity.parse(data);
                    HomepageModeCacheManager.getInstance(context).setDatas(cacheEntity);

                    if (data.has("userExtend")) {
                        JSONArray jArray = data.getJSONArray("userExtend");
                        List<SearchPersonEntity> list = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jso = jArray.getJSONObject(i);
                            SearchPersonEntity entity = new SearchPersonEntity();
                            entity.setIsV(jso.getString("isV"));
                            entity.setUid(jso.getString("uid"));
                            entity.setUsername(jso.getString("username"));
                            // The avatar path uses uid mod 255 as a folder: uid 1000 gives 1000 %
                            // 255 = 235, followed by the uid and normal.png. A non-numeric uid
                            // throws NumberFormatException, which the JSONException catch does not
                            // handle.
                            entity.setIcon(BitmapUtils.getHttpBitmap("http://avatar.app.example/user/"+Long.parseLong(entity.getUid())%255+"/"+entity.getUid()+"/normal.png"));
                            list.add(entity);
                        }
                        // The global list is replaced only when the response has userExtend;
                        // otherwise the previous list stays.
                        AppApplication.userExtend = list;

                    }
                    onRefreshViewByData.onRefresh(cacheEntity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onRefreshViewByData.onError();
                }
            }

            @Override
            protected void onFail(Throwable throwable, String s, String s1) {
                onRefreshViewByData.onFail();
            }
        });
    }

    /**
     * Callback contract: onRefresh receives the parsed entity, onFail reports a network failure,
     * and onError reports a JSON parsing failure.
     */
    public interface OnRefreshView {
        void onRefresh(NewHomePageEntity newHomePageEntity);

        void onFail();

        void onError();
    }

}
