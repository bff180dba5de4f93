/*
 * Static helpers for files, folders, streams and content URIs, used by the rest of the app.
 * Directories come from StorageManager's app path, or its cache path when SDCardUtils reports no
 * card. Other helpers then read, write, copy, delete or measure paths under them. Most methods
 * catch their own I/O errors and return a flag, an empty string or null instead of throwing. The
 * exceptions are the throwing copy, the writeToFile overloads, getContent and getZipFileWithRetry.
 * Every stream or cursor a method opens itself is closed through closeSilent or an explicit close,
 * while streams passed in by the caller are left open.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.utils.io.FileOutputStreamWrapper;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import common.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.zip.ZipFile;

/**
 * 文件或文件夹操作类
 */
public class FileUtils {
    /**
     * Number of attempts getZipFileWithRetry makes before rethrowing the last failure.
     */
    public static final int RETRY_TIMES = 3;
    /**
     * Chunk size in bytes (8192) for the copy and read loops that use it.
     */
    public static final int IO_BUF_SIZE = 8 * 1024;

    /**
     * Cached asset listing, filled on the first successful call to getAssertFiles.
     */
    static String[] assetFiles;

    /**
     * Lists the asset root once and caches it; if listing throws, the field stays null and the
     * next call tries again.
     */
    public static String[] getAssertFiles() {
        if (assetFiles == null) {
            try {
                assetFiles = BaseApplication.getApplication().getAssets().list("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return assetFiles;
    }

    /**
     * 删除文件目录,包括该目录下所有子层次文件夹和文件 如果目标文件目录不存在，此函数返回TRUE
     *
     * @param file 目标文件目录
     * @return 删除是否成功
     */
    public static boolean deleteDir(File file) {
        // Deletes depth first: children are removed through recursion before the directory itself
        // is attempted.
        try {
            if (file == null || !file.exists()) {
                // A null or missing target counts as already deleted.
                return true;
            }
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length > 0) {
                    for (File child : files) {
                        deleteDir(child);
                    }
                }
                // The directory is deleted only once it is empty. If a child is left over, this
                // returns false and the directory is not removed.
                return file.listFiles().length == 0 && file.delete();
            } else if (file.isFile()) {
                return file.delete();
            }
            // Reached for a path that exists but is neither a file nor a directory; it is reported
            // as deleted.
            return true;
        } catch (Exception e) {
            // Any runtime failure while walking the tree is turned into false rather than thrown.
            return false;
        }
    }

    /**
     * 删除文件，前提是传进来的是一个文件。
     *
     * @param strFileName 目标文件名
     * @return 删除是否成功
     */
    public static boolean deleteFile(String strFileName) {
        if (!TextUtils.isEmpty(strFileName)) {
            // Routed through deleteDir, so a directory path is removed recursively as well.
            return deleteDir(new File(strFileName));
        }
        return false;
    }

    /**
     * 关闭输入或者输出流
     *
     * @param streams Object[]
     */
    public static void closeSilent(Object... streams) {
        // Items are checked most specific first, so a stream matching several types is closed
        // once. Only IOException is swallowed; any other exception escapes and skips the remaining
        // items.
        if (streams == null) {
            return;
        }
        for (Object stream : streams) {
            try {
                if (stream == null) {
                    continue;
                }
                if (stream instanceof ZipFile) {
                    ((ZipFile) stream).close();
                } else if (stream instanceof Cursor) {
                    ((Cursor) stream).close();
                } else if (stream instanceof FileChannel) {
                    ((FileChannel) stream).close();
                } else if (stream instanceof RandomAccessFile) {
                    ((RandomAccessFile) stream).close();
                } else if (stream instanceof InputStream) {
                    ((InputStream) stream).close();
                } else if (stream instanceof OutputStream) {
                    ((OutputStream) stream).flush();//可能含有缓冲
                    ((OutputStream) stream).close();
                } else if (stream instanceof Closeable) {
                    ((Closeable) stream).close();
                }
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * 获取路径中的文件名（去掉后缀,目录位于最后）
     *
     * @param path 路径
     * @return 名字
     */
    public static String getFileNameNoExt(String path) {
        // Keeps only the part after the last '/', then cuts at the last dot, so "/sdcard/a.b.txt"
        // gives "a.b" and ".nomedia" gives "".
        int slashIndex = path.lastIndexOf('/');
        if (slashIndex > -1) {
            path = path.substring(slashIndex + 1);
        }
        int dotIndex = path.lastIndexOf('.');
        return (dotIndex > -1) && (dotIndex < (path.length())) ?
                path.substring(0, dotIndex) : path;
    }

    /**
     * 获取文件所在文件夹名称
     *
     * @param url URL
     * @return 所在文件夹名称
     */
    public static String getFilePath(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Returns everything before the last '/', e.g. "/a/b/c.png" gives "/a/b".
            String path = url.substring(0, url.lastIndexOf('/'));
            return path;

        }
        return "";
    }

    public static File getFile(String path, String fileName) {
        String dir = null;

        String fName = fileName;
        // A fileName holding a separator is split into a subdirectory and a bare name: "img/a.png"
        // gives dir "img" and fName "a.png".
        int dirIndex = fName.lastIndexOf(File.separator);

        if (dirIndex != -1) {
            dir = fName.substring(0, dirIndex);
            fName = fName.substring(fName.lastIndexOf(File.separator) + 1, fName.length());
        }

        // A blank directory part, as in "/a.png", becomes null so getDir adds no extra segment.
        File targetDir = getDir(path, (dir != null && TextUtils.isEmpty(dir.trim())) ? null : dir);

        File file = new File(targetDir, fName);

        return file;
    }

    /**
     * Builds title + 16 random alphanumerics + "_" + the date formatted with the pattern
     * "yyyyMMdd" + "_" + the time formatted with "hhmmss", plus the extension. For example, title
     * "img" and extension "png" give "img" + the random part + "_<date>_<time>.png".
     */
    public static String generateUniqueFileName(String title, String fileExtension) {

        long now = System.currentTimeMillis();
        String time = DateUtils.getFormateDateString(now, "yyyyMMdd");
        String subTime = DateUtils.getFormateDateString(now, "hhmmss");

        String fileName = RandomUtils.randomAlphanumeric(16) + "_" + time + "_" + subTime;

        if (!TextUtils.isEmpty(title)) {
            fileName = title + fileName;
        }

        // The dot is added only when missing, so "png" and ".png" give the same suffix.
        if (StringUtils.startsWith(fileExtension, ".")) {
            fileName = fileName + fileExtension;
        } else {
            fileName = fileName + "." + fileExtension;
        }

        return fileName;
    }

    /**
     * 获取存储目录
     *
     * @param path    存储路径
     * @param dirName 目录名
     * @return 文件目录
     */
    public static File getDir(String path, String dirName) {
        // A null path is treated as an empty segment, so the result is the root plus separator
        // plus dirName.
        String pathNames = path;
        if (pathNames == null) {
            pathNames = "";
        }

        File path_ = null;

        // The app path is used while SDCardUtils reports a card; otherwise the app cache path is
        // used.
        if (SDCardUtils.checkSDCard()) {
            StringBuilder sb = new StringBuilder(StorageManager.getAppPath()).append(pathNames).append(File.separatorChar).append(
                    dirName == null ? "" : dirName);
            path_ = new File(sb.toString());
            if (!path_.exists()) {
                // A failed mkdirs is only logged; the File is still returned, and callers cannot
                // tell it is missing without checking.
                if (path_.mkdirs()) {
                    Logger.log("创建目录成功");
                } else {
                    Logger.log("创建目录失败");
                }
            }
        } else {
            if (TextUtils.isEmpty(StorageManager.getAppCachePath())) {
                // With no card and no cache path there is nowhere to build the directory, so null
                // is returned.
                return null;
            }
            StringBuilder sb = new StringBuilder(StorageManager.getAppCachePath())
                    .append(pathNames).append(File.separatorChar)
                    .append(dirName == null ? "" : dirName);
            path_ = new File(sb.toString());
            if (!path_.exists()) {
                if (path_.mkdirs()) {
                    Logger.log("创建目录成功");
                } else {
                    Logger.log("创建目录失败");
                }
            }
        }

        return path_;
    }

    /**
     * 读取文本文件，读不到内容返回""
     *
     * @param filePath 文件路径
     * @return 文本文件内容
     */
    public static String readFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }

        FileInputStream f = null;
        try {
            f = new FileInputStream(filePath);
            // The whole file is read in one call into a buffer sized from available(), then
            // decoded as UTF-8. A missing file or an IOException gives "".
            byte[] buffer = new byte[f.available()];
            f.read(buffer);
            String content = new String(buffer, "UTF-8");
            return content;
        } catch (IOException e) {
            return "";
        } finally {
            closeSilent(f);
        }
    }

    /**
     * 写入内容到文件中，写入时的异常被忽略
     *
     * @param outFile 输出文件
     * @param text    文本内容
     * @throws IOException 创建目录或关闭文件失败
     */
    public static void writeToFile(File outFile, String text) throws IOException {
        // A null target is silently ignored.
        if (outFile == null) {
            return;
        }

        File parent = outFile.getParentFile();
        if (null != parent) {
            if (!(parent.exists()) && !(parent.mkdirs())) {
                throw new IOException(parent.getAbsolutePath() + " make fail.");
            }
        }

        RandomAccessFile accessFile = null;
        try {
            // Any old file is deleted and recreated, so the text replaces its content instead of
            // overwriting only its start.
            if (outFile.exists()) {
                outFile.delete();
            }
            outFile.createNewFile();

            accessFile = new RandomAccessFile(outFile, "rw");
            accessFile.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            //ignore
        } finally {
            if (null != accessFile) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * 文件拷贝。
     *
     * @param in      InputStream
     * @param outFile File
     * @return 是否拷贝成功
     */
    public static boolean copy(InputStream in, File outFile) {
        // The target is replaced, and the input stream is read until end of stream; the input is
        // not closed here.
        try {
            if (outFile.exists()) {
                outFile.delete();
            }

            FileOutputStream out = new FileOutputStream(outFile);
            try {
                byte[] buf = new byte[IO_BUF_SIZE];
                int l;
                while ((l = in.read(buf)) >= 0) {
                    out.write(buf, 0, l);
                }
                return true;
            } finally {
                // Flush, then a best-effort fsync so the bytes reach storage before close. If
                // close throws, that exception replaces the pending true and the method returns
                // false.
                out.flush();

                try {
                    out.getFD().sync();
                } catch (IOException ex) {
                }

                out.close();
            }
        } catch (IOException e) {
            //ignore
        }
        return false;
    }

    /**
     * 拷贝文件
     *
     * @param inFile  输入文件File
     * @param outFile 输出文件
     * @return 是否拷贝成功
     */
    public static boolean copy(File inFile, File outFile) {
        try {
            // A null or missing source gives false without touching outFile.
            if (inFile != null && inFile.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(inFile);
                    return copy(in, outFile);
                } finally {
                    // Closes the input opened here, since copy(InputStream, File) leaves it open.
                    FileUtils.closeSilent(in);
                }

            }
        } catch (IOException e) {
            //ignore
        }
        return false;
    }

    /**
     * Walks up to the nearest ancestor whose path ends in "cache" (that folder itself is left
     * alone), then opens each level on the way back down. For ".../cache/a/b.apk", "a" is changed
     * first, then "b.apk".
     */
    public static void chmodAppCacheFile(final File cache) {
        if (null == cache) {
            return;
        }

        if (cache.getPath().endsWith("cache") || cache.getPath().endsWith("cache/")) {
            return;
        }

        if (null != cache.getParentFile()) {
            chmodAppCacheFile(cache.getParentFile());
        }

        // From API 9 the Java setters grant read and execute to all users (ownerOnly false). Older
        // versions run a shell "chmod 777" instead, whose failure is ignored.
        if (Build.VERSION.SDK_INT >= 9) {
            cache.setReadable(true, false);
            cache.setExecutable(true, false);
        } else {
            try {
                Runtime.getRuntime().exec("chmod 777 " + cache.getPath());
            } catch (IOException e) {
            }
        }
    }

    /**
     * Probes writability by deleting any leftover ".test.txt" and writing "ok" to a fresh one. If
     * the old file cannot be deleted the result is false; the probe file is left in place after a
     * success.
     */
    public static boolean checkPathAllowWrite(File path) {
        try {
            File tempFile = new File(path, ".test.txt");
            if (tempFile.exists()) {
                tempFile.delete();
            }

            if (!tempFile.exists()) {
                RandomAccessFile accessFile = new RandomAccessFile(tempFile, "rw");
                // writeChars stores each character as two bytes, so the probe file holds 4 bytes.
                accessFile.writeChars("ok");
                accessFile.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Deprecated
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                // Output goes through FileOutputStreamWrapper in 1 KB chunks; any exception gives
                // false.
                FileOutputStreamWrapper fs = new FileOutputStreamWrapper(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);

                }
                inStream.close();
                fs.close();
                return true;
            }
        } catch (Exception e) {
            return false;

        }
        return false;
    }

    /**
     * Creates the target folder, then copies plain files by name in 5 KB chunks and recurses into
     * subfolders. Any exception anywhere in the tree gives false.
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            (new File(newPath)).mkdirs();
            File oldDir = new File(oldPath);
            String[] file = oldDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // The child path is joined with or without an extra separator depending on whether
                // oldPath already ends in one.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()));
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
        }
        return false;
    }

    /**
     * 写文件
     */
    public static void writeToFile(File file, String fileContent, boolean isAppend)
            throws IOException {
        FileWriter writer = null;
        try {
            File dir = new File(file.getParent());
            if (!new File(file.getParent()).exists()) {
                if (!(dir.mkdirs())) {
                    throw new IOException(dir.getAbsolutePath() + " make fail.");
                }
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.logThrowable(e, null);
                    throw e;
                }
            }

            try {
                writer = new FileWriter(file, isAppend);
                writer.write(fileContent);
            } catch (IOException e) {
                Logger.logThrowable(e, null);
                throw e;
            }
        } finally {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * 打开Zip文件，失败时重试，最多尝试 RETRY_TIMES 次
     */
    public static ZipFile getZipFileWithRetry(File fd) throws IOException {
        int attempts = 0;
        IOException exception = null;
        // Each failed open waits 16 ms before the next try, including after the last one. With
        // RETRY_TIMES 3, a file that opens only on the third try returns after about 32 ms of
        // sleeping.
        for (; attempts < RETRY_TIMES; attempts++) {
            try {
                ZipFile file = new ZipFile(fd);
                return file;
            } catch (IOException e) {
                exception = e;
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e1) {
                }
            }

        }
        // After every attempt fails, the exception from the final attempt is the one thrown.
        throw exception;
    }

    /**
     * Renames the file represented by this file object. The new file object
     * contains the referenced new file.
     *
     * @param src  old file name.
     * @param dest new file name.
     * @return <code>true</code> if the file could be moved; <code>false</code>
     * otherwise.
     */
    public static boolean renameTo(String src, String dest) {
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(dest)) {
            File oldFile = new File(src);
            if (oldFile.exists()) {
                File newFile = new File(dest);
                File newFileTemp = newFile.getParentFile();
                // The destination's parent must already exist and be writable; no folders are
                // created here.
                if (newFileTemp.exists() && newFileTemp.canWrite()) {
                    return oldFile.renameTo(newFile);
                }
            }
        }
        return false;
    }

