/*
 * Drives DownloadManager end to end under Robolectric. Each test puts a file on the ForumsServer
 * download API and queues a DownloadTask for it through add. It then polls the task's row in the
 * download table through row, while idleUntil runs the main looper, and finally compares the table
 * values, the file on disk and the server's recorded requests. setUp takes the server and its
 * download API from TestForumsApplication and grants storage permissions before any task is
 * queued.
 */
package app.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.os.Looper;

import app.download.database.DownloadDatabase;

import com.m4399.forums.TestForumsApplication;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.DownloadApi;
import server.ForumsServer;

/** The download engine's jobs through DownloadManager, against the stand-in's /download/ files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestForumsApplication.class)
public class DownloadManagerTest {

    private ForumsServer server;
    private DownloadApi files;

    @Before
    public void setUp() {
        server = TestForumsApplication.server();
        files = server.downloads();
        // Granted in every test before a task is queued, so the engine writes its download files
        // with both storage permissions in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Seeding Random with the size makes the content depend only on the size, so two calls with
     * 300 * 1024 return identical bytes and a failure reproduces.
     */
    static byte[] bytes(int size) {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        return content;
    }

    /**
     * Runs pending main-looper work and sleeps 10 ms between checks of the condition, failing
     * after 3000 unmet checks, at least 30 seconds of sleep; an exception thrown by the condition
     * ends the test.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("condition not reached", i < 3000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The package name comes from the file name with dots replaced, so "whole.apk" gives
     * "com.example.whole_apk"; md5 may be null, as the cancel and missing-file tests pass it.
     */
    private DownloadTask add(String name, String md5) {
        DownloadTask task = new DownloadTask();
        task.setPackageName("com.example." + name.replace('.', '_'));
        task.setAppName(name);
        task.setDownloadUrl(server.baseUrl() + "/download/" + name);
        task.setDownloadMd5(md5);
        DownloadManager.getInstance().addDownloadTask(task);
        return task;
    }

    /** The task's row in the download table: {status, current_bytes, total_bytes}, or null. */
    private static long[] row(DownloadTask task) {
        Cursor cursor = DownloadDatabase.getInstance().syncQuery(DownloadDatabase.DOWNLOAD_CONTENT_URI, null, "_id = ?",
                new String[] {String.valueOf(task.getId())}, null);
        // Yields null both before the engine inserts the row and after it deletes it, which is why
        // the waits check for null first; the cursor is closed either way.
        try {
            return cursor != null && cursor.moveToFirst() ? new long[] {cursor.getLong(cursor.getColumnIndex("status")),
                    cursor.getLong(cursor.getColumnIndex("current_bytes")), cursor.getLong(cursor.getColumnIndex("total_bytes"))} : null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /** Keeps the download logs that the engine posts on RxBus for an uploader. */
    public static class PostedLogs {
        /**
         * A copy-on-write list lets the test thread stream over the logs while a later post adds
         * to them.
         */
        final List<JSONObject> logs = new CopyOnWriteArrayList<>();

        @Subscribe(tags = @Tag("tag.multi.thread.download.log"))
        public void onLog(JSONObject log) {
            logs.add(log);
        }
    }

    @Test
    public void downloadArrivesWholeWithStatusAndProgressInTable() throws Exception {
        PostedLogs posted = new PostedLogs();
        // Registered before the task is queued so that no log posted by this download is missed.
        RxBus.get().register(posted);
        byte[] content = bytes(300 * 1024);
        files.putFile("whole.apk", content);
        DownloadTask task = add("whole.apk", files.fileMd5("whole.apk"));
        idleUntil(() -> row(task) != null && row(task)[0] == 4);
        // Status 4 must come with current and total bytes both equal to the file's full length.
        assertArrayEquals(new long[] {4, content.length, content.length}, row(task));
        assertEquals("100%", task.getProgress());
        assertEquals(DownloadDbHelper.buildDownloadPath(task), new File(task.getFileName()).getParentFile());
        assertArrayEquals(content, Files.readAllBytes(new File(task.getFileName()).toPath()));

        // The log with code 1407 may arrive after the row reaches status 4, so it is awaited
        // separately; its code_msg must carry the same uuid the task holds under download_uuid.
        idleUntil(() -> posted.logs.stream().anyMatch(log -> log.optInt("code") == 1407));
        RxBus.get().unregister(posted);
        JSONObject result = posted.logs.stream().filter(log -> log.optInt("code") == 1407).findFirst().get();
        assertEquals("success", result.getJSONObject("code_msg").getString("result"));
        assertEquals(task.getExtra("download_uuid"), result.getJSONObject("code_msg").getString("uuid"));
    }

    @Test
    public void pauseThenResumeContinuesWithRangeFromBytesOnDisk() throws Exception {
        // 24 MiB is large enough for the pause to land while the download is still running.
        byte[] content = bytes(24 * 1024 * 1024);
        files.putFile("big.apk", content);
        DownloadTask task = add("big.apk", files.fileMd5("big.apk"));
        // Spins in 1 ms steps, at most 10000 of them, until the engine has counted some bytes, so
        // the pause interrupts a started transfer.
        for (int i = 0; task.getCurrentBytes() == 0; i++, Thread.sleep(1)) assertTrue(i < 10000);
        assertTrue(DownloadManager.getInstance().pauseDownload(task));
        idleUntil(() -> row(task)[0] == 3);
        long done = row(task)[1];
        assertTrue(done > 0 && done < content.length);
        // Only requests recorded after this index, the ones made for the resume, are summed below.
        int before = files.fileRequests().size();
        assertTrue(DownloadManager.getInstance().resumeDownload(task));
        idleUntil(() -> row(task)[0] == 4);
        long requested = 0;
        for (String request : files.fileRequests().subList(before, files.fileRequests().size())) {
            if (!request.startsWith("GET")) continue;
            // A record reads as method, name, range and status separated by spaces;
            // "bytes=1000-1999" adds 1999 - 1000 + 1 = 1000 bytes.
            String[] range = request.split(" ")[2].substring("bytes=".length()).split("-");
            requested += Long.parseLong(range[1]) - Long.parseLong(range[0]) + 1;
        }
        // the ranges start past what the task had counted (a range may have written a little more)
        assertTrue(requested <= content.length - done);
        assertArrayEquals(content, Files.readAllBytes(new File(task.getFileName()).toPath()));
    }

    @Test
    public void cancelRemovesFileAndRow() throws Exception {
        files.putFile("gone.apk", bytes(64 * 1024));
        // A null md5 leaves the download with nothing to compare against.
        DownloadTask task = add("gone.apk", null);
        idleUntil(() -> row(task) != null && row(task)[0] == 4);
        File file = new File(task.getFileName());
        assertTrue(file.exists());
        assertTrue(DownloadManager.getInstance().cancelDownload(task));
        idleUntil(() -> row(task) == null);
        assertFalse(file.exists());
        // After cancel the manager no longer knows the package at all.
        assertNull(DownloadManager.getInstance().getDownloadInfo(task.getPackageName()));
    }

    @Test
    public void wrongMd5AndMissingFileEndInTheHandlersStatus() throws Exception {
        files.putFile("bad.apk", bytes(32 * 1024));
        DownloadTask bad = add("bad.apk", "00000000000000000000000000000000");
        DownloadTask missing = add("missing.apk", null);
        // each range refuses the Content-MD5 that differs from the task's before a byte is written;
        // once the dns and host switches are spent the task ends as a network error (7)
        idleUntil(() -> row(bad) != null && row(bad)[0] == 7 && row(missing) != null && row(missing)[0] == 7);
        // No byte of the refused file may be counted.
        assertEquals(0, bad.getCurrentBytes());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The HEAD record for the missing file has an empty range field, hence the two spaces
        // before its 404 status.
        assertTrue(files.fileRequests().contains("HEAD missing.apk  404"));
    }
}
