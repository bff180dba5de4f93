/*
 * Wraps PackageManager queries for installed packages and for APK files on disk: whether an
 * archive parses, its label and version, and the version, label, icon, signature and source file
 * of installed packages, plus starting, launching and uninstalling apps. Every method is static
 * and, except the Context-taking ones, goes through the application object from BaseApplication.
 * Almost every lookup catches its own exceptions, logs them with Timber and returns a fallback
 * (false, 0, "", or null), so callers must check for those values rather than expect exceptions.
 */
package com.m4399.framework.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.forumslib.utils.BitmapUtils;

import timber.log.Timber;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

/**
 * apk文件安装助手
 * 
 */
public class ApkInstallHelper {
	
	

	/**
	 * 
	 * 校验APK是否被授权
	 * 
	 */
	public static boolean checkApkAuthorized(String path) {
		// An archive counts as authorized whenever the package manager can parse it; a null
		// PackageInfo or any exception while parsing gives false.
		boolean ret = true;
		try {
			PackageInfo packageInfo = BaseApplication.getApplication()
					.getPackageManager()
					.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (packageInfo == null) {
				ret = false;
			}
		} catch (Exception e) {
			ret = false;
			Timber.e(e.toString());
		}
		return ret;
	}

	/**
	 * True only for a non-empty name that getPackageInfo resolves; a missing package throws
	 * NameNotFoundException, which the empty catch turns into false.
	 */
	public static boolean checkInstalled(String packageName) {
		try {
			PackageManager pm = BaseApplication.getApplication()
					.getPackageManager();
			if (!TextUtils.isEmpty(packageName) && pm.getPackageInfo(packageName, 0) != null) return true;
		} catch (Exception e) {}
		return false;
	}

