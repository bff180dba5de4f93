/*
 * Customizes PtrNetWorkView's state display with a lazily built layout. The layout is inflated and
 * its child views are looked up the first time getLoadStateLayout or getPtrHeaderView runs, and
 * the result is cached. The show*View overrides dereference those children, so one of those two
 * methods must have been called before any of them. Each override picks loading, empty, error or
 * no-network content by toggling visibility and text. onLoadEnd lets the base class finish first,
 * then frees the loading animation when memory is low. Refresh taps are sent to the base class's
 * OnRefreshListener; the go control's taps go to goListener.
 */
package com.m4399.forums.ui.views;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forums.skin.SkinProxyResources;
import com.m4399.forumslib.controllers.PtrNetWorkView;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.http.StatusCode;
import com.m4399.forumslib.ui.widgets.PtrLinearLayout;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ViewUtils;

/**
 * PtrNetWorkView的对应的定制
 * @see PtrNetWorkView
 */
public class ForumsPtrNetWorkView extends PtrNetWorkView implements View.OnClickListener,SkinMarker {

    /**加载状态布局的根节点*/
    private PtrLinearLayout loadStateLayout2;
    /**加载状态的图标*/
    private ImageView stateImage;
    /**加载中的提示文字*/
    private TextView loadingTextView;
    /**加载后的提示文字显示*/
    private TextView loadedTextView;
    /**
     * Secondary line under the title: a hint in the empty state, or an explanation on errors.
     */
    private TextView subTitleView;
    private TextView goView;
    private TextView refreshView;
    /**空白字符串*/
    private String emptyText;
    private String subEmptyText;
    /**空白id*/
    private int emptyResId;
    /**
     * Shown as the empty-state subtitle when non-zero and subEmptyText is empty.
     */
    private int subEmptyResId;
    /**空白图标*/
    private int emptyDrawableResId;
    /**点击后出现的监听*/
    private OnClickListener goListener;
    /**
     * Header group, also returned through getPtrHeaderView; hidden while loading.
     */
    private ViewGroup headerView;

    /**
     * 构造函数
     * @param context 上下文对象
     */
    public ForumsPtrNetWorkView(Activity context) {
        // Child views are not created here; they come into being on the first getLoadStateLayout
        // call.
        super(context);
    }

