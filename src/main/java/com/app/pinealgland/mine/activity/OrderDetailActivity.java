/*
 * Shows the details of one order and lets the user reply to the review left on it. onCreate reads
 * the order id and a role type from the launching Intent and sets up the image loader. It then
 * calls init(), which binds the views and starts getData(), and after that attaches the earnings
 * adapter. getData() posts the order id and type, then fills every label from the "data" object of
 * the response; it also stores the comment id that postData() later sends as reply_id. The reply
 * button needs two taps: the first reveals the input box and the second submits it.
 */
package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.OrderDetailEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, but init() registers it only on img_btn_huifu, so
 * onClick handles just that view.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView my_order_back;//返回按钮
    /**
     * Holds the "commentId" of the loaded order. It stays null until getData() succeeds, and
     * postData() sends it as the reply target.
     */
    String reply_id;//回复的id
    private ListView listView;
    TextView tv_huifu_pinjia;
    EditText edt_huifu;
    LinearLayout Lin_huifu;
    ImageView img_btn_huifu;
    TextView tvServiceTime;
    TextView tvDurationTime;
    TextView order_payType;
    LinearLayout pinfen_are;//是否显示评分 的布局
    RelativeLayout up_are;//上半部分背景
    TextView lis_type;
    TextView order_name;
    TextView order_state;
    TextView order_price;
    TextView order_listner;
    TextView time;
    TextView time2;
    TextView orderId;
    TextView date;//支付时间
    TextView date1;//开始时间
    TextView danjia;
    TextView youhui;
    TextView yu_e;
    TextView zhifubao;
    TextView demandGold;
    TextView liuyan;
    TextView score;//评分
    TextView pinjia;//评价
    LinearLayout order_pinjia_are;//是否显示评价区域
    ImageView order_lis_head;//头像
    RatingBar ratingStar;
    private RelativeLayout rl_already_calculate;
    private TextView tv_already_calculate;
    private TextView already_calculate;
    private ShouyiAdapter adapter;
    private TextView tv_money;
    String id;
    /**
     * Defaults to 1 when the Intent carries no "type" extra. It is sent unchanged to the server
     * and also picks which role label init() shows.
     */
    int type = 1;//获取果友或者慧员信息
    /**
     * Backs the earnings list. ShouyiAdapter keeps this same list object, so rows added in
     * getData() appear once notifyDataSetChanged is called.
     */
    private List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        id = getIntent().getStringExtra("orderId");
        type = getIntent().getIntExtra("type", 1);
        // The ImageLoader singleton must be initialised before displayImage runs in the getData()
        // callback.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mActivity).build();
        ImageLoader.getInstance().init(config);
        // init() already starts the request. The adapter is created afterwards and is only used
        // inside the success callback.
        init();
        adapter = new ShouyiAdapter(mapList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; onPause makes the matching call.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    void init() {
        listView = (ListView) findViewById(R.id.listView);
        Lin_huifu = (LinearLayout) findViewById(R.id.Lin_huifu);
        tv_huifu_pinjia = (TextView) findViewById(R.id.tv_huifu_pinjia);
        edt_huifu = (EditText) findViewById(R.id.edt_huifu);
        img_btn_huifu = (ImageView) findViewById(R.id.img_btn_huifu);
        img_btn_huifu.setOnClickListener(this);
        tvServiceTime = (TextView) findViewById(R.id.tv_service_time);
        tvDurationTime = (TextView) findViewById(R.id.tv_duration_time);
        order_payType = (TextView) findViewById(R.id.order_payType);
        pinfen_are = (LinearLayout) findViewById(R.id.pinfen_are);
        my_order_back = (ImageView) findViewById(R.id.my_order_back);
        up_are = (RelativeLayout) findViewById(R.id.up_are);
        lis_type = (TextView) findViewById(R.id.lis_type);
        order_name = (TextView) findViewById(R.id.order_name);
        order_state = (TextView) findViewById(R.id.order_state);
        order_price = (TextView) findViewById(R.id.order_price);
        order_listner = (TextView) findViewById(R.id.order_listner);
        time = (TextView) findViewById(R.id.time);
        time2 = (TextView) findViewById(R.id.time2);
        orderId = (TextView) findViewById(R.id.orderId);
        date = (TextView) findViewById(R.id.date);
        date1 = (TextView) findViewById(R.id.date1);
        danjia = (TextView) findViewById(R.id.danjia);
        youhui = (TextView) findViewById(R.id.youhui);
        yu_e = (TextView) findViewById(R.id.yu_e);
        zhifubao = (TextView) findViewById(R.id.zhifubao);
        demandGold = (TextView) findViewById(R.id.demandGold);
        liuyan = (TextView) findViewById(R.id.liuyan);
        score = (TextView) findViewById(R.id.score);
        pinjia = (TextView) findViewById(R.id.pinjia);
        order_pinjia_are = (LinearLayout) findViewById(R.id.order_pinjia_are);
        order_lis_head = (ImageView) findViewById(R.id.order_lis_head);
        ratingStar = (RatingBar) findViewById(R.id.ratingStar);
        rl_already_calculate = (RelativeLayout) findViewById(R.id.rl_already_calculate);
        tv_already_calculate = (TextView) findViewById(R.id.tv_already_calculate);
        already_calculate = (TextView) findViewById(R.id.already_calculate);

        // The back arrow only finishes the activity, with no result set.
        my_order_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
        // The comment area is hidden when type is 1 or the account type is "0". getData() can hide
        // it again for an empty comment but never shows it, so this hide is final.
        if (type == 1 || Account.getInstance().getType().equals("0")) {
            lis_type.setText("慧员");
            order_pinjia_are.setVisibility(View.GONE);
        } else {
            lis_type.setText("果友");
            order_pinjia_are.setVisibility(View.VISIBLE);
        }
        edt_huifu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Capping example: pasting 160 characters triggers one truncation to the first
                // 150. The setText call fires this callback again at length 150, which is not over
                // the limit, so no loop occurs.
                if (s.length() > 150) {
                    showToast("最多评论150个字哦~", false);
                    edt_huifu.setText(edt_huifu.getText().toString().substring(0, 150));
                }

            }
        });
    }

    /**
     * Builds the request from id and type and fills the screen from the response. The work runs in
     * a set order: parse the entity, load earnings rows, then reply, rating, pay type, order type,
     * plain fields, comment, package overrides and status.
     */
    void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("orderId", id);
        map.put("type", type + "");
        // The map has both the order id and the viewer type, so the server can answer for the
        // right side of the order.
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.app.example/app/newOrder/orderView", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                final OrderDetailEntity entity = new OrderDetailEntity();
                try {
                    JSONObject data = response.getJSONObject("data");
                    MyLog.e(data.toString());
                    entity.parse(data);
                    // Kept for postData(). A missing key throws JSONException and lands in the
                    // catch below, and nothing after this line is applied.
                    reply_id = data.getString("commentId");
                    // "packGain" is optional. Its "title" and "money" arrays are read as parallel
                    // columns of the same length.
                    if (data.has("packGain")) {
                        JSONObject packGain = data.getJSONObject("packGain");
                        JSONArray title = packGain.getJSONArray("title");
                        JSONArray money = packGain.getJSONArray("money");
                        List<Map<String, String>> jList = new ArrayList<Map<String, String>>();
                        // Example: title ["A","B"] and money ["1","2"] give two rows, A→1 and B→2.
                        // If money is shorter, getString throws and the catch reports the error.
                        for (int i = 0; i < title.length(); i++) {
                            Map<String, String> jMap = new HashMap<String, String>();
                            jMap.put("shouyi", title.getString(i));
                            jMap.put("money", money.getString(i));
                            jList.add(jMap);
                        }
                        // Rows are collected in a local list first, so mapList only grows once
                        // every pair has been read.
                        mapList.addAll(jList);
                        adapter.notifyDataSetChanged();
                    }
                    // An existing reply is shown read-only and the reply button is hidden, so a
                    // second reply cannot be started.
                    if (data.getString("reply").length() > 0) {
                        Lin_huifu.setVisibility(View.VISIBLE);
                        tv_huifu_pinjia.setText(data.getString("reply"));
                        img_btn_huifu.setVisibility(View.GONE);
                    }
                    // The score is on a 0–10 scale shown as stars: "7" becomes 7 / 2.0 = 3.5. An
                    // empty score hides the rating bar, the number and the whole scoring row.
                    if (!TextUtils.isEmpty(data.getString("score"))) {
                        ratingStar.setRating((float) (Integer.valueOf(data.getString("score")) / 2.0));
                    } else {
                        ratingStar.setVisibility(View.GONE);
                        score.setVisibility(View.GONE);
                        pinfen_are.setVisibility(View.GONE);
                    }
                    // Any payType other than "1" falls into the second label.
                    if (data.getString("payType").equals("1")) {
                        order_payType.setText("支付宝支付");
                    } else {
                        order_payType.setText("微信支付");
                    }
                    // orderType "1" and "3" are priced per minute. Every other value is treated as
                    // a text service, which uses the entity's own price unit and relabels the
                    // duration field.
                    if (data.getString("orderType").equals("1")) {
                        order_name.setText("通话服务");
                        up_are.setBackgroundResource(R.drawable.order_details_voice_back);
                        danjia.setText("￥" + data.getString("price") + "/" + "分钟");
                    } else if (data.getString("orderType").equals("3")) {
                        order_name.setText("视频服务");
                        up_are.setBackgroundResource(R.drawable.order_details_video_back);
                        danjia.setText("￥" + data.getString("price") + "/" + "分钟");
                    } else {
                        tvDurationTime.setText("结束时间");
                        order_name.setText("文字服务");
                        up_are.setBackgroundResource(R.drawable.order_details_word_back);
                        danjia.setText("￥" + data.getString("price") + entity.getPriceUnit());
                    }
                    // The small variant of the listener picture is loaded into the avatar.
                    ImageLoader.getInstance().displayImage(entity.getListenerPic().getSmall(), order_lis_head);
                    order_price.setText("￥" + data.getString("money"));
                    order_listner.setText(data.getString("listenerName"));
                    time.setText(data.getString("serviceDuration") + "分钟");
                    time2.setText(data.getString("actualDuration") + "分钟");
                    // The screen shows the id from the Intent, not one from the response.
                    orderId.setText(id);
                    date.setText(data.getString("payTime"));
                    date1.setText(data.getString("startTime"));
                    youhui.setText("-￥" + data.getString("promoCodeMoney"));
                    yu_e.setText("￥" + data.getString("balancePayMoney"));
                    zhifubao.setText("￥" + data.getString("thirdPayMoney"));
                    demandGold.setText("￥" + data.getString("demandGold"));
                    liuyan.setText(data.getString("remark"));
                    score.setText(data.getString("score"));
                    MyLog.e(data.getString("comment").length() + "======评价长度=====");
                    // An empty comment hides the review area. A non-empty one only sets the text,
                    // so the visibility chosen in init() still applies.
                    if (data.getString("comment").length() <= 0) {
                        order_pinjia_are.setVisibility(View.GONE);
                    } else {
                        pinjia.setText(data.getString("comment"));
                    }
                    // This block runs after the order-type branch on purpose. For packages it
                    // overwrites the name, remaining time, end-time label, start date and duration
                    // heading set above, so moving it earlier would let those values win.
                    if (!"0".equals(entity.getPackType())) {
                        rl_already_calculate.setVisibility(View.VISIBLE);
                        tv_already_calculate.setText("￥" + data.getString("money"));
                        tvDurationTime.setText("结束时间");
                        // Package types "1"–"3" are call packages counted in minutes. Every other
                        // non-"0" type counts service and remaining time in days and is priced per
                        // day.
                        if (entity.getPackType().equals("1") || entity.getPackType().equals("2") || entity.getPackType().equals("3")) {
                            time2.setText(entity.getRemainTime() + "分钟");
                            order_name.setText("通话套餐");
                        } else {
                            order_name.setText("文字套餐");
                            time2.setText(entity.getRemainTime() + "天");
                            time.setText(entity.getServiceDuration() + "天");
                            danjia.setText("￥" + data.getString("price") + "/天");
                        }
                        date1.setText(entity.getOverTime());
                        tvServiceTime.setText("剩余时长");
                    } else {
                        rl_already_calculate.setVisibility(View.GONE);
                    }
                    // serviceStatus must be numeric text or Integer.valueOf throws. Codes 1 and 2
                    // share the same label, and codes outside 1–5 leave the state text unset.
                    switch (Integer.valueOf(data.getString("serviceStatus"))) {
                        case 1:
                            order_state.setText("未完成");
                            break;
                        case 2:
                            order_state.setText("未完成");
                            break;
                        case 3:
                            order_state.setText("待评价");
                            break;
                        case 4:
                            order_state.setText("已结束");
                            break;
                        // A refund also relabels the settled-amount row, which is only visible for
                        // package orders.
                        case 5:
                            order_state.setText("已退款");
                            already_calculate.setText("已退款");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // onFail shows this message to the user, so a parse failure is reported.
                    onFail(null, "", "没有更多的数据可更新！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // The message is shown only when it is non-empty, so the "" message passed from
                // the catch above shows nothing.
                if (!TextUtils.isEmpty(msg)) showToast(msg, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_huifu:
                // First tap reveals the input and second tap submits. Once a reply exists the
                // button is hidden, so neither step can happen again.
                if (edt_huifu.getVisibility() == View.GONE) {
                    edt_huifu.setVisibility(View.VISIBLE);
                } else {
                    postData();
                }
                break;
        }
    }

    /**
     * 提交对评价的回复
     */
    void postData() {
        // Posts the reply as a comment linked to reply_id, with the same account id used for both
        // uid and serve_uid.
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        map.put("username", Account.getInstance().getUsername());
        map.put("serve_uid", Account.getInstance().getUid());
        map.put("detail", edt_huifu.getText().toString());
        // A reply carries no rating of its own, so the score is always "0".
        map.put("score", "0");
        // This depends on getData() having succeeded first. Otherwise the value is null.
        map.put("reply_id", reply_id);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.app.example/app/comment/add", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // The editor is hidden, but its text is read just below to show the posted reply.
                edt_huifu.setVisibility(View.GONE);
                Lin_huifu.setVisibility(View.VISIBLE);
                img_btn_huifu.setVisibility(View.GONE);
                // The reply shown is the local text, not anything taken from the response.
                tv_huifu_pinjia.setText(edt_huifu.getText());
                showToast("回复成功", false);
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                if (!TextUtils.isEmpty(msg)) showToast(msg, false);
            }
        });
    }

    /**
     * A two-column row adapter over the shared earnings list, reading the "shouyi" and "money"
     * keys that getData() writes.
     */
    class ShouyiAdapter extends BaseAdapter {
        private List<Map<String, String>> list;

        /**
         * The list is kept by reference, not copied, so changes made through mapList show up here.
         */
        public ShouyiAdapter(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Standard view recycling: a new row is inflated only when the list offers no old view,
         * and the holder is stored in the tag to skip repeated lookups.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_dingdan_shouyi, viewGroup, false);
                holder = new ViewHolder();
                holder.tv_shouyi = (TextView) view.findViewById(R.id.tv_shouyi);
                holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv_shouyi.setText(list.get(i).get("shouyi"));
            holder.tv_money.setText(list.get(i).get("money"));

            return view;
        }

        /**
         * Caches a row's two text views in the tag set when the row was inflated.
         */
        class ViewHolder {
            private TextView tv_shouyi;
            private TextView tv_money;
        }
    }
}
