package com.app.pinealgland;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens: BaseActivity pushes itself in onCreate and removes itself in onDestroy.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> mActivities = new Stack<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void push(Activity activity) {
        mActivities.push(activity);
    }

    public void remove(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The screen opened last, or null when none is open.
     */
    public Activity current() {
        return mActivities.isEmpty() ? null : mActivities.peek();
    }

    /**
     * Finishes every open screen.
     */
    public void exit() {
        while (!mActivities.isEmpty()) {
            Activity activity = mActivities.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
