/*
 * Entrance animation that fades the view in while it slides in from the left and unwinds a -120°
 * rotation, all at once.
 */
package com.prirara.ad.sdk.d.spin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SpinInFromLeft extends BaseAnimator {
    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // Content width: width 300 with padding 10 on each side starts the view at translationX
        // -280.
        int x = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();

        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationX", -x, 0f),
                ObjectAnimator.ofFloat(view, "rotation", -120f, 0f));
    }
}
