/*
 * Base activity shared by forum screens. Under low memory it swaps the base context's resources
 * for a skin proxy, and when memory is not low a JCVideoPlayer check can stop a page from closing.
 * It forwards permission results to PermissionManager and, on each resume, asks LoginManager
 * whether to return to the main screen unless a subclass opts out.
 */
package com.m4399.forums.base.controller;

import android.content.Context;

import com.m4399.forums.controllers.permission.PermissionManager;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forums.skin.SkinProxyResources;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.ReflectUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public abstract class ForumsBaseActivity extends BaseActivity implements SkinMarker {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (MemoryHandler.isLowMemory()) {
            SkinProxyResources sr = new SkinProxyResources(this.getPackageName(), getResources(), getResources(), "");
            // The proxy is written by reflection into the base context's mResources field, and
            // mTheme is cleared so the theme is rebuilt from the proxy resources.
            ReflectUtil.set(this.getBaseContext(), "mResources", sr);
            ReflectUtil.set(this, "mTheme", null);
        }
    }

    @Override
    public void closePage(boolean isDefClose) {
        if (!MemoryHandler.isLowMemory()) {
            // Checked only when memory is not low; when JCVideoPlayer.z() returns true, the close
            // request is dropped.
            if (JCVideoPlayer.z()) {
                // 视频播放器拦截了关闭时不关闭页面
                return;
            }
        }
        super.closePage(isDefClose);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode);
    }

    /**
     * Override to return true to skip the LoginManager check in onResume.
     */
    protected boolean isResumeCheckSkipped() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isResumeCheckSkipped()) {
            LoginManager.getInstance().returnToMainIfRequested(this);
        }
    }
}
