/*
 * Fills MyConcernActivity's mPresenter from a Provider, via injectMembers or the static
 * injectMPresenter helper, which skips the null check on the instance. Each call asks the provider
 * again, so whether the presenter is new or shared depends on its binding.
 */
package com.app.pinealgland.ui.mine.view;

import com.app.pinealgland.ui.mine.presenter.MyConcernActivityPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyConcernActivity_MembersInjector implements MembersInjector<MyConcernActivity> {
  private final Provider<MyConcernActivityPresenter> mPresenterProvider;

  public MyConcernActivity_MembersInjector(Provider<MyConcernActivityPresenter> mPresenterProvider) {  
    // Checked only when Java assertions are enabled; otherwise a null provider fails at the first
    // get.
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<MyConcernActivity> create(Provider<MyConcernActivityPresenter> mPresenterProvider) {  
      return new MyConcernActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(MyConcernActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
  }

  public static void injectMPresenter(MyConcernActivity instance, Provider<MyConcernActivityPresenter> mPresenterProvider) {
    instance.mPresenter = mPresenterProvider.get();
  }
}
