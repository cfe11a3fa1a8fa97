/*
 * Starts loading the global config through Loading, waits SHOW_TIME milliseconds, then asks
 * Loading whether this is a first run. A first run goes to the guide; otherwise MainActivity opens
 * with "isNeedLogin" set to true. Both routes finish this screen.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.view.ILoadingView;
import com.app.pinealgland.interfaces.ILoading;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.app.pinealgland.model.Loading;

/**
 * The launcher: loads the app's config, then opens the guide on a first run, else the main
 * screen. Either way the device signs in there.
 */
public class LoadingActivity extends BaseActivity implements ILoadingView {
    /**
     * Delay in milliseconds between starting the config load and choosing the next screen.
     */
    private static final long SHOW_TIME = 1500;

    private ILoading mLoading;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        mLoading = new Loading(this);
        mLoading.getGlobal();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoading.isFirstEnter()) {
                    gotoGuide();
                } else {
                    gotoMain();
                }
            }
        }, SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending routing runnable, so a launcher closed within the delay does not open
        // another screen afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void gotoGuide() {
        ActivityIntentHelper.toGuideActivity(this, true);
        finish();
    }

    @Override
    public void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isNeedLogin", true);
        startActivity(intent);
        finish();
    }
}
