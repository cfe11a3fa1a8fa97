/*
 * Shows a user's posts in a ViewPager driven by a RadioGroup, with a sliding cursor under the
 * tabs. The uid from the Intent goes to PostFragment as an argument and picks the title text.
 * Checking a radio button changes the page, and a page change checks the matching button and moves
 * the cursor, so the two listeners keep tabs and pages in step.
 */
package com.app.pinealgland.mine.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.MessagePagerAdapter;
import com.app.pinealgland.entity.Account;
import com.app.pinealgland.fragment.LongStoryFragment;
import com.app.pinealgland.fragment.PostFragment;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.ControlScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPostActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page indices used by both listeners; PAGE_COUNT divides the screen width for the cursor.
     */
    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = 1;
    private static final int PAGE_COUNT = 1;

    private ImageView cursorIm;// 游标
    private int mCursorImWidth;

    private RadioButton rb1;
    private RadioButton rb2;

    private String mUid;
    private ControlScrollViewPager mViewPager;
    public PostFragment postFm;
    public LongStoryFragment longStoryFm;
    /**
     * Backing list for MessagePagerAdapter; only postFm is added.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        // May be null; PostFragment receives it unchanged and the title check treats null as
        // another user.
        mUid = getIntent().getStringExtra("uid");
        initFragments();
        findViewById(R.id.backBtn).setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.textView1);
        // The first title is used when the uid matches the logged-in account; any other or null
        // uid gets the second.
        if (mUid != null && mUid.equals(Account.getInstance().getUid()))
            tvTitle.setText("我的发布");
        else
            tvTitle.setText("TA的发布");
    }

    private void initFragments() {
        // Guarded by an empty list so a repeat call neither adds fragments twice nor rebuilds the
        // pager.
        if (mFragments.size() == 0) {
            postFm = new PostFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", mUid);
            postFm.setArguments(bundle);
            longStoryFm = new LongStoryFragment();
            mFragments.add(postFm);
            initRadioGroupAndViewPager();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    };

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initRadioGroupAndViewPager() {
        cursorIm = (ImageView) findViewById(R.id.cursor_im);
        // Returns the cursor width, which onPageScrolled uses to center the cursor in its tab
        // slot.
        mCursorImWidth = UIUtils.setCursorIm(this, cursorIm, PAGE_COUNT);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);

        rg.setOnCheckedChangeListener(new CheckListener());
        mViewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager(), mFragments));
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setOnPageChangeListener(new PostPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;

        }

    }

    /**
     * Moves the cursor under the current tab and checks the matching RadioButton.
     */
    private class PostPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example with PAGE_COUNT 1, a 1080 px screen and a 200 px cursor at rest: leftMargin
            // 0, slot width 1080, fl 0, margin (1080-200)/2 = 440, so the cursor sits centered;
            // mid-swipe it also moves by the offset pixels.
            int leftMargin = positionOffsetPixels / PAGE_COUNT;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursorIm.getLayoutParams();
            int screenWidthByPageCount = UIUtils.getScreenWidth(mActivity) / PAGE_COUNT;
            int fl = position * screenWidthByPageCount;
            int margin = leftMargin + (screenWidthByPageCount - mCursorImWidth) / 2;
            lp.leftMargin = fl + margin;
            cursorIm.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int arg0) {
            // Checking the button fires CheckListener, which sets the same page again, so nothing
            // loops.
            switch (arg0) {
                case PAGE_1:
                    rb1.setChecked(true);
                    break;
                case PAGE_2:
                    rb2.setChecked(true);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Switches the ViewPager page when a RadioButton is checked.
     */
    private class CheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            // Maps radio ids to page indices; other ids are ignored.
            switch (id) {
                case R.id.rb1:
                    mViewPager.setCurrentItem(PAGE_1);
                    break;

                case R.id.rb2:
                    mViewPager.setCurrentItem(PAGE_2);
                    break;

                default:
                    break;
            }
        }
    }
}