	/**
	 * 
	 * 获取apk的名称
	 */
	public static String getApkName(Context context, String path) {
		File file = new File(path);
		// A bad path or extension only prints a message and does not return early, so the lookups
		// below still run and their failure yields the empty name.
		if (!file.exists() || !path.toLowerCase().endsWith(".apk")) {
			System.out.println("file path is not correct");
		}
		String appName = "";
		try {
			// AssetManager is built by reflection and pointed at the APK with addAssetPath so that
			// label resources inside the uninstalled archive can be resolved.
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			Constructor<?> assetMagCt = assetMagCls
					.getConstructor((Class[]) null);
			Object assetMag = assetMagCt.newInstance((Object[]) null);
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
					"addAssetPath", new Class[] { String.class });
			assetMag_addAssetPathMtd.invoke(assetMag, new Object[] { path });
			Resources res = context.getResources();
			Class<?> resCls = Resources.class;
			// Combines the APK's assets with the caller's display metrics and configuration, so
			// the label resolves for the current screen and locale.
			Constructor<?> resCt = resCls.getConstructor(new Class[] { assetMag.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration().getClass() });
			res = (Resources)resCt.newInstance(new Object[] { assetMag, res.getDisplayMetrics(), res.getConfiguration() });
			// If the archive can't be parsed, getPackageArchiveInfo returns null, the field access
			// throws, and the catch leaves appName as "".
			ApplicationInfo appInfo = context.getPackageManager().getPackageArchiveInfo(path, 0).applicationInfo;
			if (appInfo != null) {
				// A non-zero labelRes points into the APK's own resource table, which only the
				// Resources built above can read; otherwise loadLabel is used, with the file name
				// as the last fallback.
				if (appInfo.labelRes != 0) {
					appName = (String)res.getText(appInfo.labelRes);
				} else {
					appName = appInfo.loadLabel(context.getPackageManager()).toString();
					if (TextUtils.isEmpty(appName)) appName = file.getName();
				}
			}
		} catch (Exception e) {
			Timber.e(e.toString());
		}
		return appName;
	}

    /**
     * 根据包名获取应用名
     * @param packageName
     * @return
     */
    public static String getAppNameByPackageName(String packageName) {
        String result = "";
        PackageManager pm = BaseApplication.getApplication().getPackageManager();
        try {
            // An unknown package throws here and the result stays "".
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            result = pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            Timber.e(e.toString());
        }
        return result;
    }

    /**
     * 根据包名获取应用icon
     * @param packageName
     * @return
     */
    public static Bitmap getIconBitmapByPackageName(String packageName) {
        Bitmap result = null;
        // Null when the package or its icon can't be found; otherwise the drawable is rendered to
        // a Bitmap by BitmapUtils.
        Drawable drawable = getIconDrawableByPackageName(packageName);
        if (drawable != null) {
            result = BitmapUtils.drawable2Bitmap(drawable);
        }
        return result;
    }

    /**
     * 根据包名获取应用icon
     * @param packageName
     * @return
     */
    public static Drawable getIconDrawableByPackageName(String packageName) {
        Drawable result = null;
        try {
            PackageManager pm = BaseApplication.getApplication().getPackageManager();
            if (pm != null) {
                result = pm.getApplicationIcon(packageName);
            }
        } catch (Exception e) {
            Timber.e(e.toString());
            result = null;
        }
        return result;
    }

	/**
	 * 
	 * 获取已安装APP对象
	 * 
	 */
	public static PackageInfo getInstalledApp(String packageName) {
		// GET_SIGNATURES is requested so the returned PackageInfo carries signatures for
		// getSignature(PackageInfo); null when the package is not installed.
		PackageInfo pi = null;
		try {
			pi = BaseApplication.getApplication().getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e) {
			Timber.e(e.toString());
		}
		return pi;
	}

	public static File getInstalledAppFile(String packageName) {
		File appFile = null;
		try {
			// Delegates to the ApplicationInfo overload, so a package installed outside /data/app/
			// also yields null.
			appFile = getInstalledAppFile(BaseApplication.getApplication().getPackageManager().getApplicationInfo(packageName, 0));
		} catch (NameNotFoundException e) {
			Timber.e(e.toString());
		}
		return appFile;
	}

	/**
	 * Synchronized, so concurrent callers scan the package list one at a time. Keyed by package
	 * name, skipping system apps and this app itself; a Throwable during the scan returns whatever
	 * entries were added before it.
	 */
	public static synchronized ArrayMap<String, PackageInfo> getInstalledApps() {
		PackageManager pm = BaseApplication.getApplication().getPackageManager();
		String selfPN = BaseApplication.getApplication().getPackageName();

		ArrayMap<String, PackageInfo> myInstalledApps = new ArrayMap<String, PackageInfo>();
		try {
			List<PackageInfo> installedApps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
			for (PackageInfo pi : installedApps) {
				boolean isSystemApp = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
				boolean isSelfApp = selfPN.equals(pi.packageName);
				//非系统应用，且不是自己
				if (!isSystemApp && !isSelfApp) {
					myInstalledApps.put(pi.packageName, pi);
				}
			}
		} catch (Throwable e) {
			Timber.d(e.toString());
		}
		return myInstalledApps;
	}

	/**
     *
     * 获取签名
     *
     */
    public static String getSignature(String packageName) {
		try {
			// Returns "" for an unknown package, while the PackageInfo overload returns null when
			// no signature is present.
			return getSignature(BaseApplication.getApplication().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
		} catch (NameNotFoundException e) {
			Timber.e(e.toString());
			return "";
		}
	}

	public static int getVersionCodeByApkPath(String path) {
		int versionCode = 0;
		try {
			// Parses the archive at path; 0 means the file could not be parsed.
			PackageInfo packageInfo = BaseApplication.getApplication().getPackageManager().getPackageArchiveInfo(path, 0);
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
			}
		} catch (Exception e) {
			Timber.e(e.toString());
		}
		return versionCode;
	}

	/**
	 * 0 when the package is not installed, since the NameNotFoundException is caught.
	 */
	public static int getVersionCodeByPackageName(String packageName) {
		int versionCode = 0;
		PackageManager pm = BaseApplication.getApplication().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			Timber.e(e.toString());
		}
		return versionCode;
	}

	/**
	 * "" when the archive can't be parsed; an archive without versionName can still give null.
	 */
	public static String getVersionNameByApkPath(String path) {
		String versionName = "";
		try {
			PackageInfo packageInfo = BaseApplication.getApplication().getPackageManager().getPackageArchiveInfo(path, 0);
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
			}
		} catch (Exception e) {
			Timber.e(e.toString());
		}
		return versionName;
	}

	/**
	 * "" when the package is not installed; a package with no versionName gives null.
	 */
	public static String getVersionNameByPackageName(String packageName) {
		String versionName = "";
		PackageManager pm = BaseApplication.getApplication().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			Timber.e(e.toString());
		}
		return versionName;
	}

    /**
     * 启动应用
     * @param context
     * @param packageName 游戏包名
     * @return false:不能启动游戏，true：启动游戏
     */
    public static boolean startApp(Context context, String packageName) {
        // Returns false for a null name or a package with no launcher activity; an exception from
        // startActivity reaches the caller.
        if (packageName != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (appIntent != null) {
                // Clears the package restriction on the launch intent and adds NEW_TASK so that a
                // non-Activity context can start it; RESET_TASK_IF_NEEDED brings an existing task
                // to its root state.
                appIntent.setPackage(null);
                appIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(appIntent);
                return true;
            }
        }
        return false;
    }
    /**
     * 发送启动事件后启动游戏
     * @param context
     * @param packageName 游戏包名
     * @return false:不能启动游戏，true：启动游戏
     */
    public static boolean startGame(Context context, String packageName) {
        // The start event is posted before launching, so subscribers receive it even when startApp
        // then returns false.
        RxBus.get().post("tag.app.start", packageName);
        return startApp(context, packageName);
    }

	/**
	 * 
	 * 卸载应用
	 * 
	 */
	public static void uninstallApp(String packageName) {
		Context context = BaseApplication.getApplication();
		// The "package:" URI with ACTION_DELETE opens the system uninstall prompt; NEW_TASK is
		// required because the application context is not an Activity.
		Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }
	
	public static File getInstalledAppFile(ApplicationInfo appInfo) {
		File appFile = null;
		if (appInfo != null) {
			String srcPath = appInfo.sourceDir;
			appFile = new File(srcPath);
			// Keeps only an existing regular file whose path contains /data/app/; for example, a
			// sourceDir under /system/app/ gives null.
			if (!appFile.exists() || !appFile.isFile() || !appFile.getPath().contains("/data/app/")) {
				appFile = null;
			}
		}
		return appFile;
	}
    

	/**
	 * Returns null when packageInfo or its signatures are absent, "" when the native MD5 library
	 * can't be linked, otherwise the MD5 of the first signature only.
	 */
	public static String getSignature(PackageInfo packageInfo) {
		String appSignature = null;
		if (packageInfo != null) {
			Signature[] signatures = packageInfo.signatures;
			if (signatures != null && signatures.length > 0) {
				try {
					// The first signature's character form is passed to AppNativeHelper.getMd5; an
					// UnsatisfiedLinkError from the native method is caught and logged at info
					// level.
					appSignature = AppNativeHelper.getMd5(signatures[0].toCharsString());
				} catch (UnsatisfiedLinkError e) {
                    Timber.i(e);
                    appSignature = "";
                }
			}
		}
		return appSignature;
	}
	
}
