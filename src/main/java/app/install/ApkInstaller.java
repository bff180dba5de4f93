/*
 * Chooses an installer for a finished download and, for automatic installs, runs it.
 * createInstaller picks by type: a "ppk" extension is checked before the patch flag, so a patched
 * ppk still goes to ZipInstaller. install filters tasks out first and only then delegates to the
 * chosen installer.
 */
package app.install;

import app.download.DownloadTask;
import app.install.zip.ZipInstaller;
import app.util.AppUtils2;

public class ApkInstaller {

    /**
     * 根据下载文件类型创建对应的安装器
     */
    public static ApkInstaller2 createInstaller(DownloadTask downloadModel) {
        // Stays null only when the task itself is null, so callers must check the result.
        ApkInstaller2 installer = null;
        if (downloadModel != null) {
            String extension = AppUtils2.paseFileExtension(downloadModel.getMimeType());
            if ("ppk".equals(extension)) {
                installer = new ZipInstaller(downloadModel);
            } else if (downloadModel.isPatch()) {
                installer = new PatchInstaller(downloadModel);
            } else {
                installer = new DefaultInstaller(downloadModel);
            }
        }
        return installer;
    }

    /**
     * 自动安装
     */
    public static void install(DownloadTask downloadModel) {
        if (downloadModel == null) {
            return;
        }
        if (!downloadModel.getAutoInstall()) {
            return;
        }
        int source = downloadModel.getSource();
        // Tasks from sources 2 or 3, or with visibility 2, are never auto-installed. The method
        // returns without changing the task.
        if (source == 2
                || source == 3) {
            return;
        }
        if (downloadModel.getVisibility() == 2) {
            return;
        }
        ApkInstaller2 installer2 = createInstaller(downloadModel);
        if (installer2 != null) {
            installer2.install();
        }
    }
}
