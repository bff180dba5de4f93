/*
 * Contract for an object that records async HTTP RequestHandle instances and reports whether it
 * has finished.
 */
package com.m4399.forumslib.core;

import com.loopj.android.http.RequestHandle;

public interface RequestTrackable {
    void trackRequest(RequestHandle handle);

    boolean isFinished();
}
