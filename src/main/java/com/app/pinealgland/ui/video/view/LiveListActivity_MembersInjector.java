/*
 * Implements Dagger's MembersInjector for LiveListActivity by filling its mPresenter field from a
 * Provider. Each injection calls get() once, so the provider's own scoping decides whether
 * activities share a presenter.
 */
package com.app.pinealgland.ui.video.view;

import com.app.pinealgland.ui.video.presenter.LiveListActivityPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveListActivity_MembersInjector implements MembersInjector<LiveListActivity> {
  private final Provider<LiveListActivityPresenter> mPresenterProvider;

  public LiveListActivity_MembersInjector(
      Provider<LiveListActivityPresenter> mPresenterProvider) {
    // The assert only fires when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later, at get().
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<LiveListActivity> create(
      Provider<LiveListActivityPresenter> mPresenterProvider) {
    return new LiveListActivity_MembersInjector(mPresenterProvider);
  }

  @Override
  public void injectMembers(LiveListActivity instance) {
    if (instance == null) {
      // A null activity is rejected up front, before the provider is asked for anything.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
  }

  /**
   * Static form of the same assignment, with no null check on instance.
   */
  public static void injectMPresenter(
      LiveListActivity instance, Provider<LiveListActivityPresenter> mPresenterProvider) {
    instance.mPresenter = mPresenterProvider.get();
  }
}
