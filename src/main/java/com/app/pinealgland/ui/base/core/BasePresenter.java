package com.app.pinealgland.ui.base.core;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps the attached view and the presenter's Rx subscriptions. detachView unsubscribes them all,
 * so no callback reaches a view that has gone.
 */
public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {

    private V mMvpView;

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void attachView(V mvpView) {
        mMvpView = mvpView;
        // A presenter attached again after detachView gets a fresh container.
        if (mCompositeSubscription.isUnsubscribed()) {
            mCompositeSubscription = new CompositeSubscription();
        }
        onAttachView(mvpView);
    }

    @Override
    public void detachView() {
        onDetachView();
        mCompositeSubscription.unsubscribe();
        mMvpView = null;
    }

    public abstract void onAttachView(V mvpView);

    public abstract void onDetachView();

    protected V getMvpView() {
        return mMvpView;
    }

    protected void addToSubscriptions(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }
}