    /**
     * 文件的完整路径，file为null时返回null
     */
    public static String getFileName(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 外部存储根目录下的隐藏目录(应用卸载后仍保留)，不可用时返回null
     */
    public static File getHideDir(Context context) {
        // Returns null when external storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        // The folder sits at the external storage root and is named "." plus the package name,
        // e.g. ".com.example.app".
        File dir = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The folder is returned only if it is a directory that passes the write probe.
        return dir.isDirectory() && checkPathAllowWrite(dir) ? dir : null;
    }

    /**
     * 复制文件，失败时抛出IOException
     */
    public static void copy(String srcPath, String destPath) throws IOException {
        File destFile = new File(destPath);
        File parent = destFile.getParentFile();
        // Unlike the boolean copy overloads, failures here are thrown to the caller.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException(parent.getAbsolutePath() + " make fail.");
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(destFile);
            byte[] buf = new byte[IO_BUF_SIZE];
            int l;
            while ((l = in.read(buf)) != -1) {
                out.write(buf, 0, l);
            }
            out.flush();
        } finally {
            closeSilent(in, out);
        }
    }

    /**
     * 在io线程复制文件
     */
    public static void asyncCopy(final String srcPath, final String destPath) {
        // just() emits the source path once, and observeOn moves the copy onto an io scheduler
        // thread, so this returns at once. The emitted value is unused because the captured paths
        // are used, and failures are only logged.
        Observable.just(srcPath).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                try {
                    copy(srcPath, destPath);
                } catch (IOException e) {
                    Logger.warn(e, "asyncCopy %s to %s", srcPath, destPath);
                }
            }
        });
    }

    /**
     * 把流写入文件(不关闭流)
     *
     * @return 是否写入成功
     */
    public static boolean saveStream2File(InputStream in, String filePath) {
        File outFile = new File(filePath);
        File parent = outFile.getParentFile();
        // The result of mkdirs is ignored; if the parent is still missing, the copy fails and
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return copy(in, outFile);
    }

    /**
     * 按文件头判断图片类型，读取失败返回UNKNOWN
     */
    public static ImageHeaderParser.ImageType getImageType(String filePath) {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(filePath));
            return new ImageHeaderParser(in).getType();
        } catch (IOException e) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } finally {
            closeSilent(in);
        }
    }
    public static boolean isGifImageType(String filePath) {
        return getImageType(filePath) == ImageHeaderParser.ImageType.GIF;
    }

    /**
     * 按UTF-8读出整个流(不关闭流)
     */
    public static String getContent(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[IO_BUF_SIZE];
        int l;
        // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
        // 8 KB reads is still decoded correctly.
        while ((l = in.read(buf)) != -1) {
            out.write(buf, 0, l);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * 文件或文件夹(含子文件)的总字节数，不存在时为0
     */
    public static long getFileAllSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return getFileAllSize(new File(path));
    }

    /**
     * Sums file lengths recursively; directories add only their contents. For example, files of
     * 100 and 200 bytes plus a subfolder with a 50-byte file total 350.
     */
    private static long getFileAllSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // An unlistable folder contributes 0.
        if (children != null) {
            for (File child : children) {
                size += getFileAllSize(child);
            }
        }
        return size;
    }

    /**
     * 创建目录(含上级目录)，返回目录路径
     */
    public static String createDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The absolute path is returned even if mkdirs failed.
        return dir.getAbsolutePath();
    }

    /**
     * 删除文件夹本身及其中全部内容
     */
    public static boolean deleteFolder(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // Checking existence afterwards matters because deleteDir also returns true for a folder
        // that never existed; a missing path still yields true.
        return deleteDir(dir) && !dir.exists();
    }

    /**
     * 删除文件夹中的全部内容，保留文件夹本身
     */
    public static boolean delAllFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        boolean success = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // deleteDir's return value is not used; success is judged by whether each child
                // still exists afterwards.
                deleteDir(child);
                if (child.exists()) {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * 由图片选择器返回的Uri得到文件路径，取不到时返回null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // "file" URIs already carry the path.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        // Media-provider document URIs (API 19+) hold the type and row id in the document id; that
        // id is turned into a query on the matching images or video table by _ID. Any other
        // content URI is queried directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 文档id形如 "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // An id without a ":" part, or a type other than image or video, cannot be mapped and
            // gives null.
            if (split.length < 2) {
                return null;
            }
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            selection = MediaStore.MediaColumns._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            // Only the first row's DATA column is used; an empty result, a null cursor or a query
            // error gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Logger.warn(e, "getPath %s", uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
