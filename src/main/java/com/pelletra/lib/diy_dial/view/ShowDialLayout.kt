/*
 * Stacks one DialLayerView per dial layer, in the order getSortedLayers returns, with every view
 * filling the whole layout. setResourceManager and setDataManager must be called before
 * initialize; if either is missing, no layer views are created. Two render transforms, background
 * and content, are resolved from the pixel size and the config, and each painter receives one of
 * them depending on its layer. A main-thread Handler loop ticks every layer view at
 * frameIntervalMs, and each view decides for itself whether its data is due.
 */
package com.pelletra.lib.diy_dial.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pelletra.lib.diy_dial.data.DataManager
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.painter.BasePainter
import com.pelletra.lib.diy_dial.painter.PainterFactory
import com.pelletra.lib.diy_dial.painter.PainterManager
import com.pelletra.lib.diy_dial.resource.ResourceManager
import com.pelletra.lib.diy_dial.util.DialRenderMetricsResolver
import com.pelletra.lib.diy_dial.util.DialRenderTransform

class ShowDialLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var resourceManager: ResourceManager? = null
    private var dataManager: DataManager? = null
    private var painterManager: PainterManager? = null
    private var dialConfig: DialConfig? = null
    /**
     * Used for background layers, or for every layer when the config uses absolute layer layout;
     * contentTransform covers the rest.
     */
    private var backgroundTransform = DialRenderTransform()
    private var contentTransform = DialRenderTransform()

    /**
     * Keyed by layerId. With a duplicate id, the later view replaces the map entry while both stay
     * children, so only the later one is ticked, looked up or released.
     */
    private val layerViews = mutableMapOf<String, DialLayerView>()
    private var sortedLayers: List<Layer> = emptyList()

    private val handler = Handler(Looper.getMainLooper())
    private var isRefreshing = false
    private var frameIntervalMs = 33L

    private var viewWidthPx = 0
    private var viewHeightPx = 0
    /**
     * Smallest refresh interval among the created painters; it stays Long.MAX_VALUE when no
     * painter is created.
     */
    private var minRefreshInterval = Long.MAX_VALUE

    fun setResourceManager(rm: ResourceManager) {
        this.resourceManager = rm
    }

    fun setDataManager(dm: DataManager) {
        this.dataManager = dm
    }

    fun initialize(painterManager: PainterManager, dialConfig: DialConfig) {
        this.painterManager = painterManager
        this.dialConfig = dialConfig
        // Runs before the views are created so each painter gets transforms for the current size.
        // Before the first layout that size is 0 by 0, and onSizeChanged resolves the transforms
        // again later.
        updateRenderMetrics(dialConfig)

        this.sortedLayers = dialConfig.getSortedLayers()

        // Views are cleared first, so calling initialize again replaces the layer views rather
        // than stacking new ones on top.
        releaseAllLayers()
        createLayerViews()
        requestLayout()
        // Does nothing if the loop is already running; the running loop picks up the new
        // frameIntervalMs at its next schedule.
        startRefresh()
    }

    fun updateProportion(proportion: Float) {
        // Only the scale is replaced and the offsets are kept. The next onSizeChanged overwrites
        // both transforms with values from the resolver, which discards this proportion.
        backgroundTransform = backgroundTransform.copy(scale = proportion)
        contentTransform = contentTransform.copy(scale = proportion)
        applyRenderTransforms()
        requestLayout()
    }

    private fun createLayerViews() {
        val rm = resourceManager ?: return
        val dm = dataManager ?: return

        minRefreshInterval = Long.MAX_VALUE

        for (layer in sortedLayers) {
            // A layer whose painter cannot be created gets no view and does not affect
            // minRefreshInterval.
            val painter = PainterFactory.createPainter(context, layer) ?: continue
            val renderTransform = resolveRenderTransform(layer)
            dialConfig?.let(painter::bindDialConfig)
            painter.bindLayer(layer, renderTransform.scale)
            painter.updateRenderTransform(
                renderTransform.scale,
                renderTransform.offsetX,
                renderTransform.offsetY
            )
            painter.onRequestRedraw = {
                layerViews[layer.layerId]?.invalidate()
            }

            val view = DialLayerView(context)
            view.bindPainter(painter, rm, dm)

            view.tag = layer.layerId
            layerViews[layer.layerId] = view

            addView(view)

            val interval = painter.getRefreshInterval()
            if (interval < minRefreshInterval) {
                minRefreshInterval = interval
            }
        }

        // For painter intervals 1000 and 50, the minimum is 50, so frames run every 100 ms. With
        // no painters, Long.MAX_VALUE is kept and scheduleTick ends the loop. setRefreshRate can
        // later set a period below 100.
        frameIntervalMs = minRefreshInterval.coerceAtLeast(100L)
    }

    private fun releaseAllLayers() {
        for (view in layerViews.values) {
            view.release()
        }
        layerViews.clear()
        removeAllViews()
    }

    /**
     * Both spec modes are ignored; only the sizes are used, and every child is forced to exactly
     * the same size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)

        // Stored here as well because onLayout reads these values, and measurement can come before
        // onSizeChanged.
        viewWidthPx = width
        viewHeightPx = height

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            child.measure(childWidthSpec, childHeightSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidthPx = w
        viewHeightPx = h
        dialConfig?.let {
            updateRenderMetrics(it)
            applyRenderTransforms()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Every layer covers the full area, so painters place their own content through the
            // render transforms.
            child.layout(0, 0, viewWidthPx, viewHeightPx)
        }
    }

    fun getLayerView(layerId: String): DialLayerView? = layerViews[layerId]

    fun getPainter(layerId: String): BasePainter? = layerViews[layerId]?.painter

    fun setRefreshRate(fps: Int) {
        // At 30 fps this gives 1000 / 30 = 33 ms; at 120 fps, 8 ms is raised to 16. fps must be
        // non-zero, because 0 throws ArithmeticException.
        frameIntervalMs = (1000L / fps).coerceAtLeast(16L)
    }

    fun startRefresh() {
        if (isRefreshing) return
        isRefreshing = true
        // The first tick runs at once, and later ticks follow through the handler.
        tick()
        scheduleTick()
    }

    private fun scheduleTick() {
        // A period too large to add to the current uptime means no further ticks are needed; the
        // loop ends, so the next startRefresh can begin a new one.
        if (frameIntervalMs <= Long.MAX_VALUE - SystemClock.uptimeMillis()) {
            handler.postDelayed(tickRunnable, frameIntervalMs)
        } else {
            isRefreshing = false
        }
    }

    fun stopRefresh() {
        isRefreshing = false
        // Removing the runnable drops a pending tick, and clearing the flag stops a run that has
        // already been dequeued.
        handler.removeCallbacks(tickRunnable)
    }

    private val tickRunnable = object : Runnable {
        override fun run() {
            if (isRefreshing) {
                tick()
                scheduleTick()
            }
        }
    }

    private fun tick() {
        // A single timestamp is read so all layers are compared against the same instant.
        val currentTime = System.currentTimeMillis()
        for (view in layerViews.values) {
            view.tick(currentTime)
        }
    }

    fun onResume() {
        startRefresh()
    }

    fun onStop() {
        stopRefresh()
    }

    fun refreshDataByType(layerType: LayerInnerClass) {
        val dm = dataManager ?: return
        // Refreshes the matching layers right away, regardless of their intervals. Each view's own
        // lastRefreshTime is left unchanged, so its periodic refresh keeps its timing.
        val targetLayers = sortedLayers.filter { it.layerInnerClass == layerType.value }
        for (layer in targetLayers) {
            val view = layerViews[layer.layerId] ?: continue
            view.painter?.refreshData(dm)
            view.invalidate()
        }
    }

    fun release() {
        // The loop stops first so no tick reaches views that are being released. The resource and
        // data managers are kept, so initialize can rebuild the layers.
        stopRefresh()
        releaseAllLayers()
    }

    private fun updateRenderMetrics(config: DialConfig) {
        // Uses the last pixel size recorded by onMeasure or onSizeChanged.
        val metrics = DialRenderMetricsResolver.resolve(viewWidthPx, viewHeightPx, config)
        backgroundTransform = metrics.background
        contentTransform = metrics.content
    }

    private fun applyRenderTransforms() {
        // Reapplies the transforms to existing painters after a size or proportion change and
        // redraws each view.
        for (view in layerViews.values) {
            val painter = view.painter ?: continue
            val renderTransform = resolveRenderTransform(painter.layer)
            painter.updateRenderTransform(
                renderTransform.scale,
                renderTransform.offsetX,
                renderTransform.offsetY
            )
            view.invalidate()
        }
    }

    private fun resolveRenderTransform(layer: Layer): DialRenderTransform {
        val config = dialConfig
        // When dialConfig is null, only the layer's inner class decides.
        val useBackgroundSpace = config?.usesAbsoluteLayerLayout() == true ||
            layer.layerInnerClass == LayerInnerClass.BACKGROUND.value
        return if (useBackgroundSpace) backgroundTransform else contentTransform
    }
}
