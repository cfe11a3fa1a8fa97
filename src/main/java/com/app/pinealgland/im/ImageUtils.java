package com.app.pinealgland.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easemob.util.PathUtil;

/**
 * Where chat images and their thumbnails live: both in the IM image directory, named after the
 * last segment of the url, the thumbnail with a "th" prefix.
 */
public class ImageUtils {

    public static String getImagePath(String remoteUrl) {
        String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
        return PathUtil.getInstance().getImagePath() + "/" + imageName;
    }

    public static String getThumbnailImagePath(String thumbRemoteUrl) {
        String imageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1);
        return PathUtil.getInstance().getImagePath() + "/th" + imageName;
    }

    /**
     * Decodes the file subsampled by a power of two so that it is not much larger than
     * reqWidth x reqHeight. Null when the file can't be decoded.
     */
    public static Bitmap decodeScaleImage(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
