/*
 * Sets the @Inject dataManager field of a LiveListActivityPresenter from a provider. The factory
 * runs it on each instance it builds.
 */
package com.app.pinealgland.ui.video.presenter;

import com.app.pinealgland.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveListActivityPresenter_MembersInjector implements MembersInjector<LiveListActivityPresenter> {
  private final Provider<DataManager> dataManagerProvider;

  public LiveListActivityPresenter_MembersInjector(Provider<DataManager> dataManagerProvider) {  
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<LiveListActivityPresenter> create(Provider<DataManager> dataManagerProvider) {  
      return new LiveListActivityPresenter_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(LiveListActivityPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataManager = dataManagerProvider.get();
  }

  /**
   * Sets the field from the given provider, without the null check that injectMembers makes.
   */
  public static void injectDataManager(LiveListActivityPresenter instance, Provider<DataManager> dataManagerProvider) {
    instance.dataManager = dataManagerProvider.get();
  }
}
