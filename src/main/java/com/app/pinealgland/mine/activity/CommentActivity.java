/*
 * Shows a paged, pull-to-refresh list of comments that other users left on the current user's
 * topics. A PageAdapter subclass loads pages through ReleasedDataQuery, which posts uid, page and
 * pageSize to the server, parses data.count and data.list into ReleasedEntity rows and hands them
 * back through IQueryDataResponse. The same response handler also switches between the list and an
 * empty-state area. mQueryCallback ends the refresh animation and hides the progress bar whether
 * the query succeeded or failed. Tapping a row opens one of three topic screens chosen by its
 * topic type.
 */
package com.app.pinealgland.mine.activity;

import android.content.Context;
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
import com.app.pinealgland.entity.ReleasedEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.JumpManage;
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

public class CommentActivity extends BaseActivity {
    private PullToRefreshListView ptrListView;
    private ReleasedAdapter adapter;
    private ProgressBar pb;
    private ImageView emptyIcon;
    private TextView no_commet;
    private LinearLayout emptyLikeArea;

    /**
     * Shared by the first load, pull-down and pull-up so every query path stops the refresh
     * indicator and hides the loading bar once it ends.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retrunSize) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String response) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }
    };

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
        no_commet = (TextView) findViewById(R.id.no_commet);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        TextView title = (TextView) findViewById(R.id.textView1);
        title.setText("评论");
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReleasedEntity entity = (ReleasedEntity) parent.getAdapter().getItem(position);
                // Topic type "0", "1" and "2" each open a different screen for the entity's id;
                // any other value makes the tap do nothing, and a null topic type would throw
                // here.
                if (entity.getTopicType().equals("0")) {
                    JumpManage.getInstance(CommentActivity.this).gotoPlayRecordListActivity(entity.getId());

                }
                else if (entity.getTopicType().equals("1")) {
                    JumpManage.getInstance(CommentActivity.this).gotoTopicActivity(entity.getId());
                }
                else if (entity.getTopicType().equals("2")) {
                    JumpManage.getInstance(CommentActivity.this).gotoLongStoryActivity(entity.getId());
                }

            }
        });
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Queries only when the view has entered REFRESHING, so a pull that is released
                // early triggers no request.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING))
                    adapter.refleshAsync(mQueryCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks the adapter for the next page, while pull-down above restarts from
                // the first page via refleshAsync.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING))
                    adapter.queryDataAsync(mQueryCallback);
            }
        });

        // The runnable is queued on the main thread's looper and cannot run until this method
        // returns, so adapter is already assigned below when queryData uses it.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        // Pages are requested 20 rows at a time; this number becomes the pageSize sent to the
        // server.
        adapter = new ReleasedAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    private void queryData() {
        // Shows the refresh header programmatically so the first load looks like a pull-down, then
        // starts the same refresh the pull-down listener uses.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    class ReleasedAdapter extends PageAdapter<ReleasedEntity, ReleasedViewHolder> {


        public ReleasedAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }


        @Override
        protected int getItemLayoutViewId(int viewType) {
            return R.layout.item_my_had_like;
        }

        @Override
        protected ReleasedViewHolder getVieHolder(View convertView, int viewType) {
            return new ReleasedViewHolder(convertView, getContext(), viewType);
        }

        @Override
        protected void setViewHanlder(ReleasedViewHolder viewHolder, ReleasedEntity object, int position) {
            // The row shows the comment text, time and commenter's name, a fixed action label, and
            // loads the thumbnail into the ImageView with Picasso.
            viewHolder.content.setText(object.getComment());
            viewHolder.dataLabel.setText(object.getTime());
            viewHolder.userName.setText(object.getUserName());
            viewHolder.action.setText("评论了你");
            Picasso.with(getContext()).load(object.getThumb_icon()).into(viewHolder.thumb);

        }

        @Override
        protected IDataQuery<ReleasedEntity> getDataQuery() {
            // Returns a fresh query object on each call; it holds no state, as paging values
            // arrive as arguments.
            return new ReleasedDataQuery();
        }
    }

    class ReleasedViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView action, content, dataLabel, userName;


        public ReleasedViewHolder(View view, final Context context, final int viewType) {
            super(view);
            action = (TextView) view.findViewById(R.id.action);
            content = (TextView) view.findViewById(R.id.content);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            dataLabel = (TextView) view.findViewById(R.id.time);
            userName = (TextView) view.findViewById(R.id.user_name);
        }


        /**
         * Posts the topic id to the delete endpoint and only logs the response; a failure is
         * silently ignored and the adapter's rows are not changed here.
         */
        private void deleteData(ReleasedEntity entity) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("topic_id", entity.getId());
            RequestParams params = HttpClient.getRequestParams(param);
            HttpClient.postAsync("http://www.service.example/app/topic/delTopic", params, new HttpResponseHandler() {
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

    class ReleasedDataQuery implements IDataQuery<ReleasedEntity> {

        @Override
        public List<ReleasedEntity> query(int offset, int size) {
            // Only queryAsync fetches rows; this synchronous form returns no list.
            return null;
        }

        @Override
        public void queryAsync(int page, int size, final IQueryDataResponse<List<ReleasedEntity>> iResponse) {
            Map<String, String> param = new HashMap<String, String>();
            // Account.getInstance().getUser() must be non-null when a page is requested, since its
            // uid is read directly.
            param.put("uid", Account.getInstance().getUser().uid);
            param.put("page",String.valueOf(page));
            param.put("pageSize",String.valueOf(size));
            RequestParams reParams = HttpClient.getRequestParams(param);

            HttpClient.postAsync("http://www.service.example/app/topic/myReplyedList", reParams, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<ReleasedEntity> list2 = new ArrayList<ReleasedEntity>();
                    try {
                        MyLog.v(response + "");
                        // getJSONObject, getInt and getJSONArray throw JSONException if data,
                        // count or list is missing, which the catch below turns into a failure.
                        JSONObject data = response.getJSONObject("data");

                        int total = data.getInt("count");
                        // count decides which view is shown, not the parsed rows: for count 3 with
                        // three list items where one has empty content, the list stays visible and
                        // only two entities are delivered.
                        if (total > 0) {
                            ptrListView.setVisibility(View.VISIBLE);

                            JSONArray jsa = data.getJSONArray("list");
                            for (int i=0;i<jsa.length();i++) {
                                ReleasedEntity entity = new ReleasedEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Rows whose content is empty are dropped, although the row binder
                                // displays getComment rather than getContent.
                                if (!TextUtils.isEmpty(entity.getContent())) {
                                    list2.add(entity);
                                }
                            }
                            ptrListView.setVisibility(View.VISIBLE);
                            emptyLikeArea.setVisibility(View.GONE);
                        } else {
                            ptrListView.setVisibility(View.GONE);
                            emptyLikeArea.setVisibility(View.VISIBLE);
                            no_commet.setText("暂时还没有评论~");
                            emptyIcon.setImageResource(R.drawable.empty_comment_icon);
                        }
                        // Reached for both branches, so a zero count still reports success with an
                        // empty list and the adapter's callback still clears the loading state.
                        iResponse.onSuccess(list2);
                    }catch (JSONException e){
                        e.printStackTrace();
                        // Malformed JSON is reported through the same failure path as a network
                        // error, with an empty code and a fixed "no more data" message.
                        onFail(null,"","没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the app reports no connection the user sees a fixed no-network message;
                    // otherwise the server or client message is passed on as is.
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
