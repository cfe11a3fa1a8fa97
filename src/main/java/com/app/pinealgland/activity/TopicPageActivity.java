/*
 * Shows two fragment pages, NewPageFragment first and HotFragment second, both given the topic
 * code from the "subType" extra, which defaults to "1". A three-button radio group and a sliding
 * cursor image track the pages, and the third button opens a separate station screen instead of a
 * page. Tapping the title or the top button opens a picker with request code 101. Its answer
 * relabels the title and pushes the new code into both fragments, which then refresh. Analytics
 * sessions open in onResume and close in onPause.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class TopicPageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tab strip has three buttons, so PAGE_COUNT splits the screen width and drag offsets into
     * thirds even though the pager holds two fragments.
     */
    private static final int PAGE_COUNT = 3;
    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = 1;
    private static final int PAGE_3 = 2;
    private RadioButton rb1;
    private RadioButton rb2;
    private RadioButton rb3;
    private ImageView cursorIm;
    private int mCursorImWidth;
    private ControlScrollViewPager viewPager;
    private TextView topicTextView;
    private String type;

    private int windowWidth;
    private int windowHeight;

    private SharedPreferences sp;
    public HotFragment hotFm;
    public NewPageFragment newFm;
    boolean clicked = true;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_page);
        type = this.getIntent().getExtras().getString("subType");
        // The fragments receive this code through their arguments and the title label is derived
        // from it, so it must be set before either init call.
        if (type == null) type = "1";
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

    /**
     * 添加控件
     */

    private void initBaseView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        topicTextView = (TextView) findViewById(R.id.textView1);
        topicTextView.setOnClickListener(this);
        ImageView topBtn = (ImageView) findViewById(R.id.topBtn);
        topBtn.setOnClickListener(this);
        // Maps the topic code to a label; codes outside this set leave the layout's default text.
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

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // The guard ensures the fragments and the pager are built only once; both fragments share
        // one arguments Bundle holding the type code.
        if (mFragments.size() == 0) {
            Bundle bd = new Bundle();
            bd.putString("type", type);
            hotFm = new HotFragment();
            newFm = new NewPageFragment();
            hotFm.setArguments(bd);
            newFm.setArguments(bd);
            // Insertion order fixes page order: newFm is page 0 (rb1) and hotFm is page 1 (rb2).
            mFragments.add(newFm);
            mFragments.add(hotFm);
            initRadioGroupAndViewPager();
        }
    }

    /**
     * 添加viewpager操作
     */
    private void initRadioGroupAndViewPager() {
        cursorIm = (ImageView) findViewById(R.id.cursor_im);
        // Sizes the cursor for three tabs; its returned width is used to centre the cursor in each
        // tab in onPageScrolled.
        mCursorImWidth = UIUtils.setCursorIm(this, cursorIm, 3);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rb3 = (RadioButton) findViewById(R.id.rb3);
        // rb3 gets its own click handler because it opens another screen rather than a page.
        rb3.setOnClickListener(this);
        rg.setOnCheckedChangeListener(new CheckListener());
        viewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(adapter);
        // ViewPager raises limits below 1 to 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new PostPageChangeListener());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.textView1:
            case R.id.topBtn:
                Intent intent = new Intent(this, HomePageTopicActivity.class);
                MyLog.v("---" + topicTextView.getText().toString());
                intent.putExtra("topic", topicTextView.getText().toString());
                // Request code 101 is matched in onActivityResult.
                startActivityForResult(intent, 101);
                break;
            case R.id.rb3:
                Intent intentstationmore = new Intent(this, Pgae_Station_Activity.class);
                startActivity(intentstationmore);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick applies; the result carries "topic" for the label and "type" for
        // the code.
        if (resultCode == RESULT_OK && requestCode == 101) {
            topicTextView.setText(data.getStringExtra("topic"));
            type = data.getStringExtra("type");
            MyLog.v("type----" + type);
            // Both pages are updated and refreshed, not just the one on screen.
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

        /**
         * The cursor sits centred in the current tab, shifted by a third of the drag distance. For
         * example, with a 1080 px screen and a 120 px cursor, the tab is 360 and the inset 120; on
         * page 1 dragged 540 px toward page 2, leftMargin = 360 + 180 + 120 = 660.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int dragOffset = positionOffsetPixels / PAGE_COUNT;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorIm
                    .getLayoutParams();
            int screenWidth = UIUtils.getScreenWidth(mActivity);
            int tabWidth = screenWidth / PAGE_COUNT;
            int inset = (tabWidth - mCursorImWidth) / 2;
            params.leftMargin = position * tabWidth + dragOffset + inset;
            cursorIm.setLayoutParams(params);

        }

        @Override
        public void onPageSelected(int position) {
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
                default:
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
                    (viewPager.getCurrentItem() == PAGE_1 ? rb1 : rb2).setChecked(true);
                    break;
                default:
                    break;
            }


        }
    }
}
