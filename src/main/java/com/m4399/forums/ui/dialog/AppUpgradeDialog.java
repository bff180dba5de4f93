/*
 * Shows an app-upgrade prompt on top of the upgrade library's base dialog, reusing one inflated
 * layout for the pre-download, downloading, download-error, install, inform and reboot states.
 * Each bind*View override sets which of the progress area, the no-remind checkbox and the confirm
 * button are visible, and most of them also record the state in the inherited mViewStatus. onClick
 * branches on mViewStatus, so the confirm and close buttons act on whichever state was last
 * recorded. All view fields are assigned only in initView, so every bind override and onClick
 * needs initView to have run first.
 */
package com.m4399.forums.ui.dialog;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.DownloadManager;
import app.download.DownloadTask;

import com.m4399.forums.R;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.upgrade.DialogViewType;
import com.m4399.upgrade.model.UpgradeInfo;

import java.io.File;

public class AppUpgradeDialog extends com.m4399.upgrade.UpgradeDialog implements View.OnClickListener {
    private ImageView titleImage;
    private ImageButton closeButton;
    private Button confirmButton;
    private TextView versionCodeText, versionSizeText, messageText;
    private ProgressBar progressBar;
    private CheckBox notPromptCheckBox;
    private TextView progressText, retryText;
    private RelativeLayout progressLayout;

    public AppUpgradeDialog(Context context) {
        super(context);
    }

