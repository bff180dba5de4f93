/*
 * Wraps one content child in a pull-to-refresh frame. Dragging down past the top of the content
 * shifts it down with square-root damping, shows a gray strip behind it and turns a loading image
 * by the pull. initViews must run before touch handling, because it reads child 0 as the content
 * and builds the image, the strip and an endless rotation animator; it runs from onSizeChanged and
 * from setOnRefreshing. onInterceptTouchEvent decides on each move whether to take the gesture,
 * and onTouchEvent feeds updateState. A short bounce animator returns the content to zero, and a
 * release past the threshold then calls onRefreshTriggered. The int state picks the branch: 2 idle
 * or dragging, 0 refreshing, 1 finishing.
 */
package com.m4399.forums.ui.views.pulltorefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.m4399.forums.R;
import com.m4399.forums.ui.views.abslistview.ForumsAbsListViewWrapper;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;
import com.m4399.forumslib.utils.DensityUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 下拉刷新控件
 */
public class PullAndRotateRefreshView extends FrameLayout {
    /**
     * When true, the next call to setOnRefreshing or setRefreshComplete only clears it and
     * returns. triggerRefresh sets it just before onRefreshTriggered, so one setter call made in
     * response neither restarts the visuals nor calls the listener again.
     */
    private boolean ignoreCallback;

    private int touchSlop; //滑动距离
    /**
     * rotateRange is both the rotation animator's value span and the modulus used in
     * rotateLoadingImage. currentOffset is the damped content shift in pixels from the latest drag
     * frame.
     */
    private int rotateRange, currentOffset; //滑动偏移量
    /**
     * offsetY is the finger's raw distance from downY, reduced by touchSlop while dragging.
     * setRefreshComplete sets it to refreshThreshold to select the no-bounce branch of state 1.
     */
    private int loadingMarginLeft, loadingMarginTop, offsetY; //下拉出来一个margin
    /**
     * 0 while refreshing, 1 while finishing, 2 while idle or dragging; onInterceptTouchEvent never
     * takes a gesture while it is 0.
     */
    private int state; //当前view的状态
    private float downY;
    private int refreshThreshold;
    /**
     * Holds the last argument given to requestDisallowInterceptTouchEvent. onInterceptTouchEvent
     * returns its negation, so false here means this view takes the gesture.
     */
    private boolean interceptTouch = true;
    private ViewGroup contentView; //内容的view

    private ValueAnimator bounceAnimator;
    private ValueAnimator rotateAnimator;//图片旋转动画

    private FrameLayout.LayoutParams imageParams;
    private FrameLayout.LayoutParams contentParams; //下拉滚动的容器
    private ImageView loadingImage; //下拉顶部显示的图形
    private View pullBackground;

    private PullRefreshListener refreshListener;

    /**
     * 获取下拉背景
     */
    public View getPullBackground() {
        // Null until initViews has run.
        return pullBackground;
    }

    public PullAndRotateRefreshView(Context context) {
        super(context);
    }

