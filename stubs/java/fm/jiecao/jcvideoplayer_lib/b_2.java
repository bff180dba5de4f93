package fm.jiecao.jcvideoplayer_lib;

import android.view.View;

/**
 * Stand-in for JieCaoVideoPlayer's media manager, under the obfuscated name the app uses (b_2).
 * No media engine is here: it only keeps which video is loaded, whether it is playing, the view it
 * is shown in, and the player state saved across a screen switch.
 */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    /** The view the video is shown in (static, so the app clears it when its activity goes). */
    public static View m;

    /** Player state saved before a screen switch, read back when the switch is undone. */
    public int d;

    private String url;
    private boolean playing;

    private b_2() {
    }

    /** The single manager. */
    public static b_2 f() {
        return INSTANCE;
    }

    /** Releases the loaded video. */
    public void b() {
        url = null;
        playing = false;
        m = null;
    }

    /** Pauses the loaded video. */
    public static void h() {
        INSTANCE.playing = false;
    }

    /** Resumes the loaded video, if there is one. */
    public static void i() {
        INSTANCE.playing = INSTANCE.url != null;
    }

    /** Loads the video at url and starts it (used by JCVideoPlayer). */
    void start(String url) {
        // The url is taken and counted as playing at once; the library's manager prepares its
        // media player asynchronously and reports back through callbacks.
        this.url = url;
        playing = url != null;
    }

    boolean isPlaying() {
        return playing;
    }
}
