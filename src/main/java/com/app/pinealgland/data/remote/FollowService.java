/*
 * Declares a Retrofit API for following and unfollowing users, listing follows, fans, visitors,
 * live shows and listeners, and answering assistant and chat-group requests. Each method POSTs the
 * caller's map as form-encoded fields and returns an RxJava Observable of the Gson-parsed body
 * wrapped in MessageWrapper. The nested Creator builds the Retrofit client against
 * NetworkUtil.HOST and returns a generated implementation of this interface. No request is sent
 * until the returned Observable is subscribed to.
 */
package com.app.pinealgland.data.remote;

import com.app.pinealgland.data.entity.MessageLiveList;
import com.app.pinealgland.data.entity.MessageMyFans;
import com.app.pinealgland.data.entity.MessageMyFollow;
import com.app.pinealgland.data.entity.MessageMyVisitor;
import com.app.pinealgland.data.entity.MessageNewListener;
import com.app.pinealgland.data.entity.MessageWrapper;
import com.app.pinealgland.injection.util.NetworkUtil;

import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface FollowService {

    /**
     * @api {post} follow/add 关注
     * @apiGroup follow
     */
    @FormUrlEncoded @POST("follow/add") Observable<MessageWrapper<Object>> follow(
            @FieldMap Map<String, String> options);

    /**
     * @api {post} follow/del 取消关注
     * @apiGroup follow
     */
    @FormUrlEncoded @POST("follow/del") Observable<MessageWrapper<Object>> unFollow(
            @FieldMap Map<String, String> options);

    /**
     * @api {post} follow/myFollow
     * @apiGroup follow
     */
    @FormUrlEncoded @POST("follow/myFollow") Observable<MessageWrapper<MessageMyFollow>> myFollow(
            @FieldMap Map<String, String> options);

    /**
     * @api {post} follow/myFan
     * @apiGroup follow
     */
    @FormUrlEncoded @POST("follow/myFan") Observable<MessageWrapper<MessageMyFans>> myFans(
            @FieldMap Map<String, String> options);

    /**
     * Unlike the follow endpoints, this one posts to a userZone path, and its payload is a list of
     * visitor entries rather than a single object.
     */
    @FormUrlEncoded @POST("userZone/visitor") Observable<MessageWrapper<List<MessageMyVisitor>>> myVisitor(
            @FieldMap Map<String, String> options);

    /**
     * 获取直播列表
     */
    @FormUrlEncoded @POST("live/foreshowV16") Observable<MessageWrapper<MessageLiveList>> getLiveList(
            @FieldMap Map<String, String> options);

    /**
     * 获取直播预告列表
     */
    @FormUrlEncoded @POST("live/foreshow") Observable<MessageWrapper<MessageLiveList>> getAdvanceList(
            @FieldMap Map<String, String> options);

    /**
     * @api {post} newUser/userListV13 收听列表
     * @apiGroup listener
     */
    @FormUrlEncoded @POST("newUser/userListV13") Observable<MessageWrapper<MessageNewListener>> getListenerList(
            @FieldMap Map<String, String> options);

    /**
     * @api {post} assistant/audit 处理申请
     * @apiGroup assistant
     */
    @FormUrlEncoded @POST("assistant/audit") Observable<MessageWrapper<Object>> setAudit(
            @FieldMap Map<String, String> options);

    /**
     * @api {post} chatGroup/audit 接受/拒绝邀请
     * @apiGroup chatGroup
     */
    @FormUrlEncoded @POST("chatGroup/audit") Observable<MessageWrapper<Object>> setGroup(
            @FieldMap Map<String, String> options);

    /**
     * Being declared inside an interface, this class is implicitly public and static, so it can be
     * used as FollowService.Creator without an instance.
     */
    class Creator {

        /**
         * A new Retrofit instance and client are built on each call, so callers that want to share
         * one should keep the returned service.
         */
        public static FollowService newFollowService() {
            // Relative paths such as follow/add resolve against this base URL, and Retrofit
            // rejects a base URL whose path does not end in '/', so NetworkUtil.HOST must meet
            // that rule.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(NetworkUtil.HOST.toString())
                    .addConverterFactory(GsonConverterFactory.create()) // json转换
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //rxjava加持
                    .build();

            // Retrofit returns a dynamic proxy, and each method's annotations are parsed when that
            // method is first called.
            return retrofit.create(FollowService.class);
        }
    }
}
