/*
 * Describes an apk that is loaded at run time: its id, download url, version, local path and the
 * range of host versions it supports. The injector fills the fields from JSON. The getters then
 * treat a max version of 0 as no upper bound.
 */
package com.m4399.forums.models.dynamic;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 动态加载的apk信息
 */
@FsonModel
public class DynamicApkInfo {
    String id;
    String url;
    int version;
    /** 支持的最小版本号 **/
    int supportedMinVersion = -1;
    /** 支持的最大版本号 **/
    int supportedMaxVersion = Integer.MAX_VALUE;

    String path;


    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getSupportedMaxVersion() {
        // Example: a parsed max_version of 0 returns Integer.MAX_VALUE, leaving the range open at
        // the top; any other value, including the default, is returned as stored.
        return supportedMaxVersion == 0 ? Integer.MAX_VALUE : supportedMaxVersion;
    }

    public int getSupportedMinVersion() {
        return supportedMinVersion;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSupportedMaxVersion(int supportedMaxVersion) {
        this.supportedMaxVersion = supportedMaxVersion;
    }

    public void setSupportedMinVersion(int supportedMinVersion) {
        this.supportedMinVersion = supportedMinVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints the raw supportedMaxVersion, so a stored 0 shows as 0 here, not as the value the
        // getter returns.
        return "DynamicApkInfo{" +
                "id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", version=" + version +
                ", supportedMinVersion=" + supportedMinVersion +
                ", supportedMaxVersion=" + supportedMaxVersion +
                ", path='" + path + '\'' +
                '}';
    }
}
