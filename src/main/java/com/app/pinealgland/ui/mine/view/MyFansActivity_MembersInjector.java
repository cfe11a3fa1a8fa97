/*
 * Fills MyFansActivity's presenter from a Provider, via injectMembers or the static
 * injectPresenter, which does not null-check the instance. The provider is asked on every call, so
 * its binding decides whether presenters are shared.
 */
package com.app.pinealgland.ui.mine.view;

import com.app.pinealgland.ui.mine.presenter.MyFansPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFansActivity_MembersInjector implements MembersInjector<MyFansActivity> {
  private final Provider<MyFansPresenter> presenterProvider;

  public MyFansActivity_MembersInjector(Provider<MyFansPresenter> presenterProvider) {  
    // Enforced only when Java assertions are on; otherwise a null provider fails at get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MyFansActivity> create(Provider<MyFansPresenter> presenterProvider) {  
      return new MyFansActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MyFansActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(MyFansActivity instance, Provider<MyFansPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
