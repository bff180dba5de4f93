package commons.lib.loader.remote;

/**
 * Hears, on the main thread, how a RemoteLibraryLoader ended.
 */
public interface LibraryLoadCallback {

    /** Every library is loaded. */
    void onLoaded();

    /** A library could not be fetched or loaded; the ones after it are not tried. */
    void onFailed(Throwable error);
}
