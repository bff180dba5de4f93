package fm.jiecao.jcvideoplayer_lib;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Stand-in for JieCaoVideoPlayer's player manager, under the obfuscated name the app uses (f_2):
 * a stack of players, the first being the current one (a fullscreen player sits on top of the
 * list player it came from).
 */
public class f_2 {

    /** The players, current first. */
    public static LinkedList<WeakReference<JCVideoPlayer>> b =
            new LinkedList<WeakReference<JCVideoPlayer>>();

    private f_2() {
    }

    /** Makes the player the current one. */
    public static void b(JCVideoPlayer player) {
        b.push(new WeakReference<JCVideoPlayer>(player));
    }

    /** The current player, or null. */
    public static JCVideoPlayer b() {
        return b.isEmpty() ? null : b.getFirst().get();
    }

    /** Takes the current player off the stack and returns it, or null. */
    public static JCVideoPlayer c() {
        return b.isEmpty() ? null : b.pop().get();
    }

    /** Stops everything: every player goes back to its normal state and the video is released. */
    public static void a() {
        while (!b.isEmpty()) {
            JCVideoPlayer player = c();
            if (player != null) {
                player.e();
            }
        }
        b_2.f().b();
    }

    /** Takes the player off the stack; true if it was the current one. */
    static boolean remove(JCVideoPlayer player) {
        boolean wasCurrent = b() == player;
        Iterator<WeakReference<JCVideoPlayer>> it = b.iterator();
        while (it.hasNext()) {
            JCVideoPlayer listed = it.next().get();
            if (listed == null || listed == player) {
                it.remove();
            }
        }
        return wasCurrent;
    }
}
