/*
 * Fades the view in while sliding it down from above into place.
 */
package com.prirara.ad.sdk.d.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SlideInFromTop extends BaseAnimator {
    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // Top plus height puts its bottom edge on the parent's top: top 100 and height 50 start it
        // at -150.
        int y = view.getTop() + view.getHeight();

        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationY", -y, 0f));
    }
}
