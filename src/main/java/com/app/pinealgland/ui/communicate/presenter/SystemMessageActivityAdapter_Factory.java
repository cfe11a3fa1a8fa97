/*
 * Dagger Factory that builds a SystemMessageActivityAdapter from an Activity and a DataManager,
 * then passes it through a MembersInjector for its injected fields. Each get call asks both
 * providers again and returns a new adapter, so nothing is cached here.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.app.Activity;

import com.app.pinealgland.data.DataManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SystemMessageActivityAdapter_Factory implements Factory<SystemMessageActivityAdapter> {
  private final MembersInjector<SystemMessageActivityAdapter> systemMessageActivityAdapterMembersInjector;
  private final Provider<Activity> activityProvider;
  private final Provider<DataManager> dataManagerProvider;

  public SystemMessageActivityAdapter_Factory(
      MembersInjector<SystemMessageActivityAdapter> systemMessageActivityAdapterMembersInjector,
      Provider<Activity> activityProvider, Provider<DataManager> dataManagerProvider) {
    // These null checks run only when assertions are enabled; otherwise a null provider fails
    // later, inside get.
    assert systemMessageActivityAdapterMembersInjector != null;
    this.systemMessageActivityAdapterMembersInjector = systemMessageActivityAdapterMembersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public SystemMessageActivityAdapter get() {
    return MembersInjectors.injectMembers(
        systemMessageActivityAdapterMembersInjector,
        new SystemMessageActivityAdapter(activityProvider.get(), dataManagerProvider.get()));
  }

  /**
   * Static way to build the factory, taking the same three arguments as the constructor.
   */
  public static Factory<SystemMessageActivityAdapter> create(
      MembersInjector<SystemMessageActivityAdapter> systemMessageActivityAdapterMembersInjector,
      Provider<Activity> activityProvider, Provider<DataManager> dataManagerProvider) {
    return new SystemMessageActivityAdapter_Factory(
        systemMessageActivityAdapterMembersInjector, activityProvider, dataManagerProvider);
  }
}
