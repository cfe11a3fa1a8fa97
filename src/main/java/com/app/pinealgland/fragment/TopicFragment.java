/*
 * Hosts two child list pages (newFm at pager position 0, hotFm at position 1) in a ViewPager that
 * stays in step with a radio group and a sliding cursor, and hides the host activity's bottom
 * navigation while shown. On view creation it registers itself as NewAddTopicActivity's static
 * post listener, builds the child pages once, wires the buttons and then creates a TopicPresenter
 * bound to the MainActivity's presenter. A topic change arrives either as the
 * HomePageTopicActivity result or as an onPost callback. Each one pushes the new type into the
 * presenter and then calls refreshList, which reads the main presenter's topic type into both
 * children and reloads them. onAttach must run before onViewCreated because the MainActivity
 * reference it stores is used there.
 */
package com.app.pinealgland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.AddTopicActivity;
import com.app.pinealgland.activity.HomePageTopicActivity;
import com.app.pinealgland.activity.MainActivity;
import com.app.pinealgland.activity.NewAddTopicActivity;
import com.app.pinealgland.adapter.MessagePagerAdapter;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.fragment.presender.TopicPresenter;
import com.app.pinealgland.fragment.view.ITopicView;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.ControlScrollViewPager;

import java.util.ArrayList;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class TopicFragment extends BaseFragment implements View.OnClickListener, ITopicView,NewAddTopicActivity.OnPostTopicListener {

    /**
     * Matched in onActivityResult to recognise the result coming back from the topic picker.
     */
    private static final int REQUEST_CODE_HOMEPAGE_TOPIC = 101;
    /**
     * PAGE_1..PAGE_3 are pager positions that CheckListener and PostPageChangeListener translate
     * to and from rb1..rb3.
     */
    private static final int PAGE_1 = 0;
    private static final int PAGE_2 = 1;
    private static final int PAGE_3 = 2;
    /**
     * Number of cursor slots: it divides the screen width in onPageScrolled and is passed to
     * UIUtils.setCursorIm.
     */
    private static final int PAGE_COUNT = 2;

    private ImageView cursorIm; //页面切换的光标
    private RadioGroup rg;
    private RadioButton rb1;
    private RadioButton rb2;

    /**
     * Null until initFragments runs, which is why refreshViewByTopic checks both before touching
     * them.
     */
    public HotFragment hotFm;
    public NewPageFragment newFm;

    /**
     * List order fixes pager positions: newFm is added first (position 0) and hotFm second
     * (position 1).
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private ControlScrollViewPager viewPager;
    /**
     * Width returned by UIUtils.setCursorIm, used to centre the cursor inside its slot.
     */
    private int mCursorImWidth; // 光标宽度
    private MainActivity activity;
    private TextView topicTextView;
    private TopicPresenter mTopicPresenter;
    ImageView imge_fabu;
    ImageView backBtn;
    /**
     * Set only on the first run, while the "fabuGuide" flag is empty, so it may be null;
     * gotoAddTopic checks for that.
     */
    TourGuide mTourGuideHandler;

    @Override
    public void onDestroy() {
        // Clears the static listener so NewAddTopicActivity stops calling onPost on this fragment
        // once it is destroyed.
        NewAddTopicActivity.setOnPostTopicListener(null);
        super.onDestroy();
    }

    private RadioButton rb3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_new_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        NewAddTopicActivity.setOnPostTopicListener(this);
        initFragments(view);
        initBaseView(view);
        // Created after the views are bound, so any callback from init into refreshTopicTitle or
        // the back-button methods finds its views already set.
        mTopicPresenter = new TopicPresenter(this);
        mTopicPresenter.init(activity.getmMainPresenter());
    }

    //用主题更新本界面
    public void refreshViewByTopic() {
        if (newFm != null && hotFm != null) {
            refreshList();
            mTopicPresenter.refreshTopicTtile();
        }
    }

    private void initBaseView(View view) {
        backBtn = (ImageView) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        imge_fabu = (ImageView) view.findViewById(R.id.imge_fabu);
        imge_fabu.setOnClickListener(this);
        topicTextView = (TextView) view.findViewById(R.id.textView1);
        topicTextView.setOnClickListener(this);
        ImageView topBtn = (ImageView) view.findViewById(R.id.topBtn);
        topBtn.setOnClickListener(this);

        // An empty flag means the guide has never been shown. The flag is saved right after
        // playOn, so the tooltip over imge_fabu appears once per install, and tapping the
        // transparent overlay dismisses it.
        if (TextUtils.isEmpty(SharePref.getInstance().getString("fabuGuide"))) {
            mTourGuideHandler = TourGuide.init(getActivity()).with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip().setTitle(null).setBackgroundColor(getResources().getColor(R.color.orange))
                            .setDescription("心情发布搬到这里啦!").setGravity(Gravity.LEFT | Gravity.BOTTOM))
                    .setOverlay(new Overlay().setBackgroundColor(Color.TRANSPARENT).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTourGuideHandler.cleanUp();
                        }
                    }))
                    .playOn(imge_fabu);
            SharePref.getInstance().saveString("fabuGuide","MINEGUIDE");
        }

        // Hides the main bottom navigation while this page is shown; the backBtn branch of onClick
        // makes it visible again.
        getActivity().findViewById(R.id.layout_bottom_navigation).setVisibility(View.GONE);
    }

    /**
     * 初始化子页面
     */
    private void initFragments(View view) {
        // Runs only while the list is empty, so the children are created and added once per
        // fragment instance.
        if (mFragments.size() == 0) {
            Bundle bd = new Bundle();
            // Both children receive the same Bundle, so they start with the topic type the main
            // presenter holds at this moment.
            bd.putString("type", activity.getmMainPresenter().getTopicType());

            hotFm = new HotFragment();
            newFm = new NewPageFragment();

            hotFm.setArguments(bd);
            newFm.setArguments(bd);

            mFragments.add(newFm);
            mFragments.add(hotFm);

            initRadioGroupAndViewPager(view);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        this.activity = (MainActivity) activity;
    }

    private void initRadioGroupAndViewPager(View view) {

        cursorIm = (ImageView) view.findViewById(R.id.cursor_im);
        mCursorImWidth = UIUtils.setCursorIm(getActivity(), cursorIm, PAGE_COUNT);
        rg = (RadioGroup) view.findViewById(R.id.rg);
        rb1 = (RadioButton) view.findViewById(R.id.rb1);
        rb2 = (RadioButton) view.findViewById(R.id.rb2);
        rb3 = (RadioButton) view.findViewById(R.id.rb3);
        rb3.setOnClickListener(this);
        // Two-way sync: checking a radio button moves the pager, and selecting a page checks the
        // matching button.
        rg.setOnCheckedChangeListener(new CheckListener());
        viewPager = (ControlScrollViewPager) view.findViewById(R.id.viewPager);
        MessagePagerAdapter adapter = new MessagePagerAdapter(
                getChildFragmentManager(), this.mFragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new PostPageChangeListener());
        // rb2 maps to PAGE_2 (position 1, hotFm), so the hot list is the page that opens first.
        rg.check(R.id.rb2);
    }


    private class PostPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The cursor travels one slot (screen width / PAGE_COUNT) per full page. For example,
            // with a 1080 px screen and a 100 px cursor: sw = 540 and gap = 220. At position 0
            // with 540 px of page offset, left = 270, so leftMargin = 0 + 270 + 220 = 490.
            int left = positionOffsetPixels / PAGE_COUNT;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) TopicFragment.this.cursorIm
                    .getLayoutParams();
            int sw = UIUtils.getScreenWidth(TopicFragment.this.getActivity()) / PAGE_COUNT;
            int gap = (sw - mCursorImWidth) / 2;

            params.leftMargin = sw * position + left + gap;
            TopicFragment.this.cursorIm.setLayoutParams(params);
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
                    viewPager.setCurrentItem(PAGE_3);
                    break;
                default:
                    break;

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                // Back restores the bottom navigation, checks the home tab and asks MainActivity
                // to show its home fragment.
                RadioGroup mRadioGroup = (RadioGroup) getActivity().findViewById(R.id.rg_main_bottom_navigation_bar);
                getActivity().findViewById(R.id.layout_bottom_navigation).setVisibility(View.VISIBLE);
                mRadioGroup.check(R.id.rb_home_page);

                activity.checkHomeFragment();
                break;

            // The top button and the title both open the topic picker, passing the current title;
            // the choice returns through onActivityResult.
            case R.id.topBtn:
            case R.id.textView1:
                Intent intent = new Intent(getActivity(), HomePageTopicActivity.class);
                intent.putExtra("topic", topicTextView.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_HOMEPAGE_TOPIC);
                break;

            case R.id.imge_fabu:
                // The presenter supplies the sub-type and calls back into gotoAddTopic.
                mTopicPresenter.gotoAddTopic();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and data is read without a null check, so the picker must
        // return an Intent.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_HOMEPAGE_TOPIC:
                    refreshTopicTitle(data.getStringExtra("topic"));
                    // A missing or empty "type" extra falls back to the type "0".
                    if (TextUtils.isEmpty(data.getStringExtra("type"))) {
                        mTopicPresenter.updateTopic("0");
                    } else {
                        mTopicPresenter.updateTopic(data.getStringExtra("type"));
                    }
                    // Runs after updateTopic, so the children pick up whatever type the main
                    // presenter holds by then.
                    refreshList();
                    break;
            }
        }
    }

    /**
     * The argument goes straight to RadioGroup.check, so it must be a radio button view id such as
     * R.id.rb1. It does nothing until the radio group has been bound.
     */
    public void check(int index) {
        if (rg != null) {
            rg.check(index);
        }
    }

    /**
     * Requires initFragments to have run, because both children are dereferenced. newFm also has
     * setGetMore(true) set, so it can page again after the reload.
     */
    public void refreshList() {
        newFm.setType(activity.getmMainPresenter().getTopicType());
        hotFm.setType(activity.getmMainPresenter().getTopicType());
        newFm.refreshAdapter();
        newFm.setGetMore(true);
        hotFm.refreshAdapter();
    }

    @Override
    public void onPost(Bundle bundle) {
        // rb1 selects pager position 0, the newFm page, before the topic is switched to the posted
        // sub-type.
        check(R.id.rb1);
        mTopicPresenter.updateTopic(bundle.getString("subType"));
        mTopicPresenter.refreshTopicTtile();
        refreshList();
        // Asks MainActivity to show this fragment and check its rb_zhibo tab.
        activity.checkFragment(activity.getTopicFragment());
        activity.check(R.id.rb_zhibo);
    }

    @Override
    public void refreshTopicTitle(String title) {
        topicTextView.setText(title);
    }

    @Override
    public void hideBackBtn() {
        backBtn.setVisibility(View.GONE);
    }

    @Override
    public void displayBackBtn() {
        backBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void gotoAddTopic(String subType) {
        // Dismisses the first-run tooltip if it was created, since the user has now used the
        // button.
        if(mTourGuideHandler!=null){
            mTourGuideHandler.cleanUp();
        }
        Intent intentFaBu = new Intent(getActivity(), AddTopicActivity.class);
        // The presenter's sub-type travels to AddTopicActivity as the "type" extra.
        intentFaBu.putExtra("type", subType);
        startActivity(intentFaBu);
    }

}
