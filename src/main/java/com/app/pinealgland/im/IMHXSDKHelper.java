package com.app.pinealgland.im;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's HXSDKHelper. It also keeps the resumed activities, most recent first: every screen
 * pushes itself on resume and nothing pops, so a push moves the activity to the front and drops
 * the finished ones.
 */
public class IMHXSDKHelper extends HXSDKHelper {

    private final List<Activity> activityList = new ArrayList<Activity>();

    @Override
    protected DefaultHXSDKModel createModel() {
        return new IMModel(appContext);
    }

    public synchronized void pushActivity(Activity activity) {
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
            Activity a = it.next();
            if (a == activity || a.isFinishing()) {
                it.remove();
            }
        }
        activityList.add(0, activity);
    }

    public synchronized List<Activity> getActivitys() {
        return activityList;
    }
}
