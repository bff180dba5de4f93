/*
 * Lets page JavaScript register which JS function answers a given call name. bind stores the call
 * name and function name as a pair, and getJsFunction looks the function up by call name. The
 * class is abstract and extends BaseWebBridge, built for a ForumsWebViewActivity.
 */
package com.m4399.forums.ui.widgets.webview;

import android.webkit.JavascriptInterface;

import com.m4399.forums.base.controller.ForumsWebViewActivity;

import java.util.HashMap;

/**
 * 页面JS桥梁
 *
 */
public abstract class WebJsBridge extends BaseWebBridge {
    public static final String METHOD_GET_POST = "getPost";
    public static final String METHOD_GET_COMMENT = "getComment";
    public static final String METHOD_GET_POST_FROM_MESSAGE = "getPostFromMessage";

    public static final String METHOD_REPLY_POST = "replyPost";
    public static final String METHOD_REPLY_COMMENT = "replyComment";
    public static final String METHOD_COMMENT_POST = "commentPost";

    public static final String METHOD_QUOTE_POST = "quotePost";
    public static final String METHOD_VOTE = "vote";
    public static final String METHOD_DEL_COMMENT = "delComment";
    public static final String METHOD_DEL_POST = "delPost";
    public static final String METHOD_DECLARE = "declare";
    public static final String METHOD_DECLARE_PIC = "declarePic";

    public static final String METHOD_REMEMBER_SCROLL_Y = "rememberScrollY";

    /**
     * Maps each call name to the JS function name bound for it.
     */
    private HashMap<String, String> mBindMap;

    public WebJsBridge(ForumsWebViewActivity context) {
        super(context);
        mBindMap = new HashMap<String, String>();
    }

    @JavascriptInterface
    public void bind(String callMethod, String jsMethod) {
        mBindMap.put(callMethod, jsMethod);
    }

    /**
     * Returns null when no function has been bound for callMethod.
     */
    public String getJsFunction(String callMethod) {
        return mBindMap.get(callMethod);
    }
}
