/*
 * Shows a pull-to-refresh list whose adapter and refresh handling come from an injected presenter,
 * for a uid read from the launching intent, with an empty-state area swapped in on request.
 * setUpView binds the views; setUpData then injects and attaches the presenter, resolves the uid
 * and configures the list, and onDestroy detaches the presenter.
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
import com.app.pinealgland.ui.mine.presenter.MyFansPresenter;

import javax.inject.Inject;

public class MyFansActivity extends RBaseActivity implements MyFansView {

    @Bind(R.id.empty_fan_area)
    LinearLayout emptyFanArea;
    @Inject
    MyFansPresenter presenter;
    @Bind(R.id.pullRecycler)
    PullRecycler pullRecycler;

    /**
     * Intent extra key for the uid, prefixed with the class name to avoid clashing with other
     * extras.
     */
    private static final String PARAM_UID = "com.app.pinealgland.ui.mine.view.MyFansActivity.PARAM_UID";

    private String mUid;

    public static Intent newStartIntent(Context context, String uid) {
        Intent intent = new Intent(context, MyFansActivity.class);
        intent.putExtra(PARAM_UID, uid);
        return intent;
    }

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_my_fans, R.string.title_activity_my_fans);
    }

    @Override
    protected void setUpView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void setUpData() {
        // Has to precede attachView and getAdapter, as presenter is null until injected.
        getActivityComponent().inject(this);
        presenter.attachView(this);

        if (getIntent() != null) {
            mUid = getIntent().getStringExtra(PARAM_UID);
            // Covers both a missing extra and an empty string, falling back to Account's uid.
            if (TextUtils.isEmpty(mUid)) {
                mUid = Account.getInstance().getUid();
            }
        }

        pullRecycler.setRefreshListener(presenter);
        pullRecycler.setLayoutManager(new CustomLineaLayoutManager(this));
        pullRecycler.addItemDecoration(new DividerItemDecorationLinearLayout(this, LinearLayoutManager.VERTICAL));
        pullRecycler.setAdapter(presenter.getAdapter());
        // The pull gesture is enabled, and setRefreshing runs last, once the listener, layout
        // manager and adapter are set.
        pullRecycler.enablePullToRefresh(true);
        pullRecycler.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    public String getmUid() {
        return mUid;
    }

    public PullRecycler getPullRecycler() {
        return pullRecycler;
    }

    /**
     * Shows exactly one of the empty area and the list; GONE also releases the hidden view's
     * layout space.
     */
    @Override
    public void showEmptyData(boolean isShow) {
        if (isShow) {
            emptyFanArea.setVisibility(View.VISIBLE);
            pullRecycler.setVisibility(View.GONE);
        }else {
            emptyFanArea.setVisibility(View.GONE);
            pullRecycler.setVisibility(View.VISIBLE);
        }
    }
}
