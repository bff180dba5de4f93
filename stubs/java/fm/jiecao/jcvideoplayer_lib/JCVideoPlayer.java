package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for JieCaoVideoPlayer's JCVideoPlayer, under the obfuscated member names the app uses.
 * No video is decoded or drawn: the player keeps its state (normal, playing, paused, error), which
 * player is current (f_2) and which video is loaded (b_2), and shows its controls for that state.
 * Its controls are built in code. Fullscreen puts a player from p() over the activity's content.
 */
public class JCVideoPlayer extends FrameLayout implements View.OnClickListener {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_PAUSE = 5;
    private static final int STATE_COMPLETE = 6;
    private static final int STATE_ERROR = 7;
    private static final int SCREEN_FULLSCREEN = 2;

    /** Flag the app sets when a player is set up; nothing here reads it. */
    public static boolean E;
    /** Flag the app sets (1) before leaving fullscreen with its button; nothing here reads it. */
    public static int F;
    /** Last video frame, shown while switching screens; no frames here, so it stays null. */
    public static Bitmap H;
    /** Screen switch under way (the app uses 2 while a fullscreen page opens, 0 otherwise). */
    public static int K;

    /** State: 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 complete, 7 error. */
    public int a;
    /** Screen type; 2 is fullscreen. */
    public int b;
    /** Extra set-up objects: title first, then the backup url. */
    public Object[] d;
    /** Video url as set up. */
    public String g0;
    /** Url the start button plays. */
    public String c_4;
    /** Start button. */
    public ImageView i;
    /** Thumbnail. */
    public ImageView Q;
    /** Reload tip, hidden here; the app shows it on error. */
    public View h0;
    /** Where the video is shown. */
    public ViewGroup o;
    /** Cover over the video, used for the last frame while switching screens. */
    public View p;
    /** Top bar with the title. */
    public View P;
    /** Bottom bar with the fullscreen button. */
    public View M;

    private ProgressBar loading;
    private ProgressBar bottomProgress;
    private TextView title;

