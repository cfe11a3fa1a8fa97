/*
 * Declares the activity-level Dagger component: each inject method fills the injected fields of
 * one screen or fragment, using ActivityModule plus the bindings that ApplicationComponent
 * exposes. DaggerActivityComponent implements it.
 */
package com.app.pinealgland.injection.component;

import com.app.pinealgland.injection.PerActivity;
import com.app.pinealgland.injection.module.ActivityModule;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.app.pinealgland.ui.listener.view.NewListenerFragment;
import com.app.pinealgland.ui.mine.view.MyConcernActivity;
import com.app.pinealgland.ui.mine.view.MyFansActivity;
import com.app.pinealgland.ui.mine.view.VisitorListActivity;
import com.app.pinealgland.ui.video.view.LiveListActivity;

import dagger.Component;

/**
 * With ApplicationComponent as a dependency, only what it exposes through provision methods, such
 * as DataManager and Bus, can be injected here.
 */
@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {

    void inject(MyConcernActivity myConcernActivity);

    void inject(MyFansActivity activity);

    void inject(VisitorListActivity activity);

    void inject(NewListenerFragment fragment);

    void inject(LiveListActivity activity);

    void inject(SystemMessageActivity activity);
}
