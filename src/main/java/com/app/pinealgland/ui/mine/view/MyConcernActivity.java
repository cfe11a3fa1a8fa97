/*
 * Shows a list whose adapter and refresh handling come from an injected presenter, for a uid read
 * from the launching intent, and swaps in an empty-state area when told to. setUpView binds the
 * views, then setUpData injects and attaches the presenter, resolves the uid and configures the
 * list before calling setRefreshing. The presenter is detached in onDestroy.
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
import com.app.pinealgland.ui.mine.presenter.MyConcernActivityPresenter;

import javax.inject.Inject;

public class MyConcernActivity extends RBaseActivity implements MyConcernActivityView{

    @Bind(R.id.pullRecycler)
    PullRecycler pullRecycler;
    @Bind(R.id.empty_focus_area)
    LinearLayout emptyFocusArea;
    @Inject MyConcernActivityPresenter mPresenter;

    private String mUid;
    /**
     * Extra key for the uid; the class-name prefix keeps it apart from other extras in the same
     * intent.
     */
    private static final String PARAM_UID = "com.app.pinealgland.ui.mine.view.MyConcernActivity.PARAM_UID";

    /**
     * A null or empty uid is accepted; setUpData then substitutes Account's current uid.
     */
    public static Intent newStartIntent(Context context, String uid) {
        Intent intent = new Intent(context, MyConcernActivity.class);
        intent.putExtra(PARAM_UID, uid);
        return intent;
    }

    @Override
    public final void setUpContentView() {
        setContentView(R.layout.activity_my_concern, R.string.title_activity_myconcern);
    }

    @Override
    public final void setUpView() {
        ButterKnife.bind(this);
    }

    @Override
    public final void setUpData() {
        // Must run before attachView and getAdapter below, since mPresenter is null until
        // injected; pullRecycler must already be bound by setUpView.
        getActivityComponent().inject(this);
        mPresenter.attachView(this);

        if (getIntent() != null) {
            mUid = getIntent().getStringExtra(PARAM_UID);
            if (TextUtils.isEmpty(mUid)) {
                mUid = Account.getInstance().getUid();
            }
        }

        pullRecycler.setRefreshListener(mPresenter);
        pullRecycler.setLayoutManager(new CustomLineaLayoutManager(this));
        pullRecycler.addItemDecoration(new DividerItemDecorationLinearLayout(this, LinearLayoutManager.VERTICAL));
        pullRecycler.setAdapter(mPresenter.getAdapter());
        // The pull gesture is off here; setRefreshing comes last, once the listener, layout
        // manager and adapter are set.
        pullRecycler.enablePullToRefresh(false);
        pullRecycler.setRefreshing();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    public final String getmUid() {
        return mUid;
    }

    public final PullRecycler getPullRecycler() {
        return pullRecycler;
    }

    /**
     * Keeps exactly one of the list and the empty area visible; GONE also frees the hidden one's
     * layout space.
     */
    @Override
    public final void showEmptyData(boolean isShow) {
        if (isShow) {
            pullRecycler.setVisibility(View.GONE);
            emptyFocusArea.setVisibility(View.VISIBLE);
        }else {
            emptyFocusArea.setVisibility(View.GONE);
            pullRecycler.setVisibility(View.VISIBLE);
        }
    }

    public final MyConcernActivityPresenter getmPresenter() {
        return mPresenter;
    }
}
