package com.pelletra.watch_dial.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.pelletra.baselib.BaseActivity
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.lib.diy_dial.builder.TimeStyle
import com.pelletra.lib.diy_dial.model.BatteryExtra
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.watch_dial.adapter.ElementType
import com.pelletra.watch_dial.adapter.TimeFormatAdapter
import com.pelletra.watch_dial.entity.AssetSequenceSpec
import com.pelletra.watch_dial.entity.LayerResourceBinding
import java.io.File

class DialMakeActivity : BaseActivity() {

    private lateinit var editorHelper: DialEditorHelper
    private lateinit var timeFormatAdapter: TimeFormatAdapter
    private var currentBackgroundLocalPath: String? = null
    private var currentBackgroundResId: Int = 0
    private var designWidth: Int = 454
    private var designHeight: Int = 454

    companion object

    private fun buildPointerTimeExport(
        style: TimeStyle,
        tintColor: String?
    ): Pair<PointerExtra, Map<String, Any>>? {
        val includeSeconds = style == TimeStyle.POINTER_HMS
        val resourceFiles = linkedMapOf<String, Any>()
        // The hour and minute hands are required. A missing asset aborts the whole pointer export
        // with null, so no partial PointerExtra is produced.
        addPointerAsset(resourceFiles, "time_hour.png", style) ?: return null
        addPointerAsset(resourceFiles, "time_minute.png", style) ?: return null
        // The second-hand asset is only read and required for POINTER_HMS. For other styles every
        // second-related field below is null.
        if (includeSeconds) {
            addPointerAsset(resourceFiles, "time_second.png", style) ?: return null
        }
        // The center dot is optional. If it is missing, centerExportSrc stays null and the export
        // still goes ahead, unlike the hour, minute and second hands.
        val dotExportSrc = addPointerAsset(resourceFiles, "time_dot.png", style)?.let { "time_dot.png" }

        // Sizes scale with the design canvas. At 454x454 the inner radii are 113, 158 and 181, and
        // the stroke widths are 8, 5 and 1.
        val hourInnerRadius = (designHeight * 0.25).toInt()
        val minuteInnerRadius = (designHeight * 0.35).toInt()
        val secondInnerRadius = (designHeight * 0.40).toInt()
        // The coerceAtLeast floors keep hands visible on small canvases. At 454 wide the second
        // stroke computes to 1.816, which truncates to 1.
        val hourStrokeWidth = (designWidth * 0.018).toInt().coerceAtLeast(2)
        val minuteStrokeWidth = (designWidth * 0.013).toInt().coerceAtLeast(2)
        val secondStrokeWidth = (designWidth * 0.004).toInt().coerceAtLeast(1)

        return PointerExtra(
            hourExportSrc = "time_hour.png",
            hourStrokeWidth = hourStrokeWidth,
            hourInnerRadius = hourInnerRadius,
            minuteExportSrc = "time_minute.png",
            minuteStrokeWidth = minuteStrokeWidth,
            minuteInnerRadius = minuteInnerRadius,
            secondExportSrc = if (includeSeconds) "time_second.png" else null,
            secondStrokeWidth = if (includeSeconds) secondStrokeWidth else null,
            secondInnerRadius = if (includeSeconds) secondInnerRadius else null,
            centerExportSrc = dotExportSrc,
            centerRadiusX = designWidth / 2,
            centerRadiusY = designHeight / 2,
            hourColor = tintColor,
            minuteColor = tintColor,
            hourStartXRatio = 0.5f,
            hourStartYRatio = 0.9f,
            minuteStartXRatio = 0.5f,
            minuteStartYRatio = 0.9f,
            secondStartXRatio = if (includeSeconds) 0.5f else null,
            secondStartYRatio = if (includeSeconds) 0.9f else null,
            hasSecond = includeSeconds
        ) to resourceFiles
    }

    private fun addPointerAsset(
        files: MutableMap<String, Any>,
        exportName: String,
        style: TimeStyle
    ): ByteArray? {
        val data = readAssetBytes(resolvePointerAssetSourceName(exportName, style)) ?: return null
        // The map key is the export name, not the resolved "_hm" source name, so exported files
        // always keep the standard names.
        files[exportName] = data
        return data
    }

    // For the hour/minute style, prefers an "_hm" variant of the asset when one exists.
    private fun resolvePointerAssetSourceName(exportName: String, style: TimeStyle): String {
        if (style != TimeStyle.POINTER_HM) {
            return exportName
        }
        // The second hand never uses an "_hm" variant, even under POINTER_HM.
        if (exportName == "time_second.png") {
            return exportName
        }
        val dot = exportName.lastIndexOf('.')
        // A name with no dot, or one starting with a dot, has no base to suffix and is used
        // unchanged.
        if (dot <= 0) {
            return exportName
        }
        val base = exportName.substring(0, dot)
        val suffix = exportName.substring(dot)
        val hmName = "${base}_hm$suffix"
        // If the "_hm" variant is absent, this falls back to the plain asset name.
        return if (assetExists(hmName)) hmName else exportName
    }

