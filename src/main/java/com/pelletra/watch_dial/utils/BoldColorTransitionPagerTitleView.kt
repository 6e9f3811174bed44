/*
 * Extends the magicindicator colour-transition tab title so that the selected tab also switches to
 * the default bold typeface. It returns to the regular typeface when deselected, and the parent's
 * colour handling still runs first in both cases.
 */
package com.pelletra.watch_dial.utils

import android.content.Context
import android.graphics.Typeface
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/** A colour-blending tab title that is bold while selected. */
class BoldColorTransitionPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        typeface = Typeface.DEFAULT
    }
}
