/*
 * Screen for buying a display slot. A BuyPopularPresender drives it through the IBuyPopularView
 * callbacks: it adds one radio button per topic via createTopicView, shows dialogs and toasts, and
 * updates the sum text. Each topic button carries its list of PopDateModel dates as a tag, and
 * checking a topic loads those dates into the grid's ShowDateAdapter and selects the first. The
 * pay button checks the selected date with the presenter and, when allowed, opens PaywayActivity
 * with the slot's price, ids and signature text. A RESULT_OK from payment is passed back to the
 * caller and the screen closes.
 */
package com.app.pinealgland.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.adapter.ShowDateAdapter;
import com.app.pinealgland.activity.model.PopDateModel;
import com.app.pinealgland.activity.presender.BuyPopularPresender;
import com.app.pinealgland.im.ExpandGridView;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.HeadView;

import java.util.List;

public class BuyPopularActivity extends BaseActivity implements BuyPopularPresender.IBuyPopularView,View.OnClickListener{
    /**
     * Request code for PaywayActivity; onActivityResult only reacts to this code.
     */
    private final int REQ_PAY = 1;
    private Button btnPoppay;
    private TextView tvPopToShowPopularTerms;
    private ExpandGridView egvPopshowDate;
    private RadioGroup rgPopShowType;
    private EditText etPopSignature;
    private HeadView header;
    private ShowDateAdapter mShowDateAdapter;
    private BuyPopularPresender mBuyPoularPresender;

