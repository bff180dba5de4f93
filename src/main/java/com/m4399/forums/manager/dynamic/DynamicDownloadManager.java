/*
 * Downloads a plugin APK described by a DynamicApkInfo into the app-private "dialog_apk_dir". It
 * records the saved path under a preferences key built from SETTING_DYNAMIC_DIALOG_INFO plus the
 * item id. downloadAPK runs on a background thread and filters by the app's version range and by
 * the stored version. It then reuses a file already in the private folder or copies one from the
 * hidden cache folder, and only downloads when neither exists. The download itself goes through
 * downloadApk, which reposts itself to the main thread and tracks in-flight ids so each id
 * downloads once at a time. getLocalInfo reads back the record that saveLocalInfo writes.
 */
package com.m4399.forums.manager.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.util.Log;

import com.jalnolia.fson.apt.Fson;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.models.dynamic.DynamicApkInfo;
import com.m4399.forumslib.utils.AsyncHttpDownloadClientUtil;
import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.MD5;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态下载管理
 */
public class DynamicDownloadManager {
    /**
     * Ids with a download in progress; only key presence matters, values are always empty strings.
     * Ids are added on the main thread in downloadApk and removed by the handler's onFinish or
     * onCancel.
     */
    private volatile ConcurrentHashMap<String ,String> downloading = new ConcurrentHashMap<>();
    private static DynamicDownloadManager instance = new DynamicDownloadManager();

    private DynamicDownloadManager(){
    }

    public static DynamicDownloadManager getInstance(){
        return instance;
    }

    /**
     * 获取本地信息
     */
    public static DynamicApkInfo getLocalInfo(String id){
        // Each id has its own record under the prefix plus id; a blank value means nothing was
        // saved yet, so callers get null.
        String infoStr = SharedPrefsUtil.getRawString(SettingKey.SETTING_DYNAMIC_DIALOG_INFO + id);
        if(StringUtils.isBlank(infoStr)){return null;}
        return Fson.convert2Model(infoStr,DynamicApkInfo.class);
    }

    public void downloadAPK(Context context,final DynamicApkInfo info){
        // File checks, copying and preference writes below run on the calling thread, so calls
        // from the main looper are rejected with an exception.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new AndroidRuntimeException("Not allow in main thread");
        }
        int versionCode = ForumsApplication.getApplication().getVersionCode2();
        // The range is inclusive on both ends: with min 100 and max 120, an app at 121 returns
        // silently and downloads nothing.
        if(versionCode < info.getSupportedMinVersion() || versionCode > info.getSupportedMaxVersion()){
            return;
        }

        MyLog.debug("动态内容信息:{}",info);
        final String id = info.getId();
        final String url = info.getUrl();

        DynamicApkInfo localInfo = getLocalInfo(id);
        // Only a strictly newer server version continues: local 3 against server 3 returns here.
        if(localInfo != null && localInfo.getVersion() >= info.getVersion()){
                MyLog.debug("本地文件版本比服务器的大,本地信息:{},服务器信息:{}",localInfo,info);
            return;
        }
        // The file name depends only on the URL's MD5, so the same URL always maps to the same
        // file in both folders.
        String md5Str = MD5.getMd5Str(url);
        String apkName = md5Str+".apk";
        //本地文件
        final File file = new File(context.getDir("dialog_apk_dir", 0), apkName);
        // An existing file returns here without rewriting the stored record.
        if(file.exists()){
                MyLog.debug("动态apk文件已存在 :{}",file);
            return;
        }
        //复制此文件
        String savePath = file.getAbsolutePath();
        //缓存文件
        final File hideFile;
        // When there is no hidden folder, hideFile stays null and the cache is neither read nor
        // written.
        File hideDir = FileUtils.getHideDir(context);
        if(hideDir != null){
            File dialogHideDir = new File(hideDir, "dialog_apk_dir");
            dialogHideDir.mkdirs();
            File apkFile = new File(dialogHideDir, apkName);
            hideFile = apkFile;
            if(apkFile.exists()){
                try {
                    // On a cache hit the copy goes into the private folder and the record is
                    // saved; an IOException is logged and falls through to a fresh download.
                    FileUtils.copy(apkFile.getAbsolutePath(), savePath);
                    saveLocalInfo(info,savePath);
                    MyLog.debug("缓存文件已存在,从缓存文件复制");
                    return;
                } catch (IOException e) {
                    MyLog.e(e);
                }
            }
        }else{
            hideFile = null;
        }

        //开始下载
        downloadApk(url,file,hideFile,info);
    }

    /**
     * Calls from other threads repost themselves to the main looper, so the map check and the HTTP
     * client call always run on the main thread.
     */
    private void downloadApk(final String url,final File file,final File hideFile,final DynamicApkInfo info){
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    downloadApk(url,file,hideFile,info);
                }
            });
            return;
        }
        final String id = info.getId();
        // put returns the previous value, so a non-null result means this id is already
        // downloading and the duplicate call is dropped.
        String origin = downloading.put(id, "");
        if(origin != null){
            MyLog.info("Downloading file id:{}, :{}", id, url);
            return;
        }
        AsyncHttpDownloadClientUtil.getInstence().get(url, null, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File responseFile) {
                // The target file is deleted so a partial download is not later taken as complete
                // by the exists check; the delete result is logged.
                MyLog.error("Download error code:{},delete file:{},exception:{}",
                        statusCode, file.delete(), Log.getStackTraceString(throwable));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File responseFile) {
                MyLog.debug("Download success url {},file:{}", url, file);
                // The record is written before the cache copy starts, and that copy runs
                // asynchronously.
                saveLocalInfo(info,file.getAbsolutePath());
                if(hideFile != null){
                    FileUtils.asyncCopy(file.getAbsolutePath(),hideFile.getAbsolutePath());
                }
            }

            @Override
            public void onCancel() {
                downloading.remove(id);
            }

            @Override
            public void onFinish() {
                // Clearing the id after every finished request lets a later call retry the same
                // id.
                downloading.remove(id);
            }
        });
    }

    /**
     * 保存信息
     */
    private void saveLocalInfo(DynamicApkInfo info,String savePath){
        // Writes id, path, url and version as JSON under the same key getLocalInfo reads. A
        // JSONException is only logged, leaving any earlier record in place.
        try {
            String id = info.getId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",id);
            jsonObject.put("path",savePath);
            jsonObject.put("url",info.getUrl());
            jsonObject.put("version",info.getVersion());
            SharedPrefsUtil.putRawValue(SettingKey.SETTING_DYNAMIC_DIALOG_INFO+id,jsonObject.toString());
        } catch (JSONException e) {
            MyLog.e(e);
        }
    }
}
