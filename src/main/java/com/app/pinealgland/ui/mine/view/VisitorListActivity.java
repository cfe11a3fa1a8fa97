/*
 * Shows a pull-to-refresh list, with loading more turned off, whose adapter and refresh handling
 * come from an injected presenter, for a uid read from the launching intent. setUpView binds the
 * views; setUpData resolves the uid, injects and attaches the presenter and configures the list.
 * showEmptyArea swaps the list for the empty area, and the presenter is detached in onDestroy.
 */
package com.app.pinealgland.ui.mine.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.ui.base.core.RBaseActivity;
import com.app.pinealgland.ui.base.widgets.pull.DividerItemDecorationLinearLayout;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.base.widgets.pull.layoutmanager.CustomLineaLayoutManager;
import com.app.pinealgland.ui.mine.presenter.VisitorListActivityPresenter;

import javax.inject.Inject;

public class VisitorListActivity extends RBaseActivity implements VisitorListActivityView {

    /**
     * Intent extra key for the uid; the class-name prefix keeps it apart from other extras.
     */
    private static final String PARAM_UID = "com.app.pinealgland.ui.mine.view.VisitorListActivity.PARAM_UID";

    @Inject
    VisitorListActivityPresenter presenter;

    @Bind(R.id.pullRecycler)
    PullRecycler pullRecycler;
    @Bind(R.id.empty_fan_area)
    LinearLayout emptyFanArea;
    private String mUid;


    public static Intent newStartIntent(Context context, String uid) {
        Intent intent = new Intent(context, VisitorListActivity.class);
        intent.putExtra(PARAM_UID, uid);
        return intent;
    }

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_visitor, R.string.title_activityvisitor);
    }

    @Override
    protected void setUpView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void setUpData() {
        if (getIntent() != null) {
            mUid = getIntent().getStringExtra(PARAM_UID);
            // A missing or empty extra falls back to Account's current uid; the uid is resolved
            // here before injection, since nothing in this block needs the presenter.
            if (TextUtils.isEmpty(mUid)) {
                mUid = Account.getInstance().getUid();
            }
        }

        // Injection must precede attachView and getAdapter below, because presenter is null until
        // then.
        getActivityComponent().inject(this);
        presenter.attachView(this);
        pullRecycler.enablePullToRefresh(true);
        pullRecycler.enableLoadMore(false);
        pullRecycler.setRefreshListener(presenter);
        pullRecycler.addItemDecoration(new DividerItemDecorationLinearLayout(this, LinearLayoutManager.VERTICAL));
        pullRecycler.setLayoutManager(new CustomLineaLayoutManager(this));
        pullRecycler.setAdapter(presenter.getAdapter());
        // Called last, after the listener, decoration, layout manager and adapter are all set.
        pullRecycler.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    /**
     * Shows exactly one of the list and the empty area; GONE also frees the hidden view's layout
     * space.
     */
    @Override
    public void showEmptyArea(boolean isShow) {

        if(isShow){
            pullRecycler.setVisibility(View.GONE);
            emptyFanArea.setVisibility(View.VISIBLE);
        }else{
            emptyFanArea.setVisibility(View.GONE);
            pullRecycler.setVisibility(View.VISIBLE);
        }

    }

    public String getmUID() {
        return mUid;
    }

    public PullRecycler getPullRecycler() {
        return pullRecycler;
    }
}
