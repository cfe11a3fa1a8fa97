/*
 * Shows the signed-in user's posts as a paged list, one page at a time. A PullToRefreshListView
 * drives a PageAdapter subclass: pulling down calls refleshAsync, pulling up calls queryDataAsync,
 * and a queued first load runs queryData. Every path passes mQueryCallback, which only ends the
 * refresh animation. The adapter gets its pages from ReleasedDataQuery, which posts the page
 * request, parses the JSON reply into ReleasedEntity rows and returns them through
 * IQueryDataResponse. The list view field is cleared in onDestroyView and null-checked wherever a
 * queued task or network reply may reach it.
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
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-to-refresh list fragment whose pages come from the myPraiseListNew endpoint, keyed by the
 * signed-in account's uid. The list view is held in a field while the view exists and read from
 * the query callbacks below.
 */
public class LongStoryFragment extends BaseFragment {
    private PullToRefreshListView ptrListView;

    /**
     * Created in initPtrListView after the refresh listener is set. The listener and queryData
     * both use it, so it must exist before any pull or the first load runs.
     */
    private ReleasedAdapter adapter;

    /**
     * The first load and both pull directions share this callback. Success and failure both stop
     * the refresh indicator, and retSize is ignored. The null check covers replies that arrive
     * after onDestroyView has cleared the list view.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            if (ptrListView != null) {
                ptrListView.onRefreshComplete();
            }
        }

        @Override
        public void onDataQueryFail(String msg) {
            if (ptrListView != null) {
                ptrListView.onRefreshComplete();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_long_story, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initPtrListView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets the queued first load and late HTTP callbacks see that the
        // view is gone, since they check for null before touching it.
        ptrListView = null;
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
        // The runnable goes onto this thread's message queue and cannot run before this method
        // returns. So the adapter assigned below is already set when queryData uses it.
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
     * Runs the first load by showing the refresh indicator itself. It returns early if the view
     * was destroyed before the queued task ran.
     */
    private void queryData() {
        if (ptrListView == null) {
            return;
        }
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    class ReleasedDataQuery implements IDataQuery<ReleasedEntity> {

        @Override
        public List<ReleasedEntity> query(int page, int pageSize) {
            return null;
        }


        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<ReleasedEntity>> iResponse) {
            // The uid is read from the signed-in Account each time a page is requested, so the
            // list follows whoever is signed in at that moment.
            Map<String, String> map = new HashMap<>();
            map.put("uid", Account.getInstance().getUid());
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
                        // A count of zero or less hides the list view. An empty list still goes to
                        // onSuccess, so the refresh indicator still stops.
                        if (data.getInt("count") > 0) {
                            if (ptrListView != null) {
                                ptrListView.setVisibility(View.VISIBLE);
                            }
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                ReleasedEntity entity = new ReleasedEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Entries with empty content are dropped, so a page can hold fewer
                                // rows than were parsed. For example, 20 entries with 3 blank ones
                                // deliver 17.
                                if (TextUtils.isEmpty(entity.getContent())) {
                                    continue;
                                }
                                list.add(entity);
                            }
                            if (ptrListView != null) {
                                ptrListView.setVisibility(View.VISIBLE);
                            }
                        } else if (ptrListView != null) {
                            ptrListView.setVisibility(View.GONE);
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
                    // The connectivity flag overrides the server message: when offline, the caller
                    // gets the no-network text whatever msg holds.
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
     * Looks up the item_long_post views once when the row is created, so binding only has to
     * assign values.
     */
    static class ReleasedViewHolder extends BaseViewHolder {
        TextView numOfLike;
        TextView numOfComment;
        TextView content;
        ImageView icon;
        TextView dataLabel;

        public ReleasedViewHolder(View view, Context context, int position) {
            super(view);
            numOfLike = (TextView) view.findViewById(R.id.like_num);
            numOfComment = (TextView) view.findViewById(R.id.comment_num);
            content = (TextView) view.findViewById(R.id.content);
            icon = (ImageView) view.findViewById(R.id.icon);
            dataLabel = (TextView) view.findViewById(R.id.time);
        }
    }

    /**
     * Its overrides supply the row layout, the view holder, the binding step and the data source
     * that PageAdapter works with.
     */
    class ReleasedAdapter extends PageAdapter<ReleasedEntity, ReleasedViewHolder> {

        public ReleasedAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_long_post;
        }

        @Override
        protected ReleasedViewHolder getVieHolder(View view, int position) {
            return new ReleasedViewHolder(view, getContext(), position);
        }

        @Override
        protected void setViewHanlder(ReleasedViewHolder viewHolder, ReleasedEntity entity, int position) {
            viewHolder.content.setText(entity.getContent());
            viewHolder.dataLabel.setText(entity.getTime());
            // Picasso loads the thumbnail from thumb_icon into the icon view asynchronously.
            Picasso.with(getContext()).load(entity.getThumb_icon()).into(viewHolder.icon);
        }

        @Override
        protected IDataQuery<ReleasedEntity> getDataQuery() {
            // Each call returns a new query object. It holds no state of its own: the uid comes
            // from Account, and page values come in as arguments.
            return new ReleasedDataQuery();
        }
    }
}
