/*
 * A horizontally scrolling tab strip: it inflates a layout holding a RadioGroup, reads its styling
 * from XML attributes and adds one RadioButton per addRadiaButton call. Checked changes go to
 * OnCheckedItem and button clicks go to OnClickListenet, both reporting the button id. Helper
 * methods restyle the buttons by id and scroll to one of them. The id given to addRadiaButton is
 * the key every later method matches on.
 */
package com.app.pinealgland.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.pinealgland.R;

public class MyHorizontalScrpllView extends
		HorizontalScrollView implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private int rb_textColor;
	private float rb_textSize;
	private float rb_mangin;
	private RadioGroup.LayoutParams layoutParams;
	private RadioGroup mRadioGroup;
	private Drawable rb_divider;
	private Drawable rb_bg;
	private float rb_divider_padding;
	private Context context;

	public MyHorizontalScrpllView(Context context) {
		this(context, null);
	}

	public MyHorizontalScrpllView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyHorizontalScrpllView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Attributes are read by position 0 to 5, so these indices must follow the attribute order
		// of the styleable.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyHorizontalScrpllView, defStyleAttr, 0);
		rb_textColor = ta.getColor(0, Color.parseColor("#2abbb4"));
		// The size is stored in pixels; the default is 14sp converted to px.
		rb_textSize = ta.getDimensionPixelSize(1, sp2px(context, 14));
		rb_mangin = ta.getDimensionPixelSize(2, dip2px(context, 10));
		rb_divider_padding = ta.getDimensionPixelSize(4, dip2px(context, 8));
		rb_divider = ta.getDrawable(3);
		rb_bg = ta.getDrawable(5);
		ta.recycle();
		initView();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.content_horzontalacroll, this, true);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group1);
		mRadioGroup.setOnCheckedChangeListener(this);
		// Dividers appear only between buttons, and only when a divider drawable was given in XML.
		if (rb_divider != null) {
			mRadioGroup.setDividerDrawable(rb_divider);
			mRadioGroup.setDividerPadding((int) rb_divider_padding);
			mRadioGroup.setShowDividers(RadioGroup.SHOW_DIVIDER_MIDDLE);
		}
		// One params instance is shared by every added button, with horizontal margins only.
		layoutParams = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins((int) rb_mangin, 0, (int) rb_mangin, 0);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addRadiaButton(String txt, int vId) {
		RadioButton rb = new RadioButton(context);
		// A drawable with no bitmap hides the radio circle, leaving only the text.
		rb.setButtonDrawable(new BitmapDrawable((Bitmap) null));
		rb.setGravity(Gravity.CENTER);
		rb.setId(vId);
		rb.setText(txt);
		rb.setTextColor(rb_textColor);
		// setTextSize(float) takes sp, so the stored px value is converted back; at scaledDensity
		// 2, 14sp becomes 28 px and then 14sp again.
		rb.setTextSize(px2sp(context, rb_textSize));
		if (rb_bg != null) {
			Drawable.ConstantState bgState = rb_bg.getConstantState();
			// Each button gets its own mutated copy so that state changes on one button do not
			// affect the shared drawable; without a constant state, rb_bg itself is shared.
			rb.setBackground(bgState != null
					? bgState.newDrawable(context.getResources()).mutate() : rb_bg);
		}
		rb.setOnClickListener(this);
		mRadioGroup.addView(rb, layoutParams);
	}

	/**
	 * 根据id 设置选中项
	 */
	public void setClick(String check_id) {
		if (check_id != null && mRadioGroup.getChildCount() > 0) {
			// The id must be a decimal integer string, otherwise parseInt throws
			// NumberFormatException; the call does nothing when the id is null or there are no
			// buttons.
			mRadioGroup.check(Integer.parseInt(check_id));
		}
	}

	/**
	 * 根据id 设置 选中 背景颜色
	 * 
	 * @param check_id
	 *            选中的radioButton的id
	 */
	public void setRb_bgResources(int check_id, int id) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			if (check_id == mRadioGroup.getChildAt(i).getId()) {
				mRadioGroup.getChildAt(i).setBackgroundResource(id);
			} else {
				// Every button that is not selected is made transparent, so only one button keeps
				// the given background.
				mRadioGroup.getChildAt(i).setBackgroundColor(
						Color.parseColor("#00000000"));
			}
		}
	}

	/**
	 * 根据id 设置字体 颜色
	 * 
	 * @param check_id
	 *            选中的radioButton的id
	 * @param rb_checkColor
	 *            选中的颜色
	 * @param rb_textColor
	 *            没有选中的颜色
	 */
	public void setRb_textColor(int check_id, int rb_checkColor, int rb_textColor) {
		// 设置选中时候字体 颜色 ，未选中时候颜色
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			// Assumes every child of the group is a RadioButton; the parameter rb_textColor
			// shadows the field of the same name.
			RadioButton child = (RadioButton) mRadioGroup.getChildAt(i);
			if (check_id == child.getId()) {
				child.setTextColor(rb_checkColor);
			} else {
				child.setTextColor(rb_textColor);
			}
		}
	}

	/**
	 * 滚动到指定id的选项
	 */
	public void socllToIndex(int check_id) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			RadioButton child = (RadioButton) mRadioGroup.getChildAt(i);
			if (check_id == child.getId()) {
				// Puts the matching button 100 px from the strip's left edge;
				// HorizontalScrollView.scrollTo clamps negative or overlarge offsets.
				int left = child.getLeft() - 100;
				scrollTo(left, 0);
			}
		}
	}

	/**
	 * 
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This also fires when setClick checks a button in code, not only when the user taps one.
		if (onCheckedItem != null) {
			onCheckedItem.onCheck(checkedId);
		}
	}

	public interface OnCheckedItem {
		void onCheck(int s);
	}

	public void setOnCheckedItem(OnCheckedItem onCheckedItem) {
		this.onCheckedItem = onCheckedItem;
	}

	private OnCheckedItem onCheckedItem;

	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			// Reached through the buttons, which each register this view as their click listener
			// in addRadiaButton.
			onClickListener.onClickd(v,v.getId());
		}
	}

	/**
	 * An overload that takes the custom interface, so it does not replace View's own click
	 * listener on the scroll view.
	 */
	public void setOnClickListener(OnClickListenet onClickListener) {
		this.onClickListener = onClickListener;
	}

	private OnClickListenet onClickListener;

	public interface OnClickListenet {
		void onClickd(View v,int checkedId);
	}
}
