/*
 * Per-download configuration that wraps the download model and supplies the hooks
 * DownloadHelper.prepareDownload calls in order: checkRunVersion, confirmStorage (through
 * checkStorage), onPrepare, confirmMobileNet, then onStartDownload or onCancelDownload. The
 * defaults let every check pass and do nothing on start or cancel, so subclasses override only the
 * steps they need. The object also carries the chosen storage type, the priority and the
 * Wi-Fi-only flag for the task.
 */
package app.download;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.m4399.framework.manager.storage.StorageVolume;

public class DownloadConfig<T extends DownloadBasicInfo> implements
        DownloadActionListener {

    protected T mDownloadModel;
    /**
     * Storage type picked by DownloadHelper.checkStorage; -1 means none was chosen or no volume
     * had enough space.
     */
    private int storageType = -1;
    private int downloadPriority = 0;//下载优先级 0正常下载
    private Boolean onlyWifi = true;//是否仅在wifi下下载

    public DownloadConfig(T downloadModel) {
        mDownloadModel = downloadModel;
    }

    /**
     * Accepts the volume found with enough space by returning its type; a null volume yields -1,
     * which fails the storage check.
     */
    public int confirmStorage(Context context, StorageVolume info) {
        if (info != null) {
            return info.getStorageType();
        }
        return -1;
    }

    public boolean checkRunVersion(Context context) {
        return true;
    }

    public int confirmMobileNet(Context context) {
        return 0;
    }

    protected boolean onPrepare(Context context) {
        return true;
    }

    public T getDownloadModel() {
        return mDownloadModel;
    }

    public void setDownloadModel(T mDownloadModel) {
        this.mDownloadModel = mDownloadModel;
    }

    @Override
    public void onCancelDownload() {

    }

    @Override
    public void onStartDownload() {

    }

    public int getDownloadPriority() {
        return downloadPriority;
    }

    public void setDownloadPriority(int downloadPriority) {
        this.downloadPriority = downloadPriority;
    }

    public Boolean isOnlyWifi() {
        // Any nonzero priority overrides the flag: onlyWifi true with priority 1 gives false.
        return onlyWifi && downloadPriority == 0;
    }

    public void setOnlyWifi(Boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public long getDownloadSize() {
        if (mDownloadModel != null)
            return mDownloadModel.getDownloadSize();
        return 0;
    }


    protected void runIconMoveWithAnim(Context context, View targetView,
                                       Rect imageViewPosition) {
    }


}
