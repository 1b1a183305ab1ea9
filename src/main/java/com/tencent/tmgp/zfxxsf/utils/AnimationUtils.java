/*
 * Builds horizontal slide animations that move a view out to its left or in from its left.
 */
package com.tencent.tmgp.zfxxsf.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 左侧滑入滑出动画
 */
public class AnimationUtils {

    public static Animation outToLeftAnimation(long duration) {
        return slide(0.0f, -1.0f, duration);
    }

    public static Animation inFromLeftAnimation(long duration) {
        return slide(-1.0f, 0.0f, duration);
    }

    /**
     * Distances are fractions of the view's own width. For example, -1.0 puts the view one full
     * width to the left, so "out" runs from 0 to -1 and "in" runs from -1 to 0. The Y position
     * stays at 0, and duration is in milliseconds.
     */
    private static Animation slide(float fromX, float toX, long duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        return animation;
    }
}
