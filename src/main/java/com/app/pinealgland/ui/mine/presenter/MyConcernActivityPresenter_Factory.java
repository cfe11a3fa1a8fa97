/*
 * Builds MyConcernActivityPresenter objects. get() takes a DataManager, an Activity and an adapter
 * from their providers and passes them to the constructor. It then hands the new object to the
 * members injector, which fills its @Inject fields before the object is returned. Every get() call
 * makes a new presenter; whether the dependencies are shared depends on the providers. create() is
 * a static wrapper around the constructor, and null arguments are rejected only by assertions,
 * which run only when assertions are enabled.
 */
package com.app.pinealgland.ui.mine.presenter;

import android.app.Activity;

import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageMyFollow;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MyConcernActivityPresenter_Factory implements Factory<MyConcernActivityPresenter> {
    private final MembersInjector<MyConcernActivityPresenter> myConcernActivityPresenterMembersInjector;
    private final Provider<DataManager> managerProvider;
    private final Provider<Activity> activityProvider;
    private final Provider<MyConcernAdapter<MessageMyFollow.ListBean>> adapterProvider;

    public MyConcernActivityPresenter_Factory(MembersInjector<MyConcernActivityPresenter> myConcernActivityPresenterMembersInjector, Provider<DataManager> managerProvider, Provider<Activity> activityProvider, Provider<MyConcernAdapter<MessageMyFollow.ListBean>> adapterProvider) {
        assert myConcernActivityPresenterMembersInjector != null;
        this.myConcernActivityPresenterMembersInjector = myConcernActivityPresenterMembersInjector;
        assert managerProvider != null;
        this.managerProvider = managerProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
    }

    @Override
    public MyConcernActivityPresenter get() {
        // Construction comes first and field injection second, so the adapter and manager values
        // set by the injector replace the ones the constructor assigned.
        return MembersInjectors.injectMembers(myConcernActivityPresenterMembersInjector, new MyConcernActivityPresenter(managerProvider.get(), activityProvider.get(), adapterProvider.get()));
    }

    public static Factory<MyConcernActivityPresenter> create(MembersInjector<MyConcernActivityPresenter> myConcernActivityPresenterMembersInjector, Provider<DataManager> managerProvider, Provider<Activity> activityProvider, Provider<MyConcernAdapter<MessageMyFollow.ListBean>> adapterProvider) {
        return new MyConcernActivityPresenter_Factory(myConcernActivityPresenterMembersInjector, managerProvider, activityProvider, adapterProvider);
    }
}
