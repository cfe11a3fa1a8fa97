/*
 * Draws a ring chart: a thin inner circle, a thick background band and a thin outer edge, then
 * five colored arcs whose sweeps in degrees come from setSweepAngle. Four of the arcs stack
 * counter-clockwise back from startAngle, each ending where the previous one began, while the
 * zhibo arc runs clockwise from startAngle. Values that total 360 fill the ring exactly.
 * setSweepAngle does not invalidate the view, so new values appear at the next redraw.
 */
package com.app.pinealgland.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.pinealgland.MyLog;
import com.app.pinealgland.R;
import com.app.pinealgland.utils.UIUtils;

public class RingView extends View {

    private final Context context;
    private final Paint paint;
    private int zhibo;
    private int c2c;
    private int taoCan;
    private int liWu;
    private int qunzu;
    /**
     * Degrees clockwise from the 3 o'clock position, as Canvas.drawArc measures angles.
     */
    private int startAngle = 30;
    private int sweepAngle;

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    /**
     * Stores the five arc sweeps in degrees; the sweepAngle field itself is only logged, never
     * changed here.
     */
    public void setSweepAngle(int zhibo, int c2c, int taoCan, int liWu, int qunzu) {
        MyLog.v("sweepangel" + this.sweepAngle);
        this.zhibo = zhibo;
        this.c2c = c2c;
        this.taoCan = taoCan;
        this.liWu = liWu;
        this.qunzu = qunzu;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }
    public RingView(Context context) {
        this(context, null);
        MyLog.e(sweepAngle + ", " + c2c);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        int circleX = this.getWidth() / 2;//圆心X轴的坐标
        // Both center coordinates come from the width, so the ring is centered horizontally and
        // its center sits width/2 from the top.
        int circleY = this.getWidth() / 2;//圆心Y轴的坐标
        int radius = UIUtils.dip2px(context, 83);//圆环半径
        int width = UIUtils.dip2px(context, 35);//圆环宽度

        paint.setColor(getResources().getColor(R.color.color_none_bg));
        paint.setStrokeWidth(2);
        canvas.drawCircle(circleX, circleY, radius, paint);//画中间圆

        paint.setColor(getResources().getColor(R.color.color_none_bg));
        paint.setStrokeWidth(width);
        // The stroke is centered on the path, so a radius of radius + 1 + width/2 fills a band
        // from radius+1 to radius+1+width, just outside the inner circle.
        canvas.drawCircle(circleX, circleY, radius + 1 + width / 2, paint);//圆环底色

        paint.setARGB(155, 167, 190, 206);
        paint.setStrokeWidth(2);
        canvas.drawCircle(circleX, circleY, radius + width, paint);//画外层圆

        paint.setColor(getResources().getColor(R.color.color_liwu));//送礼
        paint.setStrokeWidth(width + 2);
        // Bounds of the band's middle line, so arcs drawn with stroke width+2 cover the whole
        // band.
        RectF oval = new RectF(circleX - (width / 2 + radius), circleY - (radius + 1 + width / 2),
                radius + 1 + width / 2 + circleX, radius + 1 + width / 2 + circleY);
        // Starting at startAngle+360−liWu makes the arc end at startAngle+360, which is
        // startAngle; liWu 90 with startAngle 30 spans 300° to 390°.
        float offset0 = 360 - liWu;

        canvas.drawArc(oval, startAngle + offset0, liWu, false, paint);

        paint.setColor(getResources().getColor(R.color.color_qingting));//倾听
        // Each later arc ends where the previous one began: c2c 60 after liWu 90 spans 240° to
        // 300° with startAngle 30.
        float offset1 = 360 - liWu - c2c;
        canvas.drawArc(oval, startAngle + offset1, c2c, false, paint);

        paint.setColor(getResources().getColor(R.color.color_taocan));//套餐
        float offset2 = 360 - liWu - c2c - taoCan;
        canvas.drawArc(oval, startAngle + offset2, taoCan, false, paint);

        paint.setColor(getResources().getColor(R.color.color_dashang));//打赏
        float offset3 = 360 - liWu - c2c - taoCan - qunzu;
        canvas.drawArc(oval, startAngle + offset3, qunzu, false, paint);

        paint.setColor(getResources().getColor(R.color.color_onetoone));//界面1对1
        float offset4 = 0;

        // The zhibo arc runs clockwise from startAngle and fills the part the other four leave
        // when all five total 360.
        canvas.drawArc(oval, startAngle+offset4, zhibo, false, paint);
        super.onDraw(canvas);
    }
}
