/*
 * Shows topic posts in two tabs, a new-posts fragment and a hot fragment, both filtered by a topic
 * type code. The radio group and view pager stay in sync: checking a button switches the page,
 * swiping checks the matching button, and each check schedules refreshList 300 ms later. The type
 * field is the shared filter. When the topic picker returns or a post is published, type changes,
 * is pushed into both fragments, and both reload. A tooltip pointing at the publish button is
 * shown once, tracked through a shared-preferences flag.
 */
package com.app.pinealgland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.adapter.MessagePagerAdapter;
import com.app.pinealgland.data.other.SharePref;
import com.app.pinealgland.fragment.HotFragment;
import com.app.pinealgland.fragment.NewPageFragment;
import com.app.pinealgland.fragment.view.ITopicView;
import com.app.pinealgland.utils.UIUtils;
import com.app.pinealgland.widget.ControlScrollViewPager;

import java.util.ArrayList;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class XinQingActivity extends BaseActivity  implements View.OnClickListener,ITopicView,NewAddTopicActivity.OnPostTopicListener {
	/**
	 * Page indexes follow the order of mFragments: newFm is at 0 and hotFm at 1.
	 */
	private static final int PAGE_1 = 0;
	private static final int PAGE_2 = 1;
	private static final int PAGE_COUNT = 2;
	private ImageView backBtn,imge_fabu,btn_release;
	private TextView topicTextView;
	private NewPageFragment newFm;
	private int mCursorImWidth;

	private RadioGroup mTabNavRg;
	private RadioButton att,dis;
	private ImageView cursorIm;
	private ArrayList<Fragment> mFragments = new ArrayList<>();
	private HotFragment hotFm;
	private ControlScrollViewPager viewPager;
	private String state;
	private static final int REQUEST_CODE_HOMEPAGE_TOPIC = 101;
	/**
	 * Topic code passed to both fragments; initTitel maps 0 to 4 and 100 to labels, and any other
	 * code leaves the title text unchanged.
	 */
	private String type;
	TourGuide mTourGuideHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_page);
		type = getIntent().getStringExtra("type");
		state =  getIntent().getStringExtra("state");
		initView();
		// Registers as the static post listener on NewAddTopicActivity; onDestroy clears it so
		// this destroyed activity is no longer referenced there.
		NewAddTopicActivity.setOnPostTopicListener(this);
	}

	private void initView() {
		btn_release= (ImageView) findViewById(R.id.btn_release);
		// Order matters: initFragments creates newFm and hotFm, which refreshList dereferences,
		// and initBaseView assigns topicTextView before initTitel writes to it.
		initFragments();
		initBaseView();
		initTitel();
		refreshList();
	}

	private void initTitel() {
		if("0".equals(type)){
			topicTextView.setText("全部");
		}else if("1".equals(type)){
			topicTextView.setText("情感");
		}else if("2".equals(type)){
			topicTextView.setText("婚姻");
		}else if("3".equals(type)){
			topicTextView.setText("职场");
		}else if("4".equals(type)){
			topicTextView.setText("家庭");
		}else if("100".equals(type)){
			topicTextView.setText("其他");
		}
	}

	private void initBaseView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		imge_fabu = (ImageView) findViewById(R.id.imge_fabu);
		topicTextView = (TextView) findViewById(R.id.textView1);
		ImageView topBtn = (ImageView) findViewById(R.id.topBtn);
		// An empty stored flag means the guide has not been shown yet; the flag is saved right
		// after, so the guide appears only once.
		if(TextUtils.isEmpty(SharePref.getInstance().getString("fabuGuide"))){
			mTourGuideHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
					.setPointer(new Pointer())
					.setToolTip(new ToolTip().setTitle(null).setBackgroundColor(getResources().getColor(R.color.orange)).setDescription("心情发布搬到这里啦!").setGravity(Gravity.LEFT | Gravity.BOTTOM))
					.setOverlay(new Overlay().setBackgroundColor(Color.TRANSPARENT).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mTourGuideHandler.cleanUp();
						}
					}))
					.playOn(imge_fabu);
			SharePref.getInstance().saveString("fabuGuide","MINEGUIDE");
		}

		backBtn.setOnClickListener(this);
		btn_release.setOnClickListener(this);
		topicTextView.setOnClickListener(this);
		imge_fabu.setOnClickListener(this);
		topBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		NewAddTopicActivity.setOnPostTopicListener(null);
		super.onDestroy();
	}

	private void initFragments() {
		// Builds the fragments only while the list is empty, so a repeated call cannot add
		// duplicate pages.
		if(mFragments.size()==0){
			// Both fragments receive the same Bundle, holding the type from the launching intent.
			Bundle bd=new Bundle();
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
		// The returned cursor width is used by onPageScrolled to center the cursor under each tab.
		mCursorImWidth = UIUtils.setCursorIm(this, cursorIm, PAGE_COUNT);

		mTabNavRg = (RadioGroup) findViewById(R.id.rg);
		att = (RadioButton) findViewById(R.id.rb1);
		dis = (RadioButton) findViewById(R.id.rb2);
		mTabNavRg.setOnCheckedChangeListener(new CheckListener());

		viewPager = (ControlScrollViewPager) findViewById(R.id.viewPager);
		MessagePagerAdapter mPostPagerAdapter = new MessagePagerAdapter(getSupportFragmentManager(), mFragments);
		viewPager.setAdapter(mPostPagerAdapter);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnPageChangeListener(new PostPageChangeListener());
		// A state of "new" opens the new-posts tab; anything else, including null, opens the hot
		// tab. Checking fires CheckListener, so the page switch and the delayed refresh happen
		// here as well.
		if(state!=null&&state.equals("new")){
			mTabNavRg.check(R.id.rb1);
		}else{
			mTabNavRg.check(R.id.rb2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.textView1:
		// Both the title text and the top button open the topic picker and pass it the current
		// title.
		case R.id.topBtn:
			Intent intent = new Intent(this, HomePageTopicActivity.class);
			intent.putExtra("topic",topicTextView.getText().toString());
			startActivityForResult(intent,REQUEST_CODE_HOMEPAGE_TOPIC);
			break;
		case R.id.imge_fabu:
			Intent intent2 = new Intent(this, NewAddTopicActivity.class);
			intent2.putExtra("type",type);
			startActivity(intent2);
			break;
		default:
			break;
		}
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
	public void gotoAddTopic(String type) {
		// Removes the tooltip if it was shown, so it does not stay on screen over the next
		// activity.
		if(mTourGuideHandler!=null){
			mTourGuideHandler.cleanUp();
		}
		Intent intentFaBu = new Intent(XinQingActivity.this,AddTopicActivity.class);
		intentFaBu.putExtra("type",type);
		startActivity(intentFaBu);
	}

	/**
	 * 从话题页面获取话题标题
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_HOMEPAGE_TOPIC:
			if(resultCode == RESULT_OK){
				refreshTopicTitle(data.getStringExtra("topic"));
				// A missing or empty type from the picker falls back to "0", which initTitel
				// labels as all topics.
				String temp = data.getStringExtra("type");
				if (TextUtils.isEmpty(temp))
					type = "0";
				else
					type = temp;
				refreshList();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 切换到指定的tab
	 */
	public void check(int id){
		// mTabNavRg exists only after initRadioGroupAndViewPager has run, hence the null check.
		if(mTabNavRg!=null)
			mTabNavRg.check(id);
	}
	/** 发布新主题或者发布话题时 刷新页面*/
	public void refreshList(){
		// Both fragments get the new type before they reload; only newFm has paging re-enabled
		// with setGetMore(true).
		newFm.setType(type);
		hotFm.setType(type);
		newFm.refreshAdapter();
		newFm.setGetMore(true);
		hotFm.refreshAdapter();
	}

	@Override
	public void onPost(Bundle bundle) {
		// After a post, switches to the new-posts tab and the type "1" topic. The check also
		// schedules a second refresh 300 ms later.
		check(R.id.rb1);
		refreshTopicTitle("情感");
		String temp = "1";
		if (TextUtils.isEmpty(temp))
			type = "0";
		else
			type = temp;
		refreshList();
	}

	private class PostPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Each tab spans half the screen, so the cursor moves half the page offset. For
			// example, with a 1080 px screen and a 100 px cursor, tabWidth is 540 and inset is
			// 220. The cursor sits at 220 on page 0 and at 760 on page 1.
			int dragOffset = positionOffsetPixels / 2;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorIm.getLayoutParams();
			int tabWidth = UIUtils.getScreenWidth(XinQingActivity.this) / PAGE_COUNT;
			int inset = (tabWidth - mCursorImWidth) / 2;
			params.leftMargin = (tabWidth * position + dragOffset) + inset;
			cursorIm.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case PAGE_1:
				att.setChecked(true);
				break;
			case PAGE_2:
				dis.setChecked(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Check监听器
	 */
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
			}
			// Each check change schedules a refresh 300 ms later, including the initial check and
			// checks caused by swiping, because onPageSelected checks a button.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refreshList();
					
				}
			}, 300);
		}
	}

}
