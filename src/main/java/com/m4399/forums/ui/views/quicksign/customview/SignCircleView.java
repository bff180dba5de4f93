/*
 * Draws a sign-in burst: an orange disk grows from the centre, a white disk grows over it, and six
 * spokes set 60 degrees apart first lengthen and then retract outward, each leaving a shrinking
 * dot. start() zeroes the fields and launches the first three animators. The end of
 * lineStartAnimator chains lineEndAnimator, whose updates in turn start dotRadiusAnimator. Every
 * animator reports to onAnimationUpdate, which writes the shared radius and line fields and
 * invalidates, and onDraw reads those fields each frame. stop() cancels all six animators and
 * isAnimating() reports whether any is running.
 */
package com.m4399.forums.ui.views.quicksign.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.m4399.forums.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class SignCircleView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private Paint paint;
    private Path path;

    /**
     * fillRadius sizes the orange disk; ringRadius sizes the white disk painted over it, which
     * ends one unit wider so it covers the disk completely.
     */
    private float fillRadius;
    private float ringRadius;

    /**
     * Distances from the centre along each spoke where its stroke begins and ends; equal values
     * give a zero-length stroke.
     */
    private float lineStart;
    private float lineEnd;

    /**
     * Position of each spoke's dot along the spoke and its radius; onDraw halves the radius, so
     * the 6.0 start of dotRadiusAnimator gives a 3-pixel dot.
     */
    private float dotOffset;
    private float dotRadius;

    private ValueAnimator expandAnimator;
    private ValueAnimator ringAnimator;
    private ValueAnimator lineStartAnimator;
    private ValueAnimator lineEndAnimator;

    private ValueAnimator tailAnimator;
    private ValueAnimator dotRadiusAnimator;

    private float circleRadius;
    private float strokeWidth;

    private int strokeColor;
    private int fillColor;

    public SignCircleView(Context context) {
        super(context);
        init(context);
    }

    public SignCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * circle 和 ring 的半径，外环的粗细，画笔，动画等的初始化
     *
     * @param context
     */
    private void init(Context context) {
        // Must be read before initAnimators, which bakes circleRadius into the animators' end
        // values.
        circleRadius = getResources().getDimension(R.dimen.m4399_quick_sign_circle_radius_size);

        strokeWidth = 6.0f;

        paint = new Paint();
        paint.setAntiAlias(true);

        path = new Path();

        initAnimators();

        // Clears the 0.4 and 0.6 spoke values that initAnimators left in lineStart and lineEnd, so
        // the spokes start at zero length.
        reset();

        strokeColor = context.getResources().getColor(R.color.m4399_cheng_ffad29);
        fillColor = context.getResources().getColor(R.color.m4399_bai_FFFFFFFF);
    }

    /**
     * 创建动画，将各个动画设置 duration 和 interpolator，添加 Listener
     */
    private void initAnimators() {
        expandAnimator = ValueAnimator.ofFloat(0, circleRadius);
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.setDuration(250);
        expandAnimator.addUpdateListener(this);

        ringAnimator = ValueAnimator.ofFloat(0, circleRadius + 1);
        ringAnimator.setInterpolator(new DecelerateInterpolator());
        ringAnimator.setDuration(250);
        ringAnimator.addUpdateListener(this);

        // Only used as start points for the animators below; reset() later sets both fields back
        // to zero.
        lineStart = circleRadius * 0.4f;
        lineEnd = circleRadius * 0.6f;

        // Grows the spoke: onAnimationUpdate writes this value to lineEnd while holding lineStart
        // at 0.4 radius. With a radius of 100, each stroke extends from 40–40 to 40–60.
        lineStartAnimator = ValueAnimator.ofFloat(lineStart, lineEnd);
        lineStartAnimator.setInterpolator(new DecelerateInterpolator());
        lineStartAnimator.setDuration(250);
        lineStartAnimator.addUpdateListener(this);

        // Retracts the spoke: its value drives lineStart and the dot from 0.4 to 0.9 radius. With
        // a radius of 100 the stroke shrinks from 40–60 to nothing at 60, and the dot then travels
        // on to 90.
        lineEndAnimator = ValueAnimator.ofFloat(lineStart, circleRadius * 0.9f);
        lineEndAnimator.setInterpolator(new DecelerateInterpolator());
        lineEndAnimator.setDuration(500);
        lineEndAnimator.addUpdateListener(this);

        tailAnimator = ValueAnimator.ofFloat(lineStart, circleRadius * 0.9f);
        tailAnimator.setInterpolator(new DecelerateInterpolator());
        tailAnimator.setDuration(1500);
        tailAnimator.addUpdateListener(this);

        // Shrinks the dot from the stroke width to zero; it is started by the update handler once
        // the retracting stroke has closed.
        dotRadiusAnimator = ValueAnimator.ofFloat(strokeWidth, 0);
        dotRadiusAnimator.setInterpolator(new DecelerateInterpolator());
        dotRadiusAnimator.setDuration(1500);
        dotRadiusAnimator.addUpdateListener(this);

        // Only these two animators send start and end events; onAnimationEnd uses the first to
        // chain lineEndAnimator.
        lineStartAnimator.addListener(this);
        lineEndAnimator.addListener(this);
    }

    /**
     * Changes colour only, so it relies on setFillPaint having already left the style at FILL.
     */
    private void setWhitePaint() {
        paint.setColor(fillColor);
    }

    private void setStrokePaint() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(strokeColor);
    }

    private void setFillPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(strokeColor);
    }

    /**
     * 重置相关的数值
     */
    public void reset() {
        ringRadius = 0;
        fillRadius = 0;

        lineStart = 0;
        lineEnd = 0;
        dotRadius = 0;
        dotOffset = 0;
        invalidate();
    }

    /**
     * expandAnimator runs at once, the ring trails by 200 ms and the spoke growth by 140 ms, so
     * the white disk starts covering the orange one just before the 250 ms growth of the orange
     * one ends.
     */
    public void start() {
        reset();
        expandAnimator.start();
        ringAnimator.setStartDelay(200);
        ringAnimator.start();
        lineStartAnimator.setStartDelay(140);
        lineStartAnimator.start();
    }

    public void stop() {
        expandAnimator.cancel();
        ringAnimator.cancel();
        lineStartAnimator.cancel();
        lineEndAnimator.cancel();
        tailAnimator.cancel();
        dotRadiusAnimator.cancel();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Chains the retract phase after the grow phase; the end event of lineEndAnimator falls
        // through untouched.
        if (animation == lineStartAnimator) {
            lineEndAnimator.start();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == expandAnimator) {
            fillRadius = (Float) animation.getAnimatedValue();
        }
        if (animation == ringAnimator) {
            ringRadius = (Float) animation.getAnimatedValue();
        }
        if (animation == lineStartAnimator) {
            lineEnd = (Float) animation.getAnimatedValue();
            lineStart = circleRadius * 0.4f;
        }
        if (animation == lineEndAnimator) {
            float unstartValue = (Float) animation.getAnimatedValue();
            lineEnd = circleRadius * 0.6f;
            lineStart = unstartValue;
            // Once lineStart passes the fixed end at 0.6 radius, the stroke is clamped to zero
            // length and the dot starts; the isRunning check keeps later frames from restarting
            // it.
            if (lineStart > lineEnd) {
                lineStart = lineEnd;
                if (!dotRadiusAnimator.isRunning())
                    dotRadiusAnimator.start();
            }
            // The dot follows the unclamped value, so it keeps moving outward after the stroke has
            // vanished.
            dotOffset = unstartValue;
        }
        if (animation == dotRadiusAnimator) {
            dotRadius = (Float) animation.getAnimatedValue();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setFillPaint();
        // Integer division gives the centre in whole pixels; every shape is drawn around this
        // origin.
        canvas.translate(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        canvas.drawCircle(0f, 0f, fillRadius, paint);
        setWhitePaint();
        // Drawn second, so the growing white disk covers the orange one from the inside outward.
        canvas.drawCircle(0f, 0f, ringRadius, paint);
        // Each pass draws one spoke and its dot along +y, then rotates the canvas 60 degrees, so
        // six passes go round the full circle.
        for (int i = 0; i < 6; i++) {
            // Reapplied every pass because the dot drawing below switches the shared paint to FILL
            // with width 1.
            setStrokePaint();
            path.reset();
            path.moveTo(0, lineStart);
            path.quadTo(0, lineStart, 0, lineEnd);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1f);
            canvas.drawCircle(0, dotOffset, dotRadius / (2), paint);
            canvas.rotate(60f);
        }
    }

    /**
     * True while any of the six animators reports that it is running.
     */
    public boolean isAnimating() {
        return expandAnimator.isRunning() || ringAnimator.isRunning() ||
                lineStartAnimator.isRunning() || lineEndAnimator.isRunning() ||
                tailAnimator.isRunning() || dotRadiusAnimator.isRunning();
    }
}
