/*
 * Lets the user pick a sex value and saves it at once. The current value arrives as a string
 * intent extra and is shown as the checked radio button. Every later change is posted to the
 * server. A successful reply updates the cached account, returns the new code to the caller and
 * closes the screen.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SexEditActivity extends BaseActivity implements View.OnClickListener {
    private int sex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_sex_edit);
        initView();
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.sex_edit_back);
        RadioGroup sexChoose = (RadioGroup) findViewById(R.id.sex_choose);
        String sexStr = getIntent().getStringExtra("sex");
        // The incoming value is a display string for male or female; any other string leaves no
        // button checked. The check is applied before the listener is installed, so restoring it
        // posts nothing.
        if (sexStr.equals("男")) {
            sexChoose.check(R.id.man);
        }else if (sexStr.equals("女")) {
            sexChoose.check(R.id.women);
        }
        // Every change of the selection is sent to the server right away
        sexChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to a numeric code: man 0, women 1, secret_sex 2. Picking women,
                // for example, sets sex to 1 and posts value "1".
                switch (checkedId) {
                    case R.id.man :
                        sex = 0;
                        postSex();
                        break;
                    case R.id.women :
                        sex = 1;
                        postSex();
                        break;
                    case R.id.secret_sex :
                        sex = 2;
                        postSex();
                        break;
                }

            }
        });

        backBtn.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sex_edit_back :
                finish();
                break;
        }
    }

    private void postSex() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("field", "sex");
        map.put("value", String.valueOf(sex));

        RequestParams params = HttpClient.getRequestParams(map);
        // On success the field sex is read again, so it reflects the latest selection when the
        // reply arrives, not necessarily the one that started this request.
        HttpClient.postAsync("http://www.app-server.example/app/User/EditInfo", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                Account.getInstance().setSex(sex + "");
                Account.getInstance().getUser().sex = sex + "";
                Intent intent = new Intent();
                // The result extra is the int code, unlike the string extra this screen received,
                // so callers read it with getIntExtra.
                intent.putExtra("sex", sex);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // On failure the screen stays open and the radio button keeps the new choice,
                // while the cached account is left unchanged.
                showToast(msg,false);
            }
        });
    }
}
