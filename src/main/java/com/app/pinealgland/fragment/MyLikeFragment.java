/*
 * Lists the posts liked by the user whose uid the host activity passes as an intent extra, loaded
 * page by page. A PullToRefreshListView drives a PageAdapter subclass: pulling down calls
 * refleshAsync, pulling up calls queryDataAsync, and a queued first load runs queryData.
 * ReleasedDataQuery posts uid, page and pageSize, parses the reply into ReleasedEntity rows, and
 * switches between the list and an empty-state area with its own label and icon. mQueryCallback
 * stops the refresh and hides the loading bar, whatever the outcome. The view fields are set in
 * onViewCreated and later read from the HTTP callbacks.
 */
package com.app.pinealgland.fragment;

import android.content.Context;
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
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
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

public class MyLikeFragment extends BaseFragment {
    private PullToRefreshListView ptrListView;
    /**
     * Collects every non-blank entity from every page queryAsync delivers, alongside the page
     * lists handed to the adapter.
     */
    private List<ReleasedEntity> list = new ArrayList<>();
    /**
     * Hidden by mQueryCallback after each query, whether it succeeds or fails.
     */
    private ProgressBar pb;
    /**
     * Set from the host activity's intent in onViewCreated and sent as uid on every request. So
     * the list belongs to that user, not to the signed-in account.
     */
    private String mUid;
    private LinearLayout emptyLikeArea;
    private TextView tipLabel;
    private ImageView emptyIcon;

    private ReleasedAdapter adapter;

    /**
     * retSize is ignored. Both outcomes stop the pull indicator and hide the loading bar.
     */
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_released, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mUid must be read before initPtrListView queues the first load, because queryAsync reads
        // mUid whenever it builds a request.
        mUid = getActivity().getIntent().getStringExtra("uid");
        tipLabel = (TextView) view.findViewById(R.id.tipLabel);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_post);
        emptyLikeArea = (LinearLayout) view.findViewById(R.id.empty_post_area);
        pb=(ProgressBar) view.findViewById(R.id.loadingBar);
        initPtrListView(view);
    }

    private void initPtrListView(View view) {
        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A reload starts only when the widget reports the REFRESHING state.
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    // Pull-up calls queryDataAsync instead of refleshAsync, with the same
                    // callback.
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });

        // The runnable goes onto this thread's message queue and runs only after this method
        // returns, so the adapter assigned below is set by then.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        adapter = new ReleasedAdapter(getActivity(), 20);

        ptrListView.setAdapter(adapter);
    }


    /**
     * Shows the refresh indicator itself and reloads through the adapter. Unlike the pull
     * handlers, it does not check the widget state.
     */
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    class ReleasedDataQuery implements IDataQuery<ReleasedEntity> {

        @Override
        public List<ReleasedEntity> query(int page, int pageSize) {
            return null;
        }


        @Override
        public void queryAsync(final int page, int pageSize, final IQueryDataResponse<List<ReleasedEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", mUid);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.service.example/app/topic/myPraiseListNew", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<ReleasedEntity> list = new ArrayList<>();
                    try {
                        MyLog.v(response + "");
                        JSONObject data = response.getJSONObject("data");
                        // A positive count shows the list and hides the tip label. Otherwise the
                        // empty-state area replaces the list and gets its text and icon. Either
                        // way the parsed list, even if empty, goes to onSuccess, so the adapter's
                        // callback still fires.
                        if (data.getInt("count") > 0) {
                            ptrListView.setVisibility(View.VISIBLE);
                            tipLabel.setVisibility(View.GONE);
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                ReleasedEntity entity = new ReleasedEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Blank entries are left out of both lists. For example, a page of
                                // 20 with 2 empty contents adds 18 rows.
                                if (TextUtils.isEmpty(entity.getContent())) {
                                    continue;
                                }
                                list.add(entity);
                                // The local list hides the field of the same name, so the field
                                // has to be named through MyLikeFragment.this.
                                MyLikeFragment.this.list.add(entity);
                            }
                            ptrListView.setVisibility(View.VISIBLE);
                            emptyLikeArea.setVisibility(View.GONE);
                        } else {
                            tipLabel.setText("暂时还没有点赞哦");
                            ptrListView.setVisibility(View.GONE);
                            emptyLikeArea.setVisibility(View.VISIBLE);
                            emptyIcon.setImageResource(R.drawable.empty_like_icon);
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply goes through onFail, so the caller sees one failure
                        // path. The text given here is passed on only while the device is
                        // connected.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When offline, the no-network text replaces whatever message the server or
                    // the parser supplied.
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
     * Looks up the item_my_had_like views once when the row is created. This holder also carries
     * the author's name, which LongStoryFragment's holder does not.
     */
    class ReleasedViewHolder extends BaseViewHolder {
        TextView content;
        TextView dataLabel;
        TextView userName;
        ImageView thumb;

        public ReleasedViewHolder(View view, Context context, int position) {
            super(view);
            content = (TextView) view.findViewById(R.id.content);
            thumb = (ImageView)view.findViewById(R.id.thumb);
            dataLabel = (TextView) view.findViewById(R.id.time);
            userName = (TextView) view.findViewById(R.id.user_name);

        }
    }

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
            // Each row shows content, time and the author's name. Picasso then loads thumb_icon
            // into the thumb view asynchronously.
            viewHolder.content.setText(entity.getContent());
            viewHolder.dataLabel.setText(entity.getTime());
            viewHolder.userName.setText(entity.getUserName());
            Picasso.with(getContext()).load(entity.getThumb_icon()).into(viewHolder.thumb);
        }

        @Override
        protected IDataQuery<ReleasedEntity> getDataQuery() {
            // Each call returns a new query object. It reads mUid from the fragment at request
            // time, so every query object sends the same uid.
            return new ReleasedDataQuery();
        }
    }
}
