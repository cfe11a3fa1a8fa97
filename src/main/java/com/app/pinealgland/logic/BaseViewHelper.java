package com.app.pinealgland.logic;

import android.widget.ImageView;

import com.app.pinealgland.utils.PicassoUtil;

public class BaseViewHelper {


    protected static void loadRes(int res, ImageView imageView) {
        PicassoUtil.loadRes(res, imageView);
    }

    protected static void loadUrl(String logo1, ImageView zhulitxImageView) {
        PicassoUtil.loadUrl(logo1, zhulitxImageView);
    }

    protected static void reLoadUrlPic(String iconPath, ImageView zhuliCheckTxImageView) {
        PicassoUtil.loadImgNoCache(iconPath, zhuliCheckTxImageView);
    }


}
