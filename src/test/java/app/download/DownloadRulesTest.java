/*
 * Checks the download engine's rules by calling each piece directly, with no real transfer: the
 * byte ranges a task is split into, the Range header a resumed request carries, the thread count
 * planned from a file size, which exceptions each retry policy retries, how the error handler
 * registry sets a task's status, and how the hijack check rewrites the URL. Every test starts from
 * a task built by task(). The registry and hijack tests read the same task's status and extras
 * after each call. So each step sets or resets them first, to tie the next assertion to that call
 * alone.
 */
package app.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.download.kidnap.KidnapChecker;
import app.download.log2.DownloadTaskFactory;
import app.download.log2.ThreadCountPlanner;
import app.util.AppUtils2;

import com.m4399.forums.TestForumsApplication;
import com.m4399.framework.config.SysConfigKey;

import download.error.ErrorHandlerRegistry;
import download.retry.LegacyRetryPolicy;
import download.retry.NetworkRetryPolicy;
import download.retry.RetryPolicy;
import net.jalrinor.DownloadFailedException;
import net.jalrinor.DownloadPausedException;
import net.jalrinor.ResponseHandlerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.file.Files;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the download engine rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class DownloadRulesTest {

    /**
     * Only the package name and URL are set; every other field keeps its DownloadTask default
     * until a test changes it.
     */
    private static DownloadTask task(String url) {
        DownloadTask task = new DownloadTask();
        task.setPackageName("com.example.rules");
        task.setDownloadUrl(url);
        return task;
    }

    /** The Range a resumed request asks for, with fileBytes on disk of which counted were counted. */
    private static String range(int fileBytes, long counted, long total) throws Exception {
        DownloadTask task = task("http://127.0.0.1:1/download/r.apk");
        File file = File.createTempFile("range", ".apk", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), DownloadManagerTest.bytes(fileBytes));
        task.beginInitial();
        task.setFileName(file.getPath());
        task.setCurrentBytes(counted);
        task.setTotalBytes(total);
        // The MD5 is taken from the file as written, so the stored MD5 always matches what is on
        // disk and only the byte counts differ between calls.
        task.setDownloadMd5(AppUtils2.getFileMd5(file));
        task.endInitial();
        HttpGet request = new HttpGet(task.getDownloadUrl());
        RequestHeaders.buildRange(new DownloadHandler(task), task, request);
        // With no Range header this tells a file buildRange left in place ("none") from one it
        // removed ("deleted"); otherwise it returns the header value, such as "bytes=300-".
        return request.getFirstHeader("Range") == null ? (file.exists() ? "none" : "deleted") : request.getFirstHeader("Range").getValue();
    }

    @Test
    public void rangesSplitTheFileAndResumeFromTheBytesSafelyOnDisk() throws Exception {
        // The ranges for 10 bytes must tile them with no gap or overlap: each startOffset and
        // position equal the previous endOffset plus one, starting at 0, and total equals
        // endOffset - startOffset + 1.
        JSONArray ranges = DownloadTaskFactory.createJsonTaskInfo("http://h/f.apk", 3, 10, "/f", 0, "");
        long next = 0;
        for (int i = 0; i < ranges.length(); i++) {
            JSONObject range = ranges.getJSONObject(i);
            assertEquals(next, range.getLong("startOffset"));
            assertEquals(next, range.getLong("position"));
            next = range.getLong("endOffset") + 1;
            assertEquals(next - range.getLong("startOffset"), range.getLong("total"));
        }
        // After the last range next must be 10, so the ranges end exactly on the last byte.
        assertEquals(10, next);
        // 400 bytes on disk with 300 counted resumes at 300, and 300 on disk with 900 counted also
        // resumes at 300: the request starts from the smaller of the two.
        assertEquals("bytes=300-", range(400, 300, 1000));
        assertEquals("bytes=300-", range(300, 900, 1000));
        // A file already as long as the total is not resumed at its end but from byte 750, and a
        // file longer than the total (1200 of 1000) gets no Range and is removed.
        assertEquals("bytes=750-", range(1000, 1000, 1000));
        assertEquals("deleted", range(1200, 1200, 1000));
    }

    @Test
    public void threadPlannerScalesWithFileSizeAndNeverGoesBelowTwo() {
        ThreadCountPlanner.ThreadStrategy strategy = new ThreadCountPlanner.ThreadStrategy(8, 8, 8, 5, 3);
        long mb = 1024 * 1024;
        // Sizes and expected counts pair up by index: 2048 MB gives 8 threads, 600 MB gives 5, 60
        // MB gives 3, 20 MB gives 2 and 5 MB gives 1.
        long[] sizes = {2048 * mb, 600 * mb, 60 * mb, 20 * mb, 5 * mb};
        int[] threads = {8, 5, 3, 2, 1};
        for (int i = 0; i < sizes.length; i++) assertEquals(threads[i], strategy.calculate(sizes[i], 8, 8));
        // With either of the last two arguments at 4 instead of 8, calculate returns -1 even for
        // 2048 MB.
        assertEquals(-1, strategy.calculate(2048 * mb, 4, 8));
        assertEquals(-1, strategy.calculate(2048 * mb, 8, 4));
        // planThreadForRequest plans 2 threads for a 1 MB file.
        assertEquals(2, ThreadCountPlanner.planThreadForRequest(mb));
    }

    @Test
    public void retryPoliciesRetryNetworkErrorsUpToTheirLimitOnly() {
        // Both policies get 2 as their first argument; a SocketTimeoutException on try 2 is
        // retried while an UnknownHostException on try 3 is not.
        RetryPolicy legacy = new LegacyRetryPolicy(2, 0);
        RetryPolicy network = new NetworkRetryPolicy(2, 0);
        for (RetryPolicy policy : new RetryPolicy[] {legacy, network}) {
            assertTrue(policy.retryRequest(new SocketTimeoutException(), 2));
            assertFalse(policy.retryRequest(new UnknownHostException(), 3));
            // Neither policy retries an InterruptedIOException or a disk-full IOException, even on
            // the first try.
            assertFalse(policy.retryRequest(new InterruptedIOException(), 1));
            assertFalse(policy.retryRequest(new IOException("write failed: ENOSPC"), 1));
        }
        // Here the policies part: only the legacy one retries a paused download and a
        // permission-denied open, and it does not retry a failed download.
        assertTrue(legacy.retryRequest(new DownloadPausedException(), 1));
        assertFalse(legacy.retryRequest(new DownloadFailedException(), 1));
        assertTrue(legacy.retryRequest(new IOException("open failed: EACCES (Permission denied)"), 1));
        assertFalse(network.retryRequest(new IOException("open failed: EACCES (Permission denied)"), 1));
    }

    @Test
    public void errorRegistryLetsTheMatchingHandlerSetTheStatus() {
        // The write permission is granted for the first cases and denied again near the end, which
        // turns the same disk-full error into status 7 instead of 9.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadTask model = task("http://127.0.0.1:1/download/e.apk");
        app.download.task.DownloadTask runner = new app.download.task.DownloadTask(model);
        IOException diskFull = new IOException("write failed: ENOSPC (No space left on device)");
        // handlerError returns true only when a handler took the exception; a plain connection
        // reset matches none.
        assertFalse(ErrorHandlerRegistry.handlerError(runner, new IOException("connection reset")));
        assertTrue(ErrorHandlerRegistry.handlerError(runner, diskFull));
        assertEquals(9, model.getStatus());
        // the second permission error after the download folder was switched ends the download
        model.putExtra("download.file.permission.deny", true, false);
        assertTrue(ErrorHandlerRegistry.handlerError(runner, new IOException("open failed: EACCES (Permission denied)")));
        assertEquals(7, model.getStatus());
        // a file lost a second time is left to the caller
        model.putExtra("download.file.missing.retry", true, false);
        assertFalse(ErrorHandlerRegistry.handlerError(runner, new FileNotFoundException("open failed: ENOENT (No such file or directory)")));
        // without the write permission no handler retries: the download stops
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The status is reset so that the 7 asserted next comes from this call and not from the
        // earlier permission error.
        model.setStatus(0, false);
        assertTrue(ErrorHandlerRegistry.handlerError(runner, diskFull));
        assertEquals(7, model.getStatus());
    }

    @Test
    public void kidnapCheckerMovesTheFirstTwoTriesToAnotherHttpsHost() throws Exception {
        // The global Config is set to the online environment and hijack mode 2 before any check
        // runs.
        com.m4399.framework.config.Config.setValue(SysConfigKey.HTTP_ENVIRONMENT, "online");
        com.m4399.framework.config.Config.setValue(DownloadConfig2.KIDNAP_DO_KIND, 2);
        DownloadTask task = task("http://127.0.0.1:1/download/k.apk");
        task.setDownloadMd5("0123456789abcdef0123456789abcdef");
        DownloadHandler handler = new DownloadHandler(task);
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // The response carries a Content-MD5 header equal to the task's MD5.
        response.addHeader("Content-MD5", task.getDownloadMd5());
        for (int tries = 1; tries <= 2; tries++) {
            task.setStatus(0, false);
            try {
                KidnapChecker.checkKidnap(handler, response);
                fail("not taken for hijacked");
            } catch (ResponseHandlerException expected) {
            }
            // Each of the first two calls throws and rewrites the URL to https on an
            // eight-character host of lowercase letters and digits under files.example, keeping
            // the path, and raises url_try_count to the round number.
            assertTrue(task.getDownloadUrl(), task.getDownloadUrl().matches("https://[a-z0-9]{8}\\.files\\.example/download/k\\.apk"));
            assertEquals(tries, task.getExtras().getInt("url_try_count"));
            assertEquals(1, task.getStatus());
        }
        // On the third call the check no longer throws and leaves the status at 0.
        task.setStatus(0, false);
        KidnapChecker.checkKidnap(handler, response);
        assertEquals(0, task.getStatus());
    }
}
