/*
 * Builds Intents that open system screens: accessibility, Wi-Fi picker and date settings, and the
 * camera. The caller starts them, and for the camera reads the result.
 */
package com.m4399.framework.helpers;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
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

	/**
	 * 拍照并把原图写到output指向的文件
	 */
	public static Intent createJumpIntoSystemCameraIntent(Uri output){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// Lets the camera app write the full-size photo to the output URI and read it.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * 拍照，照片以缩略图随结果返回
	 */
	public static Intent createJumpIntoSystemCameraIntent(){
		// Without EXTRA_OUTPUT the camera returns only a small thumbnail Bitmap in the result's
		// "data" extra.
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}

}
