/*
 * Loads, page by page, the replies to the topics of the user identified in the host activity's
 * intent, and shows them in a pull-to-refresh list. onViewCreated stores that uid in a static
 * field, binds the empty-state views and builds the list. ReleasedAdapter, a PageAdapter, asks
 * ReleasedDataQuery for each page. That query posts uid, page and pageSize, parses the reply into
 * ReleasedEntity items, and switches between the list and the empty-state area. Both query
 * outcomes close the refresh header and hide the spinner through mQueryCallback. Tapping a row
 * opens TopicDetailActivity for the topic that was replied to.
 */
package com.app.pinealgland.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.activity.TopicDetailActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.ReleasedEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists replies to the topics of the user whose uid is in the host activity's intent.
 */
public class InteractionFragment extends BaseFragment {
    private ProgressBar pb;
    private ReleasedAdapter adapter;
    private PullToRefreshListView ptrListView;
    /**
     * Static, so it is shared by all instances. It is cleared on every successful response and
     * refilled with the same entries handed to the adapter.
     */
    private static List<ReleasedEntity> list = new ArrayList<>();
    /**
     * Written in onViewCreated and read by every ReleasedDataQuery request, so it must be set
     * before the first query.
     */
    private static String mUid;
    private LinearLayout emptyCommentArea;
    private ImageView emptyIcon;
    private TextView tipLabel;

    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            pb.setVisibility(View.GONE);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_released, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mUid = getActivity().getIntent().getStringExtra("uid");
        tipLabel = (TextView) view.findViewById(R.id.tipLabel);
        emptyCommentArea = (LinearLayout) view.findViewById(R.id.empty_post_area);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_post);
        pb = (ProgressBar) view.findViewById(R.id.loadingBar);
        initPtrListView(view);
    }

    private void initPtrListView(View view) {
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        // Pull-down reloads from the first page and pull-up fetches the next one, acting only
        // while the widget reports the REFRESHING state.
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
        // The Runnable is queued on the main thread rather than run inline, so queryData runs only
        // after the adapter below has been created and set.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        // Page size 20, which is sent as pageSize in each request.
        adapter = new ReleasedAdapter(getActivity(), 20);
        ptrListView.setAdapter(adapter);
    }

    private void queryData() {
        // Shows the refresh header first; mQueryCallback closes it when the reload succeeds or
        // fails.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);

    }


    /**
     * Supplies pages to ReleasedAdapter. queryAsync does the network work and reports through the
     * given response.
     */
    class ReleasedDataQuery implements IDataQuery<ReleasedEntity> {

        @Override
        public List<ReleasedEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<ReleasedEntity>> iResponse) {
            // The request body is the static uid plus the page number and page size, all as
            // strings.
            Map<String, String> map = new HashMap<>();
            map.put("uid", mUid);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app-server.example/app/topic/myReplyedList", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    // The static list is emptied only on success, so after a failed request it
                    // still holds the previous page.
                    list.clear();
                    List<ReleasedEntity> list2 = new ArrayList<ReleasedEntity>();
                    try {
                        MyLog.v(response + "");
                        JSONObject data = response.getJSONObject("data");
                        // A positive count shows the list. Otherwise the empty-state area shows
                        // the no-comments tip and icon, and list2 stays empty.
                        if (data.getInt("count") > 0) {
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                ReleasedEntity entity = new ReleasedEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Entries with empty content are dropped, so a page can hold fewer
                                // rows than pageSize; for example, 20 returned with 3 empty gives
                                // 17 rows.
                                if (!TextUtils.isEmpty(entity.getContent())) {
                                    list2.add(entity);
                                    list.add(entity);
                                }
                            }
                            ptrListView.setVisibility(View.VISIBLE);
                            emptyCommentArea.setVisibility(View.GONE);
                        } else {
                            tipLabel.setText("暂时还没有评论哦");
                            ptrListView.setVisibility(View.GONE);
                            emptyCommentArea.setVisibility(View.VISIBLE);
                            emptyIcon.setImageResource(R.drawable.empty_comment_icon);
                        }
                        // Reached in both branches; when count is 0 the adapter gets an empty
                        // list.
                        iResponse.onSuccess(list2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error goes through onFail, so the caller sees a failure with
                        // this message, or with the offline message if there is no connection.
                        this.onFail(null, "", "没有更多的数据可更新！");
                    }

                }

                @Override
                protected void onFail(final Throwable error, String code, String msg) {
                    // With no connection, the offline message replaces whatever message the server
                    // or parser gave.
                    if (!AppApplication.isConnected) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(msg);
                    }
                }

            });

        }
    }

    static class ReleasedViewHolder extends BaseViewHolder {
        TextView numOfLike;//我的赞，文字
        TextView numOfComment;//我回复，文字
        TextView content;//帖子内容
        TextView dataLabel;//时间
        TextView commentAuthor;//评论作者的名字
        RelativeLayout myReleasedBtn;
        ImageView thumb;//头像

        /**
         * The context and position are accepted but not stored; only the row's views are looked up
         * and kept.
         */
        public ReleasedViewHolder(final View view, final Context context, int position) {
            super(view);
            //个性化处理viewholder
            numOfLike = (TextView) view.findViewById(R.id.my_released_like);
            numOfComment = (TextView) view.findViewById(R.id.my_released_comment);
            content = (TextView) view.findViewById(R.id.my_released_content);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            dataLabel = (TextView) view.findViewById(R.id.time);
            commentAuthor = (TextView) view.findViewById(R.id.user_name);
            myReleasedBtn = (RelativeLayout) view.findViewById(R.id.my_released_are);
        }

        /**
         * Posts the entity's id as topic_id to the delete endpoint; a success response is only
         * logged and a failure is ignored.
         */
        private void deleteData(ReleasedEntity entity) {
            Map<String, String> map = new HashMap<>();
            map.put("topic_id", entity.getId());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app-server.example/app/topic/delTopic", params, new HttpResponseHandler() {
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

    class ReleasedAdapter extends PageAdapter<ReleasedEntity, ReleasedViewHolder> {


        public ReleasedAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int itemIndex) {
            // Every row uses the same layout, whatever its index.
            return R.layout.item_my_had_like;
        }

        @Override
        protected ReleasedViewHolder getVieHolder(View convertView, int pos) {
            return new ReleasedViewHolder(convertView, getContext(), pos);

        }

        @Override
        protected void setViewHanlder(ReleasedViewHolder viewHolder, ReleasedEntity entity, int position) { //核心部分
            // The main text is the reply itself, and the like counter is hidden for these rows.
            viewHolder.content.setText(entity.getComment());
            viewHolder.numOfLike.setVisibility(View.GONE);
            viewHolder.dataLabel.setText(entity.getTime());
            viewHolder.commentAuthor.setText(entity.getUserName() + " 回复了你");
            // Picasso loads the replier's avatar asynchronously into the recycled ImageView.
            Picasso.with(getContext()).load(entity.getThumb_icon()).into(viewHolder.thumb);
            //点击跳转至帖子详情
            viewHolder.myReleasedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                    // Title and content both come from the topic content.
                    intent.putExtra("title", entity.getContent());
                    intent.putExtra("topic_id", entity.getId());
                    intent.putExtra("content", entity.getContent());
                    intent.putExtra("topic_icon", entity.getIcon());
                    intent.putExtra("userType", entity.getUserType());
                    // An empty or null count is sent as 0, so the detail screen always gets an int
                    // extra.
                    if (!TextUtils.isEmpty(entity.getCommentNum())) {
                        intent.putExtra("commentNum", Integer.parseInt(entity.getCommentNum()));
                    } else {
                        intent.putExtra("commentNum", 0);
                    }
                    intent.putExtra("viewNum", entity.getViewNum());
                    intent.putExtra("ownname", entity.getOwnUserName());
                    // This is the topic owner's uid, not the uid this fragment was opened with.
                    intent.putExtra("uid", entity.getOwnUid());
                    intent.putExtra("reload", true);
                    getContext().startActivity(intent);
                }
            });
        }


        @Override
        protected IDataQuery<ReleasedEntity> getDataQuery() {
            // A new query object is returned on each call; its inputs come from the call arguments
            // and the static mUid.
            return new ReleasedDataQuery();
        }
    }
}
