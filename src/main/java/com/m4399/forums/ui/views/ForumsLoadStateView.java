/*
 * Shows one of four load states (loading, empty, failed or no network) by switching visibility and
 * content on a fixed set of child views inflated from one merge layout. Callers move between
 * states by calling the show methods in turn, typically showLoading while a request runs and
 * another show method once it ends. The empty state's title, subtitle and image are configured
 * beforehand through setters and read only when showEmpty runs. Failure text is chosen from the
 * ApiRequest's status code. Taps on the refresh text go to an OnRefreshListener; taps on the go
 * text go to a separate click listener.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.http.StatusCode;
import com.m4399.forumslib.ui.widgets.PtrLinearLayout;
import com.m4399.forumslib.utils.MyLog;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ForumsLoadStateView extends PtrLinearLayout implements View.OnClickListener {

    private ImageView stateImage;
    private TextView loadingTextView;
    private TextView loadedTextView;
    private TextView subTitleView;
    private TextView goView;
    private TextView refreshView;
    /**
     * A custom empty title; when non-empty it takes precedence over emptyResId.
     */
    private String emptyText;
    private String subEmptyText;
    /**
     * Resource-id fields use 0 to mean "not set", so showEmpty falls back to its defaults.
     */
    private int emptyResId;
    private int subEmptyResId;
    private int emptyDrawableResId;
    /**
     * Its presence decides whether the go control appears in the empty state.
     */
    private OnClickListener goListener;
    private OnRefreshListener refreshListener;
    /**
     * Header group, hidden while loading and made visible by every other show method.
     */
    private ViewGroup headerView;

    public ForumsLoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ForumsLoadStateView(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.m4399_bai_FFFFFFFF));
        setGravity(Gravity.CENTER_HORIZONTAL);

        // The merge layout is attached with attachToRoot true, so its children become direct
        // children of this view and findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.m4399_merge_load_state, this, true);
        stateImage = (ImageView) findViewById(R.id.m4399_view_load_state_iv);
        loadingTextView = (TextView) findViewById(R.id.m4399_view_loading_state_tv);
        loadedTextView = (TextView) findViewById(R.id.m4399_view_loaded_state_tv);
        subTitleView = (TextView) findViewById(R.id.m4399_view_load_state_sub_title_tv);
        goView = (TextView) findViewById(R.id.m4399_view_load_state_go_tv);
        goView.setOnClickListener(this);
        refreshView = (TextView) findViewById(R.id.m4399_view_load_state_refresh_tv);
        refreshView.setOnClickListener(this);
        headerView = (ViewGroup) findViewById(R.id.m4399_view_load_state_header_ll);
    }

    public void showEmpty(ApiRequest api) {
        // Stops any running loading animation before the image is replaced.
        stopLoadingAnimation();

        headerView.setVisibility(View.VISIBLE);
        // Centers horizontally only, unlike showLoading, which centers in both directions.
        this.setGravity(Gravity.CENTER_HORIZONTAL);

        loadingTextView.setVisibility(GONE);
        loadedTextView.setVisibility(VISIBLE);
        goView.setVisibility(GONE);
        refreshView.setVisibility(GONE);

        // The title is chosen in priority order: custom string, then resource id, then the
        // default; for example, a null emptyText with emptyResId 0 shows m4399_network_empty.
        if (!TextUtils.isEmpty(emptyText)) {
            loadedTextView.setText(emptyText);
        } else if (emptyResId != 0) {
            loadedTextView.setText(emptyResId);
        } else {
            loadedTextView.setText(R.string.m4399_network_empty);
        }

        // The subtitle follows the same priority, but is hidden when neither value is set.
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
        if (goListener != null) {
            goView.setVisibility(VISIBLE);
            // Places the go icon above the text as a top compound drawable.
            goView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.m4399_ic_load_state_go, 0, 0);
        } else {
            goView.setVisibility(GONE);
        }
    }

    public void showLoadFailed(ApiRequest api) {
        MyLog.d("ForumsLoadStateView", "showLoadFailed api.code:{}", api.getCode());
        headerView.setVisibility(View.VISIBLE);
        stopLoadingAnimation();
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingTextView.setVisibility(GONE);
        loadedTextView.setVisibility(VISIBLE);
        // Three cases. Status HTTP_STATUS_CODE_0 gets a fixed title, a subtitle and the refresh
        // control. The no-network code is delegated to showNoNetwork. Any other code shows
        // api.getMessage() with no subtitle or buttons.
        if (api.getCode() == StatusCode.HTTP_STATUS_CODE_0.getCode()) {
            loadedTextView.setText(R.string.m4399_http_status_code_0_title);
            subTitleView.setText(R.string.m4399_http_status_code_0_sub_title);
            subTitleView.setVisibility(VISIBLE);
            refreshView.setVisibility(VISIBLE);
            goView.setVisibility(GONE);
        } else if (api.getCode() == StatusCode.HTTP_STATUS_CODE_NO_NETWORK.getCode()) {
            showNoNetwork(api);
        } else {
            loadedTextView.setText(api.getMessage());
            subTitleView.setVisibility(GONE);
            goView.setVisibility(GONE);
            refreshView.setVisibility(GONE);
        }
        // Applied after the branches, so the failed image is shown in all three cases.
        stateImage.setImageResource(R.drawable.m4399_png_loadstate_failed);
    }

    public void showLoading(ApiRequest api) {
        // Hides the header and centers the content in both directions while loading.
        headerView.setVisibility(View.GONE);
        this.setGravity(Gravity.CENTER);
        loadingTextView.setText(R.string.m4399_network_loading);
        loadingTextView.setVisibility(VISIBLE);
        loadedTextView.setVisibility(GONE);

        subTitleView.setVisibility(GONE);
        goView.setVisibility(GONE);
        refreshView.setVisibility(GONE);

        stateImage.setImageResource(R.drawable.m4399_anim_loading);
        Drawable drawable = stateImage.getDrawable();
        if (drawable != null) {
            // The cast relies on m4399_anim_loading being an AnimationDrawable; start() begins
            // frame playback, which the other show methods stop.
            AnimationDrawable animDrawable = (AnimationDrawable) drawable;
            animDrawable.start();
        }
    }

    public void showNoNetwork(ApiRequest api) {
        MyLog.d("ForumsLoadStateView", "showNoNetWork api.code:{}" + api.getCode());
        headerView.setVisibility(View.VISIBLE);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        stopLoadingAnimation();

        // Uses the same failed image as showLoadFailed, so reaching this through either path looks
        // the same.
        stateImage.setImageResource(R.drawable.m4399_png_loadstate_failed);
        loadingTextView.setVisibility(GONE);
        loadedTextView.setVisibility(VISIBLE);
        loadedTextView.setText(R.string.m4399_http_status_code_no_network_title);
        subTitleView.setVisibility(VISIBLE);
        subTitleView.setText(R.string.m4399_http_status_code_no_network_sub_title);
        goView.setVisibility(GONE);
        refreshView.setVisibility(GONE);
    }

    public ViewGroup getHeaderView() {
        return headerView;
    }

    @Override
    public void onClick(View v) {
        // A refresh tap calls onRefreshStarted with a null view; any other registered tap, which
        // here can only be the go control, goes to goListener.
        if (v.getId() == R.id.m4399_view_load_state_refresh_tv) {
            if (refreshListener != null) {
                refreshListener.onRefreshStarted(null);
            }
        } else {
            if (goListener != null) {
                goListener.onClick(v);
            }
        }
    }

    /**
     * These empty-state setters only store values; they take effect on the next showEmpty call.
     */
    public void setEmptyResId(int emptyResId) {
        this.emptyResId = emptyResId;
    }

    public void setEmptyStr(String emptyTitle) {
        this.emptyText = emptyTitle;
    }

    public void setEmptyTopDrawableResId(int emptyDrawableResId) {
        this.emptyDrawableResId = emptyDrawableResId;
    }

    public void setGoListener(OnClickListener goListener) {
        this.goListener = goListener;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The show methods never touch the image's visibility, so this setting persists across all
     * states.
     */
    public void setStateImageVisiable(boolean isVisiable) {
        if (isVisiable) {
            stateImage.setVisibility(VISIBLE);
        } else {
            stateImage.setVisibility(GONE);
        }
    }

    public void setSubEmptyResId(int subEmptyResId) {
        this.subEmptyResId = subEmptyResId;
    }

    public void setSubEmptyStr(String subEmptyTitle) {
        this.subEmptyText = subEmptyTitle;
    }

    public void stopLoadingAnimation() {
        Drawable drawable = stateImage.getDrawable();
        // The instanceof test also rejects null and leaves static images untouched.
        if (null != drawable && drawable instanceof AnimationDrawable) {
            AnimationDrawable animDrawable = (AnimationDrawable) drawable;
            animDrawable.stop();
        }
    }

    /**
     * Ignores the request and only stops the animation.
     */
    public void stopAnimationOnLoadEnd(ApiRequest api) {
        stopLoadingAnimation();
    }

}
