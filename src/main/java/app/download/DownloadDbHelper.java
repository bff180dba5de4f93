/*
 * Converts download tasks to and from rows of the download table behind DownloadDatabase, and
 * works out where a task's file is saved. createDownloadTask builds an unsaved DownloadTask from a
 * model and a config, insertDownloadInfo writes it as a new row, and the two updateInfo methods
 * write changed fields back through the task's own URI. loadDatabaseDownloads reads every row back
 * through createInfoFromCursor, and saveOldDownldInfo copies one row from a caller's cursor into
 * the table and returns a matching task. The static synchronized methods all share the lock on
 * DownloadDbHelper.class.
 */
package app.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.download.database.DownloadDatabase;
import common.log.Logger;

/**
 * Holds no instance state. Because createInfoFromCursor, getStringColumn, insertDownloadInfo and
 * both updateInfo methods lock the same class object, a row being read into a task cannot
 * interleave with an insert or update made through those methods.
 */
public class DownloadDbHelper {

    /**
     * Builds a DownloadTask from the cursor's current row. Every column read through the helpers
     * must exist, or getColumnIndexOrThrow throws.
     */
    static synchronized DownloadTask createInfoFromCursor(Cursor cursor) {
        DownloadTask downloadInfo = new DownloadTask();
        // Every field is set between beginInitial and endInitial; a new column read here belongs
        // inside that bracket with the others.
        downloadInfo.beginInitial();
        downloadInfo.setId(getLongColumn(cursor, "_id"));
        downloadInfo.setDownloadUrl(getStringColumn(cursor, downloadInfo.getDownloadUrl(),
                "url"));
        downloadInfo.setAutoInstall(getBooleanColumn(cursor, "auto_install"));

        downloadInfo.setFileName(getStringColumn(cursor, downloadInfo.getFileName(),
                "path"));
        downloadInfo.setMimeType(getStringColumn(cursor, downloadInfo.getMimeType(),
                "mimetype"));
        downloadInfo.setVisibility(getIntColumn(cursor, "visibility"));

        downloadInfo.setStatus(getIntColumn(cursor, "status"), false);
        // A row stored with status 15 is loaded as status 14, so no task read back from the
        // database starts in state 15. The insert and update methods still write 15 if a task
        // holds it.
        if (downloadInfo.getStatus() == 15) {
            downloadInfo.setStatus(14, false);
        }

        downloadInfo.setStatSource(getIntColumn(cursor, "stat_source"));
        downloadInfo.setStatFlag(getStringColumn(cursor, downloadInfo.getStatFlag(),
                "stat_flag"));
        downloadInfo.setExtras(getStringColumn(cursor, "", "extra"));
        int source = getIntColumn(cursor, "source");
        downloadInfo.setIsPatch(getBooleanColumn(cursor, "patch"));
        downloadInfo.setDownloadMd5(getStringColumn(cursor, downloadInfo.getPackageName(),
                "md5"));
        downloadInfo.setIconUrl(getStringColumn(cursor, downloadInfo.getIconUrl(),
                "iconUrl"));

        downloadInfo.setLastMod(getLongColumn(cursor, "lastmod"));
        downloadInfo
                .setTotalBytes(getLongColumn(cursor, "total_bytes"));
        downloadInfo.setCurrentBytes(getLongColumn(cursor, "current_bytes"));
        downloadInfo.setAppName(getStringColumn(cursor,
                downloadInfo.getAppName(), "title"));
        downloadInfo.setDescription(getStringColumn(cursor,
                downloadInfo.getDescription(), "description"));
        downloadInfo.setSource(source);
        downloadInfo.setPackageName(getStringColumn(cursor,
                downloadInfo.getPackageName(), "packagename"));
        downloadInfo.setHeaderETag(getStringColumn(cursor,
                downloadInfo.getHeaderETag(), "etag"));

        downloadInfo.setCreateDate(getLongColumn(cursor, "createdate"));
        downloadInfo.setPriority(getIntColumn(cursor, "priority"));
        downloadInfo.setStorageType(getIntColumn(cursor, "storage"));
        downloadInfo.setHost(getStringColumn(cursor, downloadInfo.getHost(), "host"));
        // the column stores 0 for Wi-Fi-only downloads
        int onlyWifiValue = getIntColumn(cursor, "wifi_download");
        // Read back inverted: a stored 0 gives onlyWifi true, and any other value, 1 included,
        // gives false.
        downloadInfo.setOnlyWifi(onlyWifiValue == 0);
        downloadInfo.endInitial();

        return downloadInfo;
    }