    private fun resolveDigitalTimeAssetSourceName(exportName: String, style: TimeStyle): String {
        if (style != TimeStyle.DIGITAL_HM) {
            return exportName
        }
        val dot = exportName.lastIndexOf('.')
        if (dot <= 0) {
            return exportName
        }
        val base = exportName.substring(0, dot)
        val suffix = exportName.substring(dot)
        val hmName = "${base}_hm$suffix"
        return if (assetExists(hmName)) hmName else exportName
    }

    private fun useDefaultElementAssets(style: TimeStyle): Boolean {
        // Only DIGITAL_HMS uses the plain element assets. Every other style tries the "_hm"
        // variant first.
        return style == TimeStyle.DIGITAL_HMS
    }

    private fun resolveElementAssetSourceName(exportName: String, style: TimeStyle): String {
        if (useDefaultElementAssets(style)) {
            return exportName
        }
        val dot = exportName.lastIndexOf('.')
        if (dot <= 0) {
            return exportName
        }
        val base = exportName.substring(0, dot)
        val suffix = exportName.substring(dot)
        val hmName = "${base}_hm$suffix"
        return if (assetExists(hmName)) hmName else exportName
    }

    private fun elementAssetExists(exportName: String, style: TimeStyle): Boolean {
        return assetExists(resolveElementAssetSourceName(exportName, style))
    }

    private fun assetExists(fileName: String): Boolean {
        return try {
            // This only probes by opening and closing the asset. Any Throwable, not only a missing
            // file, counts as absent.
            assets.open(fileName).use { }
            true
        } catch (e: Throwable) {
            false
        }
    }

    private fun readAssetBytes(fileName: String): ByteArray? {
        return try {
            // Any failure to open or read yields null. Callers treat null as a missing asset.
            assets.open(fileName).use { it.readBytes() }
        } catch (e: Throwable) {
            null
        }
    }

    private fun readElementAssetBytes(exportName: String, style: TimeStyle): ByteArray? {
        return readAssetBytes(resolveElementAssetSourceName(exportName, style))
    }

    private fun buildDigitalTimeBinding(
        spec: AssetSequenceSpec,
        style: TimeStyle
    ): LayerResourceBinding? {
        val resourceFiles = linkedMapOf<String, Any>()
        val mediaInfo = spec.toMediaInfo()
        (0 until mediaInfo.picNum).forEach { index ->
            val fileName = mediaInfo.getImagePath("", index)
            // Every frame of the sequence is required. One unreadable frame drops the whole
            // binding.
            val data = readAssetBytes(resolveDigitalTimeAssetSourceName(fileName, style)) ?: return null
            resourceFiles[fileName] = data
        }
        spec.extraFiles.forEach { fileName ->
            val data = readAssetBytes(resolveDigitalTimeAssetSourceName(fileName, style)) ?: return@forEach
            resourceFiles[fileName] = data
        }
        return LayerResourceBinding(mediaInfo = mediaInfo, resourceFiles = resourceFiles)
    }

    private fun buildElementAssetSequenceResourceFiles(
        spec: AssetSequenceSpec,
        style: TimeStyle
    ): Map<String, Any>? {
        val resourceFiles = linkedMapOf<String, Any>()
        val mediaInfo = spec.toMediaInfo()
        (0 until mediaInfo.picNum).forEach { index ->
            val fileName = mediaInfo.getImagePath("", index)
            // The same rule applies as for digital time: frames are required and extras are
            // optional.
            val data = readElementAssetBytes(fileName, style) ?: return null
            resourceFiles[fileName] = data
        }
        spec.extraFiles.forEach { fileName ->
            val data = readElementAssetBytes(fileName, style) ?: return@forEach
            resourceFiles[fileName] = data
        }
        return resourceFiles
    }

    private fun tintBitmap(source: Bitmap, colorHex: String?): Bitmap {
        // With no color, the same bitmap instance is returned, not a copy.
        if (colorHex.isNullOrBlank()) {
            return source
        }
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // SRC_IN keeps the source's alpha and replaces its color. Color.parseColor throws on a
            // string it cannot parse.
            colorFilter = PorterDuffColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(source, 0f, 0f, paint)
        return result
    }

    private fun applyBackground(bitmap: Bitmap, exportSource: Any? = null, exportExtension: String? = null) {
        if (exportSource != null) {
            editorHelper.setBackground(
                bitmap = bitmap,
                exportSource = exportSource,
                exportExtension = exportExtension
            )
        } else {
            editorHelper.setBackground(bitmap)
        }
    }

    private fun applyBackgroundFromFile(bitmap: Bitmap, path: String) {
        val file = File(path)
        // If the file is gone, the background is still set, just without an export source.
        if (file.exists()) {
            applyBackground(bitmap, exportSource = file, exportExtension = file.extension)
        } else {
            applyBackground(bitmap)
        }
    }

    private fun applyBackgroundFromResource(bitmap: Bitmap, resId: Int) {
        val payload = buildRawImagePayload(resId)
        if (payload != null) {
            applyBackground(
                bitmap = bitmap,
                exportSource = payload.source,
                exportExtension = payload.extension
            )
        } else {
            applyBackground(bitmap)
        }
    }

