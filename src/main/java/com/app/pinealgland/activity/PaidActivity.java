/*
 * Runs the payment screen for buying a service from the user passed in the "user" extra: it shows
 * that user's avatar, name, level badge and busy state, lets the buyer choose combo, video, call
 * or message, set minutes or tap a combo tile, apply a coupon and pay. The activity is the view
 * half of an MVP pair: radio, plus/minus, text and tile events go to PaidPresenter, which calls
 * back through the IPaidView methods to switch layouts and show prices. Coupon choice and payment
 * run through startActivityForResult, and a paid order is handed back to the caller.
 */
package com.app.pinealgland.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.model.ChatModel;
import com.app.pinealgland.activity.presenter.PaidPresenter;
import com.app.pinealgland.activity.view.IPaidView;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.entity.UserEntity;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.mine.activity.CouponActivity;
import com.app.pinealgland.model.Combo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("ResourceAsColor")
public class PaidActivity extends BaseActivity implements View.OnClickListener, IPaidView {

    /**
     * Request codes that onActivityResult uses to tell the coupon screen's result from the payment
     * screen's result.
     */
    private final static int REQ_CODE_COUPON = 1;
    private final static int REQ_CODE_PAY = 2;


    private RadioGroup rg;
    private RadioButton messageTB;
    private RadioButton speedTB;
    private RadioButton videoTB;
    private RadioButton rbCombo;
    private TextView danjiaLabel;
    private TextView danjia;
    private TextView coupon_num;
    private TextView text_coupon;
    private TextView totalLabel;
    private TextView xuzhifuLabel;
    private TextView buynum_zongtime;
    private Button btnJian;
    private Button zhifuBtn;
    private Button btnJia;
    private RelativeLayout layoutCoupon;
    private RelativeLayout layoutPrice;
    private RelativeLayout layoutCount;
    private GridView gridView;
    private TextView fenzhong;
    private EditText fenzhongET;
    private boolean isPaying = false;

    private PaidPresenter mPaidPrsender;

