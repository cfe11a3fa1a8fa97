/*
 * Fills VisitorListActivity's presenter from a Provider, via injectMembers or the static
 * injectPresenter. The static helper does not null-check the instance, so it fails at the field
 * write when given null. The provider is asked on each call, so its binding decides whether
 * presenters are shared.
 */
package com.app.pinealgland.ui.mine.view;

import com.app.pinealgland.ui.mine.presenter.VisitorListActivityPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VisitorListActivity_MembersInjector implements MembersInjector<VisitorListActivity> {
  private final Provider<VisitorListActivityPresenter> presenterProvider;

  public VisitorListActivity_MembersInjector(Provider<VisitorListActivityPresenter> presenterProvider) {  
    // Only enforced when Java assertions are enabled; otherwise a null provider fails at get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<VisitorListActivity> create(Provider<VisitorListActivityPresenter> presenterProvider) {  
      return new VisitorListActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(VisitorListActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(VisitorListActivity instance, Provider<VisitorListActivityPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
