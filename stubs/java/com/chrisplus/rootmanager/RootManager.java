package com.chrisplus.rootmanager;

/**
 * Stand-in for RootManager: root access can't be had here, so the device is reported as not
 * rooted and a root install answers a failure code.
 */
public final class RootManager {

    private static final RootManager INSTANCE = new RootManager();

    private RootManager() {
    }

    public static RootManager getInstance() {
        return INSTANCE;
    }

    public boolean hasRooted() {
        return false;
    }

    /**
     * Ignores both arguments and runs nothing; RootManager would run the package install as root.
     */
    public Result installPackage(String apkPath, String installLocation) {
        return new Result(Result.FAILED);
    }

    /** Outcome of a root command. */
    public static final class Result {
        /** The caller counts any code above 100 as a failed install. */
        static final int FAILED = 101;

        private final int statusCode;

        Result(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
