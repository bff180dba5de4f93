package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer loader entry: the native player isn't here, so there
 * are no native libraries to load and the loader is never asked for any.
 */
public final class IjkMediaPlayer {

    private IjkMediaPlayer() {
    }

    /**
     * Empty here, so libLoader is never used; ijkplayer's own version loads its native libraries
     * once through the given loader.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }
}
