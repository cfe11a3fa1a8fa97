/*
 * Shows a paged list of praise records for the signed-in user, fetched from the server through
 * PageAdapter. ReleasedAdapter builds the rows and hands paging to ReleasedDataQuery. Its
 * queryAsync posts uid, page and pageSize, parses the reply into ReleasedEntity objects and
 * reports them through the IQueryDataResponse it was given. The first load is posted from
 * initPtrListView; after that, pull-down calls refleshAsync and pull-up calls queryDataAsync, and
 * both report to mQueryCallback, which ends the refresh indicator and hides the progress bar. A
 * count of zero swaps the list for an empty-state area, and tapping a row opens
 * TopicDetailActivity with that entity's fields.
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
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ReleasedEntity;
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

public class LikeActivity extends BaseActivity {
    private ReleasedAdapter adapter;
    /**
     * Every entity kept by a query is also appended here, on refreshes and new pages alike;
     * onDestroy clears it.
     */
    private List<ReleasedEntity> list = new ArrayList<>();
    private ImageView emptyIcon;

    private LinearLayout emptyLikeArea;
    private PullToRefreshListView ptrListView;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_like);
        initBaseView();
        initPtrListView();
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

    private void initBaseView() {
        emptyIcon = (ImageView) findViewById(R.id.empty_post);
        emptyLikeArea = (LinearLayout) findViewById(R.id.empty_like_area);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        list.clear();
    }

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entity comes from the parent's adapter at the given position, and its
                // fields become extras for the detail screen.
                ReleasedEntity entity = (ReleasedEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(LikeActivity.this, TopicDetailActivity.class);
                intent.putExtra("title", entity.getContent());
                intent.putExtra("topic_id", entity.getId());
                intent.putExtra("content", entity.getContent());
                intent.putExtra("topic_icon", entity.getIcon());
                intent.putExtra("userType", entity.getUserType());
                intent.putExtra("ownname", entity.getOwnUserName());
                // Counts arrive as strings: a non-empty value is parsed, so "12" becomes 12, and
                // an empty or null value is sent as 0.
                if (!TextUtils.isEmpty(entity.getCommentNum())) {
                    intent.putExtra("commentNum", Integer.parseInt(entity.getCommentNum()));
                } else {
                    intent.putExtra("commentNum", 0);
                }
                if (!TextUtils.isEmpty(entity.getPraiseNum())) {
                    intent.putExtra("praiseNum", Integer.parseInt(entity.getPraiseNum()));
                } else {
                    intent.putExtra("praiseNum", 0);
                }
                intent.putExtra("viewNum", entity.getViewNum());
                intent.putExtra("uid", entity.getOwnUid());
                intent.putExtra("reload", true);
                startActivity(intent);
            }
        });

        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both refresh listeners act only while the view is in the REFRESHING state.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    // Pull-down uses refleshAsync, the same call that queryData uses for the first
                    // load.
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            /**
             * 上拉加载更多
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    // Pull-up asks the adapter for more through queryDataAsync, and the results go
                    // to the same callback.
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });
        // The first load is queued on the main thread's looper and runs after onCreate returns. By
        // then the adapter below has been created and set, which queryData needs.
        Handler handler = new Handler();
        handler.postAtTime(new Runnable() {
                               public void run() {
                                   queryData();
                               }
                           }, 1000
        );
        // 20 is the page size given to PageAdapter.
        adapter = new ReleasedAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    private void queryData() {
        // 显示“正在加载”
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Success and failure end the same way, so the indicator and pb are cleared however a request
     * finishes.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {

        // 网络请求成功
        @Override
        public void onDataQuerySuccess(int retSize) {
            // 隐藏“正在加载”提示
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }

        // 网络请求失败
        @Override
        public void onDataQueryFail(String msg) {
            // 隐藏“正在加载”提示
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }
    };

    /**
     * Caches the row's views once per inflated item; the adapter fills them in setViewHanlder.
     */
    class ReleasedViewHolder extends BaseViewHolder {
        TextView content;
        ImageView thumb;
        TextView dataLabel;
        TextView userName;
        TextView action;

        public ReleasedViewHolder(View view, Context context, int position) {
            super(view);
            content = (TextView) view.findViewById(R.id.content);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            dataLabel = (TextView) view.findViewById(R.id.time);
            userName = (TextView) view.findViewById(R.id.user_name);
            action = (TextView) view.findViewById(R.id.action);
        }

        /**
         * Posts the entity's id as topic_id to the delete endpoint and logs the reply; a failure
         * produces no message.
         */
        private void deleteData(ReleasedEntity entity) {
            Map<String, String> params = new HashMap<>();
            params.put("topic_id", entity.getId());
            RequestParams requestParams = HttpClient.getRequestParams(params);
            HttpClient.postAsync("https://www.service.example/app/topic/delTopic", requestParams, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    MyLog.v(response.toString());
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {

                }
            });
        }
    }

    /**
     * Supplies PageAdapter with the row layout, the holder factory, the binding step and the data
     * source.
     */
    class ReleasedAdapter extends PageAdapter<ReleasedEntity, ReleasedViewHolder> {

        public ReleasedAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_had_like;
        }

        @Override
        protected ReleasedViewHolder getVieHolder(View view, int position) {
            return new ReleasedViewHolder(view, getContext(), position);
        }

        @Override
        protected void setViewHanlder(ReleasedViewHolder viewHolder, ReleasedEntity entity, int position) {
            // Binds the text fields directly. The action label is fixed text, and Picasso loads
            // the thumbnail URL into thumb.
            viewHolder.content.setText(entity.getContent());
            viewHolder.dataLabel.setText(entity.getTime());
            viewHolder.userName.setText(entity.getUserName());
            viewHolder.action.setText("赞了你");
            Picasso.with(getContext()).load(entity.getThumb_icon()).into(viewHolder.thumb);
        }

        @Override
        protected IDataQuery<ReleasedEntity> getDataQuery() {
            return new ReleasedDataQuery();
        }
    }


    class ReleasedDataQuery implements IDataQuery<ReleasedEntity> {
        @Override
        public List<ReleasedEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<ReleasedEntity>> iResponse) {
            // Builds form params from the current user's uid and the requested page and pageSize,
            // then posts them; the callback below handles the reply.
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUser().uid);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("https://www.service.example/app/topic/myPraiseListNew",
                    params,
                    new HttpResponseHandler() {

                        @Override
                        protected void onSuccess(JSONObject response) {

                            // This local list holds only this page's entities and is what
                            // iResponse receives; LikeActivity.this.list names the field that it
                            // shadows.
                            final List<ReleasedEntity> list = new ArrayList<>();
                            try {
                                MyLog.e(response + "----");
                                // The reply must hold a data object with an int count; a missing
                                // field throws JSONException and lands in the catch below.
                                JSONObject data = response.getJSONObject("data");
                                // A positive count fills the list and shows it. Entities with
                                // empty content are dropped, so three records with one empty give
                                // two rows.
                                if (data.getInt("count") > 0) {
                                    ptrListView.setVisibility(View.VISIBLE);
                                    JSONArray jsa = data.getJSONArray("list");
                                    for (int i = 0; i < jsa.length(); i++) {
                                        ReleasedEntity entity = new ReleasedEntity();
                                        JSONObject jso = jsa.getJSONObject(i);
                                        entity.parse(jso);
                                        if (!TextUtils.isEmpty(entity.getContent())) {
                                            list.add(entity);
                                            LikeActivity.this.list.add(entity);
                                        }
                                    }
                                    ptrListView.setVisibility(View.VISIBLE);
                                    emptyLikeArea.setVisibility(View.GONE);
                                } else {
                                    // A count of zero or less hides the list and shows the empty
                                    // area with its icon, while iResponse still gets an empty
                                    // list.
                                    ptrListView.setVisibility(View.GONE);
                                    emptyLikeArea.setVisibility(View.VISIBLE);
                                    emptyIcon.setImageResource(R.drawable.empty_like_icon);
                                }
                                // Called in both branches, so PageAdapter hears of every reply
                                // that parses.
                                iResponse.onSuccess(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply is routed through this handler's own onFail
                                // with an empty code, so it is reported the same way as a network
                                // failure.
                                onFail(null, "", "没有更多的数据可更新！");
                            }
                        }

                        @Override
                        protected void onFail(Throwable error, String code, String msg) {
                            // AppApplication.isConnected picks the message: when offline a fixed
                            // no-network text is sent, otherwise the server's msg is passed on.
                            if (!AppApplication.isConnected) {
                                iResponse.onFail("貌似没网络哦~");
                            } else {
                                iResponse.onFail(msg);
                            }
                        }
                    });
        }
    }
}
