/*
 * Builds MyFansPresenter instances for Dagger: each get() constructs a new presenter from a
 * DataManager and an Activity taken from their providers, then runs the members injector on it
 * before returning it. The static create method wires these three collaborators into a factory.
 */
package com.app.pinealgland.ui.mine.presenter;

import android.app.Activity;

import com.app.pinealgland.data.DataManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MyFansPresenter_Factory implements Factory<MyFansPresenter> {
  private final MembersInjector<MyFansPresenter> myFansPresenterMembersInjector;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<Activity> activityProvider;

  public MyFansPresenter_Factory(MembersInjector<MyFansPresenter> myFansPresenterMembersInjector, Provider<DataManager> dataManagerProvider, Provider<Activity> activityProvider) {  
    // These asserts run only when Java assertions are enabled; otherwise a null argument is stored
    // and throws a NullPointerException at its first use in get().
    assert myFansPresenterMembersInjector != null;
    this.myFansPresenterMembersInjector = myFansPresenterMembersInjector;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public MyFansPresenter get() {  
    return MembersInjectors.injectMembers(myFansPresenterMembersInjector, new MyFansPresenter(dataManagerProvider.get(), activityProvider.get()));
  }

  public static Factory<MyFansPresenter> create(MembersInjector<MyFansPresenter> myFansPresenterMembersInjector, Provider<DataManager> dataManagerProvider, Provider<Activity> activityProvider) {  
    return new MyFansPresenter_Factory(myFansPresenterMembersInjector, dataManagerProvider, activityProvider);
  }
}
