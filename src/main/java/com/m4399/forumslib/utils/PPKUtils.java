/*
 * Unpacks a zip-format package in two passes. The first pass sums entry sizes and extracts the
 * text of the entry named mainifest.dat. DecryPPKDat.decode turns that text into JSON, and its
 * dataBaseInfo.copyPath value chooses the obb directory. The second pass extracts apk entries to a
 * temp folder next to the archive and obb content under the obb directory, skipping everything
 * else. UnZipPPkAsync runs both passes off the main thread and reports start, progress and finish
 * through OnDecompressCallback.
 */
package com.m4399.forumslib.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PPKUtils {

    /**
     * Carries the summed entry size out of extractManifest, since its return value is already used
     * for the manifest text.
     */
    static class PackInfo {
        long totalSize = 0L;
    }

    /**
     * @param copyPath 解析出我应该将文件放置的目录
     * @return 目标文件放置目录
     */
    private static String resolveObbDir(String copyPath) {

        // The two fixed emulated-storage obb roots take precedence; copyPath's parent is used only
        // when neither of them exists.
        File targetShellFile = new File("/mnt/shell/emulated/obb");
        File targetStorageFile = new File("/storage/emulated/obb");

        // Everything before the last "/", for example "/a/b/c" gives "/a/b". A path with no "/"
        // gives an empty string, which the caller reports as an error.
        int lastSlash = copyPath.lastIndexOf("/");
        if (lastSlash < 0)
            return "";
        String targetObbDirPath = copyPath.substring(0, lastSlash);

        MyLog.d("ti", "confirm the target path exists " + targetShellFile.exists() + "  dir " + targetShellFile.isDirectory());

        if (targetShellFile.exists())
            return "/mnt/shell/emulated/obb";
        else if (targetStorageFile.exists())
            return "/storage/emulated/obb";
        return targetObbDirPath;
    }

    /**
     * 解析获取文件存放目录路径
     *
     * @param str
     * @return
     */
    private static String readCopyPath(String str) {
        // Returns null when the decoded text is not JSON or has no dataBaseInfo.copyPath;
        // doInBackground treats null as an error.
        DecryPPKDat decryPPKDat = new DecryPPKDat();
        MyLog.d("ti", "str source " + str);
        String decodeStr = decryPPKDat.decode(str);
        MyLog.d("ti", "decode data " + decodeStr);
        String copyPath = null;
        try {
            JSONObject decodeOj = new JSONObject(decodeStr);
            JSONObject dataBase = decodeOj.getJSONObject("dataBaseInfo");
            copyPath = dataBase.getString("copyPath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return copyPath;
    }

    /**
     * 解析压缩文件获取特定文件中的内容
     * zip压缩文件
     *
     * @param zipPath  压缩包所在路径
     * @param fileName 压缩包文件名
     * @return
     */
    private static String extractManifest(String zipPath, String fileName, PackInfo packInfo) {

        // Reads every entry, even after the manifest is found, so totalSize covers the whole
        // archive. If several entries share the manifest name, the last one wins.
        String manifestContents = null;
        String entryName = null;      //压缩文件项名
        ZipInputStream zin = null;    //zip解压缩输入流

        try {
            // Concatenating works because the caller's fileName keeps its leading slash.
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath + fileName)));
            ZipEntry ze = null;    //用来表示每个压缩项

            while ((ze = zin.getNextEntry()) != null) {          //获取下一个压缩项
                entryName = ze.getName();
                packInfo.totalSize += ze.getSize();
                MyLog.d("ti", "decompressManiDatFile search files " + entryName + " size " + ze.getSize());
                if (entryName.equals("mainifest.dat")) {
                    manifestContents = readManifest(zin);
                }
                //关闭当前压缩项，跳过未读字节，进入下一项
                zin.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zin != null)
                    zin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return manifestContents;
    }

    /**
     * 判断路径是否位于指定目录之内
     *
     * @param baseDir 目录
     * @param path    待检查路径
     * @return
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        // Canonical paths resolve .. and symbolic links before the comparison. A separator is
        // appended to the base so that a sibling sharing its prefix does not match: base /a/b
        // accepts /a/b/c but rejects /a/bc. An IOException from canonicalisation reaches
        // doInBackground, which returns -1.
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * 读取文件
     *
     * @param zipInputStream
     * @return
     */
    private static String readManifest(ZipInputStream zipInputStream) {

        // Returns null on a read error. The current entry is closed in either case, so the
        // caller's own closeEntry finds it already closed.
        String content = "";
        byte[] buf = new byte[1024];
        int readNum = 0;
        try {
            while ((readNum = zipInputStream.read(buf)) != -1) {
                String readString = new String(buf, 0, readNum);
                content += readString;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (zipInputStream != null)
                    zipInputStream.closeEntry();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 解压ppk包(zip格式)，提供进度回调
     */
    public static class UnZipPPkAsync extends AsyncTask<Void, Long, Integer> {

        private OnDecompressCallback callback;   //进度回调
        private String zipPath;     //压缩包路径
        /**
         * Set by doInBackground from resolveObbDir before extraction starts.
         */
        private String targetObbDirPath;
        /**
         * Left null when doInBackground fails early, and that null is still passed to
         * onDecompressApkFinished.
         */
        private String apkFileName;

        /**
         * @param zipPath
         */
        public UnZipPPkAsync(String zipPath, OnDecompressCallback callback) {

            this.callback = callback;
            this.zipPath = zipPath;
        }

        @Override
        @SuppressLint("NewApi")
        protected Integer doInBackground(Void... params) {

            // The order is required: the manifest pass yields copyPath and the total size,
            // copyPath yields the obb directory, and only then is the archive read a second time.
            // Failure returns -1 and success returns 0, but onPostExecute does not check this
            // value.
            String parentPath = new File(zipPath).getParent();

            // Keeps the leading slash: /data/pkg/game.ppk gives "/game.ppk", which extractManifest
            // appends to the parent "/data/pkg".
            String resolveManiFile = zipPath.substring(zipPath.lastIndexOf("/"), zipPath.length());
            PackInfo packInfo = new PackInfo();
            String manifestContent = extractManifest(parentPath, resolveManiFile, packInfo);
            long zipTotalSize = packInfo.totalSize;
            if (manifestContent == null) {
                Log.e("ti", "decopress ppk file error  have not manifest.dat file ");
                return -1;
            }

            String copyPath = readCopyPath(manifestContent);
            // copyPath is null when the manifest is malformed; resolveObbDir needs a path.
            if (copyPath == null) {
                Log.e("ti", "decopress ppk file error, copyPath no found");
                return -1;
            }
            String targetPath = resolveObbDir(copyPath);

            if (TextUtils.isEmpty(targetPath)) {
                Log.e("ti", "decopress path error, targetObbDir no found");
                return -1;
            }
            targetObbDirPath = targetPath;

            // Apk entries go to a temp folder next to the archive, e.g. /data/pkg/temp/.
            String targetDirPath = parentPath + "/temp/";

            /* 解压之前先检查解压路径文件夹可以使用*/
            File targetDir = new File(targetDirPath);
            // mkdir creates only the last level; the parent already exists because it holds the
            // archive.
            if (!targetDir.exists()) {
                boolean make = targetDir.mkdir();
                if (!make) {//文件夹创建失败
                    Log.e("ti", "create dir error: " + targetDirPath);
                    return -1;
                }
            }

            String entryName = null;      //压缩文件项名
            ZipInputStream zin = null;    //zip解压缩输入流
            FileOutputStream fout = null; //文件输出流

            long current = 0;

            byte[] buffer = new byte[1024];      //字节缓冲区
            String apkName = "";
            try {
                MyLog.d("ti", "Zip file size " + zipTotalSize + " total " + new File(zipPath).getTotalSpace());
                zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
                ZipEntry ze = null;    //用来表示每个压缩项
                String targetObbDirName = null;
                // Counts buffer reads since the last post, so progress goes out on every 101st
                // read rather than on each one.
                int onProcessPost = 0;

                while ((ze = zin.getNextEntry()) != null) {          //获取下一个压缩项
                    entryName = ze.getName();
                    String entryPath = targetDirPath + entryName;

                    MyLog.d("ti", "unpackZip files " + entryName);
                    // For a directory entry such as "com.x.game/", the part before the last slash
                    // becomes a folder under the obb directory. The first such name is remembered
                    // and used to route later file entries.
                    if (ze.isDirectory()) { //是文件夹就在obb目录下创建目录
                        File targetObbDirFile = new File(targetObbDirPath + "/" + entryName.substring(0, entryName.lastIndexOf("/")));
                        if (!isInsideDir(targetObbDirPath, targetObbDirFile.getPath())) {
                            zin.closeEntry();
                            continue;
                        }

                        MyLog.d("ti", "targetObbDirPath " + targetObbDirPath + " file name " + entryName.substring(0, entryName.lastIndexOf("/")));
                        if (targetObbDirName == null)
                            targetObbDirName = entryName.substring(0, entryName.lastIndexOf("/"));

                        boolean state = targetObbDirFile.mkdirs();
                        MyLog.d("ti", "obb target file path " + targetObbDirFile.getAbsolutePath() + " make state " + state);
                        continue;
                    } else if (entryName.contains(".apk")) {
                        if (!isInsideDir(targetDirPath, entryPath)) {
                            zin.closeEntry();
                            continue;
                        }
                        apkName = entryName;
                    } else if (targetObbDirName != null && entryName.contains(targetObbDirName)) {
                        entryPath = targetObbDirPath + "/" + entryName;
                        if (!isInsideDir(targetObbDirPath, entryPath)) {
                            zin.closeEntry();
                            continue;
                        }
                        MyLog.d("ti", "obb file is " + entryPath);
                    } else {
                        zin.closeEntry();
                        continue;
                    }

                    fout = new FileOutputStream(entryPath);
                    MyLog.d("ti", "unpackZip path " + entryPath);

                    int num = 0;
                    while ((num = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, num);
                        current += num;

                        if (callback != null) {
                            onProcessPost++;

                            // Values above the first-pass total are not posted.
                            if (onProcessPost > 100) {
                                MyLog.d("ti", "onPregressCallback current " + current + " all " + zipTotalSize);
                                if (current <= zipTotalSize)
                                    publishProgress(current, zipTotalSize);
                                onProcessPost = 0;
                            }
                        }
                    }

                    fout.close();
                    zin.closeEntry();
                }

                // A final update reporting the full total is sent even when skipped entries meant
                // fewer bytes were written.
                publishProgress(zipTotalSize, zipTotalSize);
                zin.close();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            this.apkFileName = targetDirPath + apkName;
            return 0;
        }

        @Override
        protected void onPreExecute() {

            // Resets the progress display to 0/0 before any work starts.
            if (callback != null) {
                callback.onDecompressStart();
                callback.onProgressCallback(0, 0);
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (callback != null) {
                callback.onDecompressApkFinished(apkFileName);
            }
        }

        @Override
        protected void onProgressUpdate(Long... params) {
            if (callback != null) {
                // params[0] is the number of bytes written so far; params[1] is the total summed
                // in the first pass.
                callback.onProgressCallback(params[0], params[1]);
            }
        }
    }

    /**
     * 解密ppk文件
     */
    public static class DecryPPKDat {
        /**
         * Character table used by decodeBlocks; a character not in the table maps to -1.
         */
        String alphabet =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

        /**
         * @param chr 传入的字符
         * @return 该字符对应的映射值
         */
        int indexOfChar(char chr) {
            int src = alphabet.indexOf(chr);
            return src;
        }

        /**
         * 按字母表将每4个字符解码为一组
         *
         * @param str 待解码的字符串
         * @return
         */
        String decodeBlocks(String str) {
            // Consumes the input four characters at a time and ignores any trailing group of fewer
            // than four. Each group appends one char, then the decimal text of up to two further
            // values. A value is skipped only for the last group, when that group's third or
            // fourth index is 0.
            int len2 = str.length();

            MyLog.d("ti", "calulate1 lenght  " + len2);
            String result = "";

            int i = 0;

            while (i + 3 < len2) {
                int a = indexOfChar(str.charAt(i));
                int b = indexOfChar(str.charAt(i + 1));
                int c = indexOfChar(str.charAt(i + 2));
                int d = indexOfChar(str.charAt(i + 3));

                int d1 = (c & 0x3c) >> 2;
                int d2 = (b & 0x0F) * 0x10;
                int d3 = d + ((c & 0x3) << 6);
                int d4 = a * 4 + ((b & 0x30) >> 4);

                result += (char) d4;
                i += 4;
                if (i >= len2 && c == 0) {

                } else {
                    result += Integer.toString((char) (d1 + d2));
                }
                if (i >= len2 && d == 0) {

                } else {
                    result += Integer.toString((char) d3);
                }
            }

            return result;
        }

        /**
         * 每两个字符合成一个值
         *
         * @param str
         */
        String unscramble(String str) {
            // Combines characters in pairs: the first gives the high four bits and the second the
            // low four. A trailing odd character is ignored.
            int len = str.length();
            int i = 0;
            String result = "";
            for (i = 0; i + 1 < len; i += 2) {
                int resultOne = (str.charAt(i) - 120) * 16;    //高4位
                int resultTwo = (str.charAt(i + 1) - 122) & 0xf; //低4位
                if (i + 1 < len) {
                    result += (Integer.toString((char) (resultOne + resultTwo)));
                }
            }

            return result;

        }

        /**
         * 解析字符串
         *
         * @param str
         * @return
         */
        String decode(String str) {
            // The output of decodeBlocks feeds unscramble, and readCopyPath parses the final
            // result as JSON.
            String e = decodeBlocks(str);
            MyLog.d("ti", "DecodeData " + e);
            String e1 = unscramble(e);
            return e1;
        }
    }

    /**
     * 进度回调接口
     */
    public interface OnDecompressCallback {
        /**
         * 调用时机为解压开始时
         */
        void onDecompressStart();

        /**
         * 解压完成
         *
         * @param fileName
         */
        void onDecompressApkFinished(String fileName);

        /**
         * 当前进度和总进度
         *
         * @param current
         * @param total
         */
        void onProgressCallback(long current, long total);

    }
}
