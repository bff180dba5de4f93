/*
 * Holds the file a response is written to and offers empty progress, start, success and failure
 * callbacks for subclasses to override.
 */
package app.download;

import android.test.suitebuilder.annotation.Suppress;

import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * FileResponseHandler
 */
public class FileResponseHandler{
    private File file;

    public void onProgress(long bytesWritten, long totalSize) {
    }

    @Suppress
    public void onSuccess(int statusCode, File file) {
    }

    @Suppress
    public void onFailure(int statusCode,Throwable error, File file) {
    }

    public void onStart() {
    }

    /**
     * The file is fixed at construction; there is no setter.
     */
    public FileResponseHandler(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }


    protected void setRequestHandle(RequestHandle requestHandle) {
        new WeakReference<RequestHandle>(requestHandle);
    }
}
