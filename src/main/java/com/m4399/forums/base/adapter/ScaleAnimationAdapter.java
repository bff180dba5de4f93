/*
 * Gives list items a grow-in effect by supplying scale animators for each item view.
 */
package com.m4399.forums.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;

public abstract class ScaleAnimationAdapter<T> extends AnimatedListAdapter<T> {
    public ScaleAnimationAdapter(Context context, List<T> data, int... layoutIds) {
        super(context, data, layoutIds);
    }

    /**
     * Two ObjectAnimators scale the view from 0.8 to 1 on X and on Y, so an item starts at 80%
     * size.
     */
    @Override
    public Animator[] getItemAnimators(ViewGroup parent, View itemView) {
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(itemView, "scaleX", 0.8f, 1f),
                ObjectAnimator.ofFloat(itemView, "scaleY", 0.8f, 1f)
        };
    }
}
