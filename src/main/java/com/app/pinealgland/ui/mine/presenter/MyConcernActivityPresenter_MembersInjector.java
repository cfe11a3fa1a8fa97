/*
 * Assigns the adapter and DataManager fields of an existing MyConcernActivityPresenter from two
 * providers. injectMembers sets both in one call, and injectAdapter and injectManager each set one
 * from a provider the caller passes in. The factory runs this after the constructor, so these are
 * the values the presenter ends up holding.
 */
package com.app.pinealgland.ui.mine.presenter;

import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageMyFollow;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyConcernActivityPresenter_MembersInjector implements MembersInjector<MyConcernActivityPresenter> {
    private final Provider<MyConcernAdapter<MessageMyFollow.ListBean>> adapterProvider;
    private final Provider<DataManager> managerProvider;

    /**
     * Null providers are stopped here only when assertions are enabled; otherwise a null shows up
     * later as a NullPointerException in injectMembers.
     */
    public MyConcernActivityPresenter_MembersInjector(Provider<MyConcernAdapter<MessageMyFollow.ListBean>> adapterProvider, Provider<DataManager> managerProvider) {
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
        assert managerProvider != null;
        this.managerProvider = managerProvider;
    }

    public static MembersInjector<MyConcernActivityPresenter> create(Provider<MyConcernAdapter<MessageMyFollow.ListBean>> adapterProvider, Provider<DataManager> managerProvider) {
        return new MyConcernActivityPresenter_MembersInjector(adapterProvider, managerProvider);
    }

    @Override
    public void injectMembers(MyConcernActivityPresenter instance) {
        // Refuses a null presenter before either provider is asked for a value.
        if (instance == null) throw new NullPointerException("Cannot inject members into a null reference");
        instance.adapter = this.adapterProvider.get();
        instance.manager = this.managerProvider.get();
    }

    public static void injectAdapter(MyConcernActivityPresenter instance, Provider<MyConcernAdapter<MessageMyFollow.ListBean>> adapterProvider) {
        instance.adapter = adapterProvider.get();
    }

    public static void injectManager(MyConcernActivityPresenter instance, Provider<DataManager> managerProvider) {
        instance.manager = managerProvider.get();
    }
}
