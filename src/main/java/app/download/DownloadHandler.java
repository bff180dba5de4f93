/*
 * Runs one download's HTTP exchange and writes the response body into a local file. The
 * constructor binds the handler to its DownloadTask. updateRequestHeaders builds the request and
 * starts the timer. The start message runs a network and Wi-Fi gate. sendResponseMessage then
 * processes the headers, streams the body to the range offset, and checks size and MD5, setting
 * the task status before the success message goes out. The callbacks update the status, persist it
 * through DownloadDbHelper, and fold the speed statistics. onFinish re-requests any task left at
 * status 1. The task, the inherited frontendFile and startTime are shared by all of these steps.
 */
package app.download;

import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.loopj.android.http.HttpGet;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.helpers.CPUArchAnalzyHelper;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.UMengEventUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

import net.melsatia.ResponseHandler;
import net.jalrinor.HttpIOException;
import net.jalrinor.ResponseHandlerIOException;
import app.install.ApkInstaller;
import app.download.kidnap.KidnapChecker;
import app.download.log.DownloadLogger;
import app.storage.FileSink;
import app.storage.SyncedFileWriter;
import app.util.AppUtils2;

/**下载请求的回调类，实际下载操作文件
 */
public class DownloadHandler extends RangeFileAsyncHttpResponseHandler implements ResponseHandler {

    /**
     * The task this handler serves. Every callback null-checks it, and most status changes are
     * persisted through DownloadDbHelper.updateInfo.
     */
    private DownloadTask downloadInfo;
    /**
     * Non-null only between setRequestHandle and cancel(), because cancel() sets it back to null
     * after cancelling.
     */
    private RequestHandle requestHandle;
    private HttpGet httpGet;
    private DownloadLogger logHandler;
    /**
     * Set by recordStartInfo for each request and reset to 0 by saveSpeedStats, so one request's
     * duration is added to all_time only once even when several callbacks save stats.
     */
    private long startTime = 0;


    public DownloadHandler(DownloadTask downloadInfo) {
        // The target file is resolved in a static helper because instance fields cannot be read
        // before the super constructor returns.
        super(resolveTargetFile(downloadInfo));
        this.downloadInfo = downloadInfo;
        // Registers this handler on the task so the task can reach the handler that is currently
        // downloading it.
        this.downloadInfo.setDownloadResponseHandler(this);
        this.logHandler = new DownloadLogger(downloadInfo);
    }


    /**
     * Records the network type and fixed values (downImpl 0, threadCount 1) in the download log;
     * it runs at the end of each header build.
     */
    private void recordStartInfo(){
        startTime = System.currentTimeMillis();
        DownloadLogger.writeDownloadInfo(downloadInfo, "networkType", NetworkStatusManager.getCurrentNetwork().getNetworkTypeName());
        DownloadLogger.writeDownloadInfo(downloadInfo, "downImpl", 0);
        DownloadLogger.writeDownloadInfo(downloadInfo, "threadCount", 1);
    }
    @Override
    public void cancel() {
        // Calling this twice does nothing the second time, because the handle is set to null after
        // the first cancel.
        if (requestHandle != null) {
            if (!requestHandle.isCancelled()) {
                requestHandle.cancel(true);
            }
            requestHandle = null;
        }
    }
    @Override
    public void deleteFile(DownloadTask info) {
        // Removes both the downloaded file and the side log file whose path is stored in the
        // "log_file" extra, then clears the logger.
        FileUtils.deleteFile(info.getFileName());
        FileUtils.deleteFile((String) info.getExtra("log_file"));
        logHandler.clear();
    }
    public DownloadTask getDownloadInfo() {
        return downloadInfo;
    }
    public HttpGet getHttpGet() {
        return this.httpGet;
    }
    public DownloadLogger getLogHandler() {
        return logHandler;
    }
    @Override
    public File getTargetFile() {
        // Resolves frontendFile lazily. The task's file name is used first; otherwise the name
        // comes from the ETag. If both are empty, the result stays null.
        if(frontendFile==null&&downloadInfo!=null){
            if(!TextUtils.isEmpty(downloadInfo.getFileName())) {
                frontendFile = new File(downloadInfo.getFileName());
            }else{
                String fileName = downloadInfo.getHeaderETag();
                if(!TextUtils.isEmpty(fileName)) {
                    // Keeps only letters, digits, '-', '.' and '_'; for example "\"ab c-1\""
                    // becomes "abc-1". The name is then made unique in the task's download
                    // directory with a "downlad" extension and written back to the task.
                    fileName = fileName.replaceAll("[^a-zA-Z0-9-._]", "");
                    fileName = AppUtils2.bulidFileNameAndCheckExist(DownloadDbHelper.buildDownloadPath(downloadInfo).getAbsolutePath(), fileName, "downlad");
                    downloadInfo.setFileName(fileName);
                    frontendFile = new File(fileName);
                }
            }
        }
        return frontendFile;
    }

