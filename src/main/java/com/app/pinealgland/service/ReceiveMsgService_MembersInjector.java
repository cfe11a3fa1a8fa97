/*
 * Sets ReceiveMsgService's eventPosterHelper field from a Provider. injectMembers and the static
 * injectEventPosterHelper both call get on the provider at injection time, so each injection takes
 * whatever instance the provider returns then.
 */
package com.app.pinealgland.service;

import com.app.pinealgland.injection.util.EventPosterHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReceiveMsgService_MembersInjector
    implements MembersInjector<ReceiveMsgService> {
  private final Provider<EventPosterHelper> eventPosterHelperProvider;
  public ReceiveMsgService_MembersInjector(
      Provider<EventPosterHelper> eventPosterHelperProvider) {
    // The assert runs only when Java assertions are enabled; otherwise a null provider goes
    // unnoticed until get is called.
    assert eventPosterHelperProvider != null;
    this.eventPosterHelperProvider = eventPosterHelperProvider;
  }

  @Override
  public void injectMembers(ReceiveMsgService instance) {
    // A null target is rejected with a message before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.eventPosterHelper = eventPosterHelperProvider.get();
  }

  public static MembersInjector<ReceiveMsgService> create(Provider<EventPosterHelper> eventPosterHelperProvider) {
      return new ReceiveMsgService_MembersInjector(eventPosterHelperProvider);
  }

  public static void injectEventPosterHelper(ReceiveMsgService instance, Provider<EventPosterHelper> eventPosterHelperProvider) {
    instance.eventPosterHelper = eventPosterHelperProvider.get();
  }
}
