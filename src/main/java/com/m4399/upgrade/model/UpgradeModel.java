/*
 * Parses one upgrade response that can hold a main-app "upgrade" object and a "plugin" object, and
 * presents them as a single UpgradeInfo. The main-app fields are read into protected fields, and
 * the plugin part is handed to a PluginModel. Once isPlugin is true, the plugin's values take over
 * most getters. Icon, upgrade kind, visibility and isEmpty still use this object's own values, and
 * getAppName and getDownloadSource are derived from the plugin state. The object, including its
 * nested plugin, travels through a Parcel in one fixed field order.
 */
package com.m4399.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class UpgradeModel extends ServerModel implements UpgradeInfo, Parcelable {
    /**
     * Read from "stable" and exposed only through isStable; no getter here depends on it.
     */
    protected boolean mStable;
    /** 标题背景图地址 */
    protected String mTitleUrl;

    // ------------------ 主 Apk 版本信息开始 ------------------
    protected String mAppName = "";
    /**
     * Returned by getIconUrl even when a plugin is active, because PluginModel has no icon.
     */
    protected String mIconUrl = "";
    /** 主APK版本名称 */
    protected String mVersion = "";
    /** APK下载地址 */
    protected String mDownloadUrl = "";
    /** APK MD5 */
    protected String mDownloadMd5 = "";
    /** APK 大小，单位：Byte */
    protected long mDownloadSize = 0L;
    /** 是否强制升级*/
    protected boolean mForceUp = false;
    /** 版本号*/
    protected int mVersionCode = 0;
    /** 版本说明*/
    protected String mDescription = "";
    /** 当前升级通道 */
    protected String mCheckUpgradeKind = "stable";

    // ------------------ 主 Apk 版本信息结束 ------------------

    protected PluginModel mPluginModel;

    /**
     * 初始化构造函数
     */
    public UpgradeModel(String checkUpgradeKind) {
        // Replaces the "stable" default; getUpgradeKind returns this value without change.
        mCheckUpgradeKind = checkUpgradeKind;
    }

    /**
     * Does nothing for a main-app update, because isPatch is always false in that case.
     */
    @Override
    public void cancelPatch() {
        if (isPlugin()) {
            mPluginModel.cancelPatch();
        }
    }

    @Override
    public String getAppName() {
        // Uses getVersionCode, so with an active plugin the name carries the plugin's version
        // code.
        return "4399GameCenter." + getVersionCode();
    }

    @Override
    public String getDescription() {
        if (isPlugin()) {
            return mPluginModel.getDescription();
        }

        return mDescription;
    }

    @Override
    public String getDownloadMd5() {
        if (isPlugin()) {
            return mPluginModel.getDownloadMd5();
        }

        return mDownloadMd5;
    }

    @Override
    public long getDownloadSize() {
        if (isPlugin()) {
            return mPluginModel.getDownloadSize();
        }

        return mDownloadSize;
    }

    @Override
    public int getDownloadSource() {
        // 2 while a plugin is active, which matches PluginModel, and 3 for the main app.
        int downloadSource;
        if (isPlugin()) {
            downloadSource = 2;
        } else {
            downloadSource = 3;
        }

        return downloadSource;
    }

    @Override
    public String getDownloadUrl() {
        if (isPlugin()) {
            return mPluginModel.getDownloadUrl();
        }

        return mDownloadUrl;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    @Override
    public String getPackageName() {
        if (isPlugin()) {
            return mPluginModel.getPackageName();
        }

        // With no active plugin, the package is the running application's own package name.
        return BaseApplication.getApplication().getPackageName();
    }

    @Override
    public String getTitleBackground() {
        if (isPlugin()) {
            return mPluginModel.getTitleBackground();
        }

        return mTitleUrl;
    }

    @Override
    public String getUpgradeKind() {
        return mCheckUpgradeKind;
    }

    @Override
    public int getVersionCode() {
        if (isPlugin()) {
            return mPluginModel.getVersionCode();
        }

        return mVersionCode;
    }

    @Override
    public String getVersionName() {
        if (isPlugin()) {
            return mPluginModel.getVersionName();
        }

        return mVersion;
    }

    @Override
    public int getVisible() {
        // Fixed at 2 whether or not a plugin is active.
        return 2;
    }

    @Override
    public boolean isEmpty() {
        // Checks only the main-app version code, so a response with a valid plugin but no
        // "upgrade" versioncode still counts as empty, even though isPlugin is true.
        return mVersionCode == 0;
    }

    @Override
    public boolean isForceUp() {
        if (isPlugin()) {
            return mPluginModel.isForceUp();
        }

        return mForceUp;
    }

    @Override
    public boolean isPatch() {
        if (isPlugin()) {
            return mPluginModel.isPatch();
        }

        // A main-app update is never a patch.
        return false;
    }

    @Override
    public boolean isPlugin() {
        // A plugin that is present but empty sends every getter back to the main-app fields. For
        // example, a "plugin" object with no package name makes this false.
        return mPluginModel != null && !mPluginModel.isEmpty();
    }

    public boolean isStable() {
        return mStable;
    }

    @Override
    public void parse(JSONObject json) {
        // Each field is overwritten only when its key is present, so missing keys keep the field
        // initializers, such as an empty string or 0.
        if (json.has("upgrade")) {
            JSONObject jsonObject = JSONUtils.getJSONObject("upgrade", json);
            if (jsonObject.has("version")) {
                mVersion = JSONUtils.getString("version", jsonObject);
            }

            if (jsonObject.has("versioncode")) {
                mVersionCode = JSONUtils.getInt("versioncode", jsonObject);
            }

            if (jsonObject.has("size_byte")) {
                mDownloadSize = JSONUtils.getLong("size_byte", jsonObject);
            }

            if (jsonObject.has("downurl")) {
                mDownloadUrl = JSONUtils.getString("downurl", jsonObject);
            }

            if (jsonObject.has("md5_file")) {
                mDownloadMd5 = JSONUtils.getString("md5_file", jsonObject);
            }

            if (jsonObject.has("applog")) {
                mDescription = JSONUtils.getString("applog", jsonObject);
            }

            if (jsonObject.has("stable")) {
                mStable = JSONUtils.getBoolean("stable", jsonObject);
            }

            if (jsonObject.has("forceUp")) {
                // The server sends an integer here, and only 1 means forced, so 0 or 2 both give
                // false.
                mForceUp = JSONUtils.getInt("forceUp", jsonObject) == 1;
            }

            if (jsonObject.has("appname")) {
                mAppName = JSONUtils.getString("appname", jsonObject);
            }

            if (jsonObject.has("icopath")) {
                mIconUrl = JSONUtils.getString("icopath", jsonObject);
            }

            if (jsonObject.has("inform_img")) {
                mTitleUrl = JSONUtils.getString("inform_img", jsonObject);
            }
        }

        // Each parse that has this key builds a new PluginModel, replacing any earlier one.
        if (json.has("plugin")) {
            JSONObject jsonObject = JSONUtils.getJSONObject("plugin", json);
            if (!TextUtils.isEmpty(jsonObject.toString())) {
                mPluginModel = new PluginModel();
                mPluginModel.parse(jsonObject);
            }
        }
    }

    public PluginModel getPluginModel() {
        return mPluginModel;
    }

    /**
     * Nothing is reset; the parsed fields and the plugin model stay in place.
     */
    @Override
    public void clear() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor exactly, including where the plugin
        // and the upgrade kind go.
        dest.writeByte(this.mStable ? (byte) 1 : (byte) 0);
        dest.writeString(this.mTitleUrl);
        dest.writeString(this.mAppName);
        dest.writeString(this.mIconUrl);
        dest.writeString(this.mVersion);
        dest.writeString(this.mDownloadUrl);
        dest.writeString(this.mDownloadMd5);
        dest.writeLong(this.mDownloadSize);
        dest.writeByte(this.mForceUp ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mVersionCode);
        dest.writeString(this.mDescription);
        // Parcel writes a null marker when there is no plugin, and readParcelable then gives null
        // back, so isPlugin stays false after unparcelling.
        dest.writeParcelable(this.mPluginModel, flags);
        dest.writeString(this.mCheckUpgradeKind);
    }

    protected UpgradeModel(Parcel in) {
        this.mStable = in.readByte() != 0;
        this.mTitleUrl = in.readString();
        this.mAppName = in.readString();
        this.mIconUrl = in.readString();
        this.mVersion = in.readString();
        this.mDownloadUrl = in.readString();
        this.mDownloadMd5 = in.readString();
        this.mDownloadSize = in.readLong();
        this.mForceUp = in.readByte() != 0;
        this.mVersionCode = in.readInt();
        this.mDescription = in.readString();
        // The PluginModel class loader lets Parcel find PluginModel.CREATOR when it rebuilds the
        // nested object.
        this.mPluginModel = in.readParcelable(PluginModel.class.getClassLoader());
        this.mCheckUpgradeKind = in.readString();
    }

    /**
     * Rebuilds UpgradeModel objects, together with any nested PluginModel, from a Parcel.
     */
    public static final Creator<UpgradeModel> CREATOR = new Creator<UpgradeModel>() {
        @Override
        public UpgradeModel createFromParcel(Parcel source) {
            return new UpgradeModel(source);
        }

        @Override
        public UpgradeModel[] newArray(int size) {
            return new UpgradeModel[size];
        }
    };
}
