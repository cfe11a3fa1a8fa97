/*
 * Shows the user's gold-coin balance and a fixed list of top-up packages; tapping a package's
 * price opens the payment screen. The balance lives in the static AppApplication.goldNum. onResume
 * redraws it from there, and a receiver registered for order_refund_goldNum overwrites it from the
 * broadcast and redraws at once. GuoBiAdapter binds each GuoBiTopUpEntity to a row and builds the
 * PaywayActivity intent when its price is tapped. A separate link opens GuoBiTopUpRecordActivity
 * with a title extra.
 */
package com.app.pinealgland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuoBiTopUpActivity extends BaseActivity {

    private InnerReceiver receiver;
    private TextView tv_goldNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guobi_topup);
        initView();
        initListView();
        receiver = new InnerReceiver();
        // Registered here and unregistered in onDestroy; the two must stay paired, since Android
        // throws IllegalArgumentException when unregistering a receiver that is not registered.
        registerReceiver(receiver, new IntentFilter("order_refund_goldNum"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initListView() {
        ListView listview = (ListView) findViewById(R.id.listview);
        List<GuoBiTopUpEntity> data = new ArrayList<>();
        // Each package is coin count, bonus coins (empty for none), price as a decimal string and
        // the subType sent to payment; this first package has no bonus.
        data.add(new GuoBiTopUpEntity("36", "", "6.00", "1"));
        data.add(new GuoBiTopUpEntity("120", "12", "18.00", "2"));
        data.add(new GuoBiTopUpEntity("206", "26", "30.00", "3"));
        data.add(new GuoBiTopUpEntity("678", "90", "98.00", "4"));
        data.add(new GuoBiTopUpEntity("1868", "260", "268.00", "5"));
        data.add(new GuoBiTopUpEntity("3828", "540", "548.00", "6"));
        listview.setAdapter(new GuoBiAdapter(data, this));
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.recharge_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuoBiTopUpActivity.this, GuoBiTopUpRecordActivity.class);
                intent.putExtra("title", "充值记录");
                startActivity(intent);
            }
        });
        tv_goldNum = (TextView) findViewById(R.id.tv_goldNum);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on resume picks up balance changes made while another screen was in front.
        tv_goldNum.setText("您的果币：" + AppApplication.goldNum);
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast value replaces the shared static balance, not only this screen's
            // label.
            AppApplication.goldNum = intent.getStringExtra("goldNum");
            tv_goldNum.setText("您的果币：" + AppApplication.goldNum);
        }
    }

    class GuoBiAdapter extends BaseAdapter {
        private List<GuoBiTopUpEntity> data;
        private LayoutInflater inflater;

        public GuoBiAdapter(List<GuoBiTopUpEntity> data, Context context) {
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public GuoBiTopUpEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The first inflation caches the three row views in the tag, and recycled rows reuse
            // them instead of looking them up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_guobi_topup, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_goldNum = (TextView) convertView.findViewById(R.id.tv_goldNum);
                viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.tv_rewards = (TextView) convertView.findViewById(R.id.tv_rewards);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GuoBiTopUpEntity entity = data.get(position);
            String rewards = entity.getRewards();
            // INVISIBLE keeps the bonus line's space, so rows stay aligned. Visibility is set on
            // every bind because a recycled row may carry the other state.
            if (TextUtils.isEmpty(rewards)) {
                viewHolder.tv_rewards.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tv_rewards.setVisibility(View.VISIBLE);
                viewHolder.tv_rewards.setText("赠送" + rewards + "个果币");
            }
            viewHolder.tv_price.setText("￥" + entity.getPrice());
            // The listener is replaced on each bind, so a recycled row charges for the package now
            // at its position.
            viewHolder.tv_price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject param = new JSONObject();
                    try {
                        // A JSONException here is only logged, leaving param as an empty object.
                        param.put("subType", entity.getSubType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(GuoBiTopUpActivity.this, PaywayActivity.class);
                    intent.putExtra("type", "17");
                    // For example, package ("120","12","18.00","2") sends needmoney 18.0f, danjia
                    // "18.00", a number text naming 120 coins plus 12 bonus, and param
                    // {"subType":"2"}. The price must parse as a float.
                    intent.putExtra("needmoney", Float.parseFloat(entity.getPrice()));
                    intent.putExtra("danjia", entity.getPrice());
                    String rewards = entity.getRewards();
                    String msg;
                    // A package with an empty bonus, such as the first, gets a description naming
                    // only its 36 coins.
                    if (TextUtils.isEmpty(rewards)) {
                        msg = "充值" + entity.getGoldNum() + "个果币";
                    } else {
                        msg = "充值" + entity.getGoldNum() + "个果币,赠送" + rewards + "个果币";
                    }
                    intent.putExtra("number", msg);
                    intent.putExtra("param", param.toString());
                    intent.putExtra("name", "果币充值");
                    startActivity(intent);
                }
            });
            viewHolder.tv_goldNum.setText(entity.getGoldNum());
            return convertView;
        }
    }

    /**
     * Holds one row's three views so getView can rebind them without new lookups.
     */
    class ViewHolder {
        TextView tv_goldNum;
        TextView tv_price;
        TextView tv_rewards;
    }

    /**
     * Plain holder for one package; every value, price included, is kept as a string.
     */
    class GuoBiTopUpEntity {
        private String goldNum;
        private String rewards;
        private String price;
        private String subType;

        public GuoBiTopUpEntity() {
        }

        public GuoBiTopUpEntity(String goldNum, String rewards, String price, String subType) {
            this.setGoldNum(goldNum);
            this.setRewards(rewards);
            this.setPrice(price);
            this.setSubType(subType);
        }

        public String getGoldNum() {
            return goldNum;
        }

        public void setGoldNum(String goldNum) {
            this.goldNum = goldNum;
        }

        public String getRewards() {
            return rewards;
        }

        public void setRewards(String rewards) {
            this.rewards = rewards;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSubType() {
            return subType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }
    }
}
