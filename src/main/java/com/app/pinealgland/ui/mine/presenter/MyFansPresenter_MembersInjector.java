/*
 * Sets the dataManager field of an existing MyFansPresenter from a DataManager provider, either
 * through the MembersInjector interface or through the static helper.
 */
package com.app.pinealgland.ui.mine.presenter;

import com.app.pinealgland.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFansPresenter_MembersInjector implements MembersInjector<MyFansPresenter> {
  private final Provider<DataManager> dataManagerProvider;

  public MyFansPresenter_MembersInjector(Provider<DataManager> dataManagerProvider) {  
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
  }

  public static MembersInjector<MyFansPresenter> create(Provider<DataManager> dataManagerProvider) {  
    return new MyFansPresenter_MembersInjector(dataManagerProvider);
  }

  @Override
  public void injectMembers(MyFansPresenter instance) {  
    // Null is rejected here with an explicit message; in the static injectDataManager below, a
    // null instance throws at the field write instead.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataManager = dataManagerProvider.get();
  }

  public static void injectDataManager(MyFansPresenter instance, Provider<DataManager> dataManagerProvider) {  
    instance.dataManager = dataManagerProvider.get();
  }
}
