/*
 * Base for the guide screens: a LinearLayout whose constructors call the abstract initView, so
 * each subclass builds its content while the base constructor runs, before the subclass's own
 * field initializers. reset and setProgress do nothing unless overridden.
 */
package com.m4399.forums.ui.views.readme;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.m4399.forums.ui.views.readme.control.ReadmeControl;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

public abstract class AbstractReadme extends LinearLayout implements ReadmeControl {
    /**
     * 动画集合
     */
    private ArrayList<Animator> animators = new ArrayList<Animator>();

    public AbstractReadme(Context context) {
        super(context);
        int sdkInt = Build.VERSION.SDK_INT;
        initView(context);
    }

    public AbstractReadme(Context context, AttributeSet attrs) {
        super(context, attrs);
        int sdkInt = Build.VERSION.SDK_INT;
        initView(context);
    }

    @Override
    public void reset() {
    }

    @Override
    public void stopAnimations() {
        // Each animator is ended, then cancelled, then stripped of listeners, so none of them
        // calls back after stopping.
        for (Animator animator : animators) {
            animator.end();
            animator.cancel();
            animator.removeAllListeners();
        }
    }

    @Override
    public void setProgress(float progress) {
    }

    protected abstract void initView(Context context);

}