    private static Integer getIntColumn(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so a missing column aborts the whole row instead of yielding a default.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Returns null when info is null; otherwise the directory comes from the task's storage type
     * and the subpath from its source kind.
     */
    public static File buildDownloadPath(DownloadTask info) {
        String sdPath;
        int storageType;
        File saveFile = null;
        if (info != null) {
            storageType = info.getStorageType();
            switch (storageType) {
                // Storage type 0 uses the app cache path, and only this case gets
                // chmodAppCacheFile after the File is built.
                case 0:
                    sdPath = StorageManager.getAppCachePath();
                    break;
                case 1:
                case 2:
                    // Types 1 and 2 use the app-specific external files directory only when
                    // external storage is mounted and the task's extra
                    // "download.file.permission.deny" is true; in every other case they fall back
                    // to StorageManager.getAppPath().
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                            && info.getExtra("download.file.permission.deny", false)) {
                        try {
                            sdPath = BaseApplication.getApplication()
                                    .getExternalFilesDir(null).getAbsolutePath();
                        } catch (Exception e) {
                            sdPath = StorageManager.getAppPath();
                        }
                    } else {
                        sdPath = StorageManager.getAppPath();
                    }
                    break;
                default:
                    // An unknown storage type passes an empty base path to createLivestrongPath.
                    sdPath = "";
                    break;
            }

            // The same base path and source kind always give the same File, so two tasks with
            // equal storage type and source share a directory.
            String path = StorageManager.createLivestrongPath(sdPath,
                    SourcePathHelper.getPathBySourcekind(info.getSource()),
                    0);
            saveFile = new File(path);
            if (storageType == 0) {
                FileUtils.chmodAppCacheFile(saveFile);
            }
        }
        return saveFile;
    }

