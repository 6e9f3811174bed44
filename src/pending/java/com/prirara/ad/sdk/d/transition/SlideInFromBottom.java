/*
 * Fades the view in while sliding it up from the parent's bottom edge into place.
 */
package com.prirara.ad.sdk.d.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SlideInFromBottom extends BaseAnimator {
    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // Distance from the view's top to the parent's bottom: with a parent 800 tall and top 500,
        // it starts 300 below.
        int y = ((ViewGroup) view.getParent()).getHeight() - view.getTop();

        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationY", y, 0f));
    }
}
