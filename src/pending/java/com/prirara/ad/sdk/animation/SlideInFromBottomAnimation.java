/*
 * Slides a view up into place from one measured height below while fading it in, all inside the
 * AnimatorSet passed by the base class.
 */
package com.prirara.ad.sdk.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.effect.BaseAnimation;

public class SlideInFromBottomAnimation extends BaseAnimation {
    @Override
    protected void buildAnimators(AnimatorSet animatorSet, View view) {
        Animator[] animators = new Animator[2];
        // Four keyframes, height → -30 → 10 → 0, overshoot above rest and bounce back; alpha is
        // full from the second keyframe on.
        animators[0] = ObjectAnimator.ofFloat(view, "translationY", new float[]{(float) view.getMeasuredHeight(), -30.0f, 10.0f, 0.0f});
        animators[1] = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f, 1.0f, 1.0f});
        animatorSet.playTogether(animators);
    }
}
