/*
 * Caches listener lists for the listener screen, one cache entry per topic, with
 * NewListenerTopicModel holding the current topic. initData must run before getCache or saveCache,
 * since it creates the cache those methods use. getCache also records whether the last read found
 * data, which callers can read back through isLoadCache or clear with unLoadCahce.
 */
package com.app.pinealgland.fragment.presender;

import android.content.Context;

import com.app.pinealgland.data.other.ACache;
import com.app.pinealgland.entity.ListenerEntity;
import com.app.pinealgland.model.NewListenerTopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewListenerPresender {

    private ACache mListenerCache;

    /**
     * True only after getCache returned cached data; a miss or unLoadCahce sets it back to false.
     */
    private boolean isLoadCache = false;

    private Context mContext;
    private NewListenerTopicModel mTopicModel;

    public NewListenerPresender(Context context) {
        this.mContext = context;
        mTopicModel = new NewListenerTopicModel();
    }

    public void initData() {
        mListenerCache = ACache.get(mContext);
    }

    /**
     * Reads the entry for the current topic string. A missing or empty array returns null rather
     * than an empty list.
     */
    public ArrayList<ListenerEntity> getCache() {
        JSONArray json = mListenerCache.getAsJSONArray(getCurrentTopicStr());
        if (json != null && json.length() > 0) {
            isLoadCache = true;
            return getListEnity(json);
        } else {
            isLoadCache = false;
            return null;
        }
    }

    /**
     * Elements that cannot be read as JSON objects are logged and skipped, so the result can be
     * shorter than the input array.
     */
    public ArrayList<ListenerEntity> getListEnity(JSONArray dataList) {
        ArrayList<ListenerEntity> list = new ArrayList<ListenerEntity>();

        for (int i = 0; i < dataList.length(); i++) {
            JSONObject jso = null;
            try {
                jso = dataList.getJSONObject(i);
                ListenerEntity entity = new ListenerEntity();
                entity.parse(jso);
                list.add(entity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public boolean isLoadCache() {
        return isLoadCache;
    }

    public void unLoadCahce() {
        isLoadCache = false;
    }

    // 缓存保存3600秒
    public void saveCache(JSONArray dataList) {
        mListenerCache.put(getCurrentTopicStr(), dataList, 3600);
    }

    public int getCurrentTopic() {
        return mTopicModel.getCurrentTopic();
    }

    public void setCurrentTopic(int currentTopic) {
        mTopicModel.setCurrentTopic(currentTopic);
    }

    public String getCurrentTopicStr() {
        return mTopicModel.getCurrentTopicStr();
    }

    public void setCurrentTopicStr(String currentTopicStr) {
        mTopicModel.setCurrentTopicStr(currentTopicStr);
    }

    public boolean isQinGanTopic() {
        return mTopicModel.isQinGanTopic();
    }
}
