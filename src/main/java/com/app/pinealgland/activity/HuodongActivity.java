/*
 * Shows a pull-to-refresh list of activity banners fetched from the server page by page, and opens
 * the tapped banner's page in HuodongWebActivity. HuodongAdapter relies on PageAdapter for paging
 * and gets its data from LongStoryQueryDate. That class's queryAsync posts page and pageSize and
 * turns the JSON reply into Huodong entries. The first load after onCreate and both pull gestures
 * go through the adapter with mQueryCallback, which hides the loading bar and ends the refresh on
 * success or failure. The adapter is created in initPtrListView, so the listeners and queryData
 * depend on that method having run first.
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

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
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

import org.json.JSONException;
import org.json.JSONObject;

public class HuodongActivity extends BaseActivity implements View.OnClickListener{

    private PullToRefreshListView ptrListView;
    private HuodongAdapter adapter;
    private TextView tvTitle;
    ProgressBar loadingBar;

    /**
     * One list entry: pic is the banner image address, url is the page opened on tap, and id is
     * passed on as an intent extra.
     */
    class Huodong {
        String id;
        String pic;
        String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Only keys present in jso are read, so a missing key leaves the field as it was (null on
         * a fresh entry) instead of throwing.
         */
        public void prase(JSONObject jso) throws JSONException {
            if (jso.has("pic"))
                pic = jso.getString("pic");

            if (jso.has("url"))
                url = jso.getString("url");
            if (jso.has("id"))
                id = jso.getString("id");
        }


    }

    class LongStoryQueryDate implements IDataQuery<Huodong> {


        @Override
        public List<Huodong> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<Huodong>> iResponse) {
            // Both values are sent as strings; with the adapter's page size this body carries
            // pageSize=20 plus the page number that PageAdapter supplies.
            Map<String, String> map = new HashMap<>();
            map.put("pageSize", String.valueOf(pageSize));
            map.put("page", String.valueOf(page));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app-server.example/app/checkIn/huodongList", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    MyLog.e(""+response);
                    try {
                        JSONObject data = response.getJSONObject("data");
                        List<Huodong> list = new ArrayList<>();
                        // A count of 0 or less skips the list entirely and still reports success
                        // with an empty list.
                        int count = data.getInt("count");
                        if (count > 0) {
                            // The loop runs over the list array's own length, not over count, so
                            // count acts only as the empty check.
                            for (int i = 0; i < data.getJSONArray("list").length(); i++) {
                                Huodong entity = new Huodong();
                                entity.prase(data.getJSONArray("list").getJSONObject(i));
                                list.add(entity);
                            }
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        // A missing key or wrong type anywhere in the reply is routed to this
                        // handler's onFail, so the caller sees a failure carrying the no-more-data
                        // message instead of a partial list.
                        onFail(null, "", "没有更多数据");
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    iResponse.onFail(msg);
                }
            });
        }
    }

    /**
     * Shared by the first load and both pull directions; success and failure both end the spinner
     * and the pull-to-refresh animation, so a failed query never leaves the list stuck refreshing.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            loadingBar.setVisibility(View.GONE);
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            loadingBar.setVisibility(View.GONE);
            ptrListView.onRefreshComplete();
        }
    };

    class HuodongAdapter extends PageAdapter<Huodong, ViewHolder> {

        public HuodongAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<Huodong> getDataQuery() {
            // A new query object is returned on each call; it holds no state, so nothing is kept
            // between pages.
            return new LongStoryQueryDate();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_long_story;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, Huodong entity, int position) {
            // Only the activity picture is shown; the story item's text parts are hidden
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.author.setVisibility(View.GONE);
            viewHolder.timeLabel.setVisibility(View.GONE);
            viewHolder.blackBg.setVisibility(View.GONE);
            // The colour is set as the view's background, so it shows behind the picture until
            // Picasso sets the image loaded from pic.
            viewHolder.topicBg.setBackgroundResource(R.color.record_color);
            Picasso.with(getContext())
                    .load(entity.getPic())
                    .into(viewHolder.topicBg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_story_list);
        init();
        initPtrListView();
        // The first query is posted to the main looper, so it runs only after onCreate has
        // returned and the adapter is attached.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
    }

    private void init() {
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        ImageView btnBack = (ImageView) findViewById(R.id.backBtn);
        tvTitle=(TextView) findViewById(R.id.textView1);
        tvTitle.setText("活动中心");
        btnBack.setOnClickListener(this);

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

    private void initPtrListView() {

        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The adapter is asked for data only while the view reports REFRESHING, so a
                // callback in any other state triggers no request.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    // Pulling up asks the adapter for more data through queryDataAsync, while
                    // pulling down goes through refleshAsync.
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up through the list's own adapter, which accounts for any
                // header views the list has added, rather than by indexing HuodongAdapter
                // directly.
                Huodong huodong = (Huodong) parent.getAdapter().getItem(position);
                Intent intent = new Intent(HuodongActivity.this, HuodongWebActivity.class);
                // This title matches none of the special titles HuodongWebActivity checks, so that
                // screen appends the current user's uid to url before loading it.
                intent.putExtra("title","活动详情");
                intent.putExtra("url",huodong.getUrl());
                intent.putExtra("id",huodong.getId());
                startActivity(intent);

            }
        });

        // Pages of 20 items; the adapter must exist before the pull listeners or queryData fire.
        adapter = new HuodongAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    private void queryData() {
        adapter.refleshAsync(mQueryCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Binds the views of item_long_story; setViewHanlder hides all of them except the picture.
     */
    class ViewHolder extends BaseViewHolder {

        TextView title;
        ImageView topicBg;
        TextView author;
        TextView timeLabel;
        ImageView blackBg;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.long_topic_title);
            timeLabel = (TextView) view.findViewById(R.id.timeLabel);
            topicBg = (ImageView) view.findViewById(R.id.long_topic_bg);
            author = (TextView) view.findViewById(R.id.long_story_releaser);
            blackBg = (ImageView) view.findViewById(R.id.longAlphaBlack);
        }
    }
}
