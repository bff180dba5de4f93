/*
 * Stores HTTP response strings in a disk LRU cache under the app's cache directory, keyed by the
 * MD5 of the request key, and reads them back either directly or on an IO thread with the result
 * posted back through a Handler. The singleton opens the cache once in its constructor; if the
 * directory or the open fails, diskCache stays null and reads and writes return early. Writes go
 * through the synchronized syncSaveCacheBy, called directly or through asyncSaveCache on the IO
 * scheduler. clearCache deletes rows from a database table, not entries of the disk cache.
 */
package com.m4399.framework.manager.cache;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.database.FrameworkDatabaseAccess;
import com.jakewharton.disklrucache.DiskLruCache;
import com.m4399.framework.utils.DateUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.framework.utils.UMengEventUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import common.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存http请求
 */
public class HttpCacheManager {
    private static HttpCacheManager instance;
    private static final String RESOURCE_HTML_CACHE_DIR = "4399_framework_httpcache";
    /**
     * Upper bound on total cache size, 1024*1024*10 = 10,485,760 bytes; DiskLruCache evicts least
     * recently used entries beyond it.
     */
    private static final int RESOURCE_HTML_MAX_SIZE = 1024 * 1024 * 10;
    /**
     * Passed both as app version and as value count, so each entry holds exactly one value,
     * written and read at index 0.
     */
    private static final int RESOURCE_HTML_VERSION_CODE = 1;

    public interface IGetCacheCallback {
        /**
         * resObject is null when the cached text is missing, empty or not valid JSON; resResult is
         * the raw cached text, possibly null.
         */
        void onCache(String key, JSONObject resObject, String resResult);
    }

    /**
     * Null when the cache directory could not be created or DiskLruCache.open threw.
     */
    private DiskLruCache diskCache;

    private HttpCacheManager() {
        File cacheDir = getDiskCacheDir(
                BaseApplication.getApplication(), RESOURCE_HTML_CACHE_DIR);
        if (cacheDir == null) {
            return;
        }
        try {
            diskCache = DiskLruCache.open(cacheDir,
                RESOURCE_HTML_VERSION_CODE, RESOURCE_HTML_VERSION_CODE, RESOURCE_HTML_MAX_SIZE);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the named subdirectory of the context cache dir, or null when no directory exists
     * there afterwards.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        File file = null;
        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            file = new File(cacheDir, uniqueName);
        }else if (Log.isLoggable("httpcache", Log.ERROR)) {
            Log.e("httpcache", "default disk cache dir is null");
            return null;
        }
        if (file == null)
            return null;
        // A plain file at this path would stop mkdirs, so it is removed first.
        if (!file.isDirectory())
            file.delete();
        // mkdirs returns false for a directory that already exists, so exists() covers reuse of an
        // earlier cache.
        if (file.mkdirs() || file.exists())
            return file;
        return null;
    }

    public static synchronized HttpCacheManager getInstance() {
        if (instance == null) {
            instance = new HttpCacheManager();
        }
        return instance;
    }

    public void asyncSaveCache(final String key, final String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // The write runs on the RxJava io scheduler; the caller gets no completion signal.
        Observable.just(key).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                syncSaveCacheBy(s,value);
            }
        });
    }

    /**
     * 清除缓存
     */
    @Deprecated
    public boolean clearCache() {
        // Rows whose date is older than the cutoff DateUtils gives for seven days back, or whose
        // date is 0, are deleted; the method returns true whatever the delete does.
        long time = DateUtils.getDayBeforeOfTime(7);
        FrameworkDatabaseAccess.getInstance().delete(FrameworkDatabaseAccess.getInstance().CACHES_CONTENT_URI
                ,"date < ?  OR date = 0", new String[]{String.valueOf(time)},null);

        return true;
    }

    /**
     * 获取该key的缓存
     *
     * @param key key
     * @return 对应的数据
     */
    public String getCache(String key) {
        // Without a cache this returns an empty string, whereas a miss, an oversized entry or a
        // read error returns null.
        if (diskCache == null) return "";
        DiskLruCache.Snapshot snapshot = null;
        try {
            // Save hashes keys the same way, so any string, such as a full URL, maps to a valid
            // entry name.
            String resultKey = StringUtils.md5(key);
            snapshot = diskCache.get(resultKey);
            String resResult = null;
            if (snapshot != null) {
                InputStream is = snapshot.getInputStream(0);
                // Entries reporting 5 MiB or more are skipped and give null; for example a 6 MiB
                // entry leaves resResult null instead of allocating a 6 MiB buffer.
                if (is != null && is.available() < 5 * 1024 * 1024) {
                    byte[] bytes = new byte[is.available()];
                    is.read(bytes);
                    resResult = new String(bytes, "UTF-8");
                }
            }
            return resResult;
        } catch (UnsupportedEncodingException e) {
            Logger.logError(e);
        } catch (IOException e) {
            Logger.logError(e);
        } catch (OutOfMemoryError oom) {
            Logger.logError(oom);
        } finally {
            // Closing the snapshot on every path, including errors and OutOfMemoryError, releases
            // the entry's stream.
            if(snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    /**
     * 异步从磁盘缓存中获取请求数据
     *
     * @param url         请求url
     * @param getCacheCallback 结果回调
     */
    public void syncGetJsonCache(final String url, final IGetCacheCallback getCacheCallback) {
        // The Handler binds to the calling thread's Looper, so the callback runs on that thread,
        // which must therefore have a Looper.
        final Handler handler = new Handler();
        Observable.just(url).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                final String resResult = getCache(url);
                JSONObject resObject = null;
                if (!TextUtils.isEmpty(resResult)) {
                    try {
                        resObject = new JSONObject(resResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                final JSONObject finalResObject = resObject;
                // The callback is posted even on a miss or bad JSON, then with null values.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCacheCallback != null)
                            getCacheCallback.onCache(url, finalResObject, resResult);
                    }
                });
            }
        });
    }

    /**
     * 保存缓存
     *
     * @param key   key
     * @param value value
     */
    public synchronized void syncSaveCacheBy(String key, String value) {
        // synchronized serializes writers; DiskLruCache.edit returns null while another edit of
        // the same entry is open, and then nothing is written.
        if (diskCache == null) return;
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return;
        String resultKey = StringUtils.md5(key);
        DiskLruCache.Editor editor = null;
        try {
            // 获取editor，如果为空，则不允许写
            editor = diskCache.edit(resultKey);
            if (editor != null) {
                OutputStream os = editor.newOutputStream(0);
                if (os != null) {
                    os.write(value.getBytes());
                    os.close();
                }
                // Commit publishes the new value so later getCache calls see it.
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // If commit was not reached, for example because the write threw, the partial
                // entry is discarded; an error while aborting is reported as an analytics event
                // carrying the unhashed key.
                if (editor != null)
                    editor.abortUnlessCommitted();
            } catch (Exception e) {
                e.printStackTrace();
                UMengEventUtils.onEvent("dev_http_request_cache_exception", "key", key);
            }
        }
    }
}
