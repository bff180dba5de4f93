/*
 * Calls a JavaScript function in a WebView by loading a "javascript:" URL that wraps the call in
 * try/catch. The two shorter overloads pass no callback, no error method and no existence check.
 */
package com.m4399.forums.utils;

import android.text.TextUtils;
import android.webkit.WebView;

import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

public class JSUtil {

    public static void invoke(final WebView webView, String methodName, Object params) {
        invokeCallBack(webView, methodName, params, null);
    }

    public static void invokeCallBack(final WebView webView, String methodName, Object params, String callback) {
        invokeCallBack(webView, methodName, params, callback, null, false);
    }

    /**
     * 调用call方法,并附加一个回调方法
     * 如有指定errorMethod，当JS发生异常就会调用ErrorMethod
     *
     * @param webView     WebView对象
     * @param methodName  方法名称
     * @param params      参数
     * @param callback    回调方法名称
     * @param errorMethod 错误回调方法名称
     * @param isCheckFun  是否需要检测方法是否存在
     */
    public static void invokeCallBack(final WebView webView, String methodName, Object params, String callback, String errorMethod, boolean isCheckFun) {
        // Nothing runs when the method name is empty or the WebView is null.
        if (TextUtils.isEmpty(methodName) || webView == null) {
            return;
        }

        // For method "foo", params "1" and callback "cb", this builds "javascript:try{
        // foo(1,cb)}catch(e){...};". With isCheckFun, the call is wrapped in a typeof check, so a
        // missing function is skipped quietly.
        StringBuilder jsBuilder = new StringBuilder();
        jsBuilder.append("javascript:try{ ");
        if (isCheckFun) {
            jsBuilder.append("if (typeof ").append(methodName).append(" === 'function') {");
        }
        jsBuilder.append(methodName)
                .append("(");
        if (params != null) {
            // params is appended as its string form, without quotes, so it must already be valid
            // JavaScript argument text.
            jsBuilder.append(params);
        }
        if (StringUtils.isNotBlank(callback)) {
            jsBuilder.append(",").append(callback);
        }
        jsBuilder.append(")");
        if (isCheckFun) {
            jsBuilder.append("}");
        }
        jsBuilder.append("}catch(e){");
        // The catch block reports the error through androidAPI.errLog with the page URL and method
        // name. It then calls the named error method on androidAPI, if one was given.
        jsBuilder.append("androidAPI.errLog('url:").append(webView.getUrl()).append(", method:").append(methodName).append(", cause: ").append("' + e);");
        if (StringUtils.isNotBlank(errorMethod)) {
            jsBuilder.append("androidAPI.").append(errorMethod).append("();");
        }
        jsBuilder.append("};");
        jsBuilder.append("");
        webView.loadUrl(jsBuilder.toString());
        MyLog.v("JSUtil", "call js method:{}", jsBuilder);
    }
}
