/*
 * A title bar that inflates a fixed header layout into itself and hides all four of its parts:
 * back button, title, right text and right image. Each setter reveals one part, fills it in and
 * attaches its click listener, so a part stays hidden unless its setter is called. The setters
 * rely on the views found in initView, so they must not run before construction finishes.
 */
package com.app.pinealgland.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;

public class HeadView extends RelativeLayout {
    private Context mContext;
    private ImageView imgright;
    private ImageView btnback;
    private TextView tvright;
    private TextView tvtitle;
    private RelativeLayout rlHeadArea;

    public HeadView(Context context) {
        super(context);
        init(context);
    }

    public HeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(attrs, defStyleAttr);
        init(context);
    }


    /**
     * Empty; the styled attributes are not read.
     */
    private void initAttr(AttributeSet attrs, int defStyleAttr) {
    }

    /**
     * Public, but a second call inflates the header again into this view and repoints the fields
     * at views found by id.
     */
    public void init(Context context) {
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.header_default, this, true);
        imgright = (ImageView) findViewById(R.id.img_right);
        tvright = (TextView) findViewById(R.id.tv_right);
        tvtitle = (TextView) findViewById(R.id.tv_title);
        btnback = (ImageView) findViewById(R.id.btn_back);
        rlHeadArea = (RelativeLayout) findViewById(R.id.rl_headArea);
        imgright.setVisibility(View.GONE);
        tvright.setVisibility(View.GONE);
        tvtitle.setVisibility(View.GONE);
        btnback.setVisibility(View.GONE);
    }

    /**
     * A null listener clears any earlier click handler while the button stays visible.
     */
    public void setBtnback(OnClickListener onClickListener) {
        btnback.setVisibility(View.VISIBLE);
        btnback.setOnClickListener(onClickListener);
    }

    public void setTvright(String str, OnClickListener onClickListener) {
        tvright.setVisibility(View.VISIBLE);
        showText(str, tvright);
        tvright.setOnClickListener(onClickListener);
    }

    public void setTvtitle(String str, OnClickListener onClickListener) {
        tvtitle.setVisibility(View.VISIBLE);
        showText(str, tvtitle);
        // Unlike the other setters, a null listener keeps any handler set before.
        if (onClickListener != null) {
            tvtitle.setOnClickListener(onClickListener);
        }
    }

    public void setImgright(int res, OnClickListener onClickListener) {
        imgright.setVisibility(View.VISIBLE);
        imgright.setImageResource(res);
        imgright.setOnClickListener(onClickListener);
    }

    public void showText(String str, TextView tv) {
        // A null or empty string keeps the text already shown, although the view is still made
        // visible.
        if (!TextUtils.isEmpty(str)) {
            tv.setText(str);
        }
    }

    public void setBackGround(int resId) {
        // A resource id of 0 is ignored, which keeps the current background.
        if (resId != 0) {
            rlHeadArea.setBackgroundResource(resId);
        }
    }


}
