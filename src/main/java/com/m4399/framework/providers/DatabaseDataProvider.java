/*
 * Gives database-backed providers one load path plus insert, update and delete helpers around a
 * BaseDatabaseAccess that the subclass supplies. The four query fields are shared state: every
 * helper reads projection, selection, selectionArgs and sortOrder as they stand when it is called,
 * so callers set them first. loadData marks the provider busy, then queries either by URI or,
 * without one, by running selection as SQL. The query runs through the database access's callback
 * or inline, the subclass parses the cursor, and the listener hears success or failure.
 */
package com.m4399.framework.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;

import common.log.Logger;

/**
 * 从数据库读取数据Provider
 *
 */
public abstract class DatabaseDataProvider extends BaseDataProvider {

    /** 要查询的字段。 */
    protected String[] projection = null;
    /** 查询语句。 */
    protected String selection = null;
    /** 查询语句参数。 */
    protected String[] selectionArgs = null;
    /** 查询结果的排序顺序。 */
    protected String sortOrder = null;

    /**
     * 构造方法
     */
    public DatabaseDataProvider() {
        // Runs after the base constructor has already called init(), so the load flags are reset
        // before the source type is recorded.
        dataSourceMethod = DATABASE;
    }

    /**
     * 删除数据库数据
     *
     * @param uri 数据库访问URI
     * @param callback 删除数据后回调
     */
    protected void delete(final Uri uri, final ThreadCallback<Integer> callback) {
        // Wraps the caller's optional callback so a positive deleted-row count is logged; the
        // caller still receives the count, including zero.
        ThreadCallback<Integer> innerCallback = new ThreadCallback<Integer>() {
            @Override
            public void onCompleted(Integer result) {
                if (result > 0) {
                    Logger.log("删除记录数：%d", result);
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        };
        // Rows are matched by the selection and selectionArgs fields as they are at this moment,
        // not by the URI alone.
        getDatabaseAccess().delete(uri, selection, selectionArgs, innerCallback);
    }

    /**
     * 插入数据库数据
     *
     * @param uri 数据库访问URI
     * @param model 插入数据
     * @param callback 插入数据后回调
     */
    protected void insert(final Uri uri, final BaseModel model, final ThreadCallback<Long> callback) {
        // A null model or null ContentValues ends the call without invoking the callback; because
        // the default buildContentValues returns null, insert and insertOrUpdate write nothing
        // unless a subclass overrides it.
        if (model == null) {
            return;
        }
        ContentValues values = buildContentValues(model);
        if (values == null) {
            return;
        }
        ThreadCallback<Long> innerCallback = new ThreadCallback<Long>() {
            @Override
            public void onCompleted(Long result) {
                Logger.log("保存成功：%s", result);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        };
        getDatabaseAccess().insert(uri, values, innerCallback);
    }

    /**
     * 插入或更新数据库数据
     *
     * @param uri 数据库访问URI
     * @param model 插入更新数据
     * @param callback 插入更新数据后回调
     */
    protected void insertOrUpdate(final Uri uri, final BaseModel model, final ThreadCallback<Long> callback) {
        if (model == null) {
            return;
        }
        ContentValues values = buildContentValues(model);
        if (values == null) {
            return;
        }
        ThreadCallback<Long> innerCallback = new ThreadCallback<Long>() {
            @Override
            public void onCompleted(Long result) {
                Logger.log("保存成功：%s", result);
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        };
        // update runs with the current selection and inserts the values itself when no row
        // matches.
        getDatabaseAccess().update(uri, values, selection, selectionArgs, innerCallback);
    }

    /**
     * 加载数据
     *
     * @param uri 数据库访问URI，为空时以selection作为SQL语句查询
     * @param listener
     *            页面加载监听
     */
    protected void loadData(Uri uri, ILoadPageEventListener listener) {
        // Guards against overlapping loads: a call made while a query is still pending returns at
        // once, and its listener gets no events. The flag is set before dispatch and cleared only
        // in markLoadFinished.
        if (dataLoading) {
            return;
        }
        dataLoading = true;
        if (isAsync()) {
            loadDataAsync(uri, listener);
        } else {
            loadDataSync(uri, listener);
        }
    }

    /**
     * 同步查询数据库
     *
     * @param url 数据库访问URI
     * @return 查询游标
     */
    protected Cursor syncQuery(Uri url) {
        // Runs on the calling thread and ignores the loading flags; the caller owns the returned
        // cursor and must close it.
        return getDatabaseAccess().syncQuery(url, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * 处理数据加载结束
     */
    private void markLoadFinished() {
        // Every finished load ends with haveMore false, whether it succeeded or not, so database
        // results are treated as a single page. dataReloading is reset so that the next plain
        // loadData does not clear data.
        haveMore = false;
        dataLoading = false;
        dataLoaded = true;
        dataReloading = false;
    }

    /**
     * 异步加载数据
     *
     * @param uri 数据库访问URI，为空时以selection作为SQL语句查询
     * @param listener
     *            页面加载监听
     */
    private void loadDataAsync(final Uri uri, final ILoadPageEventListener listener) {
        if (listener != null) {
            listener.onBefore();
        }
        ThreadCallback<Cursor> innerCallback = new ThreadCallback<Cursor>() {
            @Override
            public void onCompleted(Cursor result) {
                try {
                    if (result == null) {
                        markLoadFinished();
                        if (listener != null) {
                            listener.onFailure(new NullPointerException("获取了空游标"), -200, null, -1, null);
                        }
                        return;
                    }
                    // Clearing waits until a cursor has arrived, so a reload whose query returns
                    // null keeps the previous data.
                    if (dataReloading) {
                        clearAllData();
                    }
                    parseCursorData(result);
                    markLoadFinished();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } finally {
                    // The cursor is closed here on every path, which is why parseCursorData must
                    // neither close it nor keep it.
                    if (result != null) {
                        result.close();
                    }
                }
            }
        };
        // Without a URI, the selection string itself is run as SQL with selectionArgs bound, and
        // projection and sortOrder are not used.
        if (uri != null) {
            getDatabaseAccess().query(uri, projection, selection, selectionArgs, sortOrder, innerCallback);
        } else {
            getDatabaseAccess().sqlQuery(selection, selectionArgs, innerCallback);
        }
    }

    /**
     * 同步加载数据
     *
     * @param uri 数据库访问URI，为空时以selection作为SQL语句查询
     * @param listener
     *            页面加载监听
     */
    private void loadDataSync(Uri uri, ILoadPageEventListener listener) {
        if (listener != null) {
            listener.onBefore();
        }
        // Unlike the async path, old data is cleared before querying, so a synchronous reload that
        // gets a null cursor leaves the provider empty.
        if (dataReloading) {
            clearAllData();
        }
        Cursor cursor = null;
        try {
            if (uri != null) {
                cursor = getDatabaseAccess().syncQuery(uri, projection, selection, selectionArgs, sortOrder);
            } else {
                cursor = getDatabaseAccess().syncSqlQuery(selection, selectionArgs);
            }
            if (cursor == null) {
                markLoadFinished();
                if (listener != null) {
                    listener.onFailure(new NullPointerException("获取了空游标"), -200, null, -1, null);
                }
                return;
            }
            parseCursorData(cursor);
            markLoadFinished();
            if (listener != null) {
                listener.onSuccess();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 构造更新数据库参数
     *
     * @param object 需要更新的数据
     * @return 更新参数
     */
    protected ContentValues buildContentValues(BaseModel object) {
        return null;
    }

    /**
     * 是否执行异步加载
     *
     * @return true异步加载数据，false同步加载数据
     */
    protected boolean isAsync() {
        return true;
    }

    /**
     * {@link DatabaseDataProvider} 引用的 {@link BaseDatabaseAccess}
     *
     * @return 数据库访问类
     */
    protected abstract BaseDatabaseAccess getDatabaseAccess();

    /**
     * 解析游标数据，游标由调用方关闭
     *
     * @param cursor 查询游标
     */
    protected abstract void parseCursorData(Cursor cursor);
}
