package com.pelletra.watch_dial.activity

import com.pelletra.lib.diy_dial.builder.TimeStyle
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.watch_dial.entity.DigitalTimeExport

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─── 时间样式应用 ────────────────────────────────────────────────────────

private suspend fun DialMakeActivity.applyTimeStyle(style: TimeStyle) {
    // Styles that are neither pointer nor digital get a null colour and go through the pointer
    // branch below.
    val isPointer = style == TimeStyle.POINTER_HMS || style == TimeStyle.POINTER_HM
    val isDigital = style == TimeStyle.DIGITAL_HM || style == TimeStyle.DIGITAL_HMS
    val colorName = when {
        isPointer -> currentPointerColor
        isDigital -> currentDigitalColor
        else -> null
    }
    // Zero means no format was picked explicitly, so the adapter's current selection is used.
    val effectiveFormatResId = if (selectedTimeFormatResId != 0) selectedTimeFormatResId
        else timeFormatAdapter.getSelectedResId(this@applyTimeStyle)
    // 在后台线程构建 bitmap 和 extra
    val (previewBitmap, libExtra) = withContext(Dispatchers.Default) {
        // Preview and export are built off the main thread; the pair keeps both results together.
        buildTimePreview(effectiveFormatResId, colorName) to
            if (isDigital) buildDigitalTimeExport(style, colorName)
            else buildPointerTimeExport(style, colorName)
    }

    // 找到编辑器中已有的时间图层，记录其位置信息
    val targetClass = if (isDigital) LayerInnerClass.TIME_DIGITAL.value else LayerInnerClass.TIME_POINTER.value
    // Captured before setTimeStyle replaces the layer, so its geometry can be restored afterwards.
    val oldLayer = editorHelper.editState.layers.find { it.layerInnerClass == targetClass }

    if (isDigital) {
        // Hard cast: buildDigitalTimeExport must return a DigitalTimeExport or this throws.
        val digital = libExtra as DigitalTimeExport
        editorHelper.setTimeStyle(style, colorName, mediaInfo = digital.mediaInfo, layerInnerExtra = digital.layerInnerExtra, previewBitmap = previewBitmap, resourceFiles = digital.binding?.resourceFiles)
    } else {
        // Safe cast; a mismatched result falls back to null extra and resources instead of
        // throwing.
        val (pointerExtra, resourceFiles) = libExtra as? Pair<PointerExtra, Map<String, String>>
            ?: (null to null)
        editorHelper.setTimeStyle(style, colorName, layerInnerExtra = pointerExtra, previewBitmap = previewBitmap, resourceFiles = resourceFiles)
    }

    // 切换样式后恢复之前的图层位置参数（x/y/宽高/旋转/透明度等）
    if (oldLayer != null) {
        // Looked up again because setTimeStyle may have replaced the layer object.
        val newLayer = editorHelper.editState.layers.find { it.layerInnerClass == targetClass }
        if (newLayer != null) {
            // Only placement and visibility are copied; the new style's content is kept.
            editorHelper.updateLayer(
                newLayer.copy(
                    layerLeftX    = oldLayer.layerLeftX,
                    layerTopY     = oldLayer.layerTopY,
                    layerWidth    = oldLayer.layerWidth,
                    layerHeight   = oldLayer.layerHeight,
                    layerZRotate  = oldLayer.layerZRotate,
                    layerScale    = oldLayer.layerScale,
                    layerAlpha    = oldLayer.layerAlpha,
                    pivotX        = oldLayer.pivotX,
                    pivotY        = oldLayer.pivotY,
                    layerVisible  = oldLayer.layerVisible,
                    mediaAlign    = oldLayer.mediaAlign
                )
            )
        }
    }

    // Runs even when no previous layer existed, so the new style is always drawn.
    previewView.refresh()
}
