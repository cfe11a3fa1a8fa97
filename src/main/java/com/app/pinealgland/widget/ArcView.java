package com.app.pinealgland.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.pinealgland.R;
import com.app.pinealgland.utils.UIUtils;

public class ArcView extends View {
	private final Paint paint;
	private final Context context;
	
	public ArcView(Context context) {
		this(context,null);
	}

	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context=context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);  
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// The arc's bounding box spans (radiu + 1 + sw/2) either side of centre,
		// with its top at 60 px. With sw 70 and radiu 166, the left edge is width/2 - 202.
		int centerX = getWidth()/2;
		int radiu = UIUtils.dip2px(context, 83);
		int sw=UIUtils.dip2px(context, 35);
		paint.setColor(getResources().getColor(R.color.orange));
		paint.setStrokeWidth(sw+2);
		canvas.drawArc(new RectF(getWidth()/2-(radiu+1+(sw/2)), 60,
				centerX+(radiu+1+(sw/2)), 60+2*(radiu+1+(sw/2))),
				0, 270, false, paint);
		super.onDraw(canvas);
	}

	
}
