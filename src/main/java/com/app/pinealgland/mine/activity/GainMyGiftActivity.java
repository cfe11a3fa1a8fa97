/*
 * Lists a user's received gift records page by page and lets them pick unredeemed ones to exchange
 * for balance. onCreate resolves the uid, builds the views and list, then starts a load through
 * GiftAdapter, whose GiftDataQuery posts uid, page and pageSize and also stores the server's
 * totalMoney. The selection lives in shared fields (guobiNum, money, listGift, listReward), which
 * row checkboxes, the select-all box and pull-down refresh all change before setGainBtnState
 * re-evaluates the button. Confirming the dialog runs gainGift, and on code "0" setUserBalance
 * fetches, stores and broadcasts the new balance and closes the screen.
 */
package com.app.pinealgland.mine.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.app.pinealgland.activity.HuodongWebActivity;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.common.dialog.PGAlertDialog;
import com.app.pinealgland.data.other.IDataQuery;
import com.app.pinealgland.data.other.IQueryDataResponse;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GiftEntity;
import com.app.pinealgland.http.HttpClient;
import com.app.pinealgland.http.HttpResponseHandler;
import com.app.pinealgland.model.User;
import com.app.pinealgland.utils.MathUtil;
import com.app.pinealgland.utils.PicassoUtil;
import com.app.pinealgland.utils.StringUtil;
import com.app.pinealgland.utils.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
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

/**
 * 收益
 */
