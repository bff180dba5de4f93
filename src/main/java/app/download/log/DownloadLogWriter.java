/*
 * Keeps a per-task text log of HTTP request and response headers, retries, failures and results in
 * a ".meta" file inside the task's download folder. The constructor only fixes the path and
 * records it in the task's "log_file" extra. The file and an appending UTF-8 writer are created
 * lazily on the first write made off the main thread. Calls made on the main thread are handed to
 * the io scheduler, so those entries reach the file later, after the call returns. close releases
 * the writer so the next write reopens it in append mode, and clear deletes the file and drops the
 * task.
 */
package app.download.log;

import android.os.Looper;

import app.download.DownloadDbHelper;
import app.download.DownloadTask;

import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.io.FileOutputStreamWrapper;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import common.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class DownloadLogWriter {

    private DownloadTask downloadInfo;
    private File logFile = null;
    private String logFilePath;
    private BufferedWriter writer = null;

    public DownloadLogWriter(DownloadTask downloadInfo) {
        this.downloadInfo = downloadInfo;

        // The folder is created here so that the later lazy file creation only has to make the
        // file itself.
        File dirFile = DownloadDbHelper.buildDownloadPath(downloadInfo);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        logFilePath = dirFile.getAbsolutePath() + File.separator
                + downloadInfo.getAppName() + ".meta";
        downloadInfo.putExtra("log_file", logFilePath);
    }

    /**
     * Missing extras are written as the text "null". The casts require the IP extra to be a String
     * and the HTTP DNS extra to be an Integer.
     */
    private void writeServerInfo() {
        if (downloadInfo != null) {
            String serverip = (String) downloadInfo.getExtra("download.server.ip");
            Integer httpdns = (Integer) downloadInfo.getExtra("download.open.http.dns");
            write("serverIP:" + serverip);
            write("HttpDns:" + httpdns);
        }
    }

    /**
     * Does nothing if no write has created the file yet. Afterwards downloadInfo is null, so
     * server info is skipped, while a later write recreates the file from the kept path.
     */
    public void clear() {
        if (logFile != null) {
            try {
                if (writer != null)
                    writer.close();
                FileUtils.deleteDir(logFile);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.downloadInfo = null;
                this.logFile = null;
                this.writer = null;
            }
        }
    }

    public void close() {
        try {
            if (writer != null)
                writer.close();
        } catch (Exception e) {
            Logger.log(e);
        }
        // Set to null even if close failed, so the next write opens a fresh appending writer.
        writer = null;
    }

    public synchronized void printRequestHeaders(HttpUriRequest request) {
        if (request == null || request.getAllHeaders() == null)
            return;

        writeTime();
        write("==========Request=============");
        write("RequestLine=" + request.getRequestLine().toString());
        Header[] headers = request.getAllHeaders();

        writeHeaders(headers);
    }

    public synchronized void printResponseHeaders(HttpResponse response) {
        if (response == null || response.getAllHeaders() == null)
            return;

        writeTime();
        write("==========Response=============");

        writeServerInfo();
        write(response.getStatusLine().toString());

        Header[] headers = response.getAllHeaders();

        writeHeaders(headers);
    }

    /**
     * Returns the whole log with each line ending in "\n", or "" if the file was never created.
     */
    @Override
    public String toString() {
        String content = "";
        if (logFile != null) {
            try {
                InputStream inputStream = new FileInputStream(logFile);
                InputStreamReader inputStreamReader = new InputStreamReader(
                        inputStream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        content = content + line + "\n";
                    }
                    reader.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
        return content;
    }

    public void write(final String string) {
        //如果是UI线程，则抛一个操作到非UI线程执行写入方法，否则走下面逻辑。
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The lambda calls write again on an io thread, where the main-looper check fails, so
            // the real write path runs there.
            Observable.just(string).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String string) {
                    write(string);
                }
            });
        } else {
            try {
                if (logFile == null) {
                    logFile = new File(logFilePath);
                    if (!logFile.exists())
                        logFile.createNewFile();
                }
                if (writer == null) {
                    FileOutputStreamWrapper fos = new FileOutputStreamWrapper(logFile, true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
                    writer = new BufferedWriter(outputStreamWriter);
                }
                if (writer != null) {
                    // Each entry is wrapped in line breaks with a "\r" after the text and is
                    // flushed at once, so the file is current even if the writer is never closed.
                    writer.newLine();
                    writer.write(string);
                    writer.write("\r");
                    writer.newLine();
                    writer.flush();
                }
            } catch (Exception e) {
                Logger.warn(e.toString());
            }
            // Writing the literal "closeLog" records it and then releases the writer.
            if (string.equals("closeLog"))
                close();
        }
    }

    public synchronized void writeFailure(int statusCode, String responseBody) {
        write("onFailure,code=" + statusCode);
        if (responseBody != null) {
            write("error=" + responseBody);
        }
    }

    public synchronized void writeRetry(int retryNo) {
        writeTime();
        write("onRetry,executionCount=" + retryNo);
    }

    /**
     * Reads the byte counts from the task passed in, not from the field, so it still works after
     * clear.
     */
    public synchronized void writeSuccess(int statusCode,
                                          DownloadTask downloadInfo) {
        writeTime();
        write("onSuccess,code=" + statusCode);
        write("TotalBytes=" + downloadInfo.getTotalBytes());
        write("CurrentBytes=" + downloadInfo.getCurrentBytes());
    }

    public void writeTime() {
        write(DateUtils.format("yyyy-MM-dd HH:mm:ss",
                new Date(System.currentTimeMillis())));
    }

    private void writeHeaders(Header[] headers) {
        if (headers != null) {
            for (Header h : headers) {
                write(h.toString());
            }
        }
    }

}
