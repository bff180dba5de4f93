/*
 * Panel for choosing the text size of a web page, holding a close button and a radio group, and
 * hidden when created. A caller links the radio group to a WebView through setWebView or
 * setCustomWebView. Each call replaces the group's single checked-change listener, so the last
 * call decides which listener handles changes. The close button hides the panel again.
 */
package com.m4399.forums.ui.widgets.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.m4399.forums.R;

public class WebTextSizeSettingView extends LinearLayout implements View.OnClickListener {
    private RadioGroup radioGroup;

    public WebTextSizeSettingView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The three-argument LinearLayout constructor only exists from API 11, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebTextSizeSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public WebTextSizeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.m4399_view_webview_character_scale_settings, this);
        findViewById(R.id.webview_close_scale).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.webview_scale);
        // Stays hidden until a caller makes it visible.
        setVisibility(View.GONE);
    }

    /**
     * Must follow construction, since radioGroup is found in initView; the listener receives this
     * panel and the given view.
     */
    public void setWebView(WebView webView) {
        radioGroup.setOnCheckedChangeListener(new WebViewScaleListener(this, webView));
    }

    public void setCustomWebView(WebView webView) {
        radioGroup.setOnCheckedChangeListener(new CustomWebViewScaleListener(this, webView));
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this click listener, so any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.webview_close_scale:
                setVisibility(View.GONE);
                break;
        }
    }
}
