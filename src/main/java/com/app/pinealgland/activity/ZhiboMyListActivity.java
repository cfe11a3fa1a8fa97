/*
 * Shows two tabs, bought sessions and own sessions, each backed by its own ZhiboMyListFragment in
 * a single container. Tabs are switched by hiding and showing fragments rather than replacing
 * them. CHECK holds the selected tab; tapping the other label sets it and calls initContent.
 * initContent restyles the labels, creates the tab's fragment on first use, logs an analytics
 * event and hands the fragment to checkFragment. Fragments the manager restored after recreation
 * are found by tag in onCreate and put in mFragments, so they are reused instead of being added a
 * second time.
 */
package com.app.pinealgland.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.fragment.ZhiboMyListFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ZhiboMyListActivity extends BaseActivity {
    private ImageView btnBack;
    private TextView tvAlreadBuy;//已购
    private TextView tvMy;//自己
    private final int ALREAD_BUY = 1;
    private final int MYSELF = 2;
    /**
     * Not saved across recreation, so a recreated screen starts on the bought tab.
     */
    public int CHECK = ALREAD_BUY;
    private ZhiboMyListFragment alreadBuyFrament, myselfFrament;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private static final String TAG_ALREAD_BUY = "alread_buy";
    private static final String TAG_MYSELF = "myself";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_mylist);
        // Restored fragments are looked up before init runs; otherwise initContent would create
        // new instances and add them beside the restored ones.
        alreadBuyFrament = (ZhiboMyListFragment) getSupportFragmentManager().findFragmentByTag(TAG_ALREAD_BUY);
        myselfFrament = (ZhiboMyListFragment) getSupportFragmentManager().findFragmentByTag(TAG_MYSELF);
        if (alreadBuyFrament != null) mFragments.add(alreadBuyFrament);
        if (myselfFrament != null) mFragments.add(myselfFrament);
        init();
    }

    private void init() {
        initImageLoader();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        tvAlreadBuy = (TextView) findViewById(R.id.tv_alread_buy);
        tvMy = (TextView) findViewById(R.id.tv_my);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        setListener();
        initContent();

    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvAlreadBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so its event is not
                // logged again.
                if (CHECK != ALREAD_BUY) {
                    CHECK = ALREAD_BUY;
                    initContent();
                }
            }
        });
        tvMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CHECK != MYSELF) {
                    CHECK = MYSELF;
                    initContent();
                }
            }
        });
    }

    private void initContent() {
        updataTop();
        Fragment fragment = null;
        switch (CHECK) {
            case ALREAD_BUY:
                if (alreadBuyFrament == null) {
                    alreadBuyFrament = new ZhiboMyListFragment();
                }
                // Logged each time this tab is shown through initContent, including the first show
                // from init.
                MobclickAgent.onEvent(this, "N_Class_bought");
                fragment = alreadBuyFrament;
                break;
            case MYSELF:
                if (myselfFrament == null) {
                    myselfFrament = new ZhiboMyListFragment();
                }
                MobclickAgent.onEvent(this, "N_Class_Mine");
                fragment = myselfFrament;
                break;
        }
        if (fragment != null)
            checkFragment(fragment);
    }

    /**
     * mFragments tracks every fragment already added to the container. A new fragment is added
     * with its tag, then all fragments are hidden and the chosen one is shown, all in the same
     * transaction.
     */
    public void checkFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!mFragments.contains(fragment)) {
            mFragments.add(fragment);
            // The tag matches the lookup in onCreate; a fragment that is neither field gets no
            // tag.
            transaction.add(R.id.content_layout, fragment, fragment == alreadBuyFrament ? TAG_ALREAD_BUY
                    : fragment == myselfFrament ? TAG_MYSELF : null);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            transaction.hide(mFragments.get(i));
        }
        transaction.show(fragment);
        // Allows the commit even after state has been saved, at the cost of losing this change if
        // the activity is later restored from that state.
        transaction.commitAllowingStateLoss();
    }

    private void updataTop() {
        // The selected label gets the accent text colour and its side's background drawable; the
        // other label gets white text and a transparent background.
        switch (CHECK) {
            case ALREAD_BUY:
                tvAlreadBuy.setTextColor(Color.parseColor("#2abbb4"));
                tvAlreadBuy.setBackgroundResource(R.drawable.visitor_left);
                tvMy.setTextColor(Color.parseColor("#ffffff"));
                tvMy.setBackgroundColor(Color.parseColor("#00000000"));
                break;
            case MYSELF:
                tvAlreadBuy.setTextColor(Color.parseColor("#ffffff"));
                tvAlreadBuy.setBackgroundColor(Color.parseColor("#00000000"));
                tvMy.setTextColor(Color.parseColor("#2abbb4"));
                tvMy.setBackgroundResource(R.drawable.visitor_right);
                break;
        }
    }

    private void initImageLoader() {
        // Default options cache images on disk but not in memory and decode them as RGB_565, at
        // two bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options)
                .memoryCacheSize(2 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call so that analytics sessions start and end with
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
