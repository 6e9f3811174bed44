/*
 * Fades the view in while sliding it in from the left into place.
 */
package com.prirara.ad.sdk.d.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SlideInFromLeft extends BaseAnimator {
    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // Offset is the parent width minus the left edge: parent 1080 and left 100 start the view
        // at -980.
        int x = ((ViewGroup) view.getParent()).getWidth() - view.getLeft();

        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationX", -x, 0f));
    }

}
