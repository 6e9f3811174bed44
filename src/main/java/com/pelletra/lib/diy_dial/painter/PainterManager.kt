/*
 * Holds one painter per layer, in draw order, and drives them. initialize builds the list from a
 * DialConfig but loads no resources, so loadResources must follow it; addPainter and updatePainter
 * load their own resources. drawAll first asks each visible painter whether its data is due for a
 * refresh, then draws it with a freshly reset shared Paint. releaseAll frees every painter and
 * forgets the config. Redraw requests from any painter are forwarded through onRequestRedraw.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.pelletra.lib.diy_dial.data.DataManager
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.resource.ResourceManager

/**
 * 绘制器统一管理器
 * 管理所有图层绘制器的生命周期、数据刷新时机、资源加载
 */
class PainterManager(
    private val context: Context,
    private val resourceManager: ResourceManager,
    private val dataManager: DataManager
) {
    /**
     * List order is draw order, kept sorted by getSortedLayers in initialize and by the insertion
     * search in addPainter.
     */
    private val painters = mutableListOf<BasePainter>()
    /**
     * Bound to painters added later and read for the layout mode; null after releaseAll.
     */
    private var currentConfig: DialConfig? = null
    /**
     * A single Paint shared by every painter.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }

    // 各绘制器上次数据刷新时间（ms）
    private val lastRefreshTimes = mutableMapOf<String, Long>()

    var onRequestRedraw: (() -> Unit)? = null

    /**
     * 初始化：根据 DialConfig 创建所有绘制器
     */
    fun initialize(config: DialConfig, proportion: Float) {
        // Drops painters and refresh times from any earlier config before building the new list.
        releaseAll()
        currentConfig = config
        config.getSortedLayers().forEach { layer ->
            val painter = PainterFactory.createPainter(context, layer) ?: return@forEach
            painter.bindDialConfig(config)
            painter.bindLayer(layer, proportion)
            // The lambda reads onRequestRedraw when it runs, so a handler set after initialize is
            // still used.
            painter.onRequestRedraw = { onRequestRedraw?.invoke() }
            painters.add(painter)
        }
    }

    /**
     * 加载所有绘制器的资源
     */
    fun loadResources() {
        painters.forEach { it.loadResources(resourceManager) }
    }

    /**
     * 画布尺寸变化时更新所有绘制器的 proportion
     */
    fun updateProportion(proportion: Float) {
        painters.forEach { it.updateProportion(proportion) }
    }

    /**
     * 更新所有绘制器的渲染缩放与偏移
     */
    fun updateRenderTransform(proportion: Float, offsetX: Float, offsetY: Float) {
        painters.forEach { it.updateRenderTransform(proportion, offsetX, offsetY) }
    }

    /**
     * 区分背景层和内容层的适配参数。
     * 背景层使用背景参数，其余图层使用内容参数；绝对布局时所有图层都使用背景参数。
     */
    fun updateRenderTransforms(
        backgroundProportion: Float,
        backgroundOffsetX: Float,
        backgroundOffsetY: Float,
        contentProportion: Float,
        contentOffsetX: Float,
        contentOffsetY: Float
    ) {
        // In absolute layout every painter gets the background parameters, not only the background
        // layer.
        val absoluteLayerLayout = currentConfig?.usesAbsoluteLayerLayout() == true
        painters.forEach { painter ->
            if (absoluteLayerLayout || painter.layer.layerInnerClass == LayerInnerClass.BACKGROUND.value) {
                painter.updateRenderTransform(backgroundProportion, backgroundOffsetX, backgroundOffsetY)
            } else {
                painter.updateRenderTransform(contentProportion, contentOffsetX, contentOffsetY)
            }
        }
    }

    /**
     * 绘制所有图层（z-index 升序，已在 initialize 时排好序）
     */
    fun drawAll(canvas: Canvas, currentTime: Long) {
        painters.forEach { painter ->
            if (!painter.isVisible) return@forEach

            // 检查是否需要刷新数据
            checkAndRefreshData(painter, currentTime)

            // reset clears whatever the previous painter left on the Paint, then anti-aliasing and
            // bitmap filtering are turned on again.
            paint.reset()
            paint.apply {
                isAntiAlias = true
                isFilterBitmap = true
            }

            painter.draw(canvas, paint, currentTime)
        }
    }

    private fun checkAndRefreshData(painter: BasePainter, currentTime: Long) {
        val interval = painter.getRefreshInterval()
        val id = painter.layerId
        // A painter never refreshed counts from 0. With interval 1000 and last 5000, time 5999
        // skips and 6000 refreshes. An interval of Long.MAX_VALUE, as ImagePainter returns when
        // not animating, is never reached.
        val last = lastRefreshTimes[id] ?: 0L
        if (currentTime - last >= interval) {
            painter.refreshData(dataManager)
            lastRefreshTimes[id] = currentTime
        }
    }

    // ──────────────────── 单图层增删改 ────────────────────

    fun addPainter(layer: com.pelletra.lib.diy_dial.model.Layer, proportion: Float) {
        val painter = PainterFactory.createPainter(context, layer) ?: return
        currentConfig?.let { painter.bindDialConfig(it) }
        painter.bindLayer(layer, proportion)
        painter.onRequestRedraw = { onRequestRedraw?.invoke() }
        // Resources load here, unlike initialize, so the layer can draw at once.
        painter.loadResources(resourceManager)
        // 插入到正确 z-index 位置
        val idx = painters.indexOfFirst { it.layer.layerZIndex > layer.layerZIndex }
        if (idx >= 0) painters.add(idx, painter) else painters.add(painter)
    }

    fun removePainter(layerId: String) {
        val idx = painters.indexOfFirst { it.layerId == layerId }
        if (idx >= 0) {
            // Resources are released before the painter leaves the list.
            painters[idx].releaseResources()
            painters.removeAt(idx)
            // Clearing the time makes a re-added layer with this id refresh on its next draw.
            lastRefreshTimes.remove(layerId)
        }
    }

    fun updatePainter(layer: com.pelletra.lib.diy_dial.model.Layer, proportion: Float) {
        val idx = painters.indexOfFirst { it.layerId == layer.layerId }
        // An unknown id is a no-op.
        if (idx < 0) return
        painters[idx].releaseResources()
        val painter = PainterFactory.createPainter(context, layer) ?: return
        currentConfig?.let { painter.bindDialConfig(it) }
        painter.bindLayer(layer, proportion)
        painter.onRequestRedraw = { onRequestRedraw?.invoke() }
        // The new painter takes the old slot, so a changed z-index does not move it, and the
        // refresh time for the id is kept.
        painter.loadResources(resourceManager)
        // 原位置替换
        painters[idx] = painter
    }

    // ──────────────────── 状态控制 ────────────────────

    fun setAmbientMode(ambient: Boolean) {
        painters.forEach { it.setAmbientMode(ambient) }
    }

    /**
     * True while any painter reports animation.
     */
    fun hasActiveAnimation(): Boolean = painters.any { it.hasActiveAnimation() }

    // ──────────────────── 生命周期 ────────────────────

    fun releaseAll() {
        painters.forEach { it.releaseResources() }
        painters.clear()
        lastRefreshTimes.clear()
        currentConfig = null
    }

    // ──────────────────── 查询 ────────────────────

    val painterCount: Int get() = painters.size

    /**
     * Returns the first painter with a matching id.
     */
    fun getPainter(layerId: String): BasePainter? = painters.find { it.layerId == layerId }

    /**
     * isInstance already guarantees the type, so the cast cannot fail; this returns the first
     * painter of that class or a subclass.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BasePainter> getPainterByType(type: Class<T>): T? =
        painters.firstOrNull { type.isInstance(it) } as? T
}
