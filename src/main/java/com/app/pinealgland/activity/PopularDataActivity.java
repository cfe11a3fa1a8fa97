/*
 * Shows figures for one promotion slot. PopularDataPresender, built from the launching intent,
 * drives the screen through the IPopDataView methods below. These fill the click value and two
 * title texts and show or dismiss a loading dialog. The re-buy button opens the buy screen and
 * closes this one.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.presender.PopularDataPresender;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.widget.HeadView;

public class PopularDataActivity extends BaseActivity implements View.OnClickListener, PopularDataPresender.IPopDataView {
    private PopularDataPresender mpresender;
    private Button btnPopreBuy;
    private TextView tvPoptips;
    private TextView tvPopclickValue;
    private TextView tvPopclickTitle;
    private ImageView imageView2;
    private ImageView imageView3;
    private HeadView header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_data);
        initView();
        initHeader();
        // Created after the views are found, so any view method the presenter calls during
        // construction finds its fields set.
        initPresender();
        initListener();
    }

    private void initPresender() {
        mpresender = new PopularDataPresender(this,getIntent());
    }

    private void initView() {
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        btnPopreBuy = (Button) findViewById(R.id.btnPop_reBuy);
        tvPoptips = (TextView) findViewById(R.id.tvPop_tips);
        tvPopclickValue = (TextView) findViewById(R.id.tvPop_clickValue);
        tvPopclickTitle = (TextView) findViewById(R.id.tvPop_clickTitle);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        header = (HeadView) findViewById(R.id.header);
    }

    private void initHeader() {
        header.setBackGround(R.color.popular_data_bg);
        header.setBtnback(this);
        header.setTvtitle("推荐位数据", null);
    }

    private void initListener() {
        btnPopreBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btnPop_reBuy:
                // Finishes right after starting the buy screen, so leaving that screen does not
                // return here.
                ActivityIntentHelper.toBuyPopularActivity(this);
                finish();
                break;
        }
    }

    @Override
    public void showProcess() {
        showLoadingDialog();
    }

    @Override
    public void cancelProcess() {
        cancelLoadingDialog();
    }

    @Override
    public void showToast(String str) {
        showToast(str,false);
    }

    @Override
    public void setClickValue(String s) {
        tvPopclickValue.setText(s);
    }

    /**
     * Activity.setTitle takes a CharSequence or an int, so this String overload only fills the
     * tips text and leaves the window title untouched.
     */
    @Override
    public void setTitle(String title) {
        tvPoptips.setText(title);
    }

    @Override
    public void setTopTitle(String title) {
        tvPopclickTitle.setText(title);
    }
}
