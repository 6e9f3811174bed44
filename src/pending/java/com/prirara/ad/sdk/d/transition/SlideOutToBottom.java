/*
 * Fades the view out while sliding it down off the parent's bottom.
 */
package com.prirara.ad.sdk.d.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.ad.sdk.core.anim.BaseAnimator;

public class SlideOutToBottom extends BaseAnimator {
    @Override
    protected void setupAnimation(AnimatorSet animatorSet, View view) {
        // With a parent 800 tall and top 500, the view ends 300 lower, its top on the parent's
        // bottom edge.
        int y = ((ViewGroup) view.getParent()).getHeight() - view.getTop();

        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, y));
    }
}
