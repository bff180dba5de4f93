/*
 * Downloads one byte range of a remote file over HTTP and writes it into an existing local file at
 * the matching offset. The range state (start, inclusive end, current position, length, URL, path,
 * md5) is read from a JSON record, and empty fields are taken from the parent download model. The
 * same record's "position" is updated as progress is reported, so a new task built from it resumes
 * where this one stopped. getHttpRequest asks only for the bytes from position to endOffset.
 * onPreProcessResponse rejects wrong responses, and onProcessResponse streams the body to disk,
 * reporting byte deltas to the manager and rolling position back before rethrowing on short reads
 * or write failures.
 */
package app.download.task;

import android.text.TextUtils;
import android.util.Log;

import app.download.log2.DownloadLogWriter;
import app.download.log2.HeadResponse;
import download.retry.NetworkRetryPolicy;
import download.retry.RetryPolicy;
import net.jalrinor.DownloadCancelException;
import net.jalrinor.HttpIOException;
import app.storage.SyncedFileWriter;

import com.m4399.framework.utils.JSONUtils;
import com.m4399.forumslib.utils.StringUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RangeDownloadTask extends AbstractDownloadTask {

    private String filePath;
    private String downloadUrl;
    private long startOffset;
    /**
     * Absolute file offset of the next byte to write; volatile because getPosition may be read
     * from threads other than the download thread.
     */
    private volatile long position = 0L;
    /**
     * Inclusive last byte of the range: a range 0..999 holds 1000 bytes.
     */
    private long endOffset;
    private long total;
    private int taskNumber;
    private int taskType;
    /**
     * Zero until the first progress report; drives the 50 ms throttle and the average-speed log.
     */
    private long lastProgressTime;
    private long lastCheckTime;
    private String apiMd5;
    private app.download.DownloadTask model;
    private DownloadTask manager;
    private JSONObject taskJson;
    private NetworkRetryPolicy retryPolicy;
    private DownloadLogWriter logger;

    /**
     * The model must be assigned before loadFromJson, because fillMissingFields reads it to fill
     * empty JSON fields.
     */
    public RangeDownloadTask(DownloadTask manager, JSONObject taskJson) {
        this.manager = manager;
        this.model = manager.getDownloadModel();
        this.taskJson = taskJson;
        this.loadFromJson(this.taskJson);
        this.logger = new DownloadLogWriter(this.model);
    }

    private void loadFromJson(JSONObject taskJson) {
        this.startOffset = JSONUtils.getLong("startOffset", taskJson);
        this.endOffset = JSONUtils.getLong("endOffset", taskJson);
        this.position = JSONUtils.getLong("position", taskJson);
        this.total = JSONUtils.getLong("total", taskJson);
        this.taskNumber = JSONUtils.getInt("taskNumber", taskJson);
        // A record without a length derives it from the inclusive bounds, e.g. start 1000 and end
        // 1999 give 1000.
        if (this.total == 0) {
            this.total = endOffset - startOffset + 1L;
        }
        this.downloadUrl = JSONUtils.getString("downloadUrl", taskJson);
        this.filePath = JSONUtils.getString("filePath", taskJson);
        this.taskType = JSONUtils.getInt("taskType", taskJson);
        this.apiMd5 = JSONUtils.getString("apiMd5", taskJson);
        this.fillMissingFields();
    }

    @Override
    public DownloadLogWriter getLog() {
        return this.logger;
    }

    @Override
    public boolean isCancelled() {
        return this.manager.isCancelled();
    }

    @Override
    protected String getThreadName() {
        return "下载线程" + this.taskNumber + " " + taskTypeName(this.taskType);
    }

    /**
     * Each field falls back to the model only when the JSON value is null or empty; non-empty JSON
     * values win.
     */
    private void fillMissingFields() {
        if (TextUtils.isEmpty(downloadUrl)) this.downloadUrl = this.model.getDownloadUrl();
        if (TextUtils.isEmpty(filePath)) this.filePath = this.model.getFileName();
        if (TextUtils.isEmpty(apiMd5)) this.apiMd5 = this.model.getDownloadMd5();
    }

    /**
     * A new record sets position equal to startOffset, meaning no bytes of the range are written
     * yet.
     */
    public static JSONObject createTaskJson(String url, long startOffset, long endOffset, long length,
                                            int taskId, String path, int taskType, String apiMd5)
            throws JSONException {
        JSONObject log = new JSONObject();
        log.put("downloadUrl", url);
        log.put("startOffset", startOffset);
        log.put("endOffset", endOffset);
        log.put("position", startOffset);
        log.put("total", length);
        log.put("taskNumber", taskId);
        log.put("filePath", path);
        log.put("taskType", taskType);
        log.put("apiMd5", apiMd5);
        return log;
    }

    @Override
    public OkHttpClient getHttpClient() {
        return this.manager.getHttpClient();
    }

    @Override
    public Request getHttpRequest() {
        // Resumes from the current position, e.g. position 1500 and endOffset 1999 give
        // "bytes=1500-1999".
        String rangeValue = "bytes=" + this.position + "-" + this.endOffset;
        this.logger.write("startOffset:{}, endOffset:{}, range:{}", this.startOffset, this.endOffset, rangeValue);
        Request.Builder builder = new Request.Builder();
        builder.header("range", rangeValue);
        builder.url(this.downloadUrl);
        builder.tag(this.model);
        builder.tag(DownloadLogWriter.class, this.logger);
        Request request = builder.build();
        // Publishes the logger to code running on this thread; onProcessResponse removes it in its
        // last finally block.
        DownloadLogWriter.LOG_HANDLER_THREAD_LOCAL.set(this.logger);
        return request;
    }

    @Override
    public RetryPolicy getHttpRequestRetry() {
        if (this.retryPolicy == null) {
            // Built on the first call; later calls return the same instance.
            this.retryPolicy = new NetworkRetryPolicy(5, 1500);
        }
        return this.retryPolicy;
    }

    @Override
    protected void onPreProcessResponse(Response response) throws IOException {
        HeadResponse headResponse = new HeadResponse(response, this.apiMd5);
        int statusCode = headResponse.code();
        // Only 206 Partial Content is accepted; any other code, such as a 200 carrying the whole
        // file, is rejected before anything is written at this range's offset.
        if (statusCode != 206) {
            throw new RuntimeException("错误的http code " + statusCode + ",非 206 ");
        } else if (headResponse.isKidnaps()) {
            throw new RuntimeException("md5 错误 contextMd5:" + headResponse.getContextMd5() + ", apiMd5:" + this.apiMd5);
        }
    }

    @Override
    protected void onProcessResponse(Response response) throws IOException {
        byte[] buffer = new byte[8192];
        int readLen = 0;
        int lastReadLen = 0;
        int unReportedBytes = 0;
        boolean needLogFirstStream = true;
        File targetFile = new File(this.filePath);
        // lastPosition and startPositionForRate give the bytes written in this attempt for the
        // speed log in the finally block.
        long lastPosition = this.position;
        long startPositionForRate = this.position;
        long downloadStartTime = System.currentTimeMillis();
        InputStream inputStream = null;
        SyncedFileWriter outputStream = null;
        try {
            // 判断响应状态
            if (!response.isSuccessful()) {
                this.logger.write("response isSuccessful:false, mErrorCount:{}, {}", this.executionCount, response);
                throw new IOException("response.isSuccessful() return false");
            }
            inputStream = response.body().byteStream();
            if (!targetFile.exists()) {
                throw new DownloadCancelException("No such file or directory");
            }
            // 打开输出流，并seek 到对应位置
            outputStream = new SyncedFileWriter(targetFile);
            // Seeking to position makes a resumed attempt overwrite from where the previous one
            // stopped, not append.
            outputStream.seek(this.position);
            Thread thread = Thread.currentThread();
            long time;
            try {
                // The cancel and interrupt checks come before read, so a stopped task does not
                // pull another buffer from the network.
                while (!isCancelled() && !thread.isInterrupted() && (readLen = inputStream.read(buffer)) != -1
                        && !this.mCallCancel) {
                    lastReadLen = readLen;
                    outputStream.write(buffer, 0, readLen);
                    if (needLogFirstStream) {
                        this.logger.writeFirstStream(buffer, readLen);
                        DownloadLogWriter.writeFirstByteLog(this, this.model, buffer);
                        needLogFirstStream = false;
                    }
                    // Position advances only after the buffer has been handed to the writer.
                    this.position += readLen;
                    lastPosition = this.position;
                    unReportedBytes += readLen;
                    // 每50ms刷新一次进度
                    time = System.currentTimeMillis();
                    // The first chunk is always reported (lastProgressTime is 0); afterwards
                    // unreported bytes build up until more than 50 ms have passed.
                    if (this.lastProgressTime == 0L || time - this.lastProgressTime > 50L) {
                        this.sendProgress(unReportedBytes);
                        unReportedBytes = 0;
                        this.lastProgressTime = time;
                    }
                    // Called on every chunk, but checkFileExists only touches the file system
                    // every two seconds.
                    this.checkFileExists(targetFile, time);
                }
                // Position at or below endOffset after the loop means the stream ended early; e.g.
                // endOffset 999 and position 800 leave 200 bytes missing.
                if (!this.isCancelled() && this.position <= this.endOffset && !this.mCallCancel) {
                    this.logger.write("读流结束, 但已读取的字节数 {} 少于总字节数 {}, 异常重试", this.position, this.endOffset);
                    // The rewind is clamped so position never falls below startOffset; the Range
                    // header is then built from that value.
                    long rewind = Math.min(10240L, this.position - this.startOffset);
                    this.position -= rewind;
                    // The rewind is taken off the unreported bytes and the finally block below
                    // sends the net amount, which keeps the manager's count in step with position.
                    unReportedBytes -= (int) rewind;
                    String errorMsg = "content len exception, expected " + (this.endOffset + 1) + " but " + this.position;
                    throw new IOException(errorMsg);
                }
            } finally {
                // 退出前补发尚未上报的进度
                if (unReportedBytes != 0) {
                    this.sendProgress(unReportedBytes);
                }
            }
            // Reached only when the loop and the short-read check finish without an exception.
            executionCount = 0; // reset after a successful attempt
        } catch (IOException ie) {
            // A disk-full error has already rolled position back inside shouldRollBack and is
            // rethrown wrapped; any other IOException is rethrown unchanged.
            if (this.shouldRollBack(ie)) {
                throw new HttpIOException(ie);
            }
            throw ie;
        } finally {
            this.logger.writeLastStream(buffer, lastReadLen);
            this.logger.write("写流结束：isCancelled={}, mCall.isCanceled={}, mCallCancel={}, pos={}, lastLen={}, len={}",
                    this.isCancelled(), this.mCall.isCanceled(), this.mCallCancel, lastPosition, lastReadLen, readLen);
            // Speed uses the time of the last progress report, e.g. 2,000,000 bytes over 4 s logs
            // 500,000 bytes/s; with no report the duration is 0 and the speed 0.
            long totalReadBytes = lastPosition - startPositionForRate;
            // 平均下载速度
            double difTimeSeconds = this.lastProgressTime > 0
                    ? (this.lastProgressTime - downloadStartTime) / 1000d
                    : 0;
            long averageSpeed = difTimeSeconds <= 0d ? 0 : (long) (totalReadBytes / difTimeSeconds);
            this.logger.write("此次下载总大小:{}, 下载时长:{}s, 平均速度:{}/s",
                    StringUtils.formatByteSize(totalReadBytes), difTimeSeconds, StringUtils.formatByteSize(averageSpeed));
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    this.logger.write("inputStream 关闭失败");
                    this.logger.write(Log.getStackTraceString(e));
                }
            }
            try {
                if (outputStream != null) {
                    try {
                        try {
                            // The inner finally closes the writer even when flushing or syncing
                            // fails.
                            outputStream.flushAndSync();
                        } finally {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        this.logger.write("outputStream 关闭失败");
                        this.logger.write(Log.getStackTraceString(e));
                        // When closing fails for any reason other than disk full, a fixed 10240
                        // bytes are rolled back and reported as a negative delta, then the error
                        // is rethrown.
                        if (this.shouldRollBack(e)) {
                            throw new HttpIOException(e);
                        }
                        this.position -= 10240L;
                        this.sendProgress(-10240);
                        this.logger.write("回退进度到 " + this.position + ", 抛出异常重试");
                        throw e;
                    }
                }
            } finally {
                // Clears the logger set in getHttpRequest on every exit path, including the
                // rethrows above.
                DownloadLogWriter.LOG_HANDLER_THREAD_LOCAL.remove();
            }
        }
    }

    /**
     * Runs at most once every 2000 ms per task. The lock on the class serializes checks across all
     * range tasks, and the manager is told to abort before the cancel exception leaves the read
     * loop.
     */
    private void checkFileExists(File targetFile, long time) {
        if (time - this.lastCheckTime > 2000) {
            this.lastCheckTime = time;
            synchronized (RangeDownloadTask.class) {
                if (!targetFile.exists()) {
                    this.manager.abortTask();
                    throw new DownloadCancelException("No such file or directory");
                }
            }
        }
    }

    private String taskTypeName(int taskType) {
        switch (taskType) {
            case 0: return "apk下载";
            case 1: return "obb下载";
            case 2: return "修复下载";
            default: return "unknown";
        }
    }

    /**
     * Detects disk-full by searching the exception's stack trace text. On a match it also moves
     * position back 10240 bytes and reports -10240, so each call with such an error rolls back
     * again.
     */
    private boolean shouldRollBack(IOException ie) {
        String stackTrace = Log.getStackTraceString(ie);
        if (stackTrace != null && stackTrace.contains("No space left on device")) {
            this.position -= 10240L;
            this.sendProgress(-10240);
            this.logger.write("空间不足, 回退进度到 " + this.position);
            return true;
        }
        return false;
    }

    /**
     * The record's position is written only while the model status is 0; the manager always gets
     * the delta, which is negative after a rollback.
     */
    private void sendProgress(int unwritten) {
        if (this.model.getStatus() == 0) {
            JSONUtils.putObject("position", this.position, this.taskJson);
        }
        this.manager.sendProgress(unwritten);
    }

    /**
     * Finished when exactly total bytes lie past startOffset, e.g. start 1000 and total 500 need
     * position 1500, one past endOffset 1499.
     */
    public boolean isDownloadFinish() {
        return this.position - this.startOffset == this.total;
    }

    @Override
    public void onFinish() {
        this.logger.write("task finish\n\n\n\n");
        // Tells the manager this range task has ended.
        this.manager.countDown();
    }

    /**
     * Lowers the attempt count by one, never below zero.
     */
    public void decreaseForRetry() {
        if (this.executionCount > 0) executionCount--;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append("下载线程信息{");
        info.append("mTaskType=").append(taskTypeName(this.taskType));
        info.append(", mTaskNumber=").append(this.taskNumber);
        info.append(", mPosition=").append(this.position);
        info.append(", mStartOffset=").append(this.startOffset);
        info.append(", mEndOffset=").append(this.endOffset);
        info.append(", mTotal=").append(this.total);
        // Path and URL are printed only for the range that starts at offset 0.
        if (this.startOffset == 0) {
            info.append(", mFilePath=").append(this.filePath);
            info.append(", mDownloadUrl=").append(this.downloadUrl);
        }
        return info.toString();
    }

    public long getStartOffset() {
        return this.startOffset;
    }

    public long getPosition() {
        return this.position;
    }

    public long getTotal() {
        return this.total;
    }

    public long getLastProgressTime() {
        return this.lastProgressTime;
    }

}
