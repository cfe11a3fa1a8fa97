/*
 * Either loads a hot-fix patch file already on external storage or starts its download, depending
 * on the patch version. A non-empty shared-preference entry for the version sends control to the
 * patch manager, but only if the file exists. Otherwise a PatchBean is built and passed to
 * DownUtil.patchDown.
 */
package com.app.pinealgland.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.down.util.DownUtil;
import com.app.pinealgland.entity.PatchBean;

import java.io.File;

public class RepairBugUtil {
    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily, with the JVM class-initialisation lock guarding its creation.
     */
    private  static class SingletonHolder {
        public static final RepairBugUtil INSTANCE = new RepairBugUtil();
    }
    public static RepairBugUtil getInstance(){
        return SingletonHolder.INSTANCE;
    }
    private static final String TAG = "AndFix";

    /**
     * 初始化补丁管理器
     * @param patchVersion
     * @param patchName
     * @param patchUrl
     */
    public void initPatchManager(String patchVersion ,String patchName,String patchUrl){
        // Key example: version "3" reads preference "patchVersion3"; an empty or missing value
        // means this version has not been recorded yet.
        if (!TextUtils.isEmpty(SharePref.getInstance().getString("patchVersion" + patchVersion))){
            MyLog.e("initPatchManager return");
            String apatchPath = Environment.getExternalStorageDirectory() + "/patch" + "/" + patchName;
            File apatchFile = new File(apatchPath);
            if (apatchFile.exists()){
                try {
                    AppApplication.mPatchManager.addPatch(apatchPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns whether or not the file was found, so a recorded version never starts a new
            // download.
            return;
        }
        PatchBean onLineBean = new PatchBean();
        onLineBean.app_v =String.valueOf(AppApplication.VERSION_CODE);
        onLineBean.patch_v = patchVersion;
        onLineBean.patch_name = patchName;
        onLineBean.url = patchUrl;
        try {
            DownUtil.patchDown(onLineBean, AppApplication.getApp().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
