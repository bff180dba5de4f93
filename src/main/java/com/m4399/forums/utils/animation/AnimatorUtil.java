/*
 * Builds one new array holding every animator of the first array, then every animator of the
 * second, then the single animator in the last slot; both arrays must be non-null.
 */
package com.m4399.forums.utils.animation;

import com.nineoldandroids.animation.Animator;

public class AnimatorUtil {

    private AnimatorUtil(){}

    public static Animator[] concatAnimators(Animator[] animators1, Animator[] animators2, Animator animator3){
        Animator[] result = new Animator[animators1.length + animators2.length + 1];
        int index = 0;
        for (Animator animator : animators1) {
            result[index++] = animator;
        }
        for (Animator animator : animators2) {
            result[index++] = animator;
        }
        result[result.length - 1] = animator3;
        return result;
    }
}
