/*
 * Keeps one script callback for the getPost event and calls it in the WebView. Binding replaces
 * the stored name, and unbinding clears it only when the names match. getPost does nothing until a
 * name is bound.
 */
package com.m4399.forums.utils.intf.js;

import android.text.TextUtils;
import android.webkit.WebView;

public class JSInvokeImpl implements JSInvokeBindEvent, JSInvokeUnbindEvent {

    private WebView webView;

    private String callbackName;

    public JSInvokeImpl(WebView webView) {
        this.webView = webView;

    }

    private void callJs(String methodName, Object args) {
        if (!TextUtils.isEmpty(methodName)) {
            // The argument is concatenated as written, so callJs("onPost", "42") loads
            // javascript:onPost(42).
            webView.loadUrl("javascript:" + methodName + "(" + args + ")");
        }
    }

    public void getPost(String postId) {
        if (!TextUtils.isEmpty(callbackName)) {
            callJs(callbackName, postId);
        }
    }


    @Override
    public void onBindEvent(String eventType, String functionName) {
        if ("getPost".equals(eventType)) {
            callbackName = functionName;
        }
    }

    @Override
    public void onUnbindEvent(String eventType, String functionName) {
        if ("getPost".equals(eventType)) {
            if(!TextUtils.isEmpty(functionName) && functionName.equals(callbackName)){
                callbackName = "";
            }
        }
    }

}
