/*
 * Splits a download into byte ranges described as JSON, and turns those descriptions back into
 * RangeDownloadTask objects, one per entry, all sharing the same parent task.
 */
package app.download.log2;

import app.download.task.DownloadTask;
import app.download.task.RangeDownloadTask;

import com.m4399.framework.utils.JSONUtils;

import common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTaskFactory {
    public static List<RangeDownloadTask> createDownloadTask(DownloadTask task, JSONArray jsonTasks) {
        List<RangeDownloadTask> defaults = new ArrayList<>();
        for (int i = 0; i < jsonTasks.length(); i++) {
            JSONObject jsonObj = JSONUtils.getJSONObject(i, jsonTasks);
            RangeDownloadTask t = new RangeDownloadTask(task, jsonObj);
            defaults.add(t);
        }
        return defaults;
    }

    public static JSONArray createJsonTaskInfo(String url, int threadCount, long fileSize, String dir, int httpDns, String eTag) {
        JSONArray jsonArray = new JSONArray();
        // Ranges are contiguous and inclusive, and the last one absorbs the remainder; threadCount
        // must be at least 1 because it is the divisor. For fileSize 10 and threadCount 3,
        // bytesPerTask is 3, giving ranges 0-2, 3-5 and 6-9 with 3, 3 and 4 bytes.
        long bytesPerTask = fileSize / threadCount;
        for (int id = 0; id < threadCount; id++) {
            long start = bytesPerTask * id;
            long end = id == threadCount - 1 ? fileSize - 1 : bytesPerTask * (id + 1) - 1;
            long bytes = end - start + 1;
            try {
                JSONObject jsonObj = RangeDownloadTask.createTaskJson(url, start, end, bytes, id, dir, httpDns, eTag);
                jsonArray.put(jsonObj);
            } catch (JSONException e) {
                // A range whose JSON cannot be built is logged and left out, so the array can hold
                // fewer than threadCount entries.
                Logger.e("创建下载任务失败");
            }
        }
        return jsonArray;
    }
}
