/*
 * Starts downloads through DLManager and records their state. The two stationDown overloads save
 * an audio item as "<topic>.mp3" in a folder under external storage, keep a Down row and a per-id
 * progress percentage in SharePref, and toast when the download starts, finishes or fails.
 * patchDown fetches a patch file into a patch folder and, when it finishes, replaces every loaded
 * patch with it and records its name and versions. Each call registers its own anonymous
 * IDListener, so per-download state such as the file length lives only in locals captured by that
 * listener.
 */
package com.app.pinealgland.down.util;

import android.content.Context;
import android.os.Environment;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.interfaces.IDListener;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.entity.AudioEntity;
import com.app.pinealgland.entity.PatchBean;
import com.app.pinealgland.entity.StationListEntity;
import com.app.pinealgland.model.Down;
import com.app.pinealgland.utils.ToastHelper;

import java.io.File;

public class DownUtil {


    /**
     * For AudioEntity items, the Down row is written on every start; the StationListEntity
     * overload below first checks Down.getDownInfo.
     */
    public static void stationDown(final AudioEntity mAudioEntity, final Context context) {
        // The topic is used verbatim as the file name, so two items with the same topic map to the
        // same file in the same folder.
        String fileName = mAudioEntity.getTopic() + ".mp3";
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals; onStart writes the length here and onProgress reads it.
        final int[] fileSize = new int[1];
        DLManager.getInstance(context).dlStart(mAudioEntity.getUrl(),
                Environment.getExternalStorageDirectory() + "/松果电台/",
                fileName, null, new IDListener() {
                    @Override
                    public void onPrepare() {
                    }

                    @Override
                    public void onStart(String fileName, String realUrl, int fileLength) {
                        // The notification is keyed by the item's URL, which is passed through to
                        // NotificationUtil.
                        NotificationUtil.notificationForDLAPK(context, mAudioEntity.getUrl());
                        fileSize[0] = fileLength;
                        savaDownState(mAudioEntity, "false");
                        ToastHelper.toast(context, "开始下载");
                    }

                    @Override
                    public void onProgress(int progress) {
                        // 保存下载进度百分比
                        if (fileSize[0] > 0) {
                            // The product is computed as a long so large sizes do not overflow
                            // int. For example, progress 30,000,000 of 40,000,000 gives
                            // 3,000,000,000 / 40,000,000 = 75, stored as "75" under the item id.
                            // The guard above skips the division while the length is still 0 or
                            // unknown.
                            SharePref.getInstance().saveString(mAudioEntity.getId(), "" + (progress * 100L) / fileSize[0]);
                        }
                    }

                    @Override
                    public void onStop(int progress) {
                    }

                    @Override
                    public void onFinish(File file) {
                        ToastHelper.toast(context, "下载完成");
                        // Records the finished file's path against the station id in the Down
                        // table.
                        Down.updateIsDown(mAudioEntity.getId(), "false", file.getPath());
                    }

                    @Override
                    public void onError(int status, String error) {
                        ToastHelper.toast(context, "下载失败");
                    }
                });
    }


    /**
     * Copies the display fields of an AudioEntity into a new Down row and saves it, with isDown
     * set to the given string.
     */
    private static void savaDownState(final AudioEntity mAudioEntity, String isDown) {
        Down down = new Down();
        down.station_id = mAudioEntity.getId();
        down.username = mAudioEntity.getUsername();
        down.topic = mAudioEntity.getTopic();
        down.playNum = mAudioEntity.getPlay_num();
        down.total = mAudioEntity.getTotal();
        down.lockPic = mAudioEntity.getLockPic();
        down.isDown = isDown;
        down.url = mAudioEntity.getUrl();
        down.save();
    }


    static int percent;

