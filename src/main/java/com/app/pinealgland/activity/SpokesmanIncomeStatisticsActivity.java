/*
 * Shows the signed-in agent's income records in a pull-to-refresh list, with a total, and lets the
 * user switch between their own income and their subordinates' income. onResume and each tab
 * change call queryData, which starts the refresh indicator and asks the adapter to reload,
 * reporting back through mQueryCallback. IncomeStatisticsQueryData picks the endpoint from
 * rgCheckState and AppApplication.isAgent, parses data.list into entities, writes data.gain into
 * the total label and hands the list to the adapter. When isAgent is "2", the tab bar is hidden,
 * the own-income endpoint is always used and each row shows the source username.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.IncomeStatisticsEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.widget.XCRoundRectImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代言人，双果代言人都能用
 */
public class SpokesmanIncomeStatisticsActivity extends BaseActivity {
    /**
     * 1 selects the user's own income and 2 the subordinates' income; queryAsync reads it when it
     * builds the request, so it must be set before queryData is called.
     */
    private int rgCheckState = 1;  //区分当前时我的收益还是下属的收益

    private IncomeStatisticsAdapter adapter;
    private PullToRefreshListView ptrListView;
    private ImageView cursor_1;
    private ImageView cursor_2;
    private TextView tv_income_total;
    private RadioGroup rg;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman_income);
        initView();
        // The adapter is created here, and the first queryData runs in onResume, which comes after
        // onCreate, so the adapter exists by the time it is used.
        initPtrListView();
    }

    private void initPtrListView() {
        // Same view id as the lookup in initView, so this returns the same list view that the
        // adapter is attached to.
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        adapter = new IncomeStatisticsAdapter(SpokesmanIncomeStatisticsActivity.this);
        ptrListView.setAdapter(adapter);
    }

    /**
     * 初始化控件绑定数据
     */
    private void initView() {
        findViewById(R.id.btn_cencel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With isAgent "2" the tab area is gone, and queryAsync then ignores rgCheckState and
        // always requests the user's own income.
        findViewById(R.id.rg_area).setVisibility("2".equals(AppApplication.isAgent) ? View.GONE : View.VISIBLE);
        tv_income_total = (TextView) findViewById(R.id.tv_income_total);
        rg = (RadioGroup) findViewById(R.id.rg);
        cursor_1 = (ImageView) findViewById(R.id.cursor_1);
        cursor_2 = (ImageView) findViewById(R.id.cursor_2);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        cursor_1.setVisibility(View.VISIBLE);
                        cursor_2.setVisibility(View.INVISIBLE);
                        // The state is updated before queryData so that the request this tap
                        // triggers goes to the matching endpoint.
                        rgCheckState = 1;
                        queryData();
                        break;
                    case R.id.rb2:
                        cursor_1.setVisibility(View.INVISIBLE);
                        cursor_2.setVisibility(View.VISIBLE);
                        rgCheckState = 2;
                        queryData();
                        break;

                    default:
                        break;
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first display after onCreate, so the list and
        // total are fresh after returning from another screen.
        queryData();
    }

    private void queryData() {
        // The indicator started here is cleared by mQueryCallback on both success and failure.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * 数据查询回调
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        // The row count is not used; success only ends the refresh animation.
        @Override
        public void onDataQuerySuccess(int size) {
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            showToast(msg, false);
            ptrListView.onRefreshComplete();
        }
    };


    /**
     * 实现数据加载构造器
     */
    class IncomeStatisticsQueryData implements IDataQuery<IncomeStatisticsEntity> {

        @Override
        public List<IncomeStatisticsEntity> query(int startIndex, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int startIndex, int pageSize, final IQueryDataResponse<List<IncomeStatisticsEntity>> iResponse) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", Account.getInstance().getUid());
            RequestParams params = HttpClient.getRequestParams(map);
            String url = "";
            // Endpoint choice: isAgent "2" always uses myIncome; otherwise rgCheckState 1 uses
            // myIncome and 2 uses subIncome. For example, isAgent "1" with the second tab checked
            // posts to subIncome.
            if ("2".equals(AppApplication.isAgent) || rgCheckState == 1) {//我的收益明细
                url = "http://www.agentapp.example/app/agent/myIncome";
            } else if (rgCheckState == 2) {//下属收益明细
                url = "http://www.agentapp.example/app/agent/subIncome";
            }
            HttpClient.postAsync(url, params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    try {
                        List<IncomeStatisticsEntity> list = new ArrayList<IncomeStatisticsEntity>();
                        // Expects a response shaped like {"data":{"list":[...],"gain":...}}; a
                        // missing key throws JSONException and goes to the catch below.
                        JSONObject jso = jsonObject.getJSONObject("data");
                        JSONArray jsa = jso.getJSONArray("list");

                        for (int i = 0; i < jsa.length(); i++) {
                            IncomeStatisticsEntity entity = new IncomeStatisticsEntity();
                            entity.parse(jsa.getJSONObject(i));
                            list.add(entity);
                        }
                        // The total is read after the rows are parsed, so a missing gain field
                        // discards the parsed list and takes the failure path instead.
                        tv_income_total.setText("￥ " + jso.getString("gain"));
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors reuse onFail with a null throwable and a fixed message, so
                        // the adapter sees them as an ordinary failed query.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable throwable, String s, String msg) {
                    // When offline, a fixed no-network message replaces the one passed in.
                    if (!AppApplication.isConnected)
                        iResponse.onFail("貌似没网络哦~");
                    else
                        iResponse.onFail(msg);
                }
            });
        }
    }

    /**
     * 加载构造器注册到自定义的页面适配器
     */
    class IncomeStatisticsAdapter extends PageAdapter<IncomeStatisticsEntity, ViewHolder> {


        public IncomeStatisticsAdapter(Context context) {
            super(context, 300);
        }

        @Override
        protected IDataQuery<IncomeStatisticsEntity> getDataQuery() {
            // A new query object per call holds no state of its own; it reads rgCheckState and
            // isAgent from the activity when the request is built.
            return new IncomeStatisticsQueryData();
        }

        @Override
        protected int getItemLayoutViewId(int pos) {
            return R.layout.item_spokesman_income;
        }

        @Override
        protected ViewHolder getVieHolder(View parentView, int pos) {
            return new ViewHolder(parentView);
        }

        @Override
        protected void setViewHanlder(final ViewHolder holder, final IncomeStatisticsEntity data, int pos) {
            // Only isAgent "2" shows the source username; otherwise INVISIBLE hides the field but
            // keeps its space in the row layout.
            if ("2".equals(AppApplication.isAgent)) {
                holder.tv_from.setText(data.getUsername());
                holder.tv_from.setVisibility(View.VISIBLE);
            } else {
                holder.tv_from.setVisibility(View.INVISIBLE);
            }
            holder.tv_price.setText(data.getMoney());
            holder.tv_msg.setText(data.getTitle());
            holder.tv_date.setText(data.getDate());
            holder.tv_time.setText(data.getTime());
            //加载头像
            Picasso.with(getContext()).load(data.getIcon()).into(holder.thumb);
        }
    }

    /**
     * Looks up each row's child views once in the constructor, so that setViewHanlder only has to
     * set their values.
     */
    class ViewHolder extends BaseViewHolder {
        TextView tv_date;
        TextView tv_time;
        TextView tv_price;
        TextView tv_msg;
        TextView tv_from;
        XCRoundRectImageView thumb;

        public ViewHolder(View v) {
            super(v);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_time = (TextView) v.findViewById(R.id.tv_time);
            tv_price = (TextView) v.findViewById(R.id.tv_price);
            tv_msg = (TextView) v.findViewById(R.id.tv_msg);
            tv_from = (TextView) v.findViewById(R.id.tv_from);
            thumb = (XCRoundRectImageView) v.findViewById(R.id.thumb);
        }
    }

}
