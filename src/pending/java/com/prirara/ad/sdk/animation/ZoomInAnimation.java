/*
 * Grows a view from 30% size to full size while fading it in, with a bounce in scale before
 * settling.
 */
package com.prirara.ad.sdk.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.effect.BaseAnimation;

public class ZoomInAnimation extends BaseAnimation {
    @Override
    protected void buildAnimators(AnimatorSet animatorSet, View view) {
        Animator[] animators = new Animator[3];
        animators[0] = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f, 1.0f, 1.0f});
        // Scale goes 0.3 → 1.05 → 0.9 → 1.0, overshooting past full size then dipping below it; X
        // and Y share the values so proportions hold.
        animators[1] = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.3f, 1.05f, 0.9f, 1.0f});
        animators[2] = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.3f, 1.05f, 0.9f, 1.0f});
        animatorSet.playTogether(animators);
    }
}
