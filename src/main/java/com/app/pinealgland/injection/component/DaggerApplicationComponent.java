/*
 * Wires the application's object graph from a single ApplicationModule. builder() returns a
 * Builder that must be given the module. build() passes it to the constructor, whose initialize
 * call creates every provider once, each from providers already assigned. The accessors and the
 * two inject methods only read these providers afterwards. EventPosterHelper is not cached, but
 * every instance wraps the one cached Bus, so all posters and eventBus() callers share a bus.
 */
package com.app.pinealgland.injection.component;

import android.app.Application;
import android.content.Context;

import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.DataManager_Factory;
import com.app.pinealgland.data.local.DatabaseHelper;
import com.app.pinealgland.data.local.DatabaseHelper_Factory;
import com.app.pinealgland.data.local.PreferenceHelper;
import com.app.pinealgland.data.local.PreferenceHelper_Factory;
import com.app.pinealgland.data.remote.FollowService;
import com.app.pinealgland.data.service.AudioPlayService;
import com.app.pinealgland.data.service.AudioPlayService_MembersInjector;
import com.app.pinealgland.injection.module.ApplicationModule;
import com.app.pinealgland.injection.module.ApplicationModule_ProvideApplicationFactory;
import com.app.pinealgland.injection.module.ApplicationModule_ProvideContextFactory;
import com.app.pinealgland.injection.module.ApplicationModule_ProvideEventBusFactory;
import com.app.pinealgland.injection.module.ApplicationModule_ProvideFollowServiceFactory;
import com.app.pinealgland.injection.util.EventPosterHelper;
import com.app.pinealgland.injection.util.EventPosterHelper_Factory;
import com.app.pinealgland.service.ReceiveMsgService;
import com.app.pinealgland.service.ReceiveMsgService_MembersInjector;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implementation of ApplicationComponent. The @Singleton bindings (Bus, FollowService,
 * PreferenceHelper, DatabaseHelper, DataManager) are wrapped in DoubleCheck, so one instance is shared for the life of this
 * component; everything else is created on each get().
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Bus> provideEventBusProvider;

  /**
   * Feeds both service injectors and DataManager.
   */
  private Provider<EventPosterHelper> eventPosterHelperProvider;

  /**
   * Sets the injected fields of an AudioPlayService that already exists; it never creates the
   * service.
   */
  private MembersInjector<AudioPlayService> audioPlayServiceMembersInjector;

  private MembersInjector<ReceiveMsgService> receiveMsgServiceMembersInjector;

  private Provider<Context> provideContextProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<FollowService> provideFollowServiceProvider;

  private Provider<PreferenceHelper> preferenceHelperProvider;

  private Provider<DatabaseHelper> databaseHelperProvider;

  private Provider<DataManager> dataManagerProvider;

  private DaggerApplicationComponent(Builder builder) {
    // Runs only with assertions enabled. The private constructor is reached only from
    // Builder.build, which passes itself.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is assigned before the line that passes it on, so the order matters.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // DoubleCheck calls the module's provideEventBus at most once and returns that Bus on every
    // later get.
    this.provideEventBusProvider =
        DoubleCheck.provider(ApplicationModule_ProvideEventBusFactory.create(builder.applicationModule));

    this.eventPosterHelperProvider = EventPosterHelper_Factory.create(provideEventBusProvider);

    this.audioPlayServiceMembersInjector =
        AudioPlayService_MembersInjector.create(eventPosterHelperProvider);

    this.receiveMsgServiceMembersInjector =
        ReceiveMsgService_MembersInjector.create(eventPosterHelperProvider);

    // Not cached, yet every get returns the same object, because the module hands back its stored
    // Application.
    this.provideContextProvider =
        ApplicationModule_ProvideContextFactory.create(builder.applicationModule);

    this.provideApplicationProvider =
        ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule);

    this.provideFollowServiceProvider =
        DoubleCheck.provider(ApplicationModule_ProvideFollowServiceFactory.create(builder.applicationModule));

    // PreferenceHelper and DatabaseHelper are each made once, from the application context.
    this.preferenceHelperProvider =
        DoubleCheck.provider(PreferenceHelper_Factory.create(provideContextProvider));

    this.databaseHelperProvider =
        DoubleCheck.provider(DatabaseHelper_Factory.create(provideContextProvider));

    // The first get builds FollowService, PreferenceHelper and DatabaseHelper if they do not exist
    // yet, then DataManager. Later gets return that same DataManager.
    this.dataManagerProvider =
        DoubleCheck.provider(
            DataManager_Factory.create(
                provideFollowServiceProvider,
                preferenceHelperProvider,
                databaseHelperProvider,
                eventPosterHelperProvider));
  }

  @Override
  public void inject(AudioPlayService audioPlayService) {
    audioPlayServiceMembersInjector.injectMembers(audioPlayService);
  }

  @Override
  public void inject(ReceiveMsgService receiveMsgService) {
    receiveMsgServiceMembersInjector.injectMembers(receiveMsgService);
  }

  @Override
  public Context context() {
    // Same object as application(), typed as Context.
    return provideContextProvider.get();
  }

  @Override
  public Application application() {
    return provideApplicationProvider.get();
  }

  @Override
  public DataManager dataManager() {
    return dataManagerProvider.get();
  }

  @Override
  public Bus eventBus() {
    // The same Bus that every EventPosterHelper wraps.
    return provideEventBusProvider.get();
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // A missing module fails here, before any provider exists.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects null at once with a NullPointerException rather than later at build time.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
