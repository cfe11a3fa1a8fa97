/*
 * Shows a paged, pull-to-refresh list of account entries fetched from a remote finance list,
 * filtered by the "type" argument and the logged-in user's uid. ExpandAdapter obtains each page
 * through ExpandQueryData.queryAsync. That method posts page, type and uid, parses data.list into
 * ExpandEntity objects and passes them to the adapter's response. The shared mQueryCallback then
 * ends the refresh animation. Pull-down reloads through refleshAsync and pull-up loads more
 * through queryDataAsync. The first load is posted from onViewCreated with the list hidden, and
 * the list is shown again only when a response reports a positive count.
 */
package com.app.pinealgland.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ExpandEntity;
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

public class ZhangdanFragment extends BaseFragment {

    private String type;
    private PullToRefreshListView ptrListView;
    private ExpandAdapter adapter;
    private View emtpyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required, because getArguments() is dereferenced. The type is read once
        // here and then sent with every request.
        type = getArguments().getString("type");
        MyLog.e(type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhangdan, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ptrListView = (PullToRefreshListView) view.findViewById(R.id.ptrListView);
        emtpyView = view.findViewById(R.id.emtpy_show);

        // Page size handed to the PageAdapter, which passes it to the data query.
        int PAGE_SIZE = 20;

        adapter = new ExpandAdapter(getActivity(), PAGE_SIZE);

        ptrListView.setAdapter(adapter);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Acts only when the widget has actually entered the REFRESHING state; each pull
                // direction uses the matching adapter call.
                PullToRefreshBase.State state = refreshView.getState();
                if (state.equals(PullToRefreshBase.State.REFRESHING))
                    adapter.refleshAsync(mQueryCallback);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                PullToRefreshBase.State state = refreshView.getState();
                if (state.equals(PullToRefreshBase.State.REFRESHING))
                    adapter.queryDataAsync(mQueryCallback);
            }
        });

        // The initial load hides the list first, so the empty view is what shows until a response
        // with a positive count makes the list visible.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                ptrListView.setVisibility(View.GONE);
                queryData();
            }
        }, 1000);
    }

    /**
     * Public entry point for a reload, taking the same path as the initial load.
     */
    public void refreshAdapter() {
        queryData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; onResume and onPause are called in pairs.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Shared by pull-down, pull-up and queryData. Both outcomes stop the refresh spinner, and a
     * failure also shows its message as a toast.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int size) {
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            showToast(msg, false);
        }
    };

    private void queryData() {
        // Shows the header spinner before reloading, and mQueryCallback clears it when the request
        // ends.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    class ExpandAdapter extends PageAdapter<ExpandEntity, ViewHolder> {

        public ExpandAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<ExpandEntity> getDataQuery() {
            return new ExpandQueryData();
        }

        @Override
        protected int getItemLayoutViewId(int itemType) {
            return R.layout.item_expand;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int itemType) {
            return new ViewHolder(view);
        }

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void setViewHanlder(ViewHolder viewHolder, ExpandEntity entity, int position) {
            viewHolder.titleLabel.setText(entity.getTitle());
            viewHolder.statusLabel.setText(entity.getStatusText());
            viewHolder.sumLabel.setText(entity.getMoneyText());
            viewHolder.timeLabel.setText(entity.getDate());
            Picasso.with(getContext()).load(entity.getThumb()).into(viewHolder.pay_icon);
        }
    }

    class ExpandQueryData implements IDataQuery<ExpandEntity> {

        @Override
        public List<ExpandEntity> query(int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<ExpandEntity>> iResponse) {

            // A loading dialog is shown for each request and cancelled in both onSuccess and
            // onFail.
            showLoadingDialog();

            // Form fields for the request: the page number, the type argument and the current
            // account uid, all as strings.
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", String.valueOf(page));
            params.put("type", type);
            params.put("uid", String.valueOf(Account.getInstance().getUid()));

            RequestParams requestParams = HttpClient.getRequestParams(params);
            HttpClient.postAsync("https://www.finance-app.example/app/finance/myFinanceListV16", requestParams, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {

                    cancelLoadingDialog();

                    List<ExpandEntity> list = new ArrayList<ExpandEntity>();
                    try {
                        MyLog.v(response.toString());

                        JSONObject data = response.getJSONObject("data");

                        MyLog.e(data.toString());

                        int count = data.getInt("count");

                        // When count is zero or less, no views change and an empty list is still
                        // passed to onSuccess.
                        if (count > 0) {

                            emtpyView.setVisibility(View.GONE);
                            ptrListView.setVisibility(View.VISIBLE);

                            JSONArray jsoList = data.getJSONArray("list");

                            // Entries are parsed by ExpandEntity.parse and kept in server order.
                            for (int i = 0; i < jsoList.length(); i++) {

                                JSONObject jso = jsoList.getJSONObject(i);

                                ExpandEntity entity = new ExpandEntity();
                                entity.parse(jso);

                                list.add(entity);
                            }
                        }

                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.v("-------", "" + e);
                        // A missing "data", "count" or "list" key, or a malformed value, is routed
                        // through onFail with a fixed message, so the dialog closes and the
                        // adapter is told the request failed.
                        onFail(null, "", "数据格式错误！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    cancelLoadingDialog();
                    // The server or parse message reaches the adapter's response, whose failure
                    // path ends in mQueryCallback's toast.
                    iResponse.onFail(msg);
                    MyLog.e("error");
                }
            });
        }
    }

    /**
     * Caches the item_expand views that setViewHanlder fills for each row.
     */
    static class ViewHolder extends BaseViewHolder {
        TextView titleLabel;
        ImageView pay_icon;     //图标
        TextView timeLabel;     //时间
        TextView sumLabel;      //金额
        TextView statusLabel;   //状态

        public ViewHolder(View view) {
            super(view);

            titleLabel = (TextView) view.findViewById(R.id.titleLabel);
            pay_icon = (ImageView) view.findViewById(R.id.pay_icon);
            timeLabel = (TextView) view.findViewById(R.id.timeLabel);
            sumLabel = (TextView) view.findViewById(R.id.sumLabel);
            statusLabel = (TextView) view.findViewById(R.id.statusLabel);
        }
    }

}
