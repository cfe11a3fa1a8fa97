/*
 * Dagger Factory for SystemMessageActivityPresenter. get pulls a DataManager, Activity, Bus and
 * adapter from their providers, passes them to the presenter's constructor and runs the
 * MembersInjector on the result. Each get returns a new presenter; whether its inputs are shared
 * depends on how each provider is scoped.
 */
package com.app.pinealgland.ui.communicate.presenter;

import android.app.Activity;

import com.app.pinealgland.data.DataManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SystemMessageActivityPresenter_Factory implements Factory<SystemMessageActivityPresenter> {
  private final MembersInjector<SystemMessageActivityPresenter>
      systemMessageActivityPresenterMembersInjector;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<Activity> activityProvider;
  private final Provider<Bus> busProvider;
  private final Provider<SystemMessageActivityAdapter> adapterProvider;

  public SystemMessageActivityPresenter_Factory(
      MembersInjector<SystemMessageActivityPresenter> systemMessageActivityPresenterMembersInjector,
      Provider<DataManager> dataManagerProvider,
      Provider<Activity> activityProvider,
      Provider<Bus> busProvider,
      Provider<SystemMessageActivityAdapter> adapterProvider) {
    // Null checks happen only with assertions enabled; otherwise a missing provider fails on the
    // first get.
    assert systemMessageActivityPresenterMembersInjector != null;
    this.systemMessageActivityPresenterMembersInjector = systemMessageActivityPresenterMembersInjector;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  @Override
  public SystemMessageActivityPresenter get() {
    // Argument order must match the presenter constructor: dataManager, activity, bus, adapter;
    // that constructor then casts the activity to SystemMessageActivity.
    return MembersInjectors.injectMembers(
        systemMessageActivityPresenterMembersInjector,
        new SystemMessageActivityPresenter(
            dataManagerProvider.get(),
            activityProvider.get(),
            busProvider.get(),
            adapterProvider.get()));
  }

  /**
   * Static way to build the factory, taking the same five arguments as the constructor.
   */
  public static Factory<SystemMessageActivityPresenter> create(
      MembersInjector<SystemMessageActivityPresenter> systemMessageActivityPresenterMembersInjector,
      Provider<DataManager> dataManagerProvider,
      Provider<Activity> activityProvider,
      Provider<Bus> busProvider,
      Provider<SystemMessageActivityAdapter> adapterProvider) {
    return new SystemMessageActivityPresenter_Factory(
        systemMessageActivityPresenterMembersInjector,
        dataManagerProvider,
        activityProvider,
        busProvider,
        adapterProvider);
  }
}
