/*
 * Opens the data layer's SharedPreferences file once at construction and keeps the handle. The
 * file name constant is public, so other code can open the same file by name.
 */
package com.app.pinealgland.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.pinealgland.injection.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Preferences of the data layer, handed to DataManager by dagger.
 */
@Singleton
public class PreferenceHelper {

    public static final String PREF_FILE_NAME = "pinealgland_data_pref";

    private final SharedPreferences mPref;

    @Inject
    public PreferenceHelper(@ApplicationContext Context context) {
        // MODE_PRIVATE limits the file to this app.
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }
}
