/*
 * Holds the state of one download: URL, sizes, status, file paths, optional OBB items and a JSON
 * bag of extras. It also tells registered listeners when that state changes. Setting the status or
 * the current byte count raises events. Progress events are throttled, drive a rolling speed
 * estimate and save the task to the database each time progress grows by 1%. Listeners are always
 * called on the main thread; events raised elsewhere are posted there through a Handler. Events
 * are dropped between beginInitial and endInitial. The extras hold the downloader type, a failure
 * counter and the OBB JSON, and most writes to them also save the task.
 */
package app.download;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.melsatia.ResponseHandler;
import app.download.database.DownloadDatabase;
import app.download.log.DownloadLogger;

/**
 * 表示一个下载任务
 */

public class DownloadTask implements DownloadBasicInfo, PPKModelProvider, Comparable<DownloadTask> {
    private String headerETag = "";
    private boolean onlyWifi = true;

    private long id;
    private long totalBytes;
    private long currentBytes;
    private long lastModified;
    private int retryAfter;
    private int numFailed;

    private String headerContentLocation;
    private String packageName;
    private String appName = "temp";
    /**
     * The default status 1 is one of the codes isRuningTask treats as running.
     */
    private int status = 1;
    private boolean autoInstall = true;
    private boolean patch = false;
    private String fileName = "";
    private String mimeType;
    private String downloadUrl;
    private String host;
    private ObbModel obbModel;
    private String downloadMd5;
    private String iconUrl;
    private boolean initializing;
    private int priority = 0;
    private int source = 0;
    private int statSource;
    private String statFlag;
    private int visibility = 1;

    private long createDate;
    private String description;
    private int storageType = 1;
    private int slientInstallFailCount = 0;
    private String downloadSpeed = "0B/S";
    /**
     * Maps a sample time in milliseconds to currentBytes at that time; updateSpeed treats index 0
     * as the start of its roughly five-second window.
     */
    private ArrayMap<Long, Long> speedSamples = new ArrayMap<Long, Long>();
    /**
     * Together with speedBaseBytes this marks the start of the interval used for highSpeed and
     * lowSpeed; both being zero means no interval has started yet.
     */
    private long speedStartTime;
    private long speedBaseBytes;
    /**
     * Both progress markers are in thousandths (0 to 1000), the unit getThousandProgressNumber
     * returns.
     */
    private int lastNotifiedProgress;
    private int lastSavedProgress;
    /**
     * High and low are average bytes per second over an interval and stay 0 until updateSpeed has
     * measured one.
     */
    private long highSpeed = 0;
    private long lowSpeed = 0;
    private JSONObject extras;
    private Cancellable cancelListener;

    /**
     * Held weakly, so getDownloadResponseHandler returns null once the handler has been collected.
     */
    private WeakReference<ResponseHandler> downloadResponseHandlerRef;
    private HashSet<DownloadChangeListener> downloadChangedListeners = new HashSet<DownloadChangeListener>();

    private Handler mainHandler;

