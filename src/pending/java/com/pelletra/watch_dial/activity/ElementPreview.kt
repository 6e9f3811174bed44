package com.pelletra.watch_dial.activity

import android.graphics.Bitmap

import com.pelletra.lib.diy_dial.model.Layer

/**
 * Tint comes from the layer, so the preview matches the layer's current colour.
 */
internal fun DialMakeActivity.elementPreview(
    resId: Int,
    layer: Layer
): Bitmap = buildElementPreview(resId, layerTintColor(layer))
