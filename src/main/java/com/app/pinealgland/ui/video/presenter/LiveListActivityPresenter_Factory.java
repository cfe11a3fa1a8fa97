/*
 * Builds a LiveListActivityPresenter for Dagger. It calls the constructor with a DataManager and
 * an Activity taken from their providers, then passes the new instance through the members
 * injector. The providers are read afresh on each get call.
 */
package com.app.pinealgland.ui.video.presenter;

import android.app.Activity;

import com.app.pinealgland.data.DataManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class LiveListActivityPresenter_Factory implements Factory<LiveListActivityPresenter> {
  private final MembersInjector<LiveListActivityPresenter> liveListActivityPresenterMembersInjector;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<Activity> activityProvider;

  public LiveListActivityPresenter_Factory(
      MembersInjector<LiveListActivityPresenter> liveListActivityPresenterMembersInjector,
      Provider<DataManager> dataManagerProvider,
      Provider<Activity> activityProvider) {  
    // These checks take effect only when assertions are enabled.
    assert liveListActivityPresenterMembersInjector != null;
    this.liveListActivityPresenterMembersInjector = liveListActivityPresenterMembersInjector;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public LiveListActivityPresenter get() {  
    return MembersInjectors.injectMembers(
        liveListActivityPresenterMembersInjector, 
        new LiveListActivityPresenter(
            dataManagerProvider.get(), 
            activityProvider.get()));
  }

  /**
   * A static entry point that returns a new factory wrapping the given injector and providers.
   */
  public static Factory<LiveListActivityPresenter> create(
      MembersInjector<LiveListActivityPresenter> liveListActivityPresenterMembersInjector,
      Provider<DataManager> dataManagerProvider,
      Provider<Activity> activityProvider) {  
    return new LiveListActivityPresenter_Factory(
        liveListActivityPresenterMembersInjector, dataManagerProvider, activityProvider);
  }
}
