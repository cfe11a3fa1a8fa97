/*
 * Loads an image from a URL into an ImageView through Picasso's instance for the given context.
 */
package com.app.pinealgland.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLibraryHelper {

    public static void loadImageToImageView(Context context, ImageView imageView, String url) {
        Picasso.with(context).load(url).into(imageView);
    }


}
