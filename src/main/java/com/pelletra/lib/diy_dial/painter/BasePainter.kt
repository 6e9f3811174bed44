/*
 * Holds the state and canvas helpers that dial layer painters build on: the bound layer, the
 * design-to-screen proportion, render and drag offsets, visibility, and the ambient and iOS-import
 * flags. bindLayer has to run first, because the layer is lateinit and most members read it. A
 * subclass brackets its drawing between applyTransform and restoreTransform and may nest
 * beginFittedContent and endFittedContent inside that pair. getFinalDesignPosition and
 * applyDragToLayer turn pixel drag offsets back into design coordinates.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import com.pelletra.lib.diy_dial.data.DataManager
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.resource.ResourceManager
import kotlin.math.min

/**
 * Painter 基类
 */
abstract class BasePainter(protected val context: Context) {
    /**
     * Reading this before bindLayer throws UninitializedPropertyAccessException, and that reaches
     * layer, layerId, clickBounds and every transform helper.
     */
    private lateinit var _layer: Layer

    /**
     * When true, applyTransform leaves out the layer's own left/top and translates only by the
     * render and drag offsets.
     */
    private var useAbsoluteLayout = false
    /**
     * Multiplier from design units to canvas pixels; for example, layerWidth 100 at proportion 1.5
     * gives scaledWidth 150.
     */
    var proportion: Float = 1f

    /**
     * 请求触发重绘（由具体 Painter 在需要刷新画面时调用）
     */
    var onRequestRedraw: (() -> Unit)? = null

    protected fun requestRedraw() {
        onRequestRedraw?.invoke()
    }

    var isVisible: Boolean = true
        set(value) {
            field = value
        }

    private var _isAmbientMode: Boolean = false

    /**
     * 当前是否为环境模式，由 setAmbientMode() 设置。
     */
    protected val isAmbientMode: Boolean get() = _isAmbientMode

    private var _isImportedFromIosApp: Boolean = false

    /**
     * 表盘是否为 iOS APP 导入模式（designType == 3 或 sourceWatchType == "ios"）。
     * 由 bindDialConfig() 设置。
     * AmPmPainter 等 Painter 在 draw() 中按需判断，
     * 控制图片是否"contain"缩放到容器而非按原始像素绘制。
     */
    protected val isImportedFromIosApp: Boolean get() = _isImportedFromIosApp

    /**
     * 拖拽偏移量（相对于图层原始位置）
     */
    private var dragOffsetX: Float = 0f
    private var dragOffsetY: Float = 0f

    /**
     * 渲染偏移量
     */
    private var renderOffsetX: Float = 0f
    private var renderOffsetY: Float = 0f

    val layer: Layer
        get() = _layer

    val layerId: String
        get() = _layer.layerId

    open fun getRefreshInterval(): Long = 1000L

    open val clickBounds: RectF?
        get() {
            if (!_layer.isClickable()) return null
            // Position is render offset plus design position times proportion plus drag offset;
            // for example, 10 + 40 * 2 + 5 = 95. Layers that are not clickable get null.
            val left = renderOffsetX + (_layer.layerLeftX * proportion) + dragOffsetX
            val top = renderOffsetY + (_layer.layerTopY * proportion) + dragOffsetY
            return RectF(left, top, left + scaledWidth, top + scaledHeight)
        }

    open fun bindLayer(layer: Layer, proportion: Float) {
        _layer = layer
        this.proportion = proportion
        isVisible = layer.layerVisible
        // The hook runs after the layer and proportion are stored, so overrides can already read
        // the layer and scaledWidth. Visibility is reset from the layer on every bind.
        onConfigBound()
    }

    /**
     * 绑定表盘级别配置（设计类型、APP 导入标记等）。
     */
    open fun bindDialConfig(config: DialConfig) {
        // The source type match ignores case, so "iOS" also sets the flag.
        _isImportedFromIosApp = config.designType == 3 || config.sourceWatchType.equals("ios", ignoreCase = true)
    }

    open fun supportsAbsoluteLayout(): Boolean = true

    fun setUseAbsoluteLayout(useAbsolute: Boolean) {
        useAbsoluteLayout = useAbsolute
    }

    protected open fun onConfigBound() = Unit

    fun updateProportion(proportion: Float) {
        this.proportion = proportion
        // The hook runs after the new value is stored. Unlike updateRenderTransform, this leaves
        // the render offsets as they were.
        onProportionChanged()
    }

    protected open fun onProportionChanged() = Unit

    /**
     * 设置渲染缩放比例和偏移量
     */
    fun updateRenderTransform(proportion: Float, offsetX: Float, offsetY: Float) {
        this.proportion = proportion
        this.renderOffsetX = offsetX
        this.renderOffsetY = offsetY
        onProportionChanged()
    }

