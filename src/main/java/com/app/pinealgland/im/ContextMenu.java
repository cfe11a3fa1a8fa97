package com.app.pinealgland.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.easemob.chat.EMMessage;

/**
 * Long-press menu of a chat message (a dialog-themed Activity, started for result). Extras:
 * "position" and "type" (an EMMessage.Type ordinal). A text message offers copy and delete, a
 * voice message delete and the speaker/earpiece switch. The result code is the chosen item
 * (RESULT_CODE_COPY, RESULT_CODE_DELETE, RESULT_CODE_CHANGE) with the "position" extra.
 */
public class ContextMenu extends BaseActivity {

    private static final int RESULT_CODE_COPY = 1;
    private static final int RESULT_CODE_DELETE = 2;
    private static final int RESULT_CODE_CHANGE = 8;

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_context_menu);
        position = getIntent().getIntExtra("position", -1);
        int type = getIntent().getIntExtra("type", -1);

        TextView tvCopy = (TextView) findViewById(R.id.tv_copy);
        TextView tvDelete = (TextView) findViewById(R.id.tv_delete);
        TextView tvChange = (TextView) findViewById(R.id.tv_change);

        tvCopy.setVisibility(type == EMMessage.Type.TXT.ordinal() ? View.VISIBLE : View.GONE);
        if (type == EMMessage.Type.VOICE.ordinal()) {
            tvChange.setVisibility(View.VISIBLE);
            tvChange.setText(HXSDKHelper.getInstance().getSettingMsgSpeaker()
                    ? R.string.im_use_earpiece : R.string.im_use_speaker);
        } else {
            tvChange.setVisibility(View.GONE);
        }

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_CODE_COPY);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_CODE_DELETE);
            }
        });
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_CODE_CHANGE);
            }
        });
    }

    private void finishWithResult(int resultCode) {
        setResult(resultCode, new Intent().putExtra("position", position));
        finish();
    }
}
