package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;

/**
 * 自定义标签。Returns the typed tag to AddTopicTagActivity with result code 1 and the extra
 * "newTag". Back returns nothing.
 */
public class MakeTagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * AddTopicTagActivity dispatches on this result code, not on RESULT_OK.
     */
    private static final int RESULT_NEW_TAG = 1;

    private EditText etTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_tag);
        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        etTag = (EditText) findViewById(R.id.et_tag);
        tvTitle.setText("自定义标签");
        backBtn.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // The caller splits tags on spaces, so none are kept inside one tag.
                String tag = etTag.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(tag)) {
                    showToast("标签不能为空", false);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("newTag", tag);
                setResult(RESULT_NEW_TAG, intent);
                finish();
                break;
        }
    }
}
