/*
 * Keeps the APK names of installs started while auto-install is enabled and the app's
 * accessibility service is on, and drops them as installs finish. The enabled flag is read from
 * Config once in the constructor and written back by setAutoInstallEnable. isAutoInstSwitchOn
 * checks the system accessibility settings for the service named in the manifest meta-data. The
 * list is a plain ArrayList that getInstallLists returns directly.
 */
package com.m4399.framework.manager.intall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.ApkInstallHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装相关操作管理类
 *
 */
public class AutoInstallManager {

    private static volatile AutoInstallManager instance = null;
    /**
     * May hold the same name more than once; onInstallFinish removes one occurrence per call.
     */
    private List<String> installList = new ArrayList<>(); //正在安装的任务队列
    private boolean enabled = false;//自动安装开关

    private AutoInstallManager() {
        enabled = (boolean) Config.getValue(SysConfigKey.IS_CAN_AUTO_INSTALL);
    }

    /**
     * Double-checked locking; the volatile field makes the instance built inside the lock visible
     * to threads that skip it.
     */
    public static AutoInstallManager getInstance() {
        if (instance == null) {
            synchronized (AutoInstallManager.class) {
                if (instance == null) {
                    instance = new AutoInstallManager();
                }
            }
        }
        return instance;
    }

    /**
     * 此方法用来判断当前应用的辅助功能服务是否开启.
     */
    public static boolean isAutoInstSwitchOn() {
        try {
            ApplicationInfo appInfo = BaseApplication
                    .getApplication()
                    .getPackageManager()
                    .getApplicationInfo(
                            BaseApplication.getApplication().getPackageName(),
                            PackageManager.GET_META_DATA);

            // The expected component is the package name, "/", and the INSTALL_SERVICE meta-data
            // value; it is compared case-insensitively with each colon-separated entry of the
            // enabled services, so "pkg/.Svc" matches "PKG/.svc".
            String service = BaseApplication.getApplication().getPackageName() + "/" + appInfo.metaData.get("INSTALL_SERVICE");
            int accessibilityEnabled = Settings.Secure.getInt(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            String enableServices = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            TextUtils.SimpleStringSplitter stringSplitter = new TextUtils.SimpleStringSplitter(':');

            // Accessibility must be switched on globally (value 1); a missing setting throws
            // SettingNotFoundException, which ends in false.
            if (accessibilityEnabled == 1) {
                enableServices = Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (enableServices != null) {
                    stringSplitter.setString(enableServices);
                    while (stringSplitter.hasNext()) {
                        String componentName = stringSplitter.next();
                        if (componentName.equalsIgnoreCase(service)) {
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * 清空所有安装任务
     */
    public void clearAll() {
        installList.clear();
    }

    public List<String> getInstallLists() {
        return installList;
    }

    /**
     * 安装前必经方法
     */
    public void onInstallBefore(Context context, String path) {

        // Both the stored switch and the system accessibility service must be on, or nothing is
        // recorded.
        if (!enabled) {
            return;
        }

        if (!isAutoInstSwitchOn()) {
            return;
        }
        String apkName = ApkInstallHelper.getApkName(context, path);

        // Empty names from ApkInstallHelper are not recorded.
        if (!TextUtils.isEmpty(apkName)) {
            installList.add(apkName);
        }
    }

    /**
     * 当安装完成包括失败,删除此任务.
     */
    public void onInstallFinish(String apkName) {
        if (installList.contains(apkName)) {
            installList.remove(apkName);
        }
    }

    public void setAutoInstallEnable(boolean enabled) {
        this.enabled = enabled;
        // Persisted so the constructor reads the same value in a later process.
        Config.setValue(SysConfigKey.IS_CAN_AUTO_INSTALL, enabled);
    }

}
