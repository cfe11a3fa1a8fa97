/*
 * Wires the activity-level object graph by chaining Dagger factories and members injectors. A
 * Builder collects an ActivityModule and the parent ApplicationComponent, and build() passes it to
 * the constructor, which runs initialize once. initialize assigns each provider in dependency
 * order so later factories can capture earlier ones: the Activity comes from the module, while
 * DataManager and Bus are pulled from the parent component on each get(). Every inject method then
 * hands its target to one prebuilt members injector, which gets the matching presenter from that
 * chain and sets the target's fields.
 */
package com.app.pinealgland.injection.component;

import android.app.Activity;

import com.app.pinealgland.data.DataManager;
import com.app.pinealgland.data.entity.MessageMyFollow;
import com.app.pinealgland.injection.module.ActivityModule;
import com.app.pinealgland.injection.module.ActivityModule_ProvideActivityFactory;
import com.app.pinealgland.ui.communicate.presenter.SystemMessageActivityAdapter;
import com.app.pinealgland.ui.communicate.presenter.SystemMessageActivityAdapter_Factory;
import com.app.pinealgland.ui.communicate.presenter.SystemMessageActivityPresenter;
import com.app.pinealgland.ui.communicate.presenter.SystemMessageActivityPresenter_Factory;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity;
import com.app.pinealgland.ui.communicate.view.SystemMessageActivity_MembersInjector;
import com.app.pinealgland.ui.listener.presenter.NewListenerFragmentPresenter;
import com.app.pinealgland.ui.listener.presenter.NewListenerFragmentPresenter_Factory;
import com.app.pinealgland.ui.listener.presenter.NewListenerFragmentPresenter_MembersInjector;
import com.app.pinealgland.ui.listener.view.NewListenerFragment;
import com.app.pinealgland.ui.listener.view.NewListenerFragment_MembersInjector;
import com.app.pinealgland.ui.mine.presenter.MyConcernActivityPresenter;
import com.app.pinealgland.ui.mine.presenter.MyConcernActivityPresenter_Factory;
import com.app.pinealgland.ui.mine.presenter.MyConcernActivityPresenter_MembersInjector;
import com.app.pinealgland.ui.mine.presenter.MyConcernAdapter;
import com.app.pinealgland.ui.mine.presenter.MyConcernAdapter_Factory;
import com.app.pinealgland.ui.mine.presenter.MyFansPresenter;
import com.app.pinealgland.ui.mine.presenter.MyFansPresenter_Factory;
import com.app.pinealgland.ui.mine.presenter.MyFansPresenter_MembersInjector;
import com.app.pinealgland.ui.mine.presenter.VisitorListActivityPresenter;
import com.app.pinealgland.ui.mine.presenter.VisitorListActivityPresenter_Factory;
import com.app.pinealgland.ui.mine.view.MyConcernActivity;
import com.app.pinealgland.ui.mine.view.MyConcernActivity_MembersInjector;
import com.app.pinealgland.ui.mine.view.MyFansActivity;
import com.app.pinealgland.ui.mine.view.MyFansActivity_MembersInjector;
import com.app.pinealgland.ui.mine.view.VisitorListActivity;
import com.app.pinealgland.ui.mine.view.VisitorListActivity_MembersInjector;
import com.app.pinealgland.ui.video.presenter.LiveListActivityPresenter;
import com.app.pinealgland.ui.video.presenter.LiveListActivityPresenter_Factory;
import com.app.pinealgland.ui.video.presenter.LiveListActivityPresenter_MembersInjector;
import com.app.pinealgland.ui.video.view.LiveListActivity;
import com.app.pinealgland.ui.video.view.LiveListActivity_MembersInjector;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Feeds the Activity from the module into most of the presenter and adapter factories below.
   */
  private Provider<Activity> provideActivityProvider;

  private Provider<MyConcernAdapter<MessageMyFollow.ListBean>> myConcernAdapterProvider;

  private Provider<DataManager> dataManagerProvider;

  private MembersInjector<MyConcernActivityPresenter> myConcernActivityPresenterMembersInjector;

  private Provider<MyConcernActivityPresenter> myConcernActivityPresenterProvider;

  private MembersInjector<MyConcernActivity> myConcernActivityMembersInjector;

  private MembersInjector<MyFansPresenter> myFansPresenterMembersInjector;

  private Provider<MyFansPresenter> myFansPresenterProvider;

  private MembersInjector<MyFansActivity> myFansActivityMembersInjector;

  private Provider<VisitorListActivityPresenter> visitorListActivityPresenterProvider;

  private MembersInjector<VisitorListActivity> visitorListActivityMembersInjector;

  private MembersInjector<NewListenerFragmentPresenter> newListenerFragmentPresenterMembersInjector;

  private Provider<NewListenerFragmentPresenter> newListenerFragmentPresenterProvider;

  private Provider<Bus> eventBusProvider;

  private MembersInjector<NewListenerFragment> newListenerFragmentMembersInjector;

  private MembersInjector<LiveListActivityPresenter> liveListActivityPresenterMembersInjector;

  private Provider<LiveListActivityPresenter> liveListActivityPresenterProvider;

  private MembersInjector<LiveListActivity> liveListActivityMembersInjector;

  private Provider<SystemMessageActivityAdapter> systemMessageActivityAdapterProvider;

  private Provider<SystemMessageActivityPresenter> systemMessageActivityPresenterProvider;

  private MembersInjector<SystemMessageActivity> systemMessageActivityMembersInjector;

  /**
   * Only build() calls this, after it has checked both dependencies, so the assert restates that
   * and runs only when assertions are enabled.
   */
  private DaggerActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point: set both dependencies on the returned Builder, then call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: create() receives each field's value at the moment it is called, so a provider
   * must be assigned before any later factory that takes it; moving myConcernAdapterProvider below
   * the presenter factory, for instance, would hand that factory null.
   */
  private void initialize(final Builder builder) {

    // Reads builder.activityModule, which build() has already ensured is non-null.
    this.provideActivityProvider = ActivityModule_ProvideActivityFactory.create(builder.activityModule);

    // The adapter gets a no-op members injector, so it only receives its constructor argument; the
    // raw Provider cast bridges a generic type mismatch, with the unchecked warning silenced at
    // class level.
    this.myConcernAdapterProvider = MyConcernAdapter_Factory.create(
        MembersInjectors.<MyConcernAdapter<MessageMyFollow.ListBean>>noOp(),
        (Provider) provideActivityProvider);

    // Forwards each get() to the parent component's dataManager(); Preconditions.checkNotNull
    // throws a NullPointerException with this message if the parent returns null, because that
    // method is not marked @Nullable.
    this.dataManagerProvider =
        new Factory<DataManager>() {
          // Captured once when the factory is created, so later changes to the builder do not
          // reach it.
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public DataManager get() {
            return Preconditions.checkNotNull(
                applicationComponent.dataManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // After construction, the presenter's injected fields receive the adapter and the DataManager.
    this.myConcernActivityPresenterMembersInjector =
        MyConcernActivityPresenter_MembersInjector.create(myConcernAdapterProvider, dataManagerProvider);

    // The constructor takes DataManager, Activity and adapter, and the members injector above then
    // fills the remaining fields of the new instance.
    this.myConcernActivityPresenterProvider = MyConcernActivityPresenter_Factory.create(
        myConcernActivityPresenterMembersInjector,
        dataManagerProvider,
        (Provider) provideActivityProvider,
        (Provider) myConcernAdapterProvider);

    // Each injection of MyConcernActivity asks this provider for its presenter.
    this.myConcernActivityMembersInjector =
        MyConcernActivity_MembersInjector.create(myConcernActivityPresenterProvider);

    // The fans presenter's fields need only the DataManager.
    this.myFansPresenterMembersInjector =
        MyFansPresenter_MembersInjector.create(dataManagerProvider);

    // Built from DataManager and Activity, then field-injected as above.
    this.myFansPresenterProvider =
        MyFansPresenter_Factory.create(
            myFansPresenterMembersInjector, dataManagerProvider, (Provider) provideActivityProvider);

    this.myFansActivityMembersInjector =
        MyFansActivity_MembersInjector.create(myFansPresenterProvider);

    // The visitor presenter has no injected fields, hence the no-op injector; it is built from
    // DataManager and Activity alone.
    this.visitorListActivityPresenterProvider = VisitorListActivityPresenter_Factory.create(
        MembersInjectors.<VisitorListActivityPresenter>noOp(),
        dataManagerProvider,
        (Provider) provideActivityProvider);

    this.visitorListActivityMembersInjector =
        VisitorListActivity_MembersInjector.create(visitorListActivityPresenterProvider);

    // Field injection for this presenter needs only the Activity.
    this.newListenerFragmentPresenterMembersInjector =
        NewListenerFragmentPresenter_MembersInjector.create(provideActivityProvider);

    this.newListenerFragmentPresenterProvider =
        NewListenerFragmentPresenter_Factory.create(
            newListenerFragmentPresenterMembersInjector,
            dataManagerProvider,
            provideActivityProvider);

    // Same pattern as the DataManager factory: every get() calls the parent's eventBus() and
    // rejects a null result.
    this.eventBusProvider =
        new Factory<Bus>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Bus get() {
            return Preconditions.checkNotNull(
                applicationComponent.eventBus(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // The fragment's fields take the presenter, the event Bus and the Activity.
    this.newListenerFragmentMembersInjector =
          NewListenerFragment_MembersInjector.create(
            newListenerFragmentPresenterProvider, eventBusProvider, provideActivityProvider);

    // The live list presenter's fields come from DataManager; its constructor takes DataManager
    // and Activity.
    this.liveListActivityPresenterMembersInjector =
          LiveListActivityPresenter_MembersInjector.create(dataManagerProvider);

    this.liveListActivityPresenterProvider =
          LiveListActivityPresenter_Factory.create(
            liveListActivityPresenterMembersInjector, dataManagerProvider, provideActivityProvider);

    this.liveListActivityMembersInjector =
          LiveListActivity_MembersInjector.create(liveListActivityPresenterProvider);

    // No field injection for the adapter; it is constructed from the Activity and DataManager.
    this.systemMessageActivityAdapterProvider =
          SystemMessageActivityAdapter_Factory.create(
            MembersInjectors.<SystemMessageActivityAdapter>noOp(),
            provideActivityProvider,
            dataManagerProvider);

    // The presenter is built with DataManager, Activity, Bus and an adapter from the provider
    // assigned just above, so that provider must exist first.
    this.systemMessageActivityPresenterProvider =
          SystemMessageActivityPresenter_Factory.create(
            MembersInjectors.<SystemMessageActivityPresenter>noOp(),
            dataManagerProvider,
            provideActivityProvider,
            eventBusProvider,
            systemMessageActivityAdapterProvider);

    // SystemMessageActivity receives both the presenter and the same Bus source.
    this.systemMessageActivityMembersInjector =
          SystemMessageActivity_MembersInjector.create(
              systemMessageActivityPresenterProvider, eventBusProvider);
  }

  /**
   * Sets the activity's injected fields through the injector built in initialize, which pulls a
   * presenter from the provider chain.
   */
  @Override
  public void inject(MyConcernActivity myConcernActivity) {
    myConcernActivityMembersInjector.injectMembers(myConcernActivity);
  }

  @Override
  public void inject(MyFansActivity activity) {
    myFansActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(VisitorListActivity activity) {
    visitorListActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Fragments are injected the same way as activities, through their own members injector.
   */
  @Override
  public void inject(NewListenerFragment fragment) {
    newListenerFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(LiveListActivity activity) {
    liveListActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SystemMessageActivity activity) {
    systemMessageActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Collects the two required dependencies; setters can be called in any order, and a repeated
   * call keeps the last value.
   */
  public static final class Builder {
    private ActivityModule activityModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException naming whichever dependency is missing, checking the module
     * first.
     */
    public ActivityComponent build() {
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      // A null argument fails here with NullPointerException rather than later in build().
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
