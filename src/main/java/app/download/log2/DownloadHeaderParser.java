/*
 * Applies a HEAD response to the download model. parseETagWithFileName decides whether the
 * existing partial file can be resumed, parseMimeType fills in a missing MIME type from
 * Content-Type, and parseTotalHeader records or checks the total size. Each method returns early
 * when any of its arguments is null.
 */
package app.download.log2;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import app.download.DownloadDbHelper;
import app.download.DownloadTask;
import app.util.AppUtils2;

public class DownloadHeaderParser {

    public static void parseETagWithFileName(app.download.task.DownloadTask downloadTask, HeadResponse headResponse, DownloadTask downloadModel) {
        if (headResponse == null || downloadTask == null) {
            return;
        }
        if (downloadModel == null) return;

        String filePath = downloadModel.getFileName();
        String currentEtag = downloadModel.getHeaderETag();
        String etag = headResponse.headers().get("ETag");

        downloadTask.getLog().write("Head currentEtag={}, etag={},fileName={}", currentEtag, etag, filePath);

        // A new file is started when the server sends a non-empty ETag that differs from the
        // stored one, or when the stored path is empty or no longer exists. A missing ETag by
        // itself keeps the current file. The byte count resets to 0 so nothing is resumed from the
        // old data.
        if ((!TextUtils.isEmpty(etag) && !etag.equals(currentEtag)) || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            downloadModel.setCurrentBytes(0);
            if (!TextUtils.isEmpty(etag)) {
                downloadModel.setHeaderETag(etag);          // 更新新的Etag
                // The ETag is stored raw, but only letters, digits, dash, space, dot and
                // underscore survive in the file name stem; for example "\"abc-1\"" becomes abc-1.
                etag = etag.replaceAll("[^a-zA-Z0-9- ._]", "");
            }
            File tmp = DownloadDbHelper.buildDownloadPath(downloadModel);
            filePath = tmp.getAbsolutePath();
            // The file gets the extension "download" and sits in the model's download directory.
            filePath = AppUtils2.bulidFileNameAndCheckExist(filePath, etag, "download");
            downloadModel.setFileName(filePath);
        }
    }

    public static void parseMimeType(HeadResponse headResponse, DownloadTask downloadModel) {
        if (headResponse == null) return;

        if (downloadModel == null) return;

        String mimeType = downloadModel.getMimeType();
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = headResponse.headers().get("Content-Type");
            if (mimeType != null) {
                // The header is trimmed, lower-cased and cut at the first ';', so "Text/HTML;
                // charset=UTF-8" becomes "text/html". A MIME type already on the model is never
                // replaced.
                mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
                int index = mimeType.indexOf(';');
                if (index != -1) {
                    mimeType = mimeType.substring(0, index);
                }
                downloadModel.setMimeType(mimeType);
            }
        }
    }

    public static void parseTotalHeader(app.download.task.DownloadTask downloadTask, HeadResponse headResponse, DownloadTask downloadModel) {
        if (headResponse == null || downloadTask == null) return;

        if (downloadModel == null) return;

        long total = headResponse.getTotal();
        long currentTotal = downloadModel.getTotalBytes();

        // A stored total of 0 means the size is not known yet, so the header value is taken. A
        // different nonzero total is only reported through onCheckTotal, and only when getPPKModel
        // is null; the stored total stays as it was.
        if (currentTotal == 0) {
            downloadModel.setTotalBytes(total);
        } else if (currentTotal != total) {
            if (downloadModel.getPPKModel() == null) {
                downloadTask.getLog().onCheckTotal(downloadModel, total, headResponse);
            }
        }
    }
}