    @Override
    public void onCancel() {
        if (downloadInfo != null) {
            // Only statuses 2 and 6 are handled: 2 moves to 3 and is persisted, 6 deletes the
            // files. Speed stats are saved in every case.
            switch (downloadInfo.getStatus()) {
                case 2: {
                    downloadInfo.setStatus(3);
                    DownloadDbHelper.updateInfo(downloadInfo);
                    break;
                }
                case 6: {
                    deleteFile(downloadInfo);
                    break;
                }
            }
        }
        saveSpeedStats();
    }


    @Override
    public void onFailure(final int statusCode, final Header[] headers, Throwable error, File file) {
        if (downloadInfo != null) {
            saveSpeedStats();
            // Dispatch by code: 407 goes to checkOverdue, 500 and above to onFailure500, 0 (no
            // HTTP response) to the network check, and anything else sets status 1. A 416 never
            // arrives here because sendResponseMessage treats it as success.
            if(statusCode==407){
                DownloadErrorHandler.checkOverdue(this,headers,downloadInfo);
            }
            else if (statusCode >= 500) {
                DownloadErrorHandler.onFailure500(this, statusCode, headers, error, downloadInfo);
            } else {
                if (statusCode == 0) {
                    // With no network the status becomes 1, which onFinish turns into a new
                    // request.
                    if (!NetworkStatusManager.getCurrentNetwork().networkAvalible()) {
                        downloadInfo.setStatus(1);
                    } else {
                        KidnapChecker kidnapChecker=null;
                        kidnapChecker.checkDnsKidnap(downloadInfo, statusCode, error,
                                new KidnapChecker.KidnapListener() {
                                    // Makes sure the failure-count line and changeImplIfNeed run
                                    // at most once for this listener, even if maybeKidnap fires
                                    // again.
                                    boolean isLocalFailureRecord = false;

                                    @Override
                                    public void maybeKidnap(boolean hasNet, boolean isKidnap) {
                                        if (logHandler != null && downloadInfo != null) {
                                            Map<String, String> map = new HashMap<>();
                                            map.put("udid", (String) Config.getValue(SysConfigKey.APP_UDID));
                                            map.put("url", downloadInfo.getDownloadUrl());
                                            map.put("hasNet", hasNet + "");
                                            map.put("isKidnap", isKidnap + "");
                                            UMengEventUtils.onEvent("well_network_maybe_kidnap", map);
                                            logHandler.localWriteLine("isKidnap=" + isKidnap);
                                            // When the connection looks hijacked, the current
                                            // request is cancelled and logged, kidnapFromHttps is
                                            // applied, and the task is requested again through
                                            // HttpDownloader.
                                            if (isKidnap) {
                                                cancel();
                                                logHandler.onDnsKidnap(downloadInfo, statusCode, headers, error);
                                                KidnapChecker kidnapChecker=null;
                                                kidnapChecker.kidnapFromHttps(DownloadHandler.this, downloadInfo);
                                                HttpDownloader.getInstance().request(downloadInfo);
                                            } else {
                                                // If the network is reachable the status becomes 7;
                                                // if it is not, the download is paused through
                                                // DownloadManager.
                                                if (hasNet) {
                                                    if (!isLocalFailureRecord) {
                                                        isLocalFailureRecord = true;
                                                        logHandler.localWriteLine("error time=" + downloadInfo.getExtra("download.failure.times", 0));
                                                        downloadInfo.changeImplIfNeed();
                                                    }
                                                    downloadInfo.setStatus(7);
                                                } else {
                                                    DownloadManager.getInstance().pauseDownload(downloadInfo);
                                                }
                                                logHandler.onFailure(downloadInfo, statusCode, headers, error);
                                            }
                                        }
                                    }
                                });
                    }
                } else {
                    // A 412 clears the stored ETag and deletes the partial file before status 1
                    // triggers the retry, so the retry starts from an empty file.
                    if (statusCode == 412) {
                        downloadInfo.setHeaderETag("");
                        FileUtils.deleteFile(downloadInfo.getFileName());
                    }
                    downloadInfo.setStatus(1);
                    logHandler.onFailure(downloadInfo, statusCode, headers, error);
                }
            }
            // Persists whatever status the branches above set. The local failure line after it is
            // written even when the task is null.
            DownloadDbHelper.updateInfo(downloadInfo);
        }
        logHandler.writeLocalFailure(statusCode, error);
    }


