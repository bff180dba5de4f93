/*
 * Runs the app's upgrade checks on top of AppUpgradeManager: isNoRemindToday starts an automatic
 * "stable" check, and postNewVersionEvent starts a manual "latest" check with a progress dialog.
 * The overridden load callbacks close that dialog. On success they compare the parsed model's
 * version code with the running version, save the newest code and name to shared preferences and
 * broadcast the outcome. A single ForumsUpgradeParser is created lazily and kept, so the callbacks
 * read the check kind and model from the same parser.
 */
package com.m4399.forums.app;

import android.content.Context;
import android.os.Build;

import com.m4399.forums.R;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.upgrade.ForumsUpgradeParser;
import com.m4399.forums.ui.dialog.AppUpgradeDialog;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.StatusCode;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.upgrade.AppUpgradeManager;
import com.m4399.upgrade.UpgradeDialog;
import com.m4399.upgrade.model.UpgradeModel;

import org.json.JSONObject;

public class UpgradeManager extends AppUpgradeManager {
    private static UpgradeManager instance;

    /**
     * Lazily creates the one instance under the class lock; the shown callers reach this class
     * through it.
     */
    public static UpgradeManager getInstance() {
        synchronized (UpgradeManager.class) {
            if (instance == null) {
                instance = new UpgradeManager();
            }
        }
        return instance;
    }

    private ForumsUpgradeParser upgradeProvider;
    /**
     * Set only by a manual check and cleared by dismissLoadingDialog, so it is non-null only while
     * that dialog is open.
     */
    private CommonProgressDialog loadingDialog;

    @Override
    protected ForumsUpgradeParser newAppUpgradeProvider() {
        // Cached so that repeated calls return the same parser, which the callbacks below read.
        if (upgradeProvider == null) {
            upgradeProvider = new ForumsUpgradeParser();
        }
        return upgradeProvider;
    }

    /**
     * 升级提示框
     */
    @Override
    protected UpgradeDialog newAppUpgradeDialog(Context context) {
        return new AppUpgradeDialog(context);
    }

    /**
     * 获取更新失败
     */
    @Override
    protected void onUpgradeLoadFailure(Throwable throwable, int statusCode, String content, int failureType, JSONObject errorResponse) {
        super.onUpgradeLoadFailure(throwable, statusCode, content, failureType, errorResponse);
        MyLog.error("upgrade load failre code {},content {},failureType {},json {},error {}",
                statusCode, content, failureType, errorResponse, throwable);
        dismissLoadingDialog();
        // 仅手动检查更新时提示失败原因
        if (upgradeProvider != null && upgradeProvider.getCheckUpgradeKind().equals("latest")) {
            ForumsToastUtil.showWarning(StatusCode.fromCode(statusCode).getMessage());
        }
    }

    @Override
    protected void onUpgradeLoadSuccess() {
        super.onUpgradeLoadSuccess();
        dismissLoadingDialog();
        // upgradeProvider is dereferenced without a check, so newAppUpgradeProvider must have run
        // before this callback.
        UpgradeModel model = upgradeProvider.getUpgradeModel();
        IStartupConfig startupConfig = BaseApplication.getApplication().getStartupConfig();
        int versionCode = startupConfig.getVersionCode();
        // A missing model counts as up to date and the running version is saved as newest; for
        // example, running 120 with model 120 saves 120, while model 121 skips this block and the
        // next block saves 121.
        if (model == null || model.getVersionCode() <= versionCode) {
            MyLog.debug("upgrade load success 已是最新版本");
            // 保存最新版本号
            SharedPrefsUtil.putValue(SettingKey.SETTING_NEWEST_VERSION_CODE, versionCode);
            SharedPrefsUtil.putValue(SettingKey.SETTING_NEWEST_VERSION_NAME, startupConfig.getVersionName());
            BroadcastUtil.sendAlreadyNewVersionBroadcast();
            // The success toast needs a model whose kind is "latest", so a missing model stays
            // silent.
            if (model != null && "latest".equals(model.getUpgradeKind())) {
                ForumsToastUtil.showSuccess(R.string.setting_already_new_version);
            }
        }

        // This condition is the exact opposite of the one above, so each successful load sends
        // exactly one of the two broadcasts.
        if (model != null
                && model.getVersionCode() > versionCode) {
            // 有新版本可用
            MyLog.debug("upgrade load success 非最新版本！当前版本：{}，请求版本version code：{}，version name：{}",
                    versionCode, model.getVersionCode(), model.getVersionName());
            // 保存最新版本号
            SharedPrefsUtil.putValue(SettingKey.SETTING_NEWEST_VERSION_CODE, model.getVersionCode());
            SharedPrefsUtil.putValue(SettingKey.SETTING_NEWEST_VERSION_NAME, model.getVersionName());
            BroadcastUtil.sendNewVersionBroadcast();
        }
    }

    /**
     * Clearing the field lets the next manual check build a fresh dialog for the activity current
     * at that time.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 自动检查稳定版本更新
     */
    public void isNoRemindToday() {
        // No check starts when there is no current activity.
        BaseActivity activity = ForumsApplication.getApplication().getCurrentActivity2();
        if (activity == null) {
            return;
        }

        // The cast unboxes the stored value, so the preference must hold an Integer; devices below
        // that API level skip the automatic check without any message.
        int minApiLevel = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_MIN_API_LEVEL_CODE);
        if (Build.VERSION.SDK_INT < minApiLevel) {
            return;
        }
        //自动检查升级
        checkUpgrade("stable");
    }

    /**
     * 手动检查新版本
     */
    public void postNewVersionEvent() {
        BaseActivity activity = ForumsApplication.getApplication().getCurrentActivity2();
        if (activity == null) {
            return;
        }

        int minApiLevel = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_MIN_API_LEVEL_CODE);
        if (Build.VERSION.SDK_INT < minApiLevel) {
            ForumsToastUtil.showSuccess("你的手机系统暂不支持安装群组2.0以上版本哦~");
            return;
        }
        // The check is started before the dialog is shown, and a dialog still open from an earlier
        // manual check is reused instead of a new one being created.
        checkUpgrade("latest");
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createProgressDialog(activity, "检查更新中...");
        }
        loadingDialog.show();
    }
}
