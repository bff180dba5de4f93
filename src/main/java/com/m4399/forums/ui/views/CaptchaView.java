/*
 * A captcha input form with a clearable text field and an image. It loads the captcha image
 * through Glide, and if Glide reports a failure, it replaces the image with a WebView that loads
 * the same URL inside a small HTML page. As the Glide request listener, onException switches to
 * the WebView, while onResourceReady leaves normal handling to Glide. Each new setCaptchaImage
 * call first removes and destroys any WebView, and detaching from the window destroys it too.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.m4399.forums.R;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ViewUtils;

/**
 * 验证码控件
 */
public class CaptchaView extends LinearLayout implements RequestListener {
    private EditText captchaEditText;
    private ClearableEditText captchaInput;
    private ImageView captchaImage;
    private ViewGroup imageContainer;
    private WebView webView;

    public CaptchaView(Context context) {
        // Passes null attrs so both constructors share initView.
        this(context, null);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View rootView = ViewUtils.getLayoutInflater(context).inflate(R.layout.m4399_view_captcha_form, this);
        captchaInput = (ClearableEditText) rootView.findViewById(R.id.captcha_input_view);
        captchaEditText = captchaInput.getEditText();
        // Adds the no-suggestions flag on top of the existing input type, so the keyboard offers
        // no corrections for the captcha text.
        captchaEditText.setInputType(captchaEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        captchaImage = (ImageView) rootView.findViewById(R.id.captcha_image_view);
        // The WebView fallback is added into this container.
        imageContainer = (ViewGroup) this.findViewById(R.id.captcha_image_view_container);
    }

    public EditText getCaptchaEditView() {
        return captchaEditText;
    }

    public String getInputedCaptcha() {
        // Returns the raw text untrimmed; it is an empty string when nothing has been typed.
        return captchaEditText.getText().toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the WebView from the hierarchy before destroying it.
        imageContainer.removeAllViews();
        if(webView != null){
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
        // The cast assumes the request model is a GlideUrl; any other model type throws
        // ClassCastException here.
        GlideUrl url = (GlideUrl) model;
        MyLog.error("glide 加载验证码失败, url:{},错误信息:{}", url.toStringUrl(), Log.getStackTraceString(e));
        // 加载失败时改用WebView显示验证码
        showImageInWebView(url.toStringUrl());
        // Returning true tells Glide the failure is handled, so Glide does not set its own error
        // image on the target.
        return true;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Returning false lets Glide put the loaded image into the ImageView itself.
        return false;
    }

    public void setCaptchaImage(String url) {
        // A WebView left over from an earlier failure is removed and destroyed, so the retried
        // image shows in the ImageView.
        if (webView != null) {
            imageContainer.removeView(webView);
            webView.destroy();
            webView = null;
        }
        captchaImage.setVisibility(View.VISIBLE);
        // Passes this view as the listener, so a failed load falls back to showImageInWebView; the
        // grey colour is the same one used as the WebView background.
        GlideUtil.getInstance().loadImage(captchaImage, url, true, CaptchaView.this, R.drawable.m4399_activity_login_captcha_error, R.color.m4399_hui_DDDDDD);
    }

    private void showImageInWebView(String imgUrl) {
        captchaImage.setVisibility(View.GONE);
        // Built on the application context so that the WebView does not keep a reference to the
        // Activity.
        webView = new WebView(getContext().getApplicationContext());
        webView.setBackgroundColor(getResources().getColor(R.color.m4399_hui_DDDDDD));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollbarOverlay(false);
        // SINGLE_COLUMN fits the page content to the view width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        imageContainer.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The image URL is placed straight into the src attribute, and the img is stretched to
        // fill the page. The onerror handler switches once to an embedded inline image and then
        // clears itself, so a failing fallback cannot loop.
        String data = "<html><body style='position=\"absolute\";top=0px;left=0px;margin:0px;padding:0px;' scroll='no'><img  align='left|top' scroll='no' style='width:100%;height:100%'  src='" +
                imgUrl +
                "' onerror=\"this.src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAHQAAAAtCAMAAABIxb8qAAAABGdBTUEAALGPC/xhBQAAAAFzUkdCAK7OHOkAAAAzUExURd3d3XBwcMrKyra2toqKitfX15mZmWZmZqioqMTExIGBgdHR0b29vXl5ea+vr6GhoZKSkgYzYysAAAIbSURBVFjD7ZZbkusgDEQBC4R473+1V8LYxkmmJtzfcVeFOOZxkGggSj169OjRo7+sbfv0thopo7f31+Q/jlFpEQr149s+DKHN55xSsMrjjAIR11tchr5NHnCICJUNB9WBukOhEJHj7gnV/0H9znmNVCnT9jdRwjmgdrQh5b2EvETMAJo/0HpnpWRML8pOSodSbvf4RX5AsffLR2a+gyai4DhH8AoduqBFR6mDe6QdShj3pHyv4PtYF1TSmodrz5EIi5qgaoa2LA30ClSSUmeouCNQl1SayhOw4NRPUEI0LzW/qdudt80FdQAY+m4AgZYgreyL1e0Jrdk13nXNLUD7WvBYc3oT52sfPSQVyuXtS3BBwSZtVd4WoD68Q5s/nsBHcckhgzm9rynbtxi0K9vUvUETut23vAuba1NjBz3Zb9BNt7bAjChT52KCxmOzkEp63nzEP3KdoJRHv7B0EHo9HHzbMuOJ7YOTP4x2kuFyXhWxNPb6Dl1YUqt9jyDeoZFP3QoZaROos4PZU7td87C51L7GTnttvoY6bftpM5+9Vb4D+mQ4rMrz2a3kccCTDnT2LnKMOCY6nb69SzlXrXlJ2xWpITOeEucBwpZlmbM+0xoBYWNWET+wv0OP0mH9zsDGddsUe9zlfl5TL4m0Gvvl5eJ8ZIcm1dKFSgh7ZsvKuv7gMJ7Sdv17eA1CjsaxiuaoM+rRo0ePHv1Z/QPEthNXgrTPPwAAAABJRU5ErkJggg==';this.onerror=null;\"/></body></html>";
        MyLog.debug(data);
        // The image is fetched by the WebView itself, not by Glide, so Glide's placeholder and
        // error handling do not apply here.
        webView.loadData(data, "text/html", "UTF-8");
    }
}