    private static Long getLongColumn(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    private static synchronized String getStringColumn(Cursor cursor, String current,
                                                       String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static boolean getBooleanColumn(Cursor cursor, String column) {
        // Any stored value above 0 reads as true. ContentValues stores a boolean as 1 or 0, so a
        // flag written by the insert and update methods reads back unchanged.
        return cursor.getShort(cursor.getColumnIndexOrThrow(column)) > 0;
    }

    /**
     * Gives "written/total" using two different formatters, one for each side. When totalBytes is
     * 0 the result is an empty string whatever writtenBytes holds, e.g. (500, 0) gives "".
     */
    public static String calculateRemainBytes(long writtenBytes, long totalBytes) {
        String sizeTotal = StringUtils.formatByteSize(totalBytes);
        String sizeWritten = StringUtils.formatByteSizeWithTowScale(writtenBytes);
        String remain;
        if (totalBytes != 0) {
            remain = sizeWritten + "/" + sizeTotal;
        } else {
            remain = "";
        }
        return remain;
    }

    public static DownloadTask createDownloadTask(DownloadBasicInfo downloadModel,
                                                  DownloadConfig config) {
        DownloadTask info = null;
        // Returns null if either argument is null, and nothing is touched.
        if (downloadModel == null || config == null) {
            return info;
        }
        info = new DownloadTask();
        info.setTotalBytes(downloadModel.getDownloadSize());
        info.setPackageName(downloadModel.getPackageName());
        if (!TextUtils.isEmpty(downloadModel.getAppName())) {
            // Strips the characters : * ? \ < / from the name, so "A:B/C?" becomes "ABC". An empty
            // or null name leaves the task's default app name in place.
            String appName = downloadModel.getAppName().replaceAll("[:*?\\\\</]", "");
            info.setAppName(appName);
        }
        info.setIconUrl(downloadModel.getIconUrl());
        info.setStorageType(config.getStorageType());
        // createDate is taken at build time, not at insert time.
        info.setCreateDate(System.currentTimeMillis());
        info.setPriority(config.getDownloadPriority());
        info.setDownloadUrl(downloadModel.getDownloadUrl());
        info.setDownloadMd5(downloadModel.getDownloadMd5());
        info.setOnlyWifi(config.isOnlyWifi());
        // The optional interfaces are checked independently, so a model implementing several of
        // them contributes every matching field.
        if (downloadModel instanceof AppDownloadInfo) {
            info.setStatFlag(((AppDownloadInfo) downloadModel).getStatFlag());
        }
        if (downloadModel instanceof PatchInfo) {
            info.setIsPatch(((PatchInfo) downloadModel).isPatch());
        }
        if (downloadModel instanceof VisibilityInfo) {
            info.setVisibility(((VisibilityInfo) downloadModel).getVisible());
        }
        if (downloadModel instanceof DownloadSourceProvider) {
            info.setSource(((DownloadSourceProvider) downloadModel).getDownloadSource());
        }
        //ppk extras
        if (downloadModel instanceof PPKModelProvider) {
            ObbModel ppkModel = ((PPKModelProvider) downloadModel).getPPKModel();
            if (ppkModel != null) {
                info.putExtra("download.ppk.json.key", ppkModel.getObbJson());
            }
        }
        //torrent extras
        if (downloadModel instanceof TorrentDownloadInfo) {
            TorrentDownloadInfo torrentModel = (TorrentDownloadInfo) downloadModel;
            // Only a positive implementation type overrides the task's default; 0 or a negative
            // value leaves it unchanged.
            if (torrentModel.getDownloadImplType() > 0) {
                info.setDownloadImplType(torrentModel.getDownloadImplType());
            }
            // The torrent id is put for every torrent model, even when the type check above
            // skipped the implementation type.
            info.putExtra("download.p2p.torrent.id", torrentModel.getTorrentId());
        }
        return info;
    }

    public static synchronized long insertDownloadInfo(DownloadTask downloadInfo) {
        // A null task returns -1 without touching the database.
        if (downloadInfo == null) {
            return -1;
        }
        // A task with a null or empty URL is rejected with an exception instead of being written.
        if (TextUtils.isEmpty(downloadInfo.getDownloadUrl())) {
            throw new IllegalArgumentException("URL should not be empty");
        }
        // path, host and extra are not written here. A fresh row gets them only when updateInfo
        // writes them.
        ContentValues values = new ContentValues();
        values.put("url", downloadInfo.getDownloadUrl());
        values.put("mimetype", downloadInfo.getMimeType());
        values.put("source", downloadInfo.getSource());
        values.put("visibility", downloadInfo.getVisibility());
        values.put("title", downloadInfo.getAppName());
        values.put("packagename", downloadInfo.getPackageName());
        values.put("md5", downloadInfo.getDownloadMd5());
        values.put("iconUrl", downloadInfo.getIconUrl());
        values.put("patch", downloadInfo.isPatch());
        values.put("description", downloadInfo.getDescription());
        values.put("stat_source", downloadInfo.getStatSource());
        values.put("stat_flag", downloadInfo.getStatFlag());
        values.put("status", downloadInfo.getStatus());
        values.put("current_bytes", downloadInfo.getCurrentBytes());
        values.put("total_bytes", downloadInfo.getTotalBytes());
        values.put("lastmod", downloadInfo.getLastMod());
        values.put("visibility", downloadInfo.getVisibility());
        values.put("etag", downloadInfo.getHeaderETag());
        values.put("createdate", downloadInfo.getCreateDate());
        values.put("priority", downloadInfo.getPriority());
        values.put("storage", downloadInfo.getStorageType());
        values.put("auto_install", downloadInfo.getAutoInstall());
        // Same inverted encoding as the read in createInfoFromCursor: onlyWifi true is stored as 0
        // and read back as true, so the flag survives a round trip.
        values.put("wifi_download", downloadInfo.isOnlyWifi() ? 0 : 1);
        // The result of DownloadDatabase.insert is returned unchanged.
        return DownloadDatabase.getInstance().insert(DownloadDatabase.DOWNLOAD_CONTENT_URI, values);
    }

    public static List<DownloadTask> loadDatabaseDownloads() {
        final List<DownloadTask> downloadInfos = new ArrayList<DownloadTask>();
        // A query with no projection, selection or order returns every column of every row, which
        // createInfoFromCursor needs because it reads columns with getColumnIndexOrThrow.
        final Cursor cursor = DownloadDatabase.getInstance().syncQuery(DownloadDatabase.DOWNLOAD_CONTENT_URI, null, null, null, null);
        try {
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop never
                // runs and an empty list is returned. A null cursor also gives an empty list.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final DownloadTask downloadInfo = createInfoFromCursor(cursor);
                    downloadInfos.add(downloadInfo);
                    cursor.moveToNext();
                }
            }
        } finally {
            // Closing in finally releases the cursor even when createInfoFromCursor throws for a
            // missing column; in that case the exception propagates and no partial list is
            // returned.
            if (cursor != null) {
                cursor.close();
            }
        }

        return downloadInfos;
    }

