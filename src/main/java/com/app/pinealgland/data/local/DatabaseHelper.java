package com.app.pinealgland.data.local;

import android.content.Context;

import com.app.pinealgland.injection.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Local database access of the data layer, handed to DataManager by dagger. The app's tables are
 * the ActiveAndroid models in the model package, so this only keeps the application context.
 */
@Singleton
public class DatabaseHelper {

    private final Context mContext;

    @Inject
    public DatabaseHelper(@ApplicationContext Context context) {
        mContext = context;
    }
}
