package com.pelletra.watch_dial.activity

import android.graphics.BitmapFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ─── 加载编辑后的底图 ────────────────────────────────────────────────────

internal suspend fun DialMakeActivity.applyBackgroundFromPath(path: String) {
    // 在 IO 线程解析位图，避免阻塞主线程
    val bitmap = withContext(Dispatchers.IO) {
        // decodeFile returns null for a missing or undecodable file, and the function then leaves
        // all state unchanged.
        BitmapFactory.decodeFile(path)
    } ?: return
    markDialModified()
    currentBackgroundLocalPath = path
    // Zero clears the resource background so the file path takes precedence.
    currentBackgroundResId = 0
    bgAdapter.clearSelection()
    applyBackgroundFromFile(bitmap, path)
    previewView.refresh()
}
