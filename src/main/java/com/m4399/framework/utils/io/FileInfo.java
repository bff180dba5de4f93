/*
 * Records a stream's path and how long its close took, for use in the stream's toString.
 * startClose must run before endClose, or the duration is measured from zero.
 */
package com.m4399.framework.utils.io;

import android.util.Log;

import java.io.File;

public class FileInfo {
    private String path;
    private String closeInfo;
    private long closeStartTime;
    /**
     * This is captured when the object is built, so it shows where the owning stream was created.
     * toString shows it only until endClose sets closeInfo.
     */
    private String closeStack = Log.getStackTraceString(new Throwable("close stack "));

    public void endClose() {
        long currentTimeMillis = System.currentTimeMillis();
        long j = this.closeStartTime;
        this.closeInfo = "had called close(), duration " + (currentTimeMillis - j) + "ms, " + j + "\n ";
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void startClose() {
        this.closeStartTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FileInfo{");
        sb.append("path='");
        sb.append(this.path);
        sb.append('\'');
        sb.append(", closeInfo='");
        sb.append(this.closeInfo);
        sb.append('\'');
        sb.append('}');
        sb.append(this.closeInfo == null ? this.closeStack : "");
        return sb.toString();
    }

    public void setPath(File file) {
        if (file != null) {
            this.path = file.getAbsolutePath();
        } else {
            // A null File is recorded as a fixed marker text rather than left null.
            this.path = "file is null";
        }
    }
}
