/*
 * Lists the current user's coupons, lets the user redeem a code to add one, and returns the chosen
 * coupon to the calling screen. A paging adapter loads the rows through a query that posts the
 * user id. Tapping an enabled row stores its id, amount and limit in static fields. The commit
 * button sends those back through setResult, with the amount as the result code, while the back
 * image and the Back key zero them first. The nested adapter and query classes are static, so they
 * reach the activity's views and selection only through static fields, which onCreate and
 * onDestroy reset.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener{
     /**
      * Cleared and refilled by each successful query with the same entities handed to the adapter;
      * being static, it is shared by every instance.
      */
     private static List<CouponEntity> list=new ArrayList<CouponEntity>();
    /**
     * The selection, together with couponid and money below: written by a row click, read by the
     * commit and back handlers; zero in all three means no coupon is chosen.
     */
    private static int limitMoney;
    private static int couponid;
    private static int money;
    /**
     * Holds the code typed into the redeem dialog; postCouponCode sends it as codeNo.
     */
    private String take_coupon="sb";
    private static RelativeLayout sss;
    private ProgressBar loadingBar;
    private static applicationAdapter adapter;
    private static PullToRefreshListView ptrListView;
    private static LinearLayout empty_coupon_area;
    private static TextView coupon_money_chose;
    /**
     * Edit field of the most recently built redeem dialog, read when its positive button is
     * pressed.
     */
    EditText et;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Drops any selection and holder list left in the static fields by an earlier instance
        // before this one's adapter is built and starts binding rows.
        couponid=0;
        money=0;
        limitMoney=0;
        applicationAdapter.viewHolderList.clear();
        initPtrListView();
        ImageView coupon_back= (ImageView) findViewById(R.id.my_coupon_back);
        TextView coupon_add= (TextView) findViewById(R.id.coupon_add);
        RelativeLayout make_coupon_area= (RelativeLayout) findViewById(R.id.make_coupon_area);
        coupon_money_chose= (TextView) findViewById(R.id.coupon_money_chose);
        Button coupon_commit= (Button) findViewById(R.id.coupon_commit);
        empty_coupon_area= (LinearLayout) findViewById(R.id.empty_coupon_area);
         sss= (RelativeLayout) findViewById(R.id.sss);
        coupon_commit.setOnClickListener(this);
        make_coupon_area.setOnClickListener(this);
        coupon_add.setOnClickListener(this);
        coupon_back.setOnClickListener(this);
        loadingBar = (ProgressBar)findViewById(R.id.loadingBar);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static view references only when they still belong to this instance, so a
        // newer CouponActivity that already replaced them keeps its own.
        if (ptrListView != null && ptrListView.getContext() == this) {
            ptrListView = null;
            adapter = null;
            empty_coupon_area = null;
            sss = null;
            coupon_money_chose = null;
            applicationAdapter.viewHolderList.clear();
        }
    }

    /**
     * Both outcomes stop the refresh animation and hide the loading bar; ptrListView is checked
     * because onDestroy may have nulled it before the response arrives.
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
    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.couListView);
        // Pull gestures are off, so loading is started by queryData and by reloading after a
        // redeemed code.
        ptrListView.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads only while the view is in the REFRESHING state.
                if(refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)){
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // Posts the first load to the main thread's Handler, so it runs after this method returns
        // and the adapter created below exists.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        // Pages of 20 rows; the adapter keeps the callback-driven loading and row binding.
        adapter = new applicationAdapter(CouponActivity.this,20);
        ptrListView.setAdapter(adapter);
    }
    /**
     * Shows the refresh indicator, then asks the adapter to reload from the first page; needs
     * initPtrListView to have set both static fields.
     */
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }
    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.my_coupon_back:
                    // Back clears the selection, so the caller gets result code 0 and couponid 0.
                    couponid=0;
                    money=0;
                    limitMoney=0;
          Intent cIntent1=new Intent();
                    cIntent1.putExtra("couponid",couponid);
                    cIntent1.putExtra("limitMoney",limitMoney);
                    // The coupon amount travels as the result code, not as an extra.
                    setResult(money,cIntent1);
                    finish();
                    break;
                case R.id.coupon_add:
                    // Builds a fresh dialog view on each tap and keeps its edit field in et for
                    // the positive button.
                    View view= LayoutInflater.from(CouponActivity.this).inflate(R.layout.activity_dialog,null);
                    et= (EditText) view.findViewById(R.id.dialog_et);
                    new AlertDialog.Builder(CouponActivity.this).setView(view).setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            take_coupon=et.getText().toString();
                            Log.e("et",take_coupon);
                            postCouponCode();
                        }
                    }).setNegativeButton("取消",null).show();
                    break;
                // Opens CouponInfoActivity without asking for a result; this screen stays open.
                case R.id.make_coupon_area:
                    Intent intent=new Intent();
                    intent.setClass(CouponActivity.this,CouponInfoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.coupon_commit:
                    // Returns whatever selection the last row click stored; if none was made, all
                    // three values are still 0 from onCreate.
                    Intent cIntent=new Intent();
                    Log.e("couponid",""+couponid);
                    cIntent.putExtra("limitMoney",limitMoney);
                    cIntent.putExtra("couponid",couponid);
                    setResult(money,cIntent);
                    Log.e("money",""+money);
                    Log.e("优惠券id",""+couponid);

                    finish();
                    break;
                default:
                    break;
            }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same reset and result as the back image; returning through super lets the default Back
        // handling still close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        couponid=0;
        money=0;
        limitMoney=0;
        Intent cIntent1=new Intent();
        cIntent1.putExtra("limitMoney",limitMoney);
        cIntent1.putExtra("couponid",couponid);
        setResult(money,cIntent1);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds coupon rows and keeps single selection across the enabled rows it has bound.
     */
    static class applicationAdapter extends PageAdapter<CouponEntity,applicationViewHolder> {
        /**
         * Holders of enabled rows currently bound, used to clear the highlight on the others when
         * one is tapped; static, so it outlives an adapter and is cleared in onCreate and
         * onDestroy.
         */
        public static List<applicationViewHolder> viewHolderList=new ArrayList<applicationViewHolder>();

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_coupon;
        }

        @Override
        protected applicationViewHolder getVieHolder(View view, int position) {
            return new applicationViewHolder(view,getContext(),position);
        }
        public applicationAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }
        @Override
        protected IDataQuery<CouponEntity> getDataQuery() {
            return new ApplicationDataQuery();
        }
        /**
         * Holders are reused, so each branch resets both the backgrounds and the click listener. A
         * disabled row ("0") leaves the selection list and loses any listener from an earlier
         * binding. An enabled row is added once and starts unhighlighted.
         */
        @Override
        protected void setViewHanlder(final applicationViewHolder viewHolder, final CouponEntity entity, int position) {
            viewHolder.coupon_money.setText(entity.getMoney());
            viewHolder.coupon_name.setText(entity.getName());
            viewHolder.coupon_describe.setText(entity.getDescribe());
            viewHolder.coupon_tips.setText(entity.getTips());
            viewHolder.coupon_remainTime.setText(entity.getRemainTime());

            viewHolder.coupon_endTime.setText("有效期至:"+entity.getEndTime());
            if(entity.getIsEnable().equals("0")){
                viewHolderList.remove(viewHolder);
                viewHolder.coupon_area.setOnClickListener(null);
                viewHolder.coupon_area.setBackgroundResource(R.drawable.coupon_used);
                viewHolder.coupon_money.setBackgroundResource(R.drawable.coupon_round_hui);
            }else{
                if(!viewHolderList.contains(viewHolder)){
                    viewHolderList.add(viewHolder);
                }
                viewHolder.coupon_area.setBackgroundResource(R.drawable.coupon_without_selected);
                viewHolder.coupon_money.setBackgroundResource(R.drawable.coupon_round_yellow);
            // Highlights this row and resets every other listed holder. It then stores the coupon
            // values; for an entity with money "10", the label shows 10 and money becomes 10, the
            // later result code.
            viewHolder.coupon_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.coupon_area.setBackgroundResource(R.drawable.coupon_with_selected);
                    for(int i=0;i<viewHolderList.size();i++){
                        if(!viewHolderList.get(i).equals(viewHolder)){
                            viewHolderList.get(i).coupon_area.setBackgroundResource(R.drawable.coupon_without_selected);
                        }
                    }
                    coupon_money_chose.setText("已选择("+entity.getMoney()+")元优惠券");
                    // Integer.valueOf throws NumberFormatException if the id, money or limit
                    // string is not a whole number.
                    couponid=Integer.valueOf(entity.getId());
                    money=Integer.valueOf(entity.getMoney());
                    limitMoney=Integer.valueOf(entity.getLimitMoney());
                    Log.e("limitMoney",""+limitMoney);
                }
            });
            }

        }

    }

    /**
     * Caches the views of one coupon row, found once when the holder is built.
     */
    static class applicationViewHolder extends BaseViewHolder {
        private LinearLayout coupon_area;
        private TextView coupon_money;
         private TextView coupon_name;
        private TextView coupon_describe;
        private TextView coupon_tips;
        private TextView coupon_remainTime;
        private TextView coupon_endTime;
        private TextView coupon_commitBtn;

        public applicationViewHolder(View view, Context context, int position) {
            super(view);
            coupon_area = (LinearLayout) view.findViewById(R.id.coupon_area);
            coupon_money = (TextView) view.findViewById(R.id.coupon_money);
            coupon_name = (TextView)  view.findViewById(R.id.coupon_name);
            coupon_describe = (TextView)  view.findViewById(R.id.coupon_describe);
            coupon_tips = (TextView)  view.findViewById(R.id.coupon_tips);
            coupon_remainTime = (TextView)  view.findViewById(R.id.coupon_remainTime);
            coupon_endTime = (TextView) view.findViewById(R.id.coupon_endTime);
            coupon_commitBtn=(TextView)view.findViewById(R.id.coupon_add);
        }
    }
    /**
     * Loads every coupon of the logged-in user in one request; the page and pageSize arguments are
     * not sent.
     */
    static class ApplicationDataQuery implements IDataQuery<CouponEntity> {
        @Override
        public List<CouponEntity> query(int page, int pageSize) {
            return null;
        }
        @Override
        public void queryAsync(final int page, final int pageSize, final IQueryDataResponse<List<CouponEntity>> iResponse) {
            Map<String,String> map=new HashMap<>();
            map.put("uid",Account.getInstance().getUid());
            RequestParams params=HttpClient.getRequestParams(map);
            HttpClient.postAsync("http://www.app-host.example/app/userPromoCode/myPromoCode",params,new HttpResponseHandler(){

                @Override
                protected void onSuccess(JSONObject response) {
                    // A null here means the activity was destroyed, so the response is dropped.
                    if (ptrListView == null || empty_coupon_area == null) return;
                    List<CouponEntity> list2=new ArrayList<CouponEntity>();
                    // Static list is reset before parsing, so it only ever holds the latest
                    // response.
                    list.clear();
                    try {
                        MyLog.v(response + "你大爷的数据有了就是不显示");
                        JSONObject data=response.getJSONObject("data");
                        // A positive count shows the list and hides the empty area; otherwise the
                        // opposite, while an empty list is still passed to the adapter.
                        if(data.getInt("count")>0){
                            ptrListView.setVisibility(View.VISIBLE);
                            CouponEntity entity=null;
                            JSONArray jsa=data.getJSONArray("list");
                            for(int i=0;i<jsa.length();i++){
                                entity=new CouponEntity();
                                JSONObject jso=jsa.getJSONObject(i);
                                entity.parse(jso);
                                // Entries with an empty name are skipped and never shown.
                                if (!TextUtils.isEmpty(entity.getName())) {
                                    list2.add(entity);
                                    list.add(entity);
                                }
                            }
                            sss.setVisibility(View.VISIBLE);
                            empty_coupon_area.setVisibility(View.GONE);
                            ptrListView.setVisibility(View.VISIBLE);
                        }else{
                            ptrListView.setVisibility(View.GONE);
                            empty_coupon_area.setVisibility(View.VISIBLE);
                        }
                        iResponse.onSuccess(list2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body goes through onFail, so the adapter callback still runs
                        // and the refresh stops.
                        onFail(null, "", "没有更多的数据可更新！");
                    }

                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // Without a connection the server message is replaced by a no-network message.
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
     * Adds the typed code to the user's account; on success the list is cleared and reloaded so
     * the new coupon appears.
     */
    private void postCouponCode(){
        Log.e("ddddddddddd",take_coupon);
        Map<String,String> map=new HashMap<>();
        map.put("uid",String.valueOf(Account.getInstance().getUid()));
        map.put("codeNo",take_coupon);

        RequestParams params=HttpClient.getRequestParams(map);
        HttpClient.postAsync("https://www.app-host.example/app/userPromoCode/add",params,new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                // Null adapter means the activity was destroyed, so there is nothing to reload.
                if (adapter == null) return;
                adapter.clear();
                queryData();
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                // Only failure code "1000" shows its message to the user; other failures are
                // silent.
                if (code.equals("1000")) {
                    showToast(msg, true);
                    Log.e("错误提示", msg);
                }
            }
        });
    }


}
