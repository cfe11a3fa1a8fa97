/*
 * Shows the signed-in user's income records for one month, split by category tabs, with buttons to
 * step to the previous and next month. 800 ms after the list is set up, a first request is made
 * for the month in the currentMonth extra and for the checked tab. Each response refills the
 * shared mapList that IncomeAdapter reads, and stores the month values (lastMonth, nextMonth,
 * currentTimeStamp) that later month-button taps and tab changes send back. The filter extra is
 * sent to the server and also picks the summary label.
 */
package com.app.pinealgland.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.model.Property;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyListActivity extends BaseActivity implements OnClickListener{

    private PullToRefreshListView ptrListView;
    private IncomeAdapter adapter;
    /**
     * Backing list shared with IncomeAdapter by reference; it is cleared and refilled in place on
     * each response, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<Map<String, String>> mapList;
    private Property mProperty;
    private RadioGroup radioGroupTab;
    private RadioButton rb_liwu, rb_ontoone, rb_taocan, rb_zhibo, rb_qunzu;
    private TextView time, month_gain;
    /**
     * Month values from the last successful response; they stay null until the first request
     * succeeds.
     */
    private String total, current, lastMonth, nextMonth, currentTimeStamp,
            money, time2;
    private ProgressBar pb;
    private View empty_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_list);
        // mapList must exist before initPtrListView hands it to the adapter.
        mapList = new ArrayList<Map<String, String>>();
        // initPtrListView runs before initView, but its request is posted with a delay, so
        // radioGroupTab and pb are assigned by the time it runs.
        initPtrListView();
        initView();
        initRadioGroup();
    }

    private void initRadioGroup() {
        // The gift tab is checked before the listener is attached, so this does not trigger a
        // request; the first load comes from the delayed call instead.
        radioGroupTab.check(R.id.rb_liwu);
        rb_liwu.setTextColor(getResources().getColor(R.color.color_text_normal));

        radioGroupTab.setOnCheckedChangeListener(new
                                                         RadioGroup.OnCheckedChangeListener() {
                                                             @Override
                                                             public void onCheckedChanged(RadioGroup
                                                                                                  radioGroup, int i) {
                                                                 // Each tab change shows the spinner, hides the empty
                                                                 // view, resets all five tab colours and then
                                                                 // highlights only the selected tab.
                                                                 pb.setVisibility(View.VISIBLE);
                                                                 empty_text.setVisibility(View.GONE);

                                                                 rb_liwu.setTextColor(getResources().getColor(R.color.color_text_enable));
                                                                 rb_ontoone.setTextColor(getResources().getColor(R.color.color_text_enable));
                                                                 rb_taocan.setTextColor(getResources().getColor(R.color.color_text_enable));
                                                                 rb_zhibo.setTextColor(getResources().getColor(R.color.color_text_enable));
                                                                 rb_qunzu.setTextColor(getResources().getColor(R.color.color_text_enable));

                                                                 switch (i) {
                                                                     case R.id.rb_zhibo:
                                                                         rb_zhibo.setTextColor(getResources().getColor(R.color.color_text_normal));
                                                                         break;
                                                                     case R.id.rb_liwu:
                                                                         rb_liwu.setTextColor(getResources().getColor(R.color.color_text_normal));
                                                                         break;
                                                                     case R.id.rb_onetoone:
                                                                         rb_ontoone.setTextColor(getResources().getColor(R.color.color_text_normal));
                                                                         break;
                                                                     case R.id.rb_taocan:
                                                                         rb_taocan.setTextColor(getResources().getColor(R.color.color_text_normal));
                                                                         break;
                                                                     case R.id.rb_qunzu:
                                                                         rb_qunzu.setTextColor(getResources().getColor(R.color.color_text_normal));
                                                                         break;
                                                                 }
                                                                 // Reloads with currentTimeStamp, the month of the
                                                                 // last successful response, so switching tabs keeps
                                                                 // the same month. Before any response it is null and
                                                                 // no time parameter is sent.
                                                                 getPropertyDetailInfo(currentTimeStamp, i);
                                                             }
                                                         });
    }

    /**
     * Shared by the success path and the JSON-error path: redraws the list from mapList and hides
     * the spinner.
     */
    private void reset() {
        adapter.notifyDataSetChanged();
        pb.setVisibility(View.GONE);
    }

    private void initView() {
        empty_text = findViewById(R.id.empty_text);
        radioGroupTab = (RadioGroup) findViewById(R.id.radioGroupTab);

        rb_liwu = (RadioButton) findViewById(R.id.rb_liwu);
        rb_ontoone = (RadioButton) findViewById(R.id.rb_onetoone);
        rb_taocan = (RadioButton) findViewById(R.id.rb_taocan);
        rb_zhibo = (RadioButton) findViewById(R.id.rb_zhibo);
        rb_qunzu = (RadioButton) findViewById(R.id.rb_qunzu);

        findViewById(R.id.last_btn).setOnClickListener(this);

        findViewById(R.id.next_btn).setOnClickListener(this);

        time = (TextView) findViewById(R.id.time);
        // The current extra is shown until setView replaces it with the current value from the
        // response.
        time.setText(getIntent().getStringExtra("current"));

        month_gain = (TextView) findViewById(R.id.month_gain);

        pb = (ProgressBar) findViewById(R.id.loadingBar);

        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        // Pull-to-refresh is turned off; the control is used only as a plain list.
        ptrListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
        adapter = new IncomeAdapter(mapList);
        ptrListView.setAdapter(adapter);


        // The Handler is created on the main thread, so the delayed runnable also runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPropertyDetailInfo(getIntent().getStringExtra("currentMonth"), radioGroupTab.getCheckedRadioButtonId());
            }
        }, 800);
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
        switch (v.getId()) {
            case R.id.last_btn:
                pb.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.GONE);
                getPropertyDetailInfo(lastMonth, radioGroupTab.getCheckedRadioButtonId());
                break;
            case R.id.next_btn:
                // An empty nextMonth from the response marks the latest month, and no request is
                // sent.
                if (TextUtils.isEmpty(nextMonth)) {
                    showToast("亲~这已经是最后一个月了哦。", false);
                    return;
                }
                pb.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.GONE);
                getPropertyDetailInfo(nextMonth, radioGroupTab.getCheckedRadioButtonId());
                break;
        }
    }

    private void getPropertyDetailInfo(String time, final int id) {
        Map<String, String> map = new HashMap<>();

        // uid is always sent; time and filter are added only when non-empty.
        map.put("uid", Account.getInstance().getUid());
        if (!TextUtils.isEmpty(time))
            map.put("time", time);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("filter")))
            map.put("filter", getIntent().getStringExtra("filter"));

        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("http://www.app-host.example/app/property/myGainListV16",
                params,
                new HttpResponseHandler() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        MyLog.e(response + "-----");
                        JSONObject data = null;
                        try {
                            data = response.getJSONObject("data");
                            String key = "";
                            // the checked tab decides which income category is listed
                            switch (id) {
                                case R.id.rb_zhibo:
                                    key = "live";
                                    break;
                                case R.id.rb_liwu:
                                    key = "gift";
                                    break;
                                case R.id.rb_onetoone:
                                    key = "c2c";
                                    break;
                                case R.id.rb_taocan:
                                    key = "pack";
                                    break;
                                case R.id.rb_qunzu:
                                    key = "group";
                                    break;
                            }


                            JSONArray jList = data.getJSONObject(key).getJSONArray("list");
                            List<Map<String, String>> list = new ArrayList<>();
                            // mapList is cleared before the loop. A malformed item therefore
                            // throws after the clear, and reset in the catch shows an empty list.
                            mapList.clear();
                            for (int i = 0; i < jList.length(); i++) {
                                JSONObject jso = jList.getJSONObject(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("uid", jso.getString("uid"));
                                map.put("username", jso.getString("username"));
                                map.put("money", jso.getString("money"));
                                map.put("time", jso.getString("time"));
                                map.put("title", jso.getString("title"));
                                map.put("id", jso.getString("id"));
                                list.add(map);
                            }
                            // Rows are collected into a temporary list and added to mapList only
                            // after every item has parsed.
                            mapList.addAll(list);
                            reset();
                            // The empty view shows only when the chosen category has no rows this
                            // month.
                            if (mapList.size() == 0) {
                                empty_text.setVisibility(View.VISIBLE);
                            } else {
                                empty_text.setVisibility(View.GONE);
                            }

                            // Month values are stored only after the list has parsed. A missing
                            // list or a bad item leaves the previous month values in place.
                            total = data.getString("total");
                            current = data.getString("current");
                            lastMonth = data.getString("lastMonth");
                            nextMonth = data.getString("nextMonth");
                            currentTimeStamp = data.getString("currentTimeStamp");
                            MyLog.e(data.toString());
                            setView();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyLog.e("出错了");
                            reset();
                        }
                    }

                    @Override
                    protected void onFail(Throwable error, String code, String msg) {
                        // On failure, the list and the month values keep their previous contents;
                        // only the spinner is hidden.
                        showToast(msg, false);
                        pb.setVisibility(View.GONE);
                    }
                });
    }

    private void setView() {
        time.setText(current);
        // A filter extra of "0" labels the total as the month's total income; any other value,
        // including none, labels it as the month's settleable income.
        if ("0".equals(getIntent().getStringExtra("filter"))) {
            month_gain.setText("当月总收入:￥" + total);
        } else {
            month_gain.setText("当月可结算收入:￥" + total);
        }
    }

    /**
     * Holds the same list object as mapList rather than a copy, so refills in
     * getPropertyDetailInfo show up on the next redraw.
     */
    class IncomeAdapter extends BaseAdapter {
        private List<Map<String, String>> list;

        public IncomeAdapter(List<Map<String, String>> list) {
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            IncomeViewHolder holder = null;
            // A new row is inflated only when no recycled view is given; its holder is kept in the
            // tag and reused afterwards.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_my_income, viewGroup, false);
                holder = new IncomeViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (IncomeViewHolder) view.getTag();
            }
            final Map<String, String> map = list.get(i);
            holder.dataLabel.setText(map.get("time"));
            holder.incomeLabel.setText(map.get("money"));
            holder.nameLabel.setText(map.get("username"));
            holder.serviceLabel.setText(map.get("title"));
            setHead(map.get("uid"), holder);

            // Rows on the package tab open OrderDetailActivity with the row's id and type "1". On
            // other tabs the click area is disabled, which also blocks any listener left on a
            // recycled package row.
            if (rb_taocan.isChecked()) {
                holder.iv_next.setVisibility(View.VISIBLE);
                holder.ll_click_area.setEnabled(true);
                holder.ll_click_area.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(PropertyListActivity.this,
                                OrderDetailActivity.class);
                        intent.putExtra("orderId", map.get("id"));
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    }
                });
            } else {
                holder.iv_next.setVisibility(View.GONE);
                holder.ll_click_area.setEnabled(false);
            }


            return view;
        }
    }

    private void setHead(String uid, IncomeViewHolder holder) {
        // The avatar path uses the numeric uid modulo 255 as a directory. For example, uid 1000
        // gives 1000 % 255 = 235, so the path contains /235/1000/. A non-numeric uid makes
        // parseLong throw NumberFormatException.
        long uidToken = Long.parseLong(uid);
        String picUrl = "http://avatar.app-host.example/user/" + uidToken % 255 + "/" + uid + "/normal.png";

        UserViewHelper.loadAllUserHead(uid, picUrl, holder.thumb);
    }

    class IncomeViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView dataLabel, nameLabel, incomeLabel, serviceLabel;
        ImageView iv_next;
        View ll_click_area;

        /**
         * Looks up each row's child views once, so getView can reuse them when the row is
         * recycled.
         */
        public IncomeViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            dataLabel = (TextView) view.findViewById(R.id.my_time);
            nameLabel = (TextView) view.findViewById(R.id.tv_name);
            incomeLabel = (TextView) view.findViewById(R.id.my_income);
            serviceLabel = (TextView) view.findViewById(R.id.my_service);
            iv_next = (ImageView) view.findViewById(R.id.iv_next);
            ll_click_area = view.findViewById(R.id.ll_click_area);
        }
    }
}
