/*
 * Lists the current account's team members in a pull-to-refresh list and shows their count in a
 * header. onResume calls queryData, which starts the refresh indicator and asks OfflineAdapter to
 * reload. The adapter gets an OfflinePersonQueryData, which posts the account uid and parses
 * data.list from the JSON reply into OfflinePersonEntity objects. The result reaches
 * mQueryCallback, which writes the count into tv_team_num and stops the indicator, or shows a
 * toast on failure. initView must run in onCreate before onResume, because queryData and the
 * callback use the views and adapter it assigns.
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
import com.app.pinealgland.entity.OfflinePersonEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.app.pinealgland.widget.CircleImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpokesmanOfflineActivity extends BaseActivity {

    private TextView tv_team_num;
    private PullToRefreshListView ptrListView;
    private OfflineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spokesman_xianxia);
        initView();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	queryData();
    }
    
    private void queryData() {
    	// Shows the refresh indicator first; both branches of mQueryCallback call
    	// onRefreshComplete to hide it again.
    	ptrListView.setRefreshing();
    	adapter.refleshAsync(mQueryCallback);
	}

	private void initView() {
        findViewById(R.id.btn_cencel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_team_num = (TextView) findViewById(R.id.tv_team_num);

        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        // 300 is the page size handed to PageAdapter; OfflinePersonQueryData sends no paging
        // fields, so every reload asks for the same list.
        adapter = new OfflineAdapter(this, 300);
        ptrListView.setAdapter(adapter);
    }
    
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
		
		@Override
		public void onDataQuerySuccess(int count) {
			// The count goes into the header text, e.g. a count of 12 gives 团队成员(12).
			tv_team_num.setText("团队成员(" + count + ")");
			ptrListView.onRefreshComplete();
		}
		
		@Override
		public void onDataQueryFail(String msg) {
			showToast(msg, false);
			ptrListView.onRefreshComplete();
		}
	};

    class OfflineAdapter extends PageAdapter<OfflinePersonEntity, ViewHolder> {

		public OfflineAdapter(Context context, int pageSize) {
			super(context, pageSize);
		}

		@Override
		protected IDataQuery<OfflinePersonEntity> getDataQuery() {
			return new OfflinePersonQueryData();
		}

		@Override
		protected int getItemLayoutViewId(int position) {
			return R.layout.item_spokesman_xianxia;
		}

		@Override
		protected ViewHolder getVieHolder(View baseView, int position) {
			return new ViewHolder(baseView);
		}

		@Override
		protected void setViewHanlder(ViewHolder holder,
				OfflinePersonEntity t, int position) {
            holder.tv_price.setText(t.getParMoney());
            holder.tv_time.setText(t.getCreateTime());
            holder.tv_username.setText(t.getUsername());
            // The uid also picks the avatar folder; Long.parseLong throws NumberFormatException
            // for a non-numeric uid, so each entity needs a digits-only uid.
            String uid = t.getUid();
            holder.tv_uid.setText("("+uid+")");
            long uidToken = Long.parseLong(uid);
            // The folder is the uid modulo 255, e.g. uid 1000 gives 1000 % 255 = 235, so the path
            // ends in /235/1000/normal.png.
            String picUrl = "http://avatar.app.example/user/" + uidToken %255 + "/"+ uid + "/normal.png";
            UserViewHelper.loadAllUserHead(uid, picUrl, holder.icon);
		}
    	
    }
    
    class OfflinePersonQueryData implements IDataQuery<OfflinePersonEntity>{
		
		@Override
		public List<OfflinePersonEntity> query(int page, int pageSize) {
			return null;
		}

		@Override
		public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<OfflinePersonEntity>> iResponse) {

            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            RequestParams rp = HttpClient.getRequestParams(map);

            HttpClient.postAsync("http://www.app.example/app/agent/subuserList", rp, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<OfflinePersonEntity> list = new ArrayList<>();
                    try {
                        // Expects data.list to be an array; a missing key or a non-object element
                        // throws JSONException and drops the whole batch, not just one entry.
                        JSONArray jsa = response.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsa.length(); i++) {
                            OfflinePersonEntity entity = new OfflinePersonEntity();
                            entity.parse(jsa.getJSONObject(i));
                            list.add(entity);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors go into the same onFail below, so the caller sees one
                        // failure path; with a connection it receives the fixed no-more-data
                        // message.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // Connectivity comes from the global AppApplication.isConnected flag; when it
                    // is false, a no-network message replaces the incoming one.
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
     * Holds the item_spokesman_xianxia row views, looked up once per inflated row so that
     * setViewHanlder only sets text and images.
     */
    class ViewHolder extends BaseViewHolder {
        CircleImageView icon;
        TextView tv_username;
        TextView tv_uid;
        TextView tv_time;
        TextView tv_price;

        public ViewHolder(View v) {
            super(v);
            icon = (CircleImageView)v.findViewById(R.id.iv_userhead);
            tv_username = (TextView)v.findViewById(R.id.tv_username);
            tv_uid = (TextView)v.findViewById(R.id.tv_uid);
            tv_time = (TextView)v.findViewById(R.id.tv_time);
            tv_price = (TextView)v.findViewById(R.id.tv_price);
        }
    }
}
