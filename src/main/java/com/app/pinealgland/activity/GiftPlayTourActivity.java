/*
 * Shows a selectable grid of gifts and buys the chosen one with a server purchase request. The
 * list comes from GiftUtil; for type "3" it is narrowed by the caller's isCounselor extra and the
 * account type. Tapping a cell leaves only that entry checked. The confirm button finds the
 * checked entry and asks GuobiPayHelper whether the coin balance is enough, asking for
 * confirmation when the balance must cover the rest. On success the new coin count goes into
 * AppApplication.goldNum and the activity finishes, returning an order for type "3" call or text
 * gifts. A receiver for "order_refund_goldNum" keeps the shown count current while the activity
 * exists.
 */
package com.app.pinealgland.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.common.dialog.SysAlertDialog;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.NewGiftEntity;
import com.app.pinealgland.entity.OrderEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.GiftUtil;
import com.app.pinealgland.utils.GuobiPayHelper;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPlayTourActivity extends BaseActivity {
    private GridView gridview;
    private GiftAdapter adapter;
    /**
     * The adapter holds this same list, so setCheck changes made here appear after
     * notifyDataSetChanged.
     */
    private List<NewGiftEntity> data;
    /**
     * The caller's "type" extra. "3" changes which gifts are listed, adds subType to the request
     * and enables returning an order.
     */
    private String type;
    private TextView tv_goldNum;
    private InnerReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_list);
        type = getIntent().getStringExtra("type");
        initView();
        setGridview();
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        receiver = new InnerReceiver();
        registerReceiver(receiver, new IntentFilter("order_refund_goldNum"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void setGridview() {
        // Must run before the adapter is built so the adapter gets a filled list.
        initData();
        adapter = new GiftAdapter(data,this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecks every other entry, so tapping position 2 leaves only data[2] checked.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setCheck(i == position);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        // For type "3" the full list is used when isCounselor is absent, or when it or the account
        // type is "1"; otherwise only the text and phone gift list is used.
        if ("3".equals(type)) {

            String isCounselor = getIntent().getStringExtra("isCounselor");
            if (TextUtils.isEmpty(isCounselor)) {
                data = GiftUtil.getAllGiftList();
            } else {
                if ("1".equals(isCounselor) || "1".equals(Account.getInstance().getType())) {
                    data = GiftUtil.getAllGiftList();
                } else {
                    data = GiftUtil.getTextAndPhoneGiftList();
                }
            }
        } else {
            data = GiftUtil.getAllGiftList();
        }
    }

    private void initView() {
        tv_goldNum = (TextView) findViewById(R.id.tv_goldNum);
        gridview = (GridView) findViewById(R.id.gridview);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewGiftEntity entity = null;
                // Takes the first checked entry; the item click handler keeps at most one checked.
                for (NewGiftEntity giftEntity : data) {
                    if (giftEntity.isCheck()) {
                        entity = giftEntity;
                        break;
                    }
                }
                if (entity != null) {
                    // A hudgePay result of 0 blocks the purchase with a top-up prompt. A result of
                    // 2 asks for confirmation first, since the dialog says the shortfall comes
                    // from the balance. Any other value buys at once.
                    int jumpType = GuobiPayHelper.getInstance().hudgePay(entity.getPrice());
                    if (jumpType == 0) {
                        showToast("果币不足，请充值!",false);
                    } else if (jumpType == 2) {
                        // A final copy so the dialog's anonymous listener can use it.
                        final NewGiftEntity finalEntity = entity;
                        SysAlertDialog.buildAlertDialog(
                                GiftPlayTourActivity.this,
                                "确认购买，将扣除您 " + entity.getPrice() + " 果币,不足部分将由余额支付",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        giftPlay(finalEntity);
                                    }
                                }
                        ).show();
                    } else {
                        giftPlay(entity);
                    }
                } else {
                    showToast("请先选择礼物",false);
                }
            }
        });
        findViewById(R.id.tv_guobi_topup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GiftPlayTourActivity.this, GuoBiTopUpActivity.class));
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void giftPlay(final NewGiftEntity entity) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        // toUid and subId come straight from the launching intent.
        map.put("toUid", getIntent().getStringExtra("toUid"));
        map.put("cost", String.valueOf(entity.getPrice()));
        map.put("subId",getIntent().getStringExtra("subId"));
        final String name = entity.getName();
        map.put("remark",name);
        map.put("type", type);
        // subType is added only for the two named packs under type "3"; other gifts send none.
        if("3".equals(type)){
            if("通话礼包".equals(name)){
                map.put("subType","1");
            }else if("文字礼包".equals(name)){
                map.put("subType", "2");
            }
        }
        // Captured so the response handler can use the gift's type after the request returns.
        final String giftType = entity.getType();
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.giftapp.example/app/gift/giftPurchase", params , new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    int goldNum = data.getInt("goldNum");
                    // Stores the server's new coin count globally, where onResume and the receiver
                    // read it.
                    AppApplication.goldNum = String.valueOf(goldNum);
                    // Only type "3" with gift type "12" or "13" builds an order: orderid becomes
                    // the id, the buyer is the current account, duration starts at "0" and pack
                    // type is empty. It is returned only when canCall or canText is "1". Other
                    // purchases return RESULT_OK with no data.
                    if("3".equals(type) && ("12".equals(giftType) || "13".equals(giftType))){
                        String canText = data.getString("canText");
                        String canCall = data.getString("canCall");
                        JSONObject orderJson = data.getJSONObject("order");
                        String orderid = orderJson.getString("orderid");
                        OrderEntity order = new OrderEntity();
                        order.parse(orderJson);
                        order.setId(orderid);
                        order.setBuy_uid(Account.getInstance().getUid());
                        order.setActualDuration("0");
                        order.setPackType("");
                        if ("1".equals(canCall) || "1".equals(canText)) {
                            Intent intent = new Intent();
                            intent.putExtra("order", order);
                            setResult(Activity.RESULT_OK, intent);
                        }
                    }else {
                        setResult(Activity.RESULT_OK);
                    }
                    // finish() only closes the activity later, so the toast below still shows.
                    finish();
                    showToast(response.getString("msg"), false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // Shows the server's message; the screen stays open so the user can retry.
                showToast(msg,false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count on return, for example from the top-up screen.
        tv_goldNum.setText("您的果币：" + AppApplication.goldNum);
    }

    /**
     * Binds each gift to an icon, price and name cell, reusing views through ViewHolder tags.
     * Every bind resets the background, because a reused cell may still carry another gift's
     * checked state.
     */
    class GiftAdapter extends BaseAdapter{

        private List<NewGiftEntity> data;
        private LayoutInflater inflater;
        public GiftAdapter(List<NewGiftEntity> data, Context context) {
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gift_list, null);
                holder = new ViewHolder();
                holder.iv_gift_icon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
                holder.tv_gift_name = (TextView) convertView.findViewById(R.id.tv_gift_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.background = (RelativeLayout) convertView.findViewById(R.id.background);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NewGiftEntity entity = data.get(position);
            holder.iv_gift_icon.setImageResource(entity.getIconID());
            holder.tv_price.setText(String.valueOf(entity.getPrice()));
            holder.tv_gift_name.setText(entity.getName());
            holder.tv_gift_name.setTextColor(Color.GRAY);
            if (entity.isCheck()) {
                // The checked entry gets the xuanzhong drawable; all others get a transparent
                // background.
                holder.background.setBackgroundResource(R.drawable.xuanzhong);
            } else {
                holder.background.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public NewGiftEntity getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item id is 0; the click handler works from position instead.
            return 0;
        }


        class ViewHolder{
            ImageView iv_gift_icon;
            TextView tv_gift_name;
            TextView tv_price;
            RelativeLayout background;
        }
    }

    class InnerReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the global count with the broadcast's goldNum string and updates the label
            // at once.
            AppApplication.goldNum = intent.getStringExtra("goldNum");
            tv_goldNum.setText("您的果币：" + AppApplication.goldNum);
        }
    }
}
