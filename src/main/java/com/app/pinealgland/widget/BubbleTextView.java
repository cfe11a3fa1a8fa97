/*
 * Paints a rounded rectangle behind the first line of text and then lets TextView draw the text
 * over it, giving a filled or outlined bubble. The constructors store a colour, corner radius,
 * extra left offset and stroke flag, and then one of the two init methods sets the padding and the
 * paint style. The bubble is sized in draw() on every frame from the text layout's first line.
 */
package com.app.pinealgland.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.pinealgland.R;

@SuppressLint("InlinedApi")
public class BubbleTextView extends TextView {

	private static final int PADDING_H = 18;
	private static final int PADDING_V = 9;

	private int mCorner = 30;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private int colorStyle=-12924478;//TODO .色值最好定义个全局的文件来存放
    private int mLeftPadding=0;
    

    private boolean mIsStroke;
    
    /**
     * 
     * @param context 
     * @param res_color 色值 例：R.color.red
     */
    public BubbleTextView(Context context, int res_color) {
		super(context);
		// Here res_color is a colour resource id; init(int) resolves it through
		// getResources().getColor.
		colorStyle=res_color;
		init(res_color);
	}
    
    public BubbleTextView(Context context, int res_color,int leftPadding) {
        super(context);
        colorStyle = res_color;
        mLeftPadding = leftPadding;
        init(res_color);
    }
    
	public BubbleTextView(Context context,int color,int leftPadding,int radiu) {
		super(context);
		// Unlike the other constructors, color here is used directly as a colour value, not as a
		// resource id.
		mPaint.setColor(color);;
		mCorner=radiu;
		mLeftPadding = leftPadding;
		init();
	}
    
    /**
     * 
     * @param isStroke true，空心的,false,有底色
     */
    public BubbleTextView(Context context,int res_color,boolean isStroke) {
		super(context);
		colorStyle = res_color;
		// Must be set before init, because init reads mIsStroke to choose STROKE or FILL.
		mIsStroke=isStroke;
		init(colorStyle);
	}	public BubbleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public BubbleTextView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleText, defStyle, 0);
			colorStyle = a.getColor(0, colorStyle);
			a.recycle();
		}
		setFocusable(true);
		// Top padding is PADDING_H / 3, which is 6 px.
		setPadding(PADDING_H, PADDING_H / 3, PADDING_H, PADDING_V);
		mPaint.setColor(colorStyle);
	}

	@SuppressWarnings("deprecation")
	private void init(int res_color) {
		setFocusable(true);
		setPadding(PADDING_H, PADDING_H / 3, PADDING_H, PADDING_V);
		mPaint.setColor(getContext().getResources().getColor(res_color));
		if (mIsStroke) {
			mPaint.setStyle(Paint.Style.STROKE);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
		}
	}
	private void init() {
		setFocusable(true);
		setPadding(PADDING_H/3, PADDING_H / 3, PADDING_H/3, PADDING_H/3);
		if (mIsStroke) {
			mPaint.setStyle(Paint.Style.STROKE);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
		}
	}
	@Override
	protected void drawableStateChanged() {
		// Redraws so the bubble follows state changes such as focus.
		invalidate();
		super.drawableStateChanged();
	}

	@Override
	public void draw(Canvas canvas) {
		Layout layout = getLayout();
		
		RectF rect = mRect;
		final int left = getCompoundPaddingLeft();
		final int top = getExtendedPaddingTop();
		try {
			// For example, compound padding 18, line left 0 and mLeftPadding 0 give rect_left = 18
			// + 0 - 18 - 0 = 0.
			float rect_left = left + layout.getLineLeft(0) - PADDING_H - mLeftPadding;
			float rect_top = layout.getLineTop(0) + top -6;// 上方的padding要大
			// Capped at the view's visible right edge so the bubble never extends past the view.
			float rect_right = Math.min(left
																		+ layout.getLineRight(0) + PADDING_H,
																getScrollX() + getRight() - getLeft());
			float rect_buttom = layout.getLineBottom(0) + top + PADDING_V;
			
			rect.set(rect_left, rect_top, rect_right, rect_buttom);
		} catch (Exception e) {
			// Fallback when the layout is not ready yet (getLayout() can be null before
			// measuring): a full-width bar 56 px tall.
			rect.set(0, 0, getScrollX() + getRight() - getLeft(), 56);
		}
		
		canvas.drawRoundRect(rect, mCorner, mCorner, mPaint);
		// The background goes first so the text is drawn on top of it.
		super.draw(canvas);
	}
}
