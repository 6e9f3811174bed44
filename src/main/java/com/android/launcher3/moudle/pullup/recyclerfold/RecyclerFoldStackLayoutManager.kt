/*
 * Lays out a vertical list of cards that overlap as a stack: each card sits at its normal scrolled
 * position unless that would push it too close to the card below, in which case it is pulled up to
 * leave only a fixed strip of the lower card visible. Item heights are measured once and cached in
 * itemHeights, which gives the total content height and the scroll limit. Every layout pass and
 * every scroll scraps all children and rebuilds them through fill. In fill, the top of each card
 * in a plain list is compared with its stacked top, and the difference sets that card's scale and
 * alpha.
 */
package com.android.launcher3.moudle.pullup.recyclerfold

import android.content.Context
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * 折叠 LayoutManager：
 * - 控制卡片顶部对齐时的视觉位置（产生重叠露边）
 * - 根据滚动自动缩放/透明，形成「折叠」错觉
 */
class RecyclerFoldStackLayoutManager(
    context: Context,
    collapsedRevealDp: Int = 64,  // 折叠后露出的高度
    private val minScale: Float = 0.9f,
    private val offscreenBufferDp: Int = 120
) : RecyclerView.LayoutManager() {

    /**
     * Converted with the truncating dp helper at the end of this file, so 64dp at density 2.75
     * becomes 176px.
     */
    private val collapsedRevealPx = context.dp(collapsedRevealDp)
    /**
     * Extra margin above and below the viewport inside which cards are still laid out, so they
     * exist just before they scroll into view.
     */
    private val offscreenBufferPx = context.dp(offscreenBufferDp)

    /**
     * Cached measured height per adapter position. A missing entry, or one of 0 or less, is
     * measured again by ensureItemHeights.
     */
    private val itemHeights = SparseIntArray()
    /**
     * Sum of all cached item heights plus top and bottom padding, set by ensureItemHeights.
     */
    private var totalContentHeight = 0
    private var verticalScrollOffset = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        // Cards fill the width and wrap their own height.
        return RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onItemsChanged(recyclerView: RecyclerView) {
        super.onItemsChanged(recyclerView)
        // A full data set change drops cached heights and resets the scroll to the top.
        itemHeights.clear()
        totalContentHeight = 0
        verticalScrollOffset = 0
    }

    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsAdded(recyclerView, positionStart, itemCount)
        // Positions have shifted, so every cached height is dropped and measured again on the next
        // layout. The scroll offset is kept here and is clamped again in onLayoutChildren.
        itemHeights.clear()
    }

    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount)
        itemHeights.clear()
    }

    override fun onItemsUpdated(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount)
        itemHeights.clear()
    }

    override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) {
        super.onItemsMoved(recyclerView, from, to, itemCount)
        itemHeights.clear()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            verticalScrollOffset = 0
            totalContentHeight = 0
            return
        }
        ensureItemHeights(recycler)
        // A change in the data or in item heights can lower the scroll limit, so the saved offset
        // is clamped before the children are rebuilt.
        verticalScrollOffset = verticalScrollOffset.coerceIn(0, maxScrollOffset())
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        if (dy == 0 || itemCount == 0) return 0
        ensureItemHeights(recycler)
        val maxScroll = maxScrollOffset()
        // Example: offset 100, dy 50 and max 120 give a target of 120. Only 20 is applied and
        // returned, which tells RecyclerView the list has reached its end.
        val targetOffset = (verticalScrollOffset + dy).coerceIn(0, maxScroll)
        val applied = targetOffset - verticalScrollOffset
        if (applied == 0) return 0
        verticalScrollOffset = targetOffset
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
        return applied
    }

    override fun canScrollVertically(): Boolean = true

    /**
     * 核心布局逻辑：
     * 1. visualTops：折叠后的最终位置（重叠）
     * 2. desiredTops：未折叠时的原始位置（用于计算 progress）
     * 3. applyFoldTransform：根据 progress 算缩放/透明
     */
    private fun fill(recycler: RecyclerView.Recycler) {
        // Two tops per position: desiredTops for a plain list shifted by the scroll offset, and
        // visualTops after stacking.
        val visualTops = IntArray(itemCount)
        val desiredTops = IntArray(itemCount)
        var accumulated = paddingTop - verticalScrollOffset

        // 1. 计算每个卡片「未折叠」时的 top（desiredTops）
        for (position in 0 until itemCount) {
            desiredTops[position] = accumulated
            accumulated += itemHeights[position]
        }

        // 2. 从下到上折叠，计算 visualTops（实际显示位置）
        val bottomLimit = height - paddingBottom
        if (itemCount > 0) {
            val last = itemCount - 1
            // The last card is kept at least collapsedRevealPx above the bottom edge. With
            // bottomLimit 1000, reveal 64 and a desired top of 1200, it goes to 936.
            visualTops[last] = minOf(desiredTops[last], bottomLimit - collapsedRevealPx)
        }
        for (position in itemCount - 2 downTo 0) {
            val maxTop = visualTops[position + 1] - collapsedRevealPx
            // Each card's top is capped to collapsedRevealPx above the card below it. Continuing
            // the example, a desired top of 900 becomes min(900, 872) = 872, so cards push each
            // other upward.
            visualTops[position] = minOf(desiredTops[position], maxTop)
        }

        // 3. 实际布局 + 应用缩放/透明
        for (position in itemCount - 1 downTo 0) {
            // Inside this loop, height is the item's height, while this.height is the height of
            // the RecyclerView.
            val height = itemHeights[position]
            val top = visualTops[position]
            val bottom = top + height
            // Cards lying wholly outside the viewport plus the buffer are not created.
            if (bottom < paddingTop - offscreenBufferPx || top > this.height - paddingBottom + offscreenBufferPx) {
                continue
            }
            val view: View = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val width = getDecoratedMeasuredWidth(view)
            layoutDecoratedWithMargins(view, paddingLeft, top, paddingLeft + width, bottom)
            applyFoldTransform(view, desiredTops[position], top, height, position)
        }
    }

    private fun applyFoldTransform(
        view: View,
        desiredTop: Int,
        visualTop: Int,
        itemHeight: Int,
        position: Int
    ) {
        // delta is how far stacking pulled the card above its plain-list position. A progress of 1
        // means it was pulled up by at least its own height.
        val delta = (desiredTop - visualTop).coerceAtLeast(0)
        // 折叠进度（0=未折叠，1=完全折叠）
        val progress = if (itemHeight == 0) 0f else (delta.toFloat() / itemHeight).coerceIn(0f, 1f)

        // 折叠缩放/透明参数
        val depthScale = min(position, 3) * 0.01f
        // With progress 0.5 at position 5: alpha = 0.96, depthScale = 0.03, and scale = 0.93
        // unless minScale is higher.
        val alpha = 1f - progress * 0.08f
        val scale = (alpha - depthScale).coerceAtLeast(minScale)
        view.apply {
            pivotX = measuredWidth / 2f
            // With the pivot at top-centre, the card shrinks toward its top edge and keeps its
            // visible top strip in place.
            pivotY = 0f
            scaleX = scale
            scaleY = scale
            this.alpha = alpha
            // Lower positions get a higher Z, so earlier cards are drawn above the ones after
            // them.
            translationZ = (itemCount - position).toFloat()
        }
    }

    private fun ensureItemHeights(recycler: RecyclerView.Recycler) {
        var total = paddingTop + paddingBottom
        for (position in 0 until itemCount) {
            var height = itemHeights.get(position, -1)
            // A height of 0 is treated as not measured, so zero-height items are measured again on
            // every call.
            if (height <= 0) {
                val view = recycler.getViewForPosition(position)
                measureChildWithMargins(view, 0, 0)
                height = getDecoratedMeasuredHeight(view)
                itemHeights.put(position, height)
                recycler.recycleView(view)
            }
            total += height
        }
        totalContentHeight = total
    }

    private fun maxScrollOffset(): Int {
        val available = height - paddingTop - paddingBottom
        // Example: content heights of 2000 with no padding in a 1000px view give a scroll limit of
        // 1000.
        return max(0, totalContentHeight - available)
    }

    override fun supportsPredictiveItemAnimations(): Boolean = false
}

/**
 * The product is truncated toward zero, not rounded.
 */
internal fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
