/*
 * Renders the editor's preview bitmap from the decoded per-layer images already held in
 * editState.layerPreviews. createPreviewBitmap first checks that the resolution is positive and
 * that some visible layer has a decoded image. It then keeps only visible layers, orders them by z
 * index and resolves one DialRenderMetrics for the canvas. For round dials it clips to the
 * inscribed circle before calling drawContent. drawContent paints a fallback fill when no
 * background image is ready, then gives each layer a draw rectangle and a clip rectangle in design
 * coordinates under the background or content transform.
 */
package com.pelletra.lib.diy_dial.builder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.lib.diy_dial.util.DialRenderMetrics
import com.pelletra.lib.diy_dial.util.DialRenderMetricsResolver
import com.pelletra.lib.diy_dial.util.DialRenderTransform

/**
 * 编辑器内部预览导出器
 *
 * 读取 `editState.layerPreviews` 中当前已加载好的解码结果，绘制编辑器页面的预览位图。
 */
object DialPreviewExporter {

    /**
     * Opaque grey used only for the fill drawn when no visible background layer has a decoded
     * preview.
     */
    private const val BACKGROUND_FALLBACK_COLOR = 0xFF444444.toInt()

    /**
     * 生成当前编辑状态的预览 Bitmap。
     *
     * 返回空的典型场景：
     * 1. 分辨率宽高不为正数
     * 2. 没有任何可见图层
     * 3. 可见图层都还没有可绘制的解码位图
     */
    fun createPreviewBitmap(editState: DialEditState): Bitmap? {
        val width = editState.resolution.width
        val height = editState.resolution.height
        if (width <= 0 || height <= 0) return null

        // Ascending order means a higher layerZIndex is drawn later and ends up on top; sortedBy
        // is stable, so equal indices keep their list order.
        val visibleLayers = editState.layers.filter { it.layerVisible }.sortedBy { it.layerZIndex }
        // This also holds for an empty list, so a state with no visible layers returns null before
        // any bitmap is allocated.
        if (visibleLayers.none { editState.layerPreviews[it.layerId] != null }) {
            return null
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The host size is the resolution itself, so the metrics describe a preview drawn at the
        // dial's own pixel size.
        val metrics = DialRenderMetricsResolver.resolve(
            hostWidth = width,
            hostHeight = height,
            resolution = editState.resolution
        )

        if (editState.resolution.shape == DialShape.ROUND) {
            // 圆形表盘按内切圆裁切后再绘制。
            canvas.save()
            // The radius uses the shorter side; for example, 454x454 gives radius 227 centred at
            // (227, 227), so the corners are cut away.
            val clipPath = Path().apply {
                addCircle(
                    width / 2f,
                    height / 2f,
                    minOf(width, height) / 2f,
                    Path.Direction.CW
                )
            }
            canvas.clipPath(clipPath)
            drawContent(canvas, editState, visibleLayers, metrics)
            canvas.restore()
        } else {
            // 方形表盘直接完整绘制即可，不需要裁切。
            drawContent(canvas, editState, visibleLayers, metrics)
        }

        return bitmap
    }

    /**
     * 逐层绘制编辑器预览内容。
     *
     * 背景层与普通内容层分别使用独立的变换。
     */
    private fun drawContent(
        canvas: Canvas,
        editState: DialEditState,
        visibleLayers: List<Layer>,
        metrics: DialRenderMetrics
    ) {
        // 没有可用的背景预览时，按背景变换区域绘制一层底色。
        if (!hasBackgroundPreview(editState, visibleLayers)) {
            // The fill covers the resolution's full area, moved and scaled by the background
            // transform, which is the area a full-size background layer would cover.
            val backgroundRect = metrics.background
            canvas.drawRect(
                backgroundRect.offsetX,
                backgroundRect.offsetY,
                backgroundRect.offsetX + editState.resolution.width * backgroundRect.scale,
                backgroundRect.offsetY + editState.resolution.height * backgroundRect.scale,
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = BACKGROUND_FALLBACK_COLOR
                }
            )
        }

        visibleLayers.forEach { layer ->
            val layerBitmap = editState.layerPreviews[layer.layerId] ?: return@forEach
            val drawRect = getLayerDrawRect(layer, layerBitmap)
            val interactionRect = getLayerInteractionRect(layer, drawRect)
            val transform = resolveLayerTransform(layer, metrics)
            // Alpha is clamped to 0..100 and then scaled with integer division: 50 gives 127 and
            // 100 gives 255, and a value of 150 acts as 100.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG).apply {
                // 图层 alpha 采用 0~100 语义，换算为 0~255。
                alpha = layer.layerAlpha.coerceIn(0, 100) * 255 / 100
            }

            // Translate then scale maps design coordinates to canvas pixels, so the rotation, clip
            // and draw that follow are all in design units.
            canvas.save()
            canvas.translate(transform.offsetX, transform.offsetY)
            canvas.scale(transform.scale, transform.scale)
            if (layer.layerZRotate != 0) {
                // Rotation pivots on the draw rectangle's centre, so the image turns in place, and
                // the clip set next turns with it.
                canvas.rotate(layer.layerZRotate.toFloat(), drawRect.centerX(), drawRect.centerY())
            }
            // 裁切矩形位于当前图层变换后的设计稿坐标系中。
            canvas.clipRect(interactionRect)
            // A null source rect draws the whole bitmap stretched into drawRect; the filter flag
            // smooths that scaling.
            canvas.drawBitmap(layerBitmap, null, drawRect, paint)
            canvas.restore()
        }
    }

    /**
     * 根据图层所属区域选择背景或内容变换。
     */
    private fun resolveLayerTransform(
        layer: Layer,
        metrics: DialRenderMetrics
    ): DialRenderTransform {
        // Only background layers use the background transform; every other class, pointers
        // included, uses the content transform.
        return if (layer.layerInnerClass == LayerInnerClass.BACKGROUND.value) {
            metrics.background
        } else {
            metrics.content
        }
    }

    /**
     * True only when some visible background layer already has a decoded preview; when false,
     * drawContent paints the fallback fill.
     */
    private fun hasBackgroundPreview(editState: DialEditState, visibleLayers: List<Layer>): Boolean {
        return visibleLayers.any { layer ->
            layer.layerInnerClass == LayerInnerClass.BACKGROUND.value &&
                editState.layerPreviews[layer.layerId] != null
        }
    }

    /**
     * 计算编辑器预览态下的绘制矩形。
     *
     * 背景层直接使用布局盒子；其余图层根据缩放系数和布局字段计算实际落点。
     */
    private fun getLayerDrawRect(layer: Layer, bitmap: Bitmap): RectF {
        // Background layers ignore the bitmap's aspect ratio and layerScale and stretch to the
        // layout box.
        if (layer.layerInnerClass == LayerInnerClass.BACKGROUND.value) {
            return RectF(
                layer.layerLeftX.toFloat(),
                layer.layerTopY.toFloat(),
                layer.layerLeftX + layer.layerWidth.toFloat(),
                layer.layerTopY + layer.layerHeight.toFloat()
            )
        }

        // layerScale is a percentage floored at 1: 100 gives 1.0, 150 gives 1.5, and 0 or a
        // negative value gives 0.01.
        val scaleFactor = layer.layerScale.coerceAtLeast(1) / 100f

        if (layer.layerInnerClass == LayerInnerClass.TIME_POINTER.value) {
            val pointerExtra = layer.layerInnerExtra as? PointerExtra
            // Pointers fit within 65% of the box's shorter side and keep their aspect ratio. For
            // example, a 454x454 box and a 200x300 bitmap give a target of 295.1 and a base scale
            // of 0.984, which yields a 196.7x295.1 rect before layerScale.
            val targetSize = minOf(layer.layerWidth, layer.layerHeight) * 0.65f
            val baseScale = minOf(targetSize / bitmap.width, targetSize / bitmap.height)
            val finalScale = baseScale * scaleFactor
            val w = bitmap.width * finalScale
            val h = bitmap.height * finalScale
            // The centre comes from PointerExtra offsets added to the layer origin; when the extra
            // is missing or of another type, it falls back to the integer-halved box middle.
            val cx = layer.layerLeftX + (pointerExtra?.centerX ?: (layer.layerWidth / 2))
            val cy = layer.layerTopY + (pointerExtra?.centerY ?: (layer.layerHeight / 2))
            return RectF(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f)
        }

        // Other layers fit inside the box with their aspect ratio kept, then grow or shrink about
        // the box centre. For example, a 100x40 box and a 50x50 bitmap give a base scale of 0.8
        // and a 40x40 rect centred in the box.
        val baseScale = minOf(
            layer.layerWidth.toFloat() / bitmap.width,
            layer.layerHeight.toFloat() / bitmap.height
        )
        val scale = baseScale * scaleFactor
        val drawWidth = bitmap.width * scale
        val drawHeight = bitmap.height * scale
        val centerX = layer.layerLeftX + layer.layerWidth / 2f
        val centerY = layer.layerTopY + layer.layerHeight / 2f
        return RectF(
            centerX - drawWidth / 2f,
            centerY - drawHeight / 2f,
            centerX + drawWidth / 2f,
            centerY + drawHeight / 2f
        )
    }

    /**
     * 返回编辑器交互层采用的裁切区域。
     *
     * 背景层和指针层直接复用绘制矩形；
     * 其余图层回落到布局盒子。
     */
    private fun getLayerInteractionRect(layer: Layer, drawRect: RectF): RectF {
        // For ordinary layers the clip is the layout box, so a layerScale above 100 is cut at the
        // box edges; background and pointer layers clip to their own draw rect.
        return when (layer.layerInnerClass) {
            LayerInnerClass.BACKGROUND.value,
            LayerInnerClass.TIME_POINTER.value -> drawRect
            else -> RectF(
                layer.layerLeftX.toFloat(),
                layer.layerTopY.toFloat(),
                layer.layerLeftX + layer.layerWidth.toFloat(),
                layer.layerTopY + layer.layerHeight.toFloat()
            )
        }
    }
}
