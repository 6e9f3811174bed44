/*
 * Fades the view out while sliding it right off the parent's edge.
 */
package com.prirara.ad.sdk.d.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SlideOutToRight extends BaseAnimator {
    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // With parent width 1080 and left 200, the view ends 880 further right, its left edge on
        // the parent's right edge.
        int x = ((ViewGroup) view.getParent()).getWidth() - view.getLeft();

        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationX", 0f, x));
    }
}
