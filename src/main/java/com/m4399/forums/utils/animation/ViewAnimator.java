/*
 * Plays entry animations on list rows as they are bound, once per position, and staggers rows that
 * appear together. animateViewIfNecessary first ends any animation still tied to a recycled view.
 * It then starts a new set only for positions past lastAnimatedPosition. calculateDelay spaces the
 * starts ANIMATION_DELAY ms apart, using uptime.
 */
package com.m4399.forums.utils.animation;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * 列表项出现时的动画：只有位置在上次动画位置之后的项才播放，同时出现的多项依次错开
 */
public class ViewAnimator {

    private static final int ANIMATION_DURATION = 300;
    private static final int ANIMATION_DELAY = 100;

    private final ListViewWrapper listViewWrapper;
    /**
     * 正在播放的动画，以view的hashCode为键；view被复用时先结束旧动画
     */
    private final SparseArray<Animator> animators = new SparseArray<>();
    /**
     * Starts at -1 so that position 0 animates on its first bind. setLastAnimatedPosition can
     * raise it to skip rows already shown.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Uptime in ms at which the most recently scheduled animation starts, delay included.
     */
    private long lastAnimationTime;

    public ViewAnimator(ListViewWrapper listViewWrapper) {
        this.listViewWrapper = listViewWrapper;
    }

    public void setLastAnimatedPosition(int lastAnimatedPosition) {
        this.lastAnimatedPosition = lastAnimatedPosition;
    }

    public void animateViewIfNecessary(int position, View view, Animator[] itemAnimators) {
        Animator running = animators.get(view.hashCode());
        if (running != null) {
            // 复用的view直接跳到动画结束状态
            running.end();
            animators.remove(view.hashCode());
        }
        // Positions at or before the last animated one, as when scrolling back up, are shown in
        // their final state without animating. So is every row when there is no wrapper.
        if (position <= lastAnimatedPosition || listViewWrapper == null) {
            return;
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(itemAnimators);
        set.setDuration(ANIMATION_DURATION);
        set.setStartDelay(calculateDelay());
        set.start();
        animators.put(view.hashCode(), set);

        // Moves the mark forward so that each position animates only once.
        lastAnimatedPosition = position;
    }

    /**
     * Example: with lastAnimationTime 1000 and now 1040, the delay is 1000+100-1040 = 60 and
     * lastAnimationTime becomes 1100. A later call at 1200 gets delay 0 and sets lastAnimationTime
     * to 1200.
     */
    private long calculateDelay() {
        long now = SystemClock.uptimeMillis();
        long delay = 0;
        if (lastAnimationTime + ANIMATION_DELAY > now) {
            delay = lastAnimationTime + ANIMATION_DELAY - now;
        }
        lastAnimationTime = now + delay;
        return delay;
    }
}
