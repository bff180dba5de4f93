package com.m4399.framework.helpers;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 跳转到系统页面助手
 * 
 */
public class SystemIntentHelper {
	
	public static Intent createAccessibilitySetting(){
		return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
	}
	
	public static Intent createNetworkSetting(){
		return new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
	}
	
	public static Intent createSystemDateSetting(){
		return new Intent(Settings.ACTION_DATE_SETTINGS);
	}

}
