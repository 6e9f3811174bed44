/*
 * Exit animation that fades the view out, moves it right and turns it 120° clockwise, all
 * together.
 */
package com.prirara.ad.sdk.d.spin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SpinOutToRight extends BaseAnimator {
    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // Uses the full width including padding, e.g. width 300 ends at translationX 300.
        int x = view.getWidth();

        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationX", 0f, x),
                ObjectAnimator.ofFloat(view, "rotation", 0f, 120f));
    }
}
