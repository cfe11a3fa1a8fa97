/*
 * Single entry point the app uses to reach the remote follow and listing API. Each public method
 * follows the same path: it builds a string map of query parameters, passes it through
 * NetworkUtil.getRequestParams, hands the result to the matching FollowService call, and returns
 * that Observable set to subscribe on the RxJava io scheduler and deliver results on the Android
 * main thread. Numeric arguments are sent as decimal strings, and no method caches or changes any
 * state of its own.
 */
package com.app.pinealgland.data;

import com.app.pinealgland.data.entity.MessageLiveList;
import com.app.pinealgland.data.entity.MessageMyFans;
import com.app.pinealgland.data.entity.MessageMyFollow;
import com.app.pinealgland.data.entity.MessageMyVisitor;
import com.app.pinealgland.data.entity.MessageNewListener;
import com.app.pinealgland.data.entity.MessageWrapper;
import com.app.pinealgland.data.local.DatabaseHelper;
import com.app.pinealgland.data.local.PreferenceHelper;
import com.app.pinealgland.data.remote.FollowService;
import com.app.pinealgland.injection.util.EventPosterHelper;
import com.app.pinealgland.injection.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Singleton
public class DataManager {

    /**
     * Every request method below goes through this service; the other three injected helpers are
     * only stored here.
     */
    private FollowService mFollowService;

    private EventPosterHelper mEventPoster;

    private PreferenceHelper mPreferenceHelper;

    private DatabaseHelper mDataBaseHelper;

    @Inject
    public DataManager(FollowService mFollowService,
                       PreferenceHelper preferenceHelper,
                       DatabaseHelper databaseHelper,
                       EventPosterHelper eventPosterHelper) {
        this.mFollowService = mFollowService;
        this.mEventPoster = eventPosterHelper;
        this.mPreferenceHelper = preferenceHelper;
        this.mDataBaseHelper = databaseHelper;
    }

    /**
     * 获取我的关注
     */
    public Observable<MessageWrapper<MessageMyFollow>> loadingMyFollow(String uid, int page, int pageSize) {
        // Keys must match the server's parameter names; page 2 with pageSize 20 is sent as page=2
        // and pageSize=20.
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("uid", uid);
        queryParam.put("page", String.valueOf(page));
        queryParam.put("pageSize", String.valueOf(pageSize));
        // The returned map replaces the local one, so whatever getRequestParams adds or changes is
        // what gets sent.
        queryParam = NetworkUtil.getRequestParams(queryParam);
        // subscribeOn moves the network work onto the io pool and observeOn hands results back on
        // the main thread, so subscribers may touch views directly.
        return mFollowService.myFollow(queryParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取我的粉丝
     */
    public Observable<MessageWrapper<MessageMyFans>> loadingMyFans(String uid, int page, int pageSize) {
        Map<String, String> queryParam = new HashMap<>();
        // The fans query sends the same user id under fuid, whereas loadingMyFollow sends it under
        // uid.
        queryParam.put("fuid", uid);
        queryParam.put("page", String.valueOf(page));
        queryParam.put("pageSize", String.valueOf(pageSize));
        queryParam = NetworkUtil.getRequestParams(queryParam);
        return mFollowService.myFans(queryParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 获取我的访客
     */
    public Observable<MessageWrapper<List<MessageMyVisitor>>> loadingMyVisitor(String uid) {
        // Only the user id is sent, and the reply is a whole list rather than a page.
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("uid", uid);
        queryParam = NetworkUtil.getRequestParams(queryParam);
        return mFollowService.myVisitor(queryParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 关注，取消
     *
     * @param mUid   操作者Id
     * @param oUid   被操作者Id
     * @param isFollow 是否为关注
     */
    @SuppressWarnings("ConstantConditions")
    public Observable<MessageWrapper<Object>> changeFollowStatus(String mUid, String oUid, boolean isFollow) {
        Map<String, String> queryParam = new HashMap<>();
        // The target user goes in fuid and the acting user in uid; both endpoints receive
        // identical parameters, and isFollow only decides which one is called.
        queryParam.put("fuid", oUid);
        queryParam.put("uid", mUid);
        queryParam = NetworkUtil.getRequestParams(queryParam);
        return isFollow ? mFollowService.follow(queryParam).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                : mFollowService.unFollow(queryParam).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one page of listeners, filtered by topicType and ordered by sortType, each sent as a
     * decimal string.
     */
    public Observable<MessageWrapper<MessageNewListener>> getListenerList(int topicType, int sortType, int page) {
        Map<String, String> queryParam = new HashMap<>();
        queryParam.put("page", String.valueOf(page));
        queryParam.put("topicType", String.valueOf(topicType));
        queryParam.put("sortType", String.valueOf(sortType));
        queryParam = NetworkUtil.getRequestParams(queryParam);
        return mFollowService.getListenerList(queryParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests a single page of the live list; the page number is the only parameter.
     */
    public Observable<MessageWrapper<MessageLiveList>> getLiveList(int page) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map = NetworkUtil.getRequestParams(map);
        return mFollowService.getLiveList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same MessageLiveList result type as getLiveList but calls a different endpoint,
     * with an extra type parameter.
     */
    public Observable<MessageWrapper<MessageLiveList>> getAdvanceList(int page, int type) {
        Map<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("type", String.valueOf(type));
        map = NetworkUtil.getRequestParams(map);
        return mFollowService.getAdvanceList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }



    /**
     * 设置审核权
     */
    public Observable<MessageWrapper<Object>> setAudit(String uid, boolean isSet) {
        Map<String, String> queryParam = new HashMap<>();
        // Grant and revoke share one endpoint: isSet true sends type=1 and false sends type=-1.
        if (isSet) {
            queryParam.put("type", "1");
        } else {
            queryParam.put("type", "-1");
        }
        // The user id is sent under the key id, not uid.
        queryParam.put("id", uid);
        queryParam = NetworkUtil.getRequestParams(queryParam);
        return mFollowService.setAudit(queryParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Mirrors setAudit but sends a group id under id, with type=1 to set and type=-1 to unset.
     */
    public Observable<MessageWrapper<Object>> setGroup(String gid, boolean isSet) {
        Map<String, String> queryParam = new HashMap<>();
        if (isSet) {
            queryParam.put("type", "1");
        } else {
            queryParam.put("type", "-1");
        }
        queryParam.put("id", gid);
        queryParam = NetworkUtil.getRequestParams(queryParam);
        return mFollowService.setGroup(queryParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }
}
