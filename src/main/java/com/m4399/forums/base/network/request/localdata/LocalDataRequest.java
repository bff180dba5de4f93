/*
 * Works like LocalCacheRequest without paging: it uses the local data source, takes the MediaStore
 * external images URI as its path, and reports empty while the inherited data field is null.
 */
package com.m4399.forums.base.network.request.localdata;

import android.provider.MediaStore;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;

import java.util.Map;

import org.json.JSONObject;

/**
 * 本地数据请求，数据源为本地图片库
 */
public class LocalDataRequest extends ApiRequest {
    /**
     * Resetting data to null makes isEmpty return true afterwards.
     */
    @Override
    public void clear() {
        data = null;
    }

    @Override
    public NetworkDataProvider.DataSourceMethod getDataSourceMethod() {
        return NetworkDataProvider.DataSourceMethod.LOCAL;
    }

    @Override
    public boolean isEmpty() {
        return data == null;
    }

    @Override
    public String getPath() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    }

    /**
     * No parameters, because the URI alone selects the images.
     */
    @Override
    public void fillParams(Map<String, Object> params) {
    }

    /**
     * Reads nothing from the JSON, so this method leaves data unchanged.
     */
    @Override
    public void handleData(JSONObject jsonObject) {
    }

}
