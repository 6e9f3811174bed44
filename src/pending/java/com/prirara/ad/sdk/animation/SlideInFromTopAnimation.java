/*
 * Slides a view down into place from one height above while fading it in, with a small bounce
 * before it settles.
 */
package com.prirara.ad.sdk.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.effect.BaseAnimation;

public class SlideInFromTopAnimation extends BaseAnimation {
    @Override
    protected void buildAnimators(AnimatorSet animatorSet, View view) {
        Animator[] animators = new Animator[2];
        animators[0] = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f, 1.0f, 1.0f});
        // Keyframes -height → 30 → -10 → 0 overshoot below rest and bounce back; the alpha
        // animator runs at the same time.
        animators[1] = ObjectAnimator.ofFloat(view, "translationY", new float[]{(float) (-view.getHeight()), 30.0f, -10.0f, 0.0f});
        animatorSet.playTogether(animators);
    }
}
