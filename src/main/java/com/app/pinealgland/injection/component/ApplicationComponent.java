package com.app.pinealgland.injection.component;

import android.app.Application;
import android.content.Context;

import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.service.AudioPlayService;
import com.app.pinealgland.injection.ApplicationContext;
import com.app.pinealgland.injection.module.ApplicationModule;
import com.app.pinealgland.service.ReceiveMsgService;
import com.squareup.otto.Bus;

import dagger.Component;

import javax.inject.Singleton;

/**
 * A component whose lifetime is the life of the application.
 */
@Singleton // Constraints this component to one-per-application or unscoped bindings.
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {
    void inject(AudioPlayService audioPlayService);
    void inject(ReceiveMsgService receiveMsgService);

    /**
     * These provision methods are the only app-wide bindings that dependent components such as
     * ActivityComponent can see. Removing one breaks the providers that call it.
     */
    @ApplicationContext Context context();
    Application application();
    DataManager dataManager();
    Bus eventBus();
}
