/*
 * Keeps a versioned web template set in the app's files directory up to date. checkTemplateUpdate
 * compares the stored version with the server's, then reuses or downloads the zip named for that
 * version. startUnzip then extracts it on a worker thread into a temporary directory and renames
 * it to the final template directory. On success, older template files are removed and the new
 * version is saved to preferences. A main-looper Handler interrupts a worker still running after
 * 10 seconds, and after five failed extractions the zip is deleted so the next check downloads it
 * again.
 */
package com.m4399.forums.template;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.m4399.forums.base.cache.CacheDirs;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.utils.AsyncHttpDownloadClientUtil;
import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.ConfigValueType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

/**
 * 模板管理类
 */
public class TemplateManager {

    /**
     * Both downloaded zips and extracted template directories live directly under this path, which
     * cleanOldTemplates scans.
     */
    private String cacheRoot;

    /**
     * Set by each checkTemplateUpdate call and read later by the download callback, so a newer
     * check overwrites the target of an earlier pending download.
     */
    private String templateDir;

    /**
     * Set true when a worker's run ends, which lets startUnzip launch a new worker even though the
     * old thread object is still referenced.
     */
    volatile boolean stopped = false;
    /**
     * 用于在10秒后如果解压仍在执行则中断线程
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private static TemplateManager instance;

    /**
     * Counts failed extractions across workers; reset on success or once it reaches 5.
     */
    private int failCount;

    private TemplateManager() {
        cacheRoot = CacheDirs.getFilesPath();
    }

    public static TemplateManager getInstance() {
        synchronized (TemplateManager.class) {
            if (instance == null) {
                instance = new TemplateManager();
            }
        }
        return instance;
    }

    private void saveVersionCode(int versionCode) {
        SharedPrefsUtil.putValue(SettingKey.LOCAL_TEMPLATE_VERSION_CODE, versionCode);
    }

    private int loadVersionCode() {
        // Expects the preference to hold an Integer; a null would throw NullPointerException when
        // unboxed on return.
        Integer code = (Integer) SharedPrefsUtil.getValue(SettingKey.LOCAL_TEMPLATE_VERSION_CODE);
        return code;
    }

    /**
     * Thread running the current UnzipTask; cleared by timeoutTask after it interrupts the thread.
     */
    Thread worker;

    /**
     * 检查是否是最新模板
     * 如果本地模板为最新则不操作
     * 如果本地模板低于服务器模板则更新
     *
     * @param versionCode 服务器模板版本号
     */
    public void checkTemplateUpdate(final int versionCode) {

        // With local version 3 and server version 5, the zip is template5.zip and the final
        // directory is template5.
        int currentVersionCode = loadVersionCode();
        //如果当前的模板版本号最新则无需更新
        if (currentVersionCode >= versionCode) {
            MyLog.d("WebTemplateManager", "本地模板号不低于服务器版本号，不更新模板");
            return;
        }

        MyLog.d("WebTemplateManager", "本地模板号为: " + currentVersionCode + " 低于服务器版本号: " + versionCode + " 更新模板");

        String fileName = "template" + versionCode + ".zip";

        final File file = new File(cacheRoot + "/" + fileName);

        templateDir = FileUtils.createDir(CacheDirs.getFilesPath() + "/" + "template" + versionCode);

        // An existing zip, for example one left by an earlier failed extraction, is unzipped
        // without downloading again.
        if (file.exists()) {
            MyLog.d("WebTemplateManager", file.getName() + " 文件已存在，直接解压...");
            startUnzip(file.getPath(), templateDir, versionCode);
        } else {

            String url;
            // 模板下载地址的主机名可在配置中修改
            String host = (String) Config.getValue(ConfigValueType.String, "pref.key.server.host.template", "http://static.example");
            // Debug settings replace the versioned URL with fixed test URLs; in normal mode the
            // URL is thread_ followed by the version and .zip.
            if ((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_DOWNLOAD_TEMPLATE_MODE)) {
                if ((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_TEMPLATE_DOWNLOAD_FAILED)) {
                    MyLog.d("WebTemplateManager", "模拟模板zip文件下载失败（模拟文件url错误）");
                    url = host + "/forums/app/template/thread42.zip";
                } else {
                    url = host + "/forums/app/template/thread_42.zip";
                }
            } else {
                url = host + "/forums/app/template/thread_" + versionCode + ".zip";
            }
            MyLog.d("WebTemplateManager", file.getName() + " 文件不存在，下载...");
            // Runs asynchronously; extraction starts only from onSuccess, so this method returns
            // before the download completes.
            AsyncHttpDownloadClientUtil.getInstence().get(url, null,
                    new FileAsyncHttpResponseHandler(file) {
                        @Override
                        public void onFailure(int i, Header[] headers, Throwable throwable, File downloadedFile) {
                            MyLog.d("WebTemplateManager", "模板zip文件下载失败 ");
                            MyLog.d("WebTemplateManager", "statusCode : " + i);
                            MyLog.d("WebTemplateManager", "cause by : " + throwable);
                            // Removes the partial download so the next check downloads again
                            // instead of unzipping a broken file.
                            deleteTempFile(file);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, File downloadedFile) {
                            MyLog.d("WebTemplateManager", " 模板zip文件下载成功 : " + downloadedFile);
                            startUnzip(file.getPath(), templateDir, versionCode);
                        }
                    });
        }
    }

