/*
 * Composite view that inflates a layout holding a WebView and a back button, configures the
 * WebView, and wraps loading and navigation. Callers load pages through loadUrl and call
 * updateBackButton when history may have changed; the button then fades and, when tapped, hides
 * itself and steps the WebView back. removeAllViews destroys the WebView, after which loadUrl and
 * updateBackButton do nothing and getWebView returns null.
 */
package cn.m4399.common.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.m4399.common.util.ResourceUtil;

import java.lang.reflect.Method;

public class BaseWebView extends RelativeLayout {

    private WebView webView;
    private ImageView backButton;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children directly, so the lookups
        // below search inside this view.
        RelativeLayout viewRoot = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil
                .getLayoutId("m4399loginsdk_view_base_webview"), this);

        webView = (WebView) viewRoot.findViewById(ResourceUtil.getId("webview_base_page"));
        backButton = (ImageView) viewRoot.findViewById(ResourceUtil.getId("webview_back_btn"));

        configureWebSettings();
        setupBackButton();

        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        emulateShiftHeld();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Mixed-content mode exists only from API 21, the first level above KITKAT_WATCH, so older
        // devices skip the call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Any exception from the password-saving call is only logged, so the rest of init still
        // runs.
        try {
            webSettings.setSavePassword(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding before goBack keeps the button hidden until the next updateBackButton
                // call finds history left.
                backButton.setVisibility(GONE);
                webView.goBack();
                webView.clearAnimation();
            }
        });
    }

    private void emulateShiftHeld() {
        try {
            // Levels up to 5 use the boolean overload and newer ones the no-argument method. If
            // either lookup or call fails, a synthetic left-shift key-down is dispatched to the
            // WebView instead.
            if (Build.VERSION.SDK_INT <= 5) {
                Method method = WebView.class.getMethod("emulateShiftHeld", boolean.class);
                method.invoke(webView, false);
            } else {
                Method method = WebView.class.getMethod("emulateShiftHeld");
                method.invoke(webView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            KeyEvent shiftPress = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            shiftPress.dispatch(webView, getKeyDispatcherState(), webView);
        }
    }

    private void hideBackButton() {
        // Clearing the animation lets the next show start a fresh fade, since updateBackButton
        // only animates when none is attached.
        backButton.clearAnimation();
        backButton.setVisibility(GONE);
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
            webView.requestFocus(View.FOCUS_DOWN);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // The WebView is destroyed after being detached, and the field is nulled so later calls
        // skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public void updateBackButton() {
        if (webView != null && webView.canGoBack()) {
            backButton.setVisibility(View.VISIBLE);
            // The fade from full to half opacity runs once over 1500 ms, and fillAfter holds it at
            // half, so repeated calls while visible do not restart it.
            if (backButton.getAnimation() == null) {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
                animation.setDuration(1500);
                animation.setFillAfter(true);
                backButton.startAnimation(animation);
            }
        } else {
            hideBackButton();
        }
    }

}
