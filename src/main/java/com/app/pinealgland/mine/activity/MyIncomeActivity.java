/*
 * Shows the logged-in account's paged income records in a pull-to-refresh list, with a total shown
 * above it. IncomeAdapter gets rows from IncomeDataQuery, which posts uid, page and pageSize,
 * writes the "gainMoney" total into the header label and parses "list" into IncomeEntity rows.
 * Every load ends in mQueryCallBack, which stops the refresh animation and hides the progress bar.
 * The first load is posted with an 800 ms delay, and onDestroy nulls the total label so a later
 * response skips it.
 */
package com.app.pinealgland.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.IncomeEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class MyIncomeActivity extends BaseActivity {

    private PullToRefreshListView ptrListView;
    private IncomeAdapter adapter;
    /**
     * Nulled in onDestroy; the response handler checks for null before writing the total.
     */
    private TextView mInComeTotalLabel;
    private ProgressBar pb;


    /**
     * Shared by the first load and both pull directions; retSize is ignored, and a failure also
     * toasts the message.
     */
    private PageAdapter.IQueryCallBack mQueryCallBack=new PageAdapter.IQueryCallBack() {
        
        @Override
        public void onDataQuerySuccess(final int retSize) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }
        
        @Override
        public void onDataQueryFail(final String msg) {
           ptrListView.onRefreshComplete();
           pb.setVisibility(View.GONE);
           showToast(msg,false);
        }
    };

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income);
        
        // The list is set up before initView, but the first load is posted with a delay, so pb is
        // assigned before the callback can use it.
        initPtrListView();
        initView();
    }


    private void initView(){
        mInComeTotalLabel = (TextView) findViewById(R.id.my_income);
        pb=(ProgressBar) findViewById(R.id.loadingBar);
        final ImageView backBtn = (ImageView) findViewById(R.id.my_incomed_back);
        
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    };
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the label only when it belongs to this activity, so a response arriving after
        // destruction finds null and skips the total.
        if (mInComeTotalLabel != null && mInComeTotalLabel.getContext() == this) {
            mInComeTotalLabel = null;
        }
        super.onDestroy();
    }

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads only in the REFRESHING state: pull-down calls refleshAsync, pull-up calls
                // queryDataAsync.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallBack);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallBack);
                }
            }

        });
        // Pages of 20, passed by the adapter to IncomeDataQuery.queryAsync.
        adapter = new IncomeAdapter(this,20);
        ptrListView.setAdapter(adapter);
        
        Handler mHandler = new Handler();
        // Starts the first load 800 ms after setup, outside onCreate.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                queryData();
                
            }
        }, 800);
    }

    /**
     * Unlike the gift screen, this does not put the widget into its refreshing state; only the
     * callback's completion runs.
     */
    private void queryData() {
        adapter.refleshAsync(mQueryCallBack);
    }
    
    
    class IncomeAdapter extends PageAdapter<IncomeEntity,IncomeViewHolder>{
        public IncomeAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<IncomeEntity> getDataQuery() {
            return new IncomeDataQuery();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_income;
        }

        @Override
        protected IncomeViewHolder getVieHolder(View view, int position) {
            return new IncomeViewHolder(view);
        }

        /**
         * Binds time, amount, title, and the paying user's name and small avatar; getUserInfo()
         * and getPic() must not be null or binding throws.
         */
        @Override
        protected void setViewHanlder(IncomeViewHolder viewHolder, IncomeEntity entity, int position) {
            viewHolder.dataLabel.setText(entity.getTime());
            viewHolder.incomeLabel.setText(entity.getMoney());
            viewHolder.nameLabel.setText(entity.getUserInfo().getName());
            viewHolder.serviceLabel.setText(entity.getTitle());
            Picasso.with(getContext()).load(entity.getUserInfo().getPic().getSmall()).into(viewHolder.thumb);
        }
        
    }
    
    /**
     * Async-only data source; query() gives no rows.
     */
    class IncomeDataQuery implements IDataQuery<IncomeEntity>{

        @Override
        public List<IncomeEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<IncomeEntity>> iResponse) {
            Map<String, String> map = new HashMap();
            // Always the logged-in account's uid; this screen takes no uid from its Intent.
            map.put("uid", Account.getInstance().getUid());
            map.put("page",String.valueOf(page));
            map.put("pageSize",String.valueOf(pageSize));
            RequestParams params=HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://api.example/app/property/myGainList",params,new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<IncomeEntity> list = new ArrayList<IncomeEntity>();
                    try {
                        final JSONObject data = response.getJSONObject("data");
                        // Copied to a local so the null check and the write see the same
                        // reference.
                        final TextView totalLabel = mInComeTotalLabel;
                        if (totalLabel != null) {
                            // The total is rewritten on every page response, first pages and later
                            // ones alike.
                            totalLabel.setText(data.getString("gainMoney") + "元");
                        }
                        // A zero count leaves the list empty, but it is still passed to onSuccess
                        // as a normal result.
                        if(data.getInt("count")>0){
                            
                            final JSONArray jsa= data.getJSONArray("list");
                            for(int i=0;i<jsa.length();i++){
                                IncomeEntity entity = new IncomeEntity();
                                final JSONObject json = jsa.getJSONObject(i);
                                entity.parse(json);
                                list.add(entity);
                            }
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON becomes a failure with a fixed message, which reaches
                        // mQueryCallBack and ends the refresh.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }
                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // Passes the server message through without an offline check.
                    iResponse.onFail(msg);
                }
            } );
        }
    }
    
    /**
     * Static, so it holds no reference to the activity; it caches the five row views.
     */
    static class IncomeViewHolder extends BaseViewHolder{
        ImageView thumb;
        TextView dataLabel;
        TextView nameLabel;
        TextView incomeLabel;
        TextView serviceLabel;
        public IncomeViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            dataLabel = (TextView) view.findViewById(R.id.my_time);
            nameLabel = (TextView) view.findViewById(R.id.tv_name);
            incomeLabel = (TextView) view.findViewById(R.id.my_income);
            serviceLabel = (TextView) view.findViewById(R.id.my_service);
        }
    }
}
