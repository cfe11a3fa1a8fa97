/*
 * Shows a group's notice in a text field that only the group owner can switch into editing and
 * save to the server. onCreate reads the notice, its millisecond timestamp, the owner flag and the
 * group number from the launching intent. It then builds the field, the header and the content in
 * that order, because initContent and the header listener use the views that initView looks up.
 * The header's right label toggles between Edit and Save. Save posts the text through
 * updateGroupNotice, whose listener either keeps the text as the saved notice and activity result
 * or puts the last saved notice back.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.listener.OnShowMsgListener;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeActivity extends BaseActivity {
    private EditText etNotice;
    private TextView tvNoticeTime, tvRight;
    private InputMethodManager imm;
    private boolean isOwner;
    private SimpleDateFormat format;
    /**
     * notice holds the last text known to be saved and is what a failed save restores; noticeTime
     * is a string of epoch milliseconds.
     */
    private String groupNo, notice, noticeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_intro);
        format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        notice = getIntent().getStringExtra("notice");
        noticeTime = getIntent().getStringExtra("noticeTime");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        groupNo = getIntent().getStringExtra("groupNo");
        initView();
        initTop();
        initContent();
    }

    private void initView() {
        etNotice = (EditText) findViewById(R.id.et_intro);

        etNotice.addTextChangedListener(new TextWatcher() {
            // Snapshot of the whole text before each change, kept so an edit that goes past the
            // limit can be rolled back.
            private String temp;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // Reject input beyond 120 characters by restoring the previous text
                if (e.length() > 120) {
                    showToast("简介内容字数不能超过120个汉字！", false);
                    // For example, pasting so the field reaches 121 characters shows the toast and
                    // puts back the text held from just before that change.
                    etNotice.setText(temp);
                    // setText leaves the cursor at the start, so it is moved back to the end of
                    // the restored text.
                    etNotice.setSelection(etNotice.getText().length());
                }
            }
        });

        tvNoticeTime = (TextView) findViewById(R.id.tv_notice_time);
    }

    private void initContent() {
        etNotice.setText(notice);
        // With no notice there is no time to show, so noticeTime is not parsed at all.
        if (TextUtils.isEmpty(notice)) {
            tvNoticeTime.setText("");
        } else {
            // When a notice is present, noticeTime must parse as a long count of milliseconds.
            tvNoticeTime.setText(format.format(new Date(Long.parseLong(noticeTime))));
        }
        // The field starts read-only; only the header toggle makes it editable.
        etNoticeIsUpdate(false);
    }

    private void initTop() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvRight = (TextView) header.findViewById(R.id.tv_right);
        ImageView btnBack = (ImageView) header.findViewById(R.id.btn_back);
        tvTitle.setText("群公告");
        tvRight.setText("编辑");
        // Non-owners never see the toggle, so for them the field stays read-only.
        tvRight.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label's own text is the toggle state: Edit means the field is read-only,
                // Save means it is being edited.
                String text = tvRight.getText().toString();
                if ("编辑".equals(text)) {
                    etNoticeIsUpdate(true);
                    tvRight.setText("保存");
                } else if ("保存".equals(text)) {
                    // The field is locked and the label flipped back to Edit before the request
                    // answers, whatever the outcome.
                    etNoticeIsUpdate(false);
                    tvRight.setText("编辑");
                    final String s = etNotice.getText().toString();
                    updateGroupNotice(groupNo, s, new OnShowMsgListener() {
                        @Override
                        public void onSuccess(String msg) {
                            showToast(msg, false);
                            // The saved text becomes the new rollback value for later failed
                            // saves.
                            notice = s;
                            tvNoticeTime.setText(format.format(new Date(System.currentTimeMillis())));
                            Intent intent = new Intent();
                            intent.putExtra("notice", s);
                            intent.putExtra("noticeTime", String.valueOf(System.currentTimeMillis()));
                            setResult(RESULT_OK, intent);
                        }

                        @Override
                        public void onFail(String msg) {
                            showToast(msg, false);
                            // A failed save drops the edit by restoring the last saved notice.
                            etNotice.setText(notice);
                        }
                    });
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // Switches the notice field between read-only and editable; when editable, focuses it and shows the keyboard
    private void etNoticeIsUpdate(boolean isUpdate) {
        // With focusability off, taps on the read-only field can neither place a cursor nor open
        // the keyboard.
        etNotice.setFocusable(isUpdate);
        etNotice.setFocusableInTouchMode(isUpdate);
        if (isUpdate) {
            etNotice.clearFocus();
            etNotice.requestFocusFromTouch();
            etNotice.requestFocus();
            etNotice.findFocus();
            etNotice.setSelection(etNotice.getText().length());
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts the notice with type "3", the group number and the current account's uid. The server's
     * msg string goes to the listener's onSuccess, and the failure message goes to onFail. A
     * response without msg is only logged, so neither listener method runs; the listener may be
     * null.
     */
    private void updateGroupNotice(String groupNo, String announce, final OnShowMsgListener onShowMsgListener) {
        Map<String, String> params = new HashMap<>();
        params.put("groupNo", groupNo);
        params.put("announce", announce);
        params.put("type", "3");
        params.put("uid", Account.getInstance().getUid());
        RequestParams params1 = HttpClient.getRequestParams(params);
        HttpClient.postAsync("http://www.groupchat-service.example/app/chatGroup/editName", params1, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    String msg = response.getString("msg");
                    if (onShowMsgListener != null) {
                        onShowMsgListener.onSuccess(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable throwable, String code, String msg) {
                if (onShowMsgListener != null) {
                    onShowMsgListener.onFail(msg);
                }
            }
        });
    }
}
