package com.pelletra.watch_dial.activity

import android.graphics.BitmapFactory
import com.pelletra.watch_dial.utils.applyDialCornerMask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 将预置背景图安装为背景层。
 */
internal suspend fun DialMakeActivity.applyPresetBackground(resId: Int) {
    val installed = withContext(Dispatchers.IO) {
        val bitmap = BitmapFactory.decodeResource(resources, resId) ?: return@withContext null
        val shaped = bitmap.applyDialCornerMask(isRound(), cornerRadiusInDesign, designWidth)
        shaped to saveBackgroundBitmapToCache(shaped)
    } ?: return
    val (shapedBitmap, filePath) = installed
    // Marked modified only once the masked bitmap and its cache file both exist.
    markDialModified()
    installPresetBackground(resId, shapedBitmap, filePath)
    previewView.refresh()
}
