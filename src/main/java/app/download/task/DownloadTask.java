/*
 * Runs one download in two phases. First a HEAD request, sent through an OkHttp client with custom
 * DNS and interceptors, is validated and parsed for size, name and type. Then the file is split
 * into range subtasks on a fixed thread pool while the calling thread blocks on a CountDownLatch.
 * Subtasks add bytes through sendProgress and release the latch through countDown, and cancel
 * releases it as well. After the wait, onPostProcessResponse compares downloaded bytes with the
 * total and chooses success handling or failure recovery, which may re-queue the model, switch DNS
 * or host, or wait for the network. onFinish shuts the pool, persists the model, flushes logs and
 * reports the result.
 */
package app.download.task;

import android.util.Log;

import app.download.Cancellable;
import app.download.DownloadChangeKind;
import app.download.DownloadDbHelper;
import app.download.log2.DownloadDispatcher;
import app.download.log2.DownloadFileHelper;
import app.download.log2.DownloadHeaderParser;
import app.download.log2.DownloadLogWriter;
import app.download.log2.DownloadNetworkWaiter;
import app.download.log2.DownloadTaskFactory;
import app.download.log2.HeadResponse;
import app.download.log2.NetworkChecker;
import app.download.log2.NetworkState;
import app.download.log2.ThreadCountPlanner;
import app.download.log2.task.DownloadTaskRunner;
import download.dns.CachedDnsResolver;
import download.dns.DnsHostSwitcher;
import com.m4399.framework.models.DnsType;
import download.error.ErrorHandlerRegistry;

import download.interceptor.LoggingInterceptor;
import download.interceptor.MockServerInterceptor;
import download.interceptor.RequestHeaderInterceptor;
import download.interceptor.ResponseCodeInterceptor;
import app.download.redirect.HttpsRedirector;
import download.retry.LegacyRetryPolicy;
import download.retry.RetryPolicy;
import net.jalrinor.DownloadFailedException;
import app.install.ApkInstaller;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.threadpool.BaseThreadPool;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.forumslib.utils.StringUtils;

