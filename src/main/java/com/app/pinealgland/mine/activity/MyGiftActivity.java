/*
 * Shows a paged, pull-to-refresh list of gift records for a user and opens that sender's profile
 * when a row is tapped. The uid comes from the launching Intent, or from the logged-in account
 * when the Intent has none. GiftAdapter obtains its rows through GiftDataQuery, which posts uid,
 * page and pageSize to the server, parses the "data" object into GiftEntity items and switches
 * between the list and an empty-state area. Every load reports back through mQueryCallback, which
 * ends the refresh animation and hides the progress bar.
 */
package com.app.pinealgland.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GiftEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.PicassoUtil;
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

@SuppressWarnings("deprecation")
public class MyGiftActivity extends BaseActivity implements View.OnClickListener{

    /**
     * List widget; its refresh listeners drive every load after the first.
     */
    private PullToRefreshListView ptrListView;
    private GiftAdapter adapter;
    private ProgressBar pb;
    private String mUid;
    /**
     * Shown in place of the list when the server reports zero gifts and the adapter holds no rows
     * yet.
     */
    private LinearLayout emptyGiftArea;
    /**
     * Shared by the first load and both pull directions, so every path ends the same way; retSize
     * is ignored, and a failure also shows the message as a toast.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {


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
        setContentView(R.layout.activity_my_gift);
        // An empty or missing extra falls back to the account's own uid, so mUid is never empty
        // after this; GiftDataQuery and the row binder both read it.
        mUid=getIntent().getStringExtra("uid");
        if(TextUtils.isEmpty(mUid)){
            mUid =Account.getInstance().getUid();
        }
        // initView must run before any load because the callback and query handler use pb and
        // emptyGiftArea.
        initView();    
        initPtrListView();
        
        // Defers the first load via a Handler so it starts after onCreate returns; the list widget
        // already exists because initPtrListView ran above.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
    }
    
    private void initView(){
        final ImageView backBtn = (ImageView) findViewById(R.id.my_gift_back);
        emptyGiftArea = (LinearLayout) findViewById(R.id.empty_gift_area);
        pb=(ProgressBar) findViewById(R.id.loadingBar);
        
        backBtn.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(final View v) {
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

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);

        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        // Reads the row's GiftEntity from the list's own adapter and opens NewZoneActivity for
        // that entity's uid.
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final GiftEntity entity = (GiftEntity) parent.getAdapter().getItem(position);
                Intent intentZone = new Intent(MyGiftActivity.this,NewZoneActivity.class);
                intentZone.putExtra("uid",entity.getUid());
                startActivity(intentZone);
            }
        });
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Loads only when the widget is in the REFRESHING state; pull-down calls
                // refleshAsync and pull-up calls queryDataAsync, both reporting through
                // mQueryCallback.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallback);
                }
            }

        });
        // Pages of 20; the adapter passes page and pageSize to GiftDataQuery.queryAsync.
        adapter = new GiftAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }


    /**
     * Puts the widget into its refreshing state, then asks the adapter to reload through the
     * shared callback.
     */
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    @Override
    public void onClick(View v) {
        
        startActivity(new Intent(MyGiftActivity.this, WithdrawcashActivity.class));
    }
    
    
    class GiftAdapter extends PageAdapter<GiftEntity,GiftViewHolder> {
        
        public GiftAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }
        
        
        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_gift;
        }


        @Override
        protected GiftViewHolder getVieHolder(View view, int position) {
            return new GiftViewHolder(view);
        }


        /**
         * Binds one gift row: avatar from the entity uid with "big.png", then name, diamond count,
         * date and content.
         */
        @Override
        protected void setViewHanlder(GiftViewHolder viewHolder, GiftEntity entity, int position) {
            PicassoUtil.loadImgNoCache(User.getUserPic(entity.getUid(), "big.png"), viewHolder.thumb);
            viewHolder.nameLabel.setText(entity.getUsername());
            viewHolder.numOfDiamond.setText(entity.getNum());
            viewHolder.sendGiftTime.setText(entity.getDate());
            viewHolder.tipLabel.setText(entity.getContent());   
            // On the viewer's own gift list the row shows the entity's action text; on another
            // user's list (mUid differs from the account uid) it shows fixed text instead.
            if(mUid.equals(Account.getInstance().getUid())){
                viewHolder.zengsong_to.setText(entity.getAction());
            }else{
                viewHolder.zengsong_to.setText("赠送了TA");
            } 
        }
        
        
        
        @Override
        protected IDataQuery<GiftEntity> getDataQuery() {
            return new GiftDataQuery();
        }
        
    }
    
    /**
     * Async-only data source; query() gives no rows, so the adapter must use queryAsync.
     */
    class GiftDataQuery implements IDataQuery<GiftEntity>{


        @Override
        public List<GiftEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<GiftEntity>> iResponse) {
            // Request body: uid is mUid, so the list belongs to whichever user the Intent named.
            Map<String, String> map = new HashMap();
            map.put("uid", mUid);
            map.put("page",String.valueOf(page));
            map.put("pageSize",String.valueOf(pageSize));
            RequestParams params=HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://api.example/app/property/myGiftV16",params,new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<GiftEntity> list = new ArrayList<GiftEntity>();
                    try {
                        final JSONObject data = response.getJSONObject("data");
                        MyLog.v(response+"ss");
                        // A positive "count" means rows arrived: each element of "list" becomes a
                        // GiftEntity and the list view is shown.
                        if (data.getInt("count") > 0) {
                            final JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                GiftEntity entity = new GiftEntity();
                                final JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                list.add(entity);
                            }
                            emptyGiftArea.setVisibility(View.GONE);
                            ptrListView.setVisibility(View.VISIBLE);
                            
                        }else{
                            // A zero count swaps in the empty area only when nothing is loaded
                            // yet, so a later page with no rows leaves existing rows visible.
                            if(adapter.getList().size()==0){
                                emptyGiftArea.setVisibility(View.VISIBLE);
                                ptrListView.setVisibility(View.GONE);
                            }
                        }
                        // Reached on both branches, so an empty page still counts as a success for
                        // the adapter.
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is handed to onFail with a fixed message, so the callback
                        // still stops the refresh indicator.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }
                @Override
                protected void onFail(Throwable error, String code, final String msg) {
                    // When AppApplication.isConnected is false, a fixed offline message replaces
                    // the server message.
                    if(!AppApplication.isConnected){
                        iResponse.onFail("貌似没网络哦~");
                    }else{
                        iResponse.onFail(msg);
                    }
                }
            } );
        }
        
    }
    
    /**
     * Caches the six row views looked up once per inflated item layout.
     */
    class GiftViewHolder extends BaseViewHolder{
        ImageView thumb;
        TextView nameLabel;
        TextView tipLabel;
        TextView sendGiftTime;
        TextView numOfDiamond,zengsong_to;
    
        public  GiftViewHolder(View view){
            super(view);
            thumb=(ImageView) view.findViewById(R.id.thumb);
            nameLabel=(TextView) view.findViewById(R.id.tv_name);
            tipLabel=(TextView) view.findViewById(R.id.my_tips);
            sendGiftTime=(TextView) view.findViewById(R.id.send_gift_time);
            numOfDiamond=(TextView) view.findViewById(R.id.num_of_diamond);
            zengsong_to=(TextView) view.findViewById(R.id.zengsong_to);
        }
        
    }
    
    
}
