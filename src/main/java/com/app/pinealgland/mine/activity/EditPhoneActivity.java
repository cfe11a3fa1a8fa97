/*
 * Shows the phone number or email bound to the account, passed as the "phone" extra, and the
 * screen finishes at once if that extra is missing or empty. A value containing "@" switches the
 * icon, title, button label and bindMode to email. Both action buttons open BindPhoneActivity with
 * bindMode, then close this screen.
 */
package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class EditPhoneActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivBindMode;
    private TextView tvTitle;
    private TextView phoneNum;
    /**
     * Passed to BindPhoneActivity as "bindMode"; phone unless the bound value contains "@".
     */
    private static final int BIND_MODE_BY_PHONE = 0;
    private static final int BIND_MODE_BY_EMAIL = 1;
    private int bindMode = BIND_MODE_BY_PHONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);
        init();
    }

    private void init(){
        Button changePhoneBtn = (Button) findViewById(R.id.change_phone);
        Button removeBtn = (Button) findViewById(R.id.remove_bind_phone);
        tvTitle = (TextView) findViewById(R.id.textEditTitle);
        ivBindMode = (ImageView) findViewById(R.id.iv_bind_mode);
        removeBtn.setOnClickListener(this);
        changePhoneBtn.setOnClickListener(this);
        phoneNum = (TextView) findViewById(R.id.edit_phone);
        String tempPhone = getIntent().getStringExtra("phone");
        // Nothing to show without a bound value; returning skips the rest of the setup.
        if(TextUtils.isEmpty(tempPhone)){
            finish();
            return;
        }
        if(tempPhone.contains("@")){
            ivBindMode.setImageResource(R.drawable.bind_email);
            bindMode = BIND_MODE_BY_EMAIL;
            tvTitle.setText("绑定邮箱号");
            changePhoneBtn.setText("更改邮箱号");
        }
        phoneNum.setText(getString(R.string.binding_phone,tempPhone));
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.change_phone:
                // When the caller says the check is done ("hasCheck"), the next screen gets
                // isCheck false and no phone; otherwise it must check the current value first.
                if(getIntent().getBooleanExtra("hasCheck",false)){
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("isCheck",false);
                    bundle2.putInt("bindMode",bindMode);
                    openActivity(BindPhoneActivity.class,bundle2);
                }else{
                    bundle = new Bundle();
                    bundle.putBoolean("isCheck",true);
                    bundle.putInt("bindMode",bindMode);
                    // Keeps the displayed text after its first four characters, so it relies on
                    // the binding_phone format putting exactly four characters before the value.
                    bundle.putString("phone", phoneNum.getText().toString().substring(4));
                    openActivity(BindPhoneActivity.class,bundle);
                }
                finish();
                break;
            // Unbinding always asks BindPhoneActivity to check the current value, whatever
            // "hasCheck" says.
            case R.id.remove_bind_phone://解绑
                bundle = new Bundle();
                bundle.putBoolean("isCheck",true);
                bundle.putInt("bindMode",bindMode);
                bundle.putString("phone",phoneNum.getText().toString().substring(4));
                openActivity(BindPhoneActivity.class, bundle);
                finish();
                break;
        }
    }
}
