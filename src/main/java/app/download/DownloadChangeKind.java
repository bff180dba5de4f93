/*
 * Kinds of download change reported to listeners: add, remove, status, progress.
 */
package app.download;

/**
 * 下载对象改变枚举
 * 添加，移除，下载状态改变，下载进度改变
 */
public enum DownloadChangeKind {
    Add, Remove, Status, Progess
}
