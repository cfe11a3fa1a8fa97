/*
 * Shows a paged, pull-to-refresh list of the user's application records, each with creation time,
 * status, username, three gift counts, total money and an icon. applicationAdapter, a PageAdapter
 * with 20 items per page, gets its pages through ApplicationDataQuery, which posts uid, page and
 * pageSize and parses the returned list. Pulling down reloads from the start, pulling up loads the
 * next page, and mQueryCallback only ends the refresh indicator. A runnable posted during setup
 * starts the first load.
 */
package com.app.pinealgland.mine.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.app.pinealgland.entity.ApplicationRecord;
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

public class WithdrawRecordActivity extends BaseActivity {

    private applicationAdapter adapter;
    private PullToRefreshListView ptrListView;
    /**
     * Static, so it outlives each activity instance; every parsed record with a username is
     * appended here as well as to the page list handed to the adapter.
     */
    private static List<ApplicationRecord> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        initPtrListView();
        ImageButton rebackBtn = (ImageButton) this.findViewById(R.id.btn_cencel);
        rebackBtn.setOnClickListener(new View.OnClickListener() {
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
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     *初始化数据列表
     */
    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.withDrawListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads only while the view reports the REFRESHING state, so a pull that did not
                // trigger a refresh sends no request.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallback);
                }

            }
        });
        // The runnable runs on the main looper only after this method returns, so the adapter
        // assigned below already exists when queryData uses it.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        adapter = new applicationAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    private void queryData() {
        // Sets the refreshing state first so the indicator shows and the completion callback has
        // something to end.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Success and failure both just stop the refresh indicator; failure messages are not shown to
     * the user.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
        }
    };

    /**
     *设置数据列表
     */
    class ApplicationDataQuery implements IDataQuery<ApplicationRecord> {
        @Override
        public List<ApplicationRecord> query(int page, int pageSize) {
            // Only the async path loads data; this synchronous query returns null.
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, IQueryDataResponse<List<ApplicationRecord>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
            // Page number and size come from the adapter and are sent as strings, for example page
            // 2 with pageSize 20.
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            String serverUrl = "http://www.api-host.example/app/withdraw/giftApplyList";
            RequestParams params = HttpClient.getRequestParams(map);

            HttpClient.postAsync(serverUrl, params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<ApplicationRecord> list2 = new ArrayList<>();
                    try{
                        MyLog.v(response+"你大爷的数据有了就是不显示");
                        JSONObject data = response.getJSONObject("data");
                        // A count above zero shows the list and parses the entries; zero hides the
                        // list but still reports an empty page as a success.
                        if (data.getInt("count") > 0) {
                            ptrListView.setVisibility(View.VISIBLE);
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                ApplicationRecord entity = new ApplicationRecord();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Entries without a username are dropped, so a page of 20 with 2
                                // blank names hands 18 records to the adapter.
                                if (!TextUtils.isEmpty(entity.getUsername())) {
                                    list2.add(entity);
                                    list.add(entity);
                                }
                            }
                            ptrListView.setVisibility(View.VISIBLE);
                        }else {
                            ptrListView.setVisibility(View.GONE);
                        }
                        iResponse.onSuccess(list2);
                    }catch (JSONException e){
                        e.printStackTrace();
                        // A parse error is reported through the same failure path, with a fixed
                        // message in place of the server's.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }
                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the app's connectivity flag is off, the server message is replaced with
                    // a no-network message.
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
     * Binds each record into its row. The gift counts get an "x" prefix, so 3 shows as "x3", and
     * Picasso loads the small icon into the thumbnail.
     */
    class applicationAdapter extends PageAdapter<ApplicationRecord, applicationViewHolder> {

        public applicationAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_applicationjilu;
        }

        @Override
        protected applicationViewHolder getVieHolder(View view, int position) {
            return new applicationViewHolder(view, getContext(), position);
        }

        @Override
        protected IDataQuery<ApplicationRecord> getDataQuery() {
            // A new query object is returned on each call; it holds no state, so page tracking is
            // left to PageAdapter.
            return new ApplicationDataQuery();
        }

        @Override
        protected void setViewHanlder(applicationViewHolder viewHolder, ApplicationRecord entity, int position) {
            viewHolder.Created.setText(entity.getCreated());
            viewHolder.StatusName.setText(entity.getStatusName());
            viewHolder.Name.setText(entity.getUsername());
            viewHolder.Gift1Num.setText("x" + entity.getGift1Num());
            viewHolder.Gift2Num.setText("x" + entity.getGift2Num());
            viewHolder.gift3Num.setText("x" + entity.getGift3Num());
            viewHolder.TotalMoney.setText(entity.getTotalMoney());
            Picasso.with(getContext()).load(entity.getIcon().getSmall()).into(viewHolder.thumb);
        }
    }

    /**
     * Holds the row's views, found once from the item layout so that binding does not search the
     * view tree again.
     */
    static class applicationViewHolder extends BaseViewHolder {

        TextView Created;
        TextView StatusName;
        TextView Gift1Num;
        TextView Gift2Num;
        TextView gift3Num;
        TextView Name;
        TextView TotalMoney;
        LinearLayout myApplcationBtn;
        ImageView thumb;

        public applicationViewHolder(View view, Context context, int position) {
            super(view);
            this.Created = (TextView) view.findViewById(R.id.my_application_created);
            this.StatusName = (TextView) view.findViewById(R.id.my_application_Status);
            this.Name = (TextView) view.findViewById(R.id.my_application_username);
            this.thumb= (ImageView) view.findViewById(R.id.thumb1);
            this.Gift1Num = (TextView) view.findViewById(R.id.my_application_Gift1Num);
            this.Gift2Num = (TextView) view.findViewById(R.id.my_application_Gift2Num);
            this.gift3Num = (TextView) view.findViewById(R.id.my_application_Gift3Num);
            this.TotalMoney = (TextView) view.findViewById(R.id.my_application_totalMoney);
        }
    }
}
