/*
 * Lists promotion-slot orders in a pull-to-refresh list filtered by a status radio group.
 * PopularOrderPresender supplies the data query that PopOrderAdapter pages through and receives
 * the selected status. Changing the radio selection sets a new status string, clears the adapter
 * and reloads. Every load, whether from refreshOrderTypeView or a pull gesture, ends in
 * mQueryCallback, which re-enables the filter buttons and hides the loading bar whatever the
 * outcome. The header's right button opens the buy screen unless the user is level 0.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.adapter.PopOrderAdapter;
import com.app.pinealgland.activity.presender.PopularOrderPresender;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.logic.user.UserHelper;
import com.app.pinealgland.widget.HeadView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PopularOrderListActivity extends BaseActivity implements View.OnClickListener, PopularOrderPresender.IPopularOrderView {
    private PullToRefreshListView ptrListView;
    private PopOrderAdapter mAdapter;
    private PopularOrderPresender mPoplarOrderPresender;
    private LinearLayout emptyorderarea;
    private ImageView emptyorder;
    private LinearLayout orderloder;
    private RadioGroup orderrg1;
    private RadioButton orderfinish;
    private RadioButton orderStart;
    private RadioButton orderWait;
    private RadioButton orderall;

    /**
     * Both branches re-enable the four filter buttons disabled in refreshOrderTypeView. A failure
     * toasts msg only when it is non-empty.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int retSize) {
            ptrListView.onRefreshComplete();
            orderall.setEnabled(true);
            orderfinish.setEnabled(true);
            orderWait.setEnabled(true);
            orderStart.setEnabled(true);
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onDataQueryFail(String msg) {
            orderall.setEnabled(true);
            orderfinish.setEnabled(true);
            orderWait.setEnabled(true);
            orderStart.setEnabled(true);
            loadingBar.setVisibility(View.GONE);
            ptrListView.onRefreshComplete();
            if (!TextUtils.isEmpty(msg))
                showToast(msg,false);
        }
    };
    private HeadView header;
    private ProgressBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_order_list);
        // Created before initData, which asks it for the adapter's data query.
        mPoplarOrderPresender = new PopularOrderPresender(this);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        emptyorderarea = (LinearLayout) findViewById(R.id.empty_order_area);
        emptyorder = (ImageView) findViewById(R.id.empty_order);
        orderloder = (LinearLayout) findViewById(R.id.order_loder);
        orderrg1 = (RadioGroup) findViewById(R.id.order_rg1);
        orderfinish = (RadioButton) findViewById(R.id.order_finish);
        orderStart = (RadioButton) findViewById(R.id.order_start);
        orderWait = (RadioButton) findViewById(R.id.order_wait);
        orderall = (RadioButton) findViewById(R.id.order_all);
        header = (HeadView) findViewById(R.id.header);
        initHead();
    }

    private void  initHead() {
        header.setBtnback(this);
        header.setTvtitle("展示",null);
        header.setTvright("购买",this);
    }

    private void initData() {
        // The data query comes from the presenter, which also receives the status chosen by the
        // radio listener.
        mAdapter = new PopOrderAdapter(this, 0, mPoplarOrderPresender.getOrderDataQuery());
        ptrListView.setAdapter(mAdapter);
        // Starts the first load at once, with the filter buttons disabled until mQueryCallback
        // runs.
        refreshOrderTypeView();
    }

    private void initListener() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    mAdapter.refleshAsync(mQueryCallback);

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getState().equals(PullToRefreshBase.State.REFRESHING)) {
                    mAdapter.queryDataAsync(mQueryCallback);
                }
            }
        });
        orderrg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All maps to "0", finish to "4", wait to "2" and start to "3". Any other id
                // leaves the status unchanged but still clears and reloads.
                switch (checkedId) {
                    case R.id.order_all:
                        mPoplarOrderPresender.setOrderStatus("0");
                        break;
                    case R.id.order_finish:
                        mPoplarOrderPresender.setOrderStatus("4");
                        break;
                    case R.id.order_wait:
                        mPoplarOrderPresender.setOrderStatus("2");
                        break;
                    case R.id.order_start:
                        mPoplarOrderPresender.setOrderStatus("3");
                        break;
                }
                // Clearing first drops the rows of the previous filter before the reload fills the
                // list.
                mAdapter.clear();
                refreshOrderTypeView();
            }
        });
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's positions run one ahead of the adapter's indices, so position - 1 is
                // used. A position of 0 is bumped to 1, so it opens the first order instead of
                // indexing -1.
                if (position==0)
                    position=1;
                ActivityIntentHelper.toPopularDateActivity(PopularOrderListActivity.this, mAdapter.getItem(position-1).getId());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from request REQ_BUY_POPULAR switches the filter back to all. This fires the change
        // listener and its reload only when another filter was selected.
        if (resultCode==RESULT_OK&&requestCode==ActivityIntentHelper.REQ_BUY_POPULAR)
            orderrg1.check(R.id.order_all);
    }

    private void refreshOrderTypeView() {
        // Disabling the filters stops another selection from starting a second reload while this
        // one runs; mQueryCallback turns them back on.
        loadingBar.setVisibility(View.VISIBLE);
        orderall.setEnabled(false);
        orderfinish.setEnabled(false);
        orderWait.setEnabled(false);
        orderStart.setEnabled(false);
        mAdapter.refleshAsync(mQueryCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_right:
                // Level-0 users only get a toast saying they must reach Lv1 to buy; everyone else
                // goes to the buy screen.
                if (UserHelper.isMyLv0()){
                    showToast("升级为Lv1慧员,可购买推广位",false);
                }else
                    ActivityIntentHelper.toBuyPopularActivity(PopularOrderListActivity.this);
                break;
        }
    }

}
