/*
 * Lets the user set a remark name for another user, identified by the "uid" extra, using an edit
 * box that is prefilled from "remarkName" and capped at 9 characters. Tapping save posts the uid
 * and the typed text to the server. On success it broadcasts "remark_success" carrying the uid and
 * the name to display, closes the screen and asks the application object to reload remarks.
 * initView must run before any save, because uploading reads the editText field that initView
 * assigns.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSmallNameActivity extends BaseActivity {
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initTop();
        initView();
    }

    private void initTop() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSmallNameActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("备注");
        TextView tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("保存");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploading();
            }
        });
    }

    /**
     * Sends the target uid as "toUid" and the current text as "name". A failure only shows the
     * server's message and keeps the screen open so the user can retry.
     */
    private void uploading() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("toUid", getIntent().getStringExtra("uid"));
        map.put("name", editText.getText().toString());
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-backend.example/app/newUser/setRemark", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    showToast(response.getString("msg"), false);
                    Intent intent = new Intent("remark_success");
                    String remark = editText.getText().toString();
                    // An empty remark, or one equal to "originalName", falls back to the original
                    // name, so listeners get the name to show. For example, clearing the box when
                    // originalName is "Tom" broadcasts "Tom".
                    if (remark.equals(getIntent().getStringExtra("originalName")) || TextUtils.isEmpty(remark)) {
                        remark = getIntent().getStringExtra("originalName");
                    }
                    intent.putExtra("remark", remark);
                    intent.putExtra("uid", getIntent().getStringExtra("uid"));
                    sendBroadcast(intent);
                    finish();
                    // This runs even though finish() was just called, because finish only
                    // schedules the activity's destruction and returns.
                    AppApplication.getApp().getRemark();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
            }
        });
    }

    private void initView() {
        findViewById(R.id.ll_num).setVisibility(View.VISIBLE);
        final TextView textNum = (TextView) findViewById(R.id.text_num);
        editText = (EditText) findViewById(R.id.editText);
        String remarkName = getIntent().getStringExtra("remarkName");
        if (remarkName == null) remarkName = "";
        editText.setText(remarkName);
        // Puts the caret after the prefilled text so typing appends to it.
        editText.setSelection(editText.length());
        // The counter shows the current length out of 9; a prefilled "abc" reads "3/9".
        textNum.setText(editText.length() + "/9");
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions from the soft keyboard arrive without a key event
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            // Snapshot of the text taken before each edit; afterTextChanged restores it when an
            // edit goes past 9 characters.
            String str = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                str = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restoring with setText re-enters this watcher. The restored text is at most 9
                // long, so that pass takes the else branch and refreshes the counter. For example,
                // typing a 10th character brings back the previous 9-character text and the
                // counter stays at "9/9".
                if (s.length() > 9) {
                    showToast("昵称备注最多为9个字符", false);
                    editText.setText(str);
                    editText.setSelection(editText.length());
                } else {
                    textNum.setText(s.length() + "/9");
                }
            }
        });
        // Clearing triggers the watcher, which resets the counter to "0/9".
        findViewById(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }
}
