/*
 * Builds VisitorListActivityPresenter instances for Dagger: get() takes a DataManager and an
 * Activity from their providers, calls the presenter's constructor, then applies the members
 * injector and returns the result.
 */
package com.app.pinealgland.ui.mine.presenter;

import android.app.Activity;

import com.app.pinealgland.data.DataManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class VisitorListActivityPresenter_Factory implements Factory<VisitorListActivityPresenter> {
  private final MembersInjector<VisitorListActivityPresenter> visitorListActivityPresenterMembersInjector;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<Activity> activityProvider;

  public VisitorListActivityPresenter_Factory(MembersInjector<VisitorListActivityPresenter> visitorListActivityPresenterMembersInjector, Provider<DataManager> dataManagerProvider, Provider<Activity> activityProvider) {  
    // These asserts are checked only with assertions enabled; without them a null provider is
    // stored and first throws when get() calls it.
    assert visitorListActivityPresenterMembersInjector != null;
    this.visitorListActivityPresenterMembersInjector = visitorListActivityPresenterMembersInjector;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public VisitorListActivityPresenter get() {  
    // The providers are queried on each call, so every get() yields a new presenter with its own
    // new adapter and empty list, even if the providers hand back shared objects.
    return MembersInjectors.injectMembers(visitorListActivityPresenterMembersInjector, new VisitorListActivityPresenter(dataManagerProvider.get(), activityProvider.get()));
  }

  public static Factory<VisitorListActivityPresenter> create(MembersInjector<VisitorListActivityPresenter> visitorListActivityPresenterMembersInjector, Provider<DataManager> dataManagerProvider, Provider<Activity> activityProvider) {  
    return new VisitorListActivityPresenter_Factory(visitorListActivityPresenterMembersInjector, dataManagerProvider, activityProvider);
  }
}
