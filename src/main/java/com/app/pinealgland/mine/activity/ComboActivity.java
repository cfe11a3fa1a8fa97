/*
 * Runs the combo package settings screen, where the user ticks a text combo and/or a call combo,
 * enters up to three prices and submits them. The activity is the IComboView of a ComboPresenter:
 * onCreate shows a loading dialog, binds views and listeners, then creates the presenter and asks
 * it to load the current settings for the signed-in uid. From then on the presenter drives the
 * screen through the view callbacks below, and reads checkbox and price state back through the
 * getters. A successful submit leads to gotoPaid, and a successful payment result closes the
 * screen.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.PaywayActivity;
import com.app.pinealgland.activity.WebActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.mine.activity.IView.IComboView;
import com.app.pinealgland.mine.activity.presender.ComboPresenter;
import com.app.pinealgland.utils.PicassoUtil;
import com.app.pinealgland.widget.HeadView;
import com.umeng.analytics.MobclickAgent;

public class ComboActivity extends BaseActivity implements View.OnClickListener , IComboView {
    private HeadView header;
    /**
     * Request code for the payment screen started in gotoPaid; onActivityResult closes this screen
     * only when a result with this code comes back RESULT_OK.
     */
    private static final int REQ_TYPE_PAY = 2;
    private LinearLayout layoutSetPrice;
    private TextView btnNext;
    private CheckBox cbTextCombo,cbCallCombo;
    private EditText edPrice1,edPrice2,edPrice3;
    private ComboPresenter mComboPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combo);
        showLoadingDialog();
        // init and initListener run before the presenter is assigned on the next lines, so nothing
        // may change a checkbox's checked state until mComboPresenter exists, or the
        // checked-change listeners would dereference null.
        init();
        initListener();
        mComboPresenter = new ComboPresenter(this);
        mComboPresenter.getComInfo(Account.getInstance().getUid());

    }

    private void init(){
        header = (HeadView)findViewById(R.id.header);
        layoutSetPrice = (LinearLayout)findViewById(R.id.layout_set_price);
        btnNext = (TextView)findViewById(R.id.btn_next);
        cbTextCombo = (CheckBox)findViewById(R.id.cb_text_combo);
        cbCallCombo = (CheckBox)findViewById(R.id.cb_call_combo);
        edPrice1 = (EditText)findViewById(R.id.ed_price1);
        edPrice2 = (EditText)findViewById(R.id.ed_price2);
        edPrice3 = (EditText)findViewById(R.id.ed_price3);
        btnNext.setOnClickListener(this);
        header.setTvtitle("套餐服务", null);

    }
    private void initListener(){
        header.setBtnback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header's right icon opens the deposit refund screen with type "6", the same value
        // gotoPaid sends as guranteenType.
        header.setImgright(R.drawable.guranteen_payback_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ComboActivity.this, PayBackActivity.class);
                intent.putExtra("type", "6");
                intent.putExtra("title", "申请退保证金");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_law).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ComboActivity.this, WebActivity.class);
                intent.putExtra("url", "http://www.service.example/html/orderIndex/combo.html");
                intent.putExtra("title", "服务条款");
                startActivity(intent);
            }
        });
        cbTextCombo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The price area is shown only when the text combo is checked and the presenter
                // reports isValidate; unchecking always hides it.
                if(isChecked&&mComboPresenter.isValidate()){
                    layoutSetPrice.setVisibility(View.VISIBLE);
                }else {
                    layoutSetPrice.setVisibility(View.GONE);
                }
                // The presenter keeps the choice as the string "1" or "0" rather than a boolean,
                // and gotoPaid forwards these strings unchanged to the payment screen.
                if (isChecked){
                    mComboPresenter.setIsText("1");
                }else {
                    mComboPresenter.setIsText("0");
                }

            }
        });
        cbCallCombo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mComboPresenter.setIsCall("1");
                }else {
                    mComboPresenter.setIsCall("0");
                }
            }
        });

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed payment leaves this screen open so the user can try again.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_TYPE_PAY) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // Validation and the network call happen in the presenter; on success it is
                // expected to call gotoPaid or finishActivity.
                mComboPresenter.sumbit();
                break;
        }
    }

    @Override
    public void gotoPaid() {
        Intent intent = new Intent();
        intent.setClass(this,PaywayActivity.class);
        intent.putExtra("type","4");
        intent.putExtra("name", mComboPresenter.getName());
        // Float.parseFloat throws NumberFormatException if getCost returns null or non-numeric
        // text, so the presenter must hold a numeric cost such as "30" before this is called; the
        // same string is also passed unparsed as danjia.
        intent.putExtra("needmoney", Float.parseFloat(mComboPresenter.getCost()));
        intent.putExtra("fuWuId", "30000");
        intent.putExtra("danjia",mComboPresenter.getCost());
        intent.putExtra("isCall",mComboPresenter.getIsCall());
        intent.putExtra("isText",mComboPresenter.getIsText());
        intent.putExtra("guranteenType","6");
        intent.putExtra("guranteenName","套餐设置");
        startActivityForResult(intent, REQ_TYPE_PAY);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void displayTopIcon() {
        ImageView imgTop = (ImageView)findViewById(R.id.img_top);
        PicassoUtil.loadImgNoCache("http://cache-img1.service.example/images/home_topic/packageBanner2.png",imgTop);
        imgTop.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTextArea() {
        layoutSetPrice.setVisibility(View.GONE);
    }

    @Override
    public void displayTextArea() {
        layoutSetPrice.setVisibility(View.VISIBLE);
    }

    @Override
    public void cancelLoading() {
        cancelLoadingDialog();
    }

    @Override
    public void setBtnText(String text) {
        btnNext.setText(text);
    }

    @Override
    public void setTitle(String title) {
        header.setTvtitle(title, null);
    }

    @Override
    public void setRightImg(int res) {
        // A null listener means the icon set here has no click action, replacing the refund
        // listener set in initListener.
        header.setImgright(res, null);
    }

    @Override
    public void hideLayLayout() {
        // Hides the whole terms row, including the tv_law link wired in initListener.
        findViewById(R.id.layout_law).setVisibility(View.GONE);
    }

    @Override
    public boolean isCallCheckBox() {
        return cbCallCombo.isChecked();
    }

    @Override
    public void setCallCheckBox(boolean isCheck) {
        cbCallCombo.setChecked(isCheck);
    }

    @Override
    public boolean isTextCheckBox() {
        return cbTextCombo.isChecked();
    }

    @Override
    public void setTextCheckBox(boolean isCheck) {
        cbTextCombo.setChecked(isCheck);
    }

    @Override
    public String getText1() {
        return edPrice1.getText().toString();
    }

    @Override
    public void setText1(String text) {
        edPrice1.setText(text);
    }

    @Override
    public String getText2() {
        return edPrice2.getText().toString();
    }

    @Override
    public void setText2(String text) {
        edPrice2.setText(text);
    }

    @Override
    public String getText3() {
        return edPrice3.getText().toString();
    }

    @Override
    public void setText3(String text) {
        edPrice3.setText(text);
    }

    @Override
    public void setBtnAble(boolean b) {
        btnNext.setEnabled(b);
    }

    @Override
    public void showToast(String text) {
        // Passes false as the second argument of the inherited two-argument showToast.
        showToast(text, false);
    }
}
