/*
 * Declares a Retrofit endpoint. GetMyFansResult posts fuid as a form field to follow/myFan under
 * the client's base URL and yields the Gson-parsed GsonMyFans as an RxJava Observable.
 */
package com.app.pinealgland.http;

import com.app.pinealgland.model.GsonMyFans;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface UserService {

    //我的粉丝
    @FormUrlEncoded
    @POST("follow/myFan")
    Observable<GsonMyFans> GetMyFansResult(@Field("fuid") String fuid);

}
