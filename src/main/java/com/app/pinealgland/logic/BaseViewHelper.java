/*
 * Static image-loading shortcuts for subclasses that forward a resource id or URL to PicassoUtil;
 * reLoadUrlPic goes through its no-cache loader.
 */
package com.app.pinealgland.logic;

import android.widget.ImageView;

import com.app.pinealgland.utils.PicassoUtil;

public class BaseViewHelper {


    protected static void loadRes(int res, ImageView imageView) {
        PicassoUtil.loadRes(res, imageView);
    }

    protected static void loadUrl(String url, ImageView imageView) {
        PicassoUtil.loadUrl(url, imageView);
    }

    protected static void reLoadUrlPic(String url, ImageView imageView) {
        PicassoUtil.loadImgNoCache(url, imageView);
    }


}
