/*
 * Creates NewListenerFragmentPresenter instances for dependency injection. Each get call builds a
 * new presenter from the current DataManager and Activity providers. It then hands the presenter
 * to the members injector, so its injected fields are set before it is returned.
 */
package com.app.pinealgland.ui.listener.presenter;

import android.app.Activity;

import com.app.pinealgland.data.DataManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class NewListenerFragmentPresenter_Factory implements Factory<NewListenerFragmentPresenter> {
  private final MembersInjector<NewListenerFragmentPresenter> newListenerFragmentPresenterMembersInjector;
  private final Provider<DataManager> dataManagerProvider;
  private final Provider<Activity> activityProvider;

  /**
   * The null checks are Java asserts, so they run only when assertions are enabled; otherwise a
   * null argument fails later, when get is called.
   */
  public NewListenerFragmentPresenter_Factory(MembersInjector<NewListenerFragmentPresenter> newListenerFragmentPresenterMembersInjector, Provider<DataManager> dataManagerProvider, Provider<Activity> activityProvider) {  
    assert newListenerFragmentPresenterMembersInjector != null;
    this.newListenerFragmentPresenterMembersInjector = newListenerFragmentPresenterMembersInjector;  
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;  
    assert activityProvider != null;
    this.activityProvider = activityProvider;  
  }

  @Override
  public NewListenerFragmentPresenter get() {  
    return MembersInjectors.injectMembers(
      newListenerFragmentPresenterMembersInjector, new NewListenerFragmentPresenter(dataManagerProvider.get(), activityProvider.get())
    );  
  }

  /**
   * Static entry point that wraps the three arguments in a new factory.
   */
  public static Factory<NewListenerFragmentPresenter> create(MembersInjector<NewListenerFragmentPresenter> newListenerFragmentPresenterMembersInjector, Provider<DataManager> dataManagerProvider, Provider<Activity> activityProvider) {    return new NewListenerFragmentPresenter_Factory(newListenerFragmentPresenterMembersInjector, dataManagerProvider, activityProvider);  }
}
