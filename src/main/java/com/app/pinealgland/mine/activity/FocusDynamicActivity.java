/*
 * Shows a paged, pull-to-refresh list of recent actions by the users the account follows, and
 * opens the matching screen when a row is tapped. FocusDynamicAdapter pages through
 * FocusDynamicDataQuery, which posts the user id, page and page size to the server and turns each
 * returned item into a FocusDynamicEntity. The query also switches between the list and the
 * empty-state views. Every load, whether started by the delayed first query or by pulling down or
 * up, reports back through mQueryCallback. That callback ends the refresh animation and hides the
 * progress bar.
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
import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.FocusDynamicEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.utils.JumpManage;
import com.app.pinealgland.utils.ToastHelper;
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

/**
 * 关注的人动态
 */
public class FocusDynamicActivity extends BaseActivity {
    /**
     * Server type codes for each trend item; both the click handler and the row label switch on
     * them, and an item with any other code gets an empty action label and does nothing when
     * tapped.
     */
    private static final String RELEASE_MOOD = "4";
    private static final String SHARE_MOOD = "8";
    private static final String RELEASE_RADIO = "22";
    private static final String COMMENTS_MOOD = "12";
    private static final String COMMENTS_RADIO = "13";
    private static final String SHARE_RADIO = "6";
    private static final String SHARE_ARTICLE = "7";
    private static final String COMMENTS_ARTICLE = "11";
    private static final String THUMP_UP_ARTICLE = "9";
    private static final String FOCUS_ON = "1";
    private static final String RELEASE_ARTICLE = "5";
    private PullToRefreshListView ptrListView;
    private FocusDynamicAdapter adapter;
    private ImageView emptyIcon;
    private TextView no_commet;
    private LinearLayout emptyLikeArea;
    private ProgressBar pb;
    private ImageView bg_focus_dymaic;
    /**
     * Holds the type codes (mood release, comment and share) whose items carry a topic that must
     * be parsed into the entity's mood.
     */
    private List<String> topicTypeList;
    /**
     * Shared by every load path; it closes the pull-to-refresh indicator and hides the loading bar
     * on both success and failure, so neither stays on screen after a request ends.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String message) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_dynamic);
        // Must be filled before any query runs, because the response parser checks each item's
        // type against this list.
        topicTypeList = new ArrayList<>();
        topicTypeList.add(RELEASE_MOOD);
        topicTypeList.add(COMMENTS_MOOD);
        topicTypeList.add(SHARE_MOOD);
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

    /**
     * initialize base view
     */
    private void initBaseView() {
        emptyIcon = (ImageView) findViewById(R.id.empty_post);
        emptyLikeArea = (LinearLayout) findViewById(R.id.empty_focus_dynamic_area);
        no_commet = (TextView) findViewById(R.id.no_commet);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        TextView title = (TextView) findViewById(R.id.textView1);
        bg_focus_dymaic = ((ImageView) findViewById(R.id.bg_focus_dymaic));
        title.setText("关注的人的动态");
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

    /**
     * initialize dynamic list .
     */
    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the adapter the list reports, so the cast relies on
                // every row being a FocusDynamicEntity.
                FocusDynamicEntity entity = (FocusDynamicEntity) parent.getAdapter().getItem(position);
                switch (entity.getType()) {
                    case FOCUS_ON:
                        JumpManage.getInstance(FocusDynamicActivity.this).gotoNewZoneActivity(entity.getTargetUid());
                        break;
                    case RELEASE_ARTICLE:
                    case THUMP_UP_ARTICLE:
                    case SHARE_ARTICLE:
                    case COMMENTS_ARTICLE:
                        JumpManage.getInstance(FocusDynamicActivity.this).gotoLongStoryActivity(entity.getId());
                        break;
                    case RELEASE_MOOD:
                    case SHARE_MOOD:
                    case COMMENTS_MOOD:
                        // The mood is filled only when the item arrived with a non-empty topic;
                        // when its id is null, a "deleted" toast is shown and the topic screen is
                        // not opened.
                        if (entity.getMood().getId() == null) {
                            ToastHelper.toast(FocusDynamicActivity.this, "该心情已被删除");
                            break;
                        }
                        JumpManage.getInstance(FocusDynamicActivity.this).gotoTopicActivity(entity.getMood());
                        break;
                    case COMMENTS_RADIO:
                    case SHARE_RADIO:
                    case RELEASE_RADIO:
                        // Radio items open the play record list with the entity id.
                        JumpManage.getInstance(FocusDynamicActivity.this).gotoPlayRecordListActivity(entity.getId());
                        break;
                }
            }
        });
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both callbacks act only while the view is in the REFRESHING state; pull-down
                // restarts from the first page, and pull-up asks the adapter for the next page.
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

        Handler handler = new Handler();
        // The runnable runs on a later pass of the main looper, after this method has assigned
        // adapter below, so queryData never sees a null adapter.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 2000);
        // Pages hold 20 items; this size is passed to the adapter and then to queryAsync as
        // pageSize.
        adapter = new FocusDynamicAdapter(this, 20);
        ptrListView.setAdapter(adapter);

    }

    private void queryData() {
        // Shows the refresh header before the reload so the first load looks like a pull-down;
        // mQueryCallback later clears it.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }


    /**
     * Supplies pages to the adapter; only the async path does any work, and its results reach the
     * adapter through iResponse.
     */
    class FocusDynamicDataQuery implements IDataQuery<FocusDynamicEntity> {

        @Override
        public List<FocusDynamicEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(final int page, final int pageSize, final IQueryDataResponse<List<FocusDynamicEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUser().uid);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            // Each request sends the logged-in user's uid, the 1-based page, the page size and a
            // fixed refresh flag.
            map.put("refresh", "1");
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.backend.example/app/topic/focusTrends", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<FocusDynamicEntity> list = new ArrayList<>();
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // A positive count hides the background image and shows the list. A zero
                        // count changes the views only on page 1, so an empty later page leaves
                        // the rows already loaded in place.
                        if (data.getInt("count") > 0) {
                            bg_focus_dymaic.setVisibility(View.GONE);
                            ptrListView.setVisibility(View.VISIBLE);
                            JSONArray jsa = data.getJSONArray("focusTrends");
                            for (int i = 0; i < jsa.length(); i++) {
                                FocusDynamicEntity entity = new FocusDynamicEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Every item must have a userPic object; if one is missing,
                                // getJSONObject throws, and the whole page goes to the failure
                                // path.
                                JSONObject json = jso.getJSONObject("userPic"); // 用户头像
                                entity.getUserPic().parse(json);
                                if (topicTypeList.contains(entity.getType())) {  // 需要主题的加上
                                    // The topic is parsed only for the mood types; an empty topic
                                    // string is skipped, which leaves the mood without an id, and
                                    // the click handler treats that as deleted.
                                    if (jso.getString("topic") != null && !jso.getString("topic").equals("")) {
                                        JSONObject jsonTopic = jso.getJSONObject("topic");
                                        entity.getMood().parse(jsonTopic);
                                    }
                                }

                                // Items with empty content are dropped. A page can therefore
                                // return fewer than pageSize entities even when the server sent a
                                // full page, for example 20 items with 3 blank ones gives 17.
                                if (!TextUtils.isEmpty(entity.getContent())) {
                                    list.add(entity);
                                }
                            }
                            ptrListView.setVisibility(View.VISIBLE);
                            emptyLikeArea.setVisibility(View.GONE);
                        } else {

                            // Page 1 with a zero count means the followed users have no activity
                            // at all, so the list is replaced by the empty area with its message
                            // and icon.
                            if (page == 1) {
                                ptrListView.setVisibility(View.GONE);
                                emptyLikeArea.setVisibility(View.VISIBLE);
                                no_commet.setText("您关注的人暂时没有动态~");
                                emptyIcon.setImageResource(R.drawable.empty_comment_icon);
                            }
                        }
                        // Called with an empty list when the count is zero, so the adapter and
                        // callback still complete the load.
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error goes through the same failure handling as a network error,
                        // passing a "no more data" message.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the app reports no connection, the server message is replaced by a
                    // no-network notice; otherwise the message passes through unchanged.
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
     * Every row uses the same layout; PageAdapter drives paging and calls back here to create
     * holders, bind entities and get the data source.
     */
    class FocusDynamicAdapter extends PageAdapter<FocusDynamicEntity, FocusDynamicViewHolder> {

        public FocusDynamicAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_my_had_like;
        }

        @Override
        protected FocusDynamicViewHolder getVieHolder(View view, int position) {
            return new FocusDynamicViewHolder(view, getContext(), position);
        }

        /**
         * Binds text fields directly and builds the action label from the type code; the username
         * is followed by this verb, such as "liked the article".
         */
        @Override
        protected void setViewHanlder(FocusDynamicViewHolder viewHolder, FocusDynamicEntity entity, int position) {
            viewHolder.content.setText(entity.getContent());
            viewHolder.dataLabel.setText(entity.getTime());
            viewHolder.userName.setText(entity.getUsername());
            // Starts empty and gains exactly one phrase from the switch; an unknown type leaves
            // the action label blank.
            String strType = "";
            switch (entity.getType()) {
                case RELEASE_MOOD:
                    strType += "发布了心情";
                    break;
                case COMMENTS_MOOD:
                    strType += "评论了心情";
                    break;
                case SHARE_MOOD:
                    strType += "分享了心情";
                    break;
                case RELEASE_RADIO:
                    strType += "发表了电台";
                    break;
                case COMMENTS_RADIO:
                    strType += "评论了电台";
                    break;
                case SHARE_RADIO:
                    strType += "分享了电台";
                    break;
                case RELEASE_ARTICLE:
                    strType += "发布了文章";
                    break;
                case THUMP_UP_ARTICLE:
                    strType += "点赞了文章";
                    break;
                case SHARE_ARTICLE:
                    strType += "分享了文章";
                    break;
                case COMMENTS_ARTICLE:
                    strType += "评论了文章";
                    break;
                case FOCUS_ON:
                    strType += "关注了";
                    break;
            }
            viewHolder.action.setText(strType);
            // The avatar is loaded asynchronously from the normal-size user picture URL into the
            // row's thumb.
            Picasso.with(getContext()).load(entity.getUserPic().getNormal()).into(viewHolder.thumb);
        }

        @Override
        protected IDataQuery<FocusDynamicEntity> getDataQuery() {
            // A new query object is returned on each call; it keeps no state of its own, so paging
            // position lives in PageAdapter.
            return new FocusDynamicDataQuery();
        }


    }

    /**
     * Caches the row's five views, looked up once when the holder is created; the context and
     * position parameters are accepted but not stored.
     */
    class FocusDynamicViewHolder extends BaseViewHolder {
        TextView action;
        TextView content;
        ImageView thumb;
        TextView dataLabel;
        TextView userName;

        public FocusDynamicViewHolder(View view, Context context, int position) {
            super(view);
            action = (TextView) view.findViewById(R.id.action);
            content = (TextView) view.findViewById(R.id.content);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            dataLabel = (TextView) view.findViewById(R.id.time);
            userName = (TextView) view.findViewById(R.id.user_name);
        }
    }
}