    protected fun applyTransform(canvas: Canvas) {
        // restoreTransform pops this single save, which undoes the translate, rotate, scale and
        // clip together.
        canvas.save()

        if (!useAbsoluteLayout) {
            val totalOffsetX = renderOffsetX + (_layer.layerLeftX * proportion) + dragOffsetX
            val totalOffsetY = renderOffsetY + (_layer.layerTopY * proportion) + dragOffsetY
            canvas.translate(totalOffsetX, totalOffsetY)
        } else if (renderOffsetX != 0f || renderOffsetY != 0f || dragOffsetX != 0f || dragOffsetY != 0f) {
            val totalOffsetX = renderOffsetX + dragOffsetX
            val totalOffsetY = renderOffsetY + dragOffsetY
            canvas.translate(totalOffsetX, totalOffsetY)
        }

        if (_layer.layerZRotate != 0) {
            // The pivot is a fraction of the scaled layer size; for example, layerWidth 100,
            // proportion 2 and pivotX 0.5 give x 100. The angle is in degrees.
            val pivotX = (_layer.layerWidth * proportion) * _layer.pivotX
            val pivotY = (_layer.layerHeight * proportion) * _layer.pivotY
            canvas.rotate(_layer.layerZRotate.toFloat(), pivotX, pivotY)
        }

        if (_layer.layerScale != 100) {
            // layerScale is a percentage: 150 becomes 1.5, and 100 skips scaling.
            val scale = _layer.layerScale / 100f
            val pivotX = ((_layer.layerWidth * proportion) * _layer.pivotX).toFloat()
            val pivotY = ((_layer.layerHeight * proportion) * _layer.pivotY).toFloat()
            canvas.scale(scale, scale, pivotX, pivotY)
        }

        // The clip is set after rotate and scale, so it is transformed too. With layerScale 150,
        // the visible area also grows by 1.5 around the pivot.
        canvas.clipRect(0f, 0f, scaledWidth, scaledHeight)
    }

    protected fun restoreTransform(canvas: Canvas) {
        canvas.restore()
    }

    protected fun applyAlpha(paint: Paint) {
        // layerAlpha is a 0 to 100 percentage mapped with integer math; for example, 50 gives 127.
        val alpha = (_layer.layerAlpha * 255 / 100)
        paint.alpha = alpha
    }

