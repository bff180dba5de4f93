/*
 * Runs a thrown download error through a fixed, ordered list of handlers. The stack trace is
 * rendered to a string once, and each handler is tried in turn until one reports that it handled
 * the error.
 */
package download.error;

import android.util.Log;

import download.error.permission.DiskFullErrorHandler;
import download.error.permission.MissingFileErrorHandler;
import download.error.permission.PermissionDeniedErrorHandler;
import download.error.ssl.SslErrorHandler2;
import app.download.log2.task.DownloadTaskRunner;

import java.util.ArrayList;

/**
 * <pre>
 *    Desc : 顺序处理异常, 到某一个处理异常就停止
 * </pre>
 */
public class ErrorHandlerRegistry {
    static ArrayList<ErrorHandler> handlers = new ArrayList<>();

    static {
        // Order matters: SSL errors are matched by exception type first, then the file-system
        // handlers match substrings of the stack text.
        handlers.add(new SslErrorHandler2());
        handlers.add(new MissingFileErrorHandler());
        handlers.add(new PermissionDeniedErrorHandler());
        handlers.add(new DiskFullErrorHandler());
    }

    public static boolean handlerError(DownloadTaskRunner task, Throwable e) {
        if (handlers.isEmpty()) return false;
        if (e == null || task == null)  return false;
        // Rendered once here so every handler matches against the same text.
        String stack = Log.getStackTraceString(e);
        for (ErrorHandler handler : handlers) {
            if (handler.handle(task, e, stack)) return true;
        }
        return false;
    }
}
