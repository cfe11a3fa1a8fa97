/*
 * Shows a summary screen of agent figures. onCreate binds five TextViews once, and every onResume
 * re-fetches the figures from the server and writes them into those views, showing zero for any
 * field the response lacks. All tappable rows share the single onClick switch, which opens the
 * related detail screens, passes the displayed withdrawable amount to the withdraw screen, or
 * builds a share payload from the user's uid. The promotion and subordinate rows are hidden when
 * AppApplication.isAgent equals "2".
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.ShareHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpokesmanActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The five views are bound in initView and written by the agentHome response. tv_income_leiji
     * gets a currency-prefixed copy of the same allMoney value that tongji_price shows plain.
     */
    private TextView tv_income_leiji;
    private TextView tongji_price;
    private TextView tv_income_keti;
    private TextView tv_dingdan;
    private TextView tv_xianxia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman);
        // initView has to run before the first onResume, so the fields are set when the response
        // callback writes to them.
        initView();
        setListener();
    }

    private void setListener() {
        findViewById(R.id.tv_withdraw_deposit).setOnClickListener(this);
        findViewById(R.id.ll_tongji).setOnClickListener(this);
        findViewById(R.id.ll_dingdan).setOnClickListener(this);
        findViewById(R.id.detail_btn).setOnClickListener(this);
        findViewById(R.id.backIv).setOnClickListener(this);
        LinearLayout ll_tuiguang = (LinearLayout) findViewById(R.id.ll_tuiguang);
        ll_tuiguang.setOnClickListener(this);
        LinearLayout ll_xianxia = (LinearLayout) findViewById(R.id.ll_xianxia);
        View view = findViewById(R.id.line);
        ll_xianxia.setOnClickListener(this);
        // Any other value, null included, keeps the rows visible, because equals is called on the
        // literal. The check runs only in onCreate, so a later change to isAgent shows only after
        // the activity is recreated. INVISIBLE keeps the rows' layout space, unlike GONE.
        if("2".equals(AppApplication.isAgent)){
            ll_tuiguang.setVisibility(View.INVISIBLE);
            ll_xianxia.setVisibility(View.INVISIBLE);
            view.setVisibility(View.INVISIBLE);
        }else{
            ll_tuiguang.setVisibility(View.VISIBLE);
            ll_xianxia.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**************
     * 数据加载
     ***********/

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the figures each time the user comes back
        // to this screen, for example after the withdraw screen closes.
        initData();
    }

    private void initData() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);
        String url = "http://www.app-server.example/app/agent/agentHome";
        HttpClient.postAsync(url, params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {

                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // Each key is checked with has, so a missing field shows "0" instead of
                    // throwing. Only a missing "data" object reaches the catch, and then none of
                    // the views change.
                    if(jsonObject.has("subNum")){
                        String xianxiaNumber = jsonObject.getString("subNum");
                        tv_xianxia.setText(xianxiaNumber);
                    }else{
                        tv_xianxia.setText("0");
                    }
                    if(jsonObject.has("money")){
                        String money = jsonObject.getString("money");
                        tv_income_keti.setText(money);
                    }else{
                        tv_income_keti.setText("0");
                    }
                    if(jsonObject.has("orderNum")){
                        String orderNum = jsonObject.getString("orderNum");
                        tv_dingdan.setText(orderNum);
                    }else{
                        tv_dingdan.setText("0");
                    }
                    if(jsonObject.has("allMoney")){
                        String allMoney = jsonObject.getString("allMoney");
                        // For allMoney "12.5", tv_income_leiji shows "￥12.5" and tongji_price
                        // shows "12.5".
                        tv_income_leiji.setText("￥"+allMoney);
                        tongji_price.setText(allMoney);
                    }else{
                        tv_income_leiji.setText("￥0");
                        tongji_price.setText("0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                showToast(msg, false);
            }
        });
    }

    private void initView() {
        tv_income_leiji = (TextView) findViewById(R.id.tv_income_leiji);
        tongji_price = (TextView) findViewById(R.id.tongji_price);
        tv_income_keti = (TextView) findViewById(R.id.tv_income_keti);
        tv_dingdan = (TextView) findViewById(R.id.tv_dingdan);
        tv_xianxia = (TextView) findViewById(R.id.tv_xianxia);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.tv_withdraw_deposit:
                Intent intent = new Intent(this, SpokesmanExtractCashActivity.class);
                // This passes the view's text rather than a number, so the withdraw screen gets
                // whatever the view held at tap time, which may predate the latest response.
                intent.putExtra("money", tv_income_keti.getText().toString());
                startActivity(intent);
                break;
            case R.id.ll_tongji:
                startActivity(new Intent(this, SpokesmanIncomeStatisticsActivity.class));
                break;
            case R.id.ll_dingdan:
                startActivity(new Intent(this, SpokesmanSeparateMarketActivity.class));
                break;
            case R.id.ll_xianxia:
                startActivity(new Intent(this, SpokesmanOfflineActivity.class));
                break;
            case R.id.detail_btn:
                startActivity(new Intent(this, SpokesmanExtractCashRecordActivity.class));
                break;
            case R.id.ll_tuiguang:
                String uidStr = Account.getInstance().getUid();
                // Long.parseLong throws NumberFormatException if the uid is not numeric. The image
                // path combines uid % 255 with the raw uid string: uid "1000" gives the segment
                // 235 followed by 1000.
                long uid = Long.parseLong(uidStr);
                String picUrl = "http://avatar.app-server.example/user/"+uid%255+"/"+uidStr+"/normal.png";
                // The arguments are the share text, the image URL, the title and a link with the
                // uid appended as a query value.
                ShareHelper.getInstance().share(this,"只要动动手指，分享松果的知识经验，就能轻松获得收益哦！",
                        picUrl,"快加入我们成为松果代言人吧",
                        "http://www.app-server.example/agent/index&uid=" + uidStr);
                break;
            default:
                break;
        }
    }

}
