/*
 * Shows a two-column pull-to-refresh grid whose data, adapter and refresh handling all come from
 * an injected LiveListActivityPresenter. setUpView binds views, injects the presenter and picks
 * the title from the intent's type extra. setUpData then attaches this screen to the presenter,
 * wires the presenter in as refresh listener and adapter source, and starts refreshing. onDestroy
 * detaches the presenter again.
 */
package com.app.pinealgland.ui.video.view;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.ui.base.core.RBaseActivity;
import com.app.pinealgland.ui.base.widgets.pull.DividerItemDecorationGridLayout;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.base.widgets.pull.layoutmanager.CustomGridLayoutManager;
import com.app.pinealgland.ui.video.presenter.LiveListActivityPresenter;

import javax.inject.Inject;

public class LiveListActivity extends RBaseActivity implements LiveListActivityView {
    /**
     * Intent extra key: TYPE_CLASS (also the default when the extra is absent) selects the
     * live-list title, and any other value selects the advance-list title.
     */
    public static final String PARAM_TYPE = "com.app.pinealgland.ui.video.view.LiveListActivity.PARAM_TYPE";
    public static final int TYPE_CLASS = 0;
    public static final int TYPE_ADVANCE = 1;
    /**
     * Used for both the divider decoration and the grid layout manager, so the two always agree on
     * the number of columns.
     */
    private static final int SPAN_SIZE = 2;
    @Bind(R.id.pullRecycler)
    PullRecycler pullRecycler;
    @Inject
    LiveListActivityPresenter mPresenter;

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_live_list, R.string.title_activity_live_list);
    }

    @Override
    protected void setUpView() {
        ButterKnife.bind(this);
        // mPresenter is null until this injection, so setUpData, which dereferences it, has to run
        // after setUpView.
        getActivityComponent().inject(this);
        if (getIntent() != null) {
            if (getIntent().getIntExtra(PARAM_TYPE, TYPE_CLASS) == TYPE_CLASS) {
                setUpTitle(R.string.title_activity_live_list);
            } else {
                setUpTitle(R.string.title_activity_advance_list);
            }
        }
    }

    @Override
    protected void setUpData() {
        // Attaches the view before the presenter is handed to the list as refresh listener and
        // adapter provider, so any callback it gets already has a view.
        mPresenter.attachView(this);
        pullRecycler.setRefreshListener(mPresenter);
        pullRecycler.addItemDecoration(new DividerItemDecorationGridLayout(getResources().getDimensionPixelSize(R.dimen.live_list_spacing_one_dp), SPAN_SIZE));
        pullRecycler.setLayoutManager(new CustomGridLayoutManager(this, SPAN_SIZE));
        pullRecycler.setAdapter(mPresenter.getAdapter());
        // Runs last, after the listener, decoration, layout manager and adapter are all in place.
        pullRecycler.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the presenter after the base class teardown.
        mPresenter.onDetachView();
    }

    @Override
    public void showEmptyData(boolean isShow) {

    }

    public PullRecycler getPullRecycler() {
        return pullRecycler;
    }

}
