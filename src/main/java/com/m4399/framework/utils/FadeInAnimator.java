/*
 * Glide animator that fades a loaded image in by animating the view's alpha from 0 to 1 over 1500
 * ms.
 */
package com.m4399.framework.utils;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.request.animation.ViewPropertyAnimation;

class FadeInAnimator implements ViewPropertyAnimation.Animator {
    final ImageProvide provide;
    FadeInAnimator (ImageProvide provide) {
        this.provide = provide;
    }
    @Override
    public void animate(View view) {
        // Property animation needs API 11, so on older versions the image appears without a fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(0f);
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            fadeAnim.setDuration(1500);
            fadeAnim.start();
        }
    }
}
