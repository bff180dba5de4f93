/*
 * Tries to load the player's native libraries when the class is initialised, recording each
 * requested name and clearing loadSucceeded if any load throws. The constructor then passes those
 * recorded names to the remote library loader so the same set can be fetched.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;

import java.util.ArrayList;

import commons.lib.loader.remote.LibraryLoadCallback;
import commons.lib.loader.remote.RemoteLibraryLoader;
import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkLibDownloader extends RemoteLibraryLoader {

    private static final ArrayList<String> loadedLibraries = new ArrayList<>();

    static public boolean loadSucceeded=true;

    static {
        // Records every requested native library and marks loading as failed if any of them cannot be loaded
        IjkMediaPlayer.loadLibrariesOnce(new IjkLibLoader() {
            @Override
            public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
                loadedLibraries.add(libName);
                try{
                    System.loadLibrary(libName);
                }catch (Throwable t){
                    // Every Throwable is swallowed, so a failure shows only through this flag,
                    // which nothing here sets back to true.
                    loadSucceeded=false;
                }
            }
        });
    }

    public IjkLibDownloader(Context context, LibraryLoadCallback requestCallback) {
        // The static block has already run, so the array holds every name requested there, in
        // request order.
        super(context, "http://libs.example:8007/app/libs/ijkplayer/0.6.0", loadedLibraries.toArray(new String[loadedLibraries.size()]), requestCallback);
    }

}