    protected fun createTintColorFilter(colorString: String?): ColorFilter? {
        // A null or blank string gives no filter, and so does one that Color.parseColor rejects
        // with IllegalArgumentException. SRC_IN keeps each pixel's alpha and replaces its color
        // with the tint.
        if (colorString.isNullOrBlank()) return null
        return try {
            PorterDuffColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_IN)
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    /**
     * Returning false means the click was not handled; subclasses override this to claim clicks.
     */
    open fun handleClick(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * Replaces the offset rather than adding to it. The value is in canvas pixels, and a redraw is
     * requested.
     */
    fun setDragOffset(offsetX: Float, offsetY: Float) {
        dragOffsetX = offsetX
        dragOffsetY = offsetY
        requestRedraw()
    }

    fun getDragOffset(): PointF {
        return PointF(dragOffsetX, dragOffsetY)
    }

    fun getActualPosition(): PointF {
        val left = renderOffsetX + (_layer.layerLeftX * proportion) + dragOffsetX
        val top = renderOffsetY + (_layer.layerTopY * proportion) + dragOffsetY
        return PointF(left, top)
    }

    fun getActualBounds(): RectF {
        val position = getActualPosition()
        return RectF(
            position.x,
            position.y,
            position.x + scaledWidth,
            position.y + scaledHeight
        )
    }

    fun getFinalDesignPosition(): Point {
        // Drag offsets are in pixels, so dividing by proportion gives design units. toInt
        // truncates; for example, 25 px at proportion 2 becomes 12.
        val offsetInDesignX = (dragOffsetX / proportion).toInt()
        val offsetInDesignY = (dragOffsetY / proportion).toInt()

        return Point(
            _layer.layerLeftX + offsetInDesignX,
            _layer.layerTopY + offsetInDesignY
        )
    }

    fun applyDragToLayer(): Layer {
        val finalPos = getFinalDesignPosition()
        // A copy is returned and _layer stays unchanged. Because the offsets are cleared below,
        // this painter shows the old position until the returned layer is passed to bindLayer. No
        // redraw is requested here.
        val updatedLayer = _layer.copy(
            layerLeftX = finalPos.x,
            layerTopY = finalPos.y
        )

        dragOffsetX = 0f
        dragOffsetY = 0f

        return updatedLayer
    }

    fun resetDragOffset() {
        dragOffsetX = 0f
        dragOffsetY = 0f
        requestRedraw()
    }

    fun hitTest(x: Float, y: Float): Boolean {
        // Unlike clickBounds, this does not check isClickable.
        return getActualBounds().contains(x, y)
    }

    abstract fun loadResources(resourceManager: ResourceManager)
    abstract fun draw(canvas: Canvas, paint: Paint, currentTime: Long)
    abstract fun releaseResources()

    open fun refreshData(dataManager: DataManager) {
    }

    open fun hasActiveAnimation(): Boolean = false

    open fun setAmbientMode(ambient: Boolean) {
        // Overrides need to call super for isAmbientMode to change.
        _isAmbientMode = ambient
    }

    protected val scaledWidth: Float
        get() = _layer.layerWidth * proportion

    protected val scaledHeight: Float
        get() = _layer.layerHeight * proportion

    /**
     * 计算 fitScale：将内容按最小缩放值放入容器，保持原始纵横比，不裁剪。
     * 没有透明填充。
     *
     * @param targetWidth 容器宽度
     * @param targetHeight 容器高度
     * @param contentWidth 内容宽度
     * @param contentHeight 内容高度
     * @param allowUpscale 是否允许放大（true=最大值，false=最大值为1）
     */
    protected fun computeFitScale(
        targetWidth: Float, targetHeight: Float,
        contentWidth: Float, contentHeight: Float,
        allowUpscale: Boolean = true
    ): Float {
        // Any non-positive size returns 1, meaning no scaling.
        if (targetWidth <= 0 || targetHeight <= 0 || contentWidth <= 0 || contentHeight <= 0) return 1f
        // The smaller ratio keeps all of the content inside the target. For example, target 100x50
        // with content 200x40 gives min(0.5, 1.25) = 0.5. With allowUpscale false, a 4x fit is
        // capped at 1.
        var scale = min(targetWidth / contentWidth, targetHeight / contentHeight)
        if (!allowUpscale) scale = scale.coerceAtMost(1f)
        if (scale.isInfinite() || scale.isNaN() || scale <= 0) scale = 1f
        return scale
    }

    /**
     * 开始 fitScaled 绘制：计算 fitScale + alignOffset，执行 canvas.save/translate/scale。
     * 调用者随后绘制内容，完成后调用 endFittedContent() 恢复。
     *
     * @param canvas 画布
     * @param targetWidth 容器宽度
     * @param targetHeight 容器高度
     * @param contentWidth 内容宽度
     * @param contentHeight 内容高度
     * @param alignX 水平对齐比例（0=居左, 0.5=居中, 1=居右）
     * @param alignY 垂直对齐比例（0=居上, 0.5=居中, 1=居下）
     * @param allowUpscale 是否允许放大
     */
    protected fun beginFittedContent(
        canvas: Canvas,
        targetWidth: Float, targetHeight: Float,
        contentWidth: Float, contentHeight: Float,
        alignX: Float = 0f, alignY: Float = 0f,
        allowUpscale: Boolean = true
    ): Float {
        val fitScale = computeFitScale(targetWidth, targetHeight, contentWidth, contentHeight, allowUpscale)
        // The offset is the leftover space times the align fraction. For example, height 50 minus
        // 40 * 0.5 leaves 30, and times alignY 0.5 gives dy 15. Clamping at 0 stops content larger
        // than the target from shifting backwards.
        val dx = (targetWidth - contentWidth * fitScale).coerceAtLeast(0f) * alignX
        val dy = (targetHeight - contentHeight * fitScale).coerceAtLeast(0f) * alignY

        // This save nests inside the one from applyTransform, so endFittedContent has to run
        // before restoreTransform.
        canvas.save()
        canvas.translate(dx, dy)
        canvas.scale(fitScale, fitScale)
        return fitScale
    }

    /**
     * 用当前图层尺寸作为容器的快捷方式
     */
    protected fun beginLayerFittedContent(
        canvas: Canvas,
        contentWidth: Float, contentHeight: Float,
        alignX: Float = 0f, alignY: Float = 0f,
        allowUpscale: Boolean = true
    ): Float = beginFittedContent(canvas, scaledWidth, scaledHeight, contentWidth, contentHeight, alignX, alignY, allowUpscale)

    /**
     * 结束 fitScaled 绘制
     */
    protected fun endFittedContent(canvas: Canvas) {
        canvas.restore()
    }

    /**
     * Unknown align strings center on both axes. "topCenter" centers horizontally and "middleLeft"
     * centers vertically. For example, layer width 100, content 40 and "topRight" give (60, 0).
     * Content larger than the layer yields negative offsets.
     */
    protected fun calculateAlignOffset(contentWidth: Float, contentHeight: Float, align: String): PointF {
        // 水平对齐
        val offsetX = when (align) {
            "topRight", "bottomRight", "middleRight" -> scaledWidth - contentWidth
            "bottomLeft", "topLeft", "middleLeft" -> 0f
            else -> (scaledWidth - contentWidth) / 2
        }
        
        // 垂直对齐
        val offsetY = when (align) {
            "bottomLeft", "bottomRight", "bottomCenter" -> scaledHeight - contentHeight
            "topLeft", "topRight", "topCenter" -> 0f
            else -> (scaledHeight - contentHeight) / 2
        }
        
        return PointF(offsetX, offsetY)
    }
}
