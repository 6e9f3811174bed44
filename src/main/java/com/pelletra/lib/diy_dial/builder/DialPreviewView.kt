/*
 * Draws an editable dial preview and lets the user select, drag and rotate its layers by touch.
 * Layer positions are in the design units of state.resolution. Each draw recomputes a background
 * transform and a content transform, each mapping design units to view pixels as offset plus value
 * times scale, and touch handling reverses that mapping. A drag is measured from the gesture
 * start, clamped to the rounded safe area, walked back to avoid other layers, and written into
 * state.layers as a copied Layer on every move. A rotation lives in editingRotations until touch
 * up commits it. Hit testing and the selection box use each preview bitmap's opaque pixel bounds,
 * cached per layer id.
 */
package com.pelletra.lib.diy_dial.builder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.graphics.toColorInt
import androidx.core.graphics.withClip
import androidx.core.graphics.withSave

import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.lib.diy_dial.util.DialRenderMetricsResolver
import com.pelletra.lib.diy_dial.util.DialRenderTransform

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Holds selection and gesture state itself, but edits the layer list of whichever DialEditState it
 * was given in place, replacing entries with copies.
 */
class DialPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val EDGE_SNAP_THRESHOLD = 15
        private const val EDGE_MARGIN = 5
        /**
         * Spacing in design units that must stay between blocking layers; rectsOverlap treats
         * rectangles closer than this as overlapping.
         */
        private const val ELEMENT_GAP = 2
        /**
         * Pixels with alpha at or below this value on the 0–255 scale count as transparent in
         * findOpaqueBounds, so faint edge pixels do not widen the hit area.
         */
        private const val OPAQUE_ALPHA_THRESHOLD = 12
        /**
         * Outset in design units added around the opaque bounds before they are cut back to the
         * layer's clip rect.
         */
        private const val INTERACTION_PADDING = 1f
    }

    /**
     * Every callback has an empty default, so listeners override only what they need. onLayerMoved
     * fires on every move event and onLayerMoveFinished on release; onLayerRotated receives the
     * in-progress angle while the layer still carries its old layerZRotate.
     */
    interface OnEditListener {
        fun onLayerSelected(layer: Layer) {}
        fun onLayerMoved(layer: Layer) {}
        fun onLayerMoveFinished(layer: Layer) {}
        fun onLayerRotated(layer: Layer, currentRotation: Float) {}
        fun onLayerRotateFinished(layer: Layer) {}
        fun onLayerAdded(layer: Layer) {}
        fun onSelectionCleared() {}
        fun onLayerDeleted(layer: Layer) {}
    }

    /**
     * Chosen on ACTION_DOWN, it decides how ACTION_MOVE is routed, and handleTouchUp sets it back
     * to NONE.
     */
    private enum class EditOperation {
        NONE, DRAG, ROTATE
    }

    /**
     * Scratch paint shared by the background fallback and the rotate icon, which reset it first;
     * drawLayer draws bitmaps with it in whatever state it was last left.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clipPath = Path()
    private var previewScale = 1f
    /**
     * Background layers are placed with backgroundTransform and all other layers with
     * contentTransform; updateClipPath replaces both from DialRenderMetricsResolver.
     */
    private var backgroundTransform = DialRenderTransform()
    private var contentTransform = DialRenderTransform()

    private var offsetX = 0f
    private var offsetY = 0f

    /**
     * The layer list inside this state is mutated directly by drag, rotate, delete and clamping.
     */
    private var editState: DialEditState? = null

    /**
     * The cache is cleared because layer ids in the new state may refer to different bitmaps.
     * Clamping runs at once and can change positions in the caller's state; it needs only design
     * units, so no layout is required yet.
     */
    fun setEditState(state: DialEditState) {
        editState = state
        previewOpaqueBoundsCache.clear()
        clampExistingLayersToSafeArea(state)
        invalidate()
    }

    fun getEditState(): DialEditState? = editState

    /**
     * When false, touches go to the base View and no selection box is drawn, but the current
     * selection is kept.
     */
    var isEditMode: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Gates both drawing the rotate handle and hit testing it on touch down.
     */
    var isRotateEnabled: Boolean = true
    private var editListener: OnEditListener? = null

    // 当前选中的图层ID
    private var selectedLayerId: String? = null

    // 编辑操作状态
    private var currentOperation: EditOperation = EditOperation.NONE

    // 按下时的坐标和状态
    private var dragStartX = 0f
    private var dragStartY = 0f
    /**
     * elementStartX and elementStartY are the layer's design-unit position when the drag began,
     * while dragStartX/Y are view pixels; moves add the scaled finger delta to this fixed origin.
     */
    private var elementStartX = 0
    private var elementStartY = 0
    /**
     * Finger angle in degrees around the layer center at touch down, in view coordinates where y
     * grows downward, so angles grow clockwise.
     */
    private var rotateStartAngle = 0f
    /**
     * The angle the layer had when the rotation began, taken from editingRotations if a rotation
     * was still pending.
     */
    private var elementStartRotation = 0f

    // 实时旋转角度（编辑中）
    private val editingRotations = mutableMapOf<String, Float>()
    /**
     * Opaque pixel bounds per layer id, reused while the bitmap's generation id and size stay the
     * same.
     */
    private val previewOpaqueBoundsCache = mutableMapOf<String, PreviewOpaqueBoundsCache>()

    // 画笔
    private val selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#2196F3".toColorInt()
        style = Paint.Style.STROKE
        strokeWidth = 3f
        // Dash pattern of 10 pixels on and 5 off for the selection outline.
        pathEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
    }

    private val selectionFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#332196F3".toColorInt()
        style = Paint.Style.FILL
    }

    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#2196F3".toColorInt()
        style = Paint.Style.FILL
    }

    private val rotateHandlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#4CAF50".toColorInt()
        style = Paint.Style.FILL
    }

    private val rotateLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = "#4CAF50".toColorInt()
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    // 旋转手柄距离
    private val rotateHandleDistance = 40f

    fun setOnEditListener(listener: OnEditListener) {
        editListener = listener
    }

    /**
     * Only draggable layers are clamped; background and time pointer layers keep their stored
     * positions. An entry is replaced only when its position actually changes, so unchanged layers
     * keep their object identity.
     */
    private fun clampExistingLayersToSafeArea(state: DialEditState) {
        if (state.layers.isEmpty()) return

        state.layers.forEachIndexed { index, layer ->
            if (!isDraggableLayer(layer)) return@forEachIndexed
            val (clampedX, clampedY) = clampLayerPosition(
                layer = layer,
                state = state,
                proposedX = layer.layerLeftX,
                proposedY = layer.layerTopY
            )
            // Each clampLayerPosition call gets the unmodified layer, so a layer that already sits
            // in the safe area stays untouched.
            if (clampedX != layer.layerLeftX || clampedY != layer.layerTopY) {
                state.layers[index] = layer.copy(
                    layerLeftX = clampedX,
                    layerTopY = clampedY
                )
            }
        }
    }

    /**
     * Call after changing layers from outside so new positions are clamped before the next draw.
     */
    fun refresh() {
        editState?.let(::clampExistingLayersToSafeArea)
        invalidate()
    }

    fun getSelectedLayer(): Layer? {
        val id = selectedLayerId ?: return null
        return editState?.findLayerById(id)
    }

    /**
     * The id is stored even if no layer has it; the listener is told only when the layer is found.
     */
    fun selectLayer(layerId: String) {
        selectedLayerId = layerId
        editState?.findLayerById(layerId)?.let {
            editListener?.onLayerSelected(it)
        }
        invalidate()
    }

    /**
     * Notifies the listener even when nothing was selected.
     */
    fun clearSelection() {
        selectedLayerId = null
        editListener?.onSelectionCleared()
        invalidate()
    }

    /**
     * Returns false if there is no state, no selection, or the selected id is no longer in the
     * list; the removed layer's cache entry is left in place.
     */
    fun deleteSelectedLayer(): Boolean {
        val state = editState ?: return false
        val layerId = selectedLayerId ?: return false
        val layerIndex = state.layers.indexOfFirst { it.layerId == layerId }
        if (layerIndex < 0) return false

        // Only the first layer with the selected id is removed.
        val layer = state.layers.removeAt(layerIndex)
        selectedLayerId = null
        editListener?.onLayerDeleted(layer)
        invalidate()
        return true
    }

    /**
     * Commits an angle directly, bypassing the gesture, and drops any in-progress rotation for
     * that layer so the committed value is drawn.
     */
    fun setSelectedRotation(rotation: Float) {
        val state = editState ?: return
        val layerId = selectedLayerId ?: return
        val layerIndex = state.layers.indexOfFirst { it.layerId == layerId }
        if (layerIndex < 0) return
        val layer = state.layers[layerIndex]
        // The stored rotation is an integer, so 44.6 is saved as 45.
        state.layers[layerIndex] = layer.copy(layerZRotate = rotation.roundToInt())
        editingRotations.remove(layerId)
        editListener?.onLayerRotateFinished(state.layers[layerIndex])
        invalidate()
    }

    fun resetSelectedRotation() {
        setSelectedRotation(0f)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
    }

    /**
     * The clip is built in view pixels from the background transform only, so content layers
     * outside the background's area are cut even if contentTransform differs.
     */
    private fun updateClipPath() {
        val state = editState ?: return
        val layout = DialRenderMetricsResolver.resolve(width, height, state.resolution)
        backgroundTransform = layout.background
        contentTransform = layout.content
        previewScale = backgroundTransform.scale
        offsetX = backgroundTransform.offsetX
        offsetY = backgroundTransform.offsetY

        clipPath.reset()
        // A round dial clips to a circle of half the shorter side, centered on the design area.
        // For a 466×466 design at scale 2 with offset (10, 20), the center is (476, 486) and the
        // radius 466.
        if (state.resolution.shape == DialShape.ROUND) {
            clipPath.addCircle(
                backgroundTransform.offsetX + state.resolution.width * backgroundTransform.scale / 2f,
                backgroundTransform.offsetY + state.resolution.height * backgroundTransform.scale / 2f,
                minOf(state.resolution.width, state.resolution.height) * backgroundTransform.scale / 2f,
                Path.Direction.CW
            )
        } else {
            clipPath.addRect(
                backgroundTransform.offsetX,
                backgroundTransform.offsetY,
                backgroundTransform.offsetX + state.resolution.width * backgroundTransform.scale,
                backgroundTransform.offsetY + state.resolution.height * backgroundTransform.scale,
                Path.Direction.CW
            )
        }
    }

    /**
     * The selection box is drawn after the clip is restored, so its handles stay visible past the
     * dial edge.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val state = editState ?: return
        // Recomputed every frame so transforms follow size changes and any change to
        // state.resolution without a new state.
        updateClipPath()

        canvas.withClip(clipPath) {
            drawBackgroundFallbackIfNeeded(this, state)

            // sortedBy is stable, so layers with equal z index draw in list order, later ones on
            // top.
            state.layers.sortedBy { it.layerZIndex }.forEach { layer ->
                if (layer.layerVisible) {
                    drawLayer(this, layer, state)
                }
            }
        }

        if (isEditMode && selectedLayerId != null) {
            drawSelectionBox(canvas)
        }
    }

    /**
     * Layers whose inner class matches BACKGROUND use the background transform; every other class,
     * pointers included, uses the content transform.
     */
    private fun resolveLayerTransform(layer: Layer): DialRenderTransform {
        return if (layer.layerInnerClass == LayerInnerClass.BACKGROUND.value) {
            backgroundTransform
        } else {
            contentTransform
        }
    }

    /**
     * Draws a dark gray design-area rectangle only when no background layer has a preview bitmap,
     * whether or not that layer is visible.
     */
    private fun drawBackgroundFallbackIfNeeded(canvas: Canvas, state: DialEditState) {
        if (state.layers.any { it.layerInnerClass == LayerInnerClass.BACKGROUND.value && state.layerPreviews[it.layerId] != null }) {
            return
        }
        paint.reset()
        paint.isAntiAlias = true
        paint.color = Color.DKGRAY
        canvas.drawRect(
            backgroundTransform.offsetX,
            backgroundTransform.offsetY,
            backgroundTransform.offsetX + state.resolution.width * backgroundTransform.scale,
            backgroundTransform.offsetY + state.resolution.height * backgroundTransform.scale,
            paint
        )
    }

    /**
     * Layers without a preview bitmap are skipped entirely.
     */
    private fun drawLayer(canvas: Canvas, layer: Layer, state: DialEditState) {
        val bitmap = state.layerPreviews[layer.layerId] ?: return
        val transform = resolveLayerTransform(layer)
        // After translate and then scale, drawing is in design units while the offset stays in
        // view pixels.
        canvas.withSave {
            translate(transform.offsetX, transform.offsetY)
            scale(transform.scale, transform.scale)

            // A pending gesture angle overrides the stored one, so the layer turns live before
            // anything is committed.
            val currentRotation = editingRotations[layer.layerId] ?: layer.layerZRotate.toFloat()
            val drawRect = getLayerDrawRect(layer, state)
            val clipRect = getLayerClipRect(layer, state)
            // Rotation is about the draw rect's center; the clip is applied after it, so the clip
            // turns with the bitmap.
            if (currentRotation != 0f) {
                rotate(currentRotation, drawRect.centerX(), drawRect.centerY())
            }
            // For ordinary layers this cuts bitmaps enlarged by layerScale at the layer box; for
            // background and pointers the clip equals the draw rect.
            clipRect(clipRect)
            drawBitmap(bitmap, null, drawRect, paint)
        }
    }

    /**
     * Works in view pixels rather than design units, so stroke widths, handle radii and the 40
     * pixel handle distance stay the same at any preview scale. The box outlines the interaction
     * rect, the opaque area, not the full layer box.
     */
    private fun drawSelectionBox(canvas: Canvas) {
        val state = editState ?: return
        val layerId = selectedLayerId ?: return
        val layer = state.findLayerById(layerId) ?: return
        val currentRotation = editingRotations[layer.layerId] ?: layer.layerZRotate.toFloat()
        val bounds = getLayerInteractionRect(layer, state)
        val transform = resolveLayerTransform(layer)

        // Design-unit center mapped to view pixels with the same transform used to draw the layer.
        val centerX = transform.offsetX + bounds.centerX() * transform.scale
        val centerY = transform.offsetY + bounds.centerY() * transform.scale
        val scaledWidth = bounds.width() * transform.scale
        val scaledHeight = bounds.height() * transform.scale

        // 保存画布状态,用于绘制旋转后的选择框
        canvas.save()
        // Rotating the canvas about the box center tilts the box, corner handles and rotate handle
        // together to the layer's current angle.
        canvas.rotate(currentRotation, centerX, centerY)

        // 绘制选择框
        val left = centerX - scaledWidth / 2
        val top = centerY - scaledHeight / 2
        val right = centerX + scaledWidth / 2
        val bottom = centerY + scaledHeight / 2

        canvas.drawRect(left, top, right, bottom, selectionFillPaint)
        canvas.drawRect(left, top, right, bottom, selectionPaint)

        // 绘制四角手柄
        val handleRadius = 8f
        canvas.drawCircle(left, top, handleRadius, handlePaint)
        canvas.drawCircle(right, top, handleRadius, handlePaint)
        canvas.drawCircle(left, bottom, handleRadius, handlePaint)
        canvas.drawCircle(right, bottom, handleRadius, handlePaint)

        // 绘制旋转手柄
        if (isRotateEnabled) {
            // The handle sits above the box's top edge in the rotated frame;
            // getRotateHandlePosition repeats this placement for hit testing.
            val rotateHandleY = top - rotateHandleDistance

            // 连接线
            canvas.drawLine(centerX, top, centerX, rotateHandleY, rotateLinePaint)

            // 旋转手柄圆点
            canvas.drawCircle(centerX, rotateHandleY, 12f, rotateHandlePaint)

            // 旋转图标
            paint.reset()
            paint.isAntiAlias = true
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2f
            val iconRect = RectF(
                centerX - 6f, rotateHandleY - 6f,
                centerX + 6f, rotateHandleY + 6f
            )
            // A 270 degree arc starting at -45 degrees, leaving a quarter-circle gap as the icon.
            canvas.drawArc(iconRect, -45f, 270f, false, paint)
        }

        canvas.restore()
    }

    // 获取旋转手柄位置(考虑旋转)
    private fun getRotateHandlePosition(): PointF? {
        val state = editState ?: return null
        val layerId = selectedLayerId ?: return null
        val layer = state.findLayerById(layerId) ?: return null

        val currentRotation = editingRotations[layer.layerId] ?: layer.layerZRotate.toFloat()
        val bounds = getLayerInteractionRect(layer, state)
        val transform = resolveLayerTransform(layer)
        val centerX = transform.offsetX + bounds.centerX() * transform.scale
        val centerY = transform.offsetY + bounds.centerY() * transform.scale
        val top = centerY - bounds.height() * transform.scale / 2

        // 计算未旋转时的旋转手柄位置
        val handleX = centerX
        val handleY = top - rotateHandleDistance

        // 应用旋转变换
        val radians = Math.toRadians(currentRotation.toDouble())
        val cos = cos(radians).toFloat()
        val sin = sin(radians).toFloat()

        val dx = handleX - centerX
        val dy = handleY - centerY

        val rotatedX = dx * cos - dy * sin + centerX
        val rotatedY = dx * sin + dy * cos + centerY

        return PointF(rotatedX, rotatedY)
    }

    // 检查是否点击旋转手柄(考虑旋转)
    private fun isOnRotateHandle(x: Float, y: Float): Boolean {
        val rotatePos = getRotateHandlePosition() ?: return false
        // Hit radius of 20 pixels, larger than the 12 pixel dot drawn, to make the handle easier
        // to grab.
        val distance = sqrt((x - rotatePos.x).toDouble().pow(2.0) + (y - rotatePos.y).toDouble().pow(2.0))
        return distance <= 20f
    }

    /**
     * ACTION_DOWN is always consumed, which keeps later MOVE and UP events coming to this view;
     * moves with no active operation fall through to the base View.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (!isEditMode) {
            return super.onTouchEvent(event)
        }

        val touchX = event.x
        val touchY = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                return handleTouchDown(touchX, touchY)
            }

            MotionEvent.ACTION_MOVE -> {
                return when (currentOperation) {
                    EditOperation.DRAG -> {
                        handleDragMove(touchX, touchY)
                        true
                    }

                    EditOperation.ROTATE -> {
                        handleRotateMove(touchX, touchY)
                        true
                    }

                    else -> super.onTouchEvent(event)
                }
            }

            // CANCEL is handled like UP, so an interrupted rotation is still committed and an
            // interrupted drag keeps its last position.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (currentOperation != EditOperation.NONE) {
                    handleTouchUp()
                    return true
                }
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * Priority is the rotate handle, then the already selected layer even if another layer lies
     * above it, then the topmost draggable layer under the finger, and finally clearing the
     * selection.
     */
    private fun handleTouchDown(x: Float, y: Float): Boolean {
        val state = editState ?: return true

        // 检查是否点击旋转手柄
        if (isRotateEnabled && selectedLayerId != null && isOnRotateHandle(x, y)) {
            // 进入旋转模式
            val layerId = selectedLayerId!!
            val layer = state.findLayerById(layerId) ?: return true

            currentOperation = EditOperation.ROTATE
            val bounds = getLayerInteractionRect(layer, state)
            val transform = resolveLayerTransform(layer)
            val centerX = transform.offsetX + bounds.centerX() * transform.scale
            val centerY = transform.offsetY + bounds.centerY() * transform.scale
            // atan2 in degrees gives -180 to 180; later angles are measured against this start, so
            // grabbing the handle itself does not turn the layer.
            rotateStartAngle = Math.toDegrees(
                atan2(
                    (y - centerY).toDouble(),
                    (x - centerX).toDouble()
                )
            ).toFloat()
            elementStartRotation = editingRotations[layer.layerId] ?: layer.layerZRotate.toFloat()

            return true
        }

        // 再检查是否选中当前图层并在其中触摸
        if (selectedLayerId != null) {
            // A selected layer that is not draggable, selected through selectLayer, still absorbs
            // the touch but starts no drag; touching the selected layer does not call
            // onLayerSelected again.
            val selectedLayer = state.findLayerById(selectedLayerId!!)
            if (selectedLayer != null && layerContainsPoint(selectedLayer, x, y)) {
                if (isDraggableLayer(selectedLayer)) {
                    currentOperation = EditOperation.DRAG
                    dragStartX = x
                    dragStartY = y
                    elementStartX = selectedLayer.layerLeftX
                    elementStartY = selectedLayer.layerTopY
                }
                return true
            }
        }

        // 检查是否点击图层
        val clickedLayer = state.layers
            .filter { it.layerVisible && isDraggableLayer(it) }
            .sortedByDescending { it.layerZIndex }
            .firstOrNull { layer -> layerContainsPoint(layer, x, y) }

        // Hidden and non-draggable layers were excluded and candidates tried from highest z index
        // down, so the topmost hit layer wins.
        if (clickedLayer != null) {
            selectedLayerId = clickedLayer.layerId
            if (isDraggableLayer(clickedLayer)) {
                currentOperation = EditOperation.DRAG
                dragStartX = x
                dragStartY = y
                elementStartX = clickedLayer.layerLeftX
                elementStartY = clickedLayer.layerTopY
            }
            editListener?.onLayerSelected(clickedLayer)
            invalidate()
            return true
        }

        // A tap on empty space clears the selection and notifies the listener only if something
        // was selected.
        if (selectedLayerId != null) {
            selectedLayerId = null
            editListener?.onSelectionCleared()
            invalidate()
        }
        return true
    }

    /**
     * Background and time pointer layers can never be dragged or picked by tapping.
     */
    private fun isDraggableLayer(layer: Layer): Boolean {
        return layer.layerInnerClass != LayerInnerClass.BACKGROUND.value &&
            layer.layerInnerClass != LayerInnerClass.TIME_POINTER.value
    }

    private fun isPointerTimeLayer(layer: Layer): Boolean {
        return layer.layerInnerClass == LayerInnerClass.TIME_POINTER.value
    }

    // 检查图层是否包含某个点(考虑旋转)
    private fun layerContainsPoint(layer: Layer, px: Float, py: Float): Boolean {
        // Maps the view point into design units, then rotates it back by the layer's angle about
        // the interaction rect center, so the test runs against the unrotated rect.
        val transform = resolveLayerTransform(layer)
        // A zero scale would divide by zero, so nothing is hit.
        if (transform.scale == 0f) return false
        val localX = (px - transform.offsetX) / transform.scale
        val localY = (py - transform.offsetY) / transform.scale

        val state = editState ?: return false
        val bounds = getLayerInteractionRect(layer, state)
        val centerX = bounds.centerX()
        val centerY = bounds.centerY()

        // Uses the pending gesture angle when present, so hit testing matches what is drawn.
        val rotation = editingRotations[layer.layerId] ?: layer.layerZRotate.toFloat()

        // 如果没有旋转,直接判断
        if (rotation == 0f) {
            return localX >= bounds.left && localX <= bounds.right &&
                localY >= bounds.top && localY <= bounds.bottom
        }

        // 将点坐标反向旋转
        val radians = Math.toRadians(-rotation.toDouble())
        val cos = cos(radians).toFloat()
        val sin = sin(radians).toFloat()

        val dx = localX - centerX
        val dy = localY - centerY

        val rotatedX = dx * cos - dy * sin + centerX
        val rotatedY = dx * sin + dy * cos + centerY

        return rotatedX >= bounds.left && rotatedX <= bounds.right &&
            rotatedY >= bounds.top && rotatedY <= bounds.bottom
    }

    /**
     * Runs for every move event during a drag.
     */
    private fun handleDragMove(x: Float, y: Float) {
        val state = editState ?: return
        val layerId = selectedLayerId ?: return
        val layerIndex = state.layers.indexOfFirst { it.layerId == layerId }
        if (layerIndex < 0) return

        val layer = state.layers[layerIndex]
        val transform = resolveLayerTransform(layer)
        if (transform.scale == 0f) return
        // The delta is measured from the gesture start, so rounding never adds up across events;
        // toInt truncates toward zero, so 5 pixels at scale 2 becomes 2 design units.
        val deltaX = ((x - dragStartX) / transform.scale).toInt()
        val deltaY = ((y - dragStartY) / transform.scale).toInt()

        // 计算新位置
        val newLeftX = elementStartX + deltaX
        val newTopY = elementStartY + deltaY

        // 边界约束
        val (constrainedX, constrainedY) = clampLayerPosition(
            layer = layer,
            state = state,
            proposedX = newLeftX,
            proposedY = newTopY
        )
        var finalX = constrainedX
        var finalY = constrainedY

        // The overlap walk starts from the layer's current stored position, the last accepted one,
        // not from the drag origin, so the layer slides until it meets an obstacle.
        val shouldResolveOverlap = shouldResolveOverlaps(layer)
        if (shouldResolveOverlap) {
            val (resolvedX, resolvedY) = constrainToNonOverlappingPosition(
                movingLayer = layer,
                state = state,
                startLeftX = layer.layerLeftX,
                startTopY = layer.layerTopY,
                targetLeftX = finalX,
                targetTopY = finalY
            )
            finalX = resolvedX
            finalY = resolvedY
        }

        // Written into the list on every move, so findLayerById and redraws see the new position
        // right away.
        state.layers[layerIndex] = layer.copy(
            layerLeftX = finalX,
            layerTopY = finalY
        )

        // Fires even when clamping or blocking leaves the position unchanged.
        editListener?.onLayerMoved(state.layers[layerIndex])
        invalidate()
    }

    private fun resolveOverlaps(x: Int, y: Int, layer: Layer, state: DialEditState): Pair<Int, Int> {
        var adjustedX = x
        var adjustedY = y
        var attempts = 0
        val maxAttempts = 3

        while (attempts < maxAttempts) {
            attempts++
            var hasOverlap = false

            for (otherLayer in state.layers) {
                if (otherLayer.layerId == layer.layerId) continue
                if (!shouldPreventOverlap(layer, otherLayer)) continue

                val rect1 = getLayerInteractionRect(layer, state, adjustedX, adjustedY)
                val rect2 = getLayerInteractionRect(otherLayer, state)

                val leftOverlap = (rect2.right + ELEMENT_GAP) - rect1.left
                val rightOverlap = rect1.right - (rect2.left - ELEMENT_GAP)
                val topOverlap = (rect2.bottom + ELEMENT_GAP) - rect1.top
                val bottomOverlap = rect1.bottom - (rect2.top - ELEMENT_GAP)

                if (leftOverlap > 0 && rightOverlap > 0 && topOverlap > 0 && bottomOverlap > 0) {
                    hasOverlap = true
                    val minOverlap =
                        minOf(leftOverlap, rightOverlap, topOverlap, bottomOverlap)

                    when (minOverlap) {
                        leftOverlap -> adjustedX += leftOverlap.roundToInt()
                        rightOverlap -> adjustedX -= rightOverlap.roundToInt()
                        topOverlap -> adjustedY += topOverlap.roundToInt()
                        bottomOverlap -> adjustedY -= bottomOverlap.roundToInt()
                    }
                }
            }

            if (!hasOverlap) break
        }

        return adjustedX to adjustedY
    }

    /**
     * Same class test as isDraggableLayer: only layers that are neither background nor time
     * pointer are kept apart.
     */
    private fun shouldResolveOverlaps(layer: Layer): Boolean {
        return layer.layerInnerClass != LayerInnerClass.BACKGROUND.value &&
            !isPointerTimeLayer(layer)
    }

    /**
     * Background, time pointer and hidden layers never block, and a moving layer of a
     * non-resolving class is never blocked.
     */
    private fun shouldPreventOverlap(movingLayer: Layer, otherLayer: Layer): Boolean {
        if (otherLayer.layerInnerClass == LayerInnerClass.BACKGROUND.value) return false
        if (isPointerTimeLayer(otherLayer)) return false
        if (!otherLayer.layerVisible) return false
        return shouldResolveOverlaps(movingLayer)
    }

    /**
     * Walks from start to target one design unit at a time along the larger axis and keeps the
     * last free position before the first blocked one. From (100, 50) to (110, 54), steps is 10,
     * so the first candidate is (101, 50). If no candidate is free, the start is returned.
     */
    private fun constrainToNonOverlappingPosition(
        movingLayer: Layer,
        state: DialEditState,
        startLeftX: Int,
        startTopY: Int,
        targetLeftX: Int,
        targetTopY: Int
    ): Pair<Int, Int> {
        if (startLeftX == targetLeftX && startTopY == targetTopY) {
            return startLeftX to startTopY
        }
        if (!hasBlockingOverlap(movingLayer, state, targetLeftX, targetTopY)) {
            return targetLeftX to targetTopY
        }

        val deltaX = targetLeftX - startLeftX
        val deltaY = targetTopY - startTopY
        // The early return above means the deltas are not both zero here; the floor of 1 keeps the
        // division safe anyway.
        val steps = max(abs(deltaX), abs(deltaY)).coerceAtLeast(1)

        var resolvedLeftX = startLeftX
        var resolvedTopY = startTopY
        // If the start already overlaps something, the walk keeps going until it reaches a free
        // candidate instead of stopping at the first blocked one.
        var foundPosition = !hasBlockingOverlap(movingLayer, state, startLeftX, startTopY)

        // The last step uses progress 1.0 and so tests the target itself.
        for (step in 1..steps) {
            val progress = step.toFloat() / steps.toFloat()
            val candidateLeftX = (startLeftX + deltaX * progress).roundToInt()
            val candidateTopY = (startTopY + deltaY * progress).roundToInt()
            if (!hasBlockingOverlap(movingLayer, state, candidateLeftX, candidateTopY)) {
                resolvedLeftX = candidateLeftX
                resolvedTopY = candidateTopY
                foundPosition = true
            } else if (foundPosition) {
                break
            }
        }

        return if (foundPosition) {
            resolvedLeftX to resolvedTopY
        } else {
            startLeftX to startTopY
        }
    }

    /**
     * Tests the moving layer's interaction rect at the candidate position against every other
     * blocking layer at its stored position.
     */
    private fun hasBlockingOverlap(
        movingLayer: Layer,
        state: DialEditState,
        candidateLeftX: Int,
        candidateTopY: Int
    ): Boolean {
        val movingRect = getLayerInteractionRect(movingLayer, state, candidateLeftX, candidateTopY)
        return state.layers.any { otherLayer ->
            otherLayer.layerId != movingLayer.layerId &&
                shouldPreventOverlap(movingLayer, otherLayer) &&
                rectsOverlap(movingRect, getLayerInteractionRect(otherLayer, state))
        }
    }

    /**
     * The comparisons are strict, so a gap of exactly ELEMENT_GAP is allowed: with first.left = 10
     * and second.right = 8, 10 < 10 is false and there is no overlap.
     */
    private fun rectsOverlap(first: RectF, second: RectF): Boolean {
        return first.left < second.right + ELEMENT_GAP &&
            first.right > second.left - ELEMENT_GAP &&
            first.top < second.bottom + ELEMENT_GAP &&
            first.bottom > second.top - ELEMENT_GAP
    }

    /**
     * Background and time pointer layers are clipped to their own draw rect, so in effect they are
     * not clipped further; other layers are clipped to their declared box at the given position.
     */
    private fun getLayerClipRect(
        layer: Layer,
        state: DialEditState,
        layerLeftX: Int = layer.layerLeftX,
        layerTopY: Int = layer.layerTopY
    ): RectF {
        return when (layer.layerInnerClass) {
            LayerInnerClass.BACKGROUND.value,
            LayerInnerClass.TIME_POINTER.value -> getLayerDrawRect(layer, state, layerLeftX, layerTopY)
            else -> RectF(
                layerLeftX.toFloat(),
                layerTopY.toFloat(),
                (layerLeftX + layer.layerWidth).toFloat(),
                (layerTopY + layer.layerHeight).toFloat()
            )
        }
    }

    /**
     * A cache hit needs the same generation id and the same size, so a reused or redrawn bitmap is
     * scanned again.
     */
    private fun getPreviewOpaqueBounds(layerId: String, preview: Bitmap): Rect? {
        val cached = previewOpaqueBoundsCache[layerId]
        if (cached != null &&
            cached.generationId == preview.generationId &&
            cached.width == preview.width &&
            cached.height == preview.height
        ) {
            // A copy is returned so that callers cannot change the cached rectangle; a cached null
            // means the bitmap had no visible pixel and is not scanned again.
            return cached.bounds?.let(::Rect)
        }

        // On a miss the fresh Rect is returned to the caller and a separate copy is stored.
        val bounds = findOpaqueBounds(preview)
        previewOpaqueBoundsCache[layerId] = PreviewOpaqueBoundsCache(
            generationId = preview.generationId,
            width = preview.width,
            height = preview.height,
            bounds = bounds?.let(::Rect)
        )
        return bounds
    }

    /**
     * Returns the smallest rectangle in bitmap pixels containing every pixel above the alpha
     * threshold, with right and bottom exclusive; a single visible pixel at (3, 5) gives Rect(3,
     * 5, 4, 6).
     */
    private fun findOpaqueBounds(bitmap: Bitmap): Rect? {
        if (bitmap.width <= 0 || bitmap.height <= 0) return null

        // Reads the whole bitmap into one int array, so cost and memory grow with width times
        // height.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)

        var left = bitmap.width
        var top = bitmap.height
        var right = -1
        var bottom = -1

        for (y in 0 until bitmap.height) {
            val rowOffset = y * bitmap.width
            for (x in 0 until bitmap.width) {
                val alpha = Color.alpha(pixels[rowOffset + x])
                if (alpha > OPAQUE_ALPHA_THRESHOLD) {
                    left = min(left, x)
                    top = min(top, y)
                    right = max(right, x)
                    bottom = max(bottom, y)
                }
            }
        }

        // With no visible pixel, right stays -1 and left stays at the width, so this returns null.
        if (right < left || bottom < top) {
            return null
        }

        // Adds one so the last visible column and row are inside the exclusive bounds.
        return Rect(left, top, right + 1, bottom + 1)
    }

    /**
     * The bitmap identity and size an opaque bounds result was computed for, with null stored when
     * the bitmap has no visible pixel.
     */
    private data class PreviewOpaqueBoundsCache(
        val generationId: Int,
        val width: Int,
        val height: Int,
        val bounds: Rect?
    )

    /**
     * Re-reads the center from the current interaction rect on each move; the angle is kept only
     * in editingRotations until touch up.
     */
    private fun handleRotateMove(x: Float, y: Float) {
        val state = editState ?: return
        val layerId = selectedLayerId ?: return
        val layer = state.findLayerById(layerId) ?: return

        val bounds = getLayerInteractionRect(layer, state)
        val transform = resolveLayerTransform(layer)
        val centerX = transform.offsetX + bounds.centerX() * transform.scale
        val centerY = transform.offsetY + bounds.centerY() * transform.scale

        val currentAngle = Math.toDegrees(
            atan2(
                (y - centerY).toDouble(),
                (x - centerX).toDouble()
            )
        ).toFloat()

        // 计算角度差
        var angleDiff = currentAngle - rotateStartAngle

        // 处理角度跨越
        while (angleDiff > 180) angleDiff -= 360
        while (angleDiff < -180) angleDiff += 360

        /**
         * The difference is wrapped into -180 to 180 so that crossing the atan2 seam does not
         * jump: start 170 and current -170 give -340, which becomes +20. Starting from 350, the
         * sum 370 is then normalized to 10.
         */
        var newRotation = elementStartRotation + angleDiff

        // 标准化到 0-360
        while (newRotation < 0) newRotation += 360
        while (newRotation >= 360) newRotation -= 360

        /**
         * Only the pending map changes; the Layer in state keeps its old layerZRotate until
         * commit.
         */
        editingRotations[layerId] = newRotation
        /**
         * The layer passed still has its previous stored rotation; the new angle comes only as the
         * second argument.
         */
        editListener?.onLayerRotated(layer, newRotation)
        invalidate()
    }

    /**
     * A drag already wrote its position on every move, so release only notifies; a rotation is
     * rounded and committed here.
     */
    private fun handleTouchUp() {
        val state = editState ?: return
        val layerId = selectedLayerId

        when (currentOperation) {
            EditOperation.DRAG -> {
                layerId?.let { id ->
                    state.findLayerById(id)?.let { layer ->
                        editListener?.onLayerMoveFinished(layer)
                    }
                }
            }

            // Removing the pending entry first means drawing falls back to the committed
            // layerZRotate right after the update.
            EditOperation.ROTATE -> {
                layerId?.let { id ->
                    val rotation = editingRotations.remove(id)
                    if (rotation != null) {
                        val layerIndex = state.layers.indexOfFirst { it.layerId == id }
                        if (layerIndex >= 0) {
                            val layer = state.layers[layerIndex]
                            // The rounded angle stays in the 0 to 360 range produced by
                            // handleRotateMove, for example 359.6 is stored as 360.
                            state.layers[layerIndex] = layer.copy(
                                layerZRotate = rotation.roundToInt()
                            )
                            editListener?.onLayerRotateFinished(state.layers[layerIndex])
                        }
                    }
                }

            }

            else -> {}
        }

        // Cleared last, so the next ACTION_MOVE without a new ACTION_DOWN falls through to the
        // base View.
        currentOperation = EditOperation.NONE
    }

    /**
     * Returns where the preview bitmap is drawn, in design units, for a layer placed at the given
     * position.
     */
    private fun getLayerDrawRect(
        layer: Layer,
        state: DialEditState,
        layerLeftX: Int = layer.layerLeftX,
        layerTopY: Int = layer.layerTopY
    ): RectF {
        // A background layer is stretched to fill its box exactly, with no aspect fit or
        // layerScale.
        if (layer.layerInnerClass == LayerInnerClass.BACKGROUND.value) {
            return RectF(
                layerLeftX.toFloat(),
                layerTopY.toFloat(),
                (layerLeftX + layer.layerWidth).toFloat(),
                (layerTopY + layer.layerHeight).toFloat()
            )
        }

        val bitmap = state.layerPreviews[layer.layerId]
            ?: return RectF(
                layerLeftX.toFloat(),
                layerTopY.toFloat(),
                (layerLeftX + layer.layerWidth).toFloat(),
                (layerTopY + layer.layerHeight).toFloat()
            )

        // layerScale is a percentage with a floor of 1, so 150 means 1.5 and 0 or negative values
        // become 0.01.
        val scale = layer.layerScale.coerceAtLeast(1) / 100f

        // A pointer is fitted into a square of 65 percent of the box's shorter side and centered
        // on its pivot. With a 200×300 box and a 20×100 bitmap at 100 percent, maxSize is 130 and
        // the fit factor is 1.3, giving a 26×130 rect.
        return if (layer.layerInnerClass == LayerInnerClass.TIME_POINTER.value) {
            // 指针类型特殊处理
            val maxSize = min(layer.layerWidth, layer.layerHeight) * 0.65f

            val scaleX = maxSize / bitmap.width
            val scaleY = maxSize / bitmap.height
            val baseScale = min(scaleX, scaleY)
            val finalScale = baseScale * scale

            val drawWidth = bitmap.width * finalScale
            val drawHeight = bitmap.height * finalScale

            val extra = layer.layerInnerExtra as? PointerExtra
            // The pivot comes from PointerExtra when present, otherwise the box center; integer
            // division means a 201 wide box gives 100.
            val centerX = (layerLeftX + (extra?.centerX ?: (layer.layerWidth / 2))).toFloat()
            val centerY = (layerTopY + (extra?.centerY ?: (layer.layerHeight / 2))).toFloat()

            RectF(
                centerX - drawWidth / 2,
                centerY - drawHeight / 2,
                centerX + drawWidth / 2,
                centerY + drawHeight / 2
            )
        } else {
            // 默认处理
            val scaleX = layer.layerWidth.toFloat() / bitmap.width
            val scaleY = layer.layerHeight.toFloat() / bitmap.height
            val baseScale = min(scaleX, scaleY)
            // Other layers are fitted inside their box keeping aspect ratio, then scaled about the
            // box center. A 100×50 box, a 200×200 bitmap and layerScale 150 give a factor of 0.375
            // and a 75×75 rect that is taller than the box, so the clip rect cuts it.
            val finalScale = baseScale * scale

            val drawWidth = bitmap.width * finalScale
            val drawHeight = bitmap.height * finalScale

            val centerX = layerLeftX + layer.layerWidth / 2f
            val centerY = layerTopY + layer.layerHeight / 2f

            RectF(
                centerX - drawWidth / 2,
                centerY - drawHeight / 2,
                centerX + drawWidth / 2,
                centerY + drawHeight / 2
            )
        }
    }

    /**
     * Returns the area used for hit tests, overlap checks, clamping and the selection box, in
     * design units at the given position.
     */
    private fun getLayerInteractionRect(
        layer: Layer,
        state: DialEditState,
        layerLeftX: Int = layer.layerLeftX,
        layerTopY: Int = layer.layerTopY
    ): RectF {
        // Background and pointer layers use their full draw rect, including transparent parts of
        // the bitmap.
        if (layer.layerInnerClass == LayerInnerClass.BACKGROUND.value ||
            layer.layerInnerClass == LayerInnerClass.TIME_POINTER.value
        ) {
            return getLayerDrawRect(layer, state, layerLeftX, layerTopY)
        }

        // Without a bitmap, or with a fully transparent one, the whole layer box is used.
        val bitmap = state.layerPreviews[layer.layerId]
            ?: return getLayerClipRect(layer, state, layerLeftX, layerTopY)
        val opaqueBounds = getPreviewOpaqueBounds(layer.layerId, bitmap)
            ?: return getLayerClipRect(layer, state, layerLeftX, layerTopY)

        // Maps opaque bounds from bitmap pixels onto the draw rect. For a 100×100 bitmap with
        // opaque (10, 20, 90, 80) drawn in (0, 0, 200, 200), the factor is 2 and the result is
        // (20, 40, 180, 160).
        val drawRect = getLayerDrawRect(layer, state, layerLeftX, layerTopY)
        val xScale = drawRect.width() / bitmap.width
        val yScale = drawRect.height() / bitmap.height
        val interactionRect = RectF(
            drawRect.left + opaqueBounds.left * xScale,
            drawRect.top + opaqueBounds.top * yScale,
            drawRect.left + opaqueBounds.right * xScale,
            drawRect.top + opaqueBounds.bottom * yScale
        )

        val clipRect = getLayerClipRect(layer, state, layerLeftX, layerTopY)
        // After padding, the rect is cut to the clip rect, so the interaction area never exceeds
        // what can actually be drawn.
        interactionRect.inset(-INTERACTION_PADDING, -INTERACTION_PADDING)
        interactionRect.left = max(interactionRect.left, clipRect.left)
        interactionRect.top = max(interactionRect.top, clipRect.top)
        interactionRect.right = min(interactionRect.right, clipRect.right)
        interactionRect.bottom = min(interactionRect.bottom, clipRect.bottom)

        // If the cut leaves nothing, for example when the opaque pixels lie outside the clip, the
        // whole clip rect is used.
        return if (interactionRect.width() <= 0f || interactionRect.height() <= 0f) {
            clipRect
        } else {
            interactionRect
        }
    }

    /**
     * 将图层坐标约束在有效的圆形或圆角矩形预览边界内
     */
    private fun clampLayerPosition(
        layer: Layer,
        state: DialEditState,
        proposedX: Int,
        proposedY: Int
    ): Pair<Int, Int> {
        // The safe area spans 0 to width and 0 to height in design units, with corners rounded by
        // cornerR. X is clamped first using the proposed Y, then Y is clamped using the clamped X,
        // one pass each, with the layer's interaction rect as the tested shape.
        val boundW = state.resolution.width.toFloat()
        val boundH = state.resolution.height.toFloat()
        val cornerR = getEffectiveCornerRadius(state)

        // Pushes the layer right if its left edge passes the limit for its rows, then recomputes
        // and pushes it left if the right edge passes. For a layer wider than the allowed span the
        // second push wins, and the left edge may end beyond the limit.
        fun constrainX(posX: Int, calcPosY: Int): Int {
            var resultX = posX
            val lr = getLayerInteractionRect(layer, state, resultX, calcPosY)
            val (minX, _) = computeXBoundsForRow(lr.top, lr.bottom, boundW, boundH, cornerR)
            if (lr.left < minX) {
                resultX += (minX - lr.left).roundToInt()
            }
            // Recomputed after the first push because the interaction rect, and with it the row
            // limits, moves with the position.
            val lrAfter = getLayerInteractionRect(layer, state, resultX, calcPosY)
            val (_, maxX) = computeXBoundsForRow(lrAfter.top, lrAfter.bottom, boundW, boundH, cornerR)
            if (lrAfter.right > maxX) {
                resultX -= (lrAfter.right - maxX).roundToInt()
            }
            return resultX
        }

        fun constrainY(posX: Int, calcPosY: Int): Int {
            var resultY = calcPosY
            val lr = getLayerInteractionRect(layer, state, posX, resultY)
            val (minY, _) = computeYBoundsForColumn(lr.left, lr.right, boundW, boundH, cornerR)
            if (lr.top < minY) {
                resultY += (minY - lr.top).roundToInt()
            }
            val lrAfter = getLayerInteractionRect(layer, state, posX, resultY)
            val (_, maxY) = computeYBoundsForColumn(lrAfter.left, lrAfter.right, boundW, boundH, cornerR)
            if (lrAfter.bottom > maxY) {
                resultY -= (lrAfter.bottom - maxY).roundToInt()
            }
            return resultY
        }

        // Y uses the already clamped X, since moving horizontally changes which columns fall in a
        // rounded corner.
        val afterX = constrainX(proposedX, proposedY)
        val afterY = constrainY(afterX, proposedY)

        return afterX to afterY
    }

    /**
     * A round dial uses half the shorter side, which makes a circle for square resolutions; a
     * square dial uses its design corner radius limited to 0 through half the shorter side. A
     * 400×500 round dial gives 200.
     */
    private fun getEffectiveCornerRadius(state: DialEditState): Float {
        val shortSide = minOf(
            state.resolution.width.toFloat(),
            state.resolution.height.toFloat()
        )
        return when (state.resolution.shape) {
            // Half the shorter side is the largest radius that still fits, because larger corners
            // would overlap.
            DialShape.ROUND -> shortSide / 2f
            DialShape.SQUARE -> state.resolution.cornerRadiusInDesign.coerceAtLeast(0).toFloat().coerceAtMost(shortSide / 2f)
        }
    }

    /**
     * 获取指定Y范围内的X轴允许范围
     */
    private fun computeXBoundsForRow(
        layerTop: Float,
        layerBottom: Float,
        width: Float,
        height: Float,
        r: Float
    ): Pair<Float, Float> {
        // With no rounding, the whole width is allowed.
        if (r <= 0f) return 0f to width

        var xMin = 0f
        var xMax = width

        // 顶部圆角区域
        if (layerTop < r) {
            // Checking only the top edge is enough for the top band, since in that band the row
            // nearest the corner is the narrowest. With r = 100 and top = 20, dy is -80 and
            // halfChord 60, so X may run from 40 to width - 40.
            val dy = layerTop - r
            // Floored at zero so an edge beyond the circle, such as a negative top, yields
            // halfChord 0 and an xMin of r instead of the square root of a negative number.
            val halfChord = sqrt((r * r - dy * dy).coerceAtLeast(0f))
            xMin = max(0f, r - halfChord)
            xMax = min(width, width - r + halfChord)
        }

        // 底部圆角区域 (取更严格的限制)
        if (layerBottom > height - r) {
            // A layer reaching into both bands takes the tighter of the two limits on each side.
            val dy = layerBottom - (height - r)
            val halfChord = sqrt((r * r - dy * dy).coerceAtLeast(0f))
            xMin = max(xMin, r - halfChord)
            xMax = min(xMax, width - r + halfChord)
        }

        return xMin to xMax
    }

    /**
     * 获取指定X范围内的Y轴允许范围
     */
    private fun computeYBoundsForColumn(
        layerLeft: Float,
        layerRight: Float,
        width: Float,
        height: Float,
        r: Float
    ): Pair<Float, Float> {
        // Mirror of computeXBoundsForRow with axes swapped: the left and right edges decide how
        // far up and down the layer may go inside a rounded corner.
        if (r <= 0f) return 0f to height

        var yMin = 0f
        var yMax = height

        // 左侧圆角区域
        if (layerLeft < r) {
            // With r = 100 and layerLeft = 20, dx is -80 and halfChord 60, so Y may run from 40 to
            // height - 40.
            val dx = layerLeft - r
            val halfChord = sqrt((r * r - dx * dx).coerceAtLeast(0f))
            yMin = max(0f, r - halfChord)
            yMax = min(height, height - r + halfChord)
        }

        // 右侧圆角区域
        if (layerRight > width - r) {
            // The right edge is measured from the start of the right corner band; the limits
            // already found for the left side are kept and tightened.
            val dx = layerRight - (width - r)
            val halfChord = sqrt((r * r - dx * dx).coerceAtLeast(0f))
            yMin = max(yMin, r - halfChord)
            yMax = min(yMax, height - r + halfChord)
        }

        return yMin to yMax
    }
}
