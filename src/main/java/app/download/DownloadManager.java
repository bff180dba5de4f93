/*
 * Keeps the process-wide table of download tasks keyed by package name, persisting them through
 * DownloadDbHelper and handing runnable ones to DownloadDispatcher. A lazily created singleton
 * loads saved tasks only when the current process matches the ALLOW_DOWNLOAD_PROCESS meta-data
 * entry, and re-requests each task according to its stored status. Add, cancel, pause and resume
 * change task status and the map, and changes are posted on RxBus under "tag.download.changed"
 * unless a reload is running. Package install and remove events from RxBus, and network changes
 * from NetworkStatusManager, move tasks between statuses: when the Wi-Fi download setting is on,
 * running only-Wi-Fi tasks are paused on mobile networks, and flagged or parked tasks are resumed
 * on Wi-Fi.
 */
package app.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.helpers.ApkInstallHelper;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DistinctArrayList;
import com.m4399.framework.utils.FileUtils;

import app.download.database.DownloadDatabase;
import net.selrenix.HttpDnsManager;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 *  下载管理
 *
 *  仅在 ALLOW_DOWNLOAD_PROCESS 指定的进程中加载下载数据
 */
public class DownloadManager {

    /**
     * Single shared instance, assigned only inside initDownloadManager while holding the class
     * lock.
     */
    private static DownloadManager instance;

    /**
     * Keyed by package name, so at most one task per package is kept; the key comes from
     * getPackageName of each task.
     */
    private ArrayMap<String, DownloadTask> downloads = new ArrayMap<String, DownloadTask>();
    /**
     * True while initDownloadData rebuilds the map; postDownloadChanged drops every event during
     * that time, so a reload sends no per-task notifications.
     */
    private boolean initializing;

    /**
     * Reads versionCode from an APK file on disk; any failure, including a null PackageInfo for a
     * file that cannot be parsed, is caught and gives 0.
     */
    public static int getApkVersionCode(String apkFile) {
        int versionCode = 0;
        try {
            PackageManager pm = BaseApplication.getApplication().getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The null check here has no lock; initDownloadManager repeats it under the class lock, so two
     * racing callers still build only one instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            initDownloadManager();
        }

        return instance;
    }

