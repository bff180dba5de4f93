/*
 * Combines download, patch, visibility and download-source details with the upgrade-specific
 * values a caller needs to show and run an update, whether it comes from a plugin or the main app.
 */
package com.m4399.upgrade.model;

import app.download.DownloadBasicInfo;
import app.download.DownloadSourceProvider;
import app.download.PatchInfo;
import app.download.VisibilityInfo;

public interface UpgradeInfo extends DownloadBasicInfo, PatchInfo, VisibilityInfo, DownloadSourceProvider {

    /**
     * 取消补丁升级，转为普通升级
     */
    void cancelPatch();

    String getDescription();

    String getTitleBackground();

    /**
     * 获取升级通道
     * @return 升级通道值
     */
    String getUpgradeKind();

    int getVersionCode();

    String getVersionName();

    boolean isForceUp();

    boolean isPlugin();
}
