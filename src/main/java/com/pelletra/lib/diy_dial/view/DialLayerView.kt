/*
 * Draws a single dial layer by handing its canvas to one painter, on a transparent background.
 * bindPainter gives the painter its resources and data manager and turns the painter's redraw
 * requests into invalidate calls. An outside clock calls tick, which refreshes painter data at
 * most once per the painter's interval and then requests a redraw. onDraw passes a reused paint
 * and the current time to the painter. release frees the painter's resources, after which tick,
 * refresh and draw all return early.
 */
package com.pelletra.lib.diy_dial.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.pelletra.lib.diy_dial.data.DataManager
import com.pelletra.lib.diy_dial.painter.BasePainter
import com.pelletra.lib.diy_dial.resource.ResourceManager

class DialLayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var painter: BasePainter? = null
        private set

    private var dataManager: DataManager? = null

    /**
     * Starts at 0, so the first refreshDataIfNeeded runs refreshData whenever currentTime is at
     * least the painter's interval.
     */
    private var lastRefreshTime = 0L

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun bindPainter(
        painter: BasePainter,
        resourceManager: ResourceManager,
        dataManager: DataManager
    ) {
        this.painter = painter
        this.dataManager = dataManager
        // Set before loadResources and before the redraw hook, so the painter is configured before
        // it loads.
        painter.setUseAbsoluteLayout(false)
        painter.loadResources(resourceManager)
        painter.onRequestRedraw = {
            invalidate()
        }
    }

    fun refreshDataIfNeeded(currentTime: Long) {
        val p = painter ?: return
        val dm = dataManager ?: return
        val interval = p.getRefreshInterval()
        // With interval 1000 and lastRefreshTime 5000, a call at 5999 skips and a call at 6000
        // refreshes. The next due time counts from the actual call time, not from 5000 + 1000.
        if (currentTime - lastRefreshTime >= interval) {
            p.refreshData(dm)
            lastRefreshTime = currentTime
        }
    }

    fun tick(currentTime: Long) {
        val p = painter ?: return
        // Painters without a refresh interval are static and need no periodic redraw
        if (p.getRefreshInterval() >= Long.MAX_VALUE) return
        refreshDataIfNeeded(currentTime)
        invalidate()
    }

    fun getRefreshInterval(): Long {
        return painter?.getRefreshInterval() ?: Long.MAX_VALUE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val p = painter ?: return
        if (!p.isVisible) return
        // Clears whatever a previous draw left on the shared paint. Only anti-alias and bitmap
        // filtering are set again here, so dithering from the initializer is not restored.
        paint.reset()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        p.draw(canvas, paint, System.currentTimeMillis())
    }

    fun release() {
        painter?.releaseResources()
        // The data manager and last refresh time are kept; only a new bindPainter makes the view
        // draw again.
        painter = null
    }
}
