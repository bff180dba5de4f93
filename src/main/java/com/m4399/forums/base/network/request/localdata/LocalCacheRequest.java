/*
 * Describes a paged request served from the local data source, using the external images content
 * URI of MediaStore as its path instead of a server route. It sends no extra parameters and parses
 * nothing from JSON. Emptiness follows the inherited data field, which clear sets back to null.
 */
package com.m4399.forums.base.network.request.localdata;

import android.provider.MediaStore;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;

import java.util.Map;

import org.json.JSONObject;

/**
 * 本地数据请求，数据源为本地图片库
 */
public class LocalCacheRequest extends PagedRequest {
    /**
     * Kept on the request only; fillExtraParams does not send it.
     */
    private String cacheKey;

    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public void clear() {
        data = null;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public NetworkDataProvider.DataSourceMethod getDataSourceMethod() {
        return NetworkDataProvider.DataSourceMethod.LOCAL;
    }

    @Override
    public boolean isEmpty() {
        return data == null;
    }

    /**
     * Returns a full content URI string, not a relative API path like the server requests use.
     */
    @Override
    public String getPath() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    }

    @Override
    public void handleData(JSONObject jsonObject) {
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
    }

}
