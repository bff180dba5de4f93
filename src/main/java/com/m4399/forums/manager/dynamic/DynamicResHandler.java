/*
 * Swaps an activity's class loader, Resources and Theme for ones built from a plugin APK through
 * reflection, and puts the originals back. The constructor snapshots the original resources and
 * theme before any swap, and replaceClassLoader saves the original loader before replacing it.
 * Callers are expected to call the replace methods and later the matching restore methods on the
 * same instance. Every reflective write that fails raises DynamicResException.
 */
package com.m4399.forums.manager.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.m4399.forums.utils.DexUtils;
import com.m4399.forumslib.utils.ReflectUtil;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 动态内容管理
 */

public class DynamicResHandler {
    private Activity activity;
    private String apkPath;
    private Object originalClassLoader;
    private Resources originalResources;
    private Resources.Theme originalTheme;

    public DynamicResHandler(Activity activity,String apkPath){
        this.apkPath = apkPath;
        this.activity = activity;
        this.originalResources = activity.getResources();
        this.originalTheme = activity.getTheme();
    }

    public void replaceClassLoader() throws DynamicResException {
        File dexDir = activity.getDir("dex", Context.MODE_PRIVATE);
        // If the dex folder is missing this returns quietly, originalClassLoader stays null, and
        // restoreClassLoader becomes a no-op.
        if(!dexDir.exists()){return;}
        // The activity's loader is the parent, so classes not found in the APK still resolve from
        // the app.
        DexClassLoader dexClassLoader = new DexClassLoader(apkPath, dexDir.getAbsolutePath(), null, activity.getClassLoader());
        String FIELD_NAME = "mPackageInfo";
        Object packageInfo = ReflectUtil.get(activity.getBaseContext(), FIELD_NAME);
		// Saved before the set so restoreClassLoader can put it back later.
		originalClassLoader = ReflectUtil.get(packageInfo, "mClassLoader");
		boolean set = ReflectUtil.set(packageInfo, "mClassLoader", dexClassLoader);
        if(!set){throw new DynamicResException("mClassLoader替换失败");}
    }

    public void replaceRes() throws DynamicResException {
        Resources originalResources = this.originalResources;
        AssetManager newAssetManager = DexUtils.getNewAssetManager(apkPath);
        if(newAssetManager == null){
            throw new DynamicResException("生成assets失败");
        }
        // Only the assets come from the APK; display metrics and configuration are copied from the
        // original resources.
        Resources newResources = new Resources(newAssetManager, originalResources.getDisplayMetrics(), originalResources.getConfiguration());
        Resources.Theme newTheme = newResources.newTheme();
        newTheme.setTo(originalTheme);
        Object mResources = ReflectUtil.get(activity, "mResources");
        // When the activity's own mResources is null, the write targets the base context instead;
        // restoreRes uses the same choice.
        Object origin = mResources == null ? activity.getBaseContext() : activity;
        boolean success = ReflectUtil.set(origin, "mResources", newResources);
        if(!success){throw new DynamicResException("resources替换失败");}
        success = ReflectUtil.set(activity, "mTheme", newTheme);
        if(!success){throw new DynamicResException("mTheme替换失败");}
    }

    public void restoreClassLoader() throws DynamicResException {
        if(originalClassLoader == null){return;}
        boolean success = ReflectUtil.set(ReflectUtil.get(activity.getBaseContext(), "mPackageInfo"), "mClassLoader", originalClassLoader);
        if(!success){throw new DynamicResException("mClassLoader替换失败");}
    }

    public void restoreRes() throws DynamicResException {
        Object mResources = ReflectUtil.get(activity, "mResources");
        Object origin = mResources == null ? activity.getBaseContext() : activity;
        boolean success = ReflectUtil.set(origin, "mResources", originalResources);
        // Restore failures carry the true flag so callers can tell them apart from replace
        // failures.
        if(!success){throw new DynamicResException("resources恢复失败", true);}
        success = ReflectUtil.set(activity, "mTheme", originalTheme);
        if(!success){throw new DynamicResException("mTheme恢复失败", true);}
    }
}