    @Override
    public void showEmptyView(ApiRequest api) {

        // Empty state: header shown, content centered horizontally, loading text and both buttons
        // hidden before the content is chosen.
        headerView.setVisibility(View.VISIBLE);
        loadStateLayout2.setGravity(Gravity.CENTER_HORIZONTAL);

        loadingTextView.setVisibility(GONE);
        loadedTextView.setVisibility(VISIBLE);
        goView.setVisibility(GONE);
        refreshView.setVisibility(GONE);
        // Title priority is custom string, then resource id, then m4399_network_empty; for
        // example, with neither set the default text appears.
        if (!TextUtils.isEmpty(emptyText)) {
            loadedTextView.setText(emptyText);
        } else if (emptyResId != 0) {
            loadedTextView.setText(emptyResId);
        } else {
            loadedTextView.setText(R.string.m4399_network_empty);
        }

        if (!TextUtils.isEmpty(subEmptyText)) {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subEmptyText);
        } else if (subEmptyResId != 0) {
            subTitleView.setVisibility(VISIBLE);
            subTitleView.setText(subEmptyResId);
        } else {
            subTitleView.setVisibility(GONE);
        }
        if (emptyDrawableResId != 0) {
            stateImage.setImageResource(emptyDrawableResId);
        } else {
            stateImage.setImageResource(R.drawable.m4399_png_loadstate_empty);
        }
        // The go control with its top icon is shown only when a go listener was supplied.
        if (goListener != null) {
            goView.setVisibility(VISIBLE);
            goView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.m4399_ic_load_state_go, 0, 0);
        } else {
            goView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorView(ApiRequest api) {
        MyLog.d( "ForumsPtrNetWorkView", "showLoadFailed api.code:{}",api.getCode());
        headerView.setVisibility(View.VISIBLE);
        loadStateLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingTextView.setVisibility(GONE);
        loadedTextView.setVisibility(VISIBLE);
        // Status HTTP_STATUS_CODE_0 shows fixed texts plus the refresh control. The no-network
        // code delegates to showNoNetworkView. Anything else shows the request's own message
        // alone.
        if (api.getCode() == StatusCode.HTTP_STATUS_CODE_0.getCode()) {
            loadedTextView.setText(R.string.m4399_http_status_code_0_title);
            subTitleView.setText(R.string.m4399_http_status_code_0_sub_title);
            subTitleView.setVisibility(VISIBLE);
            refreshView.setVisibility(VISIBLE);
            goView.setVisibility(GONE);
        } else if (api.getCode() == StatusCode.HTTP_STATUS_CODE_NO_NETWORK.getCode()) {
            showNoNetworkView(api);
        } else {
            loadedTextView.setText(api.getMessage());
            subTitleView.setVisibility(GONE);
            goView.setVisibility(GONE);
            refreshView.setVisibility(GONE);
        }
        // Set after the branches, so every error case ends with the failed image.
        stateImage.setImageResource(R.drawable.m4399_png_loadstate_failed);
    }

    @Override
    public void showLoadingView(ApiRequest api) {
        // Loading hides the header and centers the content both ways, unlike the other states.
        headerView.setVisibility(View.GONE);
        loadStateLayout2.setGravity(Gravity.CENTER);
        loadingTextView.setText(R.string.m4399_network_loading);
        loadingTextView.setVisibility(VISIBLE);
        loadedTextView.setVisibility(GONE);
        subTitleView.setVisibility(GONE);
        goView.setVisibility(GONE);
        refreshView.setVisibility(GONE);
        stateImage.setImageResource(R.drawable.m4399_anim_loading);
        Drawable drawable = stateImage.getDrawable();
        if (drawable != null) {
            // Assumes m4399_anim_loading is an AnimationDrawable. Once releaseAnimation has
            // cleared the image, setting the resource here loads it again.
            AnimationDrawable animDrawable = (AnimationDrawable) drawable;
            animDrawable.start();
        }
    }

    @Override
    public void showNoNetworkView(ApiRequest api) {
        // No-network state: fixed title and subtitle with the failed image and no buttons.
        MyLog.d( "ForumsPtrNetWorkView", "showNoNetWork api.code:{}" + api.getCode());
        headerView.setVisibility(View.VISIBLE);
        loadStateLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        stateImage.setImageResource(R.drawable.m4399_png_loadstate_failed);
        loadingTextView.setVisibility(GONE);
        loadedTextView.setVisibility(VISIBLE);
        loadedTextView.setText(R.string.m4399_http_status_code_no_network_title);
        subTitleView.setVisibility(VISIBLE);
        subTitleView.setText(R.string.m4399_http_status_code_no_network_sub_title);
        goView.setVisibility(GONE);
        refreshView.setVisibility(GONE);
    }

    /**
     * 释放资源，使用在内存低下的情况下释放动画资源
     */
    public void releaseAnimation(){
        Drawable drawable = stateImage.getDrawable();
        // Acts only when memory is low and the image is an animation; otherwise the drawable is
        // kept for reuse.
        if( MemoryHandler.isLowMemory() && drawable instanceof AnimationDrawable ) {
            MyLog.debug("proxy load AnimationDrawable :{},state:{}",drawable,drawable.getConstantState());
            // Hands the drawable to SkinProxyResources for release, then clears the ImageView so
            // it no longer holds it.
            SkinProxyResources.releaseLowMemoryDrawable(getContext(),drawable);
            stateImage.setImageDrawable(null);
        }
    }

    @Override
    public PtrLinearLayout getLoadStateLayout() {
        // Returns the cached layout, so repeated calls share one set of child views and listeners.
        if( loadStateLayout2 != null ){
            return loadStateLayout2;
        }
        // Inflated with attachToRoot false; this view only supplies layout parameters, and adding
        // the returned layout to a parent is left to the caller.
        loadStateLayout2 = (PtrLinearLayout) ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.m4399_view_load_state,this,false);
        stateImage = (ImageView) loadStateLayout2.findViewById(R.id.m4399_view_load_state_iv);
        loadingTextView = (TextView) loadStateLayout2.findViewById(R.id.m4399_view_loading_state_tv);
        loadedTextView = (TextView) loadStateLayout2.findViewById(R.id.m4399_view_loaded_state_tv);
        subTitleView = (TextView) loadStateLayout2.findViewById(R.id.m4399_view_load_state_sub_title_tv);
        goView = (TextView) loadStateLayout2.findViewById(R.id.m4399_view_load_state_go_tv);
        goView.setOnClickListener(this);
        refreshView = (TextView) loadStateLayout2.findViewById(R.id.m4399_view_load_state_refresh_tv);
        refreshView.setOnClickListener(this);
        headerView = (ViewGroup) loadStateLayout2.findViewById(R.id.m4399_view_load_state_header_ll);
        return loadStateLayout2;
    }

    @Override
    public ViewGroup getPtrHeaderView() {
        // Triggers inflation on demand, so the header is available even if this is the first call.
        if (headerView == null) {
            getLoadStateLayout();
        }
        return headerView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_view_load_state_refresh_tv) {
            // The refresh listener is owned by the base class and called with a null view.
            if (getOnRefreshListener() != null) {
                getOnRefreshListener().onRefreshStarted(null);
            }
        } else {
            if (goListener != null) {
                goListener.onClick(v);
            }
        }
    }

    @Override
    public void onLoadEnd(ApiRequest apiRequest) {
        // Base-class handling runs before the animation is released.
        super.onLoadEnd(apiRequest);
        releaseAnimation();
    }

    /**
     * 设置空白检查的资源id
     * @param emptyResId 空白检查的资源id
     */
    public void setEmptyResId(int emptyResId) {
        this.emptyResId = emptyResId;
    }

    /**
     * 设置空白检查的图标显示
     * @param emptyDrawableResId 空白检查的图标显示
     */
    public void setEmptyTopDrawableResId(int emptyDrawableResId) {
        this.emptyDrawableResId = emptyDrawableResId;
    }

    /**
     * 设置进入点击后的事件
     * @param goListener 进入点击后的事件
     */
    public void setGoListener(OnClickListener goListener) {
        this.goListener = goListener;
    }

    /**
     * 设置最下面小字体表显示的id
     * @param subResId 小字体表显示的id
     */
    public void setSubEmptyResId(int subResId) {
        this.subEmptyResId = subResId;
    }
}
