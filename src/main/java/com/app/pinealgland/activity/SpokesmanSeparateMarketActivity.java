/*
 * Shows the current account's distribution orders in a pull-to-refresh list. It reuses the
 * team-member screen layout, with the team header hidden and the title changed. onCreate sets up
 * the header, then the list and SeparateMarketAdapter. onResume calls queryData, which starts the
 * refresh indicator and asks the adapter to reload. SeparateMarketQueryData posts the account uid,
 * parses data.list into SeparateMarketEntity objects and reports either the list or a failure
 * message; mQueryCallback then stops the indicator, adding a toast on failure.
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
import com.app.pinealgland.entity.SeparateMarketEntity;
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

public class SpokesmanSeparateMarketActivity extends BaseActivity {

    private PullToRefreshListView ptrListView;
    private SeparateMarketAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as SpokesmanOfflineActivity; initView hides its ll_team block and replaces
        // the title.
        setContentView(R.layout.activity_spokesman_xianxia);
        initView();
        // Must run in onCreate, because onResume calls queryData, which uses both ptrListView and
        // adapter.
        initPtrListView();
    }

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        adapter = new SeparateMarketAdapter(this);
        ptrListView.setAdapter(adapter);
    }

    private void initView() {
        findViewById(R.id.ll_team).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_title)).setText("分销订单");
        findViewById(R.id.btn_cencel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again each time the screen comes back to
		// the front.
		queryData();
	}
	
	private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
		
		@Override
		public void onDataQuerySuccess(int count) {
			ptrListView.onRefreshComplete();
		}
		
		@Override
		public void onDataQueryFail(String msg) {
			showToast(msg, false);
			ptrListView.onRefreshComplete();
		}
	};

	private void queryData() {
		ptrListView.setRefreshing();
		adapter.refleshAsync(mQueryCallback);
	}
	
	class SeparateMarketAdapter extends PageAdapter<SeparateMarketEntity, ViewHolder> {

		public SeparateMarketAdapter(Context context) {
			// Fixed page size of 300; the query sends no paging fields, so every reload asks for
			// the same list.
			super(context, 300);
		}

		@Override
		protected IDataQuery<SeparateMarketEntity> getDataQuery() {
			return new SeparateMarketQueryData();
		}

		@Override
		protected int getItemLayoutViewId(int position) {
			return R.layout.item_spokesman_fenxiao;
		}

		@Override
		protected ViewHolder getVieHolder(View baseView, int position) {
			return new ViewHolder(baseView);
		}

		@Override
		protected void setViewHanlder(ViewHolder holder, SeparateMarketEntity t, int position) {
			holder.tv_date.setText(t.getDate());
			holder.tv_msg.setText(t.getTitle());
			holder.tv_orderNo.setText(t.getOrderId());
			holder.tv_username.setText(t.getUsername());
			// Money is shown with a yuan sign in front, e.g. 25.00 becomes ￥25.00; the other
			// fields are set as the entity returns them.
			holder.tv_price.setText("￥" + t.getMoney());
		}
    	
    }
	
	class SeparateMarketQueryData implements IDataQuery<SeparateMarketEntity>{
		
		@Override
		public List<SeparateMarketEntity> query(int page, int pageSize) {
			return null;
		}

		@Override
		public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<SeparateMarketEntity>> iResponse) {

            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            RequestParams rp = HttpClient.getRequestParams(map);

            HttpClient.postAsync("http://www.app.example/app/agent/orderList", rp, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<SeparateMarketEntity> list = new ArrayList<>();
                    try {
                        // A missing data or list key, or a non-object element, throws
                        // JSONException and discards the whole batch.
                        JSONArray jsa = response.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsa.length(); i++) {
                            SeparateMarketEntity entity = new SeparateMarketEntity();
                            entity.parse(jsa.getJSONObject(i));
                            list.add(entity);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures reuse onFail, so the activity sees one failure path; when
                        // connected, it receives the fixed no-more-data message.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the global AppApplication.isConnected flag is false, a no-network
                    // message replaces whatever message came in.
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
	 * Caches the five item_spokesman_fenxiao views of one row so that setViewHanlder only sets
	 * text.
	 */
	class ViewHolder extends BaseViewHolder {
        TextView tv_orderNo;
        TextView tv_price;
        TextView tv_date;
        TextView tv_msg;
        TextView tv_username;
        
        public ViewHolder(View v) {
            super(v);
            tv_orderNo = (TextView)v.findViewById(R.id.tv_orderNo);
            tv_date = (TextView)v.findViewById(R.id.tv_date);
            tv_price = (TextView)v.findViewById(R.id.tv_price);
            tv_username = (TextView)v.findViewById(R.id.tv_username);
            tv_msg = (TextView)v.findViewById(R.id.tv_msg);
        }
    }

}
