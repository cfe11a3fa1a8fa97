/*
 * Checks the server for a newer app version. Depending on the caller's mode and the server's
 * flags, it either downloads the new package quietly or asks the user in a dialog. A download runs
 * in MyAsyncTask, which passes each progress percentage to notificationInit to refresh one
 * notification. It then writes the bytes to a fixed file on external storage and hands that file
 * to openFile. Before the installer opens, openFile and the dialog both check the file with
 * hasInstalledSignature. The tips listener must be set before any download starts, because the
 * code calls it directly.
 */
package com.app.pinealgland.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.AboutUsActivity;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动更新类
 */

public class UpdateHelper {
    /**
     * Used for the Wi-Fi check, the dialog, the notifications and launching the installer, so it
     * must stay usable for the whole update flow.
     */
    private Context context = null;
    /**
     * Stays null until notificationInit first runs, which is why onPostExecute checks it before
     * cancelling.
     */
    private NotificationManager mNotificationManager = null;
    private Notification mNotification;
    OnShowDownLoadTips downLoadTipsListener;

    /**
     * One shared id, so each progress call replaces the same notification and the finished
     * download removes it.
     */
    private static final int UPDATE_NOTIFICATION_ID = 0x00005c;

    /**
     * Takes the package URL as its single parameter and returns the downloaded bytes as its
     * result.
     */
    public class MyAsyncTask extends AsyncTask<java.lang.String, java.lang.Integer, byte[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected byte[] doInBackground(String... params) {
            DownLoadHelper down = new DownLoadHelper();
            // Each percentage that DownLoadHelper reports is passed straight to onProgressUpdate,
            // so the notification text follows the download percent by percent.
            down.setOnUpdateDownLoadTipsListener(new DownLoadHelper.OnUpdateDownLoadTips() {
                @Override
                public void publishProgressDownload(Integer percent) {
                    onProgressUpdate(percent);
                }
            });
            // Only the first parameter is read, so execute must be given the URL first.
            byte[] btArr = down.downloadApk(params[0]);
            return btArr;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notificationInit(context,values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            // This is the same path that showDialog checks, so a finished package can be reused on
            // a later prompt instead of downloaded again.
            File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/PinealGland.apk");
            DownLoadHelper.byte2File(result, Environment.getExternalStorageDirectory().getAbsoluteFile().toString(), "PinealGland.apk");
            // openFile deletes the file instead of installing it if its package name or signatures
            // don't match the installed app.
            openFile(context, file);
            if (mNotificationManager != null) {
                mNotificationManager.cancel(UPDATE_NOTIFICATION_ID);
            }
            // The listener gets the "download finished" text even when openFile rejected and
            // deleted the package.
            downLoadTipsListener.onShowTips("下载完成");

        }
    }

    public interface OnShowDownLoadTips {
        void onShowTips(String tips);
    }

    public void setOnShowDownLoadTipsListener(OnShowDownLoadTips listener) {
        downLoadTipsListener = listener;
    }

    public UpdateHelper(Context context){
        this.context = context;
    }

    /**
     *
     * @param wherefrom 1 时按服务端开关决定后台下载或提示，其他值直接提示更新
     */
    public void checkUpdate(int wherefrom) {
        // No parameters are sent; the response must hold a "data" object with version, url, remark
        // and the three flag strings.
        RequestParams params = new RequestParams();
        HttpClient.getAsync("http://www.app-host.example/html/updateApp/data.html", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // The version arrives as a string and is compared as an integer; a non-numeric
                    // value goes to the catch below and nothing is shown.
                    int newversion = Integer.parseInt(data.getString("version"));
                    // Only a strictly larger server version counts: with VERSION_CODE 12, "13"
                    // starts the update flow, while "12" or "11" does nothing.
                    if (AppApplication.VERSION_CODE < newversion) {
                        String httpUrl = data.getString("url");
                        if(wherefrom==1){
                            // When the forced flag is "1", the package downloads without a dialog,
                            // but only on Wi-Fi; on mobile data nothing happens this time.
                            if(data.getString("isForceDown").equals("1")){//如果是强制下载
                                if(NetworkStatusHelper.isWifi(context)){//强制下载就在后台偷偷下载
                                    new MyAsyncTask().execute(httpUrl);
                                }
                            }else {
                                //非强制下载就看是否“永不下载”开关被打开
                                if(data.getString("isNeverDown").equals("1")){
                                }else {
                                    //永不下载的开关没有打开就要判断是否第一次提示用户下载新版本
                                    if(data.getString("isClick").equals("0")){
                                        showDialog(context, httpUrl, data.getString("remark"));
                                    }
                                }
                            }
                            // Ends mode 1 here, so the unconditional dialog below runs only for
                            // other wherefrom values.
                            return;
                        }
                        // Every other mode shows the dialog whenever a newer version exists,
                        // ignoring all server flags.
                        showDialog(context, httpUrl, data.getString("remark"));
                    }
                } catch (NumberFormatException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // A failed request is only logged; the user sees nothing.
                MyLog.v(msg);
            }
        });
    }

    /**
     * 将安装包的apk文件转化为File并使用
     *
     * @param file
     */
    public void openFile(Context context, File file) {
        // Refuses a package whose name or signatures differ from the running app, and deletes it
        // so it can't be picked up again from the shared path.
        if (!hasInstalledSignature(context, file)) {
            file.delete();
            return;
        }

        Intent intent = new Intent();
        // Needed because the stored context may not be an Activity, and starting an activity from
        // a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, carries signatures, has this app's package name,
     * and its signature array equals the installed one element by element in the same order.
     */
    private static boolean hasInstalledSignature(Context context, File file) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private void showDialog(final Context context, final String httpUrl, String remark) {
        // A blank remark, including one made only of spaces, is replaced by a default changelog
        // line.
        if("".equals(remark.trim())){
            remark = "\n 修复若干BUG";
        }
        AlertView alertView = new AlertView("松果APP版本检测", "发现新版本，需要更新吗？\n更新日志：\n " + remark, "暂不更新", new String[]{"马上更新"}, null, context, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the only entry in the others array, the "update now" button; every
                // other position leaves the dialog without action.
                if (position == 0) {
                    File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/PinealGland.apk");
                    // Reuses a package already on disk if it passes the signature check; otherwise
                    // it downloads again.
                    if (file.exists() && hasInstalledSignature(context, file)) {
                        openFile(context, file);
                    } else {
                        downLoadTipsListener.onShowTips("开始下载更新包");
                        new MyAsyncTask().execute(httpUrl);
                        // Shows the notification at 0% right away, before the first progress
                        // report arrives.
                        notificationInit(context,0);
                    }
                }
            }
        });
        alertView.show();
    }
    /**
     * Rebuilds the whole notification on each call. Tapping it opens AboutUsActivity with the flag
     * and the latest percentage as extras.
     */
    private void notificationInit(Context context,int process){
        Intent intent = new Intent(context,AboutUsActivity.class);
        intent.putExtra("isNotification", true);
        intent.putExtra("process",process);
        // Because the request code is always 0 and FLAG_UPDATE_CURRENT is set, one PendingIntent
        // is reused and its "process" extra is replaced on each call.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Stored in the field so that onPostExecute can later cancel the notification.
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.artwork);//设置图标
        builder.setTicker("正在下载松果APP...");//手机状态栏的提示
        builder.setContentTitle("正在下载松果APP...");//设置标题
        builder.setContentText(process+"% ");//设置内容
        builder.setContentIntent(pIntent);//点击该通知后要跳转的Activity
        mNotification = builder.build();
        mNotificationManager.notify(UPDATE_NOTIFICATION_ID, mNotification);
    }

}
