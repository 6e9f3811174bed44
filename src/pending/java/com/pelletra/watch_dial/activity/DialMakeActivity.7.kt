package com.pelletra.watch_dial.activity

import android.graphics.BitmapFactory
import android.util.TypedValue
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.BaseActivity
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.lib.diy_dial.builder.TimeStyle
import com.pelletra.lib.diy_dial.model.DateExtra
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerExtra
import com.pelletra.lib.diy_dial.model.WeatherExtra
import com.pelletra.watch_dial.adapter.ElementType
import com.pelletra.watch_dial.entity.AssetSequenceSpec
import com.pelletra.watch_dial.entity.DateElementConfig
import com.pelletra.watch_dial.entity.LayerResourceBinding
import com.pelletra.watch_dial.entity.RawImagePayload
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch

class DialMakeActivity : BaseActivity() {
    companion object {
        /** 支持直接复用的原始图片资源扩展名 */
        private val SUPPORTED_IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "bmp")

        private val COMMON_ASSETS = listOf("AM.png", "PM.png")
    }

    private lateinit var editorHelper: DialEditorHelper

    /** 保存表盘并上传到 OSS 的按钮 */
    private lateinit var btnSaveApply: TextView

    private var ossFolder: String = ""

    private fun buildDateBinding(
        layer: Layer,
        elementType: ElementType,
        style: TimeStyle
    ): LayerResourceBinding? {
        // Only DATE, MONTH and DAY give a config; any other element type yields no binding.
        val config = resolveDateElementConfig(elementType) ?: return null
        val extra = buildDateExtra(layer, config)
        val durationSpec = AssetSequenceSpec(
            assetPrefix = "date_",
            componentCount = 10,
            extension = "png",
            directFileNames = listOf("date_year.png", "date_month.png", "date_day.png")
                .filter { elementAssetExists(it, style) }
        )

        return buildElementSequenceBinding(durationSpec, style)
            ?.copy(
                layerInnerExtra = extra.copy(
                    yearSeparatorSrc = if (elementAssetExists("date_year.png", style)) {
                        "date_year.png"
                    } else {
                        extra.yearSeparatorSrc
                    },
                    monthSeparatorSrc = if (elementAssetExists("date_month.png", style)) {
                        "date_month.png"
                    } else {
                        extra.monthSeparatorSrc
                    },
                    daySeparatorSrc = if (elementAssetExists("date_day.png", style)) {
                        "date_day.png"
                    } else {
                        extra.daySeparatorSrc
                    }
                )
            )
    }

    private fun resolveDateElementConfig(elementType: ElementType): DateElementConfig? =
        when (elementType) {
            ElementType.DATE -> DateElementConfig(
                showYear = true,
                showMonth = false,
                showDay = false,
                dateFormat = "yyyy"
            )

            ElementType.MONTH -> DateElementConfig(
                showYear = false,
                showMonth = true,
                showDay = false,
                dateFormat = "MM"
            )

            ElementType.DAY -> DateElementConfig(
                showYear = false,
                showMonth = false,
                showDay = true,
                dateFormat = "dd"
            )

            else -> null
        }

    private fun buildDateExtra(layer: Layer, config: DateElementConfig): DateExtra {
        // An existing DateExtra keeps its other fields; a different or missing extra type starts
        // from a fresh DateExtra.
        val existing = layer.layerInnerExtra as? DateExtra
        val tintColor = layer.layerInnerExtra?.tintColor
        return (existing ?: DateExtra(tintColor = tintColor)).copy(
            dateFormat = config.dateFormat,
            showYear = config.showYear,
            showMonth = config.showMonth,
            showDay = config.showDay,
            tintColor = tintColor ?: existing?.tintColor
        )
    }

    private fun buildWeatherBinding(layer: Layer, style: TimeStyle): LayerResourceBinding? {
        // Returns null for a layer whose extra is not a WeatherExtra, so no binding is built for
        // it.
        val extra = layer.layerInnerExtra as? WeatherExtra ?: return null
        val weatherIcons = buildIndexedAssetFileNames(
            prefix = "weather_",
            count = 10,
            type = "png"
        )
        // Files whose suffix after "weather_icon_" is exactly two digits are dropped here, so
        // numbered icons reach the sequence only through the spec prefix and named extras stay in
        // the direct list.
        val weatherIconAssets = buildAssetFileNamesByPrefix(
            prefix = "weather_icon_",
            type = "png"
        )
            .filterNot { Regex("""\d{2}""").matches(it.removePrefix("weather_icon_").removeSuffix(".png")) }

        val durationSpec = AssetSequenceSpec(
            assetPrefix = "weather_icon_",
            componentCount = 36,
            extension = "png",
            directFileNames = (
                weatherIcons +
                    weatherIconAssets +
                    listOf("tempDigitSrc.png", "tempUnitSrc.png", "minusSignSrc.png", "weather_icon_unknown.png")
                        .filter { elementAssetExists(it, style) }
                ).distinct()
        )

        return buildElementSequenceBinding(durationSpec, style)?.copy(
            layerInnerExtra = extra.copy(
                tempDigitPrefix = "weather_".takeIf { weatherIcons.isNotEmpty() }
                    ?: extra.tempDigitPrefix,
                tempDigitCount = weatherIcons.size.takeIf { it > 0 } ?: extra.tempDigitCount,
                tempDigitSrc = if (elementAssetExists("tempDigitSrc.png", style)) {
                    "tempDigitSrc.png"
                } else {
                    extra.tempDigitSrc
                },
                tempUnitSrc = if (elementAssetExists("tempUnitSrc.png", style)) {
                    "tempUnitSrc.png"
                } else {
                    extra.tempUnitSrc
                },
                minusSignSrc = if (elementAssetExists("minusSignSrc.png", style)) {
                    "minusSignSrc.png"
                } else {
                    extra.minusSignSrc
                },
                unknownIconSrc = if (elementAssetExists("weather_icon_unknown.png", style)) {
                    "weather_icon_unknown.png"
                } else {
                    extra.unknownIconSrc
                }
            )
        )
    }

    private fun buildElementSequenceBinding(
        durationSpec: AssetSequenceSpec,
        style: TimeStyle
    ): LayerResourceBinding? {
        // A null resource map from the sequence builder means no binding, and the caller leaves
        // the layer unchanged.
        val resourceFiles = buildElementAssetSequenceResourceFiles(durationSpec, style)
            ?: return null
        val mediaInfo = durationSpec.toMediaInfo()
        return LayerResourceBinding(
            mediaInfo = mediaInfo,
            resourceFiles = resourceFiles
        )
    }

    private fun buildSingleImageBinding(layer: Layer, resId: Int): LayerResourceBinding? {
        val typedImageMediaInfo = layer.mediaInfo as? ImageMediaInfo ?: return null
        val rawPayload = buildRawImagePayload(resId)
        // Raw bytes keep their original format, so picType follows the file extension; a decoded
        // bitmap keeps the layer's previous picType.
        val extension = rawPayload?.extension ?: typedImageMediaInfo.picType
        val mediaInfo = typedImageMediaInfo.copy(picType = extension)
        val source = rawPayload?.source
            ?: BitmapFactory.decodeResource(resources, resId)
            ?: return null
        return LayerResourceBinding(
            mediaInfo = mediaInfo,
            resourceFiles = mapOf(mediaInfo.getImagePath("", 0) to source)
        )
    }

    private fun applyLayerResourceBinding(layer: Layer, binding: LayerResourceBinding) {
        val updatedLayer = replaceLayerBinding(
            layer = layer,
            mediaInfo = binding.mediaInfo,
            layerInnerExtra = binding.layerInnerExtra
        )
        // Files are registered under the layer id, which copy() leaves unchanged, so the id from
        // the original layer would work the same.
        editorHelper.setLayerResourceFiles(updatedLayer.layerId, binding.resourceFiles)
    }

    /**
     * 用新的媒体信息与扩展数据替换图层；内容无变化时直接返回原图层。
     */
    private fun replaceLayerBinding(
        layer: Layer,
        mediaInfo: ImageMediaInfo,
        layerInnerExtra: LayerExtra?
    ): Layer {
        val typedImageMediaInfo = layer.mediaInfo as? ImageMediaInfo ?: return layer
        // A null extra in the binding keeps the layer's current extra instead of clearing it.
        val resolvedExtra = layerInnerExtra ?: layer.layerInnerExtra
        // Skips updateLayer when neither media info nor extra changed, which avoids a redundant
        // editor update.
        if (typedImageMediaInfo == mediaInfo && layer.layerInnerExtra == resolvedExtra) return layer

        val updatedLayer = layer.copy(
            layerInnerExtra = resolvedExtra,
            mediaInfo = mediaInfo
        )
        editorHelper.updateLayer(updatedLayer)
        return updatedLayer
    }

    private fun buildRawImagePayload(resId: Int): RawImagePayload? {
        val typedValue = TypedValue()
        return try {
            // Resolves references so typedValue.string holds the packaged file path; its extension
            // decides whether the bytes can be reused as they are.
            resources.getValue(resId, typedValue, true)
            val sourcePath = typedValue.string?.toString() ?: return null
            // A path without a dot gives an empty extension, which is not in the set and returns
            // null.
            val extension = sourcePath.substringAfterLast('.', "")
                .lowercase(Locale.ROOT)
            if (extension !in SUPPORTED_IMAGE_EXTENSIONS) {
                return null
            }
            resources.openRawResource(resId).use { input ->
                RawImagePayload(
                    source = input.readBytes(),
                    extension = extension
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    /** 将元素类型映射为接口使用的数值。 */
    private fun mapElementTypeToApiValue(elementType: ElementType): Int =
        when (elementType) {
            // These numbers are sent to the API, so changing one changes what the server receives.
            ElementType.BATTERY -> 1
            ElementType.DATE -> 4
            ElementType.MONTH -> 5
            ElementType.DAY -> 6
            ElementType.WEATHER -> 2
            ElementType.WEEK -> 3
        }

    private fun attachCommonAssets() {
        val backgroundLayer = editorHelper.editState.backgroundLayer ?: return
        COMMON_ASSETS.forEach { assetName ->
            val bytes = readAssetBytes(assetName) ?: return@forEach
            editorHelper.addLayerResourceFile(backgroundLayer.layerId, assetName, bytes)
        }
    }

    // 保存表盘：先导出为 zip，成功后在协程中继续后续流程。
    private fun saveAndApply() {
        btnSaveApply.isEnabled = false
        showLoading()
        // Common assets must be attached to the background layer before the export, or they are
        // missing from the zip.
        attachCommonAssets()

        val outputDir = File(cacheDir, "dial_output").also { if (!it.exists()) it.mkdirs() }
        // The timestamp in the name keeps each export from overwriting an earlier zip in the cache
        // folder.
        val zipPath = File(outputDir, "dial_${System.currentTimeMillis()}.zip").absolutePath
        editorHelper.exportToZip(zipPath) { result ->
            result.onSuccess { zipFile ->
                lifecycleScope.launch {
                    // On success the button stays disabled and loading stays shown; the rest of
                    // the save flow has to restore them.
                    saveAndApplyResult(zipFile)
                }
            }
            result.onFailure { e ->
                dismissLoading()
                btnSaveApply.isEnabled = true
                toast("导出失败: ${e.message}")
            }
        }
    }

    private fun uploadZipAndSave(zipFile: File, coverFile: File) {
        // With no OSS folder yet, a fetch is started and the user is asked to retry, since an
        // object key cannot be built.
        if (ossFolder.isEmpty()){
            getViewModel().getOss()
            dismissLoading()
            btnSaveApply.isEnabled = true
            toast("OSS配置获取中，请稍后重试")
            return
        }
        val objectKey = "$ossFolder/${zipFile.name}"
        getAliyunUtils().upload(
            filePath = zipFile.absolutePath,
            objectKey = objectKey,
            callback = UploadZipAndSaveCallback(objectKey, this, coverFile)
        ) {
            // The upload failure callback may not run on the main thread, so view updates are
            // posted to the UI thread.
            runOnUiThread {
                dismissLoading()
                btnSaveApply.isEnabled = true
                toast("上传失败，请重试")
            }
        }
    }

    /**
     * 将背景图上传到 OSS；处理或上传失败时恢复按钮并提示。
     */
    private fun uploadBackgroundAndSave(resourcePackUrl: String, coverFile: File) {
        val uploadFile = prepareBackgroundUploadFile()
        if (uploadFile == null) {
            dismissLoading()
            btnSaveApply.isEnabled = true
            toast("背景图片处理失败")
            return
        }

        // A file without an extension is uploaded under a ".png" key.
        val ext = uploadFile.extension.ifBlank { "png" }
        val objectKey = "$ossFolder/bg_${System.currentTimeMillis()}.$ext"
        getAliyunUtils().upload(
            filePath = uploadFile.absolutePath,
            objectKey = objectKey,
            callback = UploadBackgroundAndSaveCallback(objectKey, this, resourcePackUrl, coverFile)
        ) {
            runOnUiThread {
                dismissLoading()
                btnSaveApply.isEnabled = true
                toast("背景上传失败，请重试")
            }
        }
    }

}
