/*
 * Shows two ZhangdanFragment lists, built with type arguments "1" and "0", in a swipeable pager
 * under a two-button tab bar. initFragments builds both fragments and then sets up the tabs and
 * pager. Checking a radio button moves the pager, selecting a page checks the matching radio
 * button, and scrolling slides an underline cursor beneath the tabs. The cursor width from UIUtils
 * and the screen width feed both the setup and the scroll listener. refreshList lets other code
 * reload both lists.
 */
package com.app.pinealgland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.MessagePagerAdapter;
import com.app.pinealgland.fragment.ZhangdanFragment;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.ControlScrollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ExpandListActivity extends BaseActivity {
    private PullToRefreshListView ptrListView;
    private View emtpyView;
    private View btn_cancel;
    private RadioGroup rg;
    private ImageView cursorIm;
    private RadioButton rb1;
    private RadioButton rb2;
    private ViewPager viewPager;
    /**
     * Holds the number of tabs; the cursor math divides both the screen width and the scroll
     * offset by it, so it must match the fragment count.
     */
    private int PAGE_COUNT = 2;
    private ArrayList<Fragment> mFragments;
    private ZhangdanFragment fragment1;
    private ZhangdanFragment fragment2;
    private int mCursorImWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand_list);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        emtpyView = findViewById(R.id.emtpy_show);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        btn_cancel = findViewById(R.id.btn_cencel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExpandListActivity.this.finish();
            }
        });
        initFragments();
    }

    private void initFragments() {
        mFragments = new ArrayList<>();
        if (mFragments.size() == 0) {
            Bundle bundle1 = new Bundle();
            // The "type" argument is the only difference between the two pages.
            bundle1.putString("type", "1");
            fragment1 = new ZhangdanFragment();
            fragment1.setArguments(bundle1);
            mFragments.add(fragment1);
            fragment2 = new ZhangdanFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("type", "0");
            fragment2.setArguments(bundle2);
            mFragments.add(fragment2);
            initRadioGroupAndViewPager();
        }
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Valid only after onCreate, since both fragments are created in initFragments.
        fragment1.refreshAdapter();
        fragment2.refreshAdapter();
    }

    private void initRadioGroupAndViewPager() {
        cursorIm = (ImageView) findViewById(R.id.cursor_im);
        // The returned cursor width is stored so that onPageScrolled can centre the cursor inside
        // a tab.
        mCursorImWidth = UIUtils.setCursorIm(this, cursorIm, PAGE_COUNT);
        rg = (RadioGroup) findViewById(R.id.rg);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb2:
                        viewPager.setCurrentItem(1);
                        break;
                    default:
                        break;
                }
            }
        });

        // The cast requires the layout's viewPager view to be a ControlScrollViewPager.
        viewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager(),
                mFragments);
        viewPager.setAdapter(adapter);
        // ViewPager raises limits below 1 to 1, so the other page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * position :当前页面，及你点击滑动的页面 offset:当前页面偏移的百分比
             * offsetPixels:当前页面偏移的像素位置
             */
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Scales the swipe's pixel offset to tab width, so a full-page swipe across a
                // screen-wide pager moves the cursor by one tab.
                int moveX = offsetPixels / PAGE_COUNT;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursorIm.getLayoutParams();
                int rb = UIUtils.getScreenWidth(ExpandListActivity.this) / PAGE_COUNT;
                // Centres the cursor in its tab. For example, a 1080 px screen and a 200 px cursor
                // give rb 540 and offect 170, so at position 0 with offsetPixels 540 the left
                // margin is 0 + 270 + 170 = 440.
                int offect = (rb - mCursorImWidth) / 2;
                lp.leftMargin = position * rb + moveX + offect;
                cursorIm.setLayoutParams(lp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button fires the group listener, which sets the pager to the page
                // already shown, so the two listeners do not call each other in a loop.
                switch (position) {
                    case 0:
                        rb1.setChecked(true);
                        break;
                    case 1:
                        rb2.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
