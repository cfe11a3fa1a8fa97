// Stand-in for the UMeng share SDK's share sheet, which can't be had here: no share platform app exists, so open() shows nothing and reports the share as cancelled on the first listed platform. The sheet last opened is kept (lastOpened) with what it would have shown.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private Activity activity;
    private SHARE_MEDIA[] displayList;
    private UMShareListener callback;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage media;
    private static ShareAction sLastOpened;

    /** The sheet open() was last called on, or null. */
    public static ShareAction lastOpened() {
        return sLastOpened;
    }

    public SHARE_MEDIA[] getDisplayList() {
        return displayList;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public void open() {
        sLastOpened = this;
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        final SHARE_MEDIA platform = displayList != null && displayList.length > 0 ? displayList[0] : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(platform);
            }
        });
    }
}
