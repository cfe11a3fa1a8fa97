/*
 * Shows a paged, pull-to-refresh list of gifts for the id passed in the launching Intent's "id"
 * extra, and opens a user's profile when a row is tapped. GiftAdapter pages through GiftDataQuery,
 * which posts the id, page and page size to the server and parses data.list into NewGiftEntity
 * rows. Pull-down calls refleshAsync and pull-up calls queryDataAsync. Both report through
 * mQueryCallback, which ends the refresh animation and swaps the loading bar for the list.
 * initView must run before initPtrListView, which uses the list view that initView finds.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.NewGiftEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.mine.activity.NewZoneActivity;
import com.app.pinealgland.utils.PicassoUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiantaiGiftListActivity extends BaseActivity {
    private ProgressBar loadingBar;
    private PullToRefreshListView ptrListView;
    private GiftAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guobi_topup_record);
        initView();
        initPtrListView();
        // The first query runs one second after creation. By then both initializers have run and
        // the adapter exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
    }

    private void queryData() {
        // Hides the list behind the loading bar and marks it as refreshing, then asks the adapter
        // for fresh data. mQueryCallback later shows the list again.
        hintContent();
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    private void initPtrListView() {
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entity is read through the list's own adapter at the click position,
                // and its uid is passed to the profile screen.
                NewGiftEntity entity = (NewGiftEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(DiantaiGiftListActivity.this, NewZoneActivity.class);
                intent.putExtra("uid", entity.getUid());
                DiantaiGiftListActivity.this.startActivity(intent);
            }
        });
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Data is only loaded when the view has entered REFRESHING. In any other state the
                // callback does nothing.
                if(refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });

        // Pages hold 20 items. This value reaches every GiftDataQuery.queryAsync call as pageSize.
        adapter = new GiftAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("打赏列表");
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
    }

    /**
     * Shared by the first load and both pull directions. Success and failure both stop the refresh
     * animation and show the list, and failure also shows the message as a toast.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            showContent();
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            showContent();
            showToast(msg,false);
        }
    };

    private void showContent() {
        loadingBar.setVisibility(View.INVISIBLE);
        ptrListView.setVisibility(View.VISIBLE);
    }

    private void hintContent() {
        loadingBar.setVisibility(View.VISIBLE);
        ptrListView.setVisibility(View.INVISIBLE);
    }

    class GiftAdapter extends PageAdapter<NewGiftEntity, GiftViewHolder> {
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

        @Override
        protected void setViewHanlder(GiftViewHolder viewHolder, NewGiftEntity entity, int position) {
            // The avatar path uses the uid modulo 255 as a directory, so uid 1000 gives 1000 % 255
            // = 235, followed by /1000/normal.png. The uid must parse as a decimal int, otherwise
            // parseInt throws.
            String picUrl = "http://avatar.app-server.example/user/" + Integer.parseInt(entity.getUid()) % 255 + "/" + entity.getUid() + "/normal.png";
            PicassoUtil.loadImgNoCache(picUrl, viewHolder.thumb);
            viewHolder.nameLabel.setText(entity.getUsername());
            // The shared gift row layout also has a diamond count and a recipient field, which
            // this list hides.
            viewHolder.numOfDiamond.setVisibility(View.GONE);
            viewHolder.sendGiftTime.setText(entity.getTime());
            viewHolder.tipLabel.setText(entity.getMsg());
            viewHolder.zengsong_to.setVisibility(View.GONE);
        }

        @Override
        protected IDataQuery<NewGiftEntity> getDataQuery() {
            return new GiftDataQuery();
        }
    }

    class GiftDataQuery implements IDataQuery<NewGiftEntity> {

        @Override
        public List<NewGiftEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<NewGiftEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            // Each page request carries the "id" extra from the Intent that started this screen,
            // plus the page and page size supplied by PageAdapter.
            map.put("id", getIntent().getStringExtra("id"));
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app-server.example/app/zhibo/giftList", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<NewGiftEntity> list = new ArrayList<NewGiftEntity>();
                    try {
                        // Expects data.list in the response. A missing key or a malformed entry
                        // throws JSONException, which is passed on as a failure with a
                        // no-more-data message through this handler's own onFail.
                        JSONArray jsa = response.getJSONObject("data").getJSONArray("list");

                        for (int i = 0; i < jsa.length(); i++) {
                            NewGiftEntity entity = new NewGiftEntity();
                            JSONObject jso = jsa.getJSONObject(i);
                            entity.parse(jso);
                            list.add(entity);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail(null,"","没有更多的数据可更新！");
                    }
                    // Shows the list again after both the success path and the parse-failure path.
                    // mQueryCallback does the same once the adapter reports.
                    showContent();
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // With no connection, the message is replaced by a no-network text. Otherwise
                    // the server's msg is passed on unchanged.
                    if (!AppApplication.isConnected) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(msg);
                    }
                    showContent();
                }
            });
        }

    }


    /**
     * Caches the views of one item_my_gift row, including the two fields that setViewHanlder
     * hides.
     */
    class GiftViewHolder extends BaseViewHolder {

        ImageView thumb;
        TextView nameLabel, tipLabel,sendGiftTime,numOfDiamond,zengsong_to;

        public GiftViewHolder(View view) {
            super(view);
            thumb = (ImageView)view.findViewById(R.id.thumb);
            nameLabel = (TextView)view.findViewById(R.id.tv_name);
            tipLabel = (TextView)view.findViewById(R.id.my_tips);
            sendGiftTime = (TextView)view.findViewById(R.id.send_gift_time);
            numOfDiamond = (TextView)view.findViewById(R.id.num_of_diamond);
            zengsong_to = (TextView)view.findViewById(R.id.zengsong_to);
        }
    }

}
