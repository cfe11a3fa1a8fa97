/*
 * Shows the signed-in user's coupons in a pull-to-refresh list, lets the user redeem a coupon code
 * through a dialog, and closes with a result. onCreate builds the list and posts the first load.
 * That load goes through CouponAdapter, whose data source is ApplicationDataQuery. Its POST
 * response either fills the list or shows the empty-coupon area, then reports to mQueryCallback,
 * which ends the refresh and hides the loading bar. The views and adapter are held in static
 * fields so the static nested query class can reach them. A successful redeem clears the adapter
 * and repeats the same load.
 */
package com.app.pinealgland.mine.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.app.pinealgland.entity.CouponEntity;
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

public class Coupon1Activity extends BaseActivity implements View.OnClickListener{
    /**
     * Static so the static nested ApplicationDataQuery can switch between this list and the empty
     * area; onDestroy nulls it and the other static views.
     */
    private static PullToRefreshListView ptrListView;
    private static CouponAdapter adapter;
    private static int i = 0;
    private static LinearLayout empty_coupon_area;
    private EditText et;
    /**
     * Holds the code typed into the dialog; it is overwritten on each OK press before
     * postCouponCode sends it as codeNo.
     */
    private String take_coupon = "sb";
    /**
     * Hidden by both branches of mQueryCallback once a load ends.
     */
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initPtrListView();
        ImageView coupon_back = (ImageView) findViewById(R.id.my_coupon_back);
        TextView coupon_add = (TextView) findViewById(R.id.coupon_add);
        RelativeLayout make_coupon_area = (RelativeLayout) findViewById(R.id.make_coupon_area);
        empty_coupon_area = (LinearLayout) findViewById(R.id.empty_coupon_area);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);

        make_coupon_area.setOnClickListener(this);
        coupon_add.setOnClickListener(this);
        coupon_back.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static references only if they still belong to this instance, so a newer
        // instance created before this one is destroyed keeps its views.
        if (ptrListView != null && ptrListView.getContext() == this) {
            ptrListView = null;
            adapter = null;
            empty_coupon_area = null;
        }
    }

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.couListView);
        // Pull gestures are disabled, so refreshes come only from queryData rather than from the
        // listeners registered below.
        ptrListView.setMode(PullToRefreshListView.Mode.DISABLED);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Acts only once the view has actually reached the REFRESHING state.
                if(refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)){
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
        // Posted to the main-thread handler instead of run inline, so the runnable runs after this
        // method returns and the adapter assigned below is already set.
        new  Handler().postAtTime(new  Runnable()  {
            public void run()  {
                queryData();
            }
        }, 1000);


        // Each page holds 20 coupons.
        adapter = new CouponAdapter(this,20);
        ptrListView.setAdapter(adapter);
    }

    /**
     * Shared by every load; both outcomes end the refresh animation and hide the loading bar. The
     * null check covers a response arriving after onDestroy has cleared the static list view.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            if (ptrListView != null) ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            if (ptrListView != null) ptrListView.onRefreshComplete();
            loadingBar.setVisibility(View.GONE);
        }
    };

    /**
     * Puts the list into the refreshing state first, then asks the adapter to reload through
     * mQueryCallback.
     */
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);//调用异步刷新
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Returns result code 0, with couponid and limitMoney both 0, to the caller.
            case R.id.my_coupon_back:
                int couponid = 0;
                int money = 0;
                int limitMoney = 0;
                Intent cIntent1 = new Intent();
                cIntent1.putExtra("couponid", couponid);
                cIntent1.putExtra("limitMoney", limitMoney);
                setResult(money, cIntent1);
                finish();
                break;
            case R.id.coupon_add:
                // A fresh dialog view is inflated on every click, and et is rebound to its
                // EditText, so OK always reads the current dialog.
                View view = LayoutInflater.from(Coupon1Activity.this).inflate(R.layout.activity_dialog,null);
                et = (EditText) view.findViewById(R.id.dialog_et);
                new AlertDialog.Builder(Coupon1Activity.this)
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is taken as typed, including an empty string, and sent
                                // without checks.
                                take_coupon = et.getText().toString();
                                Log.e("et", take_coupon);
                                postCouponCode();
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                break;
            case R.id.make_coupon_area:
                Intent intent = new Intent();
                intent.setClass(this, CouponInfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the user's uid and the typed code. On success the list is cleared and reloaded so a
     * newly added coupon shows. On failure a toast with the server message appears only for code
     * "1000"; other codes show nothing.
     */
    private void postCouponCode() {
        Log.e("ddddddddddd", take_coupon);
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(Account.getInstance().getUid()));
        map.put("codeNo",take_coupon);
        RequestParams params = HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.api-host.example/app/userPromoCode/add", params, new HttpResponseHandler(){
            @Override
            protected void onSuccess(JSONObject response) {
                // The adapter is null once the activity has been destroyed, so a late response
                // does nothing.
                if (adapter == null) return;
                adapter.clear();
                queryData();
            }

            @Override
            protected void onFail(Throwable error,String code,String msg) {
                if(code.equals("1000")){
                    showToast(msg, true);
                    Log.e("错误提示", msg);
                }
            }
        });
    }

    /**
     * Caches the item view's child views once, so binding does not repeat findViewById.
     */
    static class CouponViewHolder extends BaseViewHolder {
        private LinearLayout coupon_area;
        private TextView coupon_money;
        private TextView coupon_name;
        private TextView coupon_describe;
        private TextView coupon_tips;
        private TextView coupon_remainTime;
        private TextView coupon_endTime;

        private ImageView iv_coupon_money;

        public CouponViewHolder(View view, Context context,int position) {
            super(view);
            coupon_area = (LinearLayout) view.findViewById(R.id.coupon_area);
            coupon_money = (TextView) view.findViewById(R.id.coupon_money);
            coupon_name = (TextView) view.findViewById(R.id.coupon_name);
            coupon_describe = (TextView) view.findViewById(R.id.coupon_describe);
            coupon_tips = (TextView) view.findViewById(R.id.coupon_tips);
            coupon_remainTime = (TextView) view.findViewById(R.id.coupon_remainTime);
            coupon_endTime = (TextView) view.findViewById(R.id.coupon_endTime);
            iv_coupon_money = (ImageView)view.findViewById(R.id.iv_coupon_money);
        }
    }

    /**
     * Ties item_coupon rows, CouponViewHolder and ApplicationDataQuery together with the paging
     * handled by PageAdapter.
     */
    static class CouponAdapter extends PageAdapter<CouponEntity, CouponViewHolder> {

        public CouponAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_coupon;
        }

        @Override
        protected CouponViewHolder getVieHolder(View view, int position) {
            return new CouponViewHolder(view, getContext(),position);
        }

        @Override
        protected IDataQuery<CouponEntity> getDataQuery() {
            return new ApplicationDataQuery();
        }

        @Override
        protected void setViewHanlder(CouponViewHolder viewHolder, CouponEntity entity, int position) {
            viewHolder.coupon_money.setText(entity.getMoney());
            viewHolder.coupon_name.setText(entity.getName());
            viewHolder.coupon_describe.setText(entity.getDescribe());
            viewHolder.coupon_tips.setText(entity.getTips());
            viewHolder.coupon_remainTime.setText(entity.getRemainTime());
            // Prefixes the end time with a validity label.
            viewHolder.coupon_endTime.setText("有效期至:" + entity.getEndTime());
            // An isEnable of "0" gets the used-coupon background; any other value gets the
            // unselected one.
            if (entity.getIsEnable().equals("0")) {
                viewHolder.coupon_area.setBackgroundResource(R.drawable.coupon_used);//已用优惠券
            } else {
                viewHolder.coupon_area.setBackgroundResource(R.drawable.coupon_without_selected);//未选定优惠券
            }

            // Loads the coupon's icon URL into the money image.
            Picasso.with(getContext()).load(entity.getIcon()).into(viewHolder.iv_coupon_money);

        }
    }


    /**
     * Data source for CouponAdapter; queryAsync performs the real network load.
     */
    static class ApplicationDataQuery implements IDataQuery<CouponEntity> {


        @Override
        public List<CouponEntity> query(int page, int pageSize) {

            return null;
        }

        @Override
        public void queryAsync(int page, int pageSize, final IQueryDataResponse<List<CouponEntity>> iResponse) {
            Map<String, String> map = new HashMap<>();
            // Only the uid is sent; page and pageSize do not enter the request.
            map.put("uid", Account.getInstance().getUid());
            RequestParams params = HttpClient.getRequestParams(map);
            HttpClient.postAsync("https://www.api-host.example/app/userPromoCode/myPromoCode", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    // If the activity was destroyed while the request was pending, it returns
                    // without parsing and without calling iResponse.
                    if (ptrListView == null || empty_coupon_area == null) return;
                    List<CouponEntity> list = new ArrayList<>();
                    try {
                        MyLog.v(response + "你大爷的数据有了就是不显示");
                        JSONObject data = response.getJSONObject("data");
                        // count decides which view shows. For example, count 0 hides the list,
                        // shows the empty area and passes an empty list on; count 3 parses
                        // data.list and hides the empty area.
                        if(data.getInt("count")>0){
                            ptrListView.setVisibility(View.VISIBLE);//不同时显示
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                CouponEntity entity = new CouponEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Entries with an empty name are dropped, so the list passed on
                                // can be shorter than count.
                                if (TextUtils.isEmpty(entity.getName())) {
                                } else {
                                    list.add(entity);
                                }
                            }
                            empty_coupon_area.setVisibility(View.GONE);//不同时显示
                            ptrListView.setVisibility(View.VISIBLE);//不同时显示
                        }else{
                            ptrListView.setVisibility(View.GONE);
                            empty_coupon_area.setVisibility(View.VISIBLE);
                        }
                        // Reached in both branches, so the adapter receives a list even when it is
                        // empty.
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body is routed to this handler's own onFail with an empty
                        // code, so the adapter still hears about the failure.
                        onFail(null,"", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error,String code,String msg) {
                    // When the app's connectivity flag is false, an offline message replaces the
                    // server's message.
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
