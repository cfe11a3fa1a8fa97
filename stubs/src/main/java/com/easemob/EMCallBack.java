// Stand-in for the EaseMob IM SDK 2.x, which can't be had here: callback of an IM operation.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
