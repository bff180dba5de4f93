/*
 * Extends the shared upgrade parser to read extra fields from the same response: local save paths
 * for downloads, and GPU settings written to Config. It also makes the parser build
 * ForumsUpgradeModel instances.
 */
package com.m4399.forums.upgrade;

import android.os.Build;
import android.os.Environment;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.models.upgrade.ForumsUpgradeModel;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.upgrade.provider.AppUpgradeProvider;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析升级数据，附带保存路径和GPU配置
 */

public class ForumsUpgradeParser extends AppUpgradeProvider {

    private ArrayList<String> savePaths;

    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // The base parsing runs first. The keys below are each optional and skipped when absent,
        // so savePaths stays null if none is sent.
        super.parseResponseData(jsonObject);
        if (jsonObject.has("savePaths")) {
            JSONArray savePathJsonArray = JSONUtils.getJSONArray("savePaths", jsonObject);
            savePaths = new ArrayList<>();
            String startAbsolutePath = "";
            // API 19 and above use the app's external files directory as the base; older releases
            // use the external storage root.
            if (Build.VERSION.SDK_INT >= 19) {
                File extFileDir = ForumsApplication.getApplication().getExternalFilesDir(null);
                startAbsolutePath = extFileDir.getAbsolutePath();
            } else {
                File extFileDir = Environment.getExternalStorageDirectory();
                startAbsolutePath = extFileDir.getAbsolutePath();
            }
            for (int i = 0; i < savePathJsonArray.length(); i++) {
                // Each entry is appended to the base by plain concatenation, so entries need a
                // leading separator: base B and entry /apk give B/apk.
                String savePath = startAbsolutePath + JSONUtils.getString(i, savePathJsonArray);
                savePaths.add(savePath);
            }
        }

        if (jsonObject.has("gpu")) {
            JSONObject gpuJson = JSONUtils.getJSONObject("gpu", jsonObject);
            // GPU version and type are stored as ints in Config for code outside this parser to
            // read.
            Config.setValue(SysConfigKey.GPU_VERSION, JSONUtils.getInt("version", gpuJson));
            Config.setValue(SysConfigKey.GPU_TYPE, JSONUtils.getInt("type", gpuJson));
        }

        if (jsonObject.has("config")) {
            JSONUtils.getJSONObject("config", jsonObject);
        }
    }

    @Override
    protected ForumsUpgradeModel newAppUpgradeModel(String apkUrl) {
        return new ForumsUpgradeModel(apkUrl);
    }
}
