/*
 * Lists long articles page by page from the topic/longList endpoint in a pull-to-refresh list.
 * LongStoryAdapter, a PageAdapter, gets its rows through LongStoryQueryDate, which posts page and
 * pageSize and turns the reply's data.list into LongStory objects. Pulling down calls refleshAsync
 * and pulling up calls queryDataAsync, both with mQueryCallback. That callback hides the loading
 * bar and ends the refresh animation whether the query succeeded or failed. The first load starts
 * from onCreate, and tapping a row opens LongStoryActivity with the article's id and title.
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

/**
 * 长文列表。Pages through topic/longList (pull down reloads, pull up loads more); a row opens the
 * article in LongStoryActivity.
 */
public class LongStoryListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView ptrListView;
    private LongStoryAdapter adapter;
    ProgressBar loadingBar;

    /**
     * One row of the list, filled from a JSON object by prase. A field stays null when its key is
     * absent.
     */
    class LongStory {
        String id;
        String title;
        String username;
        String time;
        String icon;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getUsername() {
            return username;
        }

        public String getTime() {
            return time;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Reads only the keys that are present, so a missing field leaves the old value (null on a
         * new object) instead of throwing.
         */
        public void prase(JSONObject jso) throws JSONException {
            if (jso.has("id"))
                id = jso.getString("id");
            if (jso.has("title"))
                title = jso.getString("title");
            if (jso.has("username"))
                username = jso.getString("username");
            if (jso.has("time"))
                time = jso.getString("time");
            if (jso.has("icon"))
                icon = jso.getString("icon");
        }
    }

    /**
     * Data source for PageAdapter. queryAsync posts the page number and size and reports either
     * the parsed rows or a failure message to the given response.
     */
    class LongStoryQueryDate implements IDataQuery<LongStory> {

        @Override
        public List<LongStory> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<LongStory>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("pageSize", String.valueOf(pageSize));
            map.put("page", String.valueOf(page));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app.example/app/topic/longList", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        List<LongStory> list = new ArrayList<>();
                        // A count of zero or less yields an empty list that is still reported as
                        // success, so the adapter gets a page with no rows rather than an error.
                        int count = data.getInt("count");
                        if (count > 0) {
                            for (int i = 0; i < data.getJSONArray("list").length(); i++) {
                                LongStory entity = new LongStory();
                                entity.prase(data.getJSONArray("list").getJSONObject(i));
                                list.add(entity);
                            }
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        // A reply missing data, count or a list entry ends up here and is reported
                        // through onFail as "no more data", so the callback still ends the
                        // refresh.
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
     * Shared by the first load, pull-down and pull-up. Both outcomes must end the refresh, or the
     * list stays in its refreshing state.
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

    /**
     * Binds each LongStory to a ViewHolder built from item_long_story. Paging and storage come
     * from PageAdapter, using the page size given to the constructor (20 here).
     */
    class LongStoryAdapter extends PageAdapter<LongStory, ViewHolder> {

        public LongStoryAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<LongStory> getDataQuery() {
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
        protected void setViewHanlder(ViewHolder viewHolder, LongStory entity, int position) {
            viewHolder.title.setText(entity.getTitle());
            viewHolder.author.setText(entity.getUsername());
            viewHolder.timeLabel.setText(entity.getTime());
            // Set first, so the row shows the placeholder colour while a picture loads or when
            // there is none.
            viewHolder.topicBg.setBackgroundResource(R.color.record_color);
            // Picasso rejects an empty path, so a row without a picture keeps the plain background.
            if (entity.getIcon() != null && !entity.getIcon().equals("")) {
                Picasso.with(getContext())
                        .load(entity.getIcon())
                        .into(viewHolder.topicBg);
            } else {
                // Rows are reused, so any pending load for an earlier row's picture is cancelled
                // and its image cleared. Otherwise that picture could land on this row.
                Picasso.with(getContext()).cancelRequest(viewHolder.topicBg);
                viewHolder.topicBg.setImageDrawable(null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_story_list);
        init();
        initPtrListView();
        // Starts the first page load; mQueryCallback hides the loading bar when it returns.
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
        TextView tvTitle = (TextView) findViewById(R.id.textView1);
        tvTitle.setText("长文列表");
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
                // Acts only while the view is in the REFRESHING state, so a listener call in any
                // other state starts no query.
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

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from the adapter that the clicked list reports, so the position
                // is looked up in that adapter's own numbering.
                LongStory longStory = (LongStory) parent.getAdapter().getItem(position);
                Intent intent = new Intent(LongStoryListActivity.this, LongStoryActivity.class);
                // LongStoryActivity gets the id under "topic_Id" (capital I) and the title under
                // "title".
                intent.putExtra("topic_Id", longStory.getId());
                intent.putExtra("title", longStory.getTitle());
                startActivity(intent);
            }
        });

        // Created after the refresh listener is set but before the first load, because every query
        // path goes through this field.
        adapter = new LongStoryAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    private void queryData() {
        adapter.refleshAsync(mQueryCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * Looks up the row's title, picture, author and time views once per inflated row, so binding
     * does not search the layout again.
     */
    class ViewHolder extends BaseViewHolder {

        TextView title;
        ImageView topicBg;
        TextView author;
        TextView timeLabel;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.long_topic_title);
            timeLabel = (TextView) view.findViewById(R.id.timeLabel);
            topicBg = (ImageView) view.findViewById(R.id.long_topic_bg);
            author = (TextView) view.findViewById(R.id.long_story_releaser);
        }
    }
}