    public static void initDownloadManager() {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
                // The instance exists in every process, but saved tasks are loaded and dispatched
                // only in the allowed process; elsewhere the map starts empty.
                if (isDownloadAllowed()) {
                    instance.initDownloadData();
                }
            }
        }
    }

    private DownloadManager() {
        new DistinctArrayList<>();
        // Registering makes the @Subscribe method onApkChanaged receive "tag.apk.changed" events.
        RxBus.get().register(this);

        // Each network change is handled on the main thread: the HttpDnsManager cache is cleared
        // first, then the new stats go to onNetworkChanged.
        NetworkStatusManager.asObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<NetworkStats>() {
                    @Override
                    public void call(NetworkStats networkStats) {
                        HttpDnsManager.getInstance().clearCache();
                        onNetworkChanged(networkStats);
                    }
                });
    }

    /**
     * 添加新的下载任务
     */
    public synchronized void addDownloadTask(DownloadTask downloadInfo) {
        // A null task is ignored silently, while a task with an empty URL throws, before anything
        // is stored.
        if (downloadInfo == null) {
            return;
        }
        String url = downloadInfo.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("URL should not be empty");
        }
        // Only the first task for a package is inserted into the database and announced; a later
        // task with the same package skips this block but still reaches the dispatch step below
        // with the new object.
        if (!downloads.containsKey(downloadInfo.getPackageName())) {
            downloads.put(downloadInfo.getPackageName(), downloadInfo);
            long downloadId = DownloadDbHelper.insertDownloadInfo(downloadInfo);
            // A negative id from the insert leaves the id on the task unchanged.
            if (downloadId >= 0) {
                downloadInfo.setId(downloadId);
            }
            postDownloadChanged(downloadInfo, DownloadChangeKind.Add);
        }

        Boolean isWifi = NetworkStatusManager.getCurrentNetwork().networkMobile();
        // With the Wi-Fi download setting on, the network check above passing and the task marked
        // only-Wi-Fi, the task is parked at status 21 with wait_wifi_state 1 instead of being
        // dispatched; resumeWifiDownloads later picks up status 21 tasks.
        if (((Boolean)(Config.getValue(DownloadConfig2.IS_WIFI_DOWNLOAD))) && isWifi && downloadInfo.isOnlyWifi()) {
            downloadInfo.putExtra("wait_wifi_state", 1);
            downloadInfo.setStatus(21);
        } else {
            DownloadDispatcher.request(downloadInfo);
        }
    }

    /**
     * 取消下载
     */
    public synchronized boolean cancelDownload(DownloadTask downloadInfo) {
        return cancelDownload(downloadInfo, true);
    }

    /**
     * 取消下载
     */
    public synchronized boolean cancelDownload(DownloadTask downloadInfo, boolean removeFile) {
        if (downloadInfo != null && downloads.containsKey(downloadInfo.getPackageName())) {
            downloadInfo.setStatus(6);
            downloads.remove(downloadInfo.getPackageName());
            DownloadDatabase.getInstance().delete(downloadInfo.getDownloadsUri(), null, null, null);
            downloadInfo.cancel();
            if (removeFile) {
                FileUtils.deleteFile(downloadInfo.getFileName());
                FileUtils.deleteFile((String) downloadInfo.getExtra("log_file"));
            }
            postDownloadChanged(downloadInfo, DownloadChangeKind.Remove);
            return true;
        }
        return false;
    }

    /**
     * 根据包名获取下载信息
     */
    public DownloadTask getDownloadInfo(String packageName) {
        return downloads.get(packageName);
    }

    /**
     * Returns the live map itself, so callers see later additions and removals.
     */
    public ArrayMap<String, DownloadTask> getDownloads() {
        return downloads;
    }

    /**
     * 返回可见的正在进行的下载任务数
     */
    public int getRuningSize() {
        int size = 0;
        Iterator<DownloadTask> iterator = downloads.values().iterator();
        while (iterator.hasNext()) {
            DownloadTask downloadInfo = iterator.next();
            if (downloadInfo.isRuningTask() && downloadInfo.getVisibility() == 1) {
                size++;
            }
        }
        return size;
    }

    /**
     * 统计运行中任务的内存分配
     */
    public RunningTaskMemory getRunningTaskAllocMemory() {
        RunningTaskMemory memory = new RunningTaskMemory();
        Iterator<DownloadTask> iter = downloads.values().iterator();
        while (iter.hasNext()) {
            DownloadTask download = iter.next();
            memory.calculateRunningTask(download);
        }
        return memory;
    }

    /**
     * 初始化下载数据
     */
    public synchronized void initDownloadData() {
        initializing = true;
        // Clearing first means tasks only held in memory are discarded by a reload.
        downloads.clear();

        List<DownloadTask> downloadFromPersist = DownloadDbHelper.loadDatabaseDownloads();
        if (downloadFromPersist != null && downloadFromPersist.size() > 0) {
            for (Iterator<DownloadTask> iterator = downloadFromPersist.iterator(); iterator.hasNext();) {
                DownloadTask info = iterator.next();
                if (BaseApplication.getApplication().getPackageName().equals(info.getPackageName())) {
                    // For example a running versionCode of 120 and a saved APK reading 120 takes
                    // this branch; 119, or 0 from an unreadable file, falls to the status handling
                    // below.
                    if (!TextUtils.isEmpty(info.getFileName()) && new File(info.getFileName()).exists() && BaseApplication.getApplication().getStartupConfig().getVersionCode() == getApkVersionCode(info.getFileName())) {
                        downloads.put(info.getPackageName(), info);
                        // onPackageAdded moves a task in status 17, 4 or 10 to 11 and deletes its
                        // file, because the package equals this app's own.
                        onPackageAdded(BaseApplication.getApplication().getPackageName());
                    } else {
                        if (TextUtils.isEmpty(info.getPackageName()) || TextUtils.isEmpty(info.getDownloadUrl())) {
                            continue;
                        }
                        downloads.put(info.getPackageName(), info);
                        // Statuses 0, 1, 7, 12 and 13 are dispatched at once, 5 and 11 are checked
                        // against installed packages, 18 is dispatched again after ten seconds,
                        // and any other status just stays in the map.
                        switch (info.getStatus()) {
                            case 0:
                            case 1:
                            case 7:
                            case 12:
                            case 13:
                                DownloadDispatcher.request(info);
                                break;
                            case 5:
                            case 11:
                                // A status 5 or 11 task whose package is no longer installed goes
                                // through handlePackageRemoved, which keeps it at status 4 if its
                                // file exists or cancels it otherwise.
                                if (!ApkInstallHelper.checkInstalled(info.getPackageName())) {
                                    handlePackageRemoved(info.getPackageName());
                                }
                                break;
                            case 18:
                                // 延迟10秒后重新请求下载
                                rx.Observable.timer(10L, TimeUnit.SECONDS)
                                        .subscribe(new rx.functions.Action1<Long>() {
                                            @Override
                                            public void call(Long delay) {
                                                DownloadDispatcher.request(info);
                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // Tasks for other packages get the same name and URL filter and the same
                    // status handling as the branch above.
                    if (TextUtils.isEmpty(info.getPackageName()) || TextUtils.isEmpty(info.getDownloadUrl())) {
                        continue;
                    }
                    downloads.put(info.getPackageName(), info);
                    switch (info.getStatus()) {
                        case 0:
                        case 1:
                        case 7:
                        case 12:
                        case 13:
                            DownloadDispatcher.request(info);
                            break;
                        case 5:
                        case 11:
                            if (!ApkInstallHelper.checkInstalled(info.getPackageName())) {
                                handlePackageRemoved(info.getPackageName());
                            }
                            break;
                        case 18:
                            // 延迟10秒后重新请求下载
                            rx.Observable.timer(10L, TimeUnit.SECONDS)
                                    .subscribe(new rx.functions.Action1<Long>() {
                                        @Override
                                        public void call(Long delay) {
                                            DownloadDispatcher.request(info);
                                        }
                                    });
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Only the flag is reset here; no summary event is posted after a reload.
        initializing = false;
    }

    /**
     * Package broadcasts arrive through RxBus; the package name is the text after the first colon
     * of the data string, e.g. "package:com.example.game" gives "com.example.game", and actions
     * other than added or removed are ignored.
     */
    @Subscribe(tags = {@Tag("tag.apk.changed")})
    public void onApkChanaged(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        String data = intent.getDataString();
        String pkgName = data.substring(data.indexOf(":") + 1);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            onPackageAdded(pkgName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            handlePackageRemoved(pkgName);
        }
    }

    /**
     * 包被卸载时，更新已安装任务的状态，安装包不存在时取消下载
     */
    private void handlePackageRemoved(String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            return;
        }

        DownloadTask downloadInfo = getDownloadInfo(apkName);
        if (downloadInfo != null && (downloadInfo.isInstalledTask())) {
            File localFile = new File(downloadInfo.getFileName());
            if (localFile.exists()) {
                downloadInfo.setStatus(4);
            } else {
                cancelDownload(downloadInfo);
            }
        }
    }

    /**
     * 暂停下载
     */
    public synchronized boolean pauseDownload(DownloadTask downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        switch (downloadInfo.getStatus()) {
            case 1:
            case 0:
            case 2:
                downloadInfo.setStatus(2);
                clearResumeFlag(downloadInfo);
                downloadInfo.cancel();
                return true;
            default:
                return false;
        }
    }

    /**
     * 恢复下载
     */
    public synchronized boolean resumeDownload(DownloadTask downloadInfo) {
        if (downloadInfo == null) {
            return false;
        }
        switch(downloadInfo.getStatus()) {
            case 3:
            case 7:
            case 20:
            case 2:
            case 21:
            case 8:
            case 9:
                downloadInfo.setStatus(1);
                DownloadDispatcher.request(downloadInfo);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 保存旧的下载
     */
    public synchronized void saveDownloadFromOldDb(Cursor cursor) {
        DownloadTask info = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            info = DownloadDbHelper.saveOldDownldInfo(cursor, BaseApplication.getApplication().getPackageName(), null);
            if (info != null) {
                downloads.put(info.getPackageName(), info);
                switch (info.getStatus()) {
                    case 0:
                    case 1:
                    case 7:
                    case 12:
                    case 13:
                        DownloadDispatcher.request(info);
                        break;
                    default:
                        break;
                }
            }
            cursor.moveToNext();
        }

        postDownloadChanged(info, DownloadChangeKind.Add);
    }

    /**
     * 通知下载监听
     */
    synchronized void postDownloadChanged(DownloadTask downloadInfo, DownloadChangeKind kind) {
        if (initializing) {
            return;
        }
        try {
            RxBus.get().post("tag.download.changed", new DownloadEvent(downloadInfo, kind));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 包被添加时处理
     */
    private void onPackageAdded(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        DownloadTask downloadInfo = getDownloadInfo(pkgName);
        if (downloadInfo != null) {
            if (downloadInfo.getStatus() == 17
                    || downloadInfo.getStatus() == 4
                    || downloadInfo.getStatus() == 10) {
                int newStatus = 5;
                boolean canDeletePkg = (Boolean) Config.getValue(DownloadConfig2.IS_PACKAGE_AUTOCLEAR);
                Context context = BaseApplication.getApplication();

                // 开启自动清理或安装的是本应用时，删除安装包
                if (canDeletePkg || pkgName.equals(context.getPackageName())) {
                    FileUtils.deleteFile(downloadInfo.getFileName());
                    newStatus = 11;
                }

                downloadInfo.setStatus(newStatus);
                DownloadDbHelper.updateInfo(downloadInfo);
            }
        }
    }

    /**
     * Acts only on Wi-Fi: status 21 tasks are resumed, and others are resumed when resume_download
     * is 1, after which the flag is set back to 0. resumeDownload still filters by status, so a
     * flagged task in a status it rejects is not restarted, but its flag is still cleared.
     */
    private void resumeWifiDownloads(NetworkStats networkStats) {
        if (networkStats.checkIsWifi()) {
            Collection<DownloadTask> downloadInfo = getDownloads().values();
            for (DownloadTask info :downloadInfo) {
                if(info.getStatus() == 21){
                    resumeDownload(info);
                } else {
                    // A missing extra counts as 0.
                    Integer resumeDownload = (Integer)info.getExtra("resume_download");
                    if ((resumeDownload != null ? resumeDownload : 0) == 1) {
                        resumeDownload(info);
                        info.putExtra("resume_download", 0);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a running process with the current pid has exactly the name in the
     * ALLOW_DOWNLOAD_PROCESS meta-data. Missing meta-data, an empty value, a failed lookup or a
     * null process list all give false.
     */
    private static boolean isDownloadAllowed() {
        Context context = BaseApplication.getApplication();
        String allowProcessName = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                allowProcessName = (String) info.metaData.get("ALLOW_DOWNLOAD_PROCESS");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(allowProcessName)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo.pid == pid && allowProcessName.equals(runningAppProcessInfo.processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * With the Wi-Fi download setting on and a mobile network, running only-Wi-Fi tasks whose
     * priority is not 1 and whose status is 0, 1 or 2 are paused. Tasks parked earlier with
     * wait_wifi_state 1 go to status 21, and the rest get resume_download 1. On Wi-Fi, or with the
     * setting off, resumeWifiDownloads runs, and it does nothing unless the network is Wi-Fi.
     */
    private void onNetworkChanged(NetworkStats networkStats) {
        if ((Boolean) Config.getValue(DownloadConfig2.IS_WIFI_DOWNLOAD)) {
            Collection<DownloadTask> downloadInfoArrayMap = getDownloads().values();
            if (networkStats.networkMobile()) {
                DownloadTask downloadInfo;
                for (Iterator<DownloadTask> iterator = downloadInfoArrayMap.iterator(); iterator.hasNext(); ) {
                    downloadInfo = iterator.next();
                    if (downloadInfo != null && downloadInfo.getPriority() != 1 && downloadInfo.isRuningTask()
                            && downloadInfo.isOnlyWifi()) {
                        int status = downloadInfo.getStatus();
                        switch (status) {
                            case 1:
                            case 0:
                            case 2:
                                // pauseDownload clears resume_download, so the flag has to be set
                                // after this call; setting it before would be undone.
                                pauseDownload(downloadInfo);
                                if (downloadInfo.isOnlyWifi()) {
                                    Integer waitWifi = (Integer) downloadInfo.getExtra("wait_wifi_state");
                                    if ((waitWifi != null ? waitWifi : 0) == 1) {
                                        downloadInfo.setStatus(21);
                                    } else {
                                        downloadInfo.putExtra("resume_download", 1);
                                    }
                                }
                        }
                    }
                }
            } else if (networkStats.checkIsWifi()) {
                resumeWifiDownloads(networkStats);
            }
        } else {
            resumeWifiDownloads(networkStats);
        }
    }

    /**
     * Resets resume_download only when it is currently 1; an absent extra stays absent.
     */
    private void clearResumeFlag(DownloadTask downloadInfo) {
        Integer resumeDownload = (Integer)(downloadInfo.getExtra("resume_download"));
        if ((resumeDownload == null ? 0 : resumeDownload) == 1) {
            downloadInfo.putExtra("resume_download", 0);
        }
    }

}
