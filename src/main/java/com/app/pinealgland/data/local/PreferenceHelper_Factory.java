/*
 * Dagger factory. Each get() builds a new PreferenceHelper, and so reopens the preferences handle,
 * from the context the provider returns. get() caches nothing, and the assert only runs when Java
 * assertions are enabled.
 */
package com.app.pinealgland.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferenceHelper_Factory implements Factory<PreferenceHelper> {
  private final Provider<Context> contextProvider;

  public PreferenceHelper_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PreferenceHelper get() {
    return new PreferenceHelper(contextProvider.get());
  }

  public static Factory<PreferenceHelper> create(Provider<Context> contextProvider) {
    return new PreferenceHelper_Factory(contextProvider);
  }
}
