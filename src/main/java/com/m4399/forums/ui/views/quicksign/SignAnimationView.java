/*
 * A FrameLayout that swaps between four animation stages (face, loading, success, fail) by
 * removing all children and adding the chosen stage's views. The face stage is built in every
 * constructor, while the other three are created on first use and kept. When the face stage
 * finishes normally, onEnd moves on to loading; the result stage is shown when showResult is
 * called. Every stage ever created is kept in animations, so stopAnimations can cancel whatever is
 * running before a switch.
 */
package com.m4399.forums.ui.views.quicksign;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class SignAnimationView extends FrameLayout implements SignAnimationHost, FaceAnimation.FaceAnimationEndListener {
    public SignAnimationView(Context context) {
        super(context);
        initAnimations(context);
    }

    public SignAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public SignAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SignAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimations(context);
    }

    private FaceAnimation faceAnimation;
    private LoadingAnimation loadingAnimation;
    private SuccessAnimation successAnimation;
    private FailAnimation failAnimation;

    private ArrayList<BaseSignAnimation> animations;
    /**
     * One params object is shared by every child: full height, content width, centred, so all
     * stage views overlap in the middle.
     */
    private FrameLayout.LayoutParams layoutParams;

    /**
     * Called from each constructor. The face views are added here but not started until showFace.
     */
    private void initAnimations(Context context) {
        animations = new ArrayList<BaseSignAnimation>();
        faceAnimation = new FaceAnimation(context);
        faceAnimation.setEndListener(this);
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        for (View view : faceAnimation.getViews()){
            addView(view, layoutParams);
        }
        // Each created stage is added exactly once, here or at its lazy creation, so
        // stopAnimations reaches each of them.
        animations.add(faceAnimation);
    }

    public void stopAnimations(){
        for (BaseSignAnimation animation : animations){
            animation.stopAnimation();
        }
    }

    /**
     * The face stage is left out, so this is false while only the face animation runs.
     */
    public boolean isAnimating(){
        return (loadingAnimation != null && loadingAnimation.isAnimating())
                || (successAnimation != null && successAnimation.isAnimating())
                || (failAnimation != null && failAnimation.isAnimating());
    }

    public void showLoading(){
        // Children are removed first, then every stage is cancelled. The face stage's cancel flag
        // keeps its stop from firing onEnd and calling back into this method.
        removeAllViews();
        stopAnimations();
        if (loadingAnimation == null) {
            loadingAnimation = new LoadingAnimation(getContext());
            animations.add(loadingAnimation);
        }
        for (View view : loadingAnimation.getViews()){
            addView(view, layoutParams);
        }
        loadingAnimation.startAnimation(0);
    }

    public void showFace(){
        removeAllViews();
        stopAnimations();
        for (View view : faceAnimation.getViews()){
            addView(view, layoutParams);
        }
        faceAnimation.startAnimation(0);
    }

    /**
     * true shows the success stage, false the fail stage. Either is created on first use and
     * reused after that.
     */
    public void showResult(boolean success){
        removeAllViews();
        stopAnimations();

        if (success) {
            if (successAnimation == null) {
                successAnimation = new SuccessAnimation(getContext());
                animations.add(successAnimation);
            }
            for (View view : successAnimation.getViews()) {
                addView(view, layoutParams);
            }
            successAnimation.startAnimation(0);
        } else {
            if (failAnimation == null) {
                failAnimation = new FailAnimation(getContext());
                animations.add(failAnimation);
            }
            for (View view : failAnimation.getViews()) {
                addView(view, layoutParams);
            }
            failAnimation.startAnimation(0);
        }
    }

    // The face animation has finished: switch to the loading animation.
    @Override
    public void onEnd() {
        showLoading();
    }
}