    public static DownloadTask saveOldDownldInfo(Cursor cursor, String cacheLivePath, ThreadCallback callback) {
        if (cursor == null) {
            return null;
        }
        DownloadTask info = null;

        // Reads from the caller's cursor at its current position, using getColumnIndex. The caller
        // is responsible for positioning the cursor on a row.
        String packageName = cursor.getString(cursor.getColumnIndex("packagename"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        String downloadUrl = cursor.getString(cursor.getColumnIndex("url"));
        String filePath = cursor.getString(cursor.getColumnIndex("path"));
        // The row is skipped, and null returned, when its status is 6, its URL is empty, its
        // package name is empty or its package name equals cacheLivePath. Only rows passing all
        // four checks are copied.
        if (status != 6 && !TextUtils.isEmpty(downloadUrl)
                && !cacheLivePath.equals(packageName) && !TextUtils.isEmpty(packageName)) {
            String mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
            int source = cursor.getInt(cursor.getColumnIndex("source"));
            int visible = cursor.getInt(cursor.getColumnIndex("visibility"));
            String appName = cursor.getString(cursor.getColumnIndex("title"));
            String downloadMd5 = cursor.getString(cursor.getColumnIndex("md5"));
            String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));

            // Only a stored 1 counts as a patch here, whereas getBooleanColumn treats any positive
            // value as true.
            boolean isPatch = cursor.getInt(cursor.getColumnIndex("patch")) == 1;
            String description = cursor.getString(cursor.getColumnIndex("description"));
            int statSource = cursor.getInt(cursor.getColumnIndex("stat_source"));
            String statFlag = cursor.getString(cursor.getColumnIndex("stat_flag"));
            // Byte counts are read with getInt here, while createInfoFromCursor reads the same
            // columns with getLong.
            int currentBytes = cursor.getInt(cursor.getColumnIndex("current_bytes"));
            int totalBytes = cursor.getInt(cursor.getColumnIndex("total_bytes"));
            long lastMod = cursor.getLong(cursor.getColumnIndex("lastmod"));
            String eTag = cursor.getString(cursor.getColumnIndex("etag"));
            long createDate = cursor.getLong(cursor.getColumnIndex("createdate"));
            String host = cursor.getString(cursor.getColumnIndex("host"));
            int priority = cursor.getInt(cursor.getColumnIndex("priority"));

            ContentValues values = new ContentValues();
            values.put("url", downloadUrl);
            values.put("mimetype", mimeType);
            values.put("source", source);
            values.put("visibility", visible);
            values.put("title", appName);
            values.put("packagename", packageName);
            values.put("md5", downloadMd5);
            values.put("iconUrl", iconUrl);
            values.put("patch", isPatch);
            values.put("description", description);
            values.put("stat_source", statSource);
            values.put("stat_flag", statFlag);
            values.put("status", status);
            values.put("current_bytes", currentBytes);
            values.put("total_bytes", totalBytes);
            values.put("lastmod", lastMod);
            values.put("etag", eTag);
            values.put("createdate", createDate);
            values.put("host", host);
            values.put("priority", priority);
            // Copied rows always get storage type 1 and auto-install on, whatever the old row
            // held. The DownloadTask built below is given the same two values so it matches the
            // inserted row.
            values.put("storage", 1);
            values.put("auto_install", true);
            values.put("path", filePath);
            // The insert is handed the caller's callback, and the task below is built right after
            // without using its result, so the returned task never has an id set.
            DownloadDatabase.getInstance().insert(DownloadDatabase.DOWNLOAD_CONTENT_URI, values, callback);
            info = new DownloadTask();
            info.beginInitial();
            // The task mirrors the ContentValues written above field for field, with host as the
            // exception: it is stored in the row but not set on the task.
            info.setDownloadUrl(downloadUrl);
            info.setMimeType(mimeType);
            info.setSource(source);
            info.setVisibility(visible);
            info.setAppName(appName);
            info.setPackageName(packageName);
            info.setDownloadMd5(downloadMd5);
            info.setIconUrl(iconUrl);
            info.setIsPatch(isPatch);
            info.setDescription(description);
            info.setStatSource(statSource);
            info.setStatFlag(statFlag);
            info.setStatus(status, false);
            info.setCurrentBytes(currentBytes);
            info.setTotalBytes(totalBytes);
            info.setLastMod(lastMod);
            info.setHeaderETag(eTag);
            info.setCreateDate(createDate);
            info.setPriority(priority);
            info.setStorageType(1);
            info.setAutoInstall(true);
            info.setFileName(filePath);
            info.endInitial();

        }
        return info;
    }

