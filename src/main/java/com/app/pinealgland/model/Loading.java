/*
 * Loads the app's global configuration at startup and spreads it into static fields on
 * AppApplication and into stored listener topics. getGlobal first applies a cached copy of the
 * config JSON when one exists, then requests the config from the server. A successful reply
 * replaces the cache and is applied again through initData. initData splits underscore-joined
 * strings into parallel arrays and saves one topic entry per request topic and per home page
 * theme.
 */
package com.app.pinealgland.model;

import android.content.Context;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.dao.ListenerTopicDao;
import com.app.pinealgland.data.other.ACache;
import com.app.pinealgland.data.other.ConstCacheFile;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.interfaces.ILoading;
import com.app.pinealgland.utils.CodeUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Loading implements ILoading {
	private Context mContext;
   private ACache mACache;
	public Loading() {
	}
	/**
	 * getGlobal needs this constructor, since it passes mContext to ACache.get, and the no-arg
	 * form leaves it null.
	 */
	public Loading(Context context) {
		mContext = context;
	}


	public void getGlobal() {
		CodeUtils.getIntance().startTime();
        mACache=ACache.get(mContext);
        JSONObject jSONObject=null;
        // If reading the cache throws, the fetch starts and the method returns at once, skipping
        // the end-of-timing call.
        try{
            jSONObject=mACache.getAsJSONObject(ConstCacheFile.ACACHE_APPLICATION_INIT_DATA);
        }catch (Exception e){
            getBuyGuiInfoFromNet();
            return;
        }

        if(jSONObject==null){
            getBuyGuiInfoFromNet();
        }else {
            initData(jSONObject);
        }

        // Runs even after cached data was applied, so a fresh server reply can replace it.
        getBuyGuiInfoFromNet();
        CodeUtils.getIntance().showEndTime("getbug");
	}

    //判断是否第一次进入
    public boolean isFirstEnter() {
        boolean result = false;
        // Only a missing value counts as a first entry; "false" or any other stored value returns
        // false.
        if(SharePref.getInstance().getString("isFirstEnter") == null){
            result = true;
        }else if (SharePref.getInstance().getString("isFirstEnter").equals("false")){
            result = false;
        }
        return result;
    }

    private void getBuyGuiInfoFromNet(){
        HttpClient.getAsync("http://www.service.example/html/config/list.html", new RequestParams(), new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject responseObject) {
                // The whole response is cached under the init key, with 86400 as its save time,
                // before it is applied.
                mACache.put(ConstCacheFile.ACACHE_APPLICATION_INIT_DATA,responseObject,86400);
                initData(responseObject);
            }

            // Failures are ignored, so values set earlier from the cache stay in place.
            @Override
            protected void onFail(Throwable error, String errorCode, String msg) {

            }
        });
    }

    private void initData(JSONObject jSONObject){
        String type_topic_request = null;
        String type_topic_unrequest;
        JSONObject jsonObject;
        try {
            // Every key is read with getString, so one missing key raises JSONException. Fields
            // assigned before that key keep their new values, while later fields and the topic
            // saves are skipped.
            jsonObject = jSONObject.getJSONObject("data");
            AppApplication.isIMAudit = jsonObject.getString("isImAudit");
            AppApplication.isGuideBuyNormalOpen = jsonObject.getString("isGuideBuyNormalOpen");
            AppApplication.isGuideBuyOpen = jsonObject.getString("isGuideBuyOpen");
            AppApplication.guideBuyLimit = jsonObject.getString("guideBuyLimit");
            AppApplication.isGuideBuyOpenLimitNum1 = AppApplication.guideBuyLimit;
            AppApplication.guideBuyText = jsonObject.getString("guideBuyText");

            AppApplication.randomFindLimitCount = jsonObject.getString("randomFindLimitCount");
            AppApplication.randomFindLimitMoney = jsonObject.getString("randomFindLimitMoney");
            AppApplication.randomFindReceiveStayTime = jsonObject.getString("randomFindReceiveStayTime");

            type_topic_request = jsonObject.getString("listnerTopicRequest");
            type_topic_unrequest = jsonObject.getString("listnerTopicUnrequest");
            // Lists arrive as underscore-joined strings, so "a_b_c" becomes the three entries a, b
            // and c.
            AppApplication.listnerTopicFilter = jsonObject.getString("listnerTopicFilter").split("_");

            //听手话题topic
            AppApplication.listnerTopicUnrequest = type_topic_unrequest.split("_");
            AppApplication.listnerTopicRequest = type_topic_request.split("_");

            //听手话题value
            AppApplication.listnerTopicRequest_value = jsonObject.getString("listnerTopicRequest_value").split("_");
            AppApplication.listnerTopicUnrequest_value = jsonObject.getString("listnerTopicUnrequest_value").split("_");
            AppApplication.listnerTopicRequest_value = jsonObject.getString("listnerTopicRequest_value").split("_");
            AppApplication.listnerTopicRequest_variate = jsonObject.getString("listnerTopicRequest_variate").split("_");

            //首页描述topic
            AppApplication.homePageTheme = jsonObject.getString("HomePageTheme").split("_");
            //首页描述picture
            AppApplication.homePageTheme_picture = jsonObject.getString("HomePageTheme_picture").split("_");
            //首页描述text
            AppApplication.homePageTheme_value = jsonObject.getString("HomePageTheme_value").split("_");

            ListenerTopicDao dao = new ListenerTopicDao();
            //listenerTopicRequest
            for (int i = 0; i < AppApplication.listnerTopicRequest.length; i++) {
                boolean canMove = "0".equals(AppApplication.listnerTopicRequest_variate[i]);
                dao.savaSql(AppApplication.listnerTopicRequest_value[i],AppApplication.listnerTopicRequest[i],"1",canMove);
            }
            //首页描述topic
            for (int i = 0;i < AppApplication.homePageTheme.length;i++){
                dao.savaSql(AppApplication.homePageTheme_value[i],AppApplication.homePageTheme[i],"0",true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
