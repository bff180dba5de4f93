/*
 * Builds the success stage: a background, a circle view, fireworks, and a success icon that pops
 * in. The icon scales from 0 through an overshoot to full size over one second, after a fixed 400
 * ms delay. The circle and the fireworks start at once. isAnimating reports whether any of the
 * three parts is still active.
 */
package com.m4399.forums.ui.views.quicksign;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.ui.views.quicksign.customview.SignCircleView;
import com.m4399.forums.ui.views.quicksign.customview.SignFireworksView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class SuccessAnimation extends BaseSignAnimation {
    private ImageView background;
    private ImageView successIcon;
    private SignFireworksView fireworksView;
    private SignCircleView circleView;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private AnimatorSet scaleSet;

    SuccessAnimation(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        background = new ImageView(context);
        background.setImageResource(R.drawable.m4399_activity_quick_sign_anim_bg);

        successIcon = new ImageView(context);
        successIcon.setImageResource(R.drawable.m4399_activity_quick_sign_anim_success);

        circleView = new SignCircleView(context);
        fireworksView = new SignFireworksView(context);

        // Keyframes 0, 0.8, 1.2, 0.9, 1.03, 1.0 make the icon overshoot and settle at its normal
        // size.
        scaleXAnimator = ObjectAnimator.ofFloat(successIcon, "scaleX", 0f, 0.8f, 1.2f, 0.9f, 1.03f, 1.0f);
        scaleYAnimator = ObjectAnimator.ofFloat(successIcon, "scaleY", 0f, 0.8f, 1.2f, 0.9f, 1.03f, 1.0f);

        scaleXAnimator.setDuration(1000);
        scaleYAnimator.setDuration(1000);

        scaleYAnimator.setInterpolator(new DecelerateInterpolator());
        scaleXAnimator.setInterpolator(new DecelerateInterpolator());

        scaleSet = new AnimatorSet();
        // Both axes share one set, so they start, run and cancel together and the icon keeps its
        // proportions.
        scaleSet.play(scaleXAnimator).with(scaleYAnimator);
    }

    @Override
    void stopAnimation() {
        scaleSet.cancel();
        fireworksView.stopAnimation();
        circleView.stop();
    }

    /**
     * Cleared and refilled on each call. The icon is added last, so it draws above the circle and
     * the fireworks.
     */
    List<View> getViews() {
        views.clear();
        views.add(background);
        views.add(circleView);
        views.add(fireworksView);
        views.add(successIcon);
        return views;
    }

    boolean isAnimating() {
        return scaleSet.isRunning() || fireworksView.isAnimating() || circleView.isAnimating();
    }

    void startAnimation(long delay) {
        // Sets the scale to zero before the 400 ms set delay, so the icon stays hidden until it
        // pops in rather than showing at full size first.
        ViewHelper.setScaleX(successIcon, 0.0f);
        ViewHelper.setScaleY(successIcon, 0.0f);
        scaleSet.setStartDelay(400);
        scaleSet.start();
        circleView.start();
        fireworksView.startAnimation(500);
    }
}
