/*
 * Slides a view in from the right, starting at measured width plus width, while fading it in, with
 * a small bounce before settling.
 */
package com.prirara.ad.sdk.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.effect.BaseAnimation;

public class SlideInFromRightAnimation extends BaseAnimation {
    @Override
    protected void buildAnimators(AnimatorSet animatorSet, View view) {
        Animator[] animators = new Animator[2];
        // For a 200px-wide view the path is 400 → -30 → 10 → 0, overshooting left of rest before
        // coming back.
        animators[0] = ObjectAnimator.ofFloat(view, "translationX", new float[]{(float) (view.getMeasuredWidth() + view.getWidth()), -30.0f, 10.0f, 0.0f});
        animators[1] = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f, 1.0f, 1.0f});
        animatorSet.playTogether(animators);
    }
}
