/*
 * Fades the view out while sliding it left past the parent's left edge.
 */
package com.prirara.ad.sdk.d.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SlideOutToLeft extends BaseAnimator {

    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // Moving by -getRight() puts its right edge on the parent's left: right 400 ends at -400.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationX", 0f, -view.getRight()));
    }
}