    private ImageView imageView2;
    private TextView tvPopsum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_popular);
        btnPoppay = (Button) findViewById(R.id.btnPop_pay);
        tvPopsum= (TextView) findViewById(R.id.tvPop_sum);

        tvPopToShowPopularTerms= (TextView) findViewById(R.id.tvPop_ToShowPopularTerms);
        egvPopshowDate= (ExpandGridView) findViewById(R.id.egvPop_showDate);
        rgPopShowType= (RadioGroup) findViewById(R.id.rgPop_ShowType);
        etPopSignature= (EditText) findViewById(R.id.etPop_Signature);
        header = (HeadView) findViewById(R.id.header);
        // Views are found and the header set up, then listeners are attached before initData
        // creates the presenter and the adapter that the checked-change listener uses.
        initView();
        initHeadView();
        initListener();
        initData();
    }

    private void initHeadView() {
        header.setTvtitle("购买展示位", null);
        header.setBtnback(this);
        header.setImgright(R.drawable.page_img_kefu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentHelper.toKefuCall(BuyPopularActivity.this);
            }
        });
    }

    private void initView(){
        btnPoppay = (Button) findViewById(R.id.btnPop_pay);
        tvPopToShowPopularTerms= (TextView) findViewById(R.id.tvPop_ToShowPopularTerms);
        egvPopshowDate= (ExpandGridView) findViewById(R.id.egvPop_showDate);
        rgPopShowType= (RadioGroup) findViewById(R.id.rgPop_ShowType);
        etPopSignature= (EditText) findViewById(R.id.etPop_Signature);
        header= (HeadView) findViewById(R.id.header);

        decorateView();
    }

    private void decorateView() {
        header.setBackGround(R.color.popular_headview_bg_color);
        // Underlines the terms text so it reads as a link; tapping it opens the terms page in
        // onClick.
        tvPopToShowPopularTerms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    private void initData(){
        // The presenter is created and initialised before mShowDateAdapter exists, so the adapter
        // is ready only once this method finishes.
        mBuyPoularPresender = new BuyPopularPresender(this);
        mBuyPoularPresender.init();

        mShowDateAdapter = new ShowDateAdapter(this,this);
        egvPopshowDate.setAdapter(mShowDateAdapter);


    }

    private void initListener(){
        btnPoppay.setOnClickListener(this);
        tvPopToShowPopularTerms.setOnClickListener(this);
        etPopSignature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns: text over 18 characters is not cut, and every further change while
                // over the limit shows the toast again.
                if(s.length()>18){
                    showToast("超过18个字数",false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        rgPopShowType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Re-checking the same topic does nothing, because the presenter remembers the
                // last topic id.
                if(!mBuyPoularPresender.isLastClickType(checkedId)){
                    mBuyPoularPresender.setLastClickTypeId(checkedId);

                    // checkedId equals the topic id assigned in createTopicView, so this finds
                    // that topic's button and its tagged date list.
                    View view = group.findViewById(checkedId);
                    if(view!=null){
                        List<PopDateModel> models = (List<PopDateModel>) view.getTag(R.id.pop_dates);
                        if(models!=null){
                            mShowDateAdapter.clear();
                            mShowDateAdapter.addItem(models);
                        }
                        else{
                            showToast("暂无可选的推广日期",false);
                        }
                        // Runs in both branches, so when no dates are tagged the grid keeps the
                        // previous topic's dates and the first of them is selected.
                        mShowDateAdapter.changSelected(0);
                    }

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvPop_ToShowPopularTerms:
                ActivityIntentHelper.toWebActivity(this, "http://avatar.service.example/html/orderIndex/adItem.html", "展示位服务条款");
                break;
            case R.id.btnPop_pay:
                PopDateModel model=mShowDateAdapter.getSelectDate();
                // Payment goes ahead only when verityDate returns false for the selected date.
                if(!mBuyPoularPresender.verityDate(model)){
                    Intent intent=new Intent(this,PaywayActivity.class);
                    intent.putExtra("type","5");
                    // The price is sent twice: parsed as a float for needmoney and as the raw
                    // string for danjia, so a money value "30" gives 30.0f and "30". A non-numeric
                    // money string makes parseFloat throw.
                    intent.putExtra("needmoney",Float.parseFloat(model.getMoney()));
                    intent.putExtra("danjia",model.getMoney());
                    intent.putExtra("popDate",model.getDateName());
                    intent.putExtra("popType",model.getTopicName());
                    intent.putExtra("adTId",model.getDateId());
                    intent.putExtra("adId",model.getAdId());
                    // The signature is trimmed here, while getEtPopSignatureText returns it
                    // untrimmed.
                    intent.putExtra("adIntro",etPopSignature.getText().toString().trim());
                    startActivityForResult(intent,REQ_PAY);
                }
                break;
            // btn_back is handled here because initHeadView passes this activity to
            // header.setBtnback.
            case R.id.btn_back:finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQ_PAY:
                // Any other result, such as a cancelled payment, leaves this screen open.
                if(resultCode== Activity.RESULT_OK){
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void createTopicView(String topicName,List<PopDateModel> models,boolean isFirst) {
        // Inflated without a parent only to get a configured RadioButton out of the item layout.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_pop_type, null);
        RadioButton rbtypeView = (RadioButton) viewGroup.findViewById(R.id.rbPop_type);
        rbtypeView.setText(topicName);
        // The button's id is the first model's topic id, so models must be non-empty, and
        // onCheckedChanged receives that topic id.
        rbtypeView.setId(models.get(0).getTopicId());
        rbtypeView.setTag(R.id.pop_last_click_pos,-1);
        rbtypeView.setTag(R.id.pop_dates,models);
        // Width 0 with weight 1 splits the row equally among the topic buttons; the 30 dp height
        // and 12 dp right margin are converted to pixels.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, UIUtils.dip2px(this,30));
        params.weight=1;
        params.rightMargin=UIUtils.dip2px(this,12);
        // The button must be detached from the inflated layout first, because Android refuses to
        // add a view that already has a parent.
        viewGroup.removeView(rbtypeView);
        rgPopShowType.addView(rbtypeView,params);
        // Checked only after it is added, so for the first topic the group's listener runs and
        // loads its dates.
        rbtypeView.setChecked(isFirst);
    }

    @Override
    public void showProcessDialog() {
        showLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        showToast(msg,false);
    }

    @Override
    public void cancelProcessDialog() {
        cancelLoadingDialog();
    }

    @Override
    public void reflashSumView(String num) {
        // Formats the pop_sum string resource with num.
        tvPopsum.setText(getResources().getString(R.string.pop_sum, num));
    }

    @Override
    public String getEtPopSignatureText() {
        // Returns the raw text without trimming.
        return etPopSignature.getText().toString();
    }
}
