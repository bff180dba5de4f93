/*
 * Supplies request threshold values from a JSON string held in Config, falling back to a default
 * of 5000. When no string is stored yet, getConfig starts a remote load that saves the string for
 * later calls and returns the default for now.
 */
package com.m4399.framework.manager.http;

import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.http.HttpThresholdConfigDataProvider;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 请求阈值管理
 * */
public class HttpThresholdConfigManager {

    private static HttpThresholdConfigManager instance;

    /**
     * Overwritten from the "default" entry each time the config is read, so later fallbacks use
     * the configured value.
     */
    private int defaultThreshold = 5000;

    private HttpThresholdConfigDataProvider dataProvider = new HttpThresholdConfigDataProvider();

    private HttpThresholdConfigManager() {
    }

    public static synchronized HttpThresholdConfigManager getInstance() {
        if (instance == null) {
            instance = new HttpThresholdConfigManager();
        }
        return instance;

    }

    public int getConfig(String key) {
        //请求阈值配置
        String string = (String) Config.getValue(SysConfigKey.HTTP_THRESHOLD_CONFIG);
        if (TextUtils.isEmpty(string)) {
            // The load is asynchronous, so this call and any made before it completes return the
            // default; each call while the config is empty starts another load.
            initConfig();//初始化配置
            return defaultThreshold;
        }

        JSONObject tt = JSONUtils.parseJSONObjectFromString(string);
        if(tt==null){
            return defaultThreshold;
        }
        // Example: with {"default":3000,"a":8000}, getConfig("a") gives 8000, getConfig("b") gives
        // 3000 and getConfig("default") gives 3000.
        if(tt.has("default")){
            defaultThreshold = JSONUtils.getInt("default",tt);
            if ("default".equals(key)) {
                return defaultThreshold;
            }
        }
        if(!tt.has(key)){
            return defaultThreshold;
        }
        return JSONUtils.getInt(key,tt);
    }

    public int getDefault() {
        return getConfig("default");
    }

    public void initConfig() {
        dataProvider.loadData(new ILoadPageEventListener() {
            @Override
            public void onSuccess() {
                // Whatever string the provider returns is stored as is; the next getConfig parses
                // it.
                String string = dataProvider.getReqThresholdConfig();
                Config.setValue(SysConfigKey.HTTP_THRESHOLD_CONFIG, string);
            }

            @Override
            public void onFailure(Throwable e, int statusCode, String content, int accessType, JSONObject obj) {

            }

            @Override
            public void onBefore() {

            }
        });
    }
}
