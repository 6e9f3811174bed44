/*
 * Draws a solid divider under each RecyclerView row. getItemOffsets reserves heightPx below every
 * item, and onDraw paints a rectangle of that height into the reserved gap. The rectangle starts
 * marginLeftPx inside the list's left padding and ends at its right padding.
 */
package com.pelletra.watch_dial.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/** A line of heightPx between rows, starting marginLeftPx from the left, in the colour colorRes. */
class DividerDecoration(
    private val heightPx: Int,
    private val marginLeftPx: Int,
    private val colorRes: Int
) : RecyclerView.ItemDecoration() {
    private val paint = Paint()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = heightPx
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Resolved on each draw from the list's own context, so the paint always uses that
        // context's current value for colorRes.
        paint.color = ContextCompat.getColor(parent.context, colorRes)
        val left = (parent.paddingLeft + marginLeftPx).toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Starts at the child's laid-out bottom, which is the top of the gap that
            // getItemOffsets reserved.
            val top = child.bottom.toFloat()
            c.drawRect(left, top, right, top + heightPx, paint)
        }
    }
}
