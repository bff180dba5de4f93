/*
 * Control passes through loadNext, load and fail. loadNext takes the next name by advancing next.
 * load calls System.load and then returns to loadNext. The download callbacks re-enter load or
 * fail. A run therefore ends with onLoaded after the last name, or with onFailed at the first
 * error.
 */
package commons.lib.loader.remote;

import android.content.Context;
import android.os.Build;

import java.io.File;

import app.download.FileResponseHandler;
import app.download.HttpDownloader;

/**
 * Loads native libraries the app does not ship. Starting at construction, each one is fetched with
 * the download engine from "<url>/<cpu abi>/lib<name>.so" into the app's private "libs" folder,
 * where it is kept for the next start, and loaded from there, one after the other.
 */
public class RemoteLibraryLoader {
    private final Context context;
    private final String url;
    private final String[] libraries;
    private final LibraryLoadCallback callback;
    /**
     * Index of the next name; it is advanced before fetching, so after a failure it already points
     * past the failed name and this instance never retries it.
     */
    private int next;

    public RemoteLibraryLoader(Context context, String url, String[] libraries, LibraryLoadCallback callback) {
        // Keeps the application context, so the loader, which the download handler references,
        // does not hold an Activity.
        this.context = context.getApplicationContext();
        this.url = url;
        this.libraries = libraries;
        this.callback = callback;
        // Work starts here: cached files load synchronously on the calling thread, so a fully
        // cached set reaches onLoaded before the constructor returns.
        loadNext();
    }

    private void loadNext() {
        // An empty array goes straight to onLoaded.
        if (next >= libraries.length) {
            if (callback != null) {
                callback.onLoaded();
            }
            return;
        }
        // For the name "foo" the file is libfoo.so in the private libs folder.
        File file = new File(context.getDir("libs", Context.MODE_PRIVATE), "lib" + libraries[next++] + ".so");
        if (file.exists()) {
            load(file);
            return;
        }
        // The request path is "<url>/<Build.CPU_ABI>/libfoo.so", with the same file name as the
        // local copy.
        HttpDownloader.getInstance().request(url + "/" + Build.CPU_ABI + "/" + file.getName(), new FileResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, File file) {
                load(file);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, File file) {
                // Dropping the partial file keeps the existence check above from loading a
                // truncated copy on a later start.
                file.delete();
                fail(error);
            }
        });
    }

    private void load(File file) {
        try {
            // Catching Throwable also covers UnsatisfiedLinkError, which System.load throws for a
            // bad file or one built for the wrong ABI.
            System.load(file.getAbsolutePath());
        } catch (Throwable t) {
            // A broken copy is dropped so the next start fetches it again.
            file.delete();
            fail(t);
            return;
        }
        // Moving on only after a successful load keeps the libraries loaded in array order.
        loadNext();
    }

    private void fail(Throwable error) {
        if (callback != null) {
            callback.onFailed(error);
        }
    }
}
