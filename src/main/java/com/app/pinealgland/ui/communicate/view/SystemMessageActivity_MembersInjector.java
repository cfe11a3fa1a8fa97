/*
 * Sets the activity's bus and presenter fields from the two providers given to the constructor or
 * to create. injectMembers sets both, while injectBus and injectPresenter each set one field from
 * a provider passed in directly. Each get call supplies the value that is stored, so whether
 * instances are shared depends on the providers.
 */
package com.app.pinealgland.ui.communicate.view;

import com.app.pinealgland.ui.communicate.presenter.SystemMessageActivityPresenter;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SystemMessageActivity_MembersInjector implements MembersInjector<SystemMessageActivity> {
  private final Provider<SystemMessageActivityPresenter> presenterProvider;
  private final Provider<Bus> busProvider;

  public SystemMessageActivity_MembersInjector(
      Provider<SystemMessageActivityPresenter> presenterProvider, Provider<Bus> busProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider fails later,
    // at injection time.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<SystemMessageActivity> create(
      Provider<SystemMessageActivityPresenter> presenterProvider, Provider<Bus> busProvider) {
    return new SystemMessageActivity_MembersInjector(presenterProvider, busProvider);
  }

  @Override
  public void injectMembers(SystemMessageActivity instance) {
    // Rejects a null activity up front with a clear message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in declaration order: bus first, then the presenter.
    instance.bus = busProvider.get();
    instance.presenter = presenterProvider.get();
  }

  public static void injectBus(SystemMessageActivity instance, Provider<Bus> busProvider) {
    instance.bus = busProvider.get();
  }

  public static void injectPresenter(
      SystemMessageActivity instance, Provider<SystemMessageActivityPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
