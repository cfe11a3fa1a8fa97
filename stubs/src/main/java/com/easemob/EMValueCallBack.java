// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: callback that hands back a value.
package com.easemob;

public interface EMValueCallBack<T> {

    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
