/*
 * Loads images into views through the Picasso instance bound to the application context.
 */
package com.app.pinealgland.utils;

import android.widget.ImageView;

import com.app.pinealgland.AppApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class PicassoUtil {

     public static void loadImgNoCache(String path, ImageView mView){
         // Evicting the path from the memory cache and then skipping both memory and network
         // caches makes a changed image at the same address show at once.
         Picasso.with(AppApplication.getApp()).invalidate(path);
         Picasso.with(AppApplication.getApp()).load(path).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(mView);
     }

     public static void loadRes(int res, ImageView mView){
         Picasso.with(AppApplication.getApp()).load(res).into(mView);
     }

     public static void loadUrl(String url, ImageView mView){
         Picasso.with(AppApplication.getApp()).load(url).into(mView);
     }
}
