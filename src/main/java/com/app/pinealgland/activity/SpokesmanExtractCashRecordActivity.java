/*
 * Lists withdrawal records in a pull-to-refresh list and fills four summary totals from the same
 * response. On each onResume, queryData shows the refresh spinner and asks the PageAdapter to
 * reload through ExtractCashQueryData.queryAsync. That method posts the uid, parses data.list into
 * ExtractCashEntity rows, writes the totals to the header views, then hands the rows to the
 * adapter. mQueryCallback stops the spinner on both success and failure.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ExtractCashEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//提现记录
public class SpokesmanExtractCashRecordActivity extends BaseActivity {
    private TextView tv_income_leiji;
    private TextView tv_already_extract;
    private TextView tv_can_extract;
    private TextView tv_unsettle;

    private PullToRefreshListView ptrListView;
    private ExtractCashAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman_tixian);
        initView();
        // The adapter must exist before onResume, because queryData calls adapter.refleshAsync.
        initPtrListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryData();
    }

    private void queryData() {
        // The spinner shown here is cleared only by mQueryCallback, on success or failure.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    private void initView() {
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_income_leiji = (TextView) findViewById(R.id.tv_income_leiji);
        tv_already_extract = (TextView) findViewById(R.id.tv_already_extract);
        tv_can_extract = (TextView) findViewById(R.id.tv_can_extract);
        tv_unsettle = (TextView) findViewById(R.id.tv_unsettle);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
    }

    private void initPtrListView() {
        //listView
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        adapter = new ExtractCashAdapter(this);
        ptrListView.setAdapter(adapter);
    }

    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int pageCnt) {
            // pageCnt is not used; the callback only ends the refresh state.
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            showToast(msg, false);
            ptrListView.onRefreshComplete();
        }
    };


    class ExtractCashAdapter extends PageAdapter<ExtractCashEntity, ViewHolder> {

        public ExtractCashAdapter(Context context) {
            super(context, 300);
        }

        @Override
        protected IDataQuery<ExtractCashEntity> getDataQuery() {
            return new ExtractCashQueryData();
        }

        @Override
        protected int getItemLayoutViewId(int i) {
            return R.layout.item_spokesman_extract_cash;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int i) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, ExtractCashEntity extractCashEntity, int i) {
            viewHolder.tv_date.setText(extractCashEntity.getDate());
            // A money value of "50" displays as "￥50".
            viewHolder.tv_money.setText("￥" + extractCashEntity.getMoney());
            viewHolder.tv_title.setText(extractCashEntity.getTitle());
        }

    }

    class ExtractCashQueryData implements IDataQuery<ExtractCashEntity> {
        @Override
        public List<ExtractCashEntity> query(int pageNo, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int pageNo, int pageSize, final IQueryDataResponse<List<ExtractCashEntity>> iResponse) {
            // pageNo and pageSize are not sent, so the request is identical for every page.
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            RequestParams params = HttpClient.getRequestParams(map);
            String url = "http://www.app-server.example/app/agent/agentFinance";
            HttpClient.postAsync(url, params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(final JSONObject response) {
                    List<ExtractCashEntity> list = new ArrayList<ExtractCashEntity>();
                    try {
                        JSONObject jso = response.getJSONObject("data");
                        JSONArray jsa = jso.getJSONArray("list");
                        for (int i = 0; i < jsa.length(); i++) {
                            ExtractCashEntity entity = new ExtractCashEntity();
                            entity.parse(jsa.getJSONObject(i));
                            list.add(entity);
                        }
                        // All four totals are read with getString, so a missing key throws into
                        // the catch below. In that case the parsed rows are discarded and
                        // iResponse.onSuccess is never called.
                        tv_already_extract.setText("￥ " + jso.getString("settled"));
                        tv_unsettle.setText("￥ " + jso.getString("unsettle"));
                        tv_can_extract.setText("￥ " + jso.getString("money"));
                        tv_income_leiji.setText("￥ " + jso.getString("allMoney"));
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error goes through this handler's own onFail. That shows the
                        // offline message when AppApplication.isConnected is false and otherwise
                        // passes the fixed no-more-data text to the adapter.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // The connectivity flag takes priority over the server's message, so when it
                    // is false the server text is dropped.
                    if (!AppApplication.isConnected) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(msg);
                    }
                }
            });
        }
    }

    /**
     * 列表项的holder。
     */
    class ViewHolder extends BaseViewHolder {
        TextView tv_title;
        TextView tv_money;
        TextView tv_date;

        public ViewHolder(View view) {
            super(view);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_money = (TextView) view.findViewById(R.id.tv_money);
            this.tv_date = (TextView) view.findViewById(R.id.tv_date);
        }

    }
}
