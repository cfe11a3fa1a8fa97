/*
 * Base IPresender implementation that gives subclasses a uid-keyed asynchronous POST helper.
 */
package com.app.pinealgland.logic;

import com.app.pinealgland.entity.Account;
import com.app.pinealgland.fragment.IPresender.IPresender;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class BasePresender implements IPresender {

    /**
     * Same steps as BaseModel's helper: current uid into a map, HttpClient RequestParams, async
     * post; results arrive only via the handler.
     */
    protected void requestDateByUid(String url, HttpResponseHandler httpResponseHandler) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync(url, params, httpResponseHandler);
    }
}
