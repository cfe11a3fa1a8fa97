/*
 * Fills AudioPlayService's eventPosterHelper field from a Dagger Provider. It can be used as an
 * instance through injectMembers or create, or through the static injectEventPosterHelper.
 */
package com.app.pinealgland.data.service;

import com.app.pinealgland.injection.util.EventPosterHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AudioPlayService_MembersInjector
    implements MembersInjector<AudioPlayService> {
  private final Provider<EventPosterHelper> eventPosterHelperProvider;
  public AudioPlayService_MembersInjector(
      Provider<EventPosterHelper> eventPosterHelperProvider) {
    // This check only runs when Java assertions are enabled; otherwise a null provider is accepted
    // here and fails later in injectMembers.
    assert eventPosterHelperProvider != null;
    this.eventPosterHelperProvider = eventPosterHelperProvider;
  }

  @Override
  public void injectMembers(AudioPlayService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so whether instances share a helper depends on the
    // provider's scope.
    instance.eventPosterHelper = eventPosterHelperProvider.get();
  }

  public static MembersInjector<AudioPlayService> create(Provider<EventPosterHelper> eventPosterHelperProvider) {
      return new AudioPlayService_MembersInjector(eventPosterHelperProvider);
  }

  /**
   * The static variant does not check instance for null, and with a null instance it fails on the
   * field write.
   */
  public static void injectEventPosterHelper(AudioPlayService instance, Provider<EventPosterHelper> eventPosterHelperProvider) {
    instance.eventPosterHelper = eventPosterHelperProvider.get();
  }
}
