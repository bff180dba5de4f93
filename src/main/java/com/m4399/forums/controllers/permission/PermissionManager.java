/*
 * Runtime permission helper shared as a lazily created singleton. requestPermissions reports
 * success at once when all permissions are already granted, which is always the case below Android
 * M. Otherwise it stores the callback and permission set and asks the system. The activity must
 * forward its permission result to onRequestPermissionsResult, which rechecks each permission and
 * clears the pending state. It then reports whether all were granted, plus the denied permissions
 * that can still be explained.
 */
package com.m4399.forums.controllers.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：一次只有一个等待结果的申请，结果由页面的onRequestPermissionsResult转交回来
 */
public class PermissionManager {

    public static final String[] cameraPermissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] storagePhonePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Identifies this manager's request; results with any other code are ignored.
     */
    private static final int REQUEST_CODE = 0x3999;

    private static PermissionManager instance;

    /**
     * Only one request is pending at a time; a second requestPermissions call overwrites the first
     * one's callback and permission set.
     */
    private PermissionCallback callback;
    private String[] requestedPermissions;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermissions(Context context, String[] permissions) {
        // Below Android M, permissions are granted at install time, so the check always passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 存储和设备信息权限
     */
    public void requestBasicPermissions(Activity activity, PermissionCallback callback) {
        requestPermissions(activity, storagePhonePermissions, callback);
    }

    /**
     * 已全部授权时直接回调，否则弹出系统授权框
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasPermissions(activity, permissions)) {
            if (callback != null) {
                // An immediate success passes an empty rationale array.
                callback.result(true, new String[0]);
            }
            return;
        }
        this.callback = callback;
        this.requestedPermissions = permissions;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode) {
        // Ignored when the code differs or nothing is pending, e.g. a repeated result after the
        // state was already cleared.
        if (requestCode != REQUEST_CODE || requestedPermissions == null) {
            return;
        }
        PermissionCallback pending = callback;
        String[] permissions = requestedPermissions;
        // State is cleared before the callback runs, so the callback can start a new request
        // without having it wiped.
        clearCallback();

        boolean granted = true;
        List<String> rationales = new ArrayList<>();
        for (String permission : permissions) {
            // Grant state is re-read from the system, since the result arrays are not passed in.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // Only denied permissions the system still allows explaining are listed; a
                // permission denied with "don't ask again" returns false here.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationales.add(permission);
                }
            }
        }
        if (pending != null) {
            pending.result(granted, rationales.toArray(new String[rationales.size()]));
        }
    }

    public void clearCallback() {
        callback = null;
        requestedPermissions = null;
    }

    /**
     * 申请结果回调；只关心授权成功的调用方重写success
     */
    public abstract static class PermissionCallback {

        /**
         * @param granted                              是否全部授权
         * @param shouldShowRequestPermissionRationales 被拒绝且可以再次说明的权限
         */
        public void result(boolean granted, String[] shouldShowRequestPermissionRationales) {
            // By default only a full grant calls success; denials do nothing unless result is
            // overridden.
            if (granted) {
                success();
            }
        }

        public void success() {
        }
    }
}
