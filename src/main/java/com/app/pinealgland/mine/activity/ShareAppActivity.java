/*
 * Shows the user's invitation code and offers two actions: sharing the app with the user id
 * attached, and redeeming someone else's invitation code. The redeem path starts at the header's
 * right-hand text, which opens a dialog. The dialog's confirm button hands the typed text to
 * postApplyCash. The server's reply is only reported by toast; no local state changes.
 */
package com.app.pinealgland.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.ShareHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareAppActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Holds the input box of the most recently built redeem dialog. The confirm callback reads
     * this field when pressed, so it refers to the last dialog created.
     */
    private EditText et;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareapp);
        init();
    }

    /**
     * Wires the header and share buttons and shows the invitation code as the prefix SG followed
     * by the account uid; for example, uid 1024 gives SG1024. The header's right text is made
     * visible as the redeem entry.
     */
    void init(){
        View view =  findViewById(R.id.app_header);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_title)).setText("好友分享");
        TextView tv_right = (TextView)view.findViewById(R.id.tv_right);
        ((TextView)findViewById(R.id.invitation_code)).setText("SG"+ Account.getInstance().getUid());
        tv_right.setOnClickListener(this);
        tv_right.setText("兑现");
        tv_right.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_share:
                ShareHelper.getInstance().shareApp(this, Account.getInstance().getUid(),"松果福利爽不停，奖励轻松拿到手"," ");
                break;
            case R.id.tv_right:
                // A fresh view and dialog are inflated on every click. Nothing survives dismissal
                // except the et reference.
                final View view = LayoutInflater.from(this).inflate(R.layout.activity_dialog,null);
                ((TextView) view.findViewById(R.id.dialog_title)).setText("添加邀请码");
                et = ((EditText) view.findViewById(R.id.dialog_et));
                et.setHint("请输入邀请码");
                // The negative button has no listener, so cancelling only closes the dialog and
                // sends nothing.
                new AlertDialog.Builder(this)
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyLog.e("-----" + et.getText().toString());
                                postApplyCash(et.getText().toString());
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                break;
        }
    }

    /**
     * Sends the uid and the typed code exactly as entered, with no trimming or empty check here.
     * An empty box still posts an empty inviteCode, and on failure the server's message is shown.
     */
    private void postApplyCash(String inviteCode) {
        Map<String,String> map = new HashMap<>();
        map.put("uid",Account.getInstance().getUid());
        map.put("inviteCode", inviteCode);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-server.example/app/invite/InviteCode", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                showToast("兑换成功", false);
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                   showToast(msg, true);
            }
        });
    }


}
