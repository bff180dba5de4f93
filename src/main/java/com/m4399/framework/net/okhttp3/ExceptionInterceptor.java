/*
 * Lets handlers on a request's RequestTag turn an exception from the rest of the chain into a
 * normal response. Requests with no tag pass straight through. When a call fails, the tag's
 * handlers are asked in list order, and the first non-empty text becomes a synthetic response. If
 * no handler gives text, the original exception is rethrown.
 */
package com.m4399.framework.net.okhttp3;

import android.text.TextUtils;

import com.m4399.framework.providers.HttpExceptionCallback;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.List;

/**
 * 请求异常拦截器
 */

public class ExceptionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestTag model = request.tag(RequestTag.class);
        // Untagged requests have no handlers to consult, so they skip the try/catch entirely.
        if (model == null) {
            return chain.proceed(request);
        }
        try {
            Response response = chain.proceed(chain.request());
            return response;
        } catch (Exception e) {
            List<HttpExceptionCallback> httpExceptionCallbacks = model.getExceptionHandlers();
            if (httpExceptionCallbacks != null && httpExceptionCallbacks.size() > 0) {
                // Order matters: the first handler to return non-empty text wins, and later
                // handlers are not consulted.
                for (HttpExceptionCallback exception : httpExceptionCallbacks) {
                    String result = exception.onPreException(e);
                    if (!TextUtils.isEmpty(result)) {
                        Response.Builder builder = new Response.Builder();
                        // A synthetic response with code 100 and the handler's text as a
                        // plain-text body replaces the exception; OkHttp builds no response
                        // without its request, protocol and message.
                        builder.request(request);
                        builder.protocol(Protocol.HTTP_1_1);
                        builder.message("");
                        builder.code(100);
                        MediaType type = MediaType.parse("text/plain");
                        builder.body(ResponseBody.create(type, result));
                        return builder.build();
                    }
                }
            }
            // Reached when the handler list is null or empty, or when every handler returned empty
            // text; the caller then sees the original exception.
            throw e;
        }
    }
}
