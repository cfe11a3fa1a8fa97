/*
 * Lists groups in two tabs, not joined and joined, through an AllGroupAdapter that pages 20 at a
 * time by the type in STATE. It hands item clicks, dialog actions and list changes to
 * AllGroupPresenter, which calls back through the IAllGroupView methods implemented here. Every
 * onResume reloads the current tab. While a load runs, the list is hidden, a progress bar shows,
 * and tab switching is blocked through isClick until the query callback fires. A receiver
 * registered in onCreate and unregistered in onDestroy reacts to refresh, rename and quit
 * broadcasts by updating the adapter's list.
 */
package com.app.pinealgland.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.adapter.AllGroupAdapter;
import com.app.pinealgland.activity.presender.AllGroupPresenter;
import com.app.pinealgland.activity.presenter.ChatPresenter;
import com.app.pinealgland.activity.view.IAllGroupView;
import com.app.pinealgland.adapter.PageAdapter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.entity.GroupEntity;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

public class AllGroupActivity extends BaseActivity implements OnClickListener, IAllGroupView {
    /**
     * Holds NOTJOIN (2) or ALREADYJOIN (1); its string form is passed to the adapter as the list
     * type.
     */
    int STATE; //当前判断是浏览的全部群，还是你已加入的群。

    private LinearLayout llTitle;
    private PullToRefreshListView ptrListView;
    private TextView tvNotJoin;
    private TextView tvAlreadyJoin;
    private TextView tvNewBuildGroup;
    private ImageView ivBack;
    private ProgressBar loadingBar;
    private RelativeLayout searchArea;

    final int NOTJOIN = 2;
    final int ALREADYJOIN = 1;

    // 从支付回调
    private static int REQ_CODE_GROUP_PAID = 273;

    private AllGroupAdapter adapter;

    // 点击防抖
    private boolean isClick;

    private AllGroupPresenter mPresenter;

