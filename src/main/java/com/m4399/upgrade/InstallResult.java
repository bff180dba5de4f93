/*
 * Outcomes of installing a downloaded plugin, in the order its steps run.
 */
package com.m4399.upgrade;

public enum InstallResult {
    PatchFailed,     //补丁失败
    InitFailed,      //初始化失败
    Success          //成功
}
