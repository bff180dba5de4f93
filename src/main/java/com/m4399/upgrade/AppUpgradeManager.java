/*
 * Checks whether a newer host app or plugin is available, then either prompts the user or
 * downloads the package in the background, and finally installs a plugin or offers the host
 * install. Control runs checkUpgrade → loadUpgradeData → onUpgradeLoadSuccess, which stores the
 * model, broadcasts the version event, tests checkUpgradeCondition and calls handleUpgrade. That
 * step shows a dialog via onRemindUpgrade or starts addUpgradeDownload and registers this object
 * as listener. When the download finishes, onDownloadChanged leads to onRemindInstallUpgrade.
 * Instance state is the lazily created provider and the current model; the kill-on-exit flag and
 * the old-package queue are static and shared by all instances.
 */
package com.m4399.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.download.DownloadChangeKind;
import app.download.DownloadChangeListener;
import app.download.DownloadConfig;
import app.download.DownloadDbHelper;
import app.download.DownloadHelper;
import app.download.DownloadTask;
import app.download.DownloadManager;
import app.install.PatchInstaller;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.storage.StorageVolume;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.AppUtils;
import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.RefInvoker;
import com.m4399.upgrade.config.UpgradeConfig;
import com.m4399.upgrade.model.PluginModel;
import com.m4399.upgrade.model.UpgradeInfo;
import com.m4399.upgrade.model.UpgradeModel;
import com.m4399.upgrade.provider.AppUpgradeProvider;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 应用升级通知管理者
 */

public abstract class AppUpgradeManager implements DownloadChangeListener {

    /**
     * Extras key on a DownloadTask. After a successful plugin install that asks to inform, the
     * plugin's JSON is stored under it; checkInform reads it and then sets it to "" so the inform
     * dialog appears once.
     */
    public static final String INFORM_PLUGIN_MODEL = "pref.inform.plugin.model";
    /**
     * Created lazily by getAppUpgradeProvider. checkUpgradeCondition and postNewVersionEvent read
     * this field directly, so getAppUpgradeProvider must have run before them, as it does in
     * onUpgradeLoadSuccess.
     */
    protected AppUpgradeProvider mAppUpgradeProvider;
    /**
     * Replaced on every successful load. onDownloadChanged passes the value current at download
     * completion, which need not be the model that started that download.
     */
    protected UpgradeModel mUpgradeModel;
    /**
     * Set once a plugin is installed; the next onAppBeforeExit with a non-null activity clears it
     * and kills the process.
     */
    protected static boolean isAppExitToKillProcess = false;
    /**
     * Paths of superseded host packages. Duplicates are not filtered, and files are deleted only
     * when clearOldPkg runs.
     */
    private static ArrayList<String> oldPackages = new ArrayList<>();

    public AppUpgradeManager() {
    }

    public static void addOldPkg(String oldPkg) {
        oldPackages.add(oldPkg);
    }

