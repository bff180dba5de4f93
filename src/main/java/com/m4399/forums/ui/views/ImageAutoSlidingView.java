/*
 * A paging view that cycles through digest images on its own, one page per item, and pauses while
 * the user touches it. A handler on the main looper owns the sliding state. Message 0 advances one
 * screen when autoSlideEnabled is set, message 1 clears the flag and message 2 sets it, so every
 * flag change and slide runs on the UI thread in the order posted. A self-reposting Runnable sends
 * message 0 every slideInterval. Attaching to the window starts that cycle, and the touch
 * callbacks turn the flag off on DOWN and back on at UP or CANCEL.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.models.main.DigestImageItem;
import com.m4399.forums.ui.widgets.commonsliding.CommonSlidingView;
import com.m4399.forums.ui.widgets.commonsliding.b.GridPagingInfo;
import com.m4399.forums.ui.widgets.commonsliding.b.PagingInfo;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动幻灯片
 */

public class ImageAutoSlidingView extends CommonSlidingView {

    /**
     * 在自动滑动的过程中是否允许下次自动滑动
     */
    private volatile boolean autoSlideEnabled = true;
    /**
     * 自动滑动的间隔时间
     */
    private long slideInterval;
    private Context context;
    /**
     * 自动滑动任务
     */
    private Runnable autoSlideRunnable;
    /**
     * Bound to the main looper in initView; every slide, enable and disable request passes through
     * it, and removeCallbacksAndMessages(null) on it drops both the pending Runnable and any
     * queued messages.
     */
    private Handler handler;

    /**
     * Touch position stored at ACTION_DOWN; ACTION_MOVE measures sideways and vertical travel from
     * it.
     */
    private float downY;
    private float downX;
    /**
     * Half of the platform's scaled paging touch slop, set in initView.
     */
    private int touchSlop;


    private List<DigestImageItem> digestImageItemList;

