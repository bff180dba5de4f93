/*
 * Chooses how many parallel range requests a download gets. A list of strategies, checked in order
 * from strongest device to weakest, maps the CPU count and total RAM in whole GB to a thread count
 * for the file's size. That figure is then capped by how many thread stacks fit into the remaining
 * heap and, on one device brand, by a total of 500 threads in the process.
 */
package app.download.log2;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 文件下载任务并发量控制, 根据策略模式.
 * 规则如下:
 * 1. 如果某种策略匹配成功, 则采取该策略
 * 2. 策略中文件不超过10M时线程数为1, 最终结果最小为2
 * 3. 线程数目同时受剩余堆内存限制, 华为设备上应用总线程不超过500
 */
public class ThreadCountPlanner {

    // 最小文件线程数目
    public static final int MIN_THREAD_NUMBER = 2;
    // 每个线程栈的大小为 2 * 2048 * 264 = 1081344 byte
    public static final int THREAD_STACK_SIZE = 2 * 2048 * 264;
    // 所有规则
    public static ArrayList<ThreadStrategy> strategies = new ArrayList<>();

    static {
        // Arguments are minimum processors, minimum RAM in GB, then thread counts for files over 1
        // GiB, over 500 MiB and over 50 MiB. The last entry has zero minimums, so it matches any
        // non-negative CPU and RAM figures.
        strategies.add(new ThreadStrategy(8, 8, 8, 5, 3));
        strategies.add(new ThreadStrategy(8, 6, 7, 5, 3));
        strategies.add(new ThreadStrategy(8, 4, 6, 4, 3));
        strategies.add(new ThreadStrategy(6, 6, 7, 4, 3));
        strategies.add(new ThreadStrategy(6, 4, 6, 4, 2));
        strategies.add(new ThreadStrategy(6, 3, 5, 3, 2));
        strategies.add(new ThreadStrategy(4, 4, 5, 3, 2));
        strategies.add(new ThreadStrategy(4, 3, 4, 3, 2));
        strategies.add(new ThreadStrategy(4, 2, 4, 3, 2));
        strategies.add(new ThreadStrategy(0, 0, 3, 2, 2));
    }

    public static class ThreadStrategy {
        // 最小CPU
        private int minProcessors;
        // 最小内存
        private long minRamMb;

        // 三种下载大小的线程数分隔
        private int threadsForHugeFile;
        private int threadsForLargeFile;
        private int threadsForMidFile;

        public ThreadStrategy(int minProcessors, int minRamMB, int threadsForHugeFile, int threadsForLargeFile, int threadsForMidFile) {
            this.minProcessors = minProcessors;
            this.minRamMb = minRamMB;
            this.threadsForHugeFile = threadsForHugeFile;
            this.threadsForLargeFile = threadsForLargeFile;
            this.threadsForMidFile = threadsForMidFile;
        }

        /**
         * Returns -1 when the device is below either minimum, so calculateThreadCount moves on to
         * the next strategy. With 8 processors and 6 GB, the first entry fails on RAM and the
         * second matches. A 600 MiB file then gets 5 threads, a 20 MiB file gets 2 and a 5 MiB
         * file gets 1.
         */
        public int calculate(long fileSize, long processorNum, int ramMb) {
            if (processorNum >= minProcessors && ramMb >= minRamMb) {
                if (fileSize > 1 * 1024 * 1024 * 1024) {
                    return threadsForHugeFile;
                } else if (fileSize > 500 * 1024 * 1024) {
                    return threadsForLargeFile;
                } else if (fileSize > 50 * 1024 * 1024) {
                    return threadsForMidFile;
                } else if (fileSize > 10 * 1024 * 1024) {
                    return MIN_THREAD_NUMBER;
                }
                return 1;
            }
            return -1;
        }

    }

    /**
     * 获取策略匹配的下载线程
     *
     * @param fileSize 文件大小
     * @return 第一个匹配到的策略的线程数目, 无匹配则为2
     */
    private static int calculateThreadCount(long fileSize) {
        int cpuNum = Runtime.getRuntime().availableProcessors();
        int ramSize = getTotalRam();
        for (ThreadStrategy strategy : strategies) {
            int count = strategy.calculate(fileSize, cpuNum, ramSize);
            if (count > 0) {
                return count;
            }
        }
        return MIN_THREAD_NUMBER;
    }

    /**
     * 当前app应用所有线程数目
     */
    public static int getCurrentThreadCount() {
        // Walks up to the root group and enumerates recursively, so threads of the whole process
        // are counted, not just those in this group.
        final ThreadGroup group = Thread.currentThread().getThreadGroup();
        if (group == null) {
            return 0;
        }

        ThreadGroup topGroup = group;
        while (true) {
            ThreadGroup parent = topGroup.getParent();
            if (parent == null) {
                break;
            }
            topGroup = parent;
        }

        Thread[] slackList = new Thread[128];
        int estimatedSize = topGroup.enumerate(slackList, true);

        // enumerate stops silently when the array is full, so a full result doubles the array and
        // retries until some slot stays empty.
        while(estimatedSize == slackList.length) {
            slackList = new Thread[slackList.length * 2];
            estimatedSize = topGroup.enumerate(slackList, true);
        }

        int total = 0;
        int realSize = slackList.length;
        for (int i = 0; i < realSize; ++i) {
            if (slackList[i] != null) {
                total++;
            }
        }
        return total;
    }

    /**
     * 获取总内存
     */
    public static int getTotalRam() {// GB
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        BufferedReader br = null;
        try {
            FileReader fileReader = new FileReader(path);
            br = new BufferedReader(fileReader, 8192);
            // Takes the number on the first line of /proc/meminfo, in kB, and rounds it up to GB:
            // 5800000 kB is 5.53 GB and becomes 6. On any failure the value 1048576 is used, which
            // passes every strategy's RAM minimum.
            firstLine = br.readLine().split("\\s+")[1];
            totalRam = (int) Math.ceil(Long.parseLong(firstLine) / 1024.0 / 1024.0);
        } catch (Throwable e) {
            totalRam = 1024 * 1024;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return totalRam;
    }

    /**
     * 获取请求线程数目, 取策略线程数与堆内存可承载线程数中的较小值, 最小为2
     *
     * @param fileSize 文件大小
     */
    public static int planThreadForRequest(long fileSize) {
        int threadCount = calculateThreadCount(fileSize);
        // A strategy result of 1 for small files is raised to 2 here, so this method never returns
        // less than MIN_THREAD_NUMBER.
        threadCount = Math.min(calculateMaxThreadsByHeap(), threadCount);
        return Math.max(threadCount, MIN_THREAD_NUMBER);
    }

    /**
     * 根据粗略的最大可用内存计算下载线程数
     */
    private static int calculateMaxThreadsByHeap() {
        Runtime currRuntime = Runtime.getRuntime();
        // Headroom is maxMemory minus totalMemory, the heap still free to grow. For example, 64
        // MiB of headroom gives 67108864 / 1081344 = 62 threads.
        long nFreeMemory = currRuntime.maxMemory() - currRuntime.totalMemory();
        int maxForkedThreads = (int) (nFreeMemory / THREAD_STACK_SIZE);
        int currThreads = getCurrentThreadCount();

        // 华为设备上应用总线程不超过500
        if ("huawei".equalsIgnoreCase(Build.BRAND)) {
            // At 500 or more existing threads the cap is 2; otherwise it is limited to the number
            // of threads left below 500.
            if (currThreads > 499) {
                return 2;
            }
            maxForkedThreads = Math.min(maxForkedThreads, 500 - currThreads);
        }
        return Math.max(maxForkedThreads, 2);
    }
}