    /**
     * 插件异步安装
     */
    public static void asyncPluginInstall(final UpgradeInfo upgradeInfo,
                                          final DownloadTask downloadInfo,
                                          final InstallCallback callback) {
        // If any argument is null the method returns without ever calling the callback.
        if (callback == null || downloadInfo == null || upgradeInfo == null) {
            return;
        }
        // The copy and the install run on an io thread, and the result reaches the callback on the
        // main thread. An exception from either step goes to the empty onError, so the callback is
        // not called.
        rx.Observable.create(new rx.Observable.OnSubscribe<InstallResult>() {
                    @Override
                    public void call(rx.Subscriber<? super InstallResult> subscriber) {
                        // Must run first, because it may rewrite the task's file name, which
                        // installDownloadedPlugin then reads.
                        copyToFilesDir(downloadInfo);
                        subscriber.onNext(installDownloadedPlugin(upgradeInfo, downloadInfo));
                        subscriber.onCompleted();
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<InstallResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(InstallResult installResult) {
                        callback.onCompleted(installResult);
                    }
                });
    }

    /**
     * 应用退出前的回调事件
     */
    public void onAppBeforeExit(Activity activity, int count) {
        // With a null activity nothing happens, even when the kill flag is set.
        if (activity == null) {
            return;
        }
        if (isAppExitToKillProcess) {
            isAppExitToKillProcess = false;
            AppUtils.killCurrentProcess();
        }
    }

    /**
     * 发送新版本信息的消息，让所有模块都进行相关的通知
     */
    private void postNewVersionEvent() {
        int localVersionCode;

        // 是否是插件升级
        boolean isPluginUpgrade = mUpgradeModel != null && mUpgradeModel.isPlugin();
        // A null model falls through to the host's own version code.
        if (isPluginUpgrade) {
            localVersionCode = mAppUpgradeProvider.getPluginVersionCode();
        } else {
            localVersionCode = BaseApplication.getApplication().getStartupConfig().getVersionCode();
        }

        Bundle bundle = new Bundle();
        // Example: last version code 120 and local 118 give the version name, 120 and the model; a
        // last code of 118 gives "" and 0, and no model is put in the bundle.
        if (mAppUpgradeProvider.getLastVersionCode() > localVersionCode) {
            bundle.putString("extra.app.last.version", mAppUpgradeProvider.getLastVersion());
            bundle.putInt("extra.app.last.version.code", mAppUpgradeProvider.getLastVersionCode());
            bundle.putParcelable("extra.upgrade.model", mUpgradeModel);
        } else {
            bundle.putString("extra.app.last.version", "");
            bundle.putInt("extra.app.last.version.code", 0);
        }
        // Subscribers must register under this exact tag to receive the bundle.
        RxBus.get().post("aap.upgrade.new.version", bundle);
    }

    /**
     * 设置升级信息
     *
     * @param upgradeModel
     */
    private void setUpgradeModel(UpgradeModel upgradeModel) {
        this.mUpgradeModel = upgradeModel;
    }

    /**
     * 取消提醒
     */
    public static void canelRemindUpgrade(UpgradeInfo upgradeInfo, boolean cancelToday) {
        // Any other UpgradeInfo is ignored, and no cancel event is posted for it.
        if (!(upgradeInfo instanceof UpgradeModel)) {
            return;
        }

        UpgradeModel upgradeModel = (UpgradeModel) upgradeInfo;
        // Posted before the branch, so it also goes out for a forced host upgrade just before the
        // process is killed.
        RxBus.get().post("app.upgrade.dialog.cancel", upgradeModel);
        // Plugin upgrades and non-forced host upgrades can be dismissed. The "today" time stamp is
        // written whether or not cancelToday is set. A forced host upgrade cannot be dismissed, so
        // dismissing it kills the app.
        if (upgradeModel.isPlugin() || !upgradeModel.isForceUp()) {
            // 忽略当前版本
            if (cancelToday) {
                // isNoRemindVersion compares for equality, so only this exact version code is
                // muted; a higher one prompts again.
                Config.setValue(UpgradeConfig.NO_REMIND_UPGRADE_VERSION, upgradeInfo.getVersionCode());
            }
            // 今天不再提醒
            Config.setValue(UpgradeConfig.NO_REMIND_TODAY_UPGRADE, System.currentTimeMillis());
            return;
        }
        // 退出应用
        AppUtils.killCurrentProcess();
    }

    /**
     * Called as soon as a background download reaches status 4, before any install has taken
     * place.
     */
    public static void clearOldPkg() {
        for (String oldPkg : oldPackages) {
            FileUtils.deleteFile(oldPkg);
        }
        oldPackages.clear();
    }

    /**
     * The provider is fetched and tagged on an io thread, and loading starts on the main thread.
     * An exception while fetching reaches the empty onError, so onUpgradeLoadFailure is not called
     * for it.
     */
    public final void checkUpgrade(final String checkKind) {
        rx.Observable.create(new rx.Observable.OnSubscribe<AppUpgradeProvider>() {
            @Override
            public void call(rx.Subscriber<? super AppUpgradeProvider> subscriber) {
                AppUpgradeProvider appUpgradeProvider = getAppUpgradeProvider();
                // The kind is stored on the shared provider before loadData, so a later check
                // overwrites it.
                appUpgradeProvider.setCheckAppUpgradeKind(checkKind);
                subscriber.onNext(appUpgradeProvider);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<AppUpgradeProvider>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(AppUpgradeProvider appUpgradeProvider) {
                loadUpgradeData(appUpgradeProvider);
            }
        });
    }

    private void loadUpgradeData(AppUpgradeProvider appUpgradeProvider) {
        // A null provider starts no load, and neither hook runs.
        if (appUpgradeProvider == null) {
            return;
        }
        appUpgradeProvider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                onUpgradeLoadSuccess();
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s, int i1, JSONObject jSONObject) {
                onUpgradeLoadFailure(throwable, i, s, i1, jSONObject);
            }
        });
    }

    /**
     * Hook for subclasses; the base class ignores load failures.
     */
    protected void onUpgradeLoadFailure(Throwable throwable, int i, String s, int i1, JSONObject jSONObject) {
    }

    /**
     * Also entered again from the plugin install failure path after a patch is cancelled. The
     * order matters: the model is stored and the event is posted before the gate, so listeners get
     * the "no update" values too.
     */
    protected void onUpgradeLoadSuccess() {
        AppUpgradeProvider appUpgradeProvider = getAppUpgradeProvider();
        UpgradeModel upgradeModel = appUpgradeProvider.getUpgradeModel();
        setUpgradeModel(upgradeModel);
        postNewVersionEvent();

        // 检查升级条件
        if (!checkUpgradeCondition()) {
            // 如果没有可升级的项
            return;
        }

        // 进行升级处理
        handleUpgrade(upgradeModel);
    }

    /**
     * 检查是否满足升级条件
     */
    protected boolean checkUpgradeCondition() {
        // Reads the field directly. This is valid only because onUpgradeLoadSuccess called
        // getAppUpgradeProvider just before.
        UpgradeModel upgradeModel = mAppUpgradeProvider.getUpgradeModel();
        if (upgradeModel == null) {
            return false;
        }

        int localVersionCode;

        // 是否是插件升级
        boolean isPluginUpgrade = upgradeModel.isPlugin();
        if (isPluginUpgrade) {
            localVersionCode = mAppUpgradeProvider.getPluginVersionCode();
        } else {
            localVersionCode = BaseApplication.getApplication().getStartupConfig().getVersionCode();
        }

        // Example: local 5 with remote 6 gives true; remote 5 or lower gives false, so equal
        // versions never count as an upgrade.
        int netVersionCode = upgradeModel.getVersionCode();
        if (netVersionCode > localVersionCode) {
            return true;
        }
        return false;
    }

    private void handleUpgrade(UpgradeModel upgradeModel) {
        if (upgradeModel == null) {
            return;
        }

        boolean isWifi = NetworkStatusManager.checkIsWifi();
        // 是否是最新检查更新
        boolean isLatest = "latest".equals(upgradeModel.getUpgradeKind());
        // 是否是插件强制升级
        boolean isForceUp = upgradeModel.isPlugin() && upgradeModel.isForceUp();

        // A prompt appears when the user asked ("latest"), or on a non-Wi-Fi network unless this
        // is a forced plugin upgrade. Example: an optional host update on mobile data prompts, the
        // same update on Wi-Fi downloads silently, and a forced plugin update downloads on any
        // network.
        if (isLatest || (!isWifi && !isForceUp)) {
            // 最新检查更新或者非wifi条件下需要提醒
            if (shouldRemindUpgrade(upgradeModel)) {
                String packageName = upgradeModel.getPackageName();
                // 取消监听下载变化
                DownloadTask downloadInfo = DownloadManager.getInstance().getDownloadInfo(packageName);
                if (downloadInfo != null) {
                    // Detached so that this task finishing does not also raise an install reminder
                    // while the user is being prompted.
                    downloadInfo.removeDownloadChangedListener(this);
                }

                onRemindUpgrade(upgradeModel);
            }
        } else {
            // 后台下载
            DownloadTask downloadInfo = addUpgradeDownload(upgradeModel);
            // Null when the storage check found no volume; in that case nothing is downloaded and
            // nothing listens.
            if (downloadInfo != null) {
                // 监听下载变化
                downloadInfo.addDownloadChangedListener(this);
            }
        }
    }

    /**
     * 是否需要提醒升级
     *
     * @param upgradeModel UpgradeModel
     * @return 是否需要提醒升级
     */
    private boolean shouldRemindUpgrade(UpgradeModel upgradeModel) {
        // User-initiated checks bypass both the version and the daily suppression.
        if ("latest".equals(upgradeModel.getUpgradeKind())) {
            return true;
        }

        // 是否忽略此版本 是否今天不再提醒
        boolean isNoRemindVersion = isNoRemindVersion(upgradeModel.getVersionCode());
        boolean isNoRemindToday = isNoRemindToday();
        // Prompts only when neither suppression applies.
        if (!isNoRemindVersion && !isNoRemindToday) {
            return true;
        }
        return false;
    }

    public void checkInform(String packageName, int installedVersionCode) {
        // Needs a foreground activity to host the dialog; without one the stored extra is kept for
        // a later call.
        if (BaseApplication.getApplication().getCurrentActivity() == null) {
            return;
        }

        DownloadTask downloadInfo = DownloadManager.getInstance().getDownloadInfo(packageName);
        if (downloadInfo == null) {
            return;
        }
        // Set by onRemindInstallUpgrade after a successful plugin install; an empty value means
        // the dialog was already shown.
        String planJson = (String) downloadInfo.getExtra(INFORM_PLUGIN_MODEL);
        if (TextUtils.isEmpty(planJson)) {
            return;
        }
        PluginModel pluginModel = new PluginModel();
        pluginModel.parse(JSONUtils.parseJSONObjectFromString(planJson));
        if (!pluginModel.isInform()) {
            return;
        }

        // Example: stored version 7 and installed 7 show the dialog; installed 6 keeps the extra
        // so a later call can still match.
        if (pluginModel.getVersionCode() == installedVersionCode) {
            showAppUpgradeDialog(pluginModel, DialogViewType.ShowInformView);
            // Cleared even if showAppUpgradeDialog returned early without showing anything.
            downloadInfo.putExtra(INFORM_PLUGIN_MODEL, "");
        }
    }


    /**
     * Moves a downloaded file into the app's private files directory and saves the new path on the
     * task. A missing file, or one already under that directory, is left alone.
     */
    private static void copyToFilesDir(DownloadTask downloadInfo) {
        File file = new File(downloadInfo.getFileName());
        if (!file.exists()) {
            return;
        }

        //已经移到files目录不需要移动。
        if (file.getAbsolutePath().startsWith(BaseApplication.getApplication().getFilesDir().getAbsolutePath())) {
            return;
        }
        String targetFileName = BaseApplication.getApplication().getFilesDir() + File.separator + file.getName();
        // The original file is deleted and the task updated only after a successful copy; on
        // failure the task still points at the old path.
        if (FileUtils.copyFile(downloadInfo.getFileName(), targetFileName)) {
            file.delete();
            downloadInfo.setFileName(targetFileName);
            DownloadDbHelper.updateInfo(downloadInfo);
        }
    }

    /**
     * 安装已下载好的插件
     */
    private static InstallResult installDownloadedPlugin(UpgradeInfo upgradeInfo, DownloadTask downloadInfo) {

        // Patch tasks are merged before registration; a failed merge returns PatchFailed and the
        // plugin is never registered.
        if (!mergePatchIfNeeded(downloadInfo)) {
            return InstallResult.PatchFailed;
        }

        //在这里初始化失败就说明插件真的有问题了
        final boolean initSuccess = (Boolean) RefInvoker.invokeStaticMethod(
                "com.m4399.plugin.PluginModelManager",
                "addNetPlugin",
                new Class[]{String.class, Boolean.class},
                new Object[]{
                        downloadInfo.getFileName(),
                        true
                });

        // The reflective call's Boolean is unboxed here; on InitFailed the kill flag stays
        // unchanged.
        if (!initSuccess) {
            return InstallResult.InitFailed;
        }

        // From this point the process is killed at the next onAppBeforeExit.
        isAppExitToKillProcess = true;

        PackageInfo pkgInfo = BaseApplication.getApplication().getPackageManager().getPackageArchiveInfo(
                downloadInfo.getFileName(),
                PackageManager.GET_ACTIVITIES);
        // If the archive cannot be parsed, the stored plugin version code is not updated, but the
        // result is still Success.
        if (pkgInfo != null) {
            Config.setValue(UpgradeConfig.NEW_PLUGIN_VERSION_CODE, pkgInfo.versionCode);
        }
        return InstallResult.Success;
    }

    private static boolean isNoRemindVersion(int versionCode) {
        // The stored value is unboxed to int and compared for equality with the offered version
        // code.
        int noRemindVersion = (int) Config.getValue(UpgradeConfig.NO_REMIND_UPGRADE_VERSION);
        return versionCode == noRemindVersion;
    }

    private static boolean isNoRemindToday() {
        // True when the stored dismissal time falls on the current day, as decided by DateUtils.
        long timeMillis = (long) Config.getValue(UpgradeConfig.NO_REMIND_TODAY_UPGRADE);
        return DateUtils.isWithinToday(timeMillis);
    }

    public final void showAppUpgradeDialog(UpgradeInfo upgradeInfo, DialogViewType viewType) {
        Activity activity = BaseApplication.getApplication().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // A subclass may return null to suppress the dialog.
        UpgradeDialog upgradeDialog = newAppUpgradeDialog(activity);
        if (upgradeDialog == null) {
            return;
        }

        upgradeDialog.bindView(upgradeInfo, viewType);
        // Without a background URL the dialog is shown at once with a null image. Otherwise a new
        // thread downloads the image, and the dialog is shown only after that finishes.
        if (TextUtils.isEmpty(upgradeInfo.getTitleBackground())) {
            upgradeDialog.bindTitleBackground(null);
            upgradeDialog.show();
        } else {
            // new Handler() binds to the calling thread's Looper, so this path must run on a
            // thread that has one; the loader posts the bind-and-show back to it.
            Handler handler = new Handler();
            new Thread(new TitleBackgroundLoader(this, upgradeInfo, handler, upgradeDialog)).start();
        }
    }

    @Override
    public void onDownloadChanged(DownloadChangeKind changeKind, DownloadTask downloadInfo) {
        // Only status changes at 4 are handled. The listener is removed first, so one task raises
        // the reminder only once. clearOldPkg then runs immediately, not after install.
        if (changeKind == DownloadChangeKind.Status) {
            // 状态4：下载完成
            if (downloadInfo.getStatus() == 4) {
                downloadInfo.removeDownloadChangedListener(this);
                // Hops to the main thread, because the reminder may show a dialog regardless of
                // which thread delivered the change.
                rx.Observable.just(downloadInfo)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<DownloadTask>() {
                            @Override
                            public void call(DownloadTask downloadInfo) {
                                onRemindInstallUpgrade(downloadInfo, mUpgradeModel);
                            }
                        });
                // 进行后台下载升级包完成之后，删除旧的安装包
                clearOldPkg();
            }
        }
    }

    /**
     * 提醒安装升级版本
     *
     * @param downloadInfo 下载信息
     * @param upgradeModel 升级对象
     */
    public final void onRemindInstallUpgrade(final DownloadTask downloadInfo, final UpgradeModel upgradeModel) {
        // Either argument being null ends the reminder with no effect.
        if (downloadInfo == null || upgradeModel == null) {
            return;
        }

        // 区分是插件还是宿主
        boolean isPlugin = upgradeModel.isPlugin();
        if (isPlugin) {
            asyncPluginInstall(upgradeModel, downloadInfo, new InstallCallback() {
                @Override
                public void onCompleted(InstallResult result) {
                    // On success, a plugin that asks to inform has its JSON saved on the task for
                    // checkInform.
                    if (result == InstallResult.Success) {
                        PluginModel pluginModel = upgradeModel.getPluginModel();
                        if (pluginModel != null && pluginModel.isInform()) {
                            downloadInfo.putExtra(INFORM_PLUGIN_MODEL, pluginModel.getJson().toString());
                        }
                    } else {
                        //安装失败的插件直接取消其补丁升级
                        if (upgradeModel.isPatch()) {
                            // For a failed patch install, the patch is cancelled and the whole
                            // upgrade decision runs again. onUpgradeLoadSuccess reads the model
                            // from the provider, not from this local copy.
                            upgradeModel.cancelPatch();
                            onUpgradeLoadSuccess();
                        }
                    }
                }
            });
        } else {
            // 升级应用宿主，显示安装视图
            showAppUpgradeDialog(upgradeModel, DialogViewType.ShowInstallView);
        }
    }

    /**
     * A null return suppresses every dialog this manager would show.
     */
    protected abstract UpgradeDialog newAppUpgradeDialog(Context context);

    /**
     * 提醒升级操作
     *
     * @param upgradeModel
     */
    public final void onRemindUpgrade(UpgradeModel upgradeModel) {
        // Example: an automatic, non-forced check uses NoRemindPreDownloadView; a "latest" check
        // or any forced upgrade, host or plugin, uses PreDownloadView.
        DialogViewType type = DialogViewType.NoRemindPreDownloadView;
        // 是否是最新检查更新
        final boolean isLatest = "latest".equals(upgradeModel.getUpgradeKind());
        if (isLatest || upgradeModel.isForceUp()) {
            // 显示预下载视图
            type = DialogViewType.PreDownloadView;
        }

        // 显示升级提示
        showAppUpgradeDialog(upgradeModel, type);
    }

    /**
     * 检验是否需要合并升级数据插件，有合并升级数据返回true,其他false
     *
     * @param downloadInfo 新插件的下载信息
     * @return true成功，false 失败
     */
    private static boolean mergePatchIfNeeded(DownloadTask downloadInfo) {
        final String pluginId = downloadInfo.getPackageName();
        // Non-patch tasks pass straight through as true. A patch with no installed plugin model,
        // or with an empty file path, also returns true without merging.
        if (downloadInfo.isPatch()) {
            // The installed plugin's file, found by reflection, is the base the patch is merged
            // onto.
            Object model = RefInvoker.invokeStaticMethod(
                    "com.m4399.plugin.PluginModelManager",
                    "getPluginModel",
                    new Class[]{String.class},
                    new Object[]{pluginId});
            if (model != null) {
                final String filePath = (String) RefInvoker.getField(
                        model,
                        "com.m4399.plugin.models.BasePluginModel",
                        "mFilePath"
                );
                if (!TextUtils.isEmpty(filePath)) {
                    // After a successful merge the task is written back to the database.
                    if (!PatchInstaller.mergePatch(new File(filePath), downloadInfo)) {
                        return false;
                    } else {
                        //如果有合并更新过，那么需要再次当下载信息up到数据库
                        DownloadDbHelper.updateInfo(downloadInfo);
                    }
                }
            }
        }
        return true;
    }

    /**
     * 添加应用升级的下载
     *
     * @param upgradeModel
     * @return 返回对应的下载信息
     */
    public DownloadTask addUpgradeDownload(UpgradeModel upgradeModel) {
        if (upgradeModel == null) {
            return null;
        }

        DownloadTask downloadInfo = null;
        String packageName = upgradeModel.getPackageName();
        String newUrl = upgradeModel.getDownloadUrl();
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadInfo = downloadManager.getDownloadInfo(packageName);
        // An existing task is reused only when its URL matches and its file still exists;
        // otherwise it is cancelled and replaced.
        if (downloadInfo != null) {
            final String oldUrl = downloadInfo.getDownloadUrl();
            final boolean fileExists = new File(downloadInfo.getFileName()).exists();
            if (newUrl.equals(oldUrl) && fileExists) {
                int status = downloadInfo.getStatus();
                // Status 4 is handled as if the download had just finished, and any other nonzero
                // status is resumed. A status of 0 leaves the task untouched and it is returned as
                // is.
                if (status == 4) {
                    onDownloadChanged(DownloadChangeKind.Status, downloadInfo);
                } else if (status != 0) {
                    downloadManager.resumeDownload(downloadInfo);
                }
            } else {
                //任何一个不同，我们都认为只有重新下载了
                downloadManager.cancelDownload(downloadInfo, false);
                // Host packages are queued for deletion instead of being deleted now; plugin files
                // are not queued.
                if (fileExists && !upgradeModel.isPlugin()) {
                    //对于应用宿主的安装包，升级成功后才能删除
                    addOldPkg(downloadInfo.getFileName());
                }
                // Reset so that a fresh download is created below.
                downloadInfo = null;
            }
        }

        if (downloadInfo == null) {
            // If checkStorage finds no volume, no download starts and null is returned.
            DownloadConfig config = new DownloadConfig<>(upgradeModel);
            config.setDownloadPriority(1);
            StorageVolume volume = DownloadHelper.checkStorage(config);
            if (volume != null) {
                config.setStorageType(volume.getStorageType());
                downloadInfo = DownloadHelper.doDownload(null, config);
            }
        }
        return downloadInfo;
    }

    /**
     * 获取应用升级管理器
     */
    protected final AppUpgradeProvider getAppUpgradeProvider() {
        // Created once and reused; checkUpgrade first calls this on an io thread.
        if (mAppUpgradeProvider == null) {
            mAppUpgradeProvider = newAppUpgradeProvider();
        }
        return mAppUpgradeProvider;
    }

    /**
     * 实例化应用升级管理器
     */
    protected AppUpgradeProvider newAppUpgradeProvider() {
        // Override to supply a provider subclass.
        return new AppUpgradeProvider();
    }
}