    public static synchronized void updateInfo(DownloadTask downloadInfo) {
        // A cancelled task (status 6) has had its row deleted, and the update would insert it again.
        if (downloadInfo == null || downloadInfo.getStatus() == 6) {
            return;
        }
        // Writes a fixed set of columns to the row at the task's own URI with no selection. title,
        // packagename, md5, source, createdate and the statistics columns are never changed by
        // this method.
        ContentValues values = new ContentValues();
        values.put("path", downloadInfo.getFileName());
        values.put("etag", downloadInfo.getHeaderETag());
        values.put("mimetype", downloadInfo.getMimeType());
        values.put("status", downloadInfo.getStatus());
        values.put("current_bytes", downloadInfo.getCurrentBytes());
        values.put("total_bytes", downloadInfo.getTotalBytes());
        values.put("lastmod", downloadInfo.getLastMod());
        values.put("visibility", downloadInfo.getVisibility());
        values.put("host", downloadInfo.getHost());
        values.put("url", downloadInfo.getDownloadUrl());
        values.put("priority", downloadInfo.getPriority());
        values.put("storage", downloadInfo.getStorageType());
        JSONObject jsonObject = downloadInfo.getExtras();
        // Extras are written only when present. If serialising them throws, the error is logged
        // and the extra column keeps its stored value while the other columns are still updated.
        if (jsonObject != null) {
            try {
                values.put("extra", jsonObject.toString());
            } catch (Exception e) {
                Logger.log(e.toString());
            }
        }
        values.put("auto_install", downloadInfo.getAutoInstall());
        values.put("auto_install", downloadInfo.getAutoInstall());
        values.put("wifi_download", downloadInfo.isOnlyWifi() ? 0 : 1);
        DownloadDatabase.getInstance().update(downloadInfo.getDownloadsUri(),
                values, null, null, null);

    }

    public static synchronized void updateInfo(DownloadTask downloadInfo, String... columnArray) {
        // Returns without writing when the task is null, is cancelled or no column names are
        // given.
        if (downloadInfo == null || downloadInfo.getStatus() == 6 || columnArray == null || columnArray.length == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        // Each name picks one getter, so only the listed columns change. A name given twice writes
        // the same key twice, and a name not in the switch is skipped.
        for (String column : columnArray) {
            switch (column) {
                case "path":
                    values.put(column, downloadInfo.getFileName());
                    break;
                case "etag":
                    values.put(column, downloadInfo.getHeaderETag());
                    break;
                case "mimetype":
                    values.put(column, downloadInfo.getMimeType());
                    break;
                case "status":
                    values.put(column, downloadInfo.getStatus());
                    break;
                case "current_bytes":
                    values.put(column, downloadInfo.getCurrentBytes());
                    break;
                case "total_bytes":
                    values.put(column, downloadInfo.getTotalBytes());
                    break;
                case "lastmod":
                    values.put(column, downloadInfo.getLastMod());
                    break;
                case "visibility":
                    values.put(column, downloadInfo.getVisibility());
                    break;
                case "host":
                    values.put(column, downloadInfo.getHost());
                    break;
                case "url":
                    values.put(column, downloadInfo.getDownloadUrl());
                    break;
                case "priority":
                    values.put(column, downloadInfo.getPriority());
                    break;
                case "storage":
                    values.put(column, downloadInfo.getStorageType());
                    break;
                case "extra":
                    // As in the full update, null extras add nothing and a serialisation error
                    // only logs, so asking for "extra" alone may leave no values to write.
                    JSONObject jsonObject = downloadInfo.getExtras();
                    if (jsonObject != null) {
                        try {
                            values.put(column, jsonObject.toString());
                        } catch (Exception e) {
                            Logger.log(e.toString());
                        }
                    }
                    break;
                case "auto_install":
                    values.put(column, downloadInfo.getAutoInstall());
                    break;
                case "wifi_download":
                    values.put(column, downloadInfo.isOnlyWifi() ? 0 : 1);
                    break;
            }

        }
        // Targets the same per-task URI as the full update, so the row identity comes from the
        // task, not from any listed column.
        DownloadDatabase.getInstance().update(downloadInfo.getDownloadsUri(),
                values, null, null, null);
    }
}