    private fun installPresetBackground(resId: Int, bitmap: Bitmap, cacheFile: File?) {
        // The resource id is recorded in both branches. The local path is cleared when there is no
        // cache file, so an old path is not kept.
        currentBackgroundResId = resId
        if (cacheFile != null) {
            currentBackgroundLocalPath = cacheFile.absolutePath
            applyBackgroundFromFile(bitmap, cacheFile.absolutePath)
        } else {
            currentBackgroundLocalPath = null
            applyBackgroundFromResource(bitmap, resId)
        }
    }

    private fun bindOriginalElementResource(layer: Layer, elementType: ElementType, resId: Int, style: TimeStyle = timeFormatAdapter.getSelectedStyle()) {
        val binding = when (elementType) {
            // DATE falls back to a single image. DAY and MONTH have no fallback, so when their
            // build fails, nothing is applied.
            ElementType.DATE -> buildDateBinding(layer, elementType, style) ?: buildSingleImageBinding(layer, resId)
            ElementType.DAY,
            ElementType.MONTH,
            -> buildDateBinding(layer, elementType, style)
            ElementType.WEEK -> buildElementSequenceBinding(AssetSequenceSpec("week_", 7, "png"), style) ?: buildSingleImageBinding(layer, resId)
            ElementType.BATTERY -> buildBatteryBinding(layer, style) ?: buildSingleImageBinding(layer, resId)
            ElementType.WEATHER -> buildWeatherBinding(layer, style) ?: buildSingleImageBinding(layer, resId)
            else -> buildSingleImageBinding(layer, resId)
        } ?: return

        applyLayerResourceBinding(layer, binding)
    }

    private fun buildBatteryBinding(layer: Layer, style: TimeStyle): LayerResourceBinding? {
        // This only applies to layers whose extra is BatteryExtra. Other layers fall through to
        // the caller's fallback.
        val batteryExtra = layer.layerInnerExtra as? BatteryExtra ?: return null
        val fileNames = buildIndexedAssetFileNamesByPrefix("battery_", "png")
        if (fileNames.isEmpty()) {
            return null
        }
        // A null or blank prefix becomes "charge_".
        val chargingPrefix = batteryExtra.chargingPrefix?.takeIf { it.isNotBlank() } ?: "charge_"
        val chargingFileNames = buildIndexedAssetFileNamesByPrefix(chargingPrefix, "png")
        // Charging frames and the percent image travel as extra files, so missing ones do not fail
        // the binding.
        val extraFiles = buildList {
            addAll(chargingFileNames)
            if (elementAssetExists("batteryPercentSrc.png", style)) {
                add("batteryPercentSrc.png")
            }
        }
        val binding = buildElementSequenceBinding(
            spec = AssetSequenceSpec(
                prefix = "battery_",
                count = fileNames.size,
                extension = "png",
                extraFiles = extraFiles
            ),
            style = style
        ) ?: return null
        return binding.copy(
            layerInnerExtra = batteryExtra.copy(
                levelCount = chargingFileNames.size.takeIf { it > 0 } ?: batteryExtra.levelCount,
                showCharging = batteryExtra.showCharging,
                chargingPrefix = chargingPrefix,
                percentSrc = "batteryPercentSrc.png".takeIf { elementAssetExists(it, style) } ?: batteryExtra.percentSrc
            )
        )
    }

    private fun buildIndexedAssetFileNames(prefix: String, count: Int, extension: String): List<String> {
        return (0 until count).mapNotNull { index ->
            val fileName = "$prefix${"%02d".format(index)}.$extension"
            if (assetExists(fileName)) fileName else null
        }
    }

    private fun buildIndexedAssetFileNamesByPrefix(prefix: String, extension: String): List<String> {
        // Only names with digits directly before the extension match, so "_hm" variants are
        // excluded. Case is ignored.
        val regex = Regex(
            pattern = "^${Regex.escape(prefix)}(\\d+)\\.${Regex.escape(extension)}$",
            option = RegexOption.IGNORE_CASE
        )
        // Only the asset root is listed. A null listing gives an empty list.
        return assets.list("")
            ?.mapNotNull { fileName ->
                val index = regex.matchEntire(fileName)?.groupValues?.get(1)?.toIntOrNull()
                    ?: return@mapNotNull null
                index to fileName
            }
            ?.sortedBy { it.first }
            ?.map { it.second }
            .orEmpty()
    }

    private fun buildAssetFileNamesByPrefix(prefix: String, extension: String): List<String> {
        // This uses a plain text sort, unlike the indexed variant above. Files whose base name
        // ends in "_hm" are excluded.
        return assets.list("")
            ?.filter { fileName ->
                fileName.startsWith(prefix) && fileName.endsWith(".$extension", ignoreCase = true)
                    && !fileName.substringBeforeLast('.').endsWith("_hm", ignoreCase = true)
            }
            ?.sorted()
            .orEmpty()
    }

}
