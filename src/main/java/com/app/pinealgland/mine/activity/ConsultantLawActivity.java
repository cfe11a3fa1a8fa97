package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 条款页。Shows the "head" extra in the header, the "title" extra above the text, and the text of
 * the asset file named by "fileName" (e.g. consultant_law.txt, baozheng_law.txt).
 */
public class ConsultantLawActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultant_law);
        String head = getIntent().getStringExtra("head");
        String title = getIntent().getStringExtra("title");
        String fileName = getIntent().getStringExtra("fileName");

        ImageView backBtn = (ImageView) findViewById(R.id.iv_back);
        TextView tvHead = (TextView) findViewById(R.id.tv_title);
        TextView tvLawTitle = (TextView) findViewById(R.id.tv_law_title);
        TextView tvLawContent = (TextView) findViewById(R.id.tv_law_content);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvHead.setText(head);
        tvLawTitle.setText(title);
        tvLawContent.setText(readAsset(fileName));
    }

    /**
     * Reads the whole asset as UTF-8 text. A missing or unreadable file gives an empty text.
     */
    private String readAsset(String fileName) {
        try {
            InputStream is = getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
