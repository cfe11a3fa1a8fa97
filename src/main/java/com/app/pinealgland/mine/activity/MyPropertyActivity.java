/*
 * Shows a user's income for one month: a ring split by income kind, the month totals, the
 * withdrawable balance and the coin balance, with buttons to move between months and open related
 * screens. getPropertyInfo posts the uid and an optional month value. It stores each field of the
 * reply's data object in this activity's fields, and setView then copies them into the views and
 * the ring. Month navigation feeds lastMonth, nextMonth or currentTime from the last reply back
 * into getPropertyInfo, so the reply alone decides which month is shown. onClick reads the same
 * fields to pass the shown month to the detail list and to gate withdrawal.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.activity.ExpandListActivity;
import com.app.pinealgland.activity.GuoBiTopUpActivity;
import com.app.pinealgland.activity.GuoBiTopUpRecordActivity;
import com.app.pinealgland.activity.WebActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.widget.RingView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPropertyActivity extends BaseActivity implements View.OnClickListener {
    private RingView ringView;
    private TextView jiesuan, text;
    private TextView giftGainTextView, songguoIncome, yueTextView, monthIncome, giftIncome;
    private View btn_xiaofei_gold, btn_jilu_gold, btn_chongzhi_gold,btn_ZongShouRuMingXi, btn_ShouYiMingXi, btn_ShouRuShuoMing, ll_huiyuan, zhangdan_btn, tixian_btn;
    private TextView tv_goldNum;
    /**
     * These hold the raw strings from the last reply; setView parses the amount strings as
     * doubles, and currentTime is the month value resent on resume and passed on to the detail
     * list.
     */
    String total, c2c, current, currentTime, goldNum;
    /**
     * lastMonth and nextMonth are month values that the arrow buttons send back to the server as
     * the time parameter.
     */
    String group, pack, live, currentMonth, lastMonth;
    /**
     * status is overwritten only when a reply contains it, so an earlier value survives a reply
     * that lacks it.
     */
    String nextMonth, balance, gift, status;
    private double giftMonthGain, money, monthGain;
    /**
     * Read from the launching Intent; a value of 0 hides the member section.
     */
    private int type;
    TextView timeTv;
    private TextView tvTips;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which keeps the member section visible; only 0 hides it.
        type = getIntent().getIntExtra("type", -1);
        setContentView(R.layout.activity_my_property);
        findViewById(R.id.backBtn).setOnClickListener(this);
        initView();
        if (type == 0) {
            ll_huiyuan.setVisibility(View.GONE);
        }
        // A null time sends no time parameter, so the server picks the month; onResume runs right
        // after with currentTime still null, so the first start sends the same request twice.
        getPropertyInfo(null);
    }

    private void initView() {
        ll_huiyuan = findViewById(R.id.ll_huiyuan);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        btn_ShouRuShuoMing = findViewById(R.id.btn_ShouRuShuoMing);
        btn_ShouYiMingXi = findViewById(R.id.btn_ShouYiMingXi);
        zhangdan_btn = findViewById(R.id.zhangdan_btn);
        tixian_btn = findViewById(R.id.tixian_btn);
        btn_ZongShouRuMingXi = findViewById(R.id.btn_ZongShouRuMingXi);
        tv_goldNum = (TextView) findViewById(R.id.tv_goldNum);
        btn_chongzhi_gold = findViewById(R.id.btn_chongzhi_gold);
        btn_jilu_gold = findViewById(R.id.btn_jilu_gold);
        btn_xiaofei_gold = findViewById(R.id.btn_xiaofei_gold);
        btn_xiaofei_gold.setOnClickListener(this);
        btn_chongzhi_gold.setOnClickListener(this);
        btn_jilu_gold.setOnClickListener(this);
        btn_ZongShouRuMingXi.setOnClickListener(this);
        tixian_btn.setOnClickListener(this);
        btn_ShouRuShuoMing.setOnClickListener(this);
        btn_ShouYiMingXi.setOnClickListener(this);
        zhangdan_btn.setOnClickListener(this);
        ringView = (RingView) findViewById(R.id.ringView);
        jiesuan = (TextView) findViewById(R.id.jiesuan);
        text = (TextView) findViewById(R.id.text);
        findViewById(R.id.last_btn).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);

        initRadioGroup();
        findViewById(R.id.chongzhi_btn).setOnClickListener(this);
        findViewById(R.id.songguoBtn).setOnClickListener(this);
        findViewById(R.id.giftBtn).setOnClickListener(this);

        giftGainTextView = (TextView) findViewById(R.id.income_tv);
        songguoIncome = (TextView) findViewById(R.id.songguo_income_tv);
        giftIncome = (TextView) findViewById(R.id.gift_incom_tv);
        yueTextView = (TextView) findViewById(R.id.yue_tv);
        monthIncome = (TextView) findViewById(R.id.month_gain);
        timeTv = (TextView) findViewById(R.id.time);

        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyPropertyActivity.this, WebActivity.class);
                // Picks the detail page by the account's level string "0", "1" or "2"; any other
                // value starts WebActivity with only the title extra.
                if ("0".equals(Account.getInstance().getIsV())) {
                    intent.putExtra("url", "http://www.appvendor.example/html/listenerIndex/detail_normal.html");
                } else if ("1".equals(Account.getInstance().getIsV())) {
                    intent.putExtra("url", "http://www.appvendor.example/html/listenerIndex/detail_v1.html");
                } else if ("2".equals(Account.getInstance().getIsV())) {
                    intent.putExtra("url", "http://www.appvendor.example/html/listenerIndex/detail_v2.html");
                }
                intent.putExtra("title", "收益详情");
                startActivity(intent);
            }
        });
    }

    private void setView() {
        // Compares the device's current month, formatted in this pattern, with the reply's current
        // string; only an exact match labels the amount as still settleable, and any other month
        // shows it as settled.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        String formatDate = sdf.format(new Date());
        if (!formatDate.equals(currentMonth)) {
            text.setText("已结算收入");
        }else {
            text.setText("可结算收入");
        }
        loadingBar.setVisibility(View.GONE);
        yueTextView.setText(balance);
        timeTv.setText(currentMonth);
        // Both income labels show monthGain, and giftMonthGain goes only to the gift label;
        // doubles print in Java's default form, so 12.5 becomes "12.5元" and 0 becomes "0.0元".
        monthIncome.setText(monthGain +"元");
        songguoIncome.setText(monthGain +"元");
        giftIncome.setText(giftMonthGain +"元");
        giftGainTextView.setText(total);
        tvTips.setText(Html.fromHtml("注：每月第十个工作日发放上月收益，青禾会从中抽取一部分作为推广费用。" + "<font color=\"#2abbb4\"> 《查看详情》</font>"));
        // Each share is its amount divided by total, times 360, truncated to int. For example,
        // total 200 and c2c 50 give 50/200*360 = 90 degrees, while c2c 33.3 of 100 gives 119.88,
        // cut to 119, so the five angles can sum to a few degrees under 360.
        double totalMoney = Double.parseDouble(total);
        double c2c1 = Double.parseDouble(c2c);
        double gift1 = Double.parseDouble(gift);
        double live2 = Double.parseDouble(live);
        double group1 = Double.parseDouble(group);
        double pack1 = Double.parseDouble(pack);
        int angleLive = (int) (live2 / totalMoney * 360);
        int angleGift = (int) (gift1 / totalMoney * 360);
        int angleGroup = (int) (group1 / totalMoney * 360);
        int angleC2c = (int) (c2c1 / totalMoney * 360);
        int anglePack = (int) (pack1 / totalMoney * 360);
        // The argument order is c2c, live, pack, gift, group, which differs from the order the
        // angles are computed and logged; postInvalidate then requests a redraw with the new
        // angles.
        ringView.setSweepAngle(angleC2c, angleLive, anglePack, angleGift, angleGroup);
        ringView.postInvalidate();
        MyLog.e(angleLive + ", " + anglePack + ", " + angleGift + ", " + angleGroup + ", " + angleC2c);
        tv_goldNum.setText(goldNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads the month last shown, so returning from the recharge, withdrawal or detail
        // screens refreshes the numbers; before any reply, currentTime is null and the default
        // month is requested.
        getPropertyInfo(currentTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initRadioGroup() {
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    default:
                        break;
                }
            }
        });
    }

    private void getPropertyInfo(String time) {
        // Shown for each request; it is hidden by setView, by the parse-failure branch or by
        // onFail.
        loadingBar.setVisibility(View.VISIBLE);
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        // An empty or null time is left out of the parameters rather than sent blank.
        if (!TextUtils.isEmpty(time)) {
            map.put("time", time);
        }
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.appvendor.example/app/property/myPropertyV16",
                params, new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        MyLog.e(response + "-----");
                        try {
                            // getString throws JSONException for any missing key. Fields already
                            // assigned keep the new values, later ones keep the previous reply's
                            // values, and setView is skipped.
                            JSONObject data = response.getJSONObject("data");
                            nextMonth = data.getString("nextMonth");
                            lastMonth = data.getString("lastMonth");
                            // currentMonth and current both take the reply's current value;
                            // currentMonth is the label and the comparison key in setView, while
                            // current is passed to the detail list.
                            currentMonth = data.getString("current");//月份
                            currentTime = data.getString("currentTimeStamp");//时间戳
                            current = data.getString("current");
                            c2c = data.getString("c2c");
                            gift = data.getString("gift");
                            live = data.getString("live");
                            group = data.getString("group");
                            pack = data.getString("pack");
                            total = data.getString("total");//约总金额
                            balance = data.getString("balance");//可提现余额
                            goldNum = data.getString("goldNum");//国币余额
                            // The month's gains read 0 when the reply has none.
                            monthGain = data.optDouble("monthGain", 0);
                            giftMonthGain = data.optDouble("giftMonthGain", 0);
                            if (data.has("status"))
                                status = data.getString("status");//状态
                            MyLog.e(data.toString());
                            setView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyLog.e("出错了");
                            loadingBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        loadingBar.setVisibility(View.GONE);
                        showToast(msg, false);
                    }
                });
    }

    /**
     * Returns the gift share of a full circle, truncated to int; for example, 30 and 10 give
     * 10/40*360 = 90.
     */
    private int getPersent(double songguoMoney, double giftMoney) {
        double sum = songguoMoney + giftMoney;
        double percent = giftMoney / sum * 360;
        return (int) percent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.giftBtn:
                Intent intent2 = new Intent(this, MyGiftActivity.class);
                startActivity(intent2);
                break;
            case R.id.last_btn:
                // lastMonth comes from the last reply; before any reply it is null, so the default
                // month is requested again.
                getPropertyInfo(lastMonth);
                break;
            case R.id.next_btn:
                if (TextUtils.isEmpty(nextMonth)) {
                    showToast("亲~这已经是最后一个月了哦。", false);
                    return;
                }
                getPropertyInfo(nextMonth);
                break;
            case R.id.btn_ShouYiMingXi://收益明细
                Intent intent3 = new Intent(this, PropertyListActivity.class);
                intent3.putExtra("current", current);//可结算
                // The extra named currentMonth carries the timestamp string, not the month label.
                intent3.putExtra("currentMonth", currentTime);//时间戳
                // The filter value, "1" here and "0" below, is the only difference between this
                // button and the total-income button.
                intent3.putExtra("filter", "1");
                startActivity(intent3);
                break;
            case R.id.btn_ZongShouRuMingXi://总收入明细
                Intent intent1 = new Intent(this, PropertyListActivity.class);
                intent1.putExtra("current", current);//可结算
                intent1.putExtra("currentMonth", currentTime);//时间戳
                intent1.putExtra("filter", "0");
                startActivity(intent1);
                break;
            case R.id.btn_ShouRuShuoMing:
                Intent intent = new Intent(this, WebActivity.class);
                if ("0".equals(Account.getInstance().getIsV())) {
                    intent.putExtra("url", "http://www.appvendor.example/html/listenerIndex/detail_normal.html");
                } else if ("1".equals(Account.getInstance().getIsV())) {
                    intent.putExtra("url", "http://www.appvendor.example/html/listenerIndex/detail_v1.html");
                } else if ("2".equals(Account.getInstance().getIsV())) {
                    intent.putExtra("url", "http://www.appvendor.example/html/listenerIndex/detail_v2.html");
                }
                intent.putExtra("title", "收益详情");
                startActivity(intent);
                break;
            case R.id.chongzhi_btn://充值
                openActivity(RechargeActivity.class);
                break;
            case R.id.tixian_btn://提现
                // Withdrawal opens only when the last reply's balance parses to at least 50; an
                // empty balance, such as before any reply, shows the minimum-amount toast instead.
                if (!TextUtils.isEmpty(balance) && Double.parseDouble(balance) >= 50) {
                    Intent intent12 = new Intent(this, WithdrawActicity.class);
                    startActivity(intent12);
                } else {
                    showToast("单笔提现金额不得少于50元", false);
                }
                break;
            case R.id.zhangdan_btn://账单
                Intent intent13 = new Intent(this, ExpandListActivity.class);
                startActivity(intent13);
                break;
            case R.id.btn_chongzhi_gold://国币充值
                Intent intent14 = new Intent(this, GuoBiTopUpActivity.class);
                startActivity(intent14);
                break;
            case R.id.btn_jilu_gold://充值记录
                Intent intent15 = new Intent(this, GuoBiTopUpRecordActivity.class);
                // Both record buttons open the same screen, and only the title extra differs.
                intent15.putExtra("title", "充值记录");
                startActivity(intent15);
                break;
            case R.id.btn_xiaofei_gold://消费记录
                Intent intent16 = new Intent(this, GuoBiTopUpRecordActivity.class);
                intent16.putExtra("title", "消费记录");
                startActivity(intent16);
                break;
        }
    }
}
