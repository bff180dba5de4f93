/*
 * Receives the outcome of an asynchronous plugin install, delivered on the main thread.
 */
package com.m4399.upgrade;

/**
 * 应用安装的回调接口
 *
 */

public interface InstallCallback {

    void onCompleted(InstallResult result);
}
