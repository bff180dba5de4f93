/*
 * Records redirect details for each 302 response received at the network level. Each such hop
 * appends its socket and proxy text and its response headers to arrays in the per-thread log
 * shared through HttpLoggingInterceptor.THREAD_LOGS. This class never clears that log; clearing
 * happens in HttpLoggingInterceptor.intercept.
 */
package com.m4399.framework.net.okhttp3;

import com.m4399.framework.utils.JSONUtils;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.Route;

import timber.log.Timber;

import java.io.IOException;
import java.net.Proxy;
import java.net.Socket;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重定向的log
 */

public class HttpLoggingNetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Logging happens after proceed, because the status code and connection are only known
        // once the response arrives.
        logRedirect(chain, response);
        return response;
    }

    private void logRedirect(Chain chain, Response response) {
        if (response == null) {
            return;
        }
        int code = response.code();
        // Only 302 is recorded, so other redirect codes such as 301 or 307 leave no entry.
        if (code == 302) {// 发送重定向
            try {
                JSONObject json = getThreadLog();
                Connection connection = chain.connection();
                if (connection != null) {
                    Socket socket = connection.socket();
                    if (socket != null) {
                        // 获取IP端口
                        String socketInfo = "address:"
                                + socket.getInetAddress() + ", port:"
                                + socket.getPort() + ", localAddress:"
                                + socket.getLocalSocketAddress();
                        Route route = connection.route();
                        if (route != null) {
                            Proxy proxy = route.proxy();
                            if (proxy != null) {
                                socketInfo += ", proxy:" + proxy;
                            }
                        }
                        // The array is created on first use and then appended to, so a request
                        // that is redirected twice ends with two socketInfo entries and two
                        // redirect entries.
                        JSONArray jsonArray = json
                                .optJSONArray("socketInfo");
                        if (jsonArray == null) {
                            jsonArray = new JSONArray();
                            json.put("socketInfo", jsonArray);
                        }
                        jsonArray.put(socketInfo);
                    }
                }
                JSONArray jsonArray = json.optJSONArray("redirect");
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                    json.put("redirect", jsonArray);
                }
                jsonArray.put(headersToJson(response.headers()));
            } catch (Throwable e) {
                Timber.v(e);
            }
        }
    }


    private JSONObject headersToJson(Headers headers) {
        JSONObject headerJSonObject = new JSONObject();
        if (headers == null) {
            return headerJSonObject;
        }
        Set<String> headerNames = headers.names();
        for (String headerName : headerNames) {
            JSONUtils.putObject(headerName, headers.get(headerName), headerJSonObject);
        }
        return headerJSonObject;
    }


    /**
     * Creates the shared log if none exists yet, so this interceptor can still record data when
     * HttpLoggingInterceptor has not run first on this thread.
     */
    private JSONObject getThreadLog() {
        JSONObject json = HttpLoggingInterceptor.THREAD_LOGS.get();
        if (json == null) {
            json = new JSONObject();
            HttpLoggingInterceptor.THREAD_LOGS.set(json);
        }
        return json;
    }
}
