/*
 * IOException that carries a non-successful Response. This lets RetryInterceptor retry such
 * responses and lets HttpLoggingInterceptor record their code, headers and body.
 */
package com.m4399.framework.net.okhttp3;

import android.support.v4.util.ArrayMap;

import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * http返回错误的异常类
 */

public class ResponseException extends IOException {

    private Response response;
    private Map<String, String> handlers;

    public ResponseException(Response response) {
        this.response = response;
    }


    /**
     * Rebuilds the header map from the response on every call into one cached ArrayMap. The values
     * of a repeated header are joined with a space after each one, so the values a and b become "a
     * b ".
     */
    public Map<String, String> getHandlers() {
        if (handlers == null) {
            handlers = new ArrayMap<>();
        }
        if (response != null) {
            // Keys already present are overwritten, so calling this again adds no duplicate
            // entries.
            Set<String> set = response.headers().names();
            for (Object obj : set) {
                String temp = "";
                List<String> contentList = response.headers().values((String) obj);
                if (contentList != null) {
                    for (String str : contentList) {
                        temp += str;
                        temp += " ";
                    }
                }
                handlers.put((String) obj, temp);
            }
        }
        return handlers;
    }

    public Response getResponse() {
        return response;
    }
}
