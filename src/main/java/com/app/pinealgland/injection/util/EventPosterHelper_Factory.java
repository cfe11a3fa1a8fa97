/*
 * Builds a new EventPosterHelper on every get(), passing it whatever Bus the given provider
 * returns at that moment. With the component's cached bus provider, every helper gets the same
 * Bus.
 */
package com.app.pinealgland.injection.util;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventPosterHelper_Factory implements Factory<EventPosterHelper> {
  private final Provider<Bus> busProvider;

  public EventPosterHelper_Factory(Provider<Bus> busProvider) {
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public EventPosterHelper get() {
    return new EventPosterHelper(busProvider.get());
  }

  public static Factory<EventPosterHelper> create(Provider<Bus> busProvider) {
    return new EventPosterHelper_Factory(busProvider);
  }
}
