/*
 * Shows a topic-filtered home page with two fragment pages in a swipeable pager, linked to
 * radio-button tabs and a sliding cursor image. The topic code comes from the "subType" intent
 * extra and defaults to "1". The code is given to both fragments as the "type" argument and picks
 * the title text. Tapping the title or top button opens HomePageTopicActivity for result 101, and
 * its reply updates the title and both fragments. Swipes check the matching tab, and checking a
 * tab moves the pager.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.adapter.MessagePagerAdapter;
import com.app.pinealgland.fragment.HotFragment;
import com.app.pinealgland.fragment.NewPageFragment;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.ControlScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NewHomePageActivity extends BaseActivity implements View.OnClickListener {

    private static final int PAGE_1 = 0;//最新
    private static final int PAGE_2 = 1;//最热
    private static final int PAGE_3 = 2;//车站
    private static final int PAGE_COUNT = 3;

    /**
     * rb3 is never mapped to a page of its own; checking it opens another screen and hands the
     * check back to rb2.
     */
    private RadioButton rb1, rb2,rb3; //三个标签按钮   1《最新》，2《最热》
    private ControlScrollViewPager viewPager;
    /**
     * The list order sets the pager index: newFm sits at PAGE_1 (0) and hotFm at PAGE_2 (1).
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();//一共有2个Fragment
    public HotFragment hotFm;
    public NewPageFragment newFm;


    private ImageView cursorIm;
    /**
     * Cursor width returned by UIUtils.setCursorIm, used in onPageScrolled to center the cursor
     * inside its tab.
     */
    private int mCursorImWidth;
    /**
     * Topic code as a string; it is never null after onCreate, because a missing extra falls back
     * to "1".
     */
    private String type;
    private TextView topicTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_page);
        type = getIntent().getStringExtra("subType");
        if (type == null) {
            type = "1";
        }
        // Runs after type is resolved, since initFragments copies type into the fragments'
        // argument bundle.
        initFragments();
        initBaseView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initBaseView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        topicTextView = ((TextView) findViewById(R.id.textView1));
        topicTextView.setOnClickListener(this);
        ImageView topBtn = ((ImageView) findViewById(R.id.topBtn));
        topBtn.setOnClickListener(this);
        // Each known code sets its title text; any other code leaves the layout's default text in
        // place.
        if (type.equals("1")) {
            topicTextView.setText("情感");
        }
        if (type.equals("2")) {
            topicTextView.setText("婚姻");
        }
        if (type.equals("4")) {
            topicTextView.setText("家庭");
        }
        if (type.equals("3")) {
            topicTextView.setText("职场");
        }
        if (type.equals("5")) {
            topicTextView.setText("亲子");
        }
        if (type.equals("0")) {
            topicTextView.setText("全部");
        }
        if (type.equals("100")) {
            topicTextView.setText("其他");
        }
    }


    private void initFragments() {
        // The empty-list guard makes fragment and pager setup run at most once per activity
        // instance.
        if (mFragments.size() == 0) {
            // One Bundle instance is set as the arguments of both fragments, so they start with
            // the same type.
            Bundle bd = new Bundle();
            bd.putString("type", type);
            hotFm = new HotFragment();
            newFm = new NewPageFragment();
            hotFm.setArguments(bd);
            newFm.setArguments(bd);
            mFragments.add(newFm);
            mFragments.add(hotFm);
            initRadioGroupAndViewPager();
        }
    }

    /**
     * 初始化RadioGroup和ViewPager
     */
    private void initRadioGroupAndViewPager() {
        cursorIm = (ImageView) findViewById(R.id.cursor_im);
        // The 3 splits the width into three tab slots, matching the three radio buttons and the
        // divide-by-3 math in onPageScrolled.
        mCursorImWidth = UIUtils.setCursorIm(this, cursorIm, 3);//设置光标的长度

        RadioGroup rg = ((RadioGroup) findViewById(R.id.rg));
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rb3 = (RadioButton) findViewById(R.id.rb3);
        // rb3 gets a click listener as well as the group listener: the click opens
        // Pgae_Station_Activity, while CheckListener re-checks rb2.
        rb3.setOnClickListener(this);
        rg.setOnCheckedChangeListener(new CheckListener());

        viewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        // Syncs swipes back to the tabs and cursor; CheckListener handles the other direction.
        viewPager.setOnPageChangeListener(new PostPageChangeListener());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb3:
                Intent intentstationmore = new Intent(this, Pgae_Station_Activity.class);
                startActivity(intentstationmore);
                break;
            case R.id.backBtn:
                finish();
                break;
            case R.id.textView1:
            // Both the title and the top button open the topic picker with the current title,
            // under request code 101 that onActivityResult matches.
            case R.id.topBtn:
                Intent intent = new Intent(this, HomePageTopicActivity.class);
                MyLog.v("---" + topicTextView

                .

                getText()

                .

                toString()

                );
                intent.putExtra("topic", topicTextView

                .

                getText()

                .

                toString()

                );
                startActivityForResult(intent, 101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply to request 101 is handled; a cancelled picker keeps the current title
        // and type.
        if (resultCode == RESULT_OK && requestCode == 101) {
            topicTextView.setText(data.getStringExtra("topic"));
            type = data.getStringExtra("type");
            // The fragments exist at this point because onCreate built them; each gets the new
            // type before refreshing, so reloads use the chosen topic.
            newFm.setType(type);
            hotFm.setType(type);
            newFm.refreshAdapter();
            hotFm.refreshAdapter();
        }
    }


    private class PostPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A full-page swipe moves the cursor one tab width, assuming the pager is as wide as
            // the screen. For example, a 1080 px screen gives sw = 360; with a 120 px cursor, inset =
            // 120; at position 1 with offset 540, i = 180 and leftMargin = 360 + 180 + 120 = 660.
            int i = positionOffsetPixels / 3;
            // The layout params are changed in place and then set again, so the view lays out at
            // the new margin.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorIm.getLayoutParams();
            int sw = UIUtils.getScreenWidth(mActivity) / 3;
            int inset = (sw - mCursorImWidth) / 2;
            params.leftMargin = sw * position + i + inset;
            cursorIm.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {
            // Checking a tab here fires CheckListener, which calls setCurrentItem for the page
            // already shown.
            switch (position) {
                case PAGE_1:
                    rb1.setChecked(true);
                    break;
                case PAGE_2:
                    rb2.setChecked(true);
                    break;
                case PAGE_3:
                    rb3.setChecked(true);
                    break;
            }
        }
    }

    private class CheckListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb1:
                    viewPager.setCurrentItem(PAGE_1);
                    break;
                case R.id.rb2:
                    viewPager.setCurrentItem(PAGE_2);
                    break;
                case R.id.rb3:
                    // Re-checking rb2 at once means rb3 never stays selected, and CheckListener
                    // then pages to PAGE_2.
                    rb2.setChecked(true);
                    break;
            }
        }
    }

}
