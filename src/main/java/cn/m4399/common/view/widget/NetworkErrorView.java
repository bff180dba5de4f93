/*
 * Error panel with an image, a message and a retry button, inflated from its own layout. Each show
 * method makes the panel visible and sets all three parts for one state: no network and proxy
 * error offer retry, while a timeout does not. The retry action is whatever listener the caller
 * attaches through setRetryListener, and the panel never hides itself.
 */
package cn.m4399.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.common.util.ResourceUtil;

public class NetworkErrorView extends LinearLayout {

    private ImageView backgroundImage;
    private TextView infoText;
    private Button retryButton;

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("m4399loginsdk_view_network_error"), this);
        backgroundImage = (ImageView) view.findViewById(ResourceUtil.getId("check_network_bkimg"));
        infoText = (TextView) view.findViewById(ResourceUtil.getId("check_network_info"));
        retryButton = (Button) view.findViewById(ResourceUtil.getId("check_network_btn"));
    }

    public void setRetryListener(OnClickListener listener) {
        // The listener is attached to the button only; the panel itself does not react to taps.
        retryButton.setOnClickListener(listener);
    }

    public void showNoNetwork() {
        setVisibility(VISIBLE);
        backgroundImage.setBackgroundResource(ResourceUtil.getDrawableId("m4399loginsdk_png_no_network"));
        retryButton.setVisibility(View.VISIBLE);
        infoText.setText(ResourceUtil.getString("m4399loginsdk_login_no_network"));
    }

    public void showTimeout() {
        setVisibility(VISIBLE);
        backgroundImage.setBackgroundResource(ResourceUtil.getDrawableId("m4399loginsdk_png_request_server_error"));
        // Timeout hides retry, and both other show methods set it visible again, so switching
        // state always restores it.
        retryButton.setVisibility(GONE);
        infoText.setText(ResourceUtil.getString("m4399loginsdk_network_view_timeout"));
    }

    public void showProxyError() {
        setVisibility(VISIBLE);
        // Proxy errors reuse the server-error image shown for timeouts but keep retry available.
        backgroundImage.setBackgroundResource(ResourceUtil.getDrawableId("m4399loginsdk_png_request_server_error"));
        retryButton.setVisibility(View.VISIBLE);
        infoText.setText(ResourceUtil.getString("m4399loginsdk_network_view_proxy_exception"));
    }

}
