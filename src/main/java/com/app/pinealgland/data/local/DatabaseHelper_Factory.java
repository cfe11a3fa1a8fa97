/*
 * Dagger factory. Each get() builds a new DatabaseHelper from whatever context the provider
 * returns at that moment, and get() itself caches nothing. The constructor's assert only runs when
 * Java assertions are enabled.
 */
package com.app.pinealgland.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseHelper_Factory implements Factory<DatabaseHelper> {
  private final Provider<Context> contextProvider;

  public DatabaseHelper_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseHelper get() {
    return new DatabaseHelper(contextProvider.get());
  }

  public static Factory<DatabaseHelper> create(Provider<Context> contextProvider) {
    return new DatabaseHelper_Factory(contextProvider);
  }
}
