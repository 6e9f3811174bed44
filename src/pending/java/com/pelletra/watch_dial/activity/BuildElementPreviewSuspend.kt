package com.pelletra.watch_dial.activity

import android.graphics.Bitmap
import com.pelletra.lib.diy_dial.model.Layer

/**
 * Previews are tinted with the layer's own colour so they match how the layer renders.
 */
internal suspend fun DialMakeActivity.buildElementPreviewSuspend(previewResId: Int, layer: Layer): Bitmap =
    buildElementPreview(previewResId, layerTintColor(layer))
