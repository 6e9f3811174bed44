/*
 * Builds a dial design in a shared DialEditState and exports it as a zip. Call init first, because
 * every layer factory call is sized from the resolution it stores. The background, time and
 * feature-layer methods create layers through EditorConfig and record each layer's preview bitmap
 * and export sources in maps keyed by layer id. exportToZip turns the state into a build result
 * and passes it to DialExporter on the IO dispatcher. release cancels the coroutine scope.
 */
package com.pelletra.lib.diy_dial.builder

import android.content.Context
import android.graphics.Bitmap
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerExtra
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.withTintColor
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DialEditorHelper(val context: Context) {
    val editState = DialEditState()
    /**
     * SupervisorJob keeps one failed export from cancelling the scope, so later exports can still
     * launch.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun init(
        width: Int,
        height: Int,
        shape: DialShape = DialShape.ROUND,
        dialNo: Long = 0L,
        dialName: String = "",
        sourceWatchType: String = "",
        safeContentWidth: Int = width,
        safeContentHeight: Int = height,
        cornerRadiusInDesign: Int = 0
    ) {
        // The key joins the numbers with no separator, so 466 by 466 gives "466466". The safe area
        // is clamped into 1..width and 1..height, so 500 on a 466-wide screen becomes 466.
        // coerceIn throws if width or height is below 1.
        editState.resolution = DeviceResolution(
            key = "${width}${height}",
            width = width,
            height = height,
            shape = shape,
            safeContentWidth = safeContentWidth.coerceIn(1, width),
            safeContentHeight = safeContentHeight.coerceIn(1, height),
            cornerRadiusInDesign = cornerRadiusInDesign.coerceAtLeast(0)
        )
        editState.dialNo = dialNo
        editState.dialName = dialName
        editState.sourceWatchType = sourceWatchType
    }

    fun setBackground(bitmap: Bitmap) {
        setBackgroundInternal(
            bitmap = bitmap,
            exportSource = bitmap,
            exportFileExtension = null
        )
    }

    /**
     * exportSource is what gets written at export, so it can differ from the preview bitmap. A
     * File source can also supply the extension.
     */
    fun setBackground(bitmap: Bitmap, exportSource: Any, exportFileExtension: String? = null) {
        setBackgroundInternal(
            bitmap = bitmap,
            exportSource = exportSource,
            exportFileExtension = exportFileExtension
        )
    }

    private fun setBackgroundInternal(
        bitmap: Bitmap,
        exportSource: Any,
        exportFileExtension: String?
    ) {
        // Resources are cleared before removeAll because the old layer ids are needed as map keys.
        // Afterwards no stale preview or file stays behind for a layer that no longer exists.
        editState.layers
            .filter { it.layerInnerClass == LayerInnerClass.BACKGROUND.value }
            .forEach { clearLayerResources(it.layerId) }
        editState.layers.removeAll { it.layerInnerClass == LayerInnerClass.BACKGROUND.value }
        var backgroundLayer = EditorConfig.createBackgroundLayer(
            designWidth = editState.resolution.width,
            designHeight = editState.resolution.height
        )
        val backgroundMediaInfo = backgroundLayer.mediaInfo as? ImageMediaInfo
        val extension = resolveBackgroundExtension(
            exportSource = exportSource,
            explicitExtension = exportFileExtension,
            fallbackExtension = backgroundMediaInfo?.picType ?: "png"
        )
        // The layer's picType is rewritten only when the resolved extension differs. This keeps
        // the resource name built below consistent with the real file type.
        if (backgroundMediaInfo != null && backgroundMediaInfo.picType != extension) {
            backgroundLayer = backgroundLayer.copy(
                mediaInfo = backgroundMediaInfo.copy(picType = extension)
            )
        }
        // Index 0 keeps the background at the bottom of the layer list before z-indexes are
        // reassigned.
        editState.layers.add(0, backgroundLayer)
        editState.reorderZIndexes()
        val mediaInfo = backgroundLayer.mediaInfo as? ImageMediaInfo
        editState.layerPreviews[backgroundLayer.layerId] = bitmap
        // The background has exactly one resource, named prefix plus "00." plus type. For example,
        // prefix "bg_" with type "jpg" gives "bg_00.jpg".
        editState.layerResourceFiles[backgroundLayer.layerId] = mutableMapOf(
            "${mediaInfo?.picPrefixName ?: ""}00.${mediaInfo?.picType ?: "png"}" to exportSource
        )
    }

    fun setTimeStyle(
        style: TimeStyle,
        color: String? = null,
        dataFormat: String? = null,
        mediaInfo: ImageMediaInfo? = null,
        layerInnerExtra: LayerExtra? = null,
        previewBitmap: Bitmap? = null,
        resourceFiles: Map<String, Any>? = null
    ) {
        // Digital and pointer time layers are removed together, so at most one time layer exists
        // after this call. A null previewBitmap or resourceFiles leaves the new layer without an
        // entry, since the old entries were already cleared.
        editState.layers
            .filter {
                it.layerInnerClass == LayerInnerClass.TIME_DIGITAL.value ||
                    it.layerInnerClass == LayerInnerClass.TIME_POINTER.value
            }
            .forEach { clearLayerResources(it.layerId) }
        editState.layers.removeAll {
            it.layerInnerClass == LayerInnerClass.TIME_DIGITAL.value ||
                it.layerInnerClass == LayerInnerClass.TIME_POINTER.value
        }
        val timeLayer = EditorConfig.createDefaultTimeLayer(
            style = style,
            designWidth = editState.resolution.width,
            designHeight = editState.resolution.height,
            zIndex = editState.allocateZIndex(),
            fontColor = color,
            dataFormat = dataFormat,
            mediaInfo = mediaInfo,
            layerInnerExtra = layerInnerExtra
        )
        editState.layers.add(timeLayer)
        editState.reorderZIndexes()

        previewBitmap?.let { editState.layerPreviews[timeLayer.layerId] = it }
        resourceFiles?.let { editState.layerResourceFiles[timeLayer.layerId] = it.toMutableMap() }
    }

    fun addLayer(
        innerClass: LayerInnerClass,
        mediaInfo: ImageMediaInfo? = null,
        layerInnerExtra: LayerExtra? = null,
        tintColor: String? = null,
        previewBitmap: Bitmap? = null,
        resourceFiles: Map<String, Any>? = null
    ) {
        // Returns early when a layer of this class already exists, so repeated calls do not stack
        // duplicates. The existing layer's settings are not updated.
        if (editState.hasLayerOfType(innerClass)) return
        val layer = EditorConfig.createDefaultLayer(
            innerClass = innerClass,
            designWidth = editState.resolution.width,
            designHeight = editState.resolution.height,
            zIndex = editState.allocateZIndex(),
            mediaInfo = mediaInfo,
            layerInnerExtra = layerInnerExtra,
            tintColor = tintColor
        )
        editState.layers.add(layer)
        editState.reorderZIndexes()
        previewBitmap?.let { editState.layerPreviews[layer.layerId] = it }
        resourceFiles?.let { editState.layerResourceFiles[layer.layerId] = it.toMutableMap() }
    }

    /**
     * Z-indexes are not reassigned here, so gaps can remain until the next add reorders them.
     */
    fun removeLayer(innerClass: LayerInnerClass) {
        editState.layers
            .filter { it.layerInnerClass == innerClass.value }
            .forEach { clearLayerResources(it.layerId) }
        editState.layers.removeAll { it.layerInnerClass == innerClass.value }
    }

    /**
     * Matches by layerId and silently ignores unknown ids. The preview and resource maps are left
     * untouched.
     */
    fun updateLayer(layer: Layer) {
        val index = editState.layers.indexOfFirst { it.layerId == layer.layerId }
        if (index >= 0) editState.layers[index] = layer
    }

    fun setLayerTintColor(layerId: String, tintColor: String?) {
        val index = editState.layers.indexOfFirst { it.layerId == layerId }
        if (index < 0) return

        val layer = editState.layers[index]
        // Layers without an extra are left unchanged, so no tint is recorded for them.
        val extra = layer.layerInnerExtra ?: return
        editState.layers[index] = layer.copy(layerInnerExtra = extra.withTintColor(tintColor))
    }

    fun setLayerPreview(layerId: String, bitmap: Bitmap) {
        editState.layerPreviews[layerId] = bitmap
    }

    fun setLayerResourceFiles(layerId: String, files: Map<String, Any>) {
        // A copy is stored, so later changes to the caller's map do not reach the state.
        editState.layerResourceFiles[layerId] = files.toMutableMap()
    }

    fun addLayerResourceFile(layerId: String, fileName: String, source: Any) {
        // Creates the file map on first use, and a repeated fileName replaces the earlier source.
        val files = editState.layerResourceFiles.getOrPut(layerId) { mutableMapOf() }
        files[fileName] = source
    }

    fun exportToZip(outputPath: String, callback: (Result<File>) -> Unit) {
        // The coroutine starts on Main, so the callback runs on the main thread. Building and
        // writing happen on IO, and any Exception thrown there is delivered as Result.failure
        // instead of propagating.
        scope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    val buildResult = editState.toDialBuildResult()
                    DialExporter.exportToZip(context, buildResult, outputPath)
                }
                callback(Result.success(result))
            } catch (e: Exception) {
                callback(Result.failure(e))
            }
        }
    }

    /**
     * Resolution, dial number, name and watch type are kept, so the helper can start a new design
     * without calling init again.
     */
    fun reset() {
        editState.layers.clear()
        editState.layerPreviews.clear()
        editState.layerResourceFiles.clear()
        editState.nextZIndex = 0
    }

    /**
     * Layers stay in editState, but their previews and resource files are dropped.
     */
    fun release() {
        scope.cancel()
        editState.layerPreviews.clear()
        editState.layerResourceFiles.clear()
    }

    private fun clearLayerResources(layerId: String) {
        editState.layerPreviews.remove(layerId)
        editState.layerResourceFiles.remove(layerId)
    }

    // Prefers the explicit extension, then a File source's own extension, then the fallback.
    private fun resolveBackgroundExtension(
        exportSource: Any,
        explicitExtension: String?,
        fallbackExtension: String
    ): String {
        // A non-blank explicit extension wins after trimming and lowercasing, so " PNG " gives
        // "png".
        explicitExtension
            ?.trim()
            ?.trimStart(*charArrayOf())
            ?.lowercase()
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it }

        // A File without an extension, or any non-File source, falls back to the layer's picType
        // or "png".
        return when (exportSource) {
            is File -> exportSource.extension
                .trim()
                .trimStart(*charArrayOf())
                .lowercase()
                .ifEmpty { fallbackExtension }
            else -> fallbackExtension
        }
    }
}