public class GainMyGiftActivity extends BaseActivity implements OnClickListener {
    private RelativeLayout rl_gain_gift;
    /**
     * Amount shown after the currency sign and sent as the exchange amount; setGainBtnState parses
     * it with Double.parseDouble, so every path must leave a numeric string here.
     */
    private String money = "0.00";
    /**
     * Running total of the costs of rows checked one by one; money is recomputed from it on each
     * row toggle.
     */
    private String guobiNum = "0";
    private LinearLayout emptyGiftArea;
    private TextView gain_gift_btn, all_gift_money, tv_all, tv_shuoming;
    private ProgressBar pb;
    private PullToRefreshListView ptrListView;
    private GiftAdapter adapter;
    private CheckBox gain_gift_Box;
    /**
     * Ids of individually checked records, joined with "_" into giftIds on exchange; unchecking a
     * row removes its id by value.
     */
    private List<String> listGift;
    private List<String> listReward;
    /**
     * Uid whose records are listed and exchanged; it is the "uid" extra, or the logged-in
     * account's uid when that extra is null or empty.
     */
    private String mUid;
    /**
     * Overlay shown while select-all is checked; its touch listener consumes every event, so rows
     * under it can't be toggled one by one.
     */
    private RelativeLayout bg_yount;
    /**
     * Overwritten by any page response that has totalMoney; select-all uses it as money, falling
     * back to "0.00" when it is null or empty.
     */
    private String totalMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        mUid = getIntent().getStringExtra("uid");
        listGift = new ArrayList<>();
        listReward = new ArrayList<>();
        if (TextUtils.isEmpty(mUid)) {
            mUid = Account.getInstance().getUid();
        }
        initView();
        initPtrListView();
        // queryData is queued on the main thread's handler instead of being called inline, so it
        // runs after onCreate has returned.
        new Handler().postAtTime(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        }, 1000);
        // Returning false leaves every touch to the list's own handling.
        ptrListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private void initView() {

        tv_all = (TextView) findViewById(R.id.tv_all);
        bg_yount = (RelativeLayout) findViewById(R.id.bg_yount);
        rl_gain_gift = (RelativeLayout) findViewById(R.id.rl_gain_gift);
        gain_gift_Box = (CheckBox) findViewById(R.id.gain_gift_Box);
        all_gift_money = (TextView) findViewById(R.id.all_gift_money);
        tv_shuoming = (TextView) findViewById(R.id.tv_shuoming);
        gain_gift_btn = (TextView) findViewById(R.id.gain_gift_btn);
        rl_gain_gift.setVisibility(View.VISIBLE);
        ImageView backBtn = (ImageView) findViewById(R.id.my_gift_back);
        emptyGiftArea = (LinearLayout) findViewById(R.id.empty_gift_area);
        pb = (ProgressBar) findViewById(R.id.loadingBar);
        // Starts at "0.00", so setGainBtnState leaves the exchange button disabled until something
        // is selected.
        all_gift_money.setText("￥" + money);
        setGainBtnState();
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_shuoming.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GainMyGiftActivity.this, HuodongWebActivity.class);
                intent.putExtra("title", "提成说明");
                intent.putExtra("url", "http://www.app-host.example/html/orderIndex/withdraw.html");
                startActivity(intent);
            }
        });
        tv_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling through setChecked fires the box's OnCheckedChangeListener, so tapping
                // this label behaves like tapping the box.
                if (gain_gift_Box.isChecked()) {
                    gain_gift_Box.setChecked(false);
                } else {
                    gain_gift_Box.setChecked(true);
                }
            }
        });
        bg_yount.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        gain_gift_Box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Select-all flags every loaded row as checked and takes the amount from the
                // server's totalMoney rather than summing costs; guobiNum and listGift are left
                // unchanged, and gainGift reports the mode separately as isCheckAll "1".
                if (isChecked) {
                    bg_yount.setVisibility(View.VISIBLE);
                    money = "0.00";
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        adapter.getList().get(i).setIsCheck(true);
                    }
                    money = TextUtils.isEmpty(totalMoney) ? "0.00" : totalMoney;

                } else {

                    // Leaving select-all hides the overlay, unflags each loaded row and resets the
                    // amount, the running total and both id lists.
                    bg_yount.setVisibility(View.GONE);
                    for (int i = 0; i < adapter.getList().size(); i++) {
                        adapter.getList().get(i).setIsCheck(false);
                        money = "0.00";
                        guobiNum = "0";
                        listGift.clear();
                        listReward.clear();

                    }

                }
                // Redraws the rows so their checkboxes follow the isCheck flags that were just
                // changed.
                all_gift_money.setText("￥" + money);
                setGainBtnState();
                adapter.notifyDataSetChanged();
            }
        });
        gain_gift_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGainDialog();
            }
        });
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

    private void initPtrListView() {
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        // Tapping a row opens the sender's zone screen for that record's uid.
        ptrListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GiftEntity entity = (GiftEntity) parent.getAdapter().getItem(position);
                Intent intentZone = new Intent(GainMyGiftActivity.this, NewZoneActivity.class);
                intentZone.putExtra("uid", entity.getUid());
                startActivity(intentZone);

            }
        });
        ptrListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from the first page, so the selection totals and id lists are
                // reset first; otherwise amounts from rows about to be replaced would stay
                // counted.
                if (refreshView.getState().equals(State.REFRESHING)) {
                    money = "0.00";
                    guobiNum = "0";
                    listGift.clear();
                    listReward.clear();
                    all_gift_money.setText("￥" + money);
                    setGainBtnState();
                    adapter.refleshAsync(mQueryCallback);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends the next page and keeps the current selection.
                if (refreshView.getState().equals(State.REFRESHING)) {
                    adapter.queryDataAsync(mQueryCallback);
                }
            }
        });
        // Pages hold 20 records; the list and the shared callback both depend on adapter being set
        // here before queryData runs.
        adapter = new GiftAdapter(this, 20);
        ptrListView.setAdapter(adapter);

    }

    /**
     * Gray and disabled when money parses to zero or less, enabled otherwise; for example "0.00"
     * disables the button and "2.00" enables it.
     */
    private void setGainBtnState() {

        if (Double.parseDouble(money) <= 0) {
            gain_gift_btn.setBackgroundResource(R.color.gray);
            gain_gift_btn.setEnabled(false);

        } else {

            gain_gift_btn.setBackgroundResource(R.color.text_navigation_checked);
            gain_gift_btn.setEnabled(true);
        }

    }

    /**
     * Shows the refreshing indicator, then loads the first page; mQueryCallback ends the indicator
     * when the load succeeds or fails.
     */
    private void queryData() {
        ptrListView.setRefreshing();
        adapter.refleshAsync(mQueryCallback);
    }

    /**
     * Gives PageAdapter the row layout, a GiftViewHolder per row and a GiftDataQuery for fetching,
     * and binds each GiftEntity into its row.
     */
    class GiftAdapter extends PageAdapter<GiftEntity, GiftViewHolder> {

        public GiftAdapter(Context context, int pageSize) {
            super(context, pageSize);
        }

        @Override
        protected int getItemLayoutViewId(int position) {
            return R.layout.item_gift_withdraw;
        }

        @Override
        protected GiftViewHolder getVieHolder(View view, int position) {

            return new GiftViewHolder(view);
        }

        @Override
        protected void setViewHanlder(GiftViewHolder viewHolder, final GiftEntity entity, int position) {

            // The avatar URL is built from the record's uid and loaded without cache.
            PicassoUtil.loadImgNoCache(User.getUserPic(entity.getUid(), "big.png"), viewHolder.thumb);
            viewHolder.sendGiftTime.setText(entity.getDate());
            viewHolder.nameLabel.setText(entity.getUsername());
            // Rows are reused by the list, so the checkbox is set from the entity's flag on every
            // bind instead of keeping its old state.
            viewHolder.gain_gift.setChecked(entity.isCheck());
            // Status "0" shows the selectable checkbox and status "1" shows the exchanged label;
            // any other status leaves both as the reused view had them.
            if (entity.getStatus().equals("0")) {
                viewHolder.gain_gift.setVisibility(View.VISIBLE);
                viewHolder.tv_exchange.setVisibility(View.GONE);

            } else if (entity.getStatus().equals("1")) {
                viewHolder.gain_gift.setVisibility(View.GONE);
                viewHolder.tv_exchange.setVisibility(View.VISIBLE);

            }
            viewHolder.tipLabel.setText(entity.getContent());
            viewHolder.numOfDiamond.setText(entity.getNum());

            viewHolder.zengsong_to.setVisibility(View.VISIBLE);
            viewHolder.numOfDiamond.setVisibility(View.VISIBLE);
            // Viewing your own records shows each record's action text; viewing another uid shows
            // a fixed caption.
            if (mUid.equals(Account.getInstance().getUid())) {
                viewHolder.zengsong_to.setText(entity.getAction());
            } else {
                viewHolder.zengsong_to.setText("赠送了TA");
            }
            // A click listener is used rather than a checked-change listener because setChecked
            // during binding fires checked-change listeners; that would re-add costs on every
            // redraw.
            viewHolder.gain_gift.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The entity's isCheck flag, not the checkbox, decides add or subtract, so the
                    // running total stays in step with the flag that select-all also sets.
                    if (!entity.isCheck()) {
                        guobiNum = MathUtil.floatAdd(guobiNum, entity.getCost());
                        entity.setIsCheck(true);
                        listGift.add(entity.getId());

                    } else {
                        guobiNum = MathUtil.floatSub(guobiNum, entity.getCost());
                        entity.setIsCheck(false);
                        listGift.remove(entity.getId());

                    }
                    // money is recomputed from guobiNum with floatChu by "8" and then getFormat
                    // with 2, so the label and the amount sent follow the running total.
                    money = MathUtil.floatChu(guobiNum, "8");
                    money = MathUtil.getFormat(money, 2);
                    all_gift_money.setText("￥" + money);
                    setGainBtnState();

                }
            });

        }

        @Override
        protected IDataQuery<GiftEntity> getDataQuery() {
            return new GiftDataQuery();
        }

    }

    /**
     * Shared by queryData and both refresh directions: either outcome stops the refresh animation
     * and hides the progress bar, and a failure also shows its message.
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
     * Looks up one row's views once so each bind can reuse them.
     */
    class GiftViewHolder extends BaseViewHolder {
        ImageView thumb;
        TextView nameLabel;
        TextView tipLabel;
        TextView sendGiftTime;
        TextView numOfDiamond;
        TextView zengsong_to;
        CheckBox gain_gift;
        TextView tv_exchange;

        public GiftViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.gift_thumb);
            nameLabel = (TextView) view.findViewById(R.id.user_gift_name);
            tipLabel = (TextView) view.findViewById(R.id.gift_content);
            sendGiftTime = (TextView) view.findViewById(R.id.gift_time);
            numOfDiamond = (TextView) view.findViewById(R.id.num_of_diamond);
            zengsong_to = (TextView) view.findViewById(R.id.zengsong_to);
            gain_gift = (CheckBox) view.findViewById(R.id.gain_gift);
            tv_exchange = (TextView) view.findViewById(R.id.tv_exchange);
        }
    }

    /**
     * Opens the withdraw-cash screen for any view that uses this activity as its click listener.
     */
    @Override
    public void onClick(View v) {

        startActivity(new Intent(GainMyGiftActivity.this, WithdrawcashActivity.class));

    }

    /**
     * The dialog can't be dismissed by back or an outside tap, so the user must pick a button; the
     * right one dismisses it and runs gainGift.
     */
    private void showGainDialog() {
        PGAlertDialog dialog = PGAlertDialog.buildAlert(this, "我们将扣除部分收益作为提成", "取消", "继续兑换",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gainGift();
                    }
                });
        dialog.setCancelable(false); // 屏蔽弹窗取消
        dialog.setRightBtnColor(Color.parseColor("#FFA500"));
        dialog.show();
    }

    class GiftDataQuery implements IDataQuery<GiftEntity> {
        @Override
        public List<GiftEntity> query(int page, int pageSize) {
            return null;
        }

        /**
         * Posts uid, page and pageSize and hands the parsed page to iResponse; the list shows
         * records for mUid, which may not be the logged-in account.
         */
        @Override
        public void queryAsync(int page, final int pageSize, final IQueryDataResponse<List<GiftEntity>> iResponse) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", mUid);
            map.put("page", String.valueOf(page));
            map.put("pageSize", String.valueOf(pageSize));
            RequestParams params = HttpClient.getRequestParams(map);

            HttpClient.postAsync("http://www.app-host.example/app/property/myGiftV16", params, new HttpResponseHandler() {
                @Override
                protected void onSuccess(JSONObject response) {
                    List<GiftEntity> list = new ArrayList<>();
                    try {
                        JSONObject data = response.getJSONObject("data");
                        MyLog.e(response + "ss");
                        // Read on every page, so select-all uses whatever the latest response
                        // reported.
                        if (data.has("totalMoney")) {
                            totalMoney = data.getString("totalMoney");
                        }
                        // A positive count parses every list entry and shows the list; a zero
                        // count with nothing loaded yet shows the empty area and hides the
                        // exchange bar; a zero count on a later page changes no visibility.
                        if (data.getInt("count") > 0) {
                            JSONArray jsa = data.getJSONArray("list");
                            for (int i = 0; i < jsa.length(); i++) {
                                GiftEntity entity = new GiftEntity();
                                JSONObject jso = jsa.getJSONObject(i);
                                entity.parse(jso);
                                list.add(entity);
                            }
                            emptyGiftArea.setVisibility(View.GONE);
                            ptrListView.setVisibility(View.VISIBLE);

                        } else if (adapter.getList().size() == 0) {
                            emptyGiftArea.setVisibility(View.VISIBLE);
                            ptrListView.setVisibility(View.GONE);
                            rl_gain_gift.setVisibility(View.GONE);
                        }
                        // An empty list is still delivered, so the adapter finishes the page and
                        // the refresh indicator stops.
                        iResponse.onSuccess(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is passed to onFail with a fixed message, so the
                        // callback still sees a failure.
                        onFail(null, "", "没有更多的数据可更新！");
                    }
                }

                @Override
                protected void onFail(Throwable error, String code, String msg) {
                    // When the app reports no connection, a fixed offline message replaces the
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

    /**
     * Sends the selection for exchange: uid, selected ids joined with "_", the displayed money and
     * whether select-all is on. The loading dialog shown here is cancelled on request failure or
     * by setUserBalance.
     */
    private void gainGift() {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("uid", mUid);
        map.put("giftIds", StringUtil.parseString(listGift, "_"));
        map.put("money", money);
        map.put("isCheckAll", gain_gift_Box.isChecked() ? "1" : "0");
        RequestParams params = HttpClient.getRequestParams(map);

        Log.e("info", map.toString());

        HttpClient.postAsync("https://www.app-host.example/app/withdraw/rewardWithdrawV16", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {
                try {

                    String code = response.getString("code");
                    // Only code "0" goes on to refresh the balance; any other code shows the
                    // server's msg.
                    if ("0".equals(code)) {
                        setUserBalance();
                    } else {
                        ToastHelper.toast(GainMyGiftActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                ToastHelper.toast(GainMyGiftActivity.this, msg);
                cancelLoadingDialog();
            }
        });
    }

    /**
     * Fetches the balance of the logged-in account (not mUid), stores it in Account, broadcasts it
     * as "refreshBalance" with a "balance" extra for other screens, shows the server's msg and
     * closes this screen.
     */
    private void setUserBalance() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", Account.getInstance().getUid());
        RequestParams params = HttpClient.getRequestParams(map);

        HttpClient.postAsync("http://www.app-host.example/app/User/GetUserMoney", params, new HttpResponseHandler() {
            @Override
            protected void onSuccess(JSONObject response) {

                try {
                    JSONObject data = response.getJSONObject("data");
                    String balance = data.getString("money");
                    // 更新界面的钱
                    Intent intent = new Intent("refreshBalance");
                    Account.getInstance().setMoney(balance);
                    intent.putExtra("balance", balance);
                    GainMyGiftActivity.this.sendBroadcast(intent);
                    ToastHelper.toast(GainMyGiftActivity.this, response.getString("msg"));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without data.money is routed to onFail, which cancels the loading
                    // dialog left open by gainGift.
                    onFail(null, "", "服务器数据格式错误！");
                }
            }

            @Override
            protected void onFail(Throwable error, String code, String msg) {
                cancelLoadingDialog();
            }
        });
    }
}
