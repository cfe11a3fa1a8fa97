/*
 * Settings row that inflates a fixed layout into itself and offers setters for its label, unit
 * text, input hint and text, switch and arrow. Values read from XML attributes are applied once,
 * at the end of construction. Each text setter makes its target view visible before setting it, so
 * a row starts with whatever parts the layout shows and reveals the others when they are set.
 */
package com.app.pinealgland.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;

public class SettingItemView extends RelativeLayout {
    /**
     * Kept so initLayout can inflate with the same context the view was built with.
     */
    private Context mContext;

    private RelativeLayout mLayout;
    private TextView mTvLabel, mTvUnit;
    private ImageView mRightArrow;
    private EditText mEdInput;
    private CheckBox mSwitch;

    private ImageView mIvLabelRedDot;
    private ImageView mIvLabelNew;
    private String mStrLabel;
    private String mStrUnit;
    private String mStrHint;
    private boolean mIsShowRedDot;
    private boolean mIsShowNew;

    /**
     * Code-only construction: the attribute fields stay null or false, so no text is applied and
     * both badges end up GONE.
     */
    public SettingItemView(Context context) {
        super(context);
        mContext = context;
        initLayout();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Attributes are read by index into the SettingItemView styleable, so indices 0–4 must
        // keep matching label, unit, hint, red dot and new badge in that order. Both booleans
        // default to false.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SettingItemView, defStyleAttr, 0);
        mStrLabel = a.getString(0);
        mStrUnit = a.getString(1);
        mStrHint = a.getString(2);
        mIsShowRedDot = a.getBoolean(3,false);
        mIsShowNew = a.getBoolean(4,false);
        // Recycled before initLayout because every needed value has already been copied into a
        // field.
        a.recycle();

        initLayout();
    }

    private void initLayout() {
        // Attaching to this view (third argument true) makes the returned view this row itself, so
        // the lookups below search its new children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_setting_item, this, true);
        mLayout = (RelativeLayout) view.findViewById(R.id.layout_item);
        mTvLabel = (TextView) view.findViewById(R.id.tv_label);
        mTvUnit = (TextView) view.findViewById(R.id.tv_unit);
        mEdInput = (EditText) view.findViewById(R.id.ed_input);
        mSwitch = (CheckBox) view.findViewById(R.id.cb_switch);
        mRightArrow = (ImageView) view.findViewById(R.id.img_arrow);
        mIvLabelRedDot = (ImageView) view.findViewById(R.id.iv_red_dot);
        mIvLabelNew = (ImageView) view.findViewById(R.id.img_new);

        // Empty or missing attribute values are skipped, so the layout's own defaults and
        // visibility stay in place.
        if (!TextUtils.isEmpty(mStrLabel)) {
            setLabel(mStrLabel);
        }

        if (!TextUtils.isEmpty(mStrUnit)) {
            setUnit(mStrUnit);
        }

        if (!TextUtils.isEmpty(mStrHint)) {
            setHint(mStrHint);
        }

        // Both badges are set explicitly either way, overriding whatever visibility the layout
        // declares.
        mIvLabelRedDot.setVisibility(mIsShowRedDot ? VISIBLE : GONE);
        mIvLabelNew.setVisibility(mIsShowNew ? VISIBLE : GONE);
    }

    public void setLabel(String label) {
        if (mTvLabel.getVisibility() == GONE) {
            mTvLabel.setVisibility(VISIBLE);
        }
        mTvLabel.setText(label);
    }

    public void setUnit(String unit) {
        if (mTvUnit.getVisibility() == GONE) {
            mTvUnit.setVisibility(VISIBLE);
        }
        mTvUnit.setText(unit);
    }

    public TextView getUnit(){
        return mTvUnit;
    }

    /**
     * Both setHint and setInput reveal the input field only if it was GONE; an INVISIBLE field
     * stays invisible.
     */
    public void setHint(String hint) {
        if (mEdInput.getVisibility() == GONE) {
            mEdInput.setVisibility(VISIBLE);
        }
        mEdInput.setHint(hint);
    }

    public void setInput(String input) {
        if (mEdInput.getVisibility() == GONE) {
            mEdInput.setVisibility(VISIBLE);
        }
        mEdInput.setText(input);
    }

    /**
     * The arrow is hidden on every call, even when the switch itself is being hidden, so restoring
     * the arrow needs a later setArrowVisibility call.
     */
    public void setSwitchVisibility(int visibility) {
        mRightArrow.setVisibility(GONE);
        mSwitch.setVisibility(visibility);
    }

    public CheckBox getSwitch() {
        return mSwitch;
    }

    public void setArrowVisibility(int visibility) {
        mRightArrow.setVisibility(visibility);
    }

    /**
     * A null listener is ignored rather than clearing one that is already set.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if (onCheckedChangeListener != null)
            mSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * A null listener is ignored, so a listener that was set earlier cannot be removed by passing
     * null.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null)
            super.setOnClickListener(onClickListener);
    }

}
