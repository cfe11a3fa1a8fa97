/*
 * Shows a page-loaded list of users for picking one to send as a card: clients when type is 2001,
 * followed users when type is 2002. onCreate reads the intent extras, finds the base views and
 * then sets up the pull-to-refresh list, whose CardAdapter gets its pages from ConcernQueryData.
 * ConcernQueryData posts uid and page to the endpoint chosen by type and parses data.list into
 * ConcernEntity items. It shows either the list or the matching empty view, then hands the page to
 * the adapter. mQueryCallback ends the refresh indicator, and tapping a row broadcasts the chosen
 * uid and username under com.cardselect.action and closes the screen.
 */
package com.app.pinealgland.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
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
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.ConcernEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.logic.user.UserViewHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends BaseActivity {
    private View backBtn;
    private TextView head;
    /**
     * Placeholders shown instead of the list when nothing has loaded: kehu for type 2001 and
     * guanzhu for type 2002. onSuccess hides both as soon as any item exists.
     */
    private View emptyView_kehu, emptyView_guanzhu;
    /**
     * Chooses both the endpoint and the empty view in ConcernQueryData; it defaults to -1 when the
     * extra is absent, which matches neither case.
     */
    private int type;
    private PullToRefreshListView ptrListView;
    private ProgressBar pb;
    private CardAdapter adapter;
    private String title;
    /**
     * Gathers the parsed items of every loaded page and is never cleared; onSuccess reads only its
     * size to choose between list and empty view, while the rows shown come from the adapter.
     */
    List<ConcernEntity> entities;
    /**
     * Read, together with uid, only by the row click check: when userType is "1", the row whose
     * fuid equals this uid shows a toast instead of being sent.
     */
    private String userType;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", -1);
        userType = getIntent().getStringExtra("userType");
        uid = getIntent().getStringExtra("uid");
        entities = new ArrayList<ConcernEntity>();
        initBaseView();
        initPtrListView();
        head.setText(title);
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
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        head = (TextView) findViewById(R.id.head);
        backBtn = findViewById(R.id.backBtn);
        emptyView_kehu = findViewById(R.id.kehu);
        emptyView_guanzhu = findViewById(R.id.guanzhu);
        ImageView backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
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
        // Only the pull-up gesture is enabled, so a gesture loads further pages through
        // queryDataAsync, while the first page is requested by queryData.
        ptrListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        ptrListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Each handler queries only while the view reports State.REFRESHING and
                        // passes mQueryCallback, so the indicator is cleared when the request
                        // ends.
                        if (refreshView.getState().equals(
                                PullToRefreshBase.State.REFRESHING)) {
                            adapter.refleshAsync(mQueryCallback);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (refreshView.getState().equals(
                                PullToRefreshBase.State.REFRESHING)) {
                            adapter.queryDataAsync(mQueryCallback);
                        }
                    }
                });
        // postAtTime takes an absolute SystemClock.uptimeMillis time, so 1000 is already past and
        // the runnable runs on a later pass of the main looper. That is after this method returns,
        // so adapter below is assigned before queryData uses it.
        Handler handler = new Handler();
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        // Each page holds 20 rows; the size goes to PageAdapter.
        adapter = new CardAdapter(this, 20);
        ptrListView.setAdapter(adapter);
    }

    private void queryData() {
        // Shows the refresh indicator before the first request, so the onRefreshComplete call in
        // mQueryCallback has a refresh to end.
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Shared by the first load and every later page. Both outcomes end the refresh and hide the
     * initial progress bar, failure also toasts the message passed to onFail, and retSize is not
     * read.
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
            showToast(msg, false);
        }
    };

    /**
     * Binds ConcernEntity rows to item_card_select and supplies a new ConcernQueryData as its data
     * source.
     */
    class CardAdapter extends PageAdapter<ConcernEntity, ViewHolder> {

        public CardAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_card_select;
        }

        @Override
        protected ViewHolder getVieHolder(View view, int position) {
            return new ViewHolder(view, getContext(), position);
        }

        @Override
        protected void setViewHanlder(ViewHolder viewHolder, final ConcernEntity entity, int position) {
            setHead(entity.getFuid(), viewHolder);
            viewHolder.nameLabel.setText(entity.getFusername());
            viewHolder.msg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The && short-circuits, so uid is read only when userType is "1"; uid here is
                    // the intent extra naming the current listener.
                    if ("1".equals(userType) && uid.equals(entity.getFuid())) {
                        showToast("不能向当前倾听者发送该名片~", false);
                    } else {
                        // setPackage keeps the broadcast inside this app. CardSelectActivity
                        // registers for the same action and finishes on receipt, so one tap closes
                        // both screens.
                        Intent intent = new Intent("com.cardselect.action");
                        intent.setPackage(CardActivity.this.getPackageName());
                        intent.putExtra("uid", entity.getFuid());
                        intent.putExtra("username", entity.getFusername());
                        CardActivity.this.sendBroadcast(intent);
                        CardActivity.this.finish();
                    }
                }
            });
        }

        @Override
        protected IDataQuery<ConcernEntity> getDataQuery() {
            return new ConcernQueryData();
        }
    }


    /**
     * Holds the views of one item_card_select row; msg_layout is the tap target that sends the
     * selection.
     */
    class ViewHolder extends BaseViewHolder {

        ImageView thumb;

        View msg_layout;

        TextView nameLabel;

        public ViewHolder(View view, Context context, int position) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            nameLabel = (TextView) view.findViewById(R.id.nameLabel);
            msg_layout = view.findViewById(R.id.msg_layout);
        }
    }

    class ConcernQueryData implements IDataQuery<ConcernEntity> {

        @Override
        public List<ConcernEntity> query(int page, int pageSize) {
            // Returns no list; this screen's results arrive through queryAsync instead.
            return null;
        }

        @Override
        public void queryAsync(final int page, int size, final IQueryDataResponse<List<ConcernEntity>> iResponse) {
            // The endpoint follows type, and any type other than 2001 or 2002 leaves url empty.
            String url = "";
            switch (type) {
                case 2001:
                    url = "http://www.app.example/app/newUser/clientCard";
                    break;
                case 2002:
                    url = "http://www.app.example/app/newUser/followCard";
                    break;
            }
            Map<String, String> map = new HashMap<String, String>();
            // Posts the signed-in account's uid from Account rather than the uid extra, plus the
            // page number; size is not included in the request.
            map.put("uid", Account.getInstance().getUid());
            map.put("page", String.valueOf(page));
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync(url, params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    // Holds only this page's items, which is what iResponse receives, while
                    // entities keeps the running total.
                    List<ConcernEntity> list = new ArrayList<ConcernEntity>();
                    try {
                        JSONObject data = response.getJSONObject("data");
                        MyLog.v(response + "");
                        JSONArray jsa = data.getJSONArray("list");
                        for (int i = 0; i < jsa.length(); i++) {
                            ConcernEntity entity = new ConcernEntity();
                            JSONObject jso = jsa.getJSONObject(i);
                            // Items without a uid are skipped; other missing fields are left unset.
                            // setHead parses fuid as a long, so every listed item needs a numeric uid.
                            if (jso.has("uid")) {
                                entity.setFuid(jso.getString("uid"));
                            } else {
                                continue;
                            }
                            if (jso.has("username")) {
                                entity.setFusername(jso.getString("username"));
                            }
                            list.add(entity);
                        }
                        entities.addAll(list);
                        // The check uses the running total, so once an earlier page had items, a
                        // later empty page still leaves the list visible.
                        if (entities.size() > 0) {
                            ptrListView.setVisibility(View.VISIBLE);
                            emptyView_guanzhu.setVisibility(View.GONE);
                            emptyView_kehu.setVisibility(View.GONE);
                        } else {
                            ptrListView.setVisibility(View.GONE);
                            // Only the empty view for the current type is shown; for example, type
                            // 2002 with no items shows guanzhu and leaves kehu hidden.
                            if (type == 2002) {
                                emptyView_guanzhu.setVisibility(View.VISIBLE);
                            }
                            if (type == 2001) {
                                emptyView_kehu.setVisibility(View.VISIBLE);
                            }
                        }
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        // A response missing data or list, or holding a wrong type there, goes
                        // down the same failure path as a request error, with a "no more data to
                        // update" message.
                        e.printStackTrace();
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When AppApplication.isConnected is false, msg is replaced with a no-network
                    // text; otherwise msg passes through unchanged.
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
     * Builds the avatar URL from the uid and its value mod 255, then passes uid, url and the row's
     * ImageView to UserViewHelper. For example, uid "1000" gives 1000 % 255 = 235 and
     * .../user/235/1000/normal.png.
     */
    private void setHead(String uid, ViewHolder holder) {
        long uidL = Long.parseLong(uid);
        String url = "http://avatar.app.example/user/" + uidL % 255 + "/" + uid + "/normal.png";
        UserViewHelper.loadAllUserHead(uid, url, holder.thumb);
    }
}
