/*
 * Stores string values by key in a cache table reached through the app's ContentResolver at
 * TableRegistry.cachesUri, stamping each write with the current time. getString and saveCache do
 * the work synchronously, and requestValue and saveValue wrap them in parallel AsyncTasks so
 * KeyValueStore callers do not block. saveCache first queries for the key, then updates the found
 * row or inserts a new one. clearExpired trims the table to the 500 rows with the newest
 * update_time. One shared instance is created lazily by getInstance.
 */
package com.m4399.forums.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.database.TableRegistry;
import com.m4399.forums.database.tables.CachesTable2;
import com.m4399.forumslib.KeyValueStore;
import com.m4399.forumslib.utils.AsyncTaskCompat;
import com.m4399.forumslib.utils.MyLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 缓存管理
 */
public class CacheManager implements KeyValueStore {
    /**
     * On API levels above 11, replaces the rejection handler of AsyncTask's shared thread pool
     * with one that does nothing. A task rejected by a full pool is then dropped instead of
     * raising RejectedExecutionException. This change affects every user of that pool in the
     * process, not only this class.
     */
    private CacheManager() {
        if (Build.VERSION.SDK_INT > 11) {
            if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
                ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                    }
                });
            }
        }
    }

    /**
     * 单例
     */
    public static CacheManager getInstance() {
        // Locking on the class for the whole check-and-create keeps two threads from each building
        // an instance.
        synchronized (CacheManager.class) {
            if (instance == null) {
                instance = new CacheManager();
            }
        }
        return instance;
    }

    private static CacheManager instance = null;

    @Override
    public String getString(String key) {
        String ret = null;
        String where = "key = ?";
        Cursor cursor = null;
        try {
            // With a null projection every column is returned, and the value is read from index 2,
            // so that index must match the column order of the caches table.
            cursor = ForumsApplication.getApplication().getContentResolver().query(TableRegistry.cachesUri, null, where, new String[]{key}, null);
            if (cursor.moveToFirst()) {
                ret = cursor.getString(2);
            }
            MyLog.d("Cache key " + key, ret);
        } catch (RuntimeException ex) {
            MyLog.e("HttpCacheManager", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Returns false for an empty key or empty data without touching the table. Otherwise it
     * returns true when the insert yields a row id other than 0 or the update changes at least one
     * row. Any exception yields false.
     */
    public boolean saveCache(String key, String data) {
        int key_id = 0;
        Cursor cursor = null;
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            return false;
        }

        try {
            String where = "key = ?";
            cursor = ForumsApplication.getApplication().getContentResolver().query(TableRegistry.cachesUri, null, where, new String[]{key}, null);
            if (cursor.moveToFirst()) {
                // Column 0 is taken as the row id, which addresses the row for the update below.
                key_id = cursor.getInt(0);
            } else {
                key_id = -1;
            }
            if (key_id == -1) {
                String timestamp = currentTimestamp();
                ContentValues values = CachesTable2.buildValues(key, data, timestamp);
                Uri uri = ForumsApplication.getApplication().getContentResolver().insert(TableRegistry.cachesUri, values);
                if (uri != null) {
                    // The new row id is the last path segment of the returned Uri; for example, a
                    // Uri ending in 42 gives key_id 42.
                    key_id = Integer.parseInt(uri.getLastPathSegment());
                } else {
                    key_id = 0;
                }
            } else {
                ContentValues values = CachesTable2.buildValues(key, data, currentTimestamp());
                Uri uri = ContentUris.withAppendedId(TableRegistry.cachesUri, key_id);
                if (uri != null) {
                    // key_id is reused to hold the number of updated rows, so 0 here means nothing
                    // was written.
                    key_id = ForumsApplication.getApplication().getContentResolver().update(uri, values, null, null);
                } else {
                    key_id = 0;
                }
            }
        } catch (Exception ex) {
            MyLog.e("HttpCacheManager", ex);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return key_id != 0;
    }

    private String currentTimestamp() {
        String timestamp = null;
        // Formats the current moment in the device's default time zone as year-month-day
        // hour:minute:second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        timestamp = formatter.format(date);
        return timestamp;
    }

    @Override
    public void requestValue(final String key, final ValueCallback callback) {
        // getString runs on a background thread. The callback then gets the value on the main
        // thread, or null when the key is missing or the query failed.
        AsyncTaskCompat.executeParallel(new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... voids) {
                return getString(key);
            }

            @Override
            protected void onPostExecute(String s) {
                callback.handle(s);
            }
        });
    }

    @Override
    public boolean saveValue(String key, String data) {
        // Returns true as soon as the write is queued and discards saveCache's result, so true
        // does not mean the value was stored.
        AsyncTaskCompat.executeParallel(new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... strings) {
                saveCache(strings[0], strings[1]);
                return null;
            }
        }, key, data);
        return true;
    }

    /**
     * 清除缓存（只保留最新的500条）
     */
    public void clearExpired() {
        try {
            // LIMIT 500, -1 skips the 500 newest rows and selects all the rest. With 520 rows, the
            // 20 oldest by update_time are deleted; with 500 or fewer, nothing is deleted.
            ForumsApplication.getApplication().getContentResolver().delete(TableRegistry.cachesUri,
                    "_id in ( SELECT _id FROM caches ORDER BY update_time DESC LIMIT 500, -1 )", null);
        } catch (Exception e) {
            MyLog.e(e);
        }
    }
}
