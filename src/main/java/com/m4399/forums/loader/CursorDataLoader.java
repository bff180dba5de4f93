/*
 * Loads rows from a content query into a list of entities and reports progress through a
 * LoadCallback, and also saves and deletes rows through the application's ContentResolver. A
 * subclass sets the query fields and implements parseCursor, then calls load, which runs on an
 * AsyncTask or on the calling thread depending on the async flag. Both paths query by URI through
 * query2 when a URI is given and otherwise through ForumsContentProvider's raw query. Each path
 * turns rows into entities in cursor order and closes the cursor. The selection fields are shared
 * by load, save and delete2, so they must be set before any of these is called.
 */
package com.m4399.forums.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.database.ForumsContentProvider;
import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public abstract class CursorDataLoader<T> {

    private static final String logTag = "a";
    /**
     * When true, load queries on an AsyncTask and delivers onStart and onLoaded on the UI thread;
     * when false, the query and every callback run on the caller's thread.
     */
    protected boolean async = false;
    protected String[] projection = null;
    protected String selection = null;
    protected String[] selectionArgs = null;
    protected String sortOrder = null;
    private LoadCallback listener;
    /**
     * Replaced by a fresh list on each query that yields a cursor, so it holds the result of the
     * latest such load.
     */
    protected List<T> items;

    private void queryAsync(final Uri uri) {

        AsyncTask<Void, Void, List<T>> task = new AsyncTask<Void, Void, List<T>>() {

            @Override
            protected void onPreExecute() {
                if(listener != null){
                    listener.onStart();
                }
            }

            @Override
            protected List<T> doInBackground(Void... voids) {
                Cursor cursor = null;

                try {
                    // A URI selects a ContentResolver query using every query field; a null URI
                    // uses the provider's raw query, which receives only selection and
                    // selectionArgs.
                    if (uri != null) {
                        cursor = query2(uri);
                    } else {
                        cursor = queryProvider(selection, selectionArgs);
                    }

                    if (cursor == null) {
                        if(listener != null){
                            // This error is raised on the background thread, and because null is
                            // returned, onPostExecute still calls onLoaded with null afterwards.
                            listener.onError(new NullPointerException("获取了空游标"),null,null);
                        }
                        return null;
                    }

                    items = new ArrayList<T>();
                    // Rows are read by position from 0 to getCount()-1, so a cursor with three
                    // rows gives three entities in the same order, and an empty cursor gives an
                    // empty list.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);

                        T item = parseCursor(cursor);

                        items.add(item);
                    }

                    return items;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }

            @Override
            protected void onPostExecute(List<T> items) {
                if(listener != null){
                    listener.onLoaded(items);
                }
            }
        };
        // AsyncTask requires execute to be called on the UI thread, so async loading carries the
        // same requirement.
        task.execute();
    }

    private void querySync(Uri uri){
        if(listener != null){
            listener.onStart();
        }

        Cursor cursor = null;
        try {
            if (uri != null) {
                cursor = query2(uri);
            } else {
                cursor = queryProvider(selection, selectionArgs);
            }

            if (cursor != null) {
                items = new ArrayList<T>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    T item = parseCursor(cursor);

                    items.add(item);
                }

                if(listener != null){
                    listener.onLoaded(items);
                }

            }else {
                if(listener != null){
                    listener.onError(new NullPointerException("获取了空游标"),null,null);
                }
            }
        }catch (RuntimeException e){
            MyLog.e(e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * 使用Cursor加载数据
     */
    protected void load(Uri uri){
        if(async){
            queryAsync(uri);
        }else {
            querySync(uri);
        }

    }

    /**
     * 将游标当前行转换为实体
     */
    protected abstract T parseCursor(Cursor cursor);

    /**
     * 通过ContentResolver查询，出错时返回null
     */
    protected Cursor query2(Uri uri) {
        // Any exception from the resolver is logged and becomes a null cursor, which the load
        // paths report through onError.
        Cursor cursor = null;
        try {
            cursor = ForumsApplication.getApplication().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            MyLog.e(e);
        }
        return cursor;
    }

    /**
     * 通过ForumsContentProvider查询
     */
    protected Cursor queryProvider(String selection, String[] selectionArgs) {
        // projection and sortOrder are not passed here, so only the selection fields affect the
        // raw query.
        return ForumsContentProvider.getInstance().rawQuery2(selection, selectionArgs);
    }

    /**
     * 保存数据实体到数据库（无记录则插入，有一条记录则更新）
     */
    protected void save(Uri uri, ContentValues values) {
        if (values == null) {
            return;
        }

        Cursor cursor = null;
        try {
            ContentResolver contentResolver = ForumsApplication.getApplication().getContentResolver();
            // The existing-row check uses the same query fields as loading, so those fields decide
            // between insert and update.
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);

            if(cursor == null){
                return;
            }

            // Zero matching rows inserts; exactly one row updates with the same selection; two or
            // more rows change nothing.
            if (cursor.getCount() == 0) {
                Uri uri1 = contentResolver.insert(uri, values);
                MyLog.d(logTag, "保存成功：" + uri1);
            } else if (cursor.getCount() == 1 && contentResolver.update(uri, values, selection, selectionArgs) == 1) {
                MyLog.d(logTag, "更新成功" + uri);
            }
        } catch (RuntimeException e){
            MyLog.e(e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

    }

    /**
     * 删除保存记录
     */
    protected boolean delete2(Uri uri) {

        int deleteCount = 0;
        try {
            // An exception leaves deleteCount at 0, so the result is false, the same as a delete
            // that matched no rows.
            deleteCount = ForumsApplication.getApplication().getContentResolver().delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            MyLog.e(e);
        }

        if (deleteCount > 0) {
            MyLog.d(logTag, "删除记录数：" + deleteCount);
            return true;
        }

        return false;
    }

    /**
     * The listener may be null, since every callback site checks it first.
     */
    public void setListener(LoadCallback listener) {
        this.listener = listener;
    }

}