    public DownloadTask() {
        downloadChangedListeners = new HashSet<DownloadChangeListener>();
        extras = new JSONObject();
        // The looper is given explicitly, so a task can be constructed on any thread and still
        // post events to the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取下载百分比进度
     */
    private float computeProgressPercent() {
        float progress = 0;
        // Progress stays 0 until both currentBytes and totalBytes are above zero.
        if (currentBytes > 0 && totalBytes > 0) {
            // Example: 512 of 2048 bytes gives 25.0.
            progress = (float) ((double) currentBytes * 1.0 / (double) totalBytes * 100);
        }
        return progress;
    }

    /**
     * 添加状态变化监听器
     *
     * @param listener 监听器
     */
    public void addDownloadChangedListener(DownloadChangeListener listener) {
        // The set's own monitor guards it; dispatchDownloadEvent takes a snapshot under the same
        // lock.
        synchronized (downloadChangedListeners) {
            if (listener != null && !downloadChangedListeners.contains(listener)) {
                downloadChangedListeners.add(listener);
            }
        }
    }

    /**
     * 增加失败次数
     */
    public void addNumFailed() {
        numFailed++;
    }

    /**
     * 任务关联的文件是否都存在
     *
     * @return 是否都存在
     */
    public boolean allFileExists() {
        boolean success;
        success = new File(fileName).exists();
        if (!success) {
            return false;
        }
        ObbModel model = getPPKModel();
        if (model != null) {
            // Every OBB item needs a non-empty path to an existing file; the first missing one
            // ends the loop with false. With no OBB items, the result is just whether the main
            // file exists.
            for (ObbModel.ObbItem obb : model.getObbs()) {
                boolean exist = false;
                if (success && !TextUtils.isEmpty(obb.getFilePath()) && new File(obb.getFilePath()).exists()) {
                    exist = true;
                }
                success = exist;
                if (!success) {
                    break;
                }
            }
        }
        return success;
    }

    /**
     * 开始初始化，期间不通知变化
     */
    public void beginInitial() {
        initializing = true;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Both the cancel listener and the response handler are told, when present; either may be
        // absent.
        if (cancelListener != null) {
            cancelListener.cancel();
        }
        ResponseHandler handler = getDownloadResponseHandler();
        if (handler != null) {
            handler.cancel();
        }
    }

    /**
     * 当下载失败超过一定次数后，调用方法切换下载模式
     */
    public void changeImplIfNeed() {
        // The counter lives in the extras, so it is stored with the task.
        Integer times = (Integer) getExtra("download.failure.times");
        if (times == null) {
            times = 0;
        }
        // The switch happens on the fifth call; the counter is then reset to 0.
        times += 1;
        if (times > 4) {
            times = 0;
            // Type 1 switches to 0; any other type, including 0, switches to 1. Example: a stored
            // count of 4 becomes 5, so the count resets to 0 and the type flips.
            if (getDownloadImplType() == 1) {
                setDownloadImplType(0);
                DownloadLogger.writeDownloadInfo(this, "changeFrom", "ok");

            } else {
                setDownloadImplType(1);
                DownloadLogger.writeDownloadInfo(this, "changeFrom", "hc");
            }
        }
        // Saved on every call, not only when the type flips.
        putExtra("download.failure.times", times);
    }

    /**
     * 删除任务关联的文件
     *
     * @return 是否成功
     */
    public boolean deleteFiles() {
        // Every OBB file is still tried after a failure; the result is true only if the main file
        // and every OBB file were deleted.
        boolean isSuccess = FileUtils.deleteFile(fileName);
        if (getPPKModel() != null) {
            for (ObbModel.ObbItem obb : getPPKModel().getObbs()) {
                if (FileUtils.deleteFile(obb.getFilePath()) && isSuccess) {
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            }
        }
        return isSuccess;
    }

    /**
     * 结束下载初始化
     */
    public void endInitial() {
        initializing = false;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    public boolean getAutoInstall() {
        return autoInstall;
    }

    /**
     * 获取创建时间
     *
     * @return 创建时间
     */
    public long getCreateDate() {
        return createDate;
    }

    /**
     * 获取当前下载的文件byte数量
     *
     * @return bytes 已下载文件大小
     */
    public long getCurrentBytes() {
        return currentBytes;
    }

    /**
     * 获取下载的描述
     *
     * @return 下载描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 获取下载实现类型，未设置时根据已下载文件和配置决定并保存
     */
    public int getDownloadImplType() {
        Integer type = (Integer) getExtra("download.impl.type");
        if (type == null) {
            // Type 0 is picked when bytes were already written to an existing file and no
            // "download.tasks.key" extra is set. Otherwise type 1 is picked when the task has an
            // OBB model, and the configured default when it has none.
            if (getCurrentBytes() > 0 && new File(getFileName()).exists() && getExtra("download.tasks.key") == null) {
                type = 0;
            } else {
                if (getPPKModel() != null) {
                    type = 1;
                } else {
                    type = (Integer) Config.getValue(DownloadConfig2.DOWNLOAD_TYPE);
                }
            }
            // Storing the choice means later calls return it unchanged, even if the file or config
            // changes.
            setDownloadImplType(type);
        }
        return type;
    }

    @Override
    public String getDownloadMd5() {
        return downloadMd5;
    }

    public ResponseHandler getDownloadResponseHandler() {
        if (downloadResponseHandlerRef != null) {
            return downloadResponseHandlerRef.get();
        }
        return null;
    }

    @Override
    public long getDownloadSize() {
        return getTotalBytes();
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Uri getDownloadsUri() {
        // The task's row URI is the download content URI with the id appended.
        return ContentUris.withAppendedId(DownloadDatabase.DOWNLOAD_CONTENT_URI, id);
    }

    /**
     * 获取扩展字段
     */
    public <T> T getExtra(String key) {
        // The cast is unchecked, so a mismatched T fails at the caller's assignment; a missing key
        // or a JSONException gives null.
        if (extras.has(key)) {
            try {
                return (T) extras.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取扩展属性json
     */
    public JSONObject getExtras() {
        return extras;
    }

    /**
     * 获取已下载文件路径
     *
     * @return 已下载的文件路径
     */
    public String getFileName() {
        return fileName;
    }

    public String getHeaderContentLocation() {
        return headerContentLocation;
    }

    public String getHeaderETag() {
        return headerETag;
    }

    public long getHighSpeed() {
        return highSpeed;
    }

    @Deprecated
    public String getHost() {
        return host;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public long getLastMod() {
        return lastModified;
    }

    public long getLowSpeed() {
        return lowSpeed;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getNumFailed() {
        return numFailed;
    }

    @Override
    public ObbModel getPPKModel() {
        // The model is built once from the JSON array extra and cached, so later changes to that
        // extra do not reach it.
        JSONArray json = getExtra("download.ppk.json.key");
        if (json != null && obbModel == null) {
            obbModel = new ObbModel();
            obbModel.setObbJson(json);
        }
        return obbModel;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * 获取下载进度字符串
     *
     * @return 已下载百分比
     */
    public String getProgress() {

        // The percentage is truncated, so 99.9 shows as "99%".
        return (int) computeProgressPercent() + "%";
    }

    public int getRetryAfter() {
        return retryAfter;
    }

    public int getSlientInstallFail() {
        return slientInstallFailCount;
    }

    public int getSource() {
        return source;
    }

    public String getStatFlag() {
        return statFlag;
    }


    public int getStatSource() {
        return statSource;
    }

    /**
     * 获取下载状态
     *
     * @return 下载状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 返回存储类型
     *
     * @return 存储类型
     */
    public int getStorageType() {
        return storageType;
    }

    public int getThousandProgressNumber() {
        // Example: 25.37 percent gives 253.
        return (int) (computeProgressPercent() * 10);
    }

    /**
     * 返回须下载的byte数量
     *
     * @return 文件需下载byte数据
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * 是否为补丁下载
     */
    public boolean isPatch() {
        return patch;
    }

    /**
     * 下载是否为升级任务
     *
     * @return 是否为升级任务
     */
    public boolean isUpgrade() {
        Object result = getExtra("_upgrade");
        // Only a stored Boolean true counts; a missing key or any other value gives false.
        return Boolean.TRUE.equals(result);

    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * 是否为已完成的任务
     *
     * @return 是否已完成
     */
    public boolean isInstalledTask() {
        return status == 5 || status == 11;
    }

    /**
     * 是否仅使用wifi下载
     */
    public boolean isOnlyWifi() {
        return onlyWifi;
    }

    /**
     * 是否为正在运行的任务
     *
     * @return 是否正在运行
     */
    public boolean isRuningTask() {
        // Any of these status codes counts as running; everything else does not.
        return status == 0
                || status == 1
                || status == 2
                || status == 3
                || status == 8
                || status == 7
                || status == 19
                || status == 20
                || status == 12
                || status == 21
                || status == 9;
    }

    /**
     * 通知更新
     *
     * @param changeKind 修改类型
     */
    public void notifyDownloadChanged(DownloadChangeKind changeKind) {
        // Local listeners are dispatched before the manager is told.
        dispatchDownloadEvent(changeKind);
        DownloadManager.getInstance().postDownloadChanged(this, changeKind);
    }

    /**
     * 通知进度变化
     */
    public void notifyProgressChange() {
        final long now = System.currentTimeMillis();
        int brief = getThousandProgressNumber();
        long lastMod = getLastMod();
        long changeTime = now - lastMod;
        // An event fires when progress grew by at least one thousandth and more than 32 ms passed,
        // or on the first update (lastMod 0), or once 100 ms have passed. Example: 40 ms after the
        // last event with progress up 2 thousandths, it fires; at 20 ms it does not.
        if ((brief - lastNotifiedProgress >= 1 && changeTime > 32)
                || lastMod == 0
                || changeTime >= 100) {
            lastNotifiedProgress = brief;
            // Speed is sampled only on these throttled calls, so its resolution follows the event
            // rate.
            updateSpeed();
            setLastMod(now);
            dispatchDownloadEvent(DownloadChangeKind.Progess);
        }
        // The task is saved each time progress has grown by at least 10 thousandths (1%) since the
        // last save. Example: saved at 120 and now 130, it saves and the marker becomes 130.
        int delta = brief - lastSavedProgress;
        if (delta >= 10) {
            lastSavedProgress = brief;
            DownloadDbHelper.updateInfo(this);
        }
    }

    /**
     * 添加 额外键值信息
     */
    public synchronized <T> void putExtra(String key, T value) {
        // Always saves the task after storing the value.
        putExtra(key, value, true);
    }

    /**
     * 移除状态变化监听器
     *
     * @param listener 监听器
     */
    public void removeDownloadChangedListener(DownloadChangeListener listener) {
        synchronized (downloadChangedListeners) {
            if (listener != null && downloadChangedListeners.contains(listener)) {
                downloadChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Replaces every registered listener with this one; null leaves the set unchanged.
     */
    public void rmAddDownloadChangedListener(DownloadChangeListener listener) {
        synchronized (downloadChangedListeners) {
            if (listener != null) {
                downloadChangedListeners.clear();
                downloadChangedListeners.add(listener);
            }
        }
    }

    /**
     * 设置app名称
     *
     * @param appName 应用名称
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    /**
     * 设置取消监听
     */
    public void setCancelListener(Cancellable listener) {
        this.cancelListener = listener;
    }

    /**
     * 设置创建时间
     *
     * @param createDate 创建时间
     */
    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    /**
     * 设置文件下载量
     *
     * @param currentBytes 当前下载量
     */
    public void setCurrentBytes(long currentBytes) {
        // Only a real change counts, and no progress work runs during initialization.
        if (this.currentBytes != currentBytes) {
            this.currentBytes = currentBytes;
            if (!initializing) {
                notifyProgressChange();
            }
        }

    }

    /**
     * 设置下载的描述
     *
     * @param description 下载描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadImplType(int type) {
        putExtra("download.impl.type", type, true);
    }

    public void setDownloadMd5(String downloadMd5) {
        this.downloadMd5 = downloadMd5;
    }

    public void setDownloadResponseHandler(ResponseHandler downloadResponseHandler) {
        // Null is ignored and any earlier reference stays.
        if (downloadResponseHandler != null) {
            this.downloadResponseHandlerRef = new WeakReference<ResponseHandler>(downloadResponseHandler);
        }
    }

    /**
     * 设置下载url
     *
     * @param url 下载url
     */
    public void setDownloadUrl(String url) {

        this.downloadUrl = url;
    }

    /**
     * 从json字符串设置额外键值信息
     */
    protected void setExtras(String extras) {
        // Replaces the whole extras object; a cached OBB model built from the old extras is kept.
        this.extras = JSONUtils.parseJSONObjectFromString(extras);
    }

    /**
     * 设置已下载文件名称
     *
     * @param fileName 已下载文件名称
     */
    public void setFileName(String fileName) {
        // Null is ignored, so the field is never null.
        if (fileName != null) {
            this.fileName = fileName;
        }
    }

    public void setHeaderContentLocation(String headerContentLocation) {
        this.headerContentLocation = headerContentLocation;
    }

    public void setHeaderETag(String headerETag) {
        this.headerETag = headerETag;
    }

    @Deprecated
    public void setHost(String host) {
        this.host = host;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsPatch(boolean patch) {
        this.patch = patch;
    }

    /**
     * 设置是否为升级任务
     *
     * @param isUpgrade 是否为升级任务
     */
    public void setIsUpgrade(boolean isUpgrade) {
        // Stored without saving the task.
        putExtra("_upgrade", isUpgrade, false);

    }

    public void setLastMod(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setNumFailed(int numFailed) {
        this.numFailed = numFailed;
    }

    /**
     * 设置是否仅使用wifi下载
     */
    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    /**
     * 设置包名
     *
     * @param packageName 包名
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRetryAfter(int retryAfter) {
        this.retryAfter = retryAfter;
    }

    public void setSlientInstallFail() {
        // Each call adds one to the failure count.
        slientInstallFailCount++;
    }

    public void setSource(int source) {
        this.source = source;
    }


    public void setStatFlag(String statFlag) {
        this.statFlag = statFlag;
    }

    public void setStatSource(int statSource) {
        this.statSource = statSource;
    }

    /**
     * 设置下载状态
     *
     * @param status 下载状态
     */
    public void setStatus(int status) {
        // Listeners are told only when the status actually changes.
        setStatus(status, true);
    }

    /**
     * 设置存储类型
     */
    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    /**
     * 设置需下载的总byte数量
     *
     * @param totalBytes 需下载的总byte数量
     */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    private void dispatchDownloadEvent(final DownloadChangeKind changeKind) {
        // Events raised during initialization are dropped, not queued for later.
        if (initializing) {
            return;
        }
        // The posted call runs this method again on the main thread, so the initializing check is
        // repeated there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchDownloadEvent(changeKind);
                }
            });
            return;
        }
        Object[] listenerArray = null;
        synchronized (downloadChangedListeners) {
            // Dispatch iterates over a snapshot, so listeners may add or remove themselves during
            // a callback. An exception from one listener is printed and the rest are still called.
            listenerArray = downloadChangedListeners.toArray();
        }
        if (listenerArray != null) {
            for (Object listener : listenerArray) {
                try {
                    if (listener != null) {
                        ((DownloadChangeListener) listener).onDownloadChanged(changeKind, this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public int compareTo(DownloadTask another) {
        int expected = getStatus();
        int opposite = another.getStatus();
        if (expected == opposite) {
            // Tasks sort by status code, then by id within the same status; example: status 2
            // sorts before status 5.
            return (int) (getId() - another.getId());
        }
        return expected - opposite;
    }

    public void setStatus(int status, boolean notify) {
        // Setting the same status does nothing.
        if (this.status != status) {
            this.status = status;
            if (notify) {
                notifyDownloadChanged(DownloadChangeKind.Status);
            }
        }
    }

    public <T> void putExtra(String key, T value, boolean notify) {
        try {
            extras.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (notify) {
            // Here notify means saving the task to the database, not raising listener events.
            DownloadDbHelper.updateInfo(this);
        }
    }

    /**
     * Falls back to the default when the key is missing or reading it fails.
     */
    public <T> T getExtra(String key, T defaultValue) {
        if (extras.has(key)) {
            try {
                return (T) extras.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * 根据最近5秒内的采样计算当前速度，并记录最高和最低速度
     */
    private synchronized void updateSpeed() {
        // The first call sets the baseline for the high and low measurement.
        if (speedBaseBytes == 0 && speedStartTime == 0) {
            speedStartTime = System.currentTimeMillis();
            speedBaseBytes = getCurrentBytes();
        }

        long curBytes = getCurrentBytes();
        long now = System.currentTimeMillis();
        // Seconds since the current interval began.
        float duration = ((float) (now - speedStartTime)) / 1000;
        long startMap = 0;
        float duration2 = 0;
        // The sliding window is used only once at least two samples exist; until then startMap and
        // duration2 stay 0.
        if (speedSamples.size() > 1) {
            long firstTime = speedSamples.keyAt(0);
            startMap = speedSamples.valueAt(0);
            duration2 = ((float) (now - firstTime)) / 1000;
            // When the first sample is older than five seconds, samples older than five seconds
            // are removed in key-set order until one inside the window is found. The first
            // remaining sample then becomes the window start.
            if (duration2 > 5) {
                ArrayList<Long> keys = new ArrayList<Long>(speedSamples.keySet());
                for (Long itime : keys) {
                    if (itime == null) {
                        return;
                    }
                    long idura = now - itime;
                    float idura2 = (float) idura / 1000;
                    if (idura2 > 5) {
                        speedSamples.remove(itime);
                    } else {
                        if (speedSamples.size() > 0) {
                            startMap = speedSamples.keyAt(0);
                            long map = speedSamples.valueAt(0);
                            duration2 = ((float) (now - startMap)) / 1000;
                            startMap = map;
                        } else {
                            startMap = speedBaseBytes;
                            duration2 = duration;
                        }
                        break;
                    }
                }
            }
            // Each call records a new sample keyed by the current time.
            speedSamples.put(now, curBytes);
        } else {
            speedSamples.put(now, curBytes);
        }

        // The shown speed and the high and low values change only once more than a second has
        // passed since the interval began; after that the interval restarts. Example: 3,000,000
        // bytes gained over a 3 s window gives about 1,000,000 bytes per second.
        if (duration > 1) {
            downloadSpeed = StringUtils.formatByteSize((long) (((float) (curBytes - startMap)) / duration2)) + "/S";
            // The average over the whole interval; example: 2,000,000 bytes in 2 s gives
            // 1,000,000.
            long firstSample = (long) (((float) (curBytes - speedBaseBytes)) / duration);
            speedBaseBytes = curBytes;
            speedStartTime = System.currentTimeMillis();
            if (firstSample != 0 && firstSample > highSpeed) {
                highSpeed = firstSample;
            }
            // While lowSpeed is still zero, any measurement replaces it, including zero.
            if ((firstSample != 0 && firstSample <= lowSpeed) || lowSpeed == 0) {
                lowSpeed = firstSample;
            }
        }
    }
}