    /**
     * 解压模板文件
     *
     * @param src               zip文件
     * @param des               解压文件夹
     * @param newTemplateVersion 新模板版本号
     */
    public void startUnzip(String src, String des, int newTemplateVersion) {
        // Skips the call while a live, uninterrupted worker has not finished; after a timeout the
        // worker is null, so a new one starts.
        if (worker != null && worker.isAlive() && !worker.isInterrupted() && !stopped) {
            return;
        }
        stopped = false;
        worker = new Thread(new UnzipTask(src, des, newTemplateVersion));
        worker.start();

        /*
         * 10秒钟之后检测一下解压线程是否还存活，如果存活则中断线程
         */
        handler.postDelayed(timeoutTask, 10000);

    }

    /**
     * Interrupting makes unzip throw at its next entry or chunk check, which deletes the partial
     * output and returns false.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        }
    };

    /**
     * 删除临时文件
     *
     * @param file 要删除的文件或文件夹
     */
    public static void deleteTempFile(File file) {

        String message = "模板临时文件删除";
        if (file.isDirectory()) {
            if (FileUtils.deleteFolder(file.getAbsolutePath())) {
                message += "成功 ：" + file.getName();
            } else {
                message += "失败 ：" + file.getName();
            }
            MyLog.d("WebTemplateManager", message);
        }
        if (file.isFile()) {
            if (file.delete()) {
                message += "成功 ：" + file.getName();
            } else {
                message += "失败 ：" + file.getName();
            }
            MyLog.d("WebTemplateManager", message);
        }
    }