    /**
     * Same flow as the AudioEntity overload, except that the play count comes from getPlayNum.
     */
    public static void stationDown(final StationListEntity mAudioEntity, final Context context) {
        String fileName = mAudioEntity.getTopic() + ".mp3";
        final int[] fileSize = new int[1];
        DLManager.getInstance(context).dlStart(mAudioEntity.getUrl(),
                Environment.getExternalStorageDirectory() + "/松果电台/",
                fileName, null, new IDListener() {
                    @Override
                    public void onPrepare() {
                    }

                    @Override
                    public void onStart(String fileName, String realUrl, int fileLength) {
                        NotificationUtil.notificationForDLAPK(context, mAudioEntity.getUrl());
                        fileSize[0] = fileLength;
                        ToastHelper.toast(context, "开始下载");
                        // A Down row is saved only if none exists yet for this id, so a restarted
                        // download does not add a duplicate.
                        if (!Down.getDownInfo(mAudioEntity.getId())) {
                            savaDownState(mAudioEntity, "false");
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        // 保存下载进度百分比
                        if (fileSize[0] > 0) {
                            SharePref.getInstance().saveString(mAudioEntity.getId(), "" + (progress * 100L) / fileSize[0]);
                        }
                    }

                    @Override
                    public void onStop(int progress) {
                    }

                    @Override
                    public void onFinish(File file) {
                        ToastHelper.toast(context, "下载完成");
                        Down.updateIsDown(mAudioEntity.getId(), "false", file.getPath());
                    }

                    @Override
                    public void onError(int status, String error) {
                        ToastHelper.toast(context, "下载失败");
                    }
                });
    }

    private static void savaDownState(final StationListEntity mAudioEntity, String isDown) {
        Down down = new Down();
        down.station_id = mAudioEntity.getId();
        down.username = mAudioEntity.getUsername();
        down.topic = mAudioEntity.getTopic();
        down.playNum = mAudioEntity.getPlayNum();
        down.total = mAudioEntity.getTotal();
        down.lockPic = mAudioEntity.getLockPic();
        down.isDown = isDown;
        down.url = mAudioEntity.getUrl();
        down.save();
    }

    /**
     * Unlike the station downloads, this one only logs each callback; it reports no progress and
     * shows no toasts.
     */
    public static void patchDown(final PatchBean bean, final Context context) {
        // The server-supplied patch_name becomes the file name and is reused below to rebuild the
        // path.
        String fileName = bean.patch_name;
        DLManager.getInstance(context).dlStart(bean.url,
                Environment.getExternalStorageDirectory() + "/patch/",
                fileName, null, new IDListener() {
                    @Override
                    public void onPrepare() {
                        MyLog.e("onPrepare");
                    }

                    @Override
                    public void onStart(String fileName, String realUrl, int fileLength) {
                        MyLog.e("onStart");
                    }

                    @Override
                    public void onProgress(int progress) {
                        MyLog.e("onProgress");
                    }

                    @Override
                    public void onStop(int progress) {
                        MyLog.e("onStop");
                    }

                    @Override
                    public void onFinish(File file) {
                        MyLog.e("onFinish");
                        try {
                            // All existing patches are removed first, so after this step only the
                            // newly downloaded patch is loaded.
                            AppApplication.mPatchManager.removeAllPatch();//移除已有的全部补丁
                            // The path is rebuilt from the same folder and name given to dlStart,
                            // instead of being taken from file.
                            String apatchPath = Environment.getExternalStorageDirectory() + "/patch/" + bean.patch_name;
                            AppApplication.mPatchManager.addPatch(apatchPath);//加载补丁
                            MyLog.e("apatchPath");
                            // The key contains the version itself, e.g. patch_v "3" stores "3"
                            // under "patchVersion3", which marks that patch version as applied.
                            SharePref.getInstance().saveString("patchVersion" + bean.patch_v, bean.patch_v);
                            SharePref.getInstance().saveString("patchName", bean.patch_name);
                            // The plain "patchVersion" key holds the app's VERSION_CODE, not the
                            // patch version, tying the saved patch to the app build that loaded
                            // it.
                            SharePref.getInstance().saveString("patchVersion", String.valueOf(AppApplication.VERSION_CODE));
                        } catch (Exception e) {
                            // Any failure while loading the patch or saving preferences is only
                            // printed, and the download is still treated as finished.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int status, String error) {
                        MyLog.e("onError");
                        MyLog.e(bean.url);

                        // On error, the download for this URL is cancelled in DLManager.
                        DLManager.getInstance(context).dlCancel(bean.url);
                    }
                });
    }
}
