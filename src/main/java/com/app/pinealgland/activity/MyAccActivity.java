/*
 * Shows the logged-in user's clients in a paged pull-to-refresh list, where a tap on a row opens a
 * chat and a long press offers to delete that client. Each resume, and each "reLogin" broadcast,
 * goes through initPtrListView, which rereads the uid, clears or creates the adapter and defers
 * queryData. queryData shows the loading bar and asks the adapter to refresh. The adapter obtains
 * an AccQueryData that posts the uid and page number, parses the reply into AccEntity items, and
 * calls showContent to swap the loading bar for the list or the empty view. The shared fields
 * mUid, adapter and the three container views tie these steps together.
 */
package com.app.pinealgland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.AppApplication;
import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.AccEntity;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.ActivityIntentHelper;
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

public class MyAccActivity extends BaseActivity {

    /**
     * The uid sent with each page request. It is reread from Account in initPtrListView, so the
     * list follows whoever is logged in after a resume or a reLogin broadcast.
     */
    private String mUid;

    private PullToRefreshListView ptrListView;

    /**
     * Created on the first initPtrListView call and reused afterwards; later calls only clear it,
     * so the list view keeps the same adapter instance.
     */
    private AccAdapter adapter;

    private LinearLayout ll_empty;
    private LinearLayout ll_content;
    private ProgressBar loadingBar;

