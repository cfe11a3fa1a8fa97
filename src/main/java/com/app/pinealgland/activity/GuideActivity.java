/*
 * Shows a swipeable set of full-screen guide images and leaves for MainActivity when the start
 * button is tapped. The pager's adapter builds one ImageView for each entry of PAGES, and a
 * page-change listener shows the start button only while the last page is selected. The tap stores
 * "isFirstEnter" as "false" in SharePref and passes on the "isNeedLogin" flag this activity was
 * started with. It then finishes, so Back does not return here.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.pinealgland.R;
import com.app.pinealgland.data.other.SharePref;

/**
 * The first-run guide: a few pages, then the main screen. It is shown once.
 */
public class GuideActivity extends BaseActivity {
    /**
     * Drawable ids in display order. The page count and the last-page test both come from this
     * length, so adding an entry needs no other change.
     */
    private static final int[] PAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private View mStartButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mStartButton = findViewById(R.id.btn_guide_start);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePref.getInstance().saveString("isFirstEnter", "false");
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                intent.putExtra("isNeedLogin", getIntent().getBooleanExtra("isNeedLogin", false));
                startActivity(intent);
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is the ImageView itself, so the key that instantiateItem returns is
                // compared by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(GuideActivity.this);
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(PAGES[position]);
                // The adapter must add the page to the container itself; destroyItem removes it
                // again when the pager drops it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, position 2 shows the button and positions 0 and 1 hide it.
                // GONE also takes it out of the layout.
                mStartButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
