/*
 * Slides a view in from one width to the left while fading it in, with a small bounce before
 * settling at its rest position.
 */
package com.prirara.ad.sdk.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.effect.BaseAnimation;

public class SlideInFromLeftAnimation extends BaseAnimation {
    @Override
    protected void buildAnimators(AnimatorSet animatorSet, View view) {
        Animator[] animators = new Animator[2];
        // Keyframes -width → 30 → -10 → 0 overshoot to the right, swing back, then settle;
        // playTogether runs this alongside the fade.
        animators[0] = ObjectAnimator.ofFloat(view, "translationX", new float[]{(float) (-view.getWidth()), 30.0f, -10.0f, 0.0f});
        animators[1] = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0f, 1.0f, 1.0f, 1.0f});
        animatorSet.playTogether(animators);
    }
}
