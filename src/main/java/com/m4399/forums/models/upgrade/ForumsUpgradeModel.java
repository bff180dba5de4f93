/*
 * Extends the base upgrade model so that parsing also keeps an optional "intro" text from the
 * JSON. After the base parse runs, it always overwrites the app name with a fixed value.
 */
package com.m4399.forums.models.upgrade;

import com.m4399.framework.utils.JSONUtils;
import com.m4399.upgrade.model.UpgradeModel;

import org.json.JSONObject;

/**
 * 更新数据模型
 */
public class ForumsUpgradeModel extends UpgradeModel {

    private String mGameBoxIntro;

    public ForumsUpgradeModel(String versionName) {
        super(versionName);
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // When the key is absent, the previous intro value is kept, which is null for a fresh
        // instance.
        if (data.has("intro")) {
            mGameBoxIntro = JSONUtils.getString("intro", data);
        }
        // mAppName 固定取"游戏盒"
        mAppName = "游戏盒";
    }

    /**
     * 游戏盒内容
     */
    public String getAppIntro() {
        return mGameBoxIntro;
    }
}
