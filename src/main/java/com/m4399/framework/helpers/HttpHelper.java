/*
 * Appends a parameter map to a URL as a query string, optionally normalizing the URL first. With
 * shouldEncodeUrl the URL is decoded, its scheme, host, path and fragment are rebuilt through
 * java.net.URI, and the original query is decoded and re-encoded pair by pair and inserted before
 * any fragment. Parameters then go through toNameValuePairs and buildQuery, are UTF-8
 * form-encoded, and are joined with "&" or "?" depending on whether the URL already has a query.
 */
package com.m4399.framework.helpers;

import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description: 拼接带查询参数的URL
 *
 */
public class HttpHelper {
    /**
     * Used by urlEncode only when no charset is given; buildQuery always passes "UTF-8".
     */
    public static final String DEFAULT_CONTENT_CHARSET = "ISO-8859-1";

    private static class NameValuePair {
        public String name;
        public String value;

        NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        String getName() {
            return name;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Strings are used as is and Integer or Long become their decimal text; any other type, null
     * included, becomes "", so such a key is still sent as "name=".
     */
    private static List<NameValuePair> toNameValuePairs(Map<String, Object> params) {
        List<NameValuePair> pairs = new LinkedList<NameValuePair>();
        Set<String> keys = params.keySet();
        for (String name : keys) {
            String value = "";
            Object objValue = params.get(name);
            if (objValue instanceof String) {
                value = (String) objValue;
            } else if (objValue instanceof Integer || objValue instanceof Long) {
                value = String.valueOf(objValue);
            }
            pairs.add(new NameValuePair(name, value));
        }
        return pairs;
    }

    public static String getUrlWithQueryString(boolean shouldEncodeUrl, String url, Map<String, Object> params) {
        if (url == null) {
            return null;
        }
        if (shouldEncodeUrl) {
            try {
                String decodedURL = URLDecoder.decode(url, "UTF-8");
                URL _url = new URL(decodedURL);
                String rawQuery = new URL(url).getQuery();
                URI _uri = new URI(_url.getProtocol(), _url.getUserInfo(), _url.getHost(), _url.getPort(), _url.getPath(),
                        null, _url.getRef());
                url = _uri.toASCIIString();
                if (rawQuery != null) {
                    int hash = url.indexOf('#');
                    String query = "?" + encodeQuery(rawQuery);
                    url = hash < 0 ? url + query : url.substring(0, hash) + query + url.substring(hash);
                }
            } catch (Exception ex) {
                Timber.tag("HttpHelper").d("getUrlWithQueryString encoding URL", ex);
            }
        }
        if (params != null) {
            String combinedParams = "";
            combinedParams = buildQuery(toNameValuePairs(params), "UTF-8").trim();
            if (!combinedParams.equals("") && !combinedParams.equals("?")) {
                url += url.contains("?") ? "&" : "?";
                url += combinedParams;
            }
        }
        return url;
    }

    private static String buildQuery(final Iterable<? extends NameValuePair> parameters, final String charset) {
        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter : parameters) {
            final String encodedName = urlEncode(parameter.getName(), charset);
            final String value = parameter.getValue();
            final String encodedValue = urlEncode(value, charset);
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encodedName);
            // The value is null only when getValue() is null, which toNameValuePairs never
            // produces, so "=" is always written.
            if (encodedValue != null) {
                result.append("=");
                result.append(encodedValue);
            }
        }
        return result.toString();
    }

    private static String encodeQuery(String query) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // The -1 limit keeps trailing empty pairs; for example, "a=1&" gives ["a=1", ""] and is
        // rebuilt as "a=1&".
        String[] pairs = query.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                result.append('&');
            }
            int eq = pairs[i].indexOf('=');
            String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            // Decoding before encoding keeps escapes already present from being doubled; "%20"
            // becomes a space, then "+".
            result.append(URLEncoder.encode(URLDecoder.decode(name, "UTF-8"), "UTF-8"));
            if (eq >= 0) {
                result.append('=').append(URLEncoder.encode(URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"), "UTF-8"));
            }
        }
        return result.toString();
    }

    private static String urlEncode(final String content, final String charset) {
        if (content == null) {
            return null;
        } else {
            try {
                return URLEncoder.encode(content, charset != null ? charset : DEFAULT_CONTENT_CHARSET);
            } catch (final UnsupportedEncodingException problem) {
                // Wraps the checked exception so buildQuery need not declare it; with "UTF-8" it
                // cannot occur.
                throw new IllegalArgumentException(problem);
            }
        }
    }
}
