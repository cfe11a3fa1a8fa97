/*
 * Screen that shows system messages in a PullRecycler whose data and refresh handling come from an
 * injected presenter. setUpData runs injection first, then registers on the event bus, attaches
 * itself to the presenter and wires the recycler to the presenter's adapter and refresh listener.
 * onDestroy undoes the attach and the bus registration.
 */
package com.app.pinealgland.ui.communicate.view;

import android.content.Context;
import android.content.Intent;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.app.pinealgland.R;
import com.app.pinealgland.ui.base.core.RBaseActivity;
import com.app.pinealgland.ui.base.widgets.pull.PullRecycler;
import com.app.pinealgland.ui.base.widgets.pull.layoutmanager.CustomLineaLayoutManager;
import com.app.pinealgland.ui.communicate.presenter.SystemMessageActivityPresenter;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class SystemMessageActivity extends RBaseActivity implements SystemMessageActivityView{

    public static final String PARAM_CHAT_UID = "com.app.pinealgland.ui.communicate.view.SystemMessageActivity.PARAM_UID";

    @Bind(R.id.pullRecycler)
    PullRecycler pullRecycler;

    @Inject
    Bus bus;

    @Inject
    SystemMessageActivityPresenter presenter;

    /**
     * Builds the launch intent and stores the chat uid under PARAM_CHAT_UID.
     */
    public static Intent getStartIntent(Context context, String chatUID){
        Intent intent = new Intent(context, SystemMessageActivity.class);
        intent.putExtra(PARAM_CHAT_UID, chatUID);
        return intent;
    }

    @Override
    protected void setUpContentView() {
        setContentView(R.layout.activity_system_message, R.string.title_activity_system_message);
    }

    @Override
    protected void setUpView() {
        ButterKnife.bind(this);
    }

    @Override
    protected void setUpData() {
        // Injection must run before the bus and presenter are used, since both fields stay null
        // until it does.
        getActivityComponent().inject(this);
        bus.register(this);

        presenter.attachView(this);
        pullRecycler.setRefreshListener(presenter);
        pullRecycler.setLayoutManager(new CustomLineaLayoutManager(this));
        pullRecycler.setAdapter(presenter.getAdapter());
        // Pull-to-refresh, load-more and the refresh animation are switched off, so the
        // setRefreshing call below is the one refresh this screen starts itself.
        pullRecycler.enablePullToRefresh(false);
        pullRecycler.enableLoadMore(false);
        pullRecycler.setRefreshAnimation(false);
        pullRecycler.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        bus.unregister(this);
    }

    public PullRecycler getPullRecycler() {
        return pullRecycler;
    }

    public SystemMessageActivityPresenter getPresenter() {
        return presenter;
    }
}
