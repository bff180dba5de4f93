/*
 * Shows an app or plugin upgrade in a dialog that cannot be cancelled, and drives its download and
 * install. bindView stores the upgrade model and view type, then picks a bind hook and may call
 * doDownload; subclasses override the empty hooks to draw each state. The dialog registers itself
 * as a download listener, and onDownloadChanged moves each change onto the main thread before
 * calling doDownloadSuccess or showing the error view. bindView must run before dismiss,
 * doDownload or showAppInstall, since they read the stored model.
 */
package com.m4399.upgrade;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.test.suitebuilder.annotation.Suppress;
import android.widget.Toast;

import app.download.DownloadChangeKind;
import app.download.DownloadChangeListener;
import app.download.DownloadConfig;
import app.download.DownloadHelper;
import app.download.DownloadTask;
import app.download.DownloadManager;
import app.install.ApkInstaller2;

import com.m4399.dialog.CommonLayoutDialog;
import com.m4399.dialog.DialogPriority;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.storage.StorageVolume;
import com.m4399.framework.utils.AppUtils;
import com.m4399.upgrade.model.UpgradeInfo;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class UpgradeDialog extends CommonLayoutDialog implements DownloadChangeListener {
    /**
     * Upgrade model set by bindView and read by the download and install steps.
     */
    protected UpgradeInfo mUpradeViewModel;
    /**
     * View type passed to bindView; doDownload starts a new download only when it is
     * DownloadingView.
     */
    protected DialogViewType mViewStatus;

    public UpgradeDialog(Context context) {
        super(context);
        // initView runs inside the superclass constructor, before subclass field initializers, so
        // overrides cannot rely on their own fields.
        initView();
        setCancelable(false);
    }

    protected void initView() {
    }

    protected void bindTitleBackground(Bitmap bitmap) {
    }

    protected void bindProDownloadView() {
    }

    protected void bindInformView() {
    }

    protected void bindDownloadingView(DownloadTask downloadInfo) {
    }

    protected void bindInstallView() {
    }

    protected void bindDownloadErrorView() {
    }

    @Suppress
    public void bindView(UpgradeInfo upgradeInfo, DialogViewType dialogViewType) {
        // A null model does nothing and leaves the previous state in place.
        if (upgradeInfo != null) {
            this.mViewStatus = dialogViewType;
            this.mUpradeViewModel = upgradeInfo;
            switch (this.mViewStatus) {
                // Both pre-download types bind their view and then call doDownload, which with
                // these types only checks an existing task and never starts a new one.
                case PreDownloadView:
                case NoRemindPreDownloadView:
                    bindProDownloadView();
                    doDownload();
                    return;
                case ShowInformView:
                    bindInformView();
                    return;
                // No view is bound here; doDownload binds the downloading view itself.
                case DownloadingView:
                    doDownload();
                    return;
                case ShowInstallView:
                    bindInstallView();
                    return;
                default:
                    return;
            }
        }
    }

    @Suppress
    protected void bindShowRebootView(DownloadTask downloadInfo) {
    }

    @Override
    public DialogPriority getPriority() {
        return DialogPriority.High;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters from this package's task so a closed dialog gets no more callbacks.
        DownloadTask downloadInfo = DownloadManager.getInstance().getDownloadInfo(this.mUpradeViewModel.getPackageName());
        if (downloadInfo != null) {
            downloadInfo.removeDownloadChangedListener(this);
        }
    }

    protected void doDownload() {
        // An existing task is reused only if its URL matches the model's and its file is still on
        // disk. Otherwise it is cancelled, and for a non-plugin upgrade whose file exists, that
        // file goes to AppUpgradeManager.addOldPkg.
        DownloadTask downloadInfo = DownloadManager.getInstance().getDownloadInfo(this.mUpradeViewModel.getPackageName());
        if (downloadInfo != null) {
            boolean equals = downloadInfo.getDownloadUrl().equals(this.mUpradeViewModel.getDownloadUrl());
            boolean exists = new File(downloadInfo.getFileName()).exists();
            if (equals && exists) {
                // Status 4 is the value onDownloadChanged treats as finished. A completed file
                // goes straight to the reboot view for a plugin, or to the install view for an
                // app.
                if (downloadInfo.getStatus() == 4) {
                    if (this.mUpradeViewModel.isPlugin()) {
                        bindShowRebootView(downloadInfo);
                    } else {
                        bindInstallView();
                    }
                } else {
                    bindDownloadingView(downloadInfo);
                    // The listener is added before the resume, and the direct onDownloadChanged
                    // call pushes the current status into the view at once.
                    downloadInfo.rmAddDownloadChangedListener(this);
                    DownloadManager.getInstance().resumeDownload(downloadInfo);
                    onDownloadChanged(DownloadChangeKind.Status, downloadInfo);
                }
                return;
            }
            DownloadManager.getInstance().cancelDownload(downloadInfo, false);
            if (exists && this.mUpradeViewModel != null && !this.mUpradeViewModel.isPlugin()) {
                AppUpgradeManager.addOldPkg(downloadInfo.getFileName());
            }
        }
        // A fresh download starts only for DownloadingView; the pre-download types end here with
        // nothing started.
        if (this.mViewStatus == DialogViewType.DownloadingView) {
            DownloadConfig<UpgradeInfo> downloadConfig = new DownloadConfig<>(this.mUpradeViewModel);
            downloadConfig.setDownloadPriority(1);
            // A null volume shows a no-space toast instead; duration 1 is Toast.LENGTH_LONG.
            StorageVolume checkStorage = DownloadHelper.checkStorage(downloadConfig);
            if (checkStorage != null) {
                downloadConfig.setStorageType(checkStorage.getStorageType());
                DownloadTask doDownload = DownloadHelper.doDownload(null, downloadConfig);
                if (doDownload != null) {
                    doDownload.rmAddDownloadChangedListener(this);
                }
                bindDownloadingView(doDownload);
            } else {
                Toast.makeText(getContext(), R.string.no_free_space, 1).show();
            }
        }
    }

    protected void doDownloadSuccess(final DownloadTask downloadInfo) {
        // A plugin installs in the background. For an app, the install view is shown and
        // installation is started.
        if (this.mUpradeViewModel.isPlugin()) {
            AppUpgradeManager.asyncPluginInstall(this.mUpradeViewModel, downloadInfo, new InstallCallback() {
                @Override
                public void onCompleted(InstallResult installResult) {
                    // A failed patch install drops the patch and downloads again through
                    // doDownload; other failures leave the view unchanged.
                    if (installResult != InstallResult.Success) {
                        if (UpgradeDialog.this.mUpradeViewModel.isPatch()) {
                            UpgradeDialog.this.mUpradeViewModel.cancelPatch();
                            UpgradeDialog.this.doDownload();
                            return;
                        }
                        return;
                    }
                    UpgradeDialog.this.bindShowRebootView(downloadInfo);
                }
            });
            return;
        }
        bindInstallView();
        showAppInstall();
    }

    @Override
    public void onDownloadChanged(DownloadChangeKind downloadChangeKind, DownloadTask downloadInfo) {
        final DownloadChangeKind downloadChangeKind2 = downloadChangeKind;
        final DownloadTask downloadInfo2 = downloadInfo;
        int status = downloadInfo.getStatus();
        // The view is updated only on the main thread; calls from other threads are re-posted
        // there with the same kind and task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (downloadChangeKind2 == DownloadChangeKind.Progess) {
                bindDownloadingView(downloadInfo2);
            }
            // Status 4 runs the success path and clears old package files; 7, 12 and 8 show the
            // error view.
            if (status == 4) {
                doDownloadSuccess(downloadInfo2);
                AppUpgradeManager.clearOldPkg();
            } else if (status == 7 || status == 12 || status == 8) {
                bindDownloadErrorView();
            }
        } else {
            // Re-dispatch the change on the main thread
            Observable.just(downloadInfo).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadTask>() {
                @Override
                public void call(DownloadTask emittedInfo) {
                    UpgradeDialog.this.onDownloadChanged(downloadChangeKind2, emittedInfo);
                }
            });
        }
    }

    protected void doRebootApp(final Intent intent) {
        if (intent != null) {
            DownloadTask downloadInfo = DownloadManager.getInstance().getDownloadInfo(this.mUpradeViewModel.getPackageName());
            if (downloadInfo != null) {
                // Clears the stored plugin model extra on the task before the restart.
                downloadInfo.putExtra("pref.inform.plugin.model", "");
            }
            // Runs on a separate thread, so the 300 ms pause before starting the service and
            // killing the process does not block the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    BaseApplication.getApplication().startService(intent);
                    AppUtils.killCurrentProcess();
                }
            }).start();
        }
    }

    protected void showAppInstall() {
        DownloadTask downloadInfo = DownloadManager.getInstance().getDownloadInfo(this.mUpradeViewModel.getPackageName());
        if (downloadInfo != null) {
            ApkInstaller2.installAllApk(downloadInfo.getFileName());
        }
        // For a forced upgrade the dialog stays open after starting installation; otherwise the
        // reminder is cancelled and the dialog closes.
        if (!this.mUpradeViewModel.isForceUp()) {
            AppUpgradeManager.canelRemindUpgrade(this.mUpradeViewModel, false);
            dismiss();
        }
    }
}
