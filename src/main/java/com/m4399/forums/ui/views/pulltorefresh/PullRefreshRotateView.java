/*
 * A pull-to-refresh frame like PullAndRotateRefreshView, but it paints this whole view gray and
 * drives the spin with RotateTask. RotateTask is an AsyncTask whose background loop advances
 * rotateStep every 10 ms and publishes it to the UI thread while spinning is true. initViews, run
 * from onSizeChanged, must come before setOnRefreshing and before any touch, because it builds the
 * image and reads child 0 as the content. Touches pass through onInterceptTouchEvent and
 * onTouchEvent into updateState. A bounce that ends in state 0 calls notifyRefresh, which calls
 * OnRefreshListener2.onRefresh.
 */
package com.m4399.forums.ui.views.pulltorefresh;

import android.content.Context;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.AsyncTaskCompat;
import com.m4399.forumslib.utils.DensityUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 下拉刷新控件
 */
public class PullRefreshRotateView extends FrameLayout {
    /**
     * Keeps the RotateTask loop running. It is set on the UI thread in onPreExecute, cleared by
     * stopSpinning and read from the background loop.
     */
    private boolean spinning;
    /**
     * The starting value of 30 is replaced by 15 dp in initViews; onTouchEvent subtracts it from
     * the drag.
     */
    private int pullOffset = 30, rotateRange, currentOffset;
    private int loadingMarginLeft, loadingMarginTop, offsetY;
    private int state;
    private float downY;
    private int refreshThreshold;
    private boolean interceptTouch = true;
    private ViewGroup contentView;
    /**
     * The current spin step, from 1 to rotateRange. The background loop writes it, and updateState
     * seeds it when a refresh starts.
     */
    int rotateStep = 0;

    private ValueAnimator bounceAnimator;

    private FrameLayout.LayoutParams imageParams;
    private FrameLayout.LayoutParams contentParams;
    private ImageView loadingImage;

    private OnRefreshListener2 refreshListener;
    private RotateTask rotateTask;
    private boolean ignoreCallback;


    /**
     * Raised once the bounce after a release past the threshold has finished.
     */
    public interface OnRefreshListener2 {
        void onRefresh();
    }

    public PullRefreshRotateView(Context context) {
        super(context);
    }

    public PullRefreshRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initViews() {
        // The null check limits setup to one run. The image is added last and parked 500 px above
        // the top while still visible, so child 0 is still the content.
        if (loadingImage == null) {
            pullOffset = DensityUtils.dip2px(getContext(), 15);
            rotateRange = DensityUtils.dip2px(getContext(), 60);
            loadingMarginTop = DensityUtils.dip2px(getContext(), 71);
            refreshThreshold = DensityUtils.dip2px(getContext(), 50);
            loadingMarginLeft = DensityUtils.dip2px(getContext(), 24);

            setBackgroundColor(getResources().getColor(R.color.m4399_hui_999999));
            loadingImage = new ImageView(getContext());
            loadingImage.setImageDrawable(getResources().getDrawable(R.drawable.m4399_ic_refresh_loading));
            imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.TOP | Gravity.LEFT;
            imageParams.setMargins(0, -500, 0, 0);
            addView(loadingImage, imageParams);
            contentView = (ViewGroup) getChildAt(0);
            contentParams = (LayoutParams) contentView.getLayoutParams();
            contentParams.gravity = Gravity.TOP | Gravity.LEFT;
        }
    }

    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A true value is stored but not forwarded; only false reaches super, and
        // onInterceptTouchEvent returns the negation.
        this.interceptTouch = disallowIntercept;
        if (disallowIntercept) {
            return;
        }
        this.interceptTouch = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setOnRefreshing() {
        if (ignoreCallback) {
            ignoreCallback = false;
            return;
        }

        // Requires initViews to have run. Moves the image to its resting spot, enters state 0 and
        // starts spinning; no listener is called here.
        imageParams.setMargins(loadingMarginLeft, loadingMarginTop, 0, 0);
        loadingImage.setLayoutParams(imageParams);


        state = 0;
        startRotateTask();

    }

