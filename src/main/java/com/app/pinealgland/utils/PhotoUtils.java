/*
 * Lets an activity get a photo from the camera or the gallery, optionally crop it, and turn it
 * into a rotated bitmap plus a Base64 thumbnail. The chooser dialog and the crop helpers launch
 * other activities for a result under the request codes below. createTemp points camera or crop
 * output at a new temp file whose path and Uri are kept in static fields. The caller's
 * onActivityResult reads those fields, or stores a gallery Uri through getResultFromSelectPic,
 * then calls afterPicHandler, which decodes and compresses off the UI thread and clears the temp
 * state after the listener runs.
 */
package com.app.pinealgland.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUtils {


    /**
     * Shared by all calls, and each createTemp overwrites both fields, so two overlapping photo
     * flows would overwrite each other's temp file.
     */
    public static String tempPicPath;

    public static Uri tempPicUri;

    /**
     * Distinct request codes let onActivityResult tell whether a result came from the gallery, the
     * camera or the crop screen, and whether a crop should follow.
     */
    public static final int SELECT_PHOTO_NO_CUT = 277;
    public static final int SELECT_PHOTO_CUT = 278;
    public static final int TAKE_PHOTO_CUT = 279;
    public static final int TAKE_PHOTO_NO_CUT = 280;
    public static final int CUT_PHOTO = 281;

    public static AlertDialog showTakePicDialog(final Activity activity, String titleStr, final boolean isCut) {
        View title = LayoutInflater.from(activity).inflate(R.layout.view_minecenter_dialog_title, null);
        TextView textView = ((TextView) title.findViewById(R.id.tv_title));
        if (!TextUtils.isEmpty(titleStr))
            textView.setText(titleStr);
        final AlertDialog aDialog = new AlertDialog.Builder(activity).setCustomTitle(title).setItems(
                new String[]{"拍照上传", "本地上传"}, null).show();
        aDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The temp path has to be chosen before the camera starts, because
                    // EXTRA_OUTPUT tells the camera where to write the image.
                    createTemp();
                    it.putExtra(MediaStore.EXTRA_OUTPUT, tempPicUri);
                    activity.startActivityForResult(it, isCut ? TAKE_PHOTO_CUT : TAKE_PHOTO_NO_CUT);
                }
                if (position == 1) {
                    Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(it, isCut ? SELECT_PHOTO_CUT : SELECT_PHOTO_NO_CUT);
                }
                aDialog.dismiss();
            }

        });
        return aDialog;
    }

    public static AlertDialog showTakePicDialog(Activity activity, String titleStr) {
        return showTakePicDialog(activity, titleStr, true);
    }

    public static AlertDialog showTakePicDialogNoCut(Activity activity, String titleStr) {
        return showTakePicDialog(activity, titleStr, false);
    }

    public static synchronized Uri getResultFromSelectPic(Intent data) {
        if (data != null) {
            // Replaces tempPicUri with the gallery Uri but leaves tempPicPath as it was.
            tempPicUri = data.getData();
            return tempPicUri;
        }
        return null;
    }

    public static synchronized Uri getResultFromTakePic() {
        return tempPicUri;
    }

    public static synchronized Uri getResultUriFromTemp() {
        return tempPicUri;
    }

    public static synchronized String getResultPathFromTemp() {
        return tempPicPath;
    }

    /**
     * Asks a crop activity for a square 640 by 640 image written to a new temp file; uri is set on
     * the intent before createTemp replaces the static fields, so passing tempPicUri itself works.
     */
    public static void cutHeadPic(Activity activity, Uri uri) {
        Intent it = new Intent();
        it.setAction("com.android.camera.action.CROP");
        it.setDataAndType(uri, "image/*");
        it.putExtra("crop", "true");
        it.putExtra("aspectX", 1);
        it.putExtra("aspectY", 1);
        it.putExtra("outputX", 640);
        it.putExtra("outputY", 640);
        it.putExtra("scale", true);
        it.putExtra("scaleUpIfNeeded", true);
        it.putExtra("return-data", false);
        createTemp();
        it.putExtra(MediaStore.EXTRA_OUTPUT, tempPicUri);
        activity.startActivityForResult(it, PhotoUtils.CUT_PHOTO);
    }

    public static void createTemp() {
        File photoFile = FileUtil.getTempJPGFile(".jpg");
        tempPicPath = photoFile.getAbsolutePath();
        tempPicUri = Uri.fromFile(photoFile);
    }

    public static synchronized void afterPicHandler(final IAfterPhotoListner iAfterCutListner) {
        ThreadHelper.runOnBackgroundThread(new Runnable() {
            // These are fields of the runnable rather than locals, so the UI-thread runnable can
            // read the values assigned in run.
            Bitmap photo = null;
            String thumbBase64 = null;

            @Override
            public void run() {
                try {
                    Uri photoUri = PhotoUtils.getResultUriFromTemp();
                    photo = getBitmapFromUri(AppApplication.getApp(), photoUri);
                    // If the Uri cannot be decoded, the method ends here: the listener is not
                    // called and the temp fields keep their values.
                    if (photo == null)
                        return;
                    if (PhotoUtils.getResultPathFromTemp() != null)
                        photo = PhotoUtils.rotateBitmap(photo, PhotoUtils.getResultPathFromTemp());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (photo != null) {
                    String photoUrl = BitmapUtil.compressImage(AppApplication.getApp(), photo);
                    // The thumbnail is the Base64 of the file written by compressImage, decoded
                    // again, while the listener also receives the uncompressed bitmap.
                    thumbBase64 = BitmapUtil.bitmapToBase64(BitmapFactory.decodeFile(photoUrl));
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iAfterCutListner.onAfterPhotoListner(photo, thumbBase64);
                            // Clearing happens after the listener returns, so the listener can
                            // still read the temp path and Uri.
                            PhotoUtils.tempPicPath = null;
                            PhotoUtils.tempPicUri = null;
                        }
                    });
                }
            }
        });
    }

    public static void cutIDCardPic(Activity activity, Uri uri) {
        Intent it = new Intent();
        it.setAction("com.android.camera.action.CROP");
        it.setDataAndType(uri, "image/*");
        it.putExtra("crop", "true");
        // A 10:6 crop with 2500 by 1500 output, otherwise set up the same as cutHeadPic.
        it.putExtra("aspectX", 10);
        it.putExtra("aspectY", 6);
        it.putExtra("outputX", 2500);
        it.putExtra("outputY", 1500);
        it.putExtra("scale", true);
        it.putExtra("scaleUpIfNeeded", true);
        it.putExtra("return-data", false);
        createTemp();
        it.putExtra(MediaStore.EXTRA_OUTPUT, tempPicUri);
        activity.startActivityForResult(it, PhotoUtils.CUT_PHOTO);
    }

    public synchronized static Bitmap rotateBitmap(Bitmap photo, String path) {
        return BitmapUtil.rotateBitmap(photo, BitmapUtil.getBitmapDegree(path));
    }

    public synchronized static Bitmap getBitmapFromUri(Context context, Uri uri) throws FileNotFoundException {
        Bitmap bM = null;
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            bM = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bM;
    }

    public interface IPhotoLogic {
        void selectPhoto(String tempPath);

        void takePhoto(String tempPath);

        void cutPhoto(String tempPath);
    }

    public interface IAfterPhotoListner {
        void onAfterPhotoListner(Bitmap photo, String bitmapBytes);
    }

}
