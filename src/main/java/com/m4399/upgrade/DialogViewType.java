package com.m4399.upgrade;

/**
 * 更新提示弹窗显示的视图类型
 */
public enum DialogViewType {

    /*** 预下载视图(非强制升级且非最新检查更新时) */
    NoRemindPreDownloadView,

    /*** 预下载视图(强制升级或最新检查更新时) */
    PreDownloadView,

    /*** 下载中视图 */
    DownloadingView,

    /*** 显示立即重启视图 */
    ShowRebootView,
    
    /*** 更新文案视图（插件安装成功后显示提醒文案） */
    ShowInformView,

    /*** 显示立即安装视图(下载成功后，如果是宿主，则显示) */
    ShowInstallView,

}
