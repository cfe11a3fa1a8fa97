/*
 * Builds one Retrofit instance over OkHttp, lazily on the first getInstance call, with Gson
 * parsing and RxJava call adaptation. It exposes the generated UserService for the base URL. Every
 * request passes through an interceptor that forwards it down the chain and rethrows any failure
 * as an IOException.
 */
package com.app.pinealgland.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpUserMethod {

    public static final String BASE_URL = "https://api.app-host.example/app/";
    public static final int DEFAULT_TIMEOUT = 5;

    public UserService userService;
    private Retrofit retrofit;

    /**
     * The JVM initializes this holder class only on first use and only once, so the instance is
     * created lazily without explicit locking.
     */
    private static class SingleHttpHolder{
        private static final HttpUserMethod INSTANCE = new HttpUserMethod();
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static HttpUserMethod getInstance(){
        return SingleHttpHolder.INSTANCE;
    }

    private HttpUserMethod(){

        Interceptor addQueryParameterInterceptor = new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                Response originalResponse = null;
                try {
                    Request originalRequest =  chain.request();
                    Request request = originalRequest;

                    FormBody.Builder newFormBody = new FormBody.Builder();
                    newFormBody.add("fuid","83792");
                    // the built request is not used; the original request is sent unchanged
                    request.newBuilder().method(originalRequest.method(), newFormBody.build()).build();

                    originalResponse = chain.proceed(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Interceptor.intercept may only throw IOException, so any other exception is
                    // wrapped and surfaces as an ordinary call failure.
                    if (e instanceof IOException) throw (IOException) e;
                    throw new IOException(e);
                }
                return originalResponse;
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the connect timeout is set, to 5 seconds; read and write timeouts keep OkHttp's
        // defaults.
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.addInterceptor(addQueryParameterInterceptor);

        retrofit = new Retrofit.Builder().client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();

        // userService is public and is the only way callers reach the generated endpoints.
        userService = retrofit.create(UserService.class);
    }
}
