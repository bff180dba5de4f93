/*
 * Wraps an AbsListView, inflated from a subclass layout into this FrameLayout, and drives three
 * behaviours from its scroll callbacks: a back-to-top button that slides in from the right edge, a
 * footer that shows a loading or end-of-list state, and loading of the next page when the user
 * drags up to the last item. onScroll and onScrollStateChanged first forward to an optional
 * outside listener and then update the button and footer. dispatchTouchEvent records the drag
 * direction that checkLoadMore depends on. Paging works with a PagedRequest and an
 * OnLastItemVisibleListener, which must both be set before a load can fire. After a load,
 * onLoadComplete, onLoadFailure, stopLoadingAnimation or reset must run to clear the in-progress
 * flag, and subclasses supply the layout, footer handling and adapter refresh for their list type.
 */
package com.m4399.forums.ui.views.abslistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.m4399.forums.R;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forums.ui.views.abslistview.contract.AbsListViewMarker;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ReflectUtil;
import com.m4399.forumslib.utils.ViewUtils;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Also serves as the list's RecyclerListener, so that a row moving to the scrap heap can notify
 * nested views that are themselves RecyclerListeners.
 */
public abstract class ForumsAbsListViewWrapper extends FrameLayout implements
        AbsListView.OnScrollListener, View.OnClickListener, AbsListViewMarker, SkinMarker, AbsListView.RecyclerListener {

    // 自定义的AbsListView
    protected AbsListView absListView;
    // 列表底部的加载提示View
    protected View footerView;
    // 加载图片
    protected ImageView footerImage;
    // 加载提示文字
    protected TextView footerText;
    // 回到顶部的按钮
    protected ImageView backToTopView;

    // 上拉加载回调接口
    protected PullToRefreshBase.OnLastItemVisibleListener lastItemVisibleListener;
    // 是否在滑行时加载图片
    protected boolean showImageWhileScrolling = false;
    // 是否在滑行
    protected boolean flinging;
    /**
     * Number of items that were visible when the list last sat at position 0; the back-to-top
     * button stays hidden while the first visible item is below this index.
     */
    protected int scrollBaseline;
    /**
     * Tied to the looper of the thread that builds the view; used to delay hideBackToTopTask.
     */
    protected Handler handler = new Handler();
    /**
     * End margin of the button, read in initView.
     */
    protected float backToTopMarginEnd;
    /**
     * TranslationX that puts the button fully past the right edge (its measured width plus end
     * margin); the visibility checks compare against this exact value.
     */
    protected float backToTopHiddenX;
    /**
     * Slides the button from backToTopHiddenX to 0 over 500 ms.
     */
    protected ObjectAnimator backToTopAnimator;

    // 滚动监听回调接口
    protected AbsListView.OnScrollListener scrollListener;
    // 分页请求接口
    protected PagedRequest pagedAPI;
    // 分页组件是否是可用的，如果不可用表示不会分页
    protected boolean pageable = true;

    /**
     * When true, updateFooter and onLoadComplete do not re-add or show the footer, and the
     * end-of-list footer is not shown; the loading footer in checkLoadMore is unaffected.
     */
    private boolean footerDisabled =false;

    /**
     * Moves the button off-screen and makes it unclickable but leaves it VISIBLE, unlike
     * hideBackToTop; posted 2 s after scrolling goes idle.
     */
    protected Runnable hideBackToTopTask = new Runnable() {
        @Override
        public void run() {
            ViewHelper.setTranslationX(backToTopView, backToTopHiddenX);
            backToTopView.setOnClickListener(null);
            backToTopView.setClickable(false);
        }
    };
    /**
     * Spinner placed in footerImage; started when a page is requested and stopped by
     * stopLoadingAnimation or reset.
     */
    private AnimationDrawable loadingAnimation;


    /**
     * True from the moment onLastItemVisible fires until the load completes, fails or is reset;
     * while set, no further request is made.
     */
    private boolean loadingMore = false;
    /**
     * Wall-clock time in ms before which no new load fires; moved 200 ms ahead on each request and
     * 210 ms ahead on failure.
     */
    private long nextLoadTime = 0;
    /**
     * Set by dispatchTouchEvent when the finger moves upward; checkLoadMore only loads while it is
     * true and clears it after firing.
     */
    private boolean scrollingUp = false;
    /**
     * True when the last onScroll reported first visible item 0.
     */
    private boolean atTop;

    /**
     * Cached answer of isContentTallerThanList, reused while the adapter count equals
     * lastAdapterCount.
     */
    private boolean contentOverflowsList;
    private int lastAdapterCount;


    public ForumsAbsListViewWrapper(Context context) {
        this(context, null);
    }

    public ForumsAbsListViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView is called from this constructor, so a subclass override runs before that
        // subclass's own field initializers.
        initView(context);
    }


    /**
     * 判断所有item的总高度是否超过列表占用的高度
     */
    public boolean isContentTallerThanList() {

        // A null list, a null adapter or an empty adapter all count as not overflowing.
        if (absListView == null) return false;
        ListAdapter adapter = absListView.getAdapter();
        if (adapter == null) return false;
        if (adapter.isEmpty()) return false;

        // 影响因素：1.HeaderView/FooterView总高度， 2.Content总高度

        if(adapter.getCount() >absListView.getChildCount()){
            // More adapter rows than attached children means some rows are already off-screen;
            // this path skips the cache.
            return true;
        }

        // The cached answer is reused while the count is unchanged; reset zeroes lastAdapterCount
        // to force a new measurement.
        if(lastAdapterCount == adapter.getCount()){
            return contentOverflowsList;
        }

        MyLog.verbose("重新计算ListView所有item的总高度是否大于ListView占用屏幕的大小");
        // Reset before measuring, so that a run which never reaches the height ends with false.
        contentOverflowsList =false;
        lastAdapterCount = adapter.getCount() ;

        int height = absListView.getMeasuredHeight();
        // Before the first layout the list's measured height is 0, so the device screen height is
        // used as the threshold instead.
        if(height ==0){
            height = DeviceUtils.getDeviceHeightPixels(getContext());
        }
        // Only a ListView has dividers; grid rows add 0.
        int dividerHeight =0;
        boolean isListView = absListView instanceof ListView;
        if(isListView){
            dividerHeight = ((ListView)absListView).getDividerHeight();
        }

        // Both specs are UNSPECIFIED, so each row reports its natural size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightSpec =  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if(isListView){
            // Holds one view per view type, which is passed back as convertView for later rows of
            // that type so that not every row is inflated.
            View[] scrap = new View[adapter.getViewTypeCount()];
            int headerCount = ((ListView)absListView).getHeaderViewsCount();
            int count = adapter.getCount();
            int listHeight = 0;
            for(int i=0; i< count; i++){
                int type= adapter.getItemViewType(i);
                //跳过头部之后的header/footer类型的item
                if(type == ListView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER && i>headerCount){
                    continue;
                }
                View view = adapter.getView(i, type >-1 && type< scrap.length ? scrap[ type] : null, absListView);
                if(type> -1 && type < scrap.length && scrap[type] ==null){
                    scrap[type] = view;
                }
                view.measure(childWidthSpec, childHeightSpec);

                // Sums row height plus divider and stops once the total reaches the list height;
                // for example, with height 1000 and 300 px rows with a 2 px divider, the totals
                // are 302, 604, 906 and 1208, giving true at the fourth row.
                listHeight = listHeight + view.getMeasuredHeight()+ dividerHeight;
                if(listHeight >= height){
                    contentOverflowsList =true;
                    break;
                }
            }
        }else if(absListView instanceof GridView){
            int numColumns = 1;
            // Below Honeycomb the column count is read from the field by reflection, because the
            // getNumColumns getter is not available there.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                numColumns =(int) ReflectUtil.get(absListView,"mNumColumns");
            }else {
                numColumns = ((GridView) absListView).getNumColumns();
            }
            if(numColumns >=1) {
                int viewHeight = 0;
                // Measures only the first item of each row, stepping by numColumns, and takes its
                // height as the row height; for example, 10 items in 3 columns gives positions 0,
                // 3, 6 and 9.
                for (int i = 0; i < adapter.getCount(); i += numColumns) {
                    View view = adapter.getView(i, null, absListView);
                    // A view that already has a size keeps it; a fresh view is measured
                    // unconstrained.
                    if (view.getMeasuredHeight() == 0) {
                        view.measure(childWidthSpec, childHeightSpec);
                    }
                    viewHeight = viewHeight + view.getMeasuredHeight() + dividerHeight;

                    if (viewHeight >= height) {
                        contentOverflowsList = true;
                        break;
                    }
                }
            }else {
                contentOverflowsList =false;
            }
        }
        return contentOverflowsList;
    }

    protected void initView( Context context) {
        LayoutInflater inflater = ViewUtils.getLayoutInflater(context);
        // The subclass layout is inflated straight into this FrameLayout and must hold views with
        // the list and to-top ids, which the casts below rely on.
        inflater.inflate(getAbsListViewLayoutId(), this);
        absListView = (AbsListView) findViewById(R.id.m4399_forums_abslistview_pk_lv);
        absListView.setRecyclerListener(this);
        backToTopView = (ImageView) findViewById(R.id.m4399_forums_abslistview_pk_to_top);
        // Inflated with the list as parent, to get its layout params, but not attached;
        // addFooterView attaches it.
        footerView = inflater.inflate(R.layout.m4399_view_abslistview_pk_footer, absListView, false);
        footerText = (TextView) footerView.findViewById(R.id.m4399_forums_abslistview_pk_footer_tv);
        footerImage = (ImageView) footerView.findViewById(R.id.m4399_forums_abslistview_pk_footer_iv);
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.m4399_anim_list_loading);
        addFooterView(footerView);
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(this);

        // Measuring with 0, 0 means UNSPECIFIED specs, which gives the button a width before
        // layout for the hidden offset.
        backToTopView.measure(0, 0);
        backToTopMarginEnd = android.support.v4.view.MarginLayoutParamsCompat
                .getMarginEnd((MarginLayoutParams) backToTopView.getLayoutParams());

        // For example, a 48 px wide button with a 16 px end margin is hidden at translationX 64.
        backToTopHiddenX = backToTopView.getMeasuredWidth() + backToTopMarginEnd;
        ViewHelper.setTranslationX(backToTopView, backToTopHiddenX);

        backToTopAnimator = ObjectAnimator.ofFloat(backToTopView, "translationX", backToTopHiddenX, 0f);
        backToTopAnimator.setDuration(500);
        backToTopAnimator.setInterpolator(new AccelerateInterpolator());

        // Registered last, once the button and footer exist, because the scroll callbacks use
        // both.
        absListView.setOnScrollListener(this);
    }

    /**
     * Removes the footer only when the content does not overflow; onLoadComplete calls this when
     * the first page is also the last.
     */
    public void removeFooterIfEmpty(boolean hasContent){
        if(!hasContent){
            removeFooter();
        }
    }

    protected abstract int getHeaderViewsCount();

    protected abstract int getFooterViewsCount();

    protected abstract void addFooterView(View footerView);

    public abstract void removeFooter();


    public abstract void hideFooter();

    public abstract void showFooter();

    public abstract int getAbsListViewLayoutId();

    /**
     * Called when scrolling goes idle, unless images are shown while scrolling, so that the
     * adapter can redraw its rows.
     */
    protected abstract void refreshAdapter(AbsListView absListView);

    /**
     * Cancels any pending delayed hide, then hides the button at once: off-screen, GONE and
     * unclickable.
     */
    public void hideBackToTop() {
        handler.removeCallbacks(hideBackToTopTask);
        ViewHelper.setTranslationX(backToTopView, backToTopHiddenX);
        backToTopView.setVisibility(View.GONE);
        backToTopView.setOnClickListener(null);
        backToTopView.setClickable(false);
    }

    public void showBackToTop() {
        // The button only slides in during a fling; slow drags leave it hidden.
        if (!flinging) return;
        this.backToTopView.setVisibility(VISIBLE);
        this.backToTopView.setOnClickListener(this);
        this.backToTopView.setClickable(true);
        backToTopAnimator.start();
    }

    private void updateBackToTopVisibility(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (backToTopView == null) return;
        ListAdapter adapter = absListView.getAdapter();
        if (adapter == null) return;
        // No button is shown when the adapter holds nothing but header and footer views.
        if(adapter.getCount()-getFooterViewsCount()-getHeaderViewsCount() == 0) return;

        float translationX = ViewHelper.getTranslationX(backToTopView);
        // At the top, the number of items that fit on screen is stored as the threshold for
        // showing the button.
        if (firstVisibleItem == 0) {
            scrollBaseline = visibleItemCount;
        }
        // For example, if 6 items fit at the top, the button may show once the first visible item
        // reaches 6 and hides again below that.
        boolean backToTopHidden = (firstVisibleItem < scrollBaseline);
        // The button is shown only from the fully hidden position and only when the end is not yet
        // visible; exact float compares mean a button stopped partway through its animation is
        // left as it is.
        if (translationX == backToTopHiddenX && !backToTopHidden && (firstVisibleItem + visibleItemCount) < totalItemCount) {
            showBackToTop();
        }
        if (translationX == 0 && backToTopHidden) {
            hideBackToTop();
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.m4399_forums_abslistview_pk_footer:
                break;

            case R.id.m4399_forums_abslistview_pk_to_top:
                EventUtils.onEvent("common_backtotop");
                long now = SystemClock.uptimeMillis();
                // A synthetic ACTION_CANCEL ends the list's current touch gesture before the jump.
                MotionEvent motionEvent = MotionEvent.obtain(now, now + 1, MotionEvent.ACTION_CANCEL, 0, 0, 0);

                absListView.dispatchTouchEvent(motionEvent);
                // The event came from obtain, so it is returned to the pool.
                motionEvent.recycle();

                // setSelection is deferred to a later message-loop pass instead of running inside
                // the click handler.
                absListView.post(new Runnable() {
                    @Override
                    public void run() {
                        absListView.setSelection(0);
                    }
                });
                break;


        }
    }

    /**
     * Forwards the scrap-heap callback to the row and to every descendant that is a
     * RecyclerListener. The listeners are found once per row view and cached in its tag under
     * forum_view_set_tag_key_1.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onMovedToScrapHeap(View view) {

        try {
            Object data = view.getTag(R.id.forum_view_set_tag_key_1);
            // Any other non-null tag, including the EMPTY_LIST stored below for rows without
            // listeners, ends the call here.
            if (null != data && !(data instanceof ScrapViewList)) {
                return;
            }

            ArrayList<AbsListView.RecyclerListener> recyclerListeners = (ScrapViewList) data;
            if (recyclerListeners == null) {
                final ScrapViewList<AbsListView.RecyclerListener>  scrapViews = new ScrapViewList<AbsListView.RecyclerListener>();
                if (view instanceof AbsListView.RecyclerListener) {
                    scrapViews.add((AbsListView.RecyclerListener) view);
                }

                if (view instanceof ViewGroup) {
                    // Walks the descendants and collects each RecyclerListener.
                    ViewUtils.recursionChildView((ViewGroup) view, new ViewUtils.RecursionChildViewHandler() {
                        @Override
                        public boolean handle(View v) {
                            if (v instanceof AbsListView.RecyclerListener) {
                                scrapViews.add((AbsListView.RecyclerListener) v);
                            }
                            return false;
                        }
                    });
                }
                if (scrapViews.isEmpty()) {
                    view.setTag(R.id.forum_view_set_tag_key_1, Collections.EMPTY_LIST);
                    return;
                }

                view.setTag(R.id.forum_view_set_tag_key_1, scrapViews);
                recyclerListeners = scrapViews;
            } else {
                if (recyclerListeners.isEmpty()) {
                    return;
                }
            }

            for (AbsListView.RecyclerListener listener : recyclerListeners) {
                listener.onMovedToScrapHeap(view);
            }
        } catch (Throwable t) {
            // An exception thrown by any listener is logged and swallowed.
            MyLog.e(t);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The outside listener is notified before the wrapper's own updates.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if(firstVisibleItem!=0){
            atTop=false;
        }else {
            atTop=true;
        }

        updateBackToTopVisibility(firstVisibleItem, visibleItemCount, totalItemCount);
        // The footer shows only when the last item is on screen and the content overflows; for
        // example, with total 20, first 15 and visible 6, 20−15=5 is less than 7, so it shows.
        if(((totalItemCount-firstVisibleItem) < (visibleItemCount +1)) && isContentTallerThanList()){
            showFooter();
        }else {
            hideFooter();
        }
    }

    /**
     * Y of the last ACTION_DOWN; each MOVE is compared with it, not with the previous move.
     */
    float lastTouchY=0.0f;

    /**
     * Records the drag direction before normal dispatch; never consumes an event itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastTouchY= ev.getY();
                scrollingUp=false;
                break;

            case MotionEvent.ACTION_MOVE:
                 scrollingUp = ev.getY() < lastTouchY;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public boolean isAtTop() {
        return atTop;
    }

    public boolean isFlinging() {
        return flinging;
    }

    /**
     * Also clears loadingMore, so that a new load can be triggered.
     */
    public void stopLoadingAnimation() {
        loadingMore = false;
        loadingAnimation.stop();
    }

    public AbsListView getAbsListView() {
        return absListView;
    }

    /**
     * Runs on each scroll-state change. Fires onLastItemVisible only after an upward drag with
     * paging on, a non-empty adapter, the last position visible, overflowing content, a page that
     * is not the last, no load in progress, and the 200 ms pause elapsed.
     */
    protected void checkLoadMore(AbsListView view) {

        if (!scrollingUp || !pageable) return;
        // The list's adapter must be non-null here.
        if(view.getAdapter().isEmpty())return ;

        //到底部
        if (view.getLastVisiblePosition() == view.getAdapter().getCount() - 1) {

            // pagedAPI must be set before a paged list can reach its end.
            if (pagedAPI == null && pageable) {
                throw new IllegalStateException("ForumsAbsListViewWrapper没有设置PagedAPI参数,无法加载分页数据. 通过setPagedAPI()方法设置");
            }
            if(!isContentTallerThanList())return;

            // Makes sure the footer is attached before it is filled in.
            updateFooter();

            // On the last page the footer shows the end-of-list message instead of loading.
            if(pagedAPI.isLastPage()){
                if(!footerDisabled){
                    footerImage.setImageResource(R.drawable.m4399_no_more);
                    setFooterText(R.string.common_has_no_more_info);
                    showFooter();
                }
                return;
            }


            //正在加载时不重复触发
            if (loadingMore) {
                return;
            }

            footerImage.setImageDrawable(loadingAnimation);
            loadingAnimation.start();

            setFooterText(R.string.common_list_footer_loading);

            showFooter();

            // The listener is required once the loading footer has been shown.
            if(lastItemVisibleListener==null){
                throw new IllegalStateException("ForumsAbsListViewWrapper没有设置mLastItemVisibleListener参数,无法调用回调加载分页数据. 可通过setOnLastItemVisibleListener()方法设置");
            }

            // Throttling uses wall-clock time.
            long now = System.currentTimeMillis();
            if (now < nextLoadTime) {
                MyLog.verbose("两次调用onLastItemVisible的时间间隔小于200毫秒忽略");
                return;
            }

            nextLoadTime = now + 200;
            loadingMore = true;
            // Clearing scrollingUp means a further load needs a new upward drag.
            scrollingUp =false;

            lastItemVisibleListener.onLastItemVisible();
        }
    }

    /**
     * Re-attaches and shows the footer unless it is disabled. It then sets the end message or the
     * spinner, removes the footer when a single page does not overflow, and otherwise hides it
     * when the content is short; pagedAPI must be set.
     */
    public void onLoadComplete() {

        boolean hasContent = isContentTallerThanList();
        if(!footerDisabled) {
            addFooterIfNeeded(hasContent);
            showFooter();
        }

        // The end-of-list text needs both the last page and overflowing content; otherwise the
        // spinner is set up.
        if(pagedAPI.isLastPage() && hasContent){
            footerImage.setImageResource(R.drawable.m4399_no_more);
            setFooterText(R.string.common_has_no_more_info);
        }else {
            footerImage.setImageDrawable(loadingAnimation);
            loadingAnimation.start();
            setFooterText(R.string.common_list_footer_loading);
        }

        if(pagedAPI.isFirstPage()&&pagedAPI.isLastPage()) {
            removeFooterIfEmpty(hasContent);
        }else  if(!hasContent) {
            hideFooter();
        }

        loadingMore = false;
    }
    /**
     * Clears the in-progress flag. When paging is set up, it also hides the footer, blocks loads
     * for 210 ms and scrolls back by the footer's visible height over 200 ms.
     */
    public void onLoadFailure() {
        loadingMore = false;

        if (pagedAPI != null) {
            hideFooter();
            nextLoadTime = System.currentTimeMillis() + 210;
            Rect rect = new Rect();
            footerView.getLocalVisibleRect(rect);
            MyLog.verbose("onLoadFailure ,mAbsListView.smoothScrollBy:"+(-rect.height()));
            absListView.smoothScrollBy(-rect.height(), 200);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        final Handler handler = this.handler;

        // flinging is what showBackToTop checks.
        flinging = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;

        // Any state other than IDLE or −1 counts as scrolling.
        boolean scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && scrollState != -1;

        // Load checks run on every state change, including the start of a drag.
        checkLoadMore(view);

        // Once scrolling stops, the button is hidden after 2 s, the adapter is refreshed if images
        // are not shown while scrolling, and a GC is requested under low memory.
        if (!scrolling) {
            handler.removeCallbacks(hideBackToTopTask);
            handler.postDelayed(hideBackToTopTask, 2000);
            if (!showImageWhileScrolling) {
                refreshAdapter(view);
            }

            if (MemoryHandler.isLowMemory()) {
                Runtime.getRuntime().gc();
            }

        } else {
            // Scrolling again cancels the pending hide.
            handler.removeCallbacks(hideBackToTopTask);
        }
    }


    public void setBackToTopMarginBottom(int bottomMargin,boolean offset){
        // With offset true the value is added to the current bottom margin; otherwise it replaces
        // it. The change applies at the next layout pass.
        if(offset) {
            ((MarginLayoutParams) backToTopView.getLayoutParams()).bottomMargin += bottomMargin;
        }else {
            ((MarginLayoutParams) backToTopView.getLayoutParams()).bottomMargin = bottomMargin;
        }
    }

    public abstract void setDivider(Drawable divider);

    public abstract void setDividerHeight(int height);

    public abstract void setAdapter(ListAdapter adapter);

    public abstract void setHeaderDividersEnabled(boolean enabled);

    public abstract void setFooterDividersEnabled(boolean enabled);

    public void setDisableFooterView(boolean disable){
        this.footerDisabled = disable;
    }

    public void setFooterText(int id){
        footerText.setText(id);
    }

    public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener) {
        this.lastItemVisibleListener = onLastItemVisibleListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

    public AbsListView.OnScrollListener getOnScrollListener() {
        return scrollListener;
    }


    public PagedRequest getPagedAPI() {
        return pagedAPI;
    }

    public void setPageable(boolean pageable) {
        this.pageable = pageable;
    }

    public void setPagedAPI(PagedRequest pagedAPI) {
        this.pagedAPI = pagedAPI;
    }

    public void setShowImageWhileScrolling(boolean showImageWhileScrolling) {
        this.showImageWhileScrolling = showImageWhileScrolling;
    }

    public void updateFooter() {
        // Re-attaches the footer when there is none and the content overflows, unless the footer
        // is disabled.
        if(!footerDisabled)addFooterIfNeeded(isContentTallerThanList());
    }

    /**
     * Forgets the paging state of the previous request (a load in progress, the retry pause and the
     * measured content), for a list that has been given another paged request.
     */
    public void reset() {
        loadingMore = false;
        nextLoadTime = 0;
        // Zeroing the count makes the next isContentTallerThanList call measure again.
        lastAdapterCount = 0;
        contentOverflowsList = false;
        loadingAnimation.stop();
        hideFooter();
    }

    public void addFooterIfNeeded(boolean hasContentTallerThanList) {
        // Checks the total footer count, not this footer specifically.
        if(hasContentTallerThanList && getFooterViewsCount()==0){
            addFooterView(footerView);
        }
    }

    /**
     * A distinct type, so that a tag holding it can be told apart from other tag values such as
     * the shared empty list.
     */
    private static class ScrapViewList<E> extends ArrayList<E> {

        public ScrapViewList() {

        }
    }
}
