/*
 * Provides one Application to callers asking for it either as Application or as
 * @ApplicationContext Context, plus an Otto Bus and a FollowService marked @Singleton.
 */
package com.app.pinealgland.injection.module;

import android.app.Application;
import android.content.Context;

import com.app.pinealgland.data.remote.FollowService;
import com.app.pinealgland.injection.ApplicationContext;
import com.squareup.otto.Bus;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provide application-level dependencies.
 */
@Module
public class ApplicationModule {
    protected final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    @ApplicationContext
    Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    Bus provideEventBus() {
        // Makes a new Bus on each call; a single shared bus relies on the component caching this
        // binding.
        return new Bus();
    }

    @Provides
    @Singleton
    FollowService provideFollowService() {
        return FollowService.Creator.newFollowService();
    }
}