    public JCVideoPlayer(Context context) {
        super(context);
        b(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        b(context);
    }

    /** Layout of the controls; the stand-in builds them in code and does not inflate it. */
    public int getLayoutId() {
        return 0;
    }

    /** Builds the player's views (called from the constructors); subclasses add their set-up. */
    public void b(Context context) {
        o = new FrameLayout(context);
        o.setId(R.id.surface_container);
        o.setOnClickListener(this);
        addView(o, params(LayoutParams.MATCH_PARENT, Gravity.CENTER));
        p = new View(context);
        o.addView(p, params(LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Q = new ImageView(context);
        Q.setId(R.id.thumb);
        Q.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Q.setOnClickListener(this);
        addView(Q, params(LayoutParams.MATCH_PARENT, Gravity.CENTER));
        LinearLayout top = new LinearLayout(context);
        top.setId(R.id.layout_top);
        title = new TextView(context);
        title.setId(R.id.title);
        top.addView(title);
        P = top;
        addView(top, params(LayoutParams.WRAP_CONTENT, Gravity.TOP));
        LinearLayout bottom = new LinearLayout(context);
        bottom.setId(R.id.layout_bottom);
        bottom.setGravity(Gravity.END);
        ImageView fullscreen = new ImageView(context);
        fullscreen.setId(R.id.fullscreen);
        fullscreen.setImageResource(R.drawable.jc_enlarge);
        fullscreen.setOnClickListener(this);
        bottom.addView(fullscreen);
        M = bottom;
        addView(bottom, params(LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        loading = new ProgressBar(context);
        loading.setId(R.id.loading);
        addView(loading, small(Gravity.CENTER));
        i = new ImageView(context);
        i.setId(R.id.start);
        i.setOnClickListener(this);
        addView(i, small(Gravity.CENTER));
        h0 = new View(context);
        h0.setId(R.id.reload_tip);
        addView(h0, small(Gravity.BOTTOM));
        bottomProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgress.setId(R.id.bottom_progressbar);
        addView(bottomProgress, params(LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setUiWitStateAndScreen(STATE_NORMAL);
    }

    private static LayoutParams params(int height, int gravity) {
        return new LayoutParams(LayoutParams.MATCH_PARENT, height, gravity);
    }

    private static LayoutParams small(int gravity) {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
    }

    /**
     * Sets the player up for a video; objects are the title and the backup url. Answers false,
     * leaving everything as it is, when this player is already the current one for that url.
     */
    public boolean a(String url, int screen, Object... objects) {
        if (url != null && url.equals(g0) && f_2.b() == this) {
            return false;
        }
        if (a != STATE_NORMAL) {
            stop();
        }
        g0 = url;
        c_4 = url;
        b = screen;
        d = objects;
        boolean hasTitle = objects != null && objects.length > 0 && objects[0] != null;
        title.setText(hasTitle ? objects[0].toString() : "");
        setUiWitStateAndScreen(STATE_NORMAL);
        return true;
    }

    /** A new player of the same kind, used for fullscreen. */
    public JCVideoPlayer p() {
        return new JCVideoPlayer(getContext());
    }

    /** Called on the fullscreen player as it opens; the app hides its action bar here. */
    public void a(Context context) {
    }

    /** Called on the fullscreen player as it closes; the app shows its action bar here. */
    public void c(Context context) {
    }

    /** Goes to state and shows the controls for it. */
    public void setUiWitStateAndScreen(int state) {
        // Unlike the library, no progress timer runs in any state, and the bottom progress bar
        // stays hidden whatever the state is.
        a = state;
        boolean busy = state == STATE_PREPARING || state == STATE_BUFFERING;
        boolean thumb = state == STATE_NORMAL || state == STATE_PREPARING
                || state == STATE_COMPLETE;
        setAllControlsVisible(VISIBLE, VISIBLE, busy ? INVISIBLE : VISIBLE,
                busy ? VISIBLE : INVISIBLE, thumb ? VISIBLE : INVISIBLE, VISIBLE, INVISIBLE);
        R();
    }

    public void setAllControlsVisible(int topBar, int bottomBar, int startButton, int loadingView,
            int thumbnail, int cover, int bottomProgressBar) {
        P.setVisibility(topBar);
        M.setVisibility(bottomBar);
        i.setVisibility(startButton);
        loading.setVisibility(loadingView);
        Q.setVisibility(thumbnail);
        p.setVisibility(cover);
        bottomProgress.setVisibility(bottomProgressBar);
    }

    /** Updates the start button for the state; the reload tip is hidden. */
    public void R() {
        i.setImageResource(a == STATE_PLAYING
                ? R.drawable.m4399_ic_vedio_pause : R.drawable.jc_click_play_selector);
        h0.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            if (b == SCREEN_FULLSCREEN) {
                z();
            } else {
                x();
            }
        } else if (id == R.id.start || id == R.id.thumb) {
            togglePlay();
        } else if (id == R.id.surface_container && (a == STATE_NORMAL || a == STATE_ERROR)) {
            togglePlay();
        }
    }

    private void togglePlay() {
        if (a == STATE_PLAYING || a == STATE_PREPARING || a == STATE_BUFFERING) {
            b_2.h();
            setUiWitStateAndScreen(STATE_PAUSE);
        } else if (a == STATE_PAUSE && f_2.b() == this) {
            b_2.i();
            setUiWitStateAndScreen(STATE_PLAYING);
        } else if (c_4 != null && c_4.length() > 0) {
            if (f_2.b() != this) {
                if (b != SCREEN_FULLSCREEN) {
                    f_2.a();
                }
                f_2.b(this);
            }
            // Playback counts as started at once: the library's player stays in the preparing
            // state until its media reports that it is ready, but here there is no such wait and
            // no failure comes back.
            b_2.f().start(c_4);
            j();
            setUiWitStateAndScreen(STATE_PLAYING);
        }
    }

    /** Shows the video in this player. */
    public void j() {
        b_2.m = o;
    }

    /** Stops showing the video in this player. */
    public void q() {
        if (b_2.m == o) {
            b_2.m = null;
        }
    }

    /** Back to the normal state, once the player has left the stack. */
    public void e() {
        q();
        setUiWitStateAndScreen(STATE_NORMAL);
    }

    /** Playback failed: the video is released and the error state shown. */
    public void E() {
        if (f_2.remove(this)) {
            b_2.f().b();
        }
        q();
        setUiWitStateAndScreen(STATE_ERROR);
    }

    /** Stops this player (scrolled away, page paused, or waiting for the user). */
    public void S() {
        stop();
    }

    /** Releases this player as its page closes. */
    public void U() {
        stop();
    }

    private void stop() {
        if (f_2.remove(this)) {
            b_2.f().b();
        }
        q();
        setUiWitStateAndScreen(STATE_NORMAL);
    }

    /** Enters fullscreen: a player from p() covers the activity's content and becomes current. */
    public void x() {
        // Unlike the library's fullscreen, this neither changes the screen orientation nor hides
        // the system bars; it only lays a new player over the content view.
        Context context = getContext();
        View content = context instanceof Activity
                ? ((Activity) context).findViewById(android.R.id.content) : null;
        if (!(content instanceof ViewGroup)) {
            return;
        }
        JCVideoPlayer full = p();
        full.a(g0, SCREEN_FULLSCREEN, d);
        full.c_4 = c_4;
        ((ViewGroup) content).addView(full, params(LayoutParams.MATCH_PARENT, Gravity.CENTER));
        b_2.f().d = a;
        if (f_2.b() != this) {
            f_2.remove(this);
            f_2.b(this);
        }
        f_2.b(full);
        full.a(context);
        full.j();
        full.setUiWitStateAndScreen(a);
    }

    /** Comes back as the current player when the fullscreen player above it closes. */
    public void b() {
        c(getContext());
        K = 0;
        j();
        setUiWitStateAndScreen(b_2.f().d);
    }

    /**
     * Back press: if the current player is fullscreen, it is closed and the player below it takes
     * over. Answers whether it did so.
     */
    public static boolean z() {
        JCVideoPlayer top = f_2.b();
        if (top == null || top.b != SCREEN_FULLSCREEN) {
            return false;
        }
        f_2.c();
        b_2.f().d = top.a;
        ViewParent parent = top.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(top);
        }
        top.c(top.getContext());
        JCVideoPlayer back = f_2.b();
        if (back != null) {
            back.b();
        } else {
            b_2.f().b();
        }
        return true;
    }
}
