/*
 * Holds one plugin update entry parsed from a server JSON object and offers it through the
 * UpgradeInfo getters. parse fills the fields, and an optional nested "patch" object switches on
 * patch mode. In patch mode the download URL, MD5 and size getters return the patch values instead
 * of the full package values, until cancelPatch turns patch mode off. isEmpty decides whether the
 * entry is usable, and UpgradeModel relies on it to choose between plugin and main values.
 * writeToParcel and the Parcel constructor move the fields in one fixed order.
 */
package com.m4399.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 描述：插件更新
 */
public class PluginModel extends ServerModel implements UpgradeInfo, Parcelable {
    /**
     * 对应宿主的版本
     */
    private int hostVersion;
    /**
     * Together with versionCode and the active download URL, decides the result of isEmpty.
     */
    private String packageName;
    private String downloadUrl;
    private String downloadMd5;
    private long downloadSize;
    private String versionName;
    private int versionCode;
    private String description;
    private String titleUrl;
    /**
     * Set to true by parse only when a non-null "patch" object is present, and set back to false
     * only by cancelPatch; it picks which download fields the getters return.
     */
    private boolean patch;
    private String patchDownloadUrl;
    private String patchDownloadMd5;
    private long patchDownloadSize;
    /**
     * Not set by parse; it is only filled by the Parcel constructor and written back out by
     * writeToParcel.
     */
    private String extra;
    /**
     * The raw object kept by parse; it is not written to the parcel, so a copy rebuilt from a
     * Parcel has a null json.
     */
    private JSONObject json;
    //本次更新是否为强制更新
    private boolean forceUp;
    /**
     * 是否是询问
     */
    private boolean inform;


    public PluginModel() {
    }

    /**
     * After this call the download getters and isEmpty use the full package fields, so a caller
     * can fall back to a normal update when the patch is unusable.
     */
    @Override
    public void cancelPatch() {
        if (patch) {
            patch = false;
        }
    }

    @Override
    public String getAppName() {
        // A fixed prefix followed by the version code, so version code 12 yields a name ending in
        // ".12".
        return "4399GameCenter." + getVersionCode();
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDownloadMd5() {
        if (patch) {
            return patchDownloadMd5;
        }

        return downloadMd5;
    }

    @Override
    public int getDownloadSource() {
        // Fixed value 2, the same value UpgradeModel returns while it is delegating to a plugin.
        return 2;
    }

    @Override
    public long getDownloadSize() {
        if (patch) {
            return patchDownloadSize;
        }

        return downloadSize;
    }

    @Override
    public String getDownloadUrl() {
        // The patch URL wins whenever patch is true, even if it is null or empty.
        if (patch) {
            return patchDownloadUrl;
        }

        return downloadUrl;
    }

    @Override
    public String getIconUrl() {
        // Plugins carry no icon, so callers always get an empty string and never null.
        return "";
    }

    public int getHostVersion() {
        return hostVersion;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getTitleBackground() {
        return titleUrl;
    }

    @Override
    public String getUpgradeKind() {
        // Plugins have no upgrade kind of their own; UpgradeModel returns its own kind whether or
        // not a plugin is present.
        return null;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public int getVisible() {
        return 2;
    }

    /**
     * The entry is empty if any one of three checks fails. For example, a package name with
     * versionCode 0 is empty, and so is versionCode 5 with no URL.
     */
    @Override
    public boolean isEmpty() {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }

        if (versionCode < 1) {
            return true;
        }

        // Goes through getDownloadUrl, so while patch is true an empty patch URL makes the entry
        // empty even when a full downloadUrl exists; calling cancelPatch changes that answer.
        if (TextUtils.isEmpty(getDownloadUrl())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isForceUp() {
        return forceUp;
    }

    public boolean isInform() {
        return inform;
    }

    @Override
    public boolean isPatch() {
        return patch;
    }

    @Override
    public boolean isPlugin() {
        return true;
    }

    @Override
    public void parse(JSONObject json) {
        // The fields below are filled by JSONUtils by key, and a missing key gives whatever
        // default JSONUtils returns for that type.
        this.json = json;
        hostVersion = JSONUtils.getInt("host_version", json);
        // The key is read exactly as "packag".
        packageName = JSONUtils.getString("packag", json);
        downloadUrl = JSONUtils.getString("downurl", json);
        downloadMd5 = JSONUtils.getString("md5", json);
        downloadSize = JSONUtils.getLong("size", json);
        versionName = JSONUtils.getString("version", json);
        versionCode = JSONUtils.getInt("versioncode", json);
        description = JSONUtils.getString("description", json);
        titleUrl = JSONUtils.getString("inform_img", json);

        // Patch mode turns on only when the key exists and resolves to an object; parse never
        // resets patch to false.
        if (json.has("patch")) {
            JSONObject jsonObject = JSONUtils.getJSONObject("patch", json);
            if (jsonObject != null) {
                patch = true;
                patchDownloadUrl = JSONUtils.getString("downurl", jsonObject);
                patchDownloadMd5 = JSONUtils.getString("md5", jsonObject);
                patchDownloadSize = JSONUtils.getLong("size", jsonObject);
            }
        }

        // Both flags are read as JSON booleans, unlike the main-app forceUp in UpgradeModel, which
        // is an integer.
        forceUp = JSONUtils.getBoolean("force_up", json);
        inform = JSONUtils.getBoolean("inform_type", json);
    }

    /**
     * No state is reset here; the fields keep their values until the next parse.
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
        // The write order must match the read order in the Parcel constructor field for field;
        // reordering either side shifts every later value.
        dest.writeByte(this.patch ? (byte) 1 : (byte) 0);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.downloadMd5);
        dest.writeLong(this.downloadSize);
        dest.writeString(this.description);
        dest.writeString(this.titleUrl);
        dest.writeString(this.packageName);
        dest.writeInt(this.hostVersion);
        dest.writeString(this.patchDownloadUrl);
        dest.writeString(this.patchDownloadMd5);
        dest.writeLong(this.patchDownloadSize);
        dest.writeString(this.extra);
        dest.writeByte(this.forceUp ? (byte) 1 : (byte) 0);
        dest.writeByte(this.inform ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them, and restores every field except
     * json.
     */
    protected PluginModel(Parcel in) {
        this.patch = in.readByte() != 0;
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.downloadUrl = in.readString();
        this.downloadMd5 = in.readString();
        this.downloadSize = in.readLong();
        this.description = in.readString();
        this.titleUrl = in.readString();
        this.packageName = in.readString();
        this.hostVersion = in.readInt();
        this.patchDownloadUrl = in.readString();
        this.patchDownloadMd5 = in.readString();
        this.patchDownloadSize = in.readLong();
        this.extra = in.readString();
        this.forceUp = in.readByte() != 0;
        this.inform = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild PluginModel objects from a Parcel, for example when UpgradeModel reads
     * its plugin through readParcelable.
     */
    public static final Creator<PluginModel> CREATOR = new Creator<PluginModel>() {
        @Override
        public PluginModel createFromParcel(Parcel source) {
            return new PluginModel(source);
        }

        @Override
        public PluginModel[] newArray(int size) {
            return new PluginModel[size];
        }
    };
}