    @Override
    public void onFinish() {
        // Status 1 acts as the retry marker: any path that leaves it set causes a fresh request
        // once this request has finished.
        super.onFinish();
        saveSpeedStats();
        if (downloadInfo != null && downloadInfo.getStatus() == 1) {
            HttpDownloader.getInstance().request(downloadInfo);
        }
    }

    @Override
    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
        if (downloadInfo != null) {
            // Status 0 marks an active transfer. onProgress only records bytes while the status is
            // 0, so late progress after a cancel or failure is ignored.
            downloadInfo.setStatus(0);
            logHandler.preResponse(downloadInfo, response);
        }
    }

    protected void onPreStart() {
        checkNetworkBeforeStart();
    }

    @Override
    public void onProgress(final long currentSize, long totalSize) {
        if (downloadInfo != null && downloadInfo.getStatus() == 0) {
            downloadInfo.setCurrentBytes(currentSize);
        }
    }

    @Override
    public void onRetry(final int retryNo) {
        logHandler.onRetry(downloadInfo, retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, File file) {
        if (downloadInfo == null) return;
        // Status 4 is only set by verifyDownload after both the size and MD5 checks pass. Tasks
        // with source 4 are announced but not installed.
        if (downloadInfo.getStatus() == 4) {
            if (downloadInfo.getSource() != 4) {
                ApkInstaller.install(downloadInfo);
            }
            RxBus.get().post("tag.download.completed", downloadInfo);
        }
        downloadInfo.notifyDownloadChanged(DownloadChangeKind.Status);
        saveSpeedStats();
        logHandler.onSuccess(downloadInfo, statusCode, headers, file);
        logHandler.localWriteLine("closeLog");
    }

    @Override
    protected void sendMessage(Message msg) {
        // start message
        if (msg.what == 2)
            onPreStart();
        super.sendMessage(msg);
    }
    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        // The interrupt flag is checked again before every message, so a cancellation during
        // streaming keeps the success message from being sent.
        if (!Thread.currentThread().isInterrupted()) {
            StatusLine status = response.getStatusLine();

            // 416: the requested range is not satisfiable, treated as the whole file already being present
            if (status.getStatusCode() == 416) {
                if (!Thread.currentThread().isInterrupted()) {
                    this.sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), null);
                }
            } else if (status.getStatusCode() >= 300) {
                if (!Thread.currentThread().isInterrupted()) {
                    this.sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), null,
                            new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
                }
            } else {
                if (!Thread.currentThread().isInterrupted()) {
                    // The headers must be handled before streaming, because updateETag may switch
                    // frontendFile and reset the byte count that downloadStream writes into.
                    onResponseHeaders(downloadInfo, response);
                    boolean sizeMatch = downloadStream(response);
                    // verifyDownload sets the final status before the success message, so
                    // onSuccess sees the checked result.
                    verifyDownload(sizeMatch, status.getStatusCode(), response.getAllHeaders());
                    this.sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), null);
                }
            }
        }
    }

    public void setHttpGet(HttpGet httpGet) {
        this.httpGet = httpGet;
    }

    public void setRequestHandle(RequestHandle requestHandle) {
        this.requestHandle = requestHandle;
    }

    @Override
    public void updateRequestHeaders(HttpUriRequest uriRequest) {
        // The headers are built in a fixed order. If buildRange throws, the whole build runs again
        // and this call returns early, so only the call that succeeds logs the request and starts
        // the timer.
        RequestHeaders.buildBasics(uriRequest);
        RequestHeaders.buildAuthToken(downloadInfo, uriRequest);
        RequestHeaders.buildIfMatch(downloadInfo, uriRequest);
        try {
            RequestHeaders.buildRange(this, downloadInfo, uriRequest);
        } catch (ResponseHandlerIOException e) {
            e.printStackTrace();
            updateRequestHeaders(uriRequest);
            return;
        }
        logHandler.beginRequest(downloadInfo, uriRequest);//log
        recordStartInfo();
    }

    /**
     * sizeMatch comes from downloadStream. A size match with a good MD5 renames the file and sets
     * status 4. A bad MD5 sets status 8, resets the bytes and ETag, deletes the file and applies
     * kidnapFromHttps. A short stream sets status 3.
     */
    private void verifyDownload(boolean sizeMatch, int statusCode, Header[] headers) {
        logHandler.localWriteLine("isSizeMatch=" + sizeMatch);
        if (sizeMatch) {
            boolean checkMd5Result = checkMd5(downloadInfo, statusCode, headers);
            logHandler.localWriteLine("checkDownloadFileMD5 is " + checkMd5Result);
            if (checkMd5Result) {
                renameToFinalName(downloadInfo);
                downloadInfo.setStatus(4, false);
            } else {
                downloadInfo.setStatus(8, false);
                //reset
                downloadInfo.setCurrentBytes(0);
                downloadInfo.setHeaderETag("");
                FileUtils.deleteFile(downloadInfo.getFileName());
                KidnapChecker.kidnapFromHttps(this,downloadInfo);
            }
        } else {
            downloadInfo.setStatus(3, false);
        }
        DownloadDbHelper.updateInfo(downloadInfo);
    }

    /**
     * 计算下载文件：
     * 文件名存在则直接返回该文件；不存在则返回下载路径
     */
    private static File resolveTargetFile(DownloadTask downloadInfo) {
        // Called before the instance exists: it uses the task's file name if there is one,
        // otherwise the task's download path.
        if (downloadInfo != null) {
            String fileName = downloadInfo.getFileName();
            if (!TextUtils.isEmpty(fileName)) {
                return new File(fileName);
            }
        }
        return DownloadDbHelper.buildDownloadPath(downloadInfo);
    }

    /**
     * With "Content-Range: bytes 100-199/1000", splitting on "/" gives "1000". Without
     * Content-Range, Content-Length (the body size) is used; with neither header the result is 0.
     */
    private long parseTotalLength(HttpResponse response) {
        Header totalLength = response.getFirstHeader("Content-Range");
        long result = 0;
        if (totalLength == null) {
            Header contentLength = response.getFirstHeader("Content-Length");
            if (contentLength != null) {
                result = Long.parseLong(contentLength.getValue());
            }
        } else {
            String[] temp = totalLength.getValue().split("/");
            if (temp.length == 2) {
                result = Long.parseLong(temp[1]);
            }
        }
        return result;
    }

    /**
     * Adds the request's elapsed time to all_time, keeps the highest high_speed and the lowest
     * positive low_speed, then persists the task.
     */
    private void saveSpeedStats() {
        if (downloadInfo != null) {
            if (startTime > 0) {
                long duration = System.currentTimeMillis() - startTime;
                long allTime = JSONUtils.getLong("all_time", downloadInfo.getExtras());
                downloadInfo.putExtra("all_time", allTime + duration, false);
            }
            long highSpeed = JSONUtils.getLong("high_speed", downloadInfo.getExtras());
            if (downloadInfo.getHighSpeed() > highSpeed) {
                downloadInfo.putExtra("high_speed", downloadInfo.getHighSpeed(), false);
            }
            long lowSpeed = JSONUtils.getLong("low_speed", downloadInfo.getExtras());
            // For example, a stored value of 0 with a current 50 stores 50; a stored 50 with a
            // current 30 stores 30; a current 0 is never stored.
            if ((lowSpeed == 0 && downloadInfo.getLowSpeed() > 0)
                    || (downloadInfo.getLowSpeed() < lowSpeed && downloadInfo.getLowSpeed() > 0)) {
                downloadInfo.putExtra("low_speed", downloadInfo.getLowSpeed(), false);
            }
            DownloadDbHelper.updateInfo(downloadInfo);
        }
        startTime = 0;
    }

    /**
     * Only fills in a MIME type the task does not have yet. "Application/Zip; charset=UTF-8"
     * becomes "application/zip".
     */
    private void recordMimeType(DownloadTask downloadInfo, HttpResponse response) {
        if (TextUtils.isEmpty(downloadInfo.getMimeType())) {
            Header contentType = response.getFirstHeader("Content-Type");
            if (contentType != null) {
                try {
                    String type = contentType.getValue().trim().toLowerCase(Locale.ENGLISH);
                    int index = type.indexOf(';');
                    if (index != -1) {
                        type = type.substring(0, index);
                    }
                    downloadInfo.setMimeType(type);
                } catch (NullPointerException e) {
                    //ignore
                }
            }
        }
    }

    /**
     * 往文件名中尝试加入合适的文件后缀
     */
    private void renameToFinalName(DownloadTask downloadInfo) {
        // The base name is the package name for source 4 and the app name otherwise, with "-patch"
        // added for patches.
        String fileName = downloadInfo.getSource() == 4 ?
                downloadInfo.getPackageName() : downloadInfo.getAppName();
        if (downloadInfo.isPatch()) {
            fileName += "-patch";
        }
        String fileExtension = AppUtils2.paseFileExtension(downloadInfo.getMimeType());
        // The extension from the MIME type is kept only if the URL ends with it; for example, a
        // URL ending in "?v=2" falls back to "apk". Source 2 always uses "jar".
        if (!downloadInfo.getDownloadUrl().endsWith(fileExtension)) {
            fileExtension = "apk";
        }
        if (downloadInfo.getSource() == 2) {
            fileExtension = "jar";
        }
        // The new name stays in the current file's directory. If the rename fails, frontendFile
        // and the task's file name stay unchanged.
        String newName = AppUtils2.bulidFileNameAndCheckExist(frontendFile.getParent(), fileName, fileExtension);
        if (FileUtils.renameTo(frontendFile.getAbsolutePath(), newName)) {
            frontendFile = new File(newName);
            downloadInfo.setFileName(frontendFile.getAbsolutePath());
        }
    }

    /**
     * headers里保存着很多下载信息，这里只处理了几种
     * 检查可能出现的劫持
     */
    private void onResponseHeaders(DownloadTask downloadInfo, HttpResponse response) throws IOException {
        // The hijack check runs before any header is recorded. The total is only set while it is
        // still 0, so a later response does not overwrite it. The failure counters are reset
        // because a 2xx response arrived.
        KidnapChecker.checkKidnap(this,response);
        Header contentLocation = response.getFirstHeader("Content-Location");
        if (contentLocation != null) {
            downloadInfo.setHeaderContentLocation(contentLocation.getValue());
        }
        recordMimeType(downloadInfo, response);
        updateETag(downloadInfo,response);
        long totalBytes = parseTotalLength(response);
        if (downloadInfo.getTotalBytes() == 0) {
            downloadInfo.setTotalBytes(totalBytes);
        }
        downloadInfo.setNumFailed(0);
        downloadInfo.putExtra("extra.download.fail.count",0);
        logHandler.onCheckTotal(downloadInfo, response.getAllHeaders(), totalBytes);
        DownloadDbHelper.updateInfo(downloadInfo);
    }

    /**
     * 这里的seekLength是成功接收到后文件的大小
     */
    private boolean downloadStream(HttpResponse response) throws IOException {
        final HttpEntity entity = response.getEntity();
        if (entity != null) {
            // For "bytes 1000-1999/5000" with a 1000-byte body, writing starts at 1000 and stops
            // at 2000. The method returns true only if exactly 2000 is reached; an unknown or zero
            // length, or a missing stream, returns false.
            long seekLength = parseRangeStart(response);
            long totalLength = entity.getContentLength();
            InputStream streamReader = entity.getContent();
            FileSink writer = new SyncedFileWriter(getTargetFile());
            boolean isFirst = true;
            int processBytes = 0;
            // size of the last chunk written to the file
            int writtenBytes = 0;
            byte[] bufferData = new byte[4096];
            if (totalLength > 0 && streamReader != null) {
                boolean shouldStopDownload = false;
                boolean ioFailed = false;
                try {
                    // The file is pre-sized only for a download that starts from offset 0, so a
                    // resumed file keeps its existing bytes.
                    if (seekLength == 0) {
                        writer.setLength(totalLength);
                    }
                    long expectAfterSuccess = seekLength + totalLength;
                    writer.seek(seekLength);
                    while (seekLength < expectAfterSuccess) {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        processBytes = streamReader.read(bufferData);
                        if (processBytes == -1) {
                            break;
                        } else if (isFirst) {
                            isFirst = false;
                            logHandler.writeFirstStream(downloadInfo, bufferData, processBytes, seekLength);
                        }
                        // Extra bytes are clipped: at 1900 with 4096 bytes read and 2000 expected,
                        // only 100 bytes are written.
                        if (seekLength + processBytes > expectAfterSuccess) {
                            //kidnap code : compare max available length with requested length
                            logHandler.onStreamTooMuch(downloadInfo, response.getAllHeaders(), processBytes, seekLength, expectAfterSuccess);
                            int availableLength = (int) (expectAfterSuccess - seekLength);
                            //apply max stream length
                            processBytes = availableLength;
                        }
                        writer.write(bufferData, 0, processBytes);
                        seekLength += processBytes;
                        shouldStopDownload = (seekLength == expectAfterSuccess);
                        sendProgressMessage(seekLength, expectAfterSuccess);
                        writtenBytes = processBytes;
                    }
                } catch (IOException e) {
                    ioFailed = true;
                    logHandler.writeStreamException(downloadInfo, e);
                    String exceptionMsg = e.getMessage();
                    // A message containing ENOSPC (no space left) is rethrown as HttpIOException
                    // with a message about insufficient download space; other IO errors are
                    // rethrown unchanged.
                    if (!TextUtils.isEmpty(exceptionMsg) && exceptionMsg.contains("ENOSPC")) {
                        throw new HttpIOException("下载空间不足", e);
                    } else {
                        throw e;
                    }
                } finally {
                    // Always logs the last chunk and closes the input. close() runs even if
                    // flushAndSync throws, and errors from either are only printed.
                    logHandler.writeLastStream(downloadInfo, bufferData, writtenBytes, seekLength);
                    if (requestHandle == null && logHandler != null && ioFailed) {
                        logHandler.localWriteLine("closeLog");
                    }
                    FileUtils.closeSilent(streamReader);
                    try {
                        try {
                            writer.flushAndSync();
                        } finally {
                            writer.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Without an IO failure, a cancelled request throws here, so nothing is
                    // returned and the success message is never sent.
                    if (!ioFailed && requestHandle.isCancelled()) {
                        throw new NullPointerException("cancel request");
                    }
                }
                return shouldStopDownload;
            }
        }
        return false;
    }
    private boolean checkMd5(DownloadTask downloadInfo, int statusCode, Header[] headerArray) {
        // In release mode 2 on the "online" or "ot" environment, with kidnap kind 3 and fewer than
        // one URL try, the check fails on purpose and verifyDownload takes its mismatch branch.
        if (BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2) {
            String httpHost = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
            if (("online".equals(httpHost) || "ot".equals(httpHost))
                    && (Integer) Config.getValue(DownloadConfig2.KIDNAP_DO_KIND) == 3
                    && JSONUtils.getInt("url_try_count", downloadInfo.getExtras()) < 1) {
                return false;
            }
        }
        String md5 = downloadInfo.getDownloadMd5();
        // A task with no expected MD5 is accepted without hashing.
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        if (getTargetFile() == null) {
            return false;
        }
        // The native hash is tried first; if it is empty, an event is sent and the AppUtils2 hash
        // is used instead. On a mismatch the AppUtils2 hash is computed again, and a match is
        // accepted with a device-info event; otherwise the mismatch is logged and false is
        // returned.
        String downloadMd5 = AppNativeHelper.getFileMd5(getTargetFile());
        String tag = "dev_download_success_md5_JNI_empty";
        if (TextUtils.isEmpty(downloadMd5)) {
            UMengEventUtils.onEvent(tag);
            downloadMd5 = AppUtils2.getFileMd5(getTargetFile());
        }
        if (!TextUtils.isEmpty(downloadMd5)) {
            if (md5.equalsIgnoreCase(downloadMd5)) {
                return true;
            }
            downloadMd5 = AppUtils2.getFileMd5(getTargetFile());
            if (md5.equalsIgnoreCase(downloadMd5)) {
                Map<String, String> keys = new HashMap<>();
                keys.put("cpu", CPUArchAnalzyHelper.analyze());
                keys.put("model", (String) Config.getValue(SysConfigKey.DEVICE_NAME));
                keys.put("os_v", Build.VERSION.RELEASE);
                String umengMd5Check2 = "download_success_md5_check_not_equals2";
                UMengEventUtils.onEvent(umengMd5Check2, keys);
                return true;
            }
            logHandler.writeMd5(downloadInfo, statusCode, headerArray, downloadMd5);
        }
        return false;
    }

    private long parseRangeStart(HttpResponse response) {
        long contentRange = 0;
        Header rangeHeader = response.getFirstHeader("Content-Range");
        if (rangeHeader != null) {
            // "bytes 1000-1999/5000" becomes "1000-1999/5000", and splitting on "-" yields the
            // start 1000. A missing header gives 0, which means a full download.
            String[] temp = rangeHeader.getValue().replace("bytes ", "").split("-");
            if (temp.length == 2) {
                contentRange = Long.parseLong(temp[0]);
            }
        }
        return contentRange;
    }
    private void updateETag(DownloadTask downloadInfo,HttpResponse response){
        String eTag = downloadInfo.getHeaderETag();
        Header etagHeader = response.getFirstHeader("ETag");
        if (etagHeader != null) {
            String newETag = etagHeader.getValue();
            // A changed ETag, when one was stored before, restarts the download in a new file
            // named after the ETag. This filter also keeps spaces, and the ETag is stored in its
            // filtered form. A first ETag is stored as received.
            if (!newETag.equals(eTag) && !TextUtils.isEmpty(eTag)) {//ETag 发生变化，且原 ETag 不为空
                downloadInfo.setCurrentBytes(0);
                newETag = newETag.replaceAll("[^a-zA-Z0-9- ._]", "");
                String fileName = AppUtils2.bulidFileNameAndCheckExist(DownloadDbHelper.buildDownloadPath(downloadInfo).getAbsolutePath(), newETag, "downlad");
                frontendFile = new File(fileName);
                downloadInfo.setFileName(fileName);
            }
            downloadInfo.setHeaderETag(newETag);
        }
    }

    private void checkNetworkBeforeStart() {
        if(downloadInfo==null) return;
        // Sets status 12 and polls every 2 seconds until the network is available; this blocks the
        // thread that sends the start message.
        while (!NetworkStatusManager.getCurrentNetwork().networkAvalible()) {
            downloadInfo.setStatus(12);
            SystemClock.sleep(2000);
        }

        // For tasks whose priority is not 1 and that are off Wi-Fi while both the global and the
        // per-task Wi-Fi-only settings are on, the request is cancelled. A missing wait_wifi_state
        // counts as 0, and a value of 1 sets status 21 instead of 2 with the resume flag.
        if (downloadInfo.getPriority() != 1) {
            if (!NetworkStatusManager.getCurrentNetwork().checkIsWifi()
                    && ((Boolean) Config.getValue(DownloadConfig2.IS_WIFI_DOWNLOAD))
                    && getDownloadInfo().isOnlyWifi()) {

                Integer waitWifiState = (Integer) downloadInfo.getExtra("wait_wifi_state");
                int waitWifiStateValue = ((waitWifiState == null) ? 0 : waitWifiState);

                if (waitWifiStateValue == 1) {
                    downloadInfo.setStatus(21);
                } else {
                    downloadInfo.setStatus(2);
                    downloadInfo.putExtra("resume_download", 0x1);
                }
                cancel();
            }
        }
    }
}
