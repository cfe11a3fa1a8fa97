/*
 * Fills the injectable mContext field of an already constructed NewListenerFragmentPresenter from
 * an Activity provider.
 */
package com.app.pinealgland.ui.listener.presenter;

import android.app.Activity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewListenerFragmentPresenter_MembersInjector implements MembersInjector<NewListenerFragmentPresenter> {
  private final Provider<Activity> mContextProvider;

  public NewListenerFragmentPresenter_MembersInjector(Provider<Activity> mContextProvider) {  
    assert mContextProvider != null;
    this.mContextProvider = mContextProvider;
  }

  /**
   * Rejects a null instance with NullPointerException before reading the provider, then assigns
   * the provided Activity to mContext.
   */
  @Override
  public void injectMembers(NewListenerFragmentPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mContext = mContextProvider.get();  
  }

  public static MembersInjector<NewListenerFragmentPresenter> create(Provider<Activity> mContextProvider) {    return new NewListenerFragmentPresenter_MembersInjector(mContextProvider);  }

  /**
   * Same assignment as injectMembers but without the null check, so a null instance fails on the
   * field write.
   */
  public static void injectMContext(NewListenerFragmentPresenter instance, Provider<Activity> mContextProvider) {    instance.mContext = mContextProvider.get();  }
}
