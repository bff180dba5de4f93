/*
 * Builds and takes apart URL query strings with plain string work. It can append parameters from a
 * map or a single string, remove one parameter by name, and parse a query into key/value maps. The
 * builders append keys and values as given, without encoding. The parsers decode: splitQuery
 * decodes keys and values through URLDecoder, and parseParams decodes only values through
 * Uri.decode. All methods are static and share no state.
 */
package com.m4399.forums.utils;

import android.net.Uri;

import com.m4399.forumslib.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {

    /**
     * 给URL添加参数
     *
     * @param url       URL地址
     * @param paramsMap 参数map
     * @return
     */
    public static String addUrlParam(String url, Map<String, String> paramsMap) {
        if (StringUtils.isBlank(url) || paramsMap == null) {
            return url;
        }

        // Taken before any separator is appended, so it indexes the caller's own last character.
        int lastCharPos = url.length() - 1;

        // 检查url是否含有?参数符合
        if (url.indexOf('?') == -1) {
            url += '?';
        } else {
            // 检查url最后一个字符是否是参数符号,如果不是则加&
            if (url.charAt(lastCharPos) != '&') {
                url += '&';
            }
        }

        StringBuilder paramsString = new StringBuilder();
        // 拼接参数
        Iterator it = paramsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry item = (Map.Entry) it.next();
            paramsString.append(item.getKey());
            paramsString.append("=");
            paramsString.append(item.getValue());
            paramsString.append("&");
        }

        return url + paramsString.toString();
    }

    /**
     * 给URL添加一个参数（"key=value"或单独的值）
     *
     * @param url   URL地址
     * @param param 参数
     * @return
     */
    public static String addParam(String url, String param) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(param)) {
            return url;
        }
        // Examples with "a=1": "h/p" gives "h/p?a=1", "h/p?x=0" gives "h/p?x=0&a=1", and "h/p?"
        // gives "h/p?a=1".
        if (url.indexOf('?') == -1) {
            return url + '?' + param;
        }
        char lastChar = url.charAt(url.length() - 1);
        if (lastChar == '?' || lastChar == '&') {
            return url + param;
        }
        return url + '&' + param;
    }

    /**
     * 构造get地址 没有参数则返回原地址
     *
     * @param url
     * @param params 需要加的参数
     * @return 拼接好参数的地址
     */
    public static String makeGetURL(String url, Map<String, Object> params) {
        return makeGetURL(url, params, false);
    }

    public static String makeGetURL(String url, Map<String, Object> params, boolean isUseHash) {

        if (params == null)
            return url;

        // With isUseHash the parameters go after '#' instead of '?'.
        String start = isUseHash ? "#" : "?";

        StringBuffer buffer = new StringBuffer("");
        int index = url.lastIndexOf(start);

        // The separator counts as present only past position 0.
        boolean isContant = index > 0;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            buffer.append("&");
            buffer.append(entry.getKey());
            buffer.append("=");
            buffer.append(entry.getValue());
        }
        // Each pair was written with a leading '&'; when the URL has no separator yet, the first
        // '&' is swapped for it. So "h/p" with {a=1,b=2} gives "h/p?a=1&b=2", while "h/p?x=0"
        // gives "h/p?x=0&a=1&b=2".
        if (!isContant) {
            buffer.replace(0, 1, start);
        }

        return url + buffer.toString();
    }

    public static Map<String, String> splitQuery(String urlString) {
        Map<String, String> query_pairs = new HashMap<String, String>();
        // A malformed URL or a decoding error is printed and yields an empty map instead of an
        // exception.
        try {
            URL url = new URL(urlString);
            try {
                query_pairs = splitQuery(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return query_pairs;
    }

    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new HashMap<String, String>();
        String query = url.getQuery();
        // A missing or blank query yields Collections.emptyMap(), which cannot be modified, unlike
        // the HashMap returned otherwise.
        if (StringUtils.isBlank(query)) {
            return Collections.emptyMap();
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            // A pair with no '=' is stored with an empty value. A repeated key keeps
            // its last value.
            if (idx == -1) {
                query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                continue;
            }
            // Splits at the first '=' only and decodes both sides as UTF-8, so "a=1&b=x%20y" gives
            // {a=1, b=x y}.
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * 移除URL的参数。
     *
     * @param url
     * @param key
     * @return
     */
    public static String removeUrlParam(String url, String key) {
        // Matches the first occurrence of key used as a parameter name.
        int indexOfKey = url.indexOf(key);
        // Skips matches that are not a whole parameter name. In "h?q=a&a=1", the 'a' inside the
        // value "q=a" is passed over and the one after '&' is taken.
        while (indexOfKey != -1 && !isParamKeyAt(url, key, indexOfKey)) {
            indexOfKey = url.indexOf(key, indexOfKey + 1);
        }
        if (indexOfKey == -1)
            return url;

        // 判断是否是最后一个参数，如果不是最后一个参数，则移除一个入参的时候需要移除掉最后一个&
        String newUrl;
        // Cuts from the key up to and including the next '&', or to the end when none follows or
        // it is the last character. For example, "h?a=1&b=2" without a gives "h?b=2".
        int indexOfNext = url.indexOf('&', indexOfKey);
        if (indexOfNext == -1 || indexOfNext == url.length() - 1) {
            newUrl = url.substring(0, indexOfKey);
        } else {
            String frontUrl = url.substring(0, indexOfKey);
            // 取&之后的部分
            String afterUrl = url.substring(indexOfNext + 1);
            newUrl = frontUrl + afterUrl;
        }

        // 如果排除最后一个字符串是问号则把问号也排除
        if (newUrl.charAt(newUrl.length() - 1) == '?') {
            // The new string shares its prefix with url, so cutting url to one less than the new
            // length drops the '?'. For example, "h?a=1" without a becomes "h?" and then "h".
            newUrl = url.substring(0, newUrl.length() - 1);
        }
        return newUrl;
    }

    /**
     * A match counts as a parameter name only when it is preceded by '?', '&' or '#' and followed
     * by the end, '=' or '&'. Index 0 has no preceding character, so it never counts. For "?ab=1",
     * key "a" fails because 'b' follows.
     */
    private static boolean isParamKeyAt(String url, String key, int index) {
        if (index == 0) {
            return false;
        }
        char before = url.charAt(index - 1);
        int end = index + key.length();
        return (before == '?' || before == '&' || before == '#')
                && (end == url.length() || url.charAt(end) == '=' || url.charAt(end) == '&');
    }

    public static HashMap<String, String> parseParams(String queryString) {
        //兼容FragmentUrl,Url里面可能包含#
        String newQueryString;
        // Reads from after the first '#' if there is one, otherwise after the first '?'. With
        // neither, indexOf gives -1 and the whole string is parsed.
        if (queryString.contains("#")) {
            newQueryString = queryString.substring(queryString.indexOf('#') + 1);
        } else {
            newQueryString = queryString.substring(queryString.indexOf('?') + 1);
        }
        String[] params = newQueryString.split("&");
        if (params == null || params.length == 0) {
            return null;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        for (String keyValue : params) {
            // Pairs without a value, e.g. "a=" or "a", are skipped. Everything after the
            // first '=' is kept as the value.
            String[] values = keyValue.split("=", 2);
            if (values.length > 1 && values[1].length() > 0) {
                // Keys are kept as written and only values are decoded. For example,
                // "h?a=1&b=&c&d=x%20y" gives {a=1, d=x y}.
                paramsMap.put(values[0], Uri.decode(values[1]));
            }
        }
        return paramsMap;
    }

}
