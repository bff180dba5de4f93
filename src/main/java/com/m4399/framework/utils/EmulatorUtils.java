/*
 * Decides whether the app runs on an emulator by running shell commands (dmesg, and for the
 * VirtualBox check also build.prop and the disk list), then caches the verdict in Config under
 * DEVICE_IS_EMULATOR as the boolean text followed by the app version code. isEmulator reads that
 * cache first, so the probes run only when the stored value lacks the current version code. The
 * private checks run in order: BlueStacks first, and VirtualBox only if BlueStacks was not found.
 */
package com.m4399.framework.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.CommandHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 模拟器检测工具
 */
public class EmulatorUtils {
	
	/**
	 * 是否为模拟器，检测结果按应用版本号缓存
	 * @return true 是 false 否
	 */
	public static boolean isEmulator(){
		boolean isEmulator = false;
		
		String emulatorSettingValue = (String)Config.getValue(SysConfigKey.DEVICE_IS_EMULATOR);
		PackageManager pm = BaseApplication.getApplication().getPackageManager();
		// Stays 0 if the package lookup fails, so the cache is then keyed under "0".
		int versionCode = 0;
		try {
			PackageInfo pinfo = pm.getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionCodeStr = String.valueOf(versionCode);
		// A stored value looks like "false57". On version 57 the contains test hits and the
		// verdict is read back. After an update to 58 the test misses, so the probes rerun and the
		// value is overwritten.
		if(!emulatorSettingValue.contains(String.valueOf(versionCodeStr))){
			/*当前版本尚未检测过，重新检测并缓存结果*/
			isEmulator = isBlueStacks();
			if(!isEmulator){
				isEmulator = isVirtualBox();
			}
			
			Config.setValue(SysConfigKey.DEVICE_IS_EMULATOR, isEmulator+versionCodeStr);
		}else{
			
			// Only the boolean prefix can hold "true", so "true57" yields true and "false57"
			// yields false.
			isEmulator = emulatorSettingValue.contains(String.valueOf(true));
		}
		return isEmulator;
	}
	/**
	 * 蓝叠模拟器检测
	 * @return True 是，False 否
	 */
	private static boolean isBlueStacks() {
		// 检测 dmesg | grep -i blueStacks
		String cmd = "dmesg | grep -i blueStacks";
		String hide = CommandHelper.execCommand(new String[] { cmd },
				false, true).successMsg;
		// grep matches without regard to case, but this test needs the exact spelling "BlueStacks"
		// in the output.
		if (hide == null || hide == "" || !hide.contains("BlueStacks")) {
			return false;
		}
		return true;
	}

	/**
	 * VirtualBox类模拟器检测
	 * @return True 是，False 否
	 */	
	private static boolean isVirtualBox(){
		// 检测 dmesg | grep -i virtualbox
		String cmd = "dmesg | grep -i virtualbox";
		String hide = CommandHelper.execCommand(new String[] { cmd },false, true).successMsg;
		
		if(hide==null || "".equals(hide) || !hide.contains("VirtualBox")){

			// 检测 cat /system/build.prop
			cmd = "cat /system/build.prop";
			hide = CommandHelper.execCommand(new String[] { cmd }, false, true).successMsg;
			if(hide != null && hide != ""){
				// The word-bounded tokens vbox, vbox86 or vbox86p, or text starting with ttVM,
				// anywhere in build.prop count as an emulator.
				Pattern pattern=Pattern.compile("\\bvbox\\b|\\bvbox86\\b|\\bvbox86p\\b|\\bttVM");
				Matcher matcher = pattern.matcher(hide);
				if (matcher.find()) {
					return true;
				}
				// The disk list is read only when build.prop contains both KOT49H and x86.
				// Non-empty output without mmcblk0 then counts as an emulator.
				if(hide.contains("KOT49H") && hide.contains("x86")){
					cmd = "cat /proc/diskstats";
					hide = CommandHelper.execCommand(new String[] { cmd }, false, true).successMsg;
					if(hide != null && hide != "" && !hide.contains("mmcblk0")){
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

}
