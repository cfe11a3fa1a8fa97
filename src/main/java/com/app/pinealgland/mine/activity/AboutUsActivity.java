/*
 * Screen that shows the installed version name, offers a manual update check, and links to common
 * problems. On creation it asks the update endpoint for the latest version code; if the installed
 * code is at least that, it marks the app as current and the update button does nothing. When
 * opened from a download notification reporting progress 100, it opens the package installer for
 * the downloaded APK on external storage. It does so only after isSignedAsThisApp confirms that
 * the file's package name and signer set match the running app. It then cancels notification id 0.
 */
package com.app.pinealgland.mine.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.UpdateHelper;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts true in onCreate and is set false only by a successful version response showing no
     * newer release. A failed or unparsed response leaves updates enabled.
     */
    private boolean isNeedToUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        init();
        // Set before checkVersion, so the asynchronous response, which may clear it, always comes
        // after this write.
        isNeedToUpdate = true;
        checkVersion();

        Intent intents = getIntent();
        Boolean isNotify = intents.getBooleanExtra("isNotification", false);
        int process = intents.getIntExtra("process", 0);
        // Both conditions are needed: a normal launch, or a notification launch with any other
        // progress, skips the install prompt.
        if (isNotify && process == 100) {
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsoluteFile().toString() + "/PinealGland.apk");

            if (file.exists() && isSignedAsThisApp(file)) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // Hands the file to whatever activity handles the APK MIME type; NEW_TASK lets
                // that activity start in its own task.
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            }
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0); // 取消我们的通知

    }

    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // Rejects files the package manager cannot parse, files with no signatures, and files
        // built for another package name.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null) {
                return false;
            }
            // Compares signers as sets, so order is ignored: own {A} against archive {A} matches,
            // but an archive with {A, B} or {B} does not.
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void init() {
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);

        RelativeLayout updataBtn = (RelativeLayout) findViewById(R.id.update_btn);
        TextView versionLabel = (TextView) findViewById(R.id.version_label);

        // A versionName of "2.1.0" shows as "V2.1.0"; getVersion falls back to "0.0" if the
        // package lookup fails.
        versionLabel.setText("V" + getVersion(this));

        RelativeLayout commonProblem_btn = (RelativeLayout) findViewById(R.id.Commonproblem_btn);
        commonProblem_btn.setOnClickListener(this);
        updataBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics library can track how long this
        // screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 检测版本号
     */

    public void checkVersion() {

        RequestParams params = new RequestParams();
        HttpClient.getAsync("http://www.update-host.example/html/updateApp/data.html", params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        JSONObject data = null;
                        try {
                            data = response.getJSONObject("data");
                            // Example: local code 15 against a remote "15" or "14" marks the app
                            // as current. A remote "16" leaves isNeedToUpdate true and the label
                            // as the layout set it.
                            if (AppApplication.VERSION_CODE >= Integer
                                    .parseInt(data.getString("version"))) {
                                // The view and flag writes are posted to the main thread, whatever
                                // thread the callback runs on.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((TextView) findViewById(R.id.can_update_label)).setText("已经是最新版");
                                        isNeedToUpdate = false;
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.update_btn:
                // Once the version check has marked the app as current, taps do nothing. Otherwise
                // UpdateHelper runs its check and its messages are shown as toasts.
                if (isNeedToUpdate) {
                    UpdateHelper updateHelper = new UpdateHelper(AboutUsActivity.this);
                    updateHelper.setOnShowDownLoadTipsListener(new UpdateHelper.OnShowDownLoadTips() {
                        @Override
                        public void onShowTips(String msg) {
                            showToast(msg, false);
                        }
                    });
                    updateHelper.checkUpdate(0);
                }
                break;

            case R.id.Commonproblem_btn:

                Intent intent = new Intent();
                intent.setClass(AboutUsActivity.this, CommonProblemActivity.class);
                startActivity(intent);
                break;
        }

    }

    public static String getVersion(Context context) {//获取版本号
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0.0";
        }
    }

}