import common.log.Logger;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class DownloadTask extends AbstractDownloadTask implements Cancellable, DownloadTaskRunner {

    /**
     * Replaced by buildDownloadTasks; countDown, cancel, abortTask, flushLog2File and
     * reviseCurrentByte all iterate it, so before that call they see an empty list.
     */
    protected List<RangeDownloadTask> mDownloadTasks = new ArrayList<>();
    protected OkHttpClient mOkHttpClient;
    protected DownloadLogWriter mLogHandler;
    /**
     * Receives the flushed text of mLogHandler, requestLog and each subtask's log in
     * flushLog2File.
     */
    protected app.download.log.DownloadLogWriter mLogWriter;
    protected CachedDnsResolver mHttpDns;
    protected ExecutorService mDownloadService;
    protected app.download.DownloadTask downloadModel;
    protected HeadResponse mHeadResponse;
    /**
     * Starts from the model's stored byte count, grows through sendProgress and is overwritten by
     * reviseCurrentByte with the sum of the subtasks' progress.
     */
    protected long mCurrentSize;
    /**
     * Null until onProcessResponse creates it with one count per submitted subtask, which is why
     * cancel checks it before counting down.
     */
    protected CountDownLatch mTaskCountDownLatch;
    /**
     * Zero means no range phase is being timed; saveStats adds elapsed time only when this is
     * positive and then resets it.
     */
    private long startTime = 0;
    protected RetryPolicy retryHandler;
    private TimingEventListener requestLog;
    protected JSONArray mJsonTasks;
    /**
     * The model's byte count when the range phase began; onFailure compares mCurrentSize against
     * it to tell whether this attempt made any progress.
     */
    private long bytesAtStart;

    /**
     * Set by cancel; once true, sendProgress drops incoming bytes and onFinish skips the failure
     * report.
     */
    protected final AtomicBoolean isCancelled = new AtomicBoolean();

    @Override
    public boolean isCancelled() {
        return isCancelled.get();
    }

    @Override
    protected String getThreadName() {
        return "Head";
    }

    public DownloadTask(app.download.DownloadTask downloadModel) {
        this.downloadModel = downloadModel;
        mLogHandler = new DownloadLogWriter(downloadModel);
        mLogWriter = new app.download.log.DownloadLogWriter(downloadModel);
        mHttpDns = new CachedDnsResolver(downloadModel, mLogHandler);
        requestLog = new TimingEventListener();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every host lookup goes through mHttpDns, whose cache onRetry clears after a connect
        // timeout.
        builder.dns(mHttpDns);
        builder.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        builder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        // OkHttp itself does not retry failed connections, so such failures reach onRetry and the
        // policy from getHttpRequestRetry.
        builder.retryOnConnectionFailure(false);
        // The mock interceptor is added only when the release mode equals 2, and it is added
        // first, so it runs ahead of the header and logging interceptors.
        if (BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2) {
            builder.addInterceptor(new MockServerInterceptor());
        }
        builder.addInterceptor(new RequestHeaderInterceptor());
        builder.addInterceptor(new LoggingInterceptor());
        builder.addNetworkInterceptor(new ResponseCodeInterceptor());
        builder.eventListener(requestLog);
        mOkHttpClient = builder.build();
        // Lets the model call cancel on this task.
        downloadModel.setCancelListener(this);
    }

    /**
     * Merges this run into the stats kept in the model's extras. all_time accumulates: a stored
     * 5000 ms plus a 2000 ms run gives 7000. high_speed keeps the maximum. low_speed keeps the
     * smallest positive value, with 0 meaning unset: a stored 0 and a current 300 store 300, a
     * stored 300 and a current 200 store 200, and a current 0 is never stored.
     */
    private void saveStats() {
        if (this.downloadModel == null) return;
        if (startTime > 0) {
            long ticket = System.currentTimeMillis() - startTime;
            long all_time = JSONUtils.getLong("all_time", this.downloadModel.getExtras());
            this.downloadModel.putExtra("all_time", all_time + ticket, false);
        }
        startTime = 0;

        long high_speed = JSONUtils.getLong("high_speed", this.downloadModel.getExtras());
        if (this.downloadModel.getHighSpeed() > high_speed) {
            this.downloadModel.putExtra("high_speed", this.downloadModel.getHighSpeed(), false);
        }

        long low_speed = JSONUtils.getLong("low_speed", this.downloadModel.getExtras());

        if (this.downloadModel.getLowSpeed() > 0 && (low_speed == 0 ||this.downloadModel.getLowSpeed()<low_speed )) {
            this.downloadModel.putExtra("low_speed", this.downloadModel.getLowSpeed(), false);
        }
        DownloadDbHelper.updateInfo(downloadModel);

    }

    @Override
    protected boolean onRetry(boolean connectTimeOutOccur, int executionCount, Exception exception) {
        if (connectTimeOutOccur) {
            mHttpDns.clearCache();
        }
        getLog().onRetry(downloadModel, executionCount);
        return super.onRetry(connectTimeOutOccur, executionCount, exception);
    }

    @Override
    public void onFinish() {
        int downloadStatus = downloadModel.getStatus();
        mLogHandler.write("下载任务结束, 当前model状态为:{}", downloadStatus);
        if (mDownloadService != null) {
            mDownloadService.shutdown();
        }

        if (downloadStatus == 2) {
            changeDownloadStatus(3, true);
            mLogHandler.write("下载任务结束, 当前为暂停中改为暂停", downloadStatus);
        }
        DownloadDbHelper.updateInfo(downloadModel);
        flushLog2File();
        DownloadLogWriter.LOG_HANDLER_THREAD_LOCAL.remove();
        // end time
        DownloadLogWriter.writeDownloadInfo(downloadModel, "end_time", System.currentTimeMillis());

        // 判断是否需要上报下载结果
        if (!isCancelled() && (downloadStatus == 8 || downloadStatus == 7)) {
            mLogHandler.uploadDownloadResultLog(downloadModel, "failure");
        } else if (downloadStatus == 4 || downloadStatus == 15
                || downloadStatus == 17) {
            mLogHandler.uploadDownloadResultLog(downloadModel, "success");
        }
    }

    /**
     * Releases one latch count, then, if the network is up, finds the unfinished subtask idle
     * longest and restarts it when idle over 3000 ms, or over 500 ms if it is the only unfinished
     * one. For example, two unfinished tasks idle 1200 and 800 ms are left alone, while a lone
     * unfinished task idle 600 ms is restarted.
     */
    public void countDown() {
        mTaskCountDownLatch.countDown();
        if (!NetworkStatusManager.getCurrentNetwork().networkAvalible()) return;
        // 判断当前分配的任务
        RangeDownloadTask restartDownloadTask = null;
        long timeIdle = 0;
        // 检查时间
        int totalDownloadingTask = 0;
        for (RangeDownloadTask task : mDownloadTasks) {
            long timeThinkTime = System.currentTimeMillis() - task.getLastProgressTime();
            if (!task.isDownloadFinish()) {
                totalDownloadingTask++;
                if (timeThinkTime > timeIdle) {
                    timeIdle = timeThinkTime;
                    restartDownloadTask = task;
                }
            }
        }
        if (restartDownloadTask != null && (timeIdle > 3000L
                || (timeIdle > 500L && totalDownloadingTask == 1))) {
            // 这时候进行分配,给一个新的请求
            mLogHandler.write("restart idle task {}, timeIdle:{}", restartDownloadTask, timeIdle);
            // decreaseForRetry is called before cancel on the chosen subtask.
            restartDownloadTask.decreaseForRetry();
            restartDownloadTask.cancel();
        }
    }

    @Override
    protected void onPostProcessResponse(Response response) {
        reviseCurrentByte();
        mLogHandler.write("下载任务结束, 已下载:{}, 总大小：{}", mCurrentSize, mHeadResponse.getTotal());
        if (mCurrentSize != mHeadResponse.getTotal() || !downloadModel.allFileExists()) { // 没下载成功
            Throwable throwable = null;
            for (RangeDownloadTask downloadTask : mDownloadTasks) {
                if (downloadTask.getExecutionCount() > 0) {
                    throwable = downloadTask.getThrowable();
                    break;
                }
            }
            onFailure(mCall, response, throwable);
        } else { // 下载成功
            if (checkFileValid()) {
                onSuccess(response);
            }
        }
        DownloadDbHelper.updateInfo(downloadModel);
    }

    protected boolean checkFileValid() {
        return DownloadFileHelper.doFileValid(this);
    }

    /**
     * Installation and the completion event happen only for status 4, and installation is skipped
     * when the source is 4; the change notification and success log happen for any status.
     */
    protected void onSuccess(Response response) {
        int downloadStatus = downloadModel.getStatus();
        if (downloadStatus == 4) {
            if (downloadModel.getSource() != 4) {// 来源为4时不自动安装
                ApkInstaller.install(downloadModel);
            }
            RxBus.get().post("tag.download.completed", downloadModel);
        }
        downloadModel.notifyDownloadChanged(DownloadChangeKind.Status);
        getLog().onSuccess(downloadModel);
    }

    @Override
    protected void onFailure(Call call, Response response, Throwable throwable) {
        if (NetworkChecker.checkNetwork(downloadModel) == NetworkState.HasNet) {
            DownloadDispatcher downloadManager = DownloadDispatcher.getInstance();
            if (mCurrentSize > bytesAtStart) {
                getLog().write("当前网络正常并且此次成功下载{}数据, 将下载任务添加到待下载队列", StringUtils.formatByteSize(mCurrentSize - bytesAtStart));
                downloadManager.request(downloadModel);
            } else if (!ErrorHandlerRegistry.handlerError(this, throwable)) {
                getLog().onDnsKidnap(downloadModel, mHeadResponse, 0, throwable);
                getLog().write("下载失败并且文件大小没有变化, 尝试切换dns");
                // 切换dns
                if (!DnsHostSwitcher.deploy(mHttpDns, downloadModel)) {
                    getLog().write("经过dns和https切换后仍然下载失败, 变更为网络错误");
                    downloadModel.changeImplIfNeed();
                    downloadModel.setStatus(7, true);
                    getLog().uploadRedirectLog(downloadModel, throwable);
                } else {
                    int host = downloadModel.getExtra("download.dns.kidnap.host.key", 0);
                    int dns = downloadModel.getExtra("download.open.http.dns", 0);
                    getLog().write("切换 域名:{} dns:{}  成功, 重新添加到队列",
                            DnsHostSwitcher.KidnapHostType.valueOf(host), DnsType.valueOf(dns));
                    downloadManager.request(downloadModel);
                }
            }
        } else {
            getLog().write("下载失败，当前没有网络，进入循环等待网络重新连接");
            changeDownloadStatus(1, false);
            flushLog2File();
            DownloadNetworkWaiter.waitNetwork(this);
        }
    }

    /**
     * Writes the handler log, then the request timing log, then each subtask's log, and closes the
     * writer; any throwable is caught so flushing cannot break onFinish or onFailure.
     */
    public void flushLog2File() {
        try {
            mLogWriter.write(mLogHandler.toString());
            mLogWriter.write(requestLog.toString());
            for (RangeDownloadTask task : mDownloadTasks) {
                mLogWriter.write(task.getLog().toString());
            }
            mLogWriter.close();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onPreRequestStart() {
        DownloadLogWriter.LOG_HANDLER_THREAD_LOCAL.set(mLogHandler);
        DownloadNetworkWaiter.checkNetworkWithWait(this);
        mLogHandler.writeDeviceInfo();
        // start time
        DownloadLogWriter.writeDownloadInfo(downloadModel, "start_time", System.currentTimeMillis());
    }

    @Override
    protected void onPreProcessResponse(Response response) throws IOException {
        mHeadResponse = new HeadResponse(response, downloadModel.getDownloadMd5());
        int code = mHeadResponse.code();
        mLogHandler.write("Head code={}, isKidnaps={}", code, mHeadResponse.isKidnaps());
        if (mHeadResponse.isSuccessful()) {
            if (mHeadResponse.isKidnaps()) { // 检查劫持
                HttpsRedirector.checkKidnap(this, mHeadResponse, downloadModel);
            }
            if (!mHeadResponse.isHeadValid()) {
                mLogHandler.write("Header 不合法, 切换到httpdns");
                throw new DownloadFailedException();
            }
        } else {
            throw new IOException("Unknown handle code:" + code);
        }
        DownloadHeaderParser.parseMimeType(mHeadResponse, downloadModel); // 获取文件类型
        DownloadHeaderParser.parseETagWithFileName(this, mHeadResponse, downloadModel); // 处理文件名
        DownloadHeaderParser.parseTotalHeader(this, mHeadResponse, downloadModel);
        DownloadDbHelper.updateInfo(downloadModel);
        DownloadFileHelper.checkStartDownloadFile(mHeadResponse.getTotal(), downloadModel);
    }

    /**
     * Uses the test extra when positive, otherwise a count planned from the total. Per-host
     * requests are capped at twice the thread count, e.g. 3 threads allow 6. Stored subtask JSON
     * is reused so a resumed download keeps its ranges; otherwise new ranges are created and
     * stored. Only unfinished subtasks are submitted, and their count sizes the latch.
     */
    protected int buildDownloadTasks() throws IOException {
        int threadCount;
        Integer testThread = (Integer) downloadModel.getExtra("download.test.concurrent.download");
        if (testThread != null && testThread > 0) { // 允许测试模式强制指定线程数量
            threadCount = testThread;
        } else {
            threadCount = ThreadCountPlanner.planThreadForRequest(mHeadResponse.getTotal());
        }
        mOkHttpClient.dispatcher().setMaxRequestsPerHost(threadCount * 2);
        // 创建executor
        mDownloadService = new BaseThreadPool(threadCount, threadCount, 60000, 1000) {};
        // 获取上次下载位置
        mCurrentSize = downloadModel.getCurrentBytes();
        // 获取相关子任务json字符串
        mJsonTasks = (JSONArray) downloadModel.getExtra("download.tasks.key");
        if (mJsonTasks == null || mJsonTasks.length() == 0) {
            mJsonTasks = DownloadTaskFactory.createJsonTaskInfo(downloadModel.getDownloadUrl(),
                    threadCount, mHeadResponse.getTotal(), downloadModel.getFileName(),
                    0, downloadModel.getDownloadMd5());
            downloadModel.putExtra("download.tasks.key", mJsonTasks, false);
        }
        // 将Json字符串相关子任务转换成RangeDownloadTask
        mDownloadTasks = DownloadTaskFactory.createDownloadTask(this, mJsonTasks);
        // 计算上次下载位置
        reviseCurrentByte();
        int taskCount = 0;
        for (RangeDownloadTask task : mDownloadTasks) {
            // A subtask is complete when its downloaded length equals its total: start 100,
            // position 600, total 500 is skipped.
            if (task.getPosition() - task.getStartOffset() != task.getTotal()) {
                mDownloadService.submit(task);
                mLogHandler.write("提交下载任务 {} ", task);
                taskCount++;
            }
        }
        return taskCount;
    }

    @Override
    protected void onProcessResponse(Response response) throws IOException {
        changeDownloadStatus(0, true);
        bytesAtStart = downloadModel.getCurrentBytes();

        int taskCount = buildDownloadTasks();
        mTaskCountDownLatch = new CountDownLatch(taskCount);
        startDownloadTimeCount();
        mLogHandler.write("进入等待状态, 等待子线程下载任务结束");
        try {
            mTaskCountDownLatch.await();
        } catch (InterruptedException e) {
            Logger.error(e);
        }
        saveStats();
    }

    /**
     * threadCount is recorded as the number of subtasks built, including finished ones that were
     * not submitted.
     */
    protected void startDownloadTimeCount() {
        startTime = System.currentTimeMillis();
        getLog();
        // start time
        DownloadLogWriter.writeDownloadInfo(downloadModel, "start_time", System.currentTimeMillis());
        DownloadLogWriter.writeDownloadInfo(downloadModel, "networkType", NetworkStatusManager.getCurrentNetwork().getNetworkTypeName());
        DownloadLogWriter.writeDownloadInfo(downloadModel, "downImpl", 1);
        DownloadLogWriter.writeDownloadInfo(downloadModel, "threadCount", mDownloadTasks.size());
        // start time
        DownloadLogWriter.writeDownloadInfo(downloadModel, "start_time", System.currentTimeMillis());
    }

    public void changeDownloadStatus(int downloadStatus, boolean showNotification) {
        downloadModel.setStatus(downloadStatus, showNotification);
    }

    /**
     * 调整当前下载值, 以子任务的已下载大小为准
     */
    protected void reviseCurrentByte() {
        long realDownload = 0;
        for (RangeDownloadTask task : mDownloadTasks) {
            realDownload += (task.getPosition() - task.getStartOffset());
        }
        if (realDownload != mCurrentSize) {
            mLogHandler.write("子任务总大小和为:{} 和mCurrentSize:{}不相同, 修正为子任务大小", realDownload, mCurrentSize);
            mCurrentSize = realDownload;
        }
    }

    @Override
    public OkHttpClient getHttpClient() {
        return mOkHttpClient;
    }


    @Override
    public Request getHttpRequest() {
        String url = downloadModel.getDownloadUrl();
        Request.Builder builder = new Request.Builder();
        builder.head();
        builder.url(url);
        builder.tag(downloadModel);
        builder.tag(DownloadLogWriter.class, mLogHandler);
        builder.tag(DownloadTask.class,this);
        builder.tag(DownloadTaskRunner.class, this);
        return builder.build();
    }

    @Override
    public RetryPolicy getHttpRequestRetry() {
        if (retryHandler == null) {
            retryHandler = new LegacyRetryPolicy(2, 1500);
        }
        return retryHandler;
    }

    /**
     * @param contentLength 是更新到每个子任务的, 这里add一下
     */
    public synchronized void sendProgress(int contentLength) {
        if (isCancelled()) {
            return;
        }
        if (downloadModel.getStatus() == 0) { // 正在下载中的状态才更新
            mCurrentSize += contentLength;
            downloadModel.setCurrentBytes(mCurrentSize);
        }
    }

    @Override
    public DownloadLogWriter getLog() {
        return mLogHandler;
    }

    public app.download.DownloadTask getDownloadModel() {
        return downloadModel;
    }

    public HeadResponse getHeadResponse() {
        return mHeadResponse;
    }

    public List<RangeDownloadTask> getDownloadTasks() {
        return mDownloadTasks;
    }

    @Override
    public void cancel() {
        mLogHandler.write("cancel all download task ");
        String timeStr = Log.getStackTraceString(new Throwable());
        mLogHandler.write("call stack {}", timeStr);
        super.cancel();
        abortTask();
        isCancelled.set(true);
        // 每个子任务释放一次计数, 让等待中的线程继续
        for (RangeDownloadTask task : mDownloadTasks) {
            if (mTaskCountDownLatch != null){
                mTaskCountDownLatch.countDown();
            }
        }
        if (mDownloadService != null) {
            mDownloadService.shutdown();
        }
    }

    /**
     * Cancels queued and running calls whose request tag equals the model, skipping ones already
     * cancelled, then cancels every subtask.
     */
    public void abortTask() {
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            Request request = call.request();
            if (downloadModel.equals(request.tag()) && !call.isCanceled()) {
                call.cancel();
                mLogHandler.write("cancel download task from queuedCalls {}", request);
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            Request request = call.request();
            if (downloadModel.equals(request.tag()) && !call.isCanceled()) {
                call.cancel();
                mLogHandler.write("cancel download task from runningCalls {}", request);
            }
        }
        for (RangeDownloadTask task : mDownloadTasks) {
            task.cancel();
        }
    }


}
