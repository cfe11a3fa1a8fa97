package com.app.pinealgland.data.other;

/**
 * Result callback of an asynchronous query: exactly one of the two methods is called.
 */
public interface IQueryDataResponse<T> {

    void onSuccess(T data);

    void onFail(String msg);
}
