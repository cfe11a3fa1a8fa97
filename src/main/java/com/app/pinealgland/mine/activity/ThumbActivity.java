package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * 查看大图。Shows the picture at the "url" extra (a user's original avatar) over the whole screen;
 * a tap anywhere closes it.
 */
public class ThumbActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumb);
        String url = getIntent().getStringExtra("url");
        ImageView ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        // Picasso rejects an empty path, so a user without a picture gets the empty screen.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this).load(url).into(ivThumb);
        }
        findViewById(R.id.rl_thumb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