    /**
     * Passed to the adapter's refleshAsync. Both outcomes end the refresh animation started in
     * queryData, and a failure also shows the message the query delivered, such as the no-network
     * text.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            ptrListView.onRefreshComplete();
            showToast(msg, false);
        }
    };

    /**
     * On a "reLogin" broadcast the list is cleared and reloaded with the new account's uid. It is
     * registered in onCreate and unregistered in onDestroy, so it also hears broadcasts while the
     * activity is in the background.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("reLogin")) {
                initPtrListView();
                adapter.notifyDataSetChanged();
            }
        }
    };


    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reLogin");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        initView();
        registBroadcastReceiver();
    }

    /**
     * Only wires the back arrow and caches the three views that showContent and hintContent
     * toggle; the list itself is set up later, in initPtrListView.
     */
    private void initView() {
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        RelativeLayout searchArea = (RelativeLayout) findViewById(R.id.searchArea);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化上拉刷新列表
     */
    private void initPtrListView() {
        // The view lookup happens once, but the uid read and the adapter reset below run on every
        // call.
        if (ptrListView == null) {
            ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        }
        mUid = Account.getInstance().getUid();

        if (adapter == null) {
            adapter = new AccAdapter(this, 20);
            ptrListView.setAdapter(adapter);
        } else {
            adapter.clear();
        }
        // The query is posted to a Handler on the current thread rather than called directly, so
        // it runs after the current callback (onResume, a broadcast or a delete reply) has
        // returned.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
    }

    /**
     * Runs each time the activity comes to the foreground, including right after onCreate, so
     * every return to this screen clears and reloads the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initPtrListView();
    }

    /**
     * Shows the loading bar and hides both the list and the empty view, then starts the adapter's
     * asynchronous refresh. showContent, called from the query's HTTP handler, switches the views
     * back.
     */
    private void queryData() {
        hintContent();
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * For example, a size of 3 shows the list and hides the empty view, while a size of 0 or a
     * failed request shows the empty view. The size is that of the page just fetched.
     */
    private void showContent(int size) {
        loadingBar.setVisibility(View.INVISIBLE);
        if (size <= 0) {
            ll_content.setVisibility(View.INVISIBLE);
            ll_empty.setVisibility(View.VISIBLE);
        } else {
            ll_content.setVisibility(View.VISIBLE);
            ll_empty.setVisibility(View.INVISIBLE);
        }
    }

    private void hintContent() {
        loadingBar.setVisibility(View.VISIBLE);
        ll_content.setVisibility(View.INVISIBLE);
        ll_empty.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Fetches one page of clients for mUid over HTTP. The page number comes from the adapter, and
     * pageSize is not sent with the request.
     */
    class AccQueryData implements IDataQuery<AccEntity> {

        @Override
        public List<AccEntity> query(final int page, int pageSize) {
            return null;
        }

        @Override
        public void queryAsync(final int page, int pageSize, final IQueryDataResponse<List<AccEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", mUid);
            map.put("page", "" + page);
            RequestParams params = HttpClient.getRequestParams(map);
            // On success, each element of the "data" array is parsed into an AccEntity, and the
            // whole page goes to the adapter before the views are switched.
            HttpClient.postAsync("https://www.client-shop.example/app/newOrder/myClient", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<AccEntity> dataList = new ArrayList<AccEntity>();
                    MyLog.e(response.toString());
                    try {
                        JSONArray jsa = response.getJSONArray("data");
                        for (int i = 0; i < jsa.length(); i++) {
                            AccEntity entity = new AccEntity();
                            entity.parse(jsa.getJSONObject(i));
                            dataList.add(entity);
                        }
                        iResponse.onSuccess(dataList);
                        showContent(dataList.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail(null, "", "没有更多的数据可更新！");
                        showContent(0);
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the app's connectivity flag is false, the fixed no-network text
                    // replaces the server's message.
                    if (!AppApplication.isConnected) {
                        iResponse.onFail("貌似没网络哦~");
                    } else {
                        iResponse.onFail(msg);
                    }
                    showContent(0);
                }
            });
        }

    }

    /**
     * Paged adapter that binds each AccEntity to an item_songyu_account row. Each getDataQuery
     * call builds a new AccQueryData, which reads this activity's current mUid.
     */
    class AccAdapter extends PageAdapter<AccEntity, ViewHolder> {

        public AccAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected IDataQuery<AccEntity> getDataQuery() {
            return new AccQueryData();
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_songyu_account;
        }

        @Override
        protected ViewHolder getVieHolder(View v, int position) {
            return new ViewHolder(v);
        }

        @Override
        protected void setViewHanlder(ViewHolder hold, final AccEntity entity, final int position) {
            Picasso.with(getContext()).load(entity.getUserPic().getSmall()).into(hold.thumb);
            hold.nameLabel.setText(entity.getUsername());
            // The level badge appears only for type "1". An isV of "0" hides it, "1" to "5" pick
            // the matching icon, and any other isV leaves the view visible with its current
            // drawable. All other types hide the badge.
            if ("1".equals(entity.getType())) {
                hold.level.setVisibility(View.VISIBLE);
                if ("0".equals(entity.getIsV())) {
                    hold.level.setVisibility(View.INVISIBLE);
                } else if ("1".equals(entity.getIsV())) {
                    hold.level.setImageResource(R.drawable.ic_level_1);
                } else if ("2".equals(entity.getIsV())) {
                    hold.level.setImageResource(R.drawable.ic_level_2);
                } else if ("3".equals(entity.getIsV())) {
                    hold.level.setImageResource(R.drawable.ic_level_3);
                } else if ("4".equals(entity.getIsV())) {
                    hold.level.setImageResource(R.drawable.ic_level_4);
                } else if ("5".equals(entity.getIsV())) {
                    hold.level.setImageResource(R.drawable.ic_level_5);
                }
            } else {
                hold.level.setVisibility(View.INVISIBLE);
            }
            // A tap opens a chat with this client's uid, passing the constant 1 as the helper's
            // third argument.
            hold.accountBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityIntentHelper.toChatActivity(MyAccActivity.this, entity.getUid(), 1);
                }
            });
            // A long press asks for confirmation. On confirm, it posts the logged-in uid and the
            // client's uid for deletion, and on success it reloads the list through
            // initPtrListView. Returning true consumes the long press, so the tap listener does
            // not also fire.
            hold.accountBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyAccActivity.this);
                    builder.setMessage("您确定删除客户【" + entity.getUsername() + "】吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", Account.getInstance().getUid());
                            map.put("client", entity.getUid());
                            RequestParams params = HttpClient.getRequestParams(map);
                            HttpClient.postAsync("https://www.client-shop.example/app/newOrder/delClient", params, new HttpResponseHandler() {
                                @Override
                                protected void onSuccess(JSONObject response) {
                                    initPtrListView();
                                }

                                @Override
                                protected void onFail(Throwable error, String code, String msg) {

                                }
                            });
                            // The dialog closes right away, without waiting for the deletion
                            // request to answer.
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", null).show();
                    return true;
                }
            });


        }

    }

    /**
     * Holds the four row views, looked up once per inflated row, so setViewHanlder only has to
     * assign data to them.
     */
    class ViewHolder extends BaseViewHolder {

        ImageView thumb;
        TextView nameLabel;
        ImageView level;
        LinearLayout accountBtn;

        public ViewHolder(View view) {
            super(view);
            nameLabel = (TextView) view.findViewById(R.id.nameLabel);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            level = (ImageView) view.findViewById(R.id.iv_level);
            accountBtn = (LinearLayout) view.findViewById(R.id.account_layout);

        }
    }
}
