/*
 * Creates MyConcernAdapter objects for any ListBean subtype T. get() takes an Activity from its
 * provider, constructs the adapter, and lets the members injector fill its fields before returning
 * it. Every call returns a new adapter. create() is a static shortcut to the constructor, and
 * assertions reject null arguments only when they are enabled.
 */
package com.app.pinealgland.ui.mine.presenter;

import android.app.Activity;

import com.app.pinealgland.data.entity.MessageMyFollow;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MyConcernAdapter_Factory<T extends MessageMyFollow.ListBean> implements Factory<MyConcernAdapter<T>> {
    private final MembersInjector<MyConcernAdapter<T>> myConcernAdapterMembersInjector;
    private final Provider<Activity> contextProvider;

    public MyConcernAdapter_Factory(MembersInjector<MyConcernAdapter<T>> myConcernAdapterMembersInjector, Provider<Activity> contextProvider) {
        assert myConcernAdapterMembersInjector != null;
        this.myConcernAdapterMembersInjector = myConcernAdapterMembersInjector;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    @Override
    public MyConcernAdapter<T> get() {
        // The diamond takes T from this factory's own type parameter.
        return MembersInjectors.injectMembers(myConcernAdapterMembersInjector, new MyConcernAdapter<>(contextProvider.get()));
    }

    public static <T extends MessageMyFollow.ListBean> Factory<MyConcernAdapter<T>> create(MembersInjector<MyConcernAdapter<T>> myConcernAdapterMembersInjector, Provider<Activity> contextProvider) {
        return new MyConcernAdapter_Factory<T>(myConcernAdapterMembersInjector, contextProvider);
    }
}
