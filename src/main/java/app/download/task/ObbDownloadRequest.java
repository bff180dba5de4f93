/*
 * Downloads a package together with its OBB expansion files as one multi-part ranged download,
 * then verifies each file by MD5. buildDownloadTasks plans one JSON task list covering the main
 * file plus every OBB item, and caches it in the model extras so a resumed download reuses the
 * same split. It then submits only the unfinished range tasks to a pool sized to the task count.
 * createObbFile picks an OBB directory, trying the shared-storage path before directories derived
 * from the Context, and each chosen path is stored on its OBB item. When the response ends,
 * onPostProcessResponse compares byte totals and runs checkFileValid before reporting success.
 */
package app.download.task;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.download.DownloadDbHelper;
import app.download.ObbModel;
import net.jalrinor.DownloadStorageException;
import app.download.log2.DownloadFileHelper;
import app.download.log2.DownloadTaskFactory;
import app.download.log2.ThreadCountPlanner;
import app.download.redirect.HttpsRedirector;
import app.util.AppUtils2;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.helpers.CommandHelper;
import com.m4399.framework.manager.threadpool.BaseThreadPool;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.IStatEvent;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.RefInvoker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class ObbDownloadRequest extends DownloadTask {

    public ObbDownloadRequest(app.download.DownloadTask downloadModel) {
        super(downloadModel);
    }

    /**
     * Derives the OBB file name from the URL alone, passing no Content-Disposition or MIME type.
     */
    private String fileNameFromUrl(String url) {
        return URLUtil.guessFileName(url, null, null);
    }

    /**
     * Returns how many range tasks were actually submitted; 0 means every task had already reached
     * its end, for example on a resume after all bytes were written.
     */
    @Override
    protected int buildDownloadTasks() throws IOException {
        mCurrentSize = downloadModel.getCurrentBytes();
        // A non-empty cached plan is reused as it is, which skips OBB file creation below.
        mJsonTasks = (JSONArray) downloadModel.getExtra("download.tasks.key");
        if (mJsonTasks == null || mJsonTasks.length() == 0) {
            // The main file gets a single thread and the total size from the HEAD response; the
            // OBB tasks are appended after it.
            mJsonTasks = DownloadTaskFactory.createJsonTaskInfo(downloadModel.getDownloadUrl(), 1, mHeadResponse.getTotal(), downloadModel.getFileName(), 0, downloadModel.getDownloadMd5());
            for (ObbModel.ObbItem obbItem : downloadModel.getPPKModel().getObbs()) {
                // Each OBB gets its own thread count from its size, and its file is created at
                // full size before its tasks are planned.
                int threadCount = ThreadCountPlanner.planThreadForRequest(obbItem.getDownloadSize());
                String filePath = createObbFile(fileNameFromUrl(obbItem.getDownloadUrl()), obbItem.getDownloadSize());
                // The path is kept on the item because checkFileValid later reads it to find the
                // file it hashes.
                obbItem.setFilePath(filePath);
                JSONArray obbTasks = DownloadTaskFactory.createJsonTaskInfo(obbItem.getDownloadUrl(), threadCount, obbItem.getDownloadSize(), filePath, 1, obbItem.getDownloadMd5());
                for (int i = 0; i < obbTasks.length(); i++) {
                    mJsonTasks.put(JSONUtils.getJSONObject(i, obbTasks));
                }
            }
            // Persisted so that a later run finds the same plan in the extras.
            downloadModel.putExtra("download.tasks.key", mJsonTasks, true);
        }

        mDownloadTasks = DownloadTaskFactory.createDownloadTask(this, mJsonTasks);
        reviseCurrentByte();
        final int taskCount = mDownloadTasks.size();
        // Allows two concurrent requests per task to one host, e.g. 3 tasks give a limit of 6, so
        // the dispatcher's per-host limit does not hold back the range requests.
        mOkHttpClient.dispatcher().setMaxRequestsPerHost(2 * taskCount);
        mDownloadService = new BaseThreadPool(taskCount, taskCount, 60000L, 1000) {
        };

        int taskCountToRun = 0;
        for (RangeDownloadTask task : mDownloadTasks) {
            // A task is complete when the bytes written since its start offset equal its length,
            // e.g. start 1000, total 500, position 1500; such tasks are not resubmitted.
            if (task.getPosition() - task.getStartOffset() == task.getTotal()) {
                continue;
            }
            mDownloadService.submit(task);
            mLogHandler.write("submit task {} ", task);
            taskCountToRun++;
        }

        return taskCountToRun;
    }

    /**
     * The superclass verifies the main file first. Each OBB with a known MD5 is then hashed, and
     * the first mismatch stops the loop and returns false. OBB items without an MD5 are not
     * checked.
     */
    @Override
    protected boolean checkFileValid() {
        // 首先校验主apk文件
        boolean detectValid = super.checkFileValid();
        if (!detectValid) {
            return false;
        }

        String md5;
        long checkTime;
        for (ObbModel.ObbItem obbItem : downloadModel.getPPKModel().getObbs()) {
            md5 = obbItem.getDownloadMd5();
            if (TextUtils.isEmpty(md5)) {
                continue;
            }
            File file = new File(obbItem.getFilePath());
            checkTime = System.currentTimeMillis();
            detectValid = md5.equalsIgnoreCase(AppUtils2.getFileMd5(file));

            mLogHandler.write("obb file {} md5 check result {},time: {}ms", obbItem.getFilePath(), detectValid, System.currentTimeMillis() - checkTime);
            // On a mismatch the download status is changed, the bad OBB file is deleted and the
            // model is passed to HttpsRedirector. The loop then ends, so only the first bad file
            // is handled.
            if (!detectValid) {
                /*
                文件非法，变更下载状态并删除文件
                 */
                changeDownloadStatus(8, true);
                FileUtils.deleteFile(obbItem.getFilePath());
                HttpsRedirector.kidnapFromHttps(downloadModel);
                break;
            }
        }

        return detectValid;
    }

    /**
     * Returns the shared-storage OBB directory for the package. If mkdirs fails, it logs ls -l
     * output for up to ten ancestors and then creates each missing level one by one. The directory
     * is returned even when every mkdir failed, so callers cannot assume it exists.
     */
    public File createObbDir() {


        File file = new File(Environment.getExternalStorageDirectory(), "/Android/obb/" + downloadModel.getPackageName());
        if (file.exists()) {
            mLogHandler.write("目录已存在无需创建 {},", file);
            return file;
        } else {
            if (file.mkdirs()) {
                mLogHandler.write("目录创建成功 {}, exists:{}", file, file.exists());
                return file;
            }
        }

        ArrayList<File> fileToCreate = new ArrayList<>();
        File test = file.getParentFile();
        while (test != null && fileToCreate.size() < 10) {
            // Inserting at the front orders the list from the outermost ancestor inwards, so each
            // parent is created before its child.
            fileToCreate.add(0, test);
            CommandHelper.CommandResult result = CommandHelper.execCommand(new String[]{"ls -l " + test.getAbsolutePath()}, false, true);
            mLogHandler.write("目录{}, 是否存在:{}, ls 权限信息:{}", test, test.exists(), result.successMsg + "," + result.errorMsg);
            test = test.getParentFile();
        }
        mLogHandler.write("执行mkdirs() 创建文件夹失败, 逐级创建目录");

        // The target itself is added last, so it is created after all of its ancestors.
        fileToCreate.add(file);
        for (File f : fileToCreate) {
            if (!f.exists()) {
                boolean mkdir = f.mkdir();
                mLogHandler.write("执行mkdir() 创建文件夹:{} {}", f, mkdir);
            }
        }

        return file;
    }

    /**
     * Builds one candidate per storage volume by taking the parent of this app's own OBB directory
     * and appending the target package name. Returns null when the platform gives no directories
     * or when all of them are null.
     */
    @TargetApi(11)
    public File[] createObbDirFromContext() {
        Application context = BaseApplication.getApplication();

        File[] obbDirs;

        // getObbDirs covers every external volume above API 19; older versions have only the
        // primary OBB directory.
        if (Build.VERSION.SDK_INT > 19) {
            obbDirs = context.getObbDirs();
        } else {
            obbDirs = new File[]{context.getObbDir()};
        }

        if (obbDirs == null) {
            return null;
        }

        ArrayList<File> dirFiles = new ArrayList<>();

        for (int i = 0; i < obbDirs.length; i++) {
            File obbDir = obbDirs[i];
            if (obbDir != null) {
                dirFiles.add(new File(obbDir.getParent(), downloadModel.getPackageName()));
            }
        }

        if (dirFiles.isEmpty()) {
            return null;
        }

        File[] arr = dirFiles.toArray(new File[dirFiles.size()]);

        // 通过反射调用Context的内部方法，确保这些目录存在
        if (Build.VERSION.SDK_INT >= 24) {
            // A hidden Context method creates the directories, and its name differs from API 24
            // on. Its result is not checked, so the loop below only logs whether each directory
            // exists.
            RefInvoker.invoke(context.getBaseContext(), "ensureExternalDirsExistOrFilter", new Class[]{File[].class}, new Object[]{arr});
        } else {
            RefInvoker.invoke(context.getBaseContext(), "ensureDirsExistOrFilter", new Class[]{File[].class}, new Object[]{arr});
        }


        for (File obbDir : arr) {
            if (obbDir != null) {
                mLogHandler.write("通过context创建OBB文件夹 {} {}", obbDir, obbDir.exists());
            }
        }

        return arr;
    }

    /**
     * 在obb目录中创建指定大小的obb文件，依次尝试各个候选目录
     *
     * @param fileName 文件名
     * @param fileSize 文件大小
     * @return 创建成功的文件的绝对路径
     * @throws IOException 所有目录都创建失败时抛出
     */
    public String createObbFile(String fileName, long fileSize) throws IOException {
        // Fails early with a storage error when shared storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new DownloadStorageException();
        }

        IStatEvent statEvent = BaseApplication.getApplication().getStatEvent();

        // Candidates are tried in order: the shared-storage path from createObbDir first, then the
        // Context-derived directories. Null entries are skipped.
        ArrayList<File> candidateParents = new ArrayList<>();
        File obb = createObbDir();
        if (statEvent != null) {
            if (obb != null) {
                statEvent.onEvent("dev_error_common_count", "app_obb_dir", "exists:" + obb.exists() + ", read:" + obb.canRead() + ", write:" + obb.canWrite() + " " + obb.getPath());
            }
        }
        candidateParents.add(obb);

        File[] obbDirs = createObbDirFromContext();
        if (obbDirs != null) {
            if (statEvent != null) {
                for (File obbDir : obbDirs) {
                    if (obbDir != null) {
                        statEvent.onEvent("dev_error_common_count", "context_obb_dir", "exists:" + obbDir.exists() + ", read:" + obbDir.canRead() + ", write:" + obbDir.canWrite() + " " + obbDir.getPath());
                    }
                }

            }
            candidateParents.addAll(Arrays.asList(obbDirs));
        }
        IOException lastThrowable = null;

        for (int i = 0; i < candidateParents.size(); i++) {
            File dir = candidateParents.get(i);
            if (dir == null) {
                continue;
            }

            File obbFile = new File(dir, fileName);

            try {
                mLogHandler.write("游戏obb目录信息 exists: {}, read: {}, write:{}, path:{}", dir.exists(), dir.canRead(), dir.canWrite(), dir);
                mLogHandler.write("尝试创建OBB文件 {}", obbFile);
                DownloadFileHelper.retryCreateDestFile(fileSize, obbFile);
                mLogHandler.write("创建OBB文件成功 ");
                return obbFile.getAbsolutePath();
            } catch (IOException throwable) {
                lastThrowable = throwable;
                String message = lastThrowable.getMessage();
                mLogHandler.write("创建OBB文件失败 {}", message);
                /*
                可能权限失败，尝试下个目录
                 */
                if (message != null && message.toLowerCase().contains("permission")) {
                    continue;
                } else {
                    throw lastThrowable;
                }
            }

        }

        // Reached when no candidate succeeded; the last permission error is rethrown.
        throw lastThrowable;
    }


    /**
     * A byte total that differs from the expected size is reported as a failure. Otherwise the
     * files are re-verified, and success is reported only if they pass. On both paths the model is
     * written to the database afterwards.
     */
    @Override
    protected void onPostProcessResponse(okhttp3.Response response) {
        reviseCurrentByte();
        mLogHandler.write("下载任务完成，已下载:{}，总大小：{}", mCurrentSize, downloadModel.getDownloadSize());
        if (mCurrentSize != downloadModel.getDownloadSize()) {
            Throwable throwable = null;
            // The first task whose execution count is above zero supplies the failure cause; if
            // there is none, onFailure receives null.
            for (RangeDownloadTask task : mDownloadTasks) {
                if (task.getExecutionCount() > 0) {
                    throwable = task.getThrowable();
                    break;
                }
            }

            onFailure(mCall, response, throwable);
        } else {
            /*
            每次下载完成重新校验包
             */
            if (checkFileValid()) {
                // 回调成功
                onSuccess(response);
            }
        }

        // 更新下载信息
        DownloadDbHelper.updateInfo(downloadModel);
    }
}
