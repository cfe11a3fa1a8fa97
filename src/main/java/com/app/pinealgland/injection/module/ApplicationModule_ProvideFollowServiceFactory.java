/*
 * Supplies FollowService for dependency injection by delegating each get to
 * ApplicationModule.provideFollowService; create wraps a module in this Factory.
 */
package com.app.pinealgland.injection.module;

import com.app.pinealgland.data.remote.FollowService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideFollowServiceFactory
        implements Factory<FollowService> {
    private final ApplicationModule module;

    public ApplicationModule_ProvideFollowServiceFactory(ApplicationModule module) {

        assert module != null;
        this.module = module;
    }

    @Override
    public FollowService get() {
        // Calls the module anew on each get with no caching here, and a null result throws
        // NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.provideFollowService(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<FollowService> create(ApplicationModule module) {
        return new ApplicationModule_ProvideFollowServiceFactory(module);
    }
}