    public PullAndRotateRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullAndRotateRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PullAndRotateRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 停止下拉图标加载动画
     */
    public void releaseRotateAnimator() {
        // Removing the update listener means a later startRotateAnimator would run the animator
        // without turning the image.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllListeners();
            rotateAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * 初始化下拉加载图标
     */
    public void initViews() {
        // The null check limits setup to one run, although both onSizeChanged and setOnRefreshing
        // call this method.
        if (loadingImage == null) {
            // Sizes are converted from dp: a rotation span of 60, an image top of 71, a refresh
            // threshold of 50 and an image left of 24.
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            rotateRange = DensityUtils.dip2px(getContext(), 60);
            loadingMarginTop = DensityUtils.dip2px(getContext(), 71);
            refreshThreshold = DensityUtils.dip2px(getContext(), 50);
            loadingMarginLeft = DensityUtils.dip2px(getContext(), 24);

            loadingImage = new ImageView(getContext());
            loadingImage.setImageDrawable(getResources().getDrawable(R.drawable.m4399_ic_refresh_loading));
            imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.TOP | Gravity.LEFT;
            // A -500 px top margin parks the image above the visible area until a drag or a
            // refresh moves it down.
            imageParams.setMargins(0, -500, 0, 0);
            loadingImage.setVisibility(View.GONE);
            addView(loadingImage, imageParams);

            // Read before pullBackground is inserted at index 0 further down; reversing the order
            // would capture the strip as the content. The cast requires the first child to be a
            // ViewGroup.
            contentView = (ViewGroup) getChildAt(0);
            contentParams = (LayoutParams) contentView.getLayoutParams();
            contentParams.gravity = Gravity.TOP | Gravity.LEFT;

            // Counts from 0 to rotateRange once a second, linearly, until cancelled. Each frame
            // turns the image by the animated value plus 40% of the current pull, so the spin
            // continues from the angle the drag left.
            rotateAnimator = ValueAnimator.ofInt(0, rotateRange);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(1000);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            rotateAnimator.setInterpolator(linearInterpolator);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float offset = (int) animation.getAnimatedValue() + currentOffset * 0.4f;
                    rotateLoadingImage(offset);
                }
            });
            // The gray strip goes beneath every other child at 100 px high; updateState only ever
            // raises this height.
            pullBackground = new View(getContext());
            pullBackground.setBackgroundColor(getResources().getColor(R.color.m4399_hui_999999));
            pullBackground.setVisibility(GONE);
            addView(pullBackground, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A true value is stored but not passed on to the parent; only false reaches super.
        this.interceptTouch = disallowIntercept;
        if (disallowIntercept) {
            return;
        }
        this.interceptTouch = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * 设置刷新数据中
     */
    public void setOnRefreshing() {
        if (ignoreCallback) {
            ignoreCallback = false;
            return;
        }
        // Calling initViews first lets a refresh be shown before the first layout.
        initViews();
        loadingImage.setVisibility(View.VISIBLE);
        imageParams.setMargins(loadingMarginLeft, loadingMarginTop, 0, 0);
        loadingImage.setLayoutParams(imageParams);

        state = 0;
        startRotateAnimator();
        if (refreshListener != null) {
            refreshListener.onRefreshing();
        }
    }

    /**
     * 设置刷新结束
     */
    public void setRefreshComplete() {
        if (ignoreCallback) {
            ignoreCallback = false;
            return;
        }
        // Using refreshThreshold as offsetY makes updateState hide the image and return to state 2
        // without a bounce, since the refresh bounce has already brought the content back to zero.
        state = 1;
        offsetY = refreshThreshold;
        updateState();
        if (refreshListener != null) {
            refreshListener.onRefreshComplete();
        }
    }

    public void setRefreshListener(PullRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event tells the parent not to intercept, so a scrolling parent cannot take a
        // vertical drag away from this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                offsetY = (int) (ev.getRawY() - downY);
                // Moves shorter than touchSlop, moves during a refresh and moves during a bounce
                // are left to the child.
                if (Math.abs(offsetY) < touchSlop) {
                    return false;
                }

                if (state == 0) {
                    return false;
                }

                if (bounceAnimator != null && bounceAnimator.isRunning()) {
                    return false;
                }

                // For a ScrollView, upward or zero moves go to the child. A downward move is taken
                // only at scroll 0, and downY is reset there: with downY 300 and the top reached
                // at 400, the pull restarts from zero instead of 100.
                if (contentView instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) this.contentView;
                    if (offsetY <= 0) {
                        requestDisallowInterceptTouchEvent(true);
                    } else {
                        if (scrollView.getScrollY() > 0) {
                            requestDisallowInterceptTouchEvent(true);
                        } else {
                            downY = ev.getRawY();
                            requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } else if (offsetY <= 0) {
                    requestDisallowInterceptTouchEvent(true);
                } else {  //向下滑动
                    // Other contents are judged by their first child. A WebView at scroll 0, or a
                    // list wrapper at its top whose first row is not above the edge, makes this
                    // view take the gesture. A scrolled WebView leaves the flag unchanged, and any
                    // other child keeps the gesture.
                    if (contentView.getChildAt(0) instanceof WebView) {
                        WebView webView = (WebView) contentView.getChildAt(0);
                        if (webView.getScrollY() == 0) {
                            requestDisallowInterceptTouchEvent(false);
                        }
                    } else if (contentView.getChildAt(0) instanceof ForumsListViewWrapper) {
                        ForumsAbsListViewWrapper wrapper = (ForumsListViewWrapper) contentView.getChildAt(0);
                        ListView listView = (ListView) wrapper.getAbsListView();
                        if (wrapper.isAtTop() && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() >= 0) {
                            requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Resets the flag so that the next gesture starts with the child in control.
                requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_DOWN:
                // A down is never intercepted, so the child always receives it; only the start
                // point is recorded.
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
        // By the first size change the inflated content is present as child 0, which initViews
        // depends on.
        initViews();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Any move stops the spin. Past touchSlop the remainder becomes the pull: a 58 px
                // move with a touchSlop of 8 gives offsetY 50.
                cancelRotateAnimator();
                offsetY = 0;
                offsetY = (int) (event.getRawY() - downY);
                if (offsetY >= touchSlop) {
                    offsetY = offsetY - touchSlop;
                    state = 2;
                    updateState();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Both checks read the same offsetY, so exactly one runs: at or past
                // refreshThreshold the view starts refreshing, below it the content returns.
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
        // Consuming every event keeps the rest of the gesture, including the UP that ends the
        // pull, coming to this view.
        return true;
    }

    private int calculateLoadingOffset(float offset) {
        // Square-root damping: offset 50 gives sqrt(25)*10 = 50 px, and offset 200 gives
        // sqrt(100)*10 = 100 px, so long pulls move the content less than the finger.
        int value = (int) (Math.sqrt(offset / 2) * 10);
        return value;
    }

    private void triggerRefresh() {
        // Fires only when the bounce ended in state 0 and a listener is set; the flag is raised
        // first so that a setter called from the callback is skipped.
        if (state == 0) {
            if (refreshListener != null) {
                ignoreCallback = true;
                refreshListener.onRefreshTriggered();
            }
        }
    }

    private void startRotateAnimator() {
        // Requires initViews to have created the animator.
        if (rotateAnimator.isRunning()) {
            return;
        }
        rotateAnimator.start();
    }

    private void cancelRotateAnimator() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }


    private void updateState() {
        switch (state) {
            case 2:
                // Equal top and negative bottom margins move the content down without changing its
                // height. The strip grows to cover the gap, and the image turns by 40% of the
                // shift: a shift of 100 gives 40.
                currentOffset = calculateLoadingOffset(offsetY);
                contentParams.setMargins(0, currentOffset, 0, -currentOffset);
                {
                    ViewGroup.LayoutParams layoutParams = pullBackground.getLayoutParams();
                    if (layoutParams.height < currentOffset) {
                        layoutParams.height = currentOffset;
                    }
                    if (pullBackground.getVisibility() == GONE) {
                        pullBackground.setVisibility(VISIBLE);
                    }
                }
                loadingImage.setVisibility(View.VISIBLE);
                imageParams.setMargins(loadingMarginLeft, loadingMarginTop, 0, 0);
                loadingImage.setLayoutParams(imageParams);

                rotateLoadingImage(currentOffset * 0.4f);
                break;
            case 0:
                // The refresh fires at the end of the bounce. If currentOffset is already 0,
                // animateOffset sets state to 2 and no trigger fires.
                animateOffset(currentOffset, 0);
                startRotateAnimator();
                break;
            case 1:
                cancelRotateAnimator();
                // A short release bounces back and parks the image above. A call from
                // setRefreshComplete only parks the image and returns to 2.
                if (offsetY < refreshThreshold) {
                    animateOffset(currentOffset, 0);
                    imageParams.setMargins(loadingMarginLeft, -500, 0, 0);
                    loadingImage.setLayoutParams(imageParams);
                } else {
                    imageParams.setMargins(loadingMarginLeft, -500, 0, 0);
                    loadingImage.setLayoutParams(imageParams);
                    state = 2;
                }
                break;
        }
    }

    private void rotateLoadingImage(float offset) {
        // The offset wraps at rotateRange and is scaled by the integer quotient 360 / rotateRange.
        // With rotateRange 180 the factor is 2, so offset 225 wraps to 45 and gives 90 degrees.
        // The angle is negated, so the image turns counter-clockwise about its center.
        int angle = (int) (offset % rotateRange * (360 / rotateRange));
        int w = loadingImage.getWidth(), h = loadingImage.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(-angle, w / 2, h / 2);
        // The MATRIX scale type is needed for the image matrix to be applied.
        loadingImage.setScaleType(ImageView.ScaleType.MATRIX);
        loadingImage.setImageMatrix(matrix);
    }


    private void animateOffset(float from, float to) {
        // Equal ends start no animation, so onAnimationEnd never runs: state goes straight to 2
        // and the strip keeps its visibility.
        if (from == to) {
            state = 2;
            return;
        }
        // A 150 ms accelerating bounce. Each frame rewrites both margins and reapplies the params.
        // During a refresh the rotation animator owns the angle; otherwise the image turns with
        // the value.
        bounceAnimator = ValueAnimator.ofFloat(from, to);
        bounceAnimator.setDuration(150);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        bounceAnimator.setInterpolator(accelerateInterpolator);
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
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
        // At the end, state 0 triggers the refresh and any other state returns to 2; in both cases
        // the strip is hidden.
        bounceAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (state == 0) {
                    triggerRefresh();
                } else {
                    state = 2;
                }
                pullBackground.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
