/*
 * Draws a short firework of six randomly chosen particles around the view centre. startAnimation()
 * rolls each particle's colour, stroke width, direction, spin factor, distance, size and shape
 * into parallel arrays. It then starts three 2-second animators that share one update handler.
 * That handler stores a common outward distance, spin angle and scale and invalidates. onDraw
 * combines them with each particle's random values and passes the result to a shape routine that
 * moves, spins and scales the canvas before drawing. The particle arrays are filled only by
 * startAnimation, and onDraw reads them.
 */
package com.m4399.forums.ui.views.quicksign.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.m4399.forums.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

public class SignFireworksView extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * Reallocated by every drawSpokes call.
     */
    private SpokePoints spokes;
    /**
     * Bounds passed to randomInRange for each particle's stroke width, giving 1 to 3.
     */
    private int strokeWidthMax = 3;
    private int strokeWidthMin = 1;
    /**
     * Shared animated values: extra outward distance (0 to 70), spin angle in degrees (0 to 360)
     * and particle scale.
     */
    private float offset;
    private float angle;
    private float scale;
    private ValueAnimator distanceAnimator;
    private ValueAnimator angleAnimator;
    private ValueAnimator scaleAnimator;
    private Paint paint;
    private Path path;


    /**
     * Colour resource ids; each particle picks one at random, and initParticles resolves it to a
     * colour.
     */
    private static final int[] particleColorIds = {
            R.color.m4399_bai_FFFFFFFF,
            R.color.m4399_cheng_fcd442,
            R.color.m4399_lan_00a2ff,
    };

    /**
     * Parallel per-particle arrays, each of length six, indexed by particle in onDraw.
     */
    private int[] particleColors;
    private int[] strokeWidths;
    private int[] rotations;
    private int[] rotationFactors;
    private int[] radiusOffsets;
    private int[] lengths;
    private int[] shapes;

    private Random random;

    /**
     * Base range of a particle's distance from the centre, before the animated offset is added.
     */
    private int offsetMin = 50;
    private int offsetMax = 80;

    public SignFireworksView(Context context) {
        super(context);
        init(context);
    }

    public SignFireworksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignFireworksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 画笔，随机数等的初始化
     *
     * @param context 上下文信息
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        random = new Random();

        paint.setAntiAlias(true);
        initAnimators();

        path = new Path();
    }

    private void initAnimators() {
        distanceAnimator = ValueAnimator.ofFloat(0, 70);
        distanceAnimator.setInterpolator(new DecelerateInterpolator());
        distanceAnimator.setDuration(2000);
        distanceAnimator.addUpdateListener(this);

        angleAnimator = ValueAnimator.ofInt(0, 360);
        angleAnimator.setInterpolator(new DecelerateInterpolator());
        angleAnimator.setDuration(2000);
        angleAnimator.addUpdateListener(this);

        // Keyframes: the scale grows to 1.2, holds, then shrinks to zero, so the particles vanish
        // as the 2 seconds end.
        scaleAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1.2f, 0f);
        scaleAnimator.setInterpolator(new DecelerateInterpolator());
        scaleAnimator.setDuration(2000);
        scaleAnimator.addUpdateListener(this);
    }

    /**
     * Reset the animated values and pick random parameters for each particle
     */
    private void initParticles() {
        particleColors = new int[6];

        strokeWidths = new int[6];

        rotations = new int[6];
        rotationFactors = new int[6];
        radiusOffsets = new int[6];
        lengths = new int[6];
        shapes = new int[6];

        // Scale starts at 0, so particles are drawn at zero size until the first update from
        // scaleAnimator.
        offset = 0;
        angle = 0;
        scale = 0;

        for (int i = 0; i < 6; i++) {
            // Resolved once per launch, not on every frame in onDraw.
            particleColors[i] = getResources().getColor(getRandomColor());

            strokeWidths[i] = randomInRange(strokeWidthMax, strokeWidthMin);

            rotations[i] = getRandomRotateAngle();
            // Either 1 or 2; it multiplies the shared spin so that some particles turn twice as
            // fast.
            rotationFactors[i] = randomInRange(2, 1);

            // randomInRange(80, 50) gives 50 to 80, so after the animated 0 to 70 offset a
            // particle ends 120 to 150 pixels from the centre.
            radiusOffsets[i] = randomInRange(offsetMax, offsetMin);

            lengths[i] = randomInRange(3, 1);
            // Yields 0 or 1, which selects a circle or a cross in onDraw.
            shapes[i] = random.nextInt(2);
        }
    }

    private int getRandomColor() {
        int id;
        int index = random.nextInt(particleColorIds.length);
        id = particleColorIds[index];

        return id;
    }

    /**
     * Returns -79 to 0 or 101 to 180 degrees. Since 0 degrees points along +x, where the particle
     * is pushed out, particles head right or left of the centre.
     */
    private int getRandomRotateAngle() {
        int angle;
        int posOrNeg;
        angle = random.nextInt(80);
        posOrNeg = random.nextBoolean() ? 180 : 0;
        return posOrNeg - angle;
    }

    /**
     * nextInt(max) yields 0 to max-1, and the modulo folds that into max-min+1 values before min
     * is added. For (80, 50), a draw of 75 gives 75 % 31 = 13, plus 50 = 63. max must be above
     * zero, since nextInt rejects a non-positive bound. When max is larger than the range size,
     * some results come up more often than others.
     */
    private int randomInRange(int max, int min) {
        return random.nextInt(max) % (max - min + 1) + min;
    }

    /**
     * Start animation
     * @param startDelay
     *          The delay before the animation begins.
     */
    public void startAnimation(long startDelay) {
        // Fresh random particles for every launch; the same startDelay goes to all three animators
        // so they stay in step.
        initParticles();
        distanceAnimator.setStartDelay(startDelay);
        angleAnimator.setStartDelay(startDelay);
        scaleAnimator.setStartDelay(startDelay);
        distanceAnimator.start();
        angleAnimator.start();
        scaleAnimator.start();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if (animator == distanceAnimator) {
            offset = (Float) animator.getAnimatedValue();
        }
        if (animator == angleAnimator) {
            // angleAnimator is built with ofInt, so its boxed value is an Integer.
            angle = (Integer) animator.getAnimatedValue();
        }
        if (animator == scaleAnimator) {
            scale = (Float) animator.getAnimatedValue();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.translate(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        for (int i = 0; i < 6; i++) {

            paint.setStrokeWidth(strokeWidths[i]);
            paint.setColor(particleColors[i]);

            switch (shapes[i]) {
                case 0:
                    // Distance is the animated offset plus the particle's base offset; spin is the
                    // shared angle times the particle's factor of 1 or 2.
                    drawCircleParticle(canvas, paint, lengths[i],
                            offset + radiusOffsets[i], rotations[i],
                            angle * rotationFactors[i], scale);
                    break;
                case 1:
                    drawSpokes(canvas, paint, lengths[i],  offset + radiusOffsets[i], rotations[i], angle * rotationFactors[i], scale);
                    break;
                case 2:
                    drawRays(canvas, paint, 5.0f, lengths[i], offset + radiusOffsets[i], rotations[i],
                            angle * rotationFactors[i], scale);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Endpoints of a plus sign whose arms have the given radius; each accessor creates its PointF
     * on the first call and afterwards resets the same object from radius.
     */
    private class SpokePoints {
        private PointF rightPoint;
        private PointF leftPoint;
        private PointF bottomPoint;
        private PointF topPoint;

        private float radius;

        public SpokePoints(float radius) {
            this.radius = radius;
        }

        public PointF right() {
            if (rightPoint != null) {
                rightPoint.set(radius, 0);
            } else {
                rightPoint = new PointF(radius, 0);
            }
            return rightPoint;
        }

        public PointF left() {
            if (leftPoint != null) {
                leftPoint.set(-radius, 0);
            } else {
                leftPoint = new PointF(-radius, 0);
            }
            return leftPoint;
        }

        public PointF bottom() {
            if (bottomPoint != null) {
                bottomPoint.set(0, radius);
            } else {
                bottomPoint = new PointF(0, radius);
            }
            return bottomPoint;
        }

        public PointF top() {
            if (topPoint != null) {
                topPoint.set(0, -radius);
            } else {
                topPoint = new PointF(0, -radius);
            }
            return topPoint;
        }
    }

    private void drawCircleParticle(Canvas canvas, Paint paint, float radius,
                                float offset, float rotation, float spin, float scale) {
        // Transform order matters: rotate to the particle's direction, move out along the rotated
        // x axis, then spin and scale about the particle's own centre. save and restore keep these
        // transforms from reaching the next particle.
        canvas.save();
        canvas.rotate(rotation, 0, 0);
        canvas.translate(offset, 0);
        canvas.rotate(spin, 0, 0);
        canvas.scale(scale, scale, 0, 0);
        // radius here is the particle's random length of 1 to 3, stroked with the STROKE style set
        // in init.
        canvas.drawCircle(0, 0, radius, paint);
        canvas.restore();
    }

    private void drawSpokes(Canvas canvas, Paint paint, float radius,
                                float offset, float rotation, float spin, float scale) {
        canvas.save();
        spokes = new SpokePoints(radius);
        canvas.rotate(rotation, 0, 0);
        canvas.translate(offset, 0);
        canvas.rotate(spin, 0, 0);
        canvas.scale(scale, scale, 0, 0);
        // A horizontal arm, then a vertical one, forming a cross that spins with the canvas.
        canvas.drawLine(spokes.left().x, spokes.left().y, spokes.right().x, spokes.right().y, paint);
        canvas.drawLine(spokes.top().x, spokes.top().y, spokes.bottom().x
                , spokes.bottom().y, paint);
        canvas.restore();
    }

    /**
     * Six strokes 60 degrees apart, each running from radius to radius plus length around the
     * particle's centre, built in the shared path.
     */
    private void drawRays(Canvas canvas, Paint paint, float radius, float length,
                                 float offset, float rotation, float spin, float scale) {
        canvas.save();
        canvas.rotate(rotation, 0, 0);
        canvas.translate(offset, 0);
        canvas.rotate(spin, 0, 0);
        canvas.scale(scale, scale, 0, 0);
        for (int i = 0; i < 6; i++) {
            path.reset();
            path.moveTo(0, radius);
            path.quadTo(0, radius, 0, radius + length);
            canvas.drawPath(path, paint);
            canvas.rotate(60f);
        }
        canvas.restore();
    }

    /**
     * Cancelling leaves offset, angle and scale at their last values.
     */
    public void stopAnimation() {
        distanceAnimator.cancel();
        angleAnimator.cancel();
        scaleAnimator.cancel();
    }

    /**
     * True while any of the three animators reports that it is running.
     */
    public boolean isAnimating() {
        return distanceAnimator.isRunning() || angleAnimator.isRunning()
                || scaleAnimator.isRunning();
    }

}