    /**
     * 清除旧的模板文件
     *
     * @param templateVersion 当前模板版本号
     */
    public void cleanOldTemplates(int templateVersion) {
        File file = new File(cacheRoot);
        String fileName;
        // A file's name is cut at its first dot and the text after the eight-character template
        // prefix is taken as the version. Example: template12.zip gives 12, deleted if below
        // templateVersion; template12temporary gives 12temporary and is always deleted. A name
        // shorter than 10 characters, such as template5, is skipped.
        for (File files : file.listFiles()) {

            if (files.getName().contains("template")) {
                String fn;
                if (files.isFile()) {
                    fn = files.getName().split("\\.")[0];
                } else {
                    fn = files.getName();
                }

                if (fn != null && !fn.equals("") && fn.length() >= 10) {
                    fileName = fn.substring(8, fn.length());
                    if (fileName.contains("temporary")) {
                        deleteTempFile(files);
                    } else {
                        //模板文件版本号比当前版本号小
                        int version = Integer.parseInt(fileName);
                        if (version < templateVersion) {
                            deleteTempFile(files);
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断解压目标是否位于解压目录之内
     */
    private static boolean isInsideDir(String dstDir, File target) throws IOException {
        // The separator is appended so a sibling such as dst2 doesn't pass as inside dst, and an
        // entry like ../x that resolves outside the root returns false.
        String root = new File(dstDir).getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(root);
    }

    /**
     * 解压文件
     *
     * @param zipFile        zip文件位置
     * @param dstDir         解压路径
     * @return 是否解压成功
     */
    public static boolean unzip(String zipFile, String dstDir) {
        boolean result = false;
        ZipInputStream stream = null;
        BufferedOutputStream buffer = null;
        File file = null;
        try {
            file = new File(dstDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            stream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry zipEntry;
            String szName = "";
            while (true) {
                zipEntry = stream.getNextEntry();
                if (zipEntry == null) break;
                // Thread.interrupted clears the flag while checking it, so the interrupt is acted
                // on once, here or in the copy loop.
                if (Thread.interrupted()) {
                    throw new InterruptedException("Thread interrupted ");
                }
                if (zipEntry.isDirectory()) {
                    szName = zipEntry.getName();
                    if (!isInsideDir(dstDir, new File(dstDir + "/" + szName))) {
                        throw new IOException("Illegal zip entry: " + szName);
                    }
                    FileUtils.createDir(dstDir + "/" + szName);
                    continue;
                }
                MyLog.d("WebTemplateManager", "Unziping :{} , size:{}", zipEntry.getName(), zipEntry.getSize());
                file = new File(dstDir + "/" + zipEntry.getName());
                if (!isInsideDir(dstDir, file)) {
                    throw new IOException("Illegal zip entry: " + zipEntry.getName());
                }
                //模拟解压失败
                if((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_TEMPLATE_UNZIP_FAILED)){
                    MyLog.d("WebTemplateManager","模拟解压失败异常:{}", dstDir);
                    throw new IOException();
                }
                buffer = new BufferedOutputStream(new FileOutputStream(file));
                byte[] bytes = new byte[8192];
                int len;

                while ((len = stream.read(bytes)) != -1) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException("Thread interrupted ");
                    }
                    buffer.write(bytes, 0, len);
                    buffer.flush();
                }
                // Closes this entry's output before the next entry; if an exception occurs
                // mid-entry, the finally block closes it instead.
                FileUtils.closeSilent(buffer);
                stream.closeEntry();
                // ZipEntry.getSize is -1 when the size isn't stored in the entry header, so a
                // false comparison here doesn't always mean a short file.
                MyLog.d("WebTemplateManager", "Unzipping :{} complete , file size :{} equals :{}. ", file, file.length(), zipEntry.getSize() == file.length());
            }
            result = true;
        } catch (Exception e) {
            result = false;
            MyLog.d("WebTemplateManager", "解压文件出现异常 : " + e);
            deleteTempFile(new File(dstDir));
        } finally {
            FileUtils.closeSilent(stream, buffer);
        }
        return result;
    }

    /**
     * 解压任务
     */
    class UnzipTask implements Runnable {

        private String sourceZip;
        private String targetDir;
        private int templateVersion;

        public UnzipTask(String zipFile, String targetDir, int templateVersion) {
            this.sourceZip = zipFile;
            this.targetDir = targetDir;
            this.templateVersion = templateVersion;
        }

        @Override
        public void run() {

            String outDir = targetDir + "temporary";
            boolean result;
            try {
                result = unzip(sourceZip, outDir);
                if (result) {
                    //重命名
                    File tmpFile = new File(outDir);
                    File newFile = new File(targetDir);
                    MyLog.d("WebTemplateManager", "解压模板成功，临时目录为 :{}", tmpFile);
                    //模拟重命名失败
                    if(!(Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_TEMPLATE_RENAME_FAILED)
                            &&tmpFile.renameTo(newFile)){
                        MyLog.d("WebTemplateManager", "模板目录重命名成功为:{}", targetDir);

                        //清除旧的模板文件
                        int currentVersion = loadVersionCode();
                        cleanOldTemplates(currentVersion);

                        //存储新的模板的版本号
                        saveVersionCode(templateVersion);
                        MyLog.d("WebTemplateManager", "更新本地模板版本号为:{}", templateVersion);

                        failCount = 0;
                    }else{
                        MyLog.d("WebTemplateManager", "模板目录重命名失败:{}", tmpFile);
                        deleteTempFile(tmpFile);
                        deleteTempFile(newFile);
                    }
                } else {

                    // A failed rename doesn't add to failCount; only unzip failures and exceptions
                    // do.
                    MyLog.d("WebTemplateManager", "解压模板失败,失败次数:{}", ++failCount);
                }
            } catch (Exception e) {
                MyLog.w("WebTemplateManager", e);
                failCount++;
            } finally {
                // After five failures the zip is deleted, so the next checkTemplateUpdate
                // downloads a fresh copy instead of retrying the same file.
                if (failCount >= 5) {

                    deleteTempFile(new File(sourceZip));
                    failCount = 0;
                    MyLog.w("WebTemplateManager", "解压模板失败超过最大次数:{},删除模板zip文件:{}"
                            , Integer.valueOf(5), sourceZip);
                }
                // Always runs: marks the worker finished and cancels the pending timeout.
                stopped = true;
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

}
