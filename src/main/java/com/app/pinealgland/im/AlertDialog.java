/*
 * Fills a dialog screen from the extras of its starting intent and reports the choice back to the
 * caller. The title view is hidden when no title is given. The message keeps the layout's own text
 * when msg is absent. The cancel button shows only when asked for. OK echoes back the position it
 * was given, so the caller can tell which item the dialog was about.
 */
package com.app.pinealgland.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;

/**
 * Confirmation dialog (a dialog-themed Activity, started for result). Extras: "msg", optional
 * "title", "cancel" (show a cancel button) and "position". OK returns RESULT_OK with the
 * "position" extra; cancel or Back returns RESULT_CANCELED.
 */
public class AlertDialog extends BaseActivity {

    /**
     * Read from the extras in onCreate; -1 when the caller gave none, and that -1 is returned as
     * is on OK.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_alert_dialog);
        TextView tvTitle = (TextView) findViewById(R.id.title);
        TextView tvMessage = (TextView) findViewById(R.id.alert_message);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        String title = getIntent().getStringExtra("title");
        String msg = getIntent().getStringExtra("msg");
        boolean showCancel = getIntent().getBooleanExtra("cancel", false);
        position = getIntent().getIntExtra("position", -1);

        if (title != null) {
            tvTitle.setText(title);
        } else {
            // Hidden rather than left blank, so the layout gives no room to an empty title.
            tvTitle.setVisibility(View.GONE);
        }
        if (msg != null) {
            tvMessage.setText(msg);
        }
        btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads this extra to act on the item it opened the dialog for.
                setResult(RESULT_OK, new Intent().putExtra("position", position));
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
