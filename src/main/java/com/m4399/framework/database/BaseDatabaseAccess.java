package com.m4399.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.manager.threadpool.ThreadPoolManager;

import common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseDatabaseAccess {
    /**
     * Built from the table names after initTables: a path that is exactly one table name matches
     * with code 0, and anything else, such as a URI with a row id, is NO_MATCH.
     */
    protected UriMatcher mUriMatcher;
    /**
     * Lazily created map from table name to its write pool; clear() sets it to null and the next
     * write rebuilds it.
     */
    private ConcurrentHashMap<String, WriteDbThreadPool> writeThreadPools;

    /**
     * 写队列
     */
    private synchronized WriteDbThreadPool getWriteThreadPool(Uri uri) {
        // A null uri or Uri.EMPTY uses the shared "defaultKey" pool. Synchronized so two threads
        // asking for the same table cannot each create and store a pool.
        String key = "defaultKey";
        if (uri != null && !uri.equals(Uri.EMPTY)) {
            key = getTableNameFromUri(uri);
        }
        WriteDbThreadPool pool = null;
        if (writeThreadPools == null) {
            writeThreadPools = new ConcurrentHashMap<>();
        } else {
            pool = writeThreadPools.get(key);
        }
        if (pool == null) {
            pool = new WriteDbThreadPool();
            writeThreadPools.put(key, pool);
        }
        return pool;
    }

    protected SQLiteOpenHelper mOpenHelper;

    /**
     * Filled by the subclass in initTables; its order is the index order of getTable and the order
     * in which tables are created, upgraded and dropped.
     */
    protected ArrayList<BaseDBTable> mTables;

    protected BaseDatabaseAccess() {
        mOpenHelper = null;
        mTables = new ArrayList<>();
        // mTables must exist before this call because subclasses add to it here; it runs before
        // any subclass field initializer or constructor body.
        initTables();

        // Must follow initTables, since the matcher is built from the table list.
        mUriMatcher = buildUriMatcher();
        // The file name is getDatabaseName() plus ".db", and the schema version comes from
        // getDatabaseVersion().
        mOpenHelper = new DatabaseHelper(BaseApplication.getApplication(), getDatabaseName() + ".db");
    }

    public Uri buidTableUri(String tableName) {
        return Uri.parse("content://" + getAuthority() + "/" + tableName);
    }

    /**
     * 释放所有资源：关闭写线程池和数据库
     */
    public void clear() {
        mUriMatcher = null;
        if (mTables != null) {
            mTables.clear();
        }

        // shutdownNow drops tasks still waiting in each pool, so queued inserts, updates and
        // deletes are not run.
        if (writeThreadPools != null) {
            for (ThreadPoolExecutor writeThreadPool : writeThreadPools.values()) {
                if (writeThreadPool != null) {
                    writeThreadPool.shutdownNow();
                }
            }
            writeThreadPools = null;
        }

        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
    }

    /**
     * Called from DatabaseHelper.onCreate when the database file is new; each table creates itself
     * in list order.
     */
    protected void createTables(SQLiteDatabase db) {
        ArrayList<BaseDBTable> tables = getTables();
        for (BaseDBTable table : tables) {
            table.createTable(db);
        }
    }

    /**
     * 删除，将采用WriteThreadPool
     */
    public void delete(final Uri uri, final String selection,
                       final String[] selectionArgs,
                       final ThreadCallback<Integer> callback) {
        // A null uri is only logged; the task then resolves an empty table name and runs on the
        // "defaultKey" pool.
        if (uri == null) {
            Logger.info("uri==null,delete");
        }
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                String tableName = getTableNameFromUri(uri);

                SqlSelection sqlSelection = buildSelection(uri, selection, selectionArgs);
                try {
                    final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    int result = db.delete(tableName, sqlSelection.getSelection(), sqlSelection.getParameters());
                    // Receives the number of deleted rows; if anything throws, the callback is not
                    // called and the error is only logged.
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (Throwable e) {
                    Logger.error(e, "");
                    logException(e);
                }
            }

        };
        WriteDbThreadPool pool = getWriteThreadPool(uri);
        pool.execute(task);
    }

    /**
     * Hands each table the old version so it can migrate itself; DatabaseHelper.onUpgrade calls
     * the subclass onUpgrade, not this method.
     */
    protected void doUpgrade(SQLiteDatabase db, int oldVersion) {
        ArrayList<BaseDBTable> tables = getTables();
        for (BaseDBTable table : tables) {
            table.upgradeTable(db, oldVersion);
        }
    }

    protected void dropTables(SQLiteDatabase db) {
        ArrayList<BaseDBTable> tables = getTables();
        for (BaseDBTable table : tables) {
            table.dropTable(db);
        }
    }

    public void execRawSQL(Uri uri, final String sql) {
        // A null uri or empty SQL returns without queuing anything; only SQLException is caught
        // inside the task.
        if (uri == null || TextUtils.isEmpty(sql)) return;
        WriteDbThreadPool pool = getWriteThreadPool(uri);
        pool.execute(new WriteThreadTask() {
            @Override
            public void run() {
                try {
                    final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    db.execSQL(sql);
                } catch (SQLException e) {
                    Logger.error(e, "");
                    logException(e);
                }
            }
        });
    }

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    /**
     * Used by both buidTableUri and the matcher, so a URI built with any other authority never
     * matches.
     */
    private String getAuthority() {
        return "4399" + getDatabaseName();
    }

    /**
     * 获取指定表
     */
    public BaseDBTable getTable(int i) {
        // Walks the list counting positions; an index below 0 or past the end returns null.
        int index = 0;
        for (BaseDBTable table : mTables) {
            if (index++ == i) {
                return table;
            }
        }
        return null;
    }

    public ArrayList<BaseDBTable> getTables() {
        return mTables;
    }

    /**
     * The callback gets the new row id, or -1 when SQLiteDatabase.insert fails; a thrown exception
     * is logged and skips the callback.
     */
    public void insert(final Uri uri, final ContentValues values,
                       final ThreadCallback<Long> callback) {
        if (uri == null) {
            Logger.info("uri==null,insert");
        }
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                try {
                    String tableName = getTableNameFromUri(uri);

                    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    long result = db.insert(tableName, null, values);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (Exception e) {
                    Logger.error(e, "");
                    logException(e);
                }
            }

        };
        WriteDbThreadPool pool = getWriteThreadPool(uri);
        pool.execute(task);
    }

    public void query(final Uri contentUri, final String[] projection,
                      final String selection, final String[] selectionArgs,
                      final String sortOrder, final ThreadCallback<Cursor> callback) {

        // Runs on the shared ThreadPoolManager pool instead of a per-table write pool.
        ReadThreadTask task = new ReadThreadTask() {
            @Override
            public void run() {
                // A null uri returns without calling the callback.
                if (contentUri == null) {
                    return;
                }
                if (callback != null) {
                    Cursor cursor = null;
                    try {
                        cursor = syncQuery(
                                contentUri, projection, selection, selectionArgs, sortOrder);
                        // The cursor is closed in finally as soon as onCompleted returns, so the
                        // callback must read it there and not keep it; an unknown URI throws
                        // inside syncQuery and is logged here.
                        callback.onCompleted(cursor);
                    } catch (Exception e) {
                        Logger.error(e, "");
                        logException(e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(task);
    }

    public void sqlQuery(final String sql, final String[] selectionArgs, final ThreadCallback<Cursor> resultCallback) {

        // Queued on the "defaultKey" write pool, not a table pool, even though it runs rawQuery.
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                    cursor = db.rawQuery(sql, selectionArgs);

                } catch (Exception e) {
                    Logger.error(e, "");
                    logException(e);
                }
                // A failed query still calls the callback, with a null cursor; the cursor is
                // closed after the callback or at once when there is no callback.
                if (resultCallback != null) {
                    try {
                        resultCallback.onCompleted(cursor);
                    } catch (Exception e) {
                        Logger.error(e, "");
                        logException(e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        WriteDbThreadPool pool = getWriteThreadPool(Uri.EMPTY);
        pool.execute(task);
    }

    /**
     * Runs on the caller's thread and hands the returned cursor to the caller, who must close it;
     * returns null if the query throws.
     */
    public Cursor syncQuery(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            Logger.info("uri==null,syncQuery");
        }

        // 判断 uri 是否合法
        if (mUriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            Logger.debug("querying unknown URI: %s", uri);
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Only table-level URIs pass the matcher, so there is no row id segment and buildSelection
        // adds no _id clause here.
        SqlSelection sqlSelection = buildSelection(uri, selection, selectionArgs);
        String tableName = getTableNameFromUri(uri);
        Cursor cursor = null;
        try {
            // 合法 uri 执行查询
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            String having = null;
            String groupBy = null;

            cursor = db.query(tableName, projection, sqlSelection.getSelection(),
                    sqlSelection.getParameters(), groupBy, having, sortOrder);
        } catch (Exception e) {
            Logger.error(e, "");
            logException(e);
        }
        return cursor;
    }

    /**
     * Runs raw SQL on the caller's thread through the writable handle and returns the cursor for
     * the caller to close, or null after logging.
     */
    public Cursor syncSqlQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            cursor = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            Logger.error(e, "");
            logException(e);
        }
        return cursor;
    }

    /**
     * Acts as an upsert: the callback gets 0 when rows were updated, the new row id when nothing
     * matched and the insert succeeded, and -1 when the update threw.
     */
    public void update(final Uri uri, final ContentValues values,
                       final String selection, final String[] selectionArgs,
                       final ThreadCallback<Long> callback) {
        if (uri == null) Logger.info("uri==null,update");
        WriteThreadTask task = new WriteThreadTask() {
            @Override
            public void run() {
                String tableName = getTableNameFromUri(uri);
                SqlSelection sqlSelection = new SqlSelection();
                sqlSelection.appendClause(selection, selectionArgs);

                if (mUriMatcher.match(uri) == UriMatcher.NO_MATCH) {
                    String rowId = getRowIdFromUri(uri);
                    sqlSelection.appendClause("_id = ?", new String[]{rowId});
                }
                long result = -1;
                SQLiteDatabase db = null;
                //先update
                try {
                    db = mOpenHelper.getWritableDatabase();
                    result = db.update(tableName, values, sqlSelection.getSelection(), sqlSelection.getParameters());
                } catch (Exception e) {
                    Logger.error(e, "");
                    logException(e);
                }
                //如果result == 0，再insert
                if (result == 0 && db != null) {
                    long reuslt1 = db.insert(tableName, null, values);
                    if (reuslt1 > 0) {
                        result = reuslt1;
                    }
                } else if (result > 0) {
                    // 更新成功时回调0
                    result = 0;
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }
        };
        WriteDbThreadPool pool = getWriteThreadPool(uri);
        pool.execute(task);
    }

    protected void beforeOpenDatabase() {
    }

    /**
     * Every table is registered with code 0, so the matcher tells only whether a URI names a known
     * table, not which one.
     */
    private UriMatcher buildUriMatcher() {
        UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        ArrayList<BaseDBTable> tables = getTables();
        for (BaseDBTable table : tables) {
            mUriMatcher.addURI(getAuthority(), table.getTableName(), 0);
        }

        return mUriMatcher;
    }

    /**
     * 取uri的第二段路径作为行id，没有则返回空字符串
     */
    private String getRowIdFromUri(Uri uri) {
        String rowId = "";
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 1) {
            rowId = uri.getPathSegments().get(1);
        }

        return rowId;
    }

    /**
     * Starts from the caller's selection and adds "_id = ?" only when the URI has a row id
     * segment.
     */
    private SqlSelection buildSelection(Uri uri, String selection,
                                        String[] selectionArgs) {
        SqlSelection sqlSelection = new SqlSelection();
        sqlSelection.appendClause(selection, selectionArgs);
        String rowId = getRowIdFromUri(uri);
        if (!TextUtils.isEmpty(rowId)) {
            sqlSelection.appendClause("_id = ?", new String[]{rowId});
        }
        return sqlSelection;
    }

    protected abstract void initTables();

    /**
     * Runs on the caller's thread; returns the row id, -1 from SQLiteDatabase.insert on failure,
     * or 0 if an exception was thrown and logged.
     */
    public long insert(Uri uri, ContentValues values) {
        if (uri == null) {
            Logger.info("uri==null,insert");
        }
        String tableName = getTableNameFromUri(uri);
        long result = 0;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            result = db.insert(tableName, null, values);
        } catch (Exception e) {
            Logger.error(e, "");
            logException(e);
        }

        return result;
    }

    /**
     * Takes the first path segment as the table name, logging the uri on each call; a null uri
     * gives "".
     */
    private String getTableNameFromUri(Uri uri) {
        String tableName = "";
        if (uri != null) {
            Logger.info("uri=" + uri.toString());
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments != null) {
                tableName = pathSegments.get(0);
            }
        } else {
            Logger.info("uri=null" + this.toString());
        }
        return tableName;
    }

    /**
     * Like the shorter async query but also passes groupBy and having; the cursor is likewise
     * closed once the callback returns.
     */
    public void query(final Uri contentUri, final String[] projection,
                      final String selection, final String[] selectionArgs,
                      final String groupBy, final String having,
                      final String sortOrder, final ThreadCallback<Cursor> callback) {

        ReadThreadTask task = new ReadThreadTask() {
            @Override
            public void run() {
                if (contentUri == null) {
                    return;
                }
                if (callback != null) {
                    Cursor cursor = null;
                    try {
                        cursor = syncQuery(
                                contentUri, projection, selection, selectionArgs, groupBy, having, sortOrder);
                        callback.onCompleted(cursor);
                    } catch (Exception e) {
                        Logger.error(e, "");
                        logException(e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(task);
    }

    /**
     * An unknown URI throws IllegalArgumentException before any database access; later failures
     * are logged and give null.
     */
    public Cursor syncQuery(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String groupBy, String having,
                            String sortOrder) {
        if (uri == null) {
            Logger.info("uri==null,syncQuery");
        }

        // 判断 uri 是否合法
        if (mUriMatcher.match(uri) == UriMatcher.NO_MATCH) {
            Logger.debug("querying unknown URI: %s", uri);
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SqlSelection sqlSelection = buildSelection(uri, selection, selectionArgs);
        String tableName = getTableNameFromUri(uri);
        Cursor cursor = null;
        try {
            // 合法 uri 执行查询
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            cursor = db.query(tableName, projection, sqlSelection.getSelection(),
                    sqlSelection.getParameters(), groupBy, having, sortOrder);
        } catch (Exception e) {
            Logger.error(e, "");
            logException(e);
        }
        return cursor;
    }

    /**
     * Called from DatabaseHelper.onUpgrade when the stored version is below getDatabaseVersion();
     * a subclass may call doUpgrade here to let each table migrate.
     */
    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
                                      int newVersion);

    /**
     * Hook for subclasses to record failures; the access methods pass each error they catch here
     * after logging it.
     */
    protected void logException(Throwable e) {
    }

    /**
     * Keeps the SQLiteOpenHelper writable handling and adds a separately opened read-only
     * connection for getReadableDatabase.
     */
    protected class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Read-only connection cached after the first successful open, until close().
         */
        private SQLiteDatabase readDatabase;
        private String databaseName;

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, getDatabaseVersion());
            databaseName = name;
        }

        @Override
        public synchronized void close() {
            // Closes the writable database through super, then the read-only one, so the next
            // getReadableDatabase opens a new connection.
            super.close();
            if (readDatabase != null && readDatabase.isOpen()) {
                readDatabase.close();
            }
            readDatabase = null;
        }

        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            String SQLiteWarningText = "DatabaseHelper Couldn't open %s for writing (will try read-only):";
            // Runs the subclass hook on every call, including those answered from the cache.
            beforeOpenDatabase();

            if (readDatabase != null) {
                return readDatabase;
            }

            try {
                // Opening for write first lets SQLiteOpenHelper create or upgrade the file; if
                // that fails, the read-only open below may still work on an existing file.
                getWritableDatabase();
            } catch (SQLiteException e) {
                Logger.warn(e, String.format(SQLiteWarningText, databaseName));
            }

            // The helper was given a bare name, so the file lives in the application's database
            // directory.
            String path = BaseApplication.getApplication().getDatabasePath(databaseName).getPath();
            readDatabase = SQLiteDatabase.openDatabase(
                    path, null, SQLiteDatabase.OPEN_READONLY);

            // A read-only handle cannot be migrated, so a stored version other than
            // getDatabaseVersion() throws.
            if (readDatabase.getVersion() != getDatabaseVersion()) {
                throw new SQLiteException("Can't upgrade read-only database from version " +
                        readDatabase.getVersion() + " to " + getDatabaseVersion() + ": " + path);
            }

            onOpen(readDatabase);
            return readDatabase;
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            // Runs the hook before delegating, so a subclass can prepare before each open.
            beforeOpenDatabase();
            return super.getWritableDatabase();
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one.
        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.debug("create the new database...");
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.debug("update the database...oldVersion=%d,newVersion=%d", oldVersion, newVersion);
            // Forwards both versions to the outer class's abstract onUpgrade.
            BaseDatabaseAccess.this.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
