/*
 * Installs a downloaded APK, either silently through root or through the system installer. install
 * decides isRootInstall on the calling thread. It then runs onPreInstall on an io thread and, if
 * isInstall still holds, the root step. Status codes go through the subscriber to onNext on the
 * main thread, which sets the task status. Subclasses use onPreInstall to prepare files, clear
 * isInstall to abort, and override onNext to handle their own codes.
 */
package app.install;

import app.download.DownloadConfig2;
import app.download.DownloadDbHelper;
import app.download.DownloadTask;

import com.chrisplus.rootmanager.RootManager;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import common.log.Logger;

public class DefaultInstaller extends ApkInstaller2 {
    /**
     * Starts true. A subclass clears it in onPreInstall to stop the install after preparation.
     */
    protected boolean isInstall = true;
    protected boolean isRootInstall;

    protected DefaultInstaller(DownloadTask task) {
        super(task);
    }

    @Override
    public final void install() {

        String packageName = BaseApplication.getApplication().getPackageName();
        boolean isItself = mDownloadModel.getPackageName().equals(packageName);
        boolean isOpenRootInstall = (boolean) Config.getValue(DownloadConfig2.IS_OPEN_ROOT_INSTALL);
        // All three conditions must hold. Once the task has three recorded silent-install
        // failures, root install is no longer used for it.
        boolean canRootInstall = RootManager.getInstance().hasRooted() & mDownloadModel.getSlientInstallFail() < 3 & isOpenRootInstall;
        //关闭root静默安装开关
        if (isOpenRootInstall && !canRootInstall) {
            Config.setValue(DownloadConfig2.IS_OPEN_ROOT_INSTALL, false);
        }
        // The app's own package is never installed through root.
        isRootInstall = !isItself && canRootInstall;

        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                onPreInstall(subscriber);

                // Returning here sends neither onNext nor onCompleted, so no database update and
                // no onPostInstall happen.
                if(!isInstall) { //准备安装过程出错，不再安装
                    return;
                }

                if (isRootInstall) {

                    int installLocation = (int) Config.getValue(DownloadConfig2.ROOT_INSTALL_LOCATION_INDEX);
                    String location = "";
                    // Index 1 maps to "in" and 0 to "ex". Any other index passes an empty location
                    // to RootManager.
                    if (installLocation == 1) {//内部安装
                        location = "in";
                    } else if (installLocation == 0) {//外部安装
                        location = "ex";
                    }
                    subscriber.onNext(RootManager.getInstance().installPackage(mDownloadModel.getFileName(), location).getStatusCode());
                    subscriber.onCompleted();
                } else { //非root安装先跳转走系统安装
                    // No onCompleted is sent here, so the database update and onPostInstall in the
                    // subscriber run only for root installs. The -1 path saves the task through
                    // ApkInstaller2.install instead.
                    subscriber.onNext(-1);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                DownloadDbHelper.updateInfo(mDownloadModel);
                onPostInstall();
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are only logged, and the task status is left unchanged.
                Logger.debug(throwable);
            }

            @Override
            public void onNext(Integer integer) {
                DefaultInstaller.this.onNext(integer);

            }
        });
    }

    protected void onNext(Integer integer){
        switch (integer) {
            case 17:
                mDownloadModel.setStatus(17);
                break;
            case -1://跳转安装
                // Falls back to ApkInstaller2.install on the main thread, which starts the system
                // installer and saves the task.
                super.install();
                break;
            default:
                // Example: 101 increments the silent-failure counter and sets status 4. Code 0
                // sets status 5.
                if (integer > 100) {
                    //记录root静默安装失败次数
                    mDownloadModel.setSlientInstallFail();
                    //静默安装失败
                    mDownloadModel.setStatus(4);
                } else {
                    //静默安装成功
                    mDownloadModel.setStatus(5);

                }
                break;
        }
    }

    protected void onPreInstall(Subscriber<? super Integer> subscriber){
        if (isRootInstall) {
            // Emitted before the root step, so the task shows status 17 while the root install
            // runs.
            subscriber.onNext(17);
        }
    }

    protected void onPostInstall(){}
}
