/*
 * Prepares a download's HTTP request headers: a fixed charset, an If-Match ETag, a Range for
 * resuming, and an auth token. buildRange compares the local file with the task's byte counts to
 * decide whether to resume, re-fetch the tail, restart, or abort after deleting a mismatched file.
 */
package app.download;

import android.text.TextUtils;

import net.jalrinor.ResponseHandlerIOException;
import app.download.kidnap.KidnapChecker;
import app.util.AppUtils2;
import com.m4399.framework.utils.FileUtils;

import java.io.File;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * RequestHeaders
 */
class RequestHeaders {

    /**
     * 构建通用Header
     *
     * @param request request
     */
    public static void buildBasics(HttpUriRequest request) {
        request.setHeader("Accept-Charset", "UTF-8");
    }

    /**
     * 构建ETag用作唯一标识(If-Match)
     *
     * @param task
     * @param request
     */
    public static void buildIfMatch(DownloadTask task, HttpUriRequest request) {
        if (task != null && request != null) {
            if (!TextUtils.isEmpty(task.getHeaderETag())) {
                // With no stored ETag the header is removed, so a reused request carries no stale
                // value.
                request.setHeader("If-Match", task.getHeaderETag());
            } else
                request.removeHeaders("If-Match");
        }
    }

    /**
     * 构建Range，判断是否重新开始
     *
     * @param handler
     * @param task
     * @param request
     * @throws ResponseHandlerIOException
     */
    public static void buildRange(DownloadHandler handler, DownloadTask task, HttpUriRequest request)
            throws ResponseHandlerIOException {
        if (handler != null && task != null && request != null) {
            File localFile = handler.getTargetFile();
            if (localFile == null)
                return;
            if (localFile.exists() && localFile.canWrite()) {
                long rangeStart = localFile.length();
                long localCurrentBytes = task.getCurrentBytes();
                // The resume point is the smaller of the file length and the recorded byte count:
                // a file of 400 with 300 recorded gives 300.
                if (localCurrentBytes < rangeStart) {
                    rangeStart = localCurrentBytes;
                }
                if (rangeStart > 0) {
                    // Below the total size it resumes: with 300 of 1000 bytes the header is
                    // bytes=300-.
                    if (rangeStart < task.getTotalBytes()) {  //断点续传
                        request.setHeader("Range", "bytes=" + rangeStart + "-");

                    } else if (rangeStart == task.getTotalBytes()) {
                        String downloadMd5 = task.getDownloadMd5();
                        String localFileMD5 = AppUtils2.getFileMd5(localFile);
                        // A complete file is checked against the expected MD5; an empty expected
                        // MD5 skips the check and goes to the else branch.
                        if (!TextUtils.isEmpty(downloadMd5) && !downloadMd5.equalsIgnoreCase(localFileMD5)) {
                            FileUtils.deleteDir(localFile);
                            request.removeHeaders("Range");

                            handler.getLogHandler().localWriteLine("total is ok, local file md5 equalsIgnoreCase,delete local file .");

                            KidnapChecker.kidnapFromHttps(handler, task);
                            // The file is deleted and KidnapChecker.kidnapFromHttps is called
                            // before the exception aborts this request.
                            throw new ResponseHandlerIOException(handler, "total is ok, local file md5 equalsIgnoreCase,delete local file .");

                        } else {
                            // A complete file is re-requested from three quarters on: 1000 bytes
                            // gives bytes=750-.
                            rangeStart = rangeStart - rangeStart / 4;
                            request.setHeader("Range", "bytes=" + rangeStart + "-");

                        }

                    } else {//已下载的大于总大小

                        // A file longer than the total is deleted and the Range removed, so the
                        // download starts from zero without throwing.
                        FileUtils.deleteDir(localFile);
                        request.removeHeaders("Range");

                        handler.getLogHandler().localWriteLine("total >, delete local file .");

                    }
                } else {
                    // Zero resumable bytes means a full download.
                    request.removeHeaders("Range");
                }

            } else {
                request.removeHeaders("Range");
                handler.getLogHandler().localWriteLine("localFile.exists() ==false || localFile.canWrite()==false");
            }


        }

    }

    /**
     * 授权认证
     *
     * @param task
     * @param request
     */
    public static void buildAuthToken(DownloadTask task, HttpUriRequest request) {
        if(task != null && request != null) {
            // The token comes from the task extra extra.download.auth; an empty token leaves any
            // existing header untouched.
            String authToken = (String) task.getExtra("extra.download.auth");
            if(!TextUtils.isEmpty(authToken)) {
                request.setHeader("Auth-Token", authToken);
            }
        }
    }


}
