/*
 * Builds the face stage of the sign animation: four stacked image views, three shaking animators,
 * a rotation and a two-frame drawable on the face icon. startAnimation runs them all at once. Only
 * backgroundShake reports to this class as listener, so its end stands for the end of the whole
 * stage. When it ends without having been cancelled, the registered FaceAnimationEndListener is
 * told. stopAnimation cancels everything, and the cancel flag keeps that from counting as a normal
 * end.
 */
package com.m4399.forums.ui.views.quicksign;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class FaceAnimation extends BaseSignAnimation implements Animator.AnimatorListener {
    private ObjectAnimator backgroundShake;
    private AnimatorSet animatorSet;
    private ObjectAnimator faceShake;
    private ObjectAnimator faceRotation;
    private ObjectAnimator pencilShake;


    private ImageView background;
    private ImageView faceBackground;
    private ImageView faceIcon;
    private ImageView pencil;
    private AnimationDrawable faceFrames;
    private FaceAnimationEndListener endListener;
    /**
     * Set by onAnimationCancel and reset by startAnimation, so a cancelled run never reaches the
     * end listener.
     */
    private boolean cancelled;


    public FaceAnimation(Context context) {
        super(context);
    }

    /**
     * Needs the views from onInit to exist already, since each animator is bound to its target
     * view here.
     */
    private void createAnimators(){
        backgroundShake = ObjectAnimator.ofFloat(background,"translationY",
                0,5,0,-5,0);
        backgroundShake.setInterpolator(new LinearInterpolator());
        backgroundShake.setDuration(500);
        // backgroundShake is the only animator with a listener, so onAnimationEnd fires once per
        // run, when this 500 ms shake finishes.
        backgroundShake.addListener(this);

        pencilShake = ObjectAnimator.ofFloat(pencil, "translationY", 0, 3, 0, -7, 0);
        pencilShake.setInterpolator(new LinearInterpolator());
        pencilShake.setDuration(500);

        faceShake = ObjectAnimator.ofFloat(faceBackground, "translationY", 0, 5, 0, -5, 0);
        faceShake.setInterpolator(new LinearInterpolator());
        faceShake.setDuration(500);

        // Goes from 0 to 10 degrees and does not return, so the face background stays tilted by 10
        // degrees after the run.
        faceRotation = ObjectAnimator.ofFloat(faceBackground,"rotation",0,10);
        faceRotation.setInterpolator(new LinearInterpolator());
        faceRotation.setDuration(500);

        animatorSet = new AnimatorSet();
        // Starting or cancelling the set covers faceShake and faceRotation together; both last 500
        // ms.
        animatorSet.play(faceShake).with(faceRotation);

        // Two frames of 200 ms each, played once, so the frame swap finishes at 400 ms, before the
        // 500 ms shakes end.
        faceFrames = new AnimationDrawable();
        faceFrames.addFrame(context.getResources().getDrawable(R.drawable.m4399_activity_quick_sign_anim_face1),200);
        faceFrames.addFrame(context.getResources().getDrawable(R.drawable.m4399_activity_quick_sign_anim_face2),200);
        faceFrames.setOneShot(true);
    }

    @Override
    protected void onInit() {
        background = new ImageView(context);
        background.setImageResource(R.drawable.m4399_activity_quick_sign_anim_bg);
        faceBackground = new ImageView(context);
        faceBackground.setImageResource(R.drawable.m4399_activity_quick_sign_anim_face_bg);
        faceIcon = new ImageView(context);
        pencil = new ImageView(context);
        pencil.setImageResource(R.drawable.m4399_activity_quick_sign_anim_pencil);
        // The face icon's own image is set after the animators are built; the frame drawable only
        // becomes its background in startAnimation.
        createAnimators();
        faceIcon.setImageResource(R.drawable.m4399_activity_quick_sign_anim_face1);

    }

    @Override
    void stopAnimation() {
        // Cancelling backgroundShake triggers onAnimationCancel, which sets the cancelled flag
        // before the end callback can notify the listener.
        backgroundShake.cancel();
        animatorSet.cancel();
        pencilShake.cancel();
        faceShake.cancel();
        faceRotation.cancel();
        faceFrames.stop();
    }

    /**
     * The list is cleared and refilled on each call, so repeated calls do not pile up duplicates.
     * The order is the stacking order when added to a FrameLayout, with the face icon on top.
     */
    public ArrayList<View> getViews() {
        views.clear();
        views.add(background);
        views.add(faceBackground);
        views.add(pencil);
        views.add(faceIcon);
        return views;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cancelling an animator also delivers an end callback, so the flag check is what stops a
        // cancel from acting like a finished run.
        if (endListener != null && !cancelled){
            endListener.onEnd();
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    void startAnimation(long delay) {
        // A delay of 0 leaves any delay set by an earlier call in place. faceShake and
        // faceRotation take their delay from the set.
        if (delay != 0){
            backgroundShake.setStartDelay(delay);
            animatorSet.setStartDelay(delay);
            pencilShake.setStartDelay(delay);
        }
        faceIcon.setBackgroundDrawable(faceFrames);
        // Must be cleared before start, since a cancel during an earlier run left it true.
        cancelled = false;
        backgroundShake.start();
        animatorSet.start();
        faceFrames.start();
        pencilShake.start();
    }

    public interface FaceAnimationEndListener {
         void onEnd();
    }

    public void setEndListener(FaceAnimationEndListener endListener) {
        this.endListener = endListener;
    }
}
