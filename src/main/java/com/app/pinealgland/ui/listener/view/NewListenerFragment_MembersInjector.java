/*
 * Fills three fields of a NewListenerFragment from providers that this injector holds from
 * construction: the presenter, the event bus and an Activity. injectMembers sets all three in one
 * call, and each static helper sets one field from a provider the caller passes in. The fragment
 * must already exist before injection, and the fields hold nothing useful until it has run. A null
 * fragment throws, while null providers are caught only by assertions, which run only when Java
 * assertions are enabled.
 */
package com.app.pinealgland.ui.listener.view;

import android.app.Activity;

import com.app.pinealgland.ui.listener.presenter.NewListenerFragmentPresenter;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewListenerFragment_MembersInjector implements MembersInjector<NewListenerFragment> {
    private final Provider<NewListenerFragmentPresenter> mPresenterProvider;
    private final Provider<Bus> mBusProvider;
    private final Provider<Activity> mContextProvider;

    public NewListenerFragment_MembersInjector(Provider<NewListenerFragmentPresenter> mPresenterProvider, Provider<Bus> mBusProvider, Provider<Activity> mContextProvider) {
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
        assert mBusProvider != null;
        this.mBusProvider = mBusProvider;
        assert mContextProvider != null;
        this.mContextProvider = mContextProvider;
    }

    public static MembersInjector<NewListenerFragment> create(Provider<NewListenerFragmentPresenter> mPresenterProvider, Provider<Bus> mBusProvider, Provider<Activity> mContextProvider) {
        return new NewListenerFragment_MembersInjector(mPresenterProvider, mBusProvider, mContextProvider);
    }

    @Override
    public void injectMembers(NewListenerFragment instance) {
        // Refuses a null fragment with an explicit message before any provider is asked for a
        // value.
        if (instance == null) throw new NullPointerException("Cannot inject members into a null reference");
        // Each field takes whatever its provider returns on this call, and no assignment depends
        // on another.
        instance.mPresenter = this.mPresenterProvider.get();
        instance.mBus = this.mBusProvider.get();
        instance.mContext = this.mContextProvider.get();
    }

    /**
     * Sets only the presenter and leaves the bus and Activity as they were; the two helpers below
     * follow the same pattern for their own field.
     */
    public static void injectMPresenter(NewListenerFragment instance, Provider<NewListenerFragmentPresenter> mPresenterProvider) {
        instance.mPresenter = mPresenterProvider.get();
    }

    public static void injectMBus(NewListenerFragment instance, Provider<Bus> mBusProvider) {
        instance.mBus = mBusProvider.get();
    }

    public static void injectMContext(NewListenerFragment instance, Provider<Activity> mContextProvider) {
        instance.mContext = mContextProvider.get();
    }
}
