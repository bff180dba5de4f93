/*
 * Handles taking and picking photos and saving images to the public gallery. openCamera builds a
 * timestamped output path, checks camera permissions and launches the system camera. openAlbum
 * opens the picture-choosing route once basic permissions succeed. Each passes a fixed request
 * code, and onActivityResult uses that code to turn the result into a list of local file paths.
 * The static generatedPaths map links these steps: openCamera records the expected output path,
 * onActivityResult reads it back, and onSaveInstanceState and onRestoreInstanceState carry it
 * through a Bundle so a recreated activity can still find it.
 */
package com.m4399.forums.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.m4399.forums.R;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.controllers.permission.PermissionManager;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.framework.helpers.SystemIntentHelper;
import com.m4399.framework.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoUtil {
	/**
	 * Maps Activity.getLocalClassName() to the last camera output path. Two instances of the same
	 * activity class share one entry, and a later openCamera overwrites the earlier path; nothing
	 * here removes entries.
	 */
	private static HashMap<String, String> generatedPaths = new HashMap<String, String>();

	/**
	 * 获取存储生成的截图的file
	 * 
	 * @param isGif
	 * @return
	 */
	private static File getDestGalleryFile(boolean isGif) {
		// Returns null when external storage is not mounted; saveImageToGallery(File) treats null
		// as failure and copies nothing.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			MyLog.warn("sdcard mound state :{}",
					Environment.getExternalStorageState());
			return null;
		}
		// The name is the current epoch milliseconds, with ".gif" appended for GIFs and ".jpg"
		// otherwise. Two saves within the same millisecond would get the same name.
		String photoName = Long.toString(System.currentTimeMillis())
				+ (isGif ? ".gif" : ".jpg");
		// Directory order is DCIM/Camera if it exists, else DCIM/100MEDIA, else DCIM itself;
		// neither subfolder is created. For example, with DCIM and DCIM/100MEDIA present but no
		// Camera folder, a GIF goes to DCIM/100MEDIA/<millis>.gif.
		File targetDirectory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (targetDirectory.exists()) {
			File subDirectory;
			subDirectory = new File(targetDirectory + "/Camera");
			if (subDirectory.exists()) {
				return new File(subDirectory, photoName);
			}
			subDirectory = new File(targetDirectory + "/100MEDIA");
			if (subDirectory.exists()) {
				return new File(subDirectory, photoName);
			}
			return new File(targetDirectory, photoName);
		} else {
			// Only when DCIM is missing does it fall back to the Pictures directory, creating it
			// if needed; a failed mkdirs gives null.
			targetDirectory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			MyLog.debug(
					"Environment.getExternalStoragePublicDirectory return {}",
					targetDirectory);
			if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
				MyLog.warn("Environment.getExternalStoragePublicDirectory not exist and mkdir fail");
				return null;
			}
			return new File(targetDirectory, photoName);
		}
	}

	/**
	 * 生成图片路径
	 * 
	 * @return
	 */
	public static String generatePhotoPath() {
		return generatePhotoPath(null);
	}

	/**
	 * 
	 * 打开相机、相册，获取结果
	 * 
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 * @return
	 */
	public static List<String> onActivityResult(Activity activity,
			int requestCode, int resultCode, Intent intent) {

		// A cancelled or failed result returns null rather than an empty list, so callers must
		// check for null.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		MyLog.verbose("onActivityResult requestCode:{},generatedPaths:{}",
				requestCode, generatedPaths);
		List<String> imageList = null;
		// 101 is the code openAlbum(Activity, int, ArrayList) passes, and the result is parsed
		// with the application context. Any request code other than 100 or 101 falls through with
		// imageList still null.
		if (requestCode == 101) {
			imageList = onActivityResultForOpenAlbum(
					ForumsApplication.getApplication(), intent);
		} else if (requestCode == 100) {
			imageList = new ArrayList<String>();
			// This is the path openCamera stored for this activity class. It is blank when
			// openCamera never ran for this class and no saved state restored it.
			String path = generatedPaths.get(activity.getLocalClassName());// 读取保存的图片路径
			if (StringUtils.isBlank(path)) { // 无sd卡设备，按照data中数据分析
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// This is the fallback when no path was stored: a camera given no output
						// location may return a Bitmap in the "data" extra. It is written to a
						// newly generated path and passed to BitmapUtils.destroyBitmap, and only
						// the path is returned.
						Bitmap bitmap = bundle.getParcelable("data");
						if (bitmap != null) {
							path = PhotoUtil.generatePhotoPath();
							BitmapUtils.saveBitmap2file(bitmap, path);
							BitmapUtils.destroyBitmap(bitmap);
							imageList.add(path);
							return imageList;
						}
					}
				}
				// With neither a stored path nor a bitmap, a warning toast is shown and an empty
				// list, not null, is returned.
				ForumsToastUtil
						.showWarning(R.string.personal_center_image_load_fail);
				MyLog.w("PhotoUtil", "无sd卡设备data中无bitma数据");
			} else {
				imageList.add(path);
			}
		}
		return imageList;
	}

	/**
	 * 从相册获取数据
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	@Deprecated
	public static List<String> onActivityResultForOpenAlbum(Context context,
			Intent intent) {
		if (intent == null) {
			MyLog.d("PhotoUtil", "intent data is null return");
			return null;
		}
		// The "intent.extra.picture.selected_urls" list comes first; it is the same key openAlbum
		// puts in its bundle. The whole list is returned when its first entry is not blank, and
		// the other entries are not checked.
		List<String> imageUrls = intent
				.getStringArrayListExtra("intent.extra.picture.selected_urls");
		if (imageUrls != null && imageUrls.size() > 0
				&& StringUtils.isNotBlank(imageUrls.get(0))) {
			return imageUrls;
		}
		Uri imgUri = intent.getData();
		if (imgUri == null) {
			MyLog.d("PhotoUtil", "intent data.getData() is null return");
			return null;
		}
		MyLog.d("PhotoUtil", "image uri : {}", imgUri);
		try {
			// Otherwise the single Uri from getData() is resolved to a file path. A blank path
			// returns null, and any exception is logged before null is returned.
			String imagePath = FileUtils.getPath(context, imgUri);
			if (StringUtils.isNotBlank(imagePath)) {
				imageUrls = new ArrayList<String>();
				imageUrls.add(imagePath);
				return imageUrls;
			}
		} catch (Exception e) {
			MyLog.w("PhotoUtil", e);
		}
		return null;
	}

	public static void onRestoreInstanceState(Bundle savedInstanceState) {
		synchronized (PhotoUtil.class) {
			// Reads the key that onSaveInstanceState writes. An absent or empty map leaves the
			// current map untouched. A non-empty map replaces it wholesale, so entries added in
			// memory beforehand are dropped.
			Serializable serializable = savedInstanceState
					.getSerializable("PHOTO_UTIL_ON_SAVE_INSTANCE_STATE_KEY");
			if (serializable != null) {
				HashMap<String, String> sGeneratePaths = (HashMap<String, String>) serializable;
				if (sGeneratePaths.size() > 0) {
					generatedPaths = sGeneratePaths;
					MyLog.verbose(
							"onRestoreInstanceState restore generatedPaths:{} from outState",
							generatedPaths);
				}
			}
		}
	}

	public static void onSaveInstanceState(Bundle outState) {
		synchronized (PhotoUtil.class) {
			// Writes nothing when the map is empty, so the matching restore finds no value and
			// keeps its own map.
			if (generatedPaths != null && generatedPaths.size() > 0) {
				outState.putSerializable(
						"PHOTO_UTIL_ON_SAVE_INSTANCE_STATE_KEY",
						generatedPaths);
				MyLog.verbose(
						"onSaveInstanceState save generatedPaths:{} to outState",
						generatedPaths);
			}
		}
	}

	/**
	 * 打开相册，选择图片
	 * 
	 * @param activity
	 * @param maxSelect
	 * @param selectedUrls
	 */
	public static void openAlbum(Activity activity, int maxSelect,
			ArrayList<String> selectedUrls) {
		PhotoUtil.openAlbum(activity, maxSelect, selectedUrls,
				101);
	}

	/**
	 * 打开相机拍照
	 * 
	 * @param activity
	 * @return
	 */
	public static String openCamera(final Activity activity) {
		return openCamera(activity, 100);
	}

	/**
	 * 
	 * 保存图片到相册
	 * 
	 * @param srcFile
	 * @return The path of the dest image, Note: If it returns null then the
	 *         dest file save failed.
	 */

	public static String saveImageToGallery(File srcFile) {
		if (srcFile == null || !srcFile.exists()) {
			MyLog.warn("saveImageToGallery src file return null");
			return null;
		}
		try {
			// The GIF check only chooses the destination extension, so a GIF keeps a .gif name;
			// the bytes are copied unchanged.
			boolean isGif = FileUtils.isGifImageType(srcFile.getAbsolutePath());
			File dest = getDestGalleryFile(isGif);
			if (dest == null) {
				MyLog.warn("getDestGalleryFile return dest null");
				return null;
			}
			String destPath = dest.getAbsolutePath();
			FileUtils.copy(srcFile.getAbsolutePath(), destPath);
			return destPath;
		} catch (IOException e) {
			MyLog.warn("保存图片到相册失败,{}", e);
		}
		return null;
	}

	/**
	 * 生成图片路径
	 * 
	 * @param suffix
	 * @return
	 */
	public static String generatePhotoPath(String suffix) {
		// The name is the current time formatted as yyyyMMddHHmmssSSS, with the suffix appended as
		// is. The suffix must therefore include its dot: "png" would give <timestamp>png.
		File path = FileUtils.getFile(
				"/camera",
				DateUtil.getCurrentDateTime("yyyyMMddHHmmssSSS")
						+ (suffix == null ? ".jpg" : suffix));
		MyLog.d("PhotoUtil", "生成图片路径: {}", path.getAbsolutePath());
		return path.getAbsolutePath();
	}

	/**
	 * 打开相册，选择图片
	 * 
	 * @param activity
	 * @param maxSelect
	 * @param selectedUrls
	 * @param requestCode
	 */
	public static void openAlbum(final Activity activity, final int maxSelect,
			final ArrayList<String> selectedUrls, final int requestCode) {
		// Only success is handled. The route opens only when requestBasicPermissions calls
		// success, which may be after this method has returned.
		PermissionManager.getInstance().requestBasicPermissions(activity,
				new PermissionManager.PermissionCallback() {
					@Override
					public void success() {
						// 清除Glide内存缓存并请求GC
						GlideUtil.getInstance().clearMemoryCache(activity);
						System.gc();

						Bundle bundle = new Bundle();
						bundle.putInt("intent.extra.max_select_picture",
								maxSelect);
						bundle.putStringArrayList(
								"intent.extra.picture.selected_urls",
								selectedUrls);
						// The route is opened with the caller's request code; the default overload
						// uses 101, the value onActivityResult expects for album results.
						RouteRegistry.getInstance().getBaseRouter().open(
								RouteRegistry.choosePictureRoutePath, bundle,
								activity, true, requestCode);
					}
				});
	}

	/**
	 * 打开相机获取照片
	 * 
	 * @param activity
	 * @param requestCode
	 * @return
	 */
	public static String openCamera(final Activity activity,
			final int requestCode) {
		// The path is generated before the permission check and returned at once, even while the
		// permission request is still pending. generatedPaths is only updated when the
		// three-argument openCamera runs, which for a missing permission happens inside success.
		final String photoPath = PhotoUtil.generatePhotoPath();
        // 未获得相机相关权限时先申请，成功后再打开相机
        PermissionManager permissionManager = PermissionManager.getInstance();
        if (!permissionManager.hasPermissions(activity, PermissionManager.cameraPermissions)) {
			permissionManager.requestPermissions(activity, PermissionManager.cameraPermissions, new PermissionManager.PermissionCallback() {
				@Override
				public void success() {
					PhotoUtil.openCamera(activity, requestCode, photoPath);
				}
			});
		} else {
            // 打开系统相机
            PhotoUtil.openCamera(activity, requestCode, photoPath);
        }
		return photoPath;
	}
	
	/**
	 * 打开系统相机
	 * @param activity
	 * @param requestCode
	 * @return
	 */
	public static String openCamera(final Activity activity,
									final int requestCode,
									String photoPath){
		// 清除Glide内存缓存并请求GC
		GlideUtil.getInstance().clearMemoryCache(activity);
		System.gc();

		Intent intent = null;
		// With mounted storage the camera is told to write to photoPath; otherwise it gets an
		// intent with no output location.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Uri photoUri;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				//适配 Android 7.0版本保存图片路径
				photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", new File(photoPath));
			} else {
				photoUri = Uri.fromFile(new File(photoPath));
			}
			intent = SystemIntentHelper.createJumpIntoSystemCameraIntent(photoUri);
		} else {
			MyLog.w("PhotoUtil", "无sd卡设备使用相机压缩后的图片");
			intent = SystemIntentHelper.createJumpIntoSystemCameraIntent();
		}
		try {
			// If no activity handles the intent or the launch throws, the error is logged and a
			// warning toast is shown.
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			MyLog.e("PhotoUtil", e);
			ForumsToastUtil
					.showWarning(R.string.personal_center_open_camera_fail);
		}
		// The path is recorded even when the launch failed, under the activity class name that
		// onActivityResult later reads.
		generatedPaths.put(activity.getLocalClassName(), photoPath);
		return photoPath;
	}

	/**
	 * Uses the same DCIM folder order as getDestGalleryFile, but with no Pictures fallback and no
	 * storage-state check: a missing DCIM directory returns null. The file is always named
	 * <millis>.jpg.
	 */
	public static String saveImageToGallery(Bitmap image) {
		if (image == null) {
			return null;
		}

		File absoluteFile = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String path = absoluteFile.getPath();
		if (!new File(path).exists()) {
			return null;
		}

		String path2 = path + "/Camera";
		String path3 = path + "/100MEDIA";

		File f = new File(path2);
		File f2 = new File(path3);
		boolean flag1 = f.exists();

		File destinationFile;
		if (flag1) {
			destinationFile = new File(f, String.valueOf(System
					.currentTimeMillis()) + ".jpg");
		} else {
			boolean flag2 = f2.exists();
			if (flag2) {
				destinationFile = new File(f2, String.valueOf(System
						.currentTimeMillis()) + ".jpg");
			} else {
				destinationFile = new File(
						(new StringBuilder())
								.append(path)
								.append(File.separator)
								.append(String.valueOf(System
										.currentTimeMillis())).append(".jpg")
								.toString());
			}
		}
		try {
			FileOutputStream fileoutputstream = new FileOutputStream(
					destinationFile);
			// Encodes as JPEG at quality 100 regardless of the source. An IOException while
			// opening, flushing or closing the stream is logged and null is returned.
			image.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputstream);
			fileoutputstream.flush();
			fileoutputstream.close();
			return destinationFile.getAbsolutePath();
		} catch (IOException e) {
			MyLog.e("PhotoUtil", e);
			MyLog.d("PhotoUtil", "保存图片到相册失败");
		}
		return null;
	}
}