    public void setRefreshComplete() {
        if (ignoreCallback) {
            ignoreCallback = false;
            return;
        }
        state = 1;
        // Selects the no-bounce branch of state 1, whose stopSpinning ends the RotateTask loop.
        offsetY = refreshThreshold;

        updateState();

    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // No touch slop applies here. Moves during a refresh or a bounce go to the child.
                // For a ScrollView, an upward move goes to the child, a downward move at scroll 0
                // is taken with downY reset, and a zero move leaves the flag unchanged.
                offsetY = (int) (ev.getRawY() - downY);
                if (state == 0)
                    return false;
                if (bounceAnimator != null && bounceAnimator.isRunning()) {
                    return false;
                }
                if (contentView instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) this.contentView;
                    if (offsetY < 0) {
                        requestDisallowInterceptTouchEvent(true);
                    }
                    if (offsetY > 0) {
                        if (scrollView.getScrollY() > 0) {
                            requestDisallowInterceptTouchEvent(true);
                        } else {
                            downY = ev.getRawY();
                            requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } else {
                    // Upward moves go to the child. Other moves are taken only for a LinearLayout
                    // whose first child is a WebView at scroll 0. Other LinearLayouts and scrolled
                    // WebViews leave the flag unchanged, and any other content keeps the gesture.
                    if (offsetY < 0) {
                        requestDisallowInterceptTouchEvent(true);
                    } else {
                        if (contentView instanceof LinearLayout) {
                            if (contentView.getChildAt(0) instanceof WebView) {
                                WebView webView = (WebView) contentView.getChildAt(0);
                                if (webView.getScrollY() == 0) {
                                    requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        } else {
                            requestDisallowInterceptTouchEvent(true);
                        }

                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_DOWN:
                offsetY = 0;
                downY = ev.getRawY();
                return false;
            default:
                break;
        }
        return !interceptTouch;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        initViews();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Past the fixed 15 px mark the drag is reduced by pullOffset. With a pullOffset
                // of 30, a 20 px drag gives -10; the square root of a negative number is NaN,
                // which casts to 0, so the content stays put until the drag passes pullOffset.
                stopSpinning();
                offsetY = 0;
                offsetY = (int) (event.getRawY() - downY);
                if (offsetY >= 15) {
                    offsetY = offsetY - pullOffset;
                    state = 2;
                    updateState();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both checks read the same offsetY, so exactly one branch runs.
                requestDisallowInterceptTouchEvent(true);
                if (offsetY >= refreshThreshold) {
                    state = 0;
                    updateState();
                }
                if (offsetY < refreshThreshold) {
                    state = 1;
                    updateState();
                }

                break;
        }
        return true;
    }

    private int calculateLoadingOffset(float offset) {
        // Square-root damping: offset 72 gives sqrt(36)*10 = 60 px.
        int value = (int) (Math.sqrt(offset / 2) * 10);
        return value;
    }

    private void notifyRefresh() {
        // Starts another RotateTask, then calls onRefresh with the flag already raised, so a
        // setter called from the callback is skipped.
        if (state == 0) {
            if (refreshListener != null) {
                ignoreCallback = true;
                startRotateTask();
                refreshListener.onRefresh();
            }
        }
    }

    private synchronized void startSpinning() {
        this.spinning = true;
    }

    private void startRotateTask() {
        // Each call runs a fresh task. A task stops only when spinning turns false, and an earlier
        // task is not cancelled here.
        rotateTask = null;
        rotateTask = new RotateTask();
        AsyncTaskCompat.executeParallel(rotateTask);
    }

    private synchronized void stopSpinning() {
        this.spinning = false;
    }

    private void updateState() {
        switch (state) {
            case 2:
                // Shifts the content by the damped pull with equal top and negative bottom
                // margins, then turns the image by 40% of the shift.
                currentOffset = calculateLoadingOffset(offsetY);
                contentParams.setMargins(0, currentOffset, 0, -currentOffset);
                imageParams.setMargins(loadingMarginLeft, loadingMarginTop, 0, 0);
                loadingImage.setLayoutParams(imageParams);

                rotateLoadingImage(currentOffset * 0.4f);
                break;
            case 0:
                // Seeds the spin at the angle the drag left: currentOffset 100 gives rotateStep
                // 40.
                rotateStep = (int) (currentOffset * 0.4f);
                animateOffset(currentOffset, 0);
                startRotateTask();
                break;
            case 1:
                // A short release bounces back from the recomputed damped offset, and the image is
                // hidden above by its own height. A call from setRefreshComplete only hides the
                // image and returns to 2.
                stopSpinning();
                if (offsetY < refreshThreshold) {
                    animateOffset(calculateLoadingOffset(offsetY), 0);
                    imageParams.setMargins(loadingMarginLeft, -loadingImage.getHeight(), 0, 0);
                    loadingImage.setLayoutParams(imageParams);
                } else {
                    imageParams.setMargins(loadingMarginLeft, -loadingImage.getHeight(), 0, 0);
                    loadingImage.setLayoutParams(imageParams);
                    state = 2;
                }
                break;
        }
    }

    private void rotateLoadingImage(float offset) {
        // The offset wraps at rotateRange, and 360 / rotateRange is integer division. With
        // rotateRange 180, step 45 gives 90 degrees, and the angle is negated.
        float angle = offset % rotateRange * (360 / rotateRange);
        int w = loadingImage.getWidth(), h = loadingImage.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(-angle, w / 2, h / 2);
        loadingImage.setScaleType(ImageView.ScaleType.MATRIX);
        loadingImage.setImageMatrix(matrix);
    }

    private void animateOffset(float from, float to) {
        // Equal ends skip the animation, so notifyRefresh cannot fire; state becomes 2.
        if (from == to) {
            state = 2;
            return;
        }

        // A 150 ms accelerating bounce that rewrites both margins on each frame and turns the
        // image unless a refresh is running.
        bounceAnimator = ValueAnimator.ofFloat(from, to);
        bounceAnimator.setDuration(150);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        bounceAnimator.setInterpolator(accelerateInterpolator);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                contentParams.setMargins(0, (int) v, 0, (int) -v);
                contentView.setLayoutParams(contentParams);
                if (state != 0) {
                    rotateLoadingImage(v);
                }
            }
        });
        bounceAnimator.start();
        bounceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A bounce ending in state 0 notifies the listener; any other state returns to 2.
                if (state == 0) {
                    notifyRefresh();
                } else {
                    state = 2;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, so spinning is already true when
     * the loop first checks it. onProgressUpdate runs on the UI thread and turns the image.
     */
    public class RotateTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            startSpinning();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            float value = values[0];
            rotateLoadingImage(value);
        }

        @Override
        protected String doInBackground(Integer... params) {
            while (spinning) {
                // Wrapping before the increment keeps the published steps between 1 and
                // rotateRange. With rotateRange 180, one full turn takes at least 1.8 s.
                if (rotateStep == rotateRange) {
                    rotateStep = 0;
                }
                rotateStep++;
                publishProgress(rotateStep);

                try {
                    // The 10 ms pause paces the spin. An interrupt only prints the trace, and the
                    // loop keeps going while spinning is true.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

}
