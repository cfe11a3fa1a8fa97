/*
 * Runs a ping of five packets against a fixed address or host name, shows the output lines in a
 * text view, and can then send that text to the server as an error log. checkNetState shows a
 * loading dialog, runs ping on a worker thread and waits for it to exit. It then posts each output
 * line, and finally the dialog's dismissal, to the UI thread.
 */
package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.http.HttpClient;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetStateActivity extends BaseActivity {

    private TextView textViewMessage;
    private boolean isNeedToUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_state);
        init();
    }

    private void init() {
        RelativeLayout layoutHead = (RelativeLayout) findViewById(R.id.header);
        TextView tvTitle = (TextView) layoutHead.findViewById(R.id.tv_title);
        tvTitle.setText("网络监测");
        layoutHead.findViewById(R.id.img_right).setVisibility(View.GONE);
        layoutHead.findViewById(R.id.tv_right).setVisibility(View.GONE);

        textViewMessage = (TextView) findViewById(R.id.tv_message);
        Button btnStartIp = (Button) findViewById(R.id.btn_start_ip);
        btnStartIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the previous run so the new lines are appended to an empty view.
                textViewMessage.setText("");
                // The 5 becomes ping's -c count, the number of echo requests sent.
                checkNetState(5, "203.0.113.10");
            }
        });
        Button btnStartDomain = (Button) findViewById(R.id.btn_start_domain);
        btnStartDomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewMessage.setText("");
                checkNetState(5, "www.appvendor.example");
            }
        });
        findViewById(R.id.btn_send_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(textViewMessage.getText())) {
                    showToast("没有任何检测结果", false);
                } else {
                    // Sends the shown text with the code "24".
                    HttpClient.postErroLog("" + textViewMessage.getText().toString(), "24");

                    // Success is judged by the IPsucess preference as read right after the call
                    // returns; a non-empty value counts as sent and is then cleared, so the next
                    // send starts without it.
                    if (TextUtils.isEmpty(SharePref.getInstance().getString("IPsucess"))) {
                        showToast("发送失败", false);
                    } else {
                        showToast("发送成功", false);
                        SharePref.getInstance().saveString("IPsucess", null);
                    }

                }
            }

        });
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; it
     * closes the screen.
     */
    public void onBtnLeftEvent(View v) {
        finish();
    }

    // 检测网络状态方法 ping
    private void checkNetState(final int pingNum, final String m_strForNetAddress) {

        showLoadingDialog();
        // ping runs and is waited for off the main thread; its lines are shown on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process p;

                try {
                    // waitFor blocks this thread until ping exits. All output is read at once afterwards.
                    p = Runtime.getRuntime().exec(
                            "/system/bin/ping -c " + pingNum + " " + m_strForNetAddress
                    );
                    p.waitFor();

                    String in = new String();
                    String error = new String();
                    // Only the process's standard output is read and shown.
                    BufferedReader buf = new BufferedReader(new InputStreamReader(
                            p.getInputStream()));

                    String str = new String();

                    while ((str = buf.readLine()) != null) {

                        // readLine strips line endings, so one is added back; copying into a final
                        // local lets each UI-thread Runnable capture its own line.
                        final String line = str + "\r\n";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textViewMessage.append(line);
                            }
                        });
                    }

                    // Posted after all the line appends, so the dialog closes only once every line
                    // is queued to the view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelLoadingDialog();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
