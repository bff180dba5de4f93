/*
 * Caches downloaded images as files under an "ads" folder in the app's files directory, each named
 * after its URL's hash code. loadDrawable decodes the cached file when one exists. Otherwise it
 * downloads the bytes over HTTP, writes them to that file and decodes them for the listener.
 * isCached and deleteDrawable use the same getFilePath mapping, so all three agree on which file
 * belongs to a URL.
 */
package com.m4399.forums.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forumslib.utils.AsyncHttpClientUtil;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.MyLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

public class DrawableCache {

    /**
     * Evaluated when the class initializes, so the application instance must already exist by
     * then.
     */
    private static final String adsDir = ForumsApplication.getApplication().getFilesDir() + File.separator + "ads";

    /**
     * The holder class delays creating the shared instance until getInstance is first called.
     */
    private static class SingletonHolder{
        static final DrawableCache instance = new DrawableCache();
    }

    /**
     * Each construction only makes sure the cache directory exists; mkdir creates just that last
     * folder inside the files directory.
     */
    public DrawableCache(){

        File dir = new File(adsDir);
        if(!dir.exists()){
            dir.mkdir();
        }
    }

    public static DrawableCache getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * 是否已经缓存过
     *
     * @return （是否已经缓存过文件了）
     */
    public boolean isCached(String url){
        File file = new File(getFilePath(url));
        if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * 获取文件完整路径（以URL哈希值作为文件名）
     */
    public String getFilePath(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }

        // The file name is the decimal absolute value of String.hashCode, so a URL hashing to -123
        // is stored as "123" in the ads folder.
        int hash = url.hashCode();
        String filePath = adsDir + File.separator + Math.abs(hash);
        return filePath;
    }
    /**
     * 加载数据（优先读取缓存文件，否则从网络加载并缓存）
     */
    public void loadDrawable(final String url, DrawableLoadListener loadListener){
        if(TextUtils.isEmpty(url)){
            return;
        }
        final Context context = ForumsApplication.getApplication();
        final String filePath = getFilePath(url);

        MyLog.v("DrawableProvider", "DrawableProvider.loadData 生成 filePath :" + filePath);

        // With a cached file but no listener, it returns at once and nothing is downloaded.
        if (new File(filePath).exists()) {
            if (loadListener == null) {
                return;
            }

            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream((filePath)));
                Drawable drawable = BitmapUtils.InputStream2Drawable(bis, context.getResources());
                loadListener.onLoadSuccess(drawable);
                return;
            } catch (FileNotFoundException e) {
                MyLog.v("DrawableProvider", "DrawableProvider.loadData 文件不存在使用网络加载");
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {

                    }
                }
            }
        }

        // The referer header is set on the client from getInstance before every download.
        AsyncHttpClientUtil client = AsyncHttpClientUtil.getInstance();
        client.addHeader("referer", "http://app.example/");
        MyLog.v("DrawableProvider", "DrawableProvider.loadData 加载网络图片 :" + url);

        final DrawableLoadListener listener = loadListener;
        client.get(url, null, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                MyLog.v("DrawableProvider", "DrawableProvider.loadData 网络文件加载成功保存到缓存文件夹");
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

                // The bytes are written to the cache first; reset rewinds the ByteArrayInputStream
                // to its start so the same bytes can be decoded again.
                FileUtils.saveStream2File(bais, filePath);
                bais.reset();

                // The file is saved even without a listener, so a later call finds it already
                // cached.
                if(listener != null){
                    Drawable drawable = BitmapUtils.InputStream2Drawable(bais, context.getResources());
                    listener.onLoadSuccess(drawable);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                if(listener != null){
                    listener.onLoadFailure(throwable);
                }
            }
        });
    }

    public void deleteDrawable(String url){
        if(TextUtils.isEmpty(url)){
            return;
        }
        File file = new File(getFilePath(url));
        if(file.exists()){
            // The log records whether File.delete succeeded; a missing file is skipped without
            // logging.
            MyLog.v("DrawableProvider", "DrawableProvider.deleteData 删除网络文件:" + file.delete());
        }
    }
}