    private GroupBoardCast groupBoardCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_group);
        initImageLoader(this);
        // Starts on the not-joined tab; onCreate loads nothing itself because onResume runs next
        // and calls updateContent.
        STATE = NOTJOIN;
        isClick = true;
        initView();
        setListener();
        setPtrListView();
        // Created after the list setup, but it is only used from item clicks, dialogs, broadcasts
        // and onDestroy, which all come later.
        mPresenter = new AllGroupPresenter(this);
        registerGroupRefreshBoradcast();
    }

    public void registerGroupRefreshBoradcast() {
        IntentFilter intentFilter = new IntentFilter();
        groupBoardCast = new GroupBoardCast();
        intentFilter.addAction("refresh_group");
        intentFilter.addAction("renameGroup");
        intentFilter.addAction("quitGroup");
        registerReceiver(groupBoardCast, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current tab each time the screen comes to the front, including the first
        // showing after onCreate.
        updateContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.reset();
        unregisterReceiver(groupBoardCast);
    }

    private void setPtrListView() {
        // The adapter is created once with the initial state; queryData later switches its type
        // before each reload.
        adapter = new AllGroupAdapter(this, 20, String.valueOf(STATE));
        ptrListView.setAdapter(adapter);
    }

    private void setListener() {
        ivBack.setOnClickListener(this);
        tvAlreadyJoin.setOnClickListener(this);
        tvNotJoin.setOnClickListener(this);
        searchArea.setOnClickListener(this);
        tvNewBuildGroup.setOnClickListener(this);
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter, so the clicked position is
                // resolved against the same adapter the list view reports positions for.
                GroupEntity entity = (GroupEntity) parent.getAdapter().getItem(position);
                mPresenter.onClickItem(entity);
            }
        });
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        tvNotJoin = (TextView) findViewById(R.id.tv_not_join);
        tvNewBuildGroup = (TextView) findViewById(R.id.tv_new_build_group);
        tvAlreadyJoin = (TextView) findViewById(R.id.tv_already_join);
        searchArea = (RelativeLayout) findViewById(R.id.searchArea);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
    }

    /**
     * Hides the list and blocks tab taps, shows the pull-to-refresh indicator, sets the adapter
     * type to the current tab and starts the async load; mQueryCallback undoes the hiding.
     */
    private void queryData() {
        hideContent();
        ptrListView.setRefreshing();
        adapter.setType(String.valueOf(STATE));
        adapter.refleshAsync(mQueryCallback);
    }

    private void updateContent() {
        updateTopBtnStyle();
        queryData();
    }

    private void updateTopBtnStyle() {
        if (STATE == NOTJOIN) {
            tvAlreadyJoin.setTextColor(Color.parseColor("#ffffff"));
            tvNotJoin.setTextColor(Color.parseColor("#2abbb4"));
            llTitle.setBackgroundResource(R.drawable.check_songyu);
        } else if (STATE == ALREADYJOIN) {
            tvNotJoin.setTextColor(Color.parseColor("#ffffff"));
            tvAlreadyJoin.setTextColor(Color.parseColor("#2abbb4"));
            llTitle.setBackgroundResource(R.drawable.check_group);
        }
    }

    /**
     * Success and failure both restore the list and end the refresh, so isClick becomes true again
     * either way and the tabs never stay locked.
     */
    private PageAdapter.IQueryCallBack mQueryCallback = new PageAdapter.IQueryCallBack() {
        @Override
        public void onDataQuerySuccess(int size) {
            showContent();
            ptrListView.onRefreshComplete();
        }

        @Override
        public void onDataQueryFail(String msg) {
            showContent();
            ptrListView.onRefreshComplete();
        }
    };

    private void showContent() {
        isClick = true;
        loadingBar.setVisibility(View.INVISIBLE);
        ptrListView.setVisibility(View.VISIBLE);
    }

    private void hideContent() {
        isClick = false;
        loadingBar.setVisibility(View.VISIBLE);
        ptrListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Configures the shared ImageLoader: disk caching on, in-memory caching off for display,
     * RGB_565 bitmaps at 2 bytes per pixel, and a memory cache capped at 2 * 1024 * 1024 =
     * 2,097,152 bytes.
     */
    private void initImageLoader(Context context) {

        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options).memoryCacheSize(2 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_not_join:
                // Re-clicking the current tab does nothing.
                if (STATE != NOTJOIN && isClick) {
                    MobclickAgent.onEvent(this, "N_Message_Allgroups_out");
                    STATE = NOTJOIN;
                    updateContent();
                }
                break;
            case R.id.tv_already_join:
                if (STATE != ALREADYJOIN && isClick) {
                    MobclickAgent.onEvent(this, "N_Message_Allgroups_in");
                    STATE = ALREADYJOIN;
                    updateContent();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_new_build_group:
                MobclickAgent.onEvent(this, "N_Message_Newgroup");
                try {
                    // getIsV is parsed as an integer, and level 1 or higher may create a group. A
                    // null or non-numeric value throws, and the catch shows the same toast as a
                    // level that is too low.
                    if (Integer.parseInt(Account.getInstance().getIsV()) >= 1) {
                        startActivity(new Intent(this, NewBuildGroupActivity.class));
                    } else {
                        showToast("V1以上的倾听者才可以创建群组", false);
                    }
                } catch (Exception e) {
                    showToast("V1以上的倾听者才可以创建群组", false);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void toChatActivity(String id, String groupName, String isBlocking) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", id);
        intent.putExtra("groupName", groupName);
        intent.putExtra("chatType", ChatPresenter.CHATTYPE_GROUP);
        intent.putExtra("isBlocking", isBlocking);
        startActivity(intent);
    }

    @Override
    public void showTips(String msg) {
        showToast(msg, false);
    }

    @Override
    public void showApplyDialog(final GroupEntity entity) {
        // The presenter builds the dialog body for the "apply" case. The view is set after show(),
        // once the dialog's window exists, and its close and confirm buttons are wired here.
        final View view = mPresenter.setDialogView(this, "apply", entity);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter sends the application first, then the dialog closes whatever the
                // outcome.
                mPresenter.apply(entity);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showBuyDialog(final GroupEntity entity) {
        // Same dialog flow as showApplyDialog, but built for "buy"; confirm hands the activity and
        // group to the presenter's purchase step.
        final View view = mPresenter.setDialogView(this, "buy", entity);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        view.findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickBuy(AllGroupActivity.this, entity);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void toPayWayActivity(Intent intent) {
        ActivityIntentHelper.toPayWayActivity(this, intent, REQ_CODE_GROUP_PAID);
    }

    @Override
    public void refreshGroupList() {
        // The presenter updates the adapter's data, then notifyDataSetChanged redraws the rows.
        mPresenter.updateGroupList(adapter);
        adapter.notifyDataSetChanged();
    }

    class GroupBoardCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is checked on its own. A rename passes the group id from the
            // "renameGroup" extra and the new "name". A quit passes the "deleteGroupNo" extra, and
            // the presenter applies either change to the adapter's current list.
            if (intent.getAction().equals("refresh_group")) {
                refreshGroupList();
            }
            if (intent.getAction().equals("renameGroup")) {
                mPresenter.refreshGroupInfo(adapter.getList(), intent.getStringExtra("renameGroup"),
                        intent.getStringExtra("name"));
            }
            if (intent.getAction().equals("quitGroup")) {
                String groupNo = intent.getStringExtra("deleteGroupNo");
                mPresenter.deleteSuccess(groupNo, adapter.getList());
            }
        }
    }
}
