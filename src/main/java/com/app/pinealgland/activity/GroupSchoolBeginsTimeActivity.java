/*
 * Shows a group's class start time as free text in the layout shared with the group notice screen,
 * editable only by the group owner. onCreate reads the text, the owner flag and the group number
 * from the intent, then builds the field, the header and the content in that order. The header
 * label toggles between Edit and Save. Save posts the text with updateGroupSchoolBeginsTime, and
 * its listener either keeps the text as the saved value and result or restores the last saved
 * value. No timestamp is kept, and the layout's time label is hidden.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSchoolBeginsTimeActivity extends BaseActivity {
    private EditText etSchoolBeginsTime;
    private TextView tvRight;
    private InputMethodManager imm;
    private boolean isOwner;
    /**
     * schoolBeginsTime is the last value known to be saved; temp is the watcher's snapshot of the
     * text before each change.
     */
    private String groupNo, schoolBeginsTime, temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_intro);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        schoolBeginsTime = getIntent().getStringExtra("schoolBeginsTime");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        groupNo = getIntent().getStringExtra("groupNo");
        initView();
        initTop();
        initContent();
    }

    private void initView() {
        etSchoolBeginsTime = (EditText) findViewById(R.id.et_intro);
        etSchoolBeginsTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // Reject input beyond 15 characters by restoring the previous text
                if (e.length() > 15) {
                    showToast("开课时间内容字数不能超过15个汉字！", false);
                    etSchoolBeginsTime.setText(temp);
                    // setText leaves the cursor at the start, so it is moved to the end.
                    etSchoolBeginsTime.setSelection(etSchoolBeginsTime.getText().length());
                }
            }
        });
        // The shared layout's time label has no use on this screen.
        findViewById(R.id.tv_notice_time).setVisibility(View.GONE);
    }

    private void initContent() {
        etSchoolBeginsTime.setText(schoolBeginsTime);
        // The field starts read-only until the owner taps the toggle.
        etSchoolBeginsTimeIsUpdate(false);
    }

    private void initTop() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvRight = (TextView) header.findViewById(R.id.tv_right);
        ImageView btnBack = (ImageView) header.findViewById(R.id.btn_back);
        tvTitle.setText("开课时间");
        tvRight.setText("编辑");
        // Only the owner gets the toggle, so other members can only read the value.
        tvRight.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text is the toggle state: Edit means read-only, Save means editing.
                String text = tvRight.getText().toString();
                if ("编辑".equals(text)) {
                    etSchoolBeginsTimeIsUpdate(true);
                    tvRight.setText("保存");
                } else if ("保存".equals(text)) {
                    // The field is locked and the label reset before the server answers, whatever
                    // the outcome.
                    etSchoolBeginsTimeIsUpdate(false);
                    tvRight.setText("编辑");
                    final String s = etSchoolBeginsTime.getText().toString();
                    updateGroupSchoolBeginsTime(groupNo, s, new OnShowMsgListener() {
                        @Override
                        public void onSuccess(String msg) {
                            showToast(msg, false);
                            // On success the saved value is updated, and the result carries only
                            // the new text, with no time.
                            schoolBeginsTime = s;
                            Intent intent = new Intent();
                            intent.putExtra("schoolBeginsTime", s);
                            setResult(RESULT_OK, intent);
                        }

                        @Override
                        public void onFail(String msg) {
                            showToast(msg, false);
                            // On failure the edit is discarded by restoring the last saved value.
                            etSchoolBeginsTime.setText(schoolBeginsTime);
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

    // Switches the field between read-only and editable; when editable, focuses it and shows the keyboard
    private void etSchoolBeginsTimeIsUpdate(boolean isUpdate) {
        // Turning focusability off stops taps from placing a cursor or raising the keyboard while
        // the field is read-only.
        etSchoolBeginsTime.setFocusable(isUpdate);
        etSchoolBeginsTime.setFocusableInTouchMode(isUpdate);
        if (isUpdate) {
            etSchoolBeginsTime.clearFocus();
            etSchoolBeginsTime.requestFocusFromTouch();
            etSchoolBeginsTime.requestFocus();
            etSchoolBeginsTime.findFocus();
            etSchoolBeginsTime.setSelection(etSchoolBeginsTime.getText().length());
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Posts the text as classTime with type "1", the group number and the current uid. The
     * server's msg goes to onSuccess and the failure message to onFail. A response without msg is
     * only logged, so neither listener method runs.
     */
    private void updateGroupSchoolBeginsTime(String groupNo, String SchoolBeginsTime, final OnShowMsgListener onShowMsgListener) {
        Map<String, String> params = new HashMap<>();
        params.put("groupNo", groupNo);
        params.put("classTime", SchoolBeginsTime);
        params.put("type", "1");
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
