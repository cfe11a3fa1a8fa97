/*
 * Lets the user edit a group name. The save action is handed to GroupReNamePresenter, and the
 * finished name is reported both as a broadcast and as the activity result. onCreate fills the
 * field from the text extra and wires the clear button. It builds the presenter with the edit code
 * (default 1), the original text and the group number before initTop, so the Save handler always
 * has a presenter to call. The IGroupReNameView methods give the presenter the field content, a
 * toast and the finishing step.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.presenter.GroupReNamePresenter;
import com.app.pinealgland.activity.view.IGroupReNameView;

@SuppressLint("NewApi")
public class GroupReNameActivity extends BaseActivity implements IGroupReNameView {
    private EditText editText;
    private GroupReNamePresenter mGroupReNamePresenter;
    private TextView tvTitle;
    private String text;
    private String groupNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        text = getIntent().getStringExtra("text");
        groupNo = getIntent().getStringExtra("groupNo");
        int editCode = getIntent().getIntExtra("editCode", 1);
        editText = (EditText) findViewById(R.id.editText);
        editText.setText(text);
        // Places the cursor after the prefilled name.
        editText.setSelection(editText.length());
        ImageView imgDelete = (ImageView) findViewById(R.id.img_delete);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
            }
        });
        mGroupReNamePresenter = new GroupReNamePresenter(this, editCode, text);
        mGroupReNamePresenter.setGroupNo(groupNo);
        initTop();
    }

    private void initTop() {
        RelativeLayout header = (RelativeLayout) findViewById(R.id.app_header);
        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        tvTitle = (TextView) header.findViewById(R.id.tv_title);
        tvTitle.setText("群名编辑");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back also goes through onFinish, but with the original text, so receivers get
                // the unchanged name.
                onFinish(text);
            }
        });

        TextView tvRight = (TextView) header.findViewById(R.id.tv_right);
        tvRight.setText("保存");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGroupReNamePresenter.clickPost();
            }
        });
    }

    @Override
    public String getEditText() {
        return editText.getText().toString();
    }

    @Override
    public void showTips(String tips) {
        showToast(tips, false);
    }

    @Override
    public void onFinish(String str) {
        // One intent serves as both the broadcast with action renameGroup and the activity result;
        // it carries the name and, under the key renameGroup, the group number.
        Intent intent = new Intent("renameGroup");
        intent.putExtra("name", str);
        intent.putExtra("renameGroup", groupNo);
        sendBroadcast(intent);
        setResult(RESULT_OK, intent);
        finish();
    }

}
