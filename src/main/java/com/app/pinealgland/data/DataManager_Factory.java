/*
 * Dagger factory that builds DataManager from four providers. The providers are kept from
 * construction, and each get() asks every provider for a value and passes them to the DataManager
 * constructor in its declared order.
 */
package com.app.pinealgland.data;

import com.app.pinealgland.data.local.DatabaseHelper;
import com.app.pinealgland.data.local.PreferenceHelper;
import com.app.pinealgland.data.remote.FollowService;
import com.app.pinealgland.injection.util.EventPosterHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManager_Factory implements Factory<DataManager> {
  private final Provider<FollowService> mFollowServiceProvider;
  private final Provider<PreferenceHelper> preferenceHelperProvider;
  private final Provider<DatabaseHelper> databaseHelperProvider;
  private final Provider<EventPosterHelper> eventPosterHelperProvider;

  public DataManager_Factory(
          Provider<FollowService> mFollowServiceProvider,
          Provider<PreferenceHelper> preferenceHelperProvider,
          Provider<DatabaseHelper> databaseHelperProvider,
          Provider<EventPosterHelper> eventPosterHelperProvider) {
    // These assert checks run only when Java assertions are enabled; otherwise a null provider is
    // stored as is and fails with a NullPointerException on the first get().
    assert mFollowServiceProvider != null;
    this.mFollowServiceProvider = mFollowServiceProvider;
    assert preferenceHelperProvider != null;
    this.preferenceHelperProvider = preferenceHelperProvider;
    assert databaseHelperProvider != null;
    this.databaseHelperProvider = databaseHelperProvider;
    assert eventPosterHelperProvider != null;
    this.eventPosterHelperProvider = eventPosterHelperProvider;
  }

  @Override
  public DataManager get() {
    return new DataManager(
            mFollowServiceProvider.get(),
            preferenceHelperProvider.get(),
            databaseHelperProvider.get(),
            eventPosterHelperProvider.get());
  }

  /**
   * Static entry point that simply wraps the four providers in a new factory.
   */
  public static Factory<DataManager> create(
          Provider<FollowService> mFollowServiceProvider,
          Provider<PreferenceHelper> preferenceHelperProvider,
          Provider<DatabaseHelper> databaseHelperProvider,
          Provider<EventPosterHelper> eventPosterHelperProvider) {
    return new DataManager_Factory(
            mFollowServiceProvider, preferenceHelperProvider, databaseHelperProvider, eventPosterHelperProvider);
  }
}
