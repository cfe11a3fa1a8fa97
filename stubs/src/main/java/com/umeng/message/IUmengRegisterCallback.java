// Stand-in for the UMeng push SDK's registration callback, which can't be had here.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
