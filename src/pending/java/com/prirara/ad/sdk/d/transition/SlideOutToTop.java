/*
 * Fades the view out while sliding it up past the parent's top edge.
 */
package com.prirara.ad.sdk.d.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SlideOutToTop extends BaseAnimator {
    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        ViewGroup container = (ViewGroup) view.getParent();

        // Moving by -getBottom() puts the bottom edge on the parent's top: bottom 600 ends at
        // -600.
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, -view.getBottom()));
    }
}