    @Override
    protected void bindTitleBackground(Bitmap bitmap) {
        // A null bitmap falls back to the bundled background drawable, so the title image is never
        // left blank.
        if(bitmap==null){
            titleImage.setImageResource(R.drawable.m4399_bg_update_bg);
        }else{
            titleImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void bindView(final UpgradeInfo upradeViewModel, final DialogViewType type) {
        // After the super call, the texts are built from the inherited mUpradeViewModel rather
        // than from the parameter.
        super.bindView(upradeViewModel,type);
        String newVersion = getContext().getString(R.string.app_upgrade_zero_flow_version,mUpradeViewModel.getVersionName());
        // The download size is a byte count passed through StringUtils.formatFileSize before it
        // fills the string resource's placeholder.
        String versionSize = getContext().getString(R.string.app_upgrade_zero_version_size, StringUtils.formatFileSize(mUpradeViewModel.getDownloadSize()));
        versionCodeText.setText(newVersion);
        versionSizeText.setText(versionSize);
        messageText.setText(mUpradeViewModel.getDescription());
    }

    @Override
    protected void initView() {
        // Super runs first, then the layout is inflated and set as content, and only then are the
        // fields looked up; calling findViewById before setContentView would leave them null.
        super.initView();
        View view = getLayoutInflater().inflate(R.layout.m4399_view_dialog_app_upgrade_beta, null);
        setContentView(view);
        titleImage = (ImageView) view.findViewById(R.id.iv_img);
        closeButton = (ImageButton) view.findViewById(R.id.tv_close);
        confirmButton = (Button) view.findViewById(R.id.btn_download);
        versionCodeText = (TextView) view.findViewById(R.id.tv_new_version_code);
        versionSizeText = (TextView) view.findViewById(R.id.tv_new_version_size);
        messageText = (TextView) view.findViewById(R.id.tv_dialog_msg);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        notPromptCheckBox = (CheckBox) view.findViewById(R.id.cb_not_prompt);
        progressText = (TextView) view.findViewById(R.id.tv_download_progress);
        retryText = (TextView) view.findViewById(R.id.tv_retry);
        progressLayout=(RelativeLayout)view.findViewById(R.id.rl_download_progress);
        confirmButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // With cancelable off, the back key does not dismiss the dialog, so it closes only through
        // the close and confirm handling in onClick.
        setCancelable(false);
        //不再提醒选项
        notPromptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The analytics event gets one of two fixed labels, depending on whether the box
                // was just checked or cleared.
                String result = isChecked ? "勾选" : "取消";
                EventUtils.onEvent("new_version_nerver_remain", result);
            }
        });
    }

    private void reboot() {

    }

    @Override
    protected void bindInstallView() {
        // Recording ShowInstallView here is what sends a later confirm tap to the install branch
        // of onClick.
        mViewStatus = DialogViewType.ShowInstallView;
        progressLayout.setVisibility(View.GONE);
        //不再提醒
        notPromptCheckBox.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        // Only the exact upgrade kind "beta_activits" gets the install_now label; every other
        // kind, including null, gets the zero-flow title string.
        boolean isBetaActivity="beta_activits".equals(mUpradeViewModel.getUpgradeKind());
        confirmButton.setText(isBetaActivity?R.string.install_now:R.string.app_upgrade_zero_app_title);
    }

    @Override
    protected void bindInformView() {
        // The close button is hidden and mViewStatus is not set here, so the confirm branch that
        // dismisses relies on the status already being ShowInformView.
        closeButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        //不再提醒
        notPromptCheckBox.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.m4399loginsdk_close);
    }

    @Override
    protected void bindShowRebootView(DownloadTask downloadTask) {
        // The reboot layout is applied only for a non-null task whose status equals 4; any other
        // task leaves the current views and mViewStatus unchanged.
        if(null!=downloadTask&&downloadTask.getStatus()==4){
            mViewStatus = DialogViewType.ShowRebootView;
            progressLayout.setVisibility(View.GONE);
            //不再提醒
            notPromptCheckBox.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.reboot_now_edable);
        }
    }

    @Override
    protected void bindProDownloadView() {
        //不再提醒
        if(mViewStatus==DialogViewType.NoRemindPreDownloadView){
            notPromptCheckBox.setVisibility(View.VISIBLE);
        }else{
            notPromptCheckBox.setVisibility(View.GONE);
        }
        progressLayout.setVisibility(View.GONE);

        confirmButton.setVisibility(View.VISIBLE);
        String size = StringUtils.formatFileSize(mUpradeViewModel.getDownloadSize());
        // The confirm label embeds the formatted download size, so the button itself tells the
        // user how much will be downloaded.
        String itemText = getContext().getString(R.string.upgrade_now, size);
        confirmButton.setText(itemText);
    }

    @Override
    protected void bindDownloadingView(DownloadTask downloadTask) {
        // Recording DownloadingView lets the close button pause the download instead of only
        // dismissing.
        mViewStatus = DialogViewType.DownloadingView;
        progressLayout.setVisibility(View.VISIBLE);
        //不再提醒
        notPromptCheckBox.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        progressText.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        // The task's progress number goes to the bar unchanged, while the text pairs the formatted
        // bytes received so far with the formatted total size from the upgrade info.
        int progressNumberFormat = downloadTask.getThousandProgressNumber();
        progressBar.setProgress(progressNumberFormat);
        String progressFormat = StringUtils.formatFileSize(downloadTask.getCurrentBytes()) + "/" + StringUtils.formatFileSize(mUpradeViewModel.getDownloadSize());
        progressText.setText(progressFormat);
    }

    @Override
    protected void bindDownloadErrorView() {
        // Only the text is swapped for the retry link; the progress layout and bar stay as the
        // downloading view left them.
        progressText.setVisibility(View.GONE);
        retryText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            // The status is switched to DownloadingView before doDownload is called, so a close
            // tap made right after starting already takes the pause path.
            if(mViewStatus==DialogViewType.PreDownloadView||mViewStatus==DialogViewType.NoRemindPreDownloadView){
                //立即更新
                mViewStatus= DialogViewType.DownloadingView;
                doDownload();
                EventUtils.onEvent("new_version_click_upgrade_now");
            }else if(mViewStatus==DialogViewType.ShowInformView){
                //关闭按钮
                dismiss();
            }else if(mViewStatus==DialogViewType.ShowRebootView){
                //立刻重启
                dismiss();
                reboot();
            }else if(mViewStatus==DialogViewType.ShowInstallView){
                //立即安装
                try {
                    showAppInstall();
                } catch (Exception e) {
                    // When no activity handles the normal install call, a fallback INSTALL_PACKAGE
                    // intent is built for the downloaded file. Any other exception is rethrown.
                    if(e instanceof ActivityNotFoundException){
                        DownloadTask downloadTask = DownloadManager.getInstance().getDownloadInfo(mUpradeViewModel.getPackageName());
                        Intent intent=new Intent();
                        // The intent is started from the Application context, which has no task of
                        // its own, so FLAG_ACTIVITY_NEW_TASK is required.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Application app= BaseApplication.getApplication();
                        // The authority is the app's package name plus ".FileProvider".
                        // FileProvider.getUriForFile throws IllegalArgumentException when no
                        // provider with that authority covers the file.
                        Uri data = FileProvider.getUriForFile(app, app.getPackageName()+".FileProvider", new File(downloadTask.getFileName()));
                        intent.setData(data);
                        intent.setAction("android.intent.action.INSTALL_PACKAGE");
                        // The read grant lets the installer open the content URI, which it could
                        // not read otherwise.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        app.startActivity(intent);
                    }else {
                        throw e;
                    }
                }
                // The event label is "wifi" on Wi-Fi and "2/3/4G" on any other connection.
                EventUtils.onEvent("new_version_click_zero_flow_update",NetworkStatusManager.checkIsWifi()?"wifi":"2/3/4G");
            }
        } else if (view == retryText) {
            //重试
            if (NetworkStatusManager.checkIsAvalible()) {
                doDownload();
            } else {
                ForumsToastUtil.showWarning(R.string.app_beta_activity_dialog_btn_retry_hint);
            }
        } else if (view == closeButton) {
            //关闭对话框
            String needWifi=NetworkStatusManager.checkIsWifi()?"wifi":"2/3/4G";
            boolean noRemind=false;
            // The checkbox is read only in the no-remind pre-download state; in every other state
            // noRemind stays false.
            if(mViewStatus==DialogViewType.NoRemindPreDownloadView){
                noRemind=notPromptCheckBox.isChecked();
            }
            if(mViewStatus==DialogViewType.DownloadingView){
                DownloadTask downloadTask = DownloadManager.getInstance().getDownloadInfo(mUpradeViewModel.getPackageName());
                //正在下载
                if(null!=downloadTask){
                    DownloadManager.getInstance().pauseDownload(downloadTask);
                    ForumsToastUtil.showWarning(R.string.download_stop);
                }
                needWifi="正在下载";
            }
            // The reminder is cancelled with the chosen noRemind flag before the dialog is
            // dismissed and the close event is sent.
            com.m4399.upgrade.AppUpgradeManager.canelRemindUpgrade(mUpradeViewModel,noRemind);
            dismiss();
            EventUtils.onEvent("new_version_close",needWifi);

        }
    }

    @Override
    protected float getWindowWidthScale() {
        // Overrides the base dialog's width scale with 0.8.
        return 0.8f;
    }
}