    public ImageAutoSlidingView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // Five seconds between automatic slides.
        slideInterval = 5000L;
        float paSTPTS = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        // Halving lets a sideways drag count as paging sooner; e.g. a paging slop of 32 px becomes
        // 16 px here.
        touchSlop = (int) (0.5f * paSTPTS);
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:     //自动滑动
                        if (autoSlideEnabled) {
                            // Advances one page; endless scrolling is switched on at the end of
                            // initView.
                            scrollToScreen(getCurrentScreen() + 1);
                        }
                        break;
                    case 1:     //禁止自动滑动
                        autoSlideEnabled = false;
                        break;
                    case 2:     //启用自动滑动
                        autoSlideEnabled = true;
                        break;
                }
            }
        };
        autoSlideRunnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                // Removing this Runnable before reposting it keeps a single copy queued, so the
                // interval cannot double up.
                handler.removeCallbacks(this);
                handler.postDelayed(this, slideInterval);
            }
        };
        setEndlessScrolling(true);
    }

    @Override
    public View createItemView(PagingInfo pagingInfo, int index) {
        int screenWidth = DeviceUtils.getDeviceWidthPixels(getContext());
        LayoutInflater inflater = ViewUtils.getLayoutInflater(this);
        View view = inflater.inflate(R.layout.m4399_view_auto_sliding_view, this, false);

        //图片
        ImageView imgView = (ImageView) view.findViewById(R.id.m4399_view_auto_sliding_view_img);
        ViewGroup.LayoutParams params = imgView.getLayoutParams();
        // Image height is half the screen width, e.g. 1080 px wide gives 540 px.
        params.height = screenWidth / 2;    //宽高比为2:1;

        // The index picks this slide's item from the list given to setDigestImageItemList.
        DigestImageItem digestImageItem = (DigestImageItem) pagingInfo.getItems().get(index);
        GlideUtil.getInstance().loadImage(imgView, digestImageItem.getImageUrl(), true);

        //描述
        TextView descTv = (TextView) view.findViewById(R.id.m4399_view_auto_sliding_view_desc);
        descTv.setText(digestImageItem.getDesc());
        int leftWidth = indicator.getMeasuredWidth();
        // A width of 0 means the indicator has not been measured yet. It is then given the item
        // count and current index and measured here, at most the screen width wide and exactly the
        // title-height dimension tall.
        if (leftWidth == 0) {
            indicator.setPosition(pagingInfo.getItems().size(), index);
            int stH = (int) context.getResources().getDimension(R.dimen.m4399_group_sliding_image_title_height);
            indicator.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(stH, View.MeasureSpec.EXACTLY));
            leftWidth = indicator.getMeasuredWidth();
        }
        // The description gets the rest of this view's measured width; e.g. 1080 minus a 200 px
        // indicator leaves 880 px.
        descTv.getLayoutParams().width = (int) (getMeasuredWidth() - leftWidth);

        return view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //开始自动滑动
        startAutoSlide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //停止自动滑动
        slideNext();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptParent = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the gesture from the parent at once; MOVE can hand it back if the drag
                // turns out vertical.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Auto sliding is paused while a finger is down; it is turned back on at
                // UP or CANCEL.
                disableAutoSlide();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float offsetX = (float) Math.abs(moveX - downX);
                // Sideways travel beyond the slop makes this view intercept and page; e.g. with a
                // 16 px slop, a 20 px sideways move intercepts.
                if (offsetX > touchSlop) {
                    interceptParent = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    float moveY = ev.getY();
                    float offsetY = (float) Math.abs(moveY - downY);
                    // When sideways travel stays within the slop but vertical travel exceeds it,
                    // the parent may intercept again, so vertical scrolling goes to the enclosing
                    // container.
                    if (offsetY > touchSlop) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                enableAutoSlide();
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                enableAutoSlide();
                break;
            default:
                break;
        }
        boolean result = super.onInterceptTouchEvent(ev);
        // Same as result || interceptParent: intercept when the superclass asks to or a sideways
        // drag was found.
        return !(!result && !interceptParent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After this view has intercepted, later events of the gesture come here instead
                // of to onInterceptTouchEvent, so their UP or CANCEL must re-enable sliding here
                // too.
                enableAutoSlide();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 中止原有计划任务并立即发送一次滑动到下一个滑块的消息
     */
    public void slideNext() {
        handler.removeCallbacksAndMessages(null);
        // obtainMessage leaves what at 0, which handleMessage treats as a slide request.
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    /**
     * 启用自动滑动
     */
    public void enableAutoSlide() {
        // Goes through the handler instead of setting the flag directly, so it takes effect in
        // order with queued slide messages.
        handler.sendEmptyMessage(2);
    }

    /**
     * 开始自动滑动
     */
    public void startAutoSlide() {
        // Clearing first leaves only one pending Runnable, so repeated attaches do not speed up
        // the cycle; it also discards any queued enable or disable message.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(autoSlideRunnable, slideInterval);
    }

    /**
     * 禁用自动滑动
     */
    public void disableAutoSlide() {
        handler.sendEmptyMessage(1);
    }

    public ImageAutoSlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageAutoSlidingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<DigestImageItem> getDigestImageItemList() {
        return digestImageItemList;
    }

    public void setDigestImageItemList(List<DigestImageItem> digestImageItemList) {
        this.digestImageItemList = digestImageItemList;
        int itemWidth = (int) context.getResources().getDimension(R.dimen.m4399_group_sliding_image_width);
        int itemHeight = (int) context.getResources().getDimension(R.dimen.m4399_group_sliding_image_height);
        // All items go into one GridPagingInfo, which is the only entry handed to setList.
        GridPagingInfo pagingInfo = new GridPagingInfo(1, 1, digestImageItemList);
        List<PagingInfo> pagingInfoList = new ArrayList<>();
        pagingInfoList.add(pagingInfo);
        setList(pagingInfoList);
    }
}
