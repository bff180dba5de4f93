/*
 * Adds a signature to each request. The subclass fills a separate map; its non-empty values are
 * copied into the request parameters and joined in key order to form the string that
 * buildSignValue turns into the sign parameter.
 */
package com.m4399.framework.providers;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.helpers.AppNativeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 签名验证API读取数据Provider
 *
 */
public abstract class SignDataProvider extends NetworkDataProvider {

    @Override
    protected void buildRequestParams(String urlString, ArrayMap params) {
       ArrayMap<String, String> signParams = new ArrayMap<>();
       buildSignRequestParams(urlString, signParams);
       List<String> keys = new ArrayList<>(signParams.keySet());
       // Keys sort in String natural order, and values are joined with no separator. For {b=2,
       // a=1, c=""} the request gets a=1 and b=2, and the signed string is "12", because empty
       // values are left out of both.
       Collections.sort(keys);
       StringBuilder builder = new StringBuilder();
       for (int index = 0; index < keys.size(); index++) {
           String key = keys.get(index);
           String value = signParams.get(key);
           if (!TextUtils.isEmpty(value)) {
               params.put(key, value);
               builder.append(value);
           }
       }
       params.put("sign", buildSignValue(builder.toString()));
   }

    /**
     * 从数据中构造签名值
     *
     * @param valueString 签名数据
     * @return 签名值
     */
    protected String buildSignValue(String valueString) {
        return AppNativeHelper.getServerApi(valueString);
    }

    /**
     * 由URL地址构造参数及参数值<br>
     * 根据字母顺序，从小到大排列参数，拼接参数值，然后对拼接后的字符串进行签名
     *
     * @param urlString 地址
     * @param params    参数
     */
    protected abstract void buildSignRequestParams(String urlString, ArrayMap<String, String> params);
}