    /**
     * Owner of the service being bought; the header and the price labels in the display*View
     * methods read from it.
     */
    private UserEntity entity;
    /**
     * Current pack type and call time: seeded from the presenter in initPresender, then
     * overwritten when a combo tile is tapped or the presenter calls setPackType.
     */
    private String time;
    private String packType;
    private ComboAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpaid);
        limitMoney = 0;

        // Later code dereferences this entity without a null check, so the launching intent must
        // carry a "user" parcelable.
        entity = getIntent().getParcelableExtra("user");
        initView();
        initUserView();
        initGridView();
        initListener();

        // The presenter is built after the views and the adapter exist, because it is handed the
        // adapter; checkItem runs after that and after initListener, so the check it makes reaches
        // the presenter through the radio listener.
        initPresender();

        checkItem();
    }

    /**
     * Checks the first visible tab in the order combo, video, call, message, which fires
     * selectServerType for the initial screen; if all four are hidden, nothing is checked.
     */
    private void checkItem() {
        if (rbCombo.getVisibility() == View.VISIBLE) {
            rg.check(rbCombo.getId());
        }else if (videoTB.getVisibility() == View.VISIBLE) {
            rg.check(videoTB.getId());
        }else if (speedTB.getVisibility() == View.VISIBLE) {
            rg.check(speedTB.getId());
        }else if (messageTB.getVisibility() == View.VISIBLE) {
            rg.check(messageTB.getId());
        }
    }

    private void initPresender() {
        mPaidPrsender = new PaidPresenter();
        // The presenter receives the grid's adapter and reads combos through it, for example via
        // getDefaultCombo.
        mPaidPrsender.setAdapter(adapter);

        mPaidPrsender.setType(getIntent().getStringExtra("type"));
        mPaidPrsender.initPaidModel(this, this, entity);

        mPaidPrsender.setSid(getIntent().getStringExtra("sid"));

        // Reads the presenter's starting pack type and time back, so the activity's copies start
        // equal to the presenter's.
        packType = mPaidPrsender.getPackType();
        time = mPaidPrsender.getTime();
    }


    private void initView() {
        ImageView image_back = (ImageView) findViewById(R.id.btnBack2);

        rg = (RadioGroup) findViewById(R.id.rg_paid);
        messageTB = (RadioButton) findViewById(R.id.messageTB);
        speedTB = (RadioButton) findViewById(R.id.speedTB);
        videoTB = (RadioButton) findViewById(R.id.videoTB);
        rbCombo = (RadioButton) findViewById(R.id.rb_combo);
        danjiaLabel = (TextView) findViewById(R.id.danjiaLabel);
        danjia = (TextView) findViewById(R.id.danjia);
        btnJian = (Button) findViewById(R.id.btnJian);
        btnJia = (Button) findViewById(R.id.btnJia);
        fenzhongET = (EditText) findViewById(R.id.fenzhongET);
        coupon_num = (TextView) findViewById(R.id.coupon_num1);
        text_coupon = (TextView) findViewById(R.id.text_coupon);
        layoutCoupon = (RelativeLayout) findViewById(R.id.layout_coupon);
        layoutCount = (RelativeLayout) findViewById(R.id.layout_count);
        layoutPrice = (RelativeLayout) findViewById(R.id.layout_price);
        gridView = (GridView) findViewById(R.id.gridview);
        xuzhifuLabel = (TextView) findViewById(R.id.xuzhifuLabel);
        totalLabel = (TextView) findViewById(R.id.totalLabel);
        zhifuBtn = (Button) findViewById(R.id.xiadanBtn);
        buynum_zongtime = (TextView) findViewById(R.id.buynum_zongtime);
        fenzhong = (TextView) findViewById(R.id.fenzhong);


        layoutCoupon.setOnClickListener(this);
        image_back.setOnClickListener(this);

        // The undiscounted total is shown struck through, and the amount actually due goes to
        // xuzhifuLabel through setPayTotalMoney.
        totalLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }


    private void initUserView() {
        ImageView thumb = (ImageView) findViewById(R.id.qinthumb);
        TextView qintingzheLabel = (TextView) findViewById(R.id.qinLabel);
        ImageView vLabel = (ImageView) findViewById(R.id.vLabel);

        Picasso.with(this).load(entity.getPic().getNormal()).into(thumb);
        qintingzheLabel.setText(entity.getUsername());

        UserViewHelper.loadAllUserTypeLevelImg(vLabel, entity.getUid(), entity.getType(), entity.getIsV());

        updateStateLabel();
    }

    /**
     * Maps the busy code to icons: "0" hides both images, "1" shows the busy icon, "2" shows the
     * offline icon over its background, "3" shows the rest icon; any other value leaves the views
     * as the layout defines them.
     */
    private void updateStateLabel() {
        ImageView imgOfflineBack = (ImageView) findViewById(R.id.img_offline_backgroud);
        ImageView imgOffline = (ImageView) findViewById(R.id.img_offline);
        if (entity.getIsBusy().equals("0")) {
            imgOffline.setVisibility(View.GONE);
            imgOfflineBack.setVisibility(View.GONE);
        } else if ("1".equals(entity.getIsBusy())) {
            imgOffline.setVisibility(View.VISIBLE);
            imgOffline.setImageResource(R.drawable.icon_is_busy);
            imgOfflineBack.setVisibility(View.GONE);
        } else if (entity.getIsBusy().equals("2")) {
            imgOffline.setVisibility(View.VISIBLE);
            imgOffline.setImageResource(R.drawable.img_offline);
            imgOfflineBack.setVisibility(View.VISIBLE);
        } else if ("3".equals(entity.getIsBusy())) {
            imgOffline.setVisibility(View.VISIBLE);
            imgOffline.setImageResource(R.drawable.icon_brest);
            imgOfflineBack.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initGridView() {
        /**
         * 初始化adapter
         */
        adapter = new ComboAdapter(this);

        gridView.setAdapter(adapter);
        // Marks position 1 in the GridView's own choice state; the highlighted look of a tile
        // comes from Combo.isSelected in setViewHanlder, not from this call.
        gridView.setItemChecked(1,true);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the selected flag on every combo first, so no earlier choice stays
                // highlighted after the redraw below.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Combo item = (Combo) parent.getAdapter().getItem(i);
                    item.setIsSelected(false);
                }

                Combo combo = (Combo) parent.getAdapter().getItem(position);
                mPaidPrsender.selectCombo(combo);

                // Copies the tapped combo's pack type and call time locally and pushes the time to
                // the presenter, so the presenter prices the chosen combo.
                packType = combo.getPackType();
                time = combo.getCallTime();
                mPaidPrsender.setTime(time);

                // Redraws the tiles so setViewHanlder applies the new selected flags.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public Combo getDefaultCombo(int i) {
        return adapter.getItem(i);
    }

    @Override
    public String getXuZhifu() {
        return xuzhifuLabel.getText().toString();
    }

    @Override
    public void gotoPaid(Intent intent) {
        // The presenter fills the intent's extras; this only sets the target screen and waits for
        // the REQ_CODE_PAY result.
        intent.setClass(PaidActivity.this, PaywayActivity.class);
        startActivityForResult(intent, REQ_CODE_PAY);
    }

    @Override
    public void showPayTips(String msg) {
        showToast(msg, false);
    }

    private void initListener() {
        findViewById(R.id.layout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every tab change, including the one made by checkItem, goes to the presenter
                // with the checked view id.
                mPaidPrsender.selectServerType(checkedId);
            }
        });
        btnJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus and minus buttons change the minute count inside the presenter, which
                // writes the new value back through setETTime.
                mPaidPrsender.insTime();
            }
        });
        btnJian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaidPrsender.desTime();
            }
        });
        fenzhongET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is ignored, so clearing the box neither clamps nor reprices.
                if (!TextUtils.isEmpty(s)) {
                    int i;
                    try {
                        i = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // Text that cannot be parsed, such as a number too large for an int,
                        // counts as MAX_VALUE so it is clamped like any large entry.
                        i = Integer.MAX_VALUE;
                    }
                    // Clamps to 90 minutes: typing "120" shows the toast and sets "90", which runs
                    // this watcher again with 90 and passes the check.
                    if (i > 90) {
                        showToast("一次购买最多90分钟", false);
                        fenzhongET.setText(String.valueOf(90));
                    }

                    // Reprices only when none of combo, video or message is checked, which covers
                    // the call tab and the case where no tab is checked.
                    if (rg.getCheckedRadioButtonId() != R.id.rb_combo &&
                            rg.getCheckedRadioButtonId() != R.id.videoTB &&
                            rg.getCheckedRadioButtonId() != R.id.messageTB
                            ) {
                        mPaidPrsender.updatePrice(R.id.speedTB);
                    }
                }
            }
        });
        zhifuBtn.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted click, kept per listener; a second tap within 2000 ms of
            // it is ignored.
            long lastTimeClick;
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastTimeClick < 2000) return;
                lastTimeClick = System.currentTimeMillis();

                // A combo goes straight to payment without the coupon threshold check.
                if (rg.getCheckedRadioButtonId() == R.id.rb_combo) {//如果是套餐
                    mPaidPrsender.gotoPaid(rg.getCheckedRadioButtonId());
                    return;
                }

                // For other tabs the presenter's total must parse as a float and be at least
                // limitMoney: with a coupon requiring 50 and a total of "30.00" payment is
                // blocked, while with no coupon limitMoney is 0 and any non-negative total passes.
                if (!isPaying && Float.parseFloat(mPaidPrsender.getTotal(rg.getCheckedRadioButtonId())) >= limitMoney) {

                    mPaidPrsender.gotoPaid(rg.getCheckedRadioButtonId());

                }else if(Integer.valueOf(promoCodeMoney)>0){
                    showToast("亲只有消费在" + limitMoney + "元以上才能使用优惠券哦", false);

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

    /**
     * 隐藏套餐列表，显示数量、价格和优惠券布局
     */
    private void hideLayoutCombo() {
        layoutCount.setVisibility(View.VISIBLE);
        layoutPrice.setVisibility(View.VISIBLE);
        layoutCoupon.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_coupon:
                // Opens the coupon list; the chosen coupon comes back in onActivityResult under
                // REQ_CODE_COUPON.
                Intent intent = new Intent();
                intent.setClass(PaidActivity.this, CouponActivity.class);
                startActivityForResult(intent, REQ_CODE_COUPON);
                break;
            case R.id.btnBack2:
                limitMoney = 0;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, but reset to 0 whenever a PaidActivity is created, so a new screen starts without a
     * threshold. The back button also resets it to 0; a later coupon result overwrites it.
     */
    private static int limitMoney=0;
    /**
     * Coupon id and amount stay at zero until a coupon result arrives; the amount is kept as a
     * string because the presenter takes it that way and the pay check parses it back.
     */
    private int promoCodeId = 0;
    private String promoCodeMoney = "0";

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch runs for any result code, since the coupon screen encodes the amount in the
        // result code itself.
        if (requestCode == REQ_CODE_COUPON){
            promoCodeId = data.getIntExtra("couponid",0);
            // Replaces the static threshold that the pay button checks for non-combo payments.
            limitMoney = data.getIntExtra("limitMoney",0);
            // the coupon screen returns the coupon amount as the result code
            int couponmoney = resultCode;
            promoCodeMoney =  String.valueOf(couponmoney);
            mPaidPrsender.setPromoCodeMoney(promoCodeMoney);
            mPaidPrsender.setPromoCodeId(promoCodeId);
            // An amount of 0 clears the coupon label and greys the text; an amount of 20 shows
            // "￥20.00" in dark text.
            if(couponmoney==0){
                coupon_num.setText("");
                text_coupon.setTextColor(getResources().getColor(R.color.newpay_coupon_text_hui));
            }else{
                coupon_num.setText("￥"+couponmoney+".00");
                text_coupon.setTextColor(getResources().getColor(R.color.newpay_coupon_text_hei));
            }
            // Reprices the current tab so the displayed totals include the new coupon amount.
            mPaidPrsender.updatePrice(rg.getCheckedRadioButtonId());
        }

        // Checked separately from the coupon branch: a payment that returns RESULT_OK closes the
        // screen with the order, and updatePrice still runs afterwards.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_PAY) {
                OrderEntity order = data.getParcelableExtra("order");
                finishOnSuccess(order);
            }
            mPaidPrsender.updatePrice(rg.getCheckedRadioButtonId());
        }

    }

    /**
     * 支付成功
     */
    public void finishOnSuccess(OrderEntity order) {
        // Service type "2" gets service status "2"; every other type gets "1".
        if ("2".equals(order.getServiceType())) {
            order.setServiceStatus("2");
        } else {
            order.setServiceStatus("1");
        }

        // Initialises the chat model for ChatActivity's static uid before returning, then passes
        // the updated order back to the caller as the "order" extra.
        ChatModel instance = ChatModel.getInstance(ChatActivity.uid, 1);
        instance.initConversation(1);
        this.setResult(RESULT_OK, new Intent().putExtra("order", order));
        this.finish();
    }



    @Override
    public void setTotalMoney(String totalMoney) {
        totalLabel.setText(totalMoney);
    }

    @Override
    public void setPayTotalMoney(String payTotalMoney) {
        xuzhifuLabel.setText(payTotalMoney);
    }

    @Override
    public void displayComboView() {
        rbCombo.setVisibility(View.VISIBLE);
        layoutCount.setVisibility(View.INVISIBLE);
        layoutPrice.setVisibility(View.INVISIBLE);
        layoutCoupon.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.VISIBLE);
    }


    @Override
    public void displayCallView(String minTime) {
        hideLayoutCombo();
        buynum_zongtime.setText("购买数量");
        btnJia.setVisibility(View.VISIBLE);
        fenzhongET.setVisibility(View.VISIBLE);
        btnJian.setVisibility(View.VISIBLE);
        danjia.setText("元/分钟");
        fenzhong.setText("分钟");
        danjiaLabel.setText(entity.getExtends().getCallPrice());
    }

    @Override
    public void displayTextView(String textTime) {
        hideLayoutCombo();
        buynum_zongtime.setText("总时长");
        btnJia.setVisibility(View.GONE);
        fenzhongET.setVisibility(View.GONE);
        btnJian.setVisibility(View.GONE);
        danjia.setText("元");
        fenzhong.setText(textTime);
        fenzhong.setVisibility(View.VISIBLE);
        danjiaLabel.setText(entity.getExtends().getTextPrice());
    }

    @Override
    public void displayVideoView(String videoTime) {
        hideLayoutCombo();
        danjiaLabel.setText(entity.getExtends().getVideoPrice());
        fenzhong.setText(entity.getExtends().getVideoFrom() + "分钟");
        btnJia.setVisibility(View.GONE);
        btnJian.setVisibility(View.GONE);
        fenzhongET.setVisibility(View.GONE);
    }

    @Override
    public String getETTime() {
        return fenzhongET.getText().toString();
    }

    @Override
    public void setETTime(String time) {
        fenzhongET.setText(time);
    }

    @Override
    public void hideMessageView() {
        messageTB.setVisibility(View.GONE);
    }

    @Override
    public void hidePhoneView() {
        speedTB.setVisibility(View.GONE);
    }

    @Override
    public void showPhoneView() {
        speedTB.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessageView() {
        messageTB.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideComboView() {
        hideLayoutCombo();
        rbCombo.setVisibility(View.GONE);
    }

    @Override
        public void hodeVideoView() {
        hideLayoutCombo();
        videoTB.setVisibility(View.GONE);
    }

    @Override
    public void setPackType(String packType) {
        this.packType = packType;
    }

    @Override
    public void finishDialog() {
        finish();
    }



    /**
     * 套餐列表（GridView）的适配器
     *
     */
    class ComboAdapter extends ABaseAdapter<Combo, ViewHolder> {


        public ComboAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_combo;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, Combo entity, int position) {
            viewHolder.tvPrice.setText(entity.getDescribe());
            if (entity.isSelected()) {
                viewHolder.tvPrice.setBackgroundResource(R.drawable.combo_selected);
                viewHolder.tvPrice.setTextColor(PaidActivity.this.getResources().getColor(R.color.bg_default_color));
            } else {
                viewHolder.tvPrice.setBackgroundResource(R.drawable.combo_normal);
                viewHolder.tvPrice.setTextColor(PaidActivity.this.getResources().getColor(R.color.gray_normal));
            }
        }



    }

    /**
     * Holds the tile's text view, looked up once per inflated item view.
     */
    class ViewHolder extends BaseViewHolder {

        TextView tvPrice;

        public ViewHolder(View view) {
            super(view);
            tvPrice = (TextView) view.findViewById(R.id.tv_combo);
        }
    }
}
