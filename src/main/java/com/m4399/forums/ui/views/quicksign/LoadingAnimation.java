/*
 * Builds the loading stage: a background, a loading backdrop, a spinner icon and a fireworks view.
 * The spinner turns endlessly until stopAnimation cancels it, which also stops the fireworks.
 */
package com.m4399.forums.ui.views.quicksign;

import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.ui.views.quicksign.customview.SignFireworksView;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public class LoadingAnimation extends BaseSignAnimation {
    private ImageView background;
    private ImageView loadingBackground;
    private ImageView spinnerIcon;
    private SignFireworksView fireworksView;
    private ObjectAnimator spinAnimator;

    LoadingAnimation(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        background = new ImageView(context);
        background.setImageResource(R.drawable.m4399_activity_quick_sign_anim_bg);

        loadingBackground = new ImageView(context);
        loadingBackground.setImageResource(R.drawable.m4399_activity_quick_sign_anim_loading_bg);

        spinnerIcon = new ImageView(context);
        spinnerIcon.setImageResource(R.drawable.m4399_activity_quick_sign_anim_loading);

        fireworksView = new SignFireworksView(context);

        spinAnimator = ObjectAnimator.ofFloat(spinnerIcon, "rotation", 0, 360);
        spinAnimator.setInterpolator(new LinearInterpolator());
        // With infinite repeats the spinner never ends by itself, so isAnimating stays true until
        // stopAnimation is called.
        spinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        spinAnimator.setDuration(1000);
    }

    @Override
    void stopAnimation() {
        spinAnimator.cancel();
        fireworksView.stopAnimation();
    }

    /**
     * Cleared and refilled on each call. The fireworks view is added last, so it draws above the
     * spinner.
     */
    List<View> getViews() {
        views.clear();
        views.add(background);
        views.add(loadingBackground);
        views.add(spinnerIcon);
        views.add(fireworksView);
        return views;
    }

    boolean isAnimating() {
        return spinAnimator.isRunning() || fireworksView.isAnimating();
    }

    void startAnimation(long delay) {
        // Unlike the other stages, a delay of 0 is applied too, which clears any earlier delay.
        // The fireworks call below always passes 500 and ignores this argument.
        spinAnimator.setStartDelay(delay);
        spinAnimator.start();
        fireworksView.startAnimation(500);
    }
}
