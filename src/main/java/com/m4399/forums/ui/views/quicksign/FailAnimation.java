/*
 * Builds the failed-result stage: a background, a fail icon and a pencil. Two vertical shakes and
 * a small rotation of the fail icon run together for 1000 ms. The host uses isAnimating to tell
 * whether any of the three is still running.
 */
package com.m4399.forums.ui.views.quicksign;

import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class FailAnimation extends BaseSignAnimation {
    private ImageView background;
    private ImageView failIcon;
    private ImageView pencil;
    private ObjectAnimator backgroundShake;
    private ObjectAnimator pencilShake;
    private ObjectAnimator failRotation;

    public FailAnimation(Context context) {
        super(context);
    }

    private void createAnimators() {
        backgroundShake = ObjectAnimator.ofFloat(background, "translationY",
                0, 5, 0, -5, 0);
        backgroundShake.setInterpolator(new LinearInterpolator());
        backgroundShake.setDuration(1000);

        // Moves down 3, back, up 7 and back, so the pencil rises further than it sinks, unlike the
        // symmetric ±5 background shake.
        pencilShake = ObjectAnimator.ofFloat(pencil, "translationY", 0, 3, 0, -7, 0);
        pencilShake.setInterpolator(new LinearInterpolator());
        pencilShake.setDuration(1000);

        // Tilts to 10 degrees and back to 0 within one second, so the icon ends upright.
        failRotation = ObjectAnimator.ofFloat(failIcon, "rotation", 0, 10, 0);
        failRotation.setInterpolator(new LinearInterpolator());
        failRotation.setDuration(1000);
    }

    @Override
    protected void onInit() {
        background = new ImageView(context);
        background.setImageResource(R.drawable.m4399_activity_quick_sign_anim_bg);

        failIcon = new ImageView(context);
        failIcon.setImageResource(R.drawable.m4399_activity_quick_sign_anim_fail);

        pencil = new ImageView(context);
        pencil.setImageResource(R.drawable.m4399_activity_quick_sign_anim_pencil);
        createAnimators();
    }

    @Override
    void stopAnimation() {
        pencilShake.cancel();
        backgroundShake.cancel();
        failRotation.cancel();
    }

    /**
     * Cleared and refilled on each call. The fail icon sits between the background and the pencil,
     * so the pencil draws over it.
     */
    public ArrayList<View> getViews() {
        views.clear();
        views.add(background);
        views.add(failIcon);
        views.add(pencil);
        return views;
    }

    /**
     * True while any one of the three animators runs; false once all have finished or been
     * cancelled.
     */
    boolean isAnimating() {
        return pencilShake.isRunning() || backgroundShake.isRunning() || failRotation.isRunning();
    }

    void startAnimation(long delay) {
        // Zero skips the update, so a delay set by an earlier call would still apply.
        if (delay != 0){
            backgroundShake.setStartDelay(delay);
            pencilShake.setStartDelay(delay);
            failRotation.setStartDelay(delay);
        }
        backgroundShake.start();
        pencilShake.start();
        failRotation.start();
    }
}
