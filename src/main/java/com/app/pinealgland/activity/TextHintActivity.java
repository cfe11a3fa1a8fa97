/*
 * Shows a back button and two texts taken from the launching Intent: the "head" extra becomes the
 * heading and the "content" extra the body.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;

public class TextHintActivity extends BaseActivity {
    private String mTitle;
    private String mContent;
    private String mHead;
    private ImageView backBtn;
    private TextView head;
    private TextView content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_hint);
        mHead = getIntent().getStringExtra("head");
        mTitle = getIntent().getStringExtra("title");
        mContent = getIntent().getStringExtra("content");
        initView();
    }

    /**
     * Must run after onCreate has read the extras, since it copies them into the views; a missing
     * extra yields null, and setText then shows an empty view.
     */
    private void initView(){
        backBtn = (ImageView) findViewById(R.id.backBtn);
        head = (TextView) findViewById(R.id.head);
        content = (TextView) findViewById(R.id.content);
        head.setText(mHead);
        content.setText(mContent);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes this screen; no result is set.
                TextHintActivity.this.finish();
            }
        });
    }
}
