/*
 * Installs a ppk archive. onPreInstall parses its manifest and then extracts every file: .obb
 * entries go to the manifest's obb directory, and all other entries go under a "temp" folder
 * beside the archive. The last .apk extracted becomes apkPath, and the task's file name and MIME
 * type switch to it, so the root step and getApkFilePath then work on that APK. Progress is kept
 * in the task's current and total bytes. Codes 4, 14, 15 and 16 set the status here, and other
 * codes pass to PatchInstaller.
 */
package app.install.zip;

import android.text.TextUtils;

import app.download.DownloadTask;
import app.install.PatchInstaller;

import com.m4399.framework.utils.io.FileOutputStreamWrapper;

import rx.Subscriber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInstaller extends PatchInstaller {
    /**
     * Stays null until an .apk entry is extracted.
     */
    private String apkPath;

    public ZipInstaller(DownloadTask task) {
        super(task);
    }

    private void extractFiles(Subscriber<? super Integer> subscriber, ManifestInfo manifestInfo) {
        long zipTgtSize = manifestInfo.getUpzipSize();
        int bufferSize = 4096;
        byte[] buffer = new byte[bufferSize];
        String SDCardDataPath = mDownloadModel.getFileName();
        File file = new File(SDCardDataPath);
        String parent = file.getParent();
        // Example: for an archive at "/sdcard/dl/game.ppk", non-obb entries are extracted under
        // "/sdcard/dl/temp".
        String tempPath = parent + File.separator + "temp";
        subscriber.onNext(15);//开始解压
        ZipInputStream zin = null;
        BufferedOutputStream bos = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(SDCardDataPath);
            zin = new ZipInputStream(new BufferedInputStream(fileInputStream));
            File outFile = null;
            ZipEntry entry;
            //所有文件累计的解压进度
            long totalSize = 0;

            while((entry = zin.getNextEntry()) != null) {
                if(entry.isDirectory()) {
                    continue;
                }

                String fileName = entry.getName();
                String baseDir;
                if(fileName.endsWith(".obb")) {
                    baseDir = manifestInfo.getObbPath();
                    // The full entry name, including any folders inside the archive, is appended
                    // to the obb directory.
                    fileName = manifestInfo.getObbPath() + File.separator + entry.getName();
                } else {
                    baseDir = tempPath;
                    fileName = tempPath + File.separator +fileName;
                }
                // An entry whose canonical path falls outside baseDir, such as "../x.apk", throws
                // here. The whole extraction then ends with status 16.
                if(!isInsideDir(new File(baseDir), new File(fileName))) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }

                if(fileName.endsWith(".apk")) {
                    //记录apk路径
                    apkPath = fileName;
                }

                int read = 0;
                // Both branches above join with File.separator, so the index is always found.
                int lastIndex = fileName.lastIndexOf(File.separator);
                String dirPath = fileName.substring(0, lastIndex);
                File mkDir = new File(dirPath);
                if(!mkDir.exists()) {
                    mkDir.mkdirs();
                }

                outFile = new File(fileName);
                if(outFile.exists()) {
                    outFile.delete();
                }

                bos = new BufferedOutputStream(new FileOutputStreamWrapper(outFile));
                while((read = zin.read(buffer, 0, bufferSize)) != -1) {
                    bos.write(buffer, 0, read);
                    // Example: with zipTgtSize 1000, two 600-byte reads give 600 and then 1200.
                    // The next read caps the value at 1000, so progress can briefly pass the
                    // total.
                    if(totalSize >= zipTgtSize) {
                        totalSize = zipTgtSize;
                    } else {
                        totalSize += (long) read;
                    }
                    mDownloadModel.setCurrentBytes(totalSize);
                }
                bos.flush();
                // Each entry's stream is closed here. The finally block closes the last one again,
                // which is harmless.
                bos.close();
            }

            if(!TextUtils.isEmpty(apkPath)) {
                //更新路径到model中
                mDownloadModel.setFileName(apkPath);
                //更新类型为apk安装
                mDownloadModel.setMimeType("application/vnd.android.package-archive");
            }
            // Under root install, 17 keeps the status showing root installing. Otherwise the
            // status becomes 4.
            subscriber.onNext(isRootInstall ? 17 : 4);
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing isInstall stops DefaultInstaller from installing. Files already extracted
            // stay on disk.
            isInstall = false;
            subscriber.onNext(16);
        } finally {
            try {
                if(bos != null) {
                    bos.close();
                }

                if(zin != null) {
                    zin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator stops a path such as "/a/temp2/x" from matching the base
        // "/a/temp".
        if(!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    @Override
    protected String getApkFilePath() {
        return apkPath;
    }

    @Override
    protected void onNext(Integer integer) {
        switch (integer) {
            case 4:
            case 14:
            case 15:
            case 16:
                mDownloadModel.setStatus(integer);
                break;
            default:
                super.onNext(integer);
                break;
        }
    }

    /**
     * This replaces PatchInstaller's hook without calling super, so no patch merge runs, and 17 is
     * emitted only from extractFiles.
     */
    @Override
    protected void onPreInstall(Subscriber<? super Integer> subscriber) {
        // Progress is reset before parsing, so a rerun starts from zero.
        mDownloadModel.setCurrentBytes(0L);
        subscriber.onNext(14);
        ManifestInfo manifestInfo = ManifestParser.paser(mDownloadModel.getFileName());
        if(manifestInfo == null || manifestInfo.isEmpty()) {
            // A missing archive, or a manifest without a size or an obb directory, ends with
            // status 16 and no install.
            isInstall = false;
            subscriber.onNext(16);
        } else {
            // The total is the same manifest size that caps currentBytes during extraction.
            mDownloadModel.setTotalBytes(manifestInfo.getUpzipSize());
            this.extractFiles(subscriber, manifestInfo);
        }
    }
}
