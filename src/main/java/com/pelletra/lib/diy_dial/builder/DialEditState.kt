/*
 * Holds the mutable state of a dial being edited and turns it into a DialBuildResult for export.
 * allocateZIndex hands out increasing stacking numbers, and reorderZIndexes later renumbers every
 * layer contiguously and resets that counter. toDialBuildResult takes the visible layers and has
 * buildExportLayers fold the gregorian date, month and day layers into one date layer. It then
 * builds the DialConfig and fills a path-keyed resource map from the preview bitmap, the files
 * registered per layer, and pointer placeholders.
 */
package com.pelletra.lib.diy_dial.builder

import android.graphics.Bitmap

import com.pelletra.lib.diy_dial.model.DateExtra
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.PointerExtra

/**
 * 表盘编辑状态：分辨率、图层列表、图层预览、zIndex分配。
 */
data class DialEditState(
    var resolution: DeviceResolution = EditorConfig.deviceResolutions[0],
    val layers: MutableList<Layer> = mutableListOf(),
    var nextZIndex: Int = 0,
    var dialNo: Long = 0L,
    var dialName: String = "",
    var sourceWatchType: String = "",
    var designDpi: Int = 320
) {
    /**
     * Preview bitmaps keyed by layer ID; getBackgroundBitmap reads the background layer's entry
     * from here.
     */
    val layerPreviews: MutableMap<String, Bitmap> = mutableMapOf()

    // 按图层 ID 登记的资源文件，导出时以图层 sourcePath 为前缀写入。
    val layerResourceFiles: MutableMap<String, MutableMap<String, Any>> = mutableMapOf()

    /** 返回当前背景图层对应的位图。 */
    fun getBackgroundBitmap(): Bitmap? {
        // Returns null both when there is no background layer and when no preview is stored under
        // its ID.
        val bgLayer = getBackgroundLayer() ?: return null
        return layerPreviews[bgLayer.layerId]
    }

    /**
     * 获取下一个可用的 zIndex
     */
    fun allocateZIndex(): Int {
        // Post-increment returns the current value and then advances it, so with nextZIndex at 3
        // this call gets 3 and the next gets 4.
        return nextZIndex++
    }

    // 重新整理所有图层的 zIndex
    fun reorderZIndexes() {
        // 1. 查找特定图层
        val bgLayers = layers.filter { it.layerInnerClass == LayerInnerClass.BACKGROUND.value }
        // Digital and pointer time layers are collected so they end up on top of everything else.
        val timeLayers = layers.filter {
            it.layerInnerClass == LayerInnerClass.TIME_DIGITAL.value ||
                        it.layerInnerClass == LayerInnerClass.TIME_POINTER.value
        }
        // 2. 过滤掉背景和时间，剩下的为中间层
        val middleLayers = layers.filter {
            // The middle group is the complement of the other two, so each layer falls into
            // exactly one group.
            it.layerInnerClass != LayerInnerClass.BACKGROUND.value &&
                    it.layerInnerClass != LayerInnerClass.TIME_DIGITAL.value &&
                    it.layerInnerClass != LayerInnerClass.TIME_POINTER.value
        }
        // 3，按照 [bg..., middle..., time...] 重新排队
        val orderedLayers = (
                bgLayers.sortedBy { it.layerZIndex } +
                middleLayers.sortedBy { it.layerZIndex } +
                timeLayers.sortedBy { it.layerZIndex }
        )
        // 4. 最终的zIndex，编号永远保持从0到size-1连续
        orderedLayers.forEachIndexed { index, layer ->
            layer.layerZIndex = index
        }

        // Resetting the counter to the layer count makes the next allocateZIndex land above every
        // layer. Example: background z5, stickers z2 and z9, digital time z1 become 0, 1, 2, 3,
        // and nextZIndex becomes 4.
        nextZIndex = orderedLayers.size
    }

    /** 根据图层 ID 查找当前画布中的图层。 */
    fun findLayerById(layerId: String): Layer? = layers.find { it.layerId == layerId }

    /** 判断当前编辑布局中是否存在指定类型的图层。 */
    fun hasLayerOfType(innerClass: LayerInnerClass): Boolean = layers.any { it.layerInnerClass == innerClass.value }

    /** 获取背景图层。 */
    fun getBackgroundLayer(): Layer? = layers.find { it.layerInnerClass == LayerInnerClass.BACKGROUND.value }

    // 转换为最终导出结果： 1. 先生成表盘配置与预览图资源
    fun toDialBuildResult(): DialBuildResult {
        // Hidden layers are dropped before merging, so they neither reach the config nor
        // contribute bounds to the merged date layer.
        val visibleLayers = layers.filter { it.layerVisible }
        val exportLayers = buildExportLayers(visibleLayers)
        val exportLayerIds = exportLayers.map { it.layerId }.toSet()
        // The shape is written into screenType as a code: square is 0 and round is 1.
        val exportShape = when (resolution.shape) {
            DialShape.SQUARE -> 0
            DialShape.ROUND -> 1
        }
        val hasDigitalTime = exportLayers.any { it.layerInnerClass == LayerInnerClass.TIME_DIGITAL.value }
        val hasPointerTime = exportLayers.any { it.layerInnerClass == LayerInnerClass.TIME_POINTER.value }
        // Both time kinds, or neither, give 2; pointer only gives 1; digital only gives 0.
        val displayType = when {
            hasDigitalTime && hasPointerTime -> 2
            hasPointerTime -> 1
            hasDigitalTime -> 0
            else -> 2
        }
        // The preview is rendered from this whole state. When it is null, previewPath stays null
        // and no preview resource is added.
        val previewBitmap = DialPreviewExporter.createPreviewBitmap(this)
        // A dialNo of 0 is replaced by the current time in milliseconds, empty names fall back to
        // defaults, and modifyTime is always the export moment.
        val config = DialConfig(
            dialNo = if (dialNo == 0L) System.currentTimeMillis() else dialNo,
            dialName = dialName.ifEmpty { "自定义表盘" },
            designHeight = resolution.height,
            designWidth = resolution.width,
            designDpi = designDpi,
            sourceWatchType = sourceWatchType.ifEmpty { "default" },
            designType = DialConfig.DESIGN_TYPE_ANDROID_APP,
            modifyTime = System.currentTimeMillis(),
            designVersion = 1,
            screenType = exportShape,
            safeContentWidth = resolution.safeContentWidth,
            safeContentHeight = resolution.safeContentHeight,
            dialType = displayType,
            previewPath = previewBitmap?.let { PREVIEW_RELATIVE_PATH },
            layers = exportLayers.toList()
        )

        // Keys are relative export paths. Values are the preview bitmap, whatever was registered
        // in layerResourceFiles, or PointerResource placeholders.
        val resources = mutableMapOf<String, Any>()
        if (previewBitmap != null) {
            resources[PREVIEW_RELATIVE_PATH] = previewBitmap
        }

        // 2. 写入导出图层登记的资源文件
        // 被合并的月、日图层的资源写入合并后日期图层的路径下
        val mergedDateLayer = exportLayers.firstOrNull { it.layerInnerClass == LayerInnerClass.DATE_GREGORIAN.value }
        // mergedDateLayer is the merged copy, because buildExportLayers gives it the
        // DATE_GREGORIAN class. Files of exported layers go under their own sourcePath. Files of a
        // visible month or day layer that was folded away go under the merged layer's path. Files
        // of IDs no longer in layers, and of any other unexported layer, are skipped.
        layerResourceFiles.forEach { (layerId, fileMap) ->
            val layer = findLayerById(layerId) ?: return@forEach
            val targetLayer = when {
                layerId in exportLayerIds -> layer
                mergedDateLayer != null && layer.layerVisible && isGregorianDateFamily(layer) -> mergedDateLayer
                else -> return@forEach
            }
            fileMap.forEach { (relativePath, resource) ->
                val path = "${targetLayer.sourcePath}$relativePath"
                // A layer's own files always overwrite, while redirected files only fill empty
                // paths. So on a collision the primary date layer's file wins, whichever order the
                // map iterates in.
                if (targetLayer === layer || !resources.containsKey(path)) {
                    resources[path] = resource
                }
            }
        }
        // 3. 为指针图层补齐时、分、秒指针资源
        exportLayers.filter { it.layerInnerClass == LayerInnerClass.TIME_POINTER.value }.forEach { layer ->
            val pointerExtra = layer.layerInnerExtra as? PointerExtra ?: return@forEach
            val sourcePath = layer.sourcePath
            // The tint falls back from tintColor to pointerColor and then to white.
            val tintColor = pointerExtra.tintColor ?: pointerExtra.pointerColor ?: "#FFFFFF"

            // A placeholder is added only when no registered file already sits at that path, so
            // files registered for the layer take precedence.
            val hourPath = "$sourcePath${pointerExtra.hourPointerSrc}"
            if (!resources.containsKey(hourPath)) {
                resources[hourPath] = PointerResource(
                    pointerExtra.hourPointerWidth,
                    pointerExtra.hourPointerHeight,
                    tintColor
                )
            }

            val minutePath = "$sourcePath${pointerExtra.minutePointerSrc}"
            if (!resources.containsKey(minutePath)) {
                resources[minutePath] = PointerResource(
                    pointerExtra.minutePointerWidth,
                    pointerExtra.minutePointerHeight,
                    tintColor
                )
            }

            // The second hand is optional and is exported only when its source, width and height
            // are all set.
            if (pointerExtra.secondPointerSrc != null &&
                pointerExtra.secondPointerWidth != null &&
                pointerExtra.secondPointerHeight != null
            ) {
                val secondPath = "$sourcePath${pointerExtra.secondPointerSrc}"
                if (!resources.containsKey(secondPath)) {
                    resources[secondPath] = PointerResource(
                        pointerExtra.secondPointerWidth,
                        pointerExtra.secondPointerHeight,
                        tintColor
                    )
                }
            }
        }

        return DialBuildResult(
            dialConfig = config,
            resources = resources,
            shape = resolution.shape
        )
    }

    /** 导出时将年、月、日图层合并为一个公历日期图层。 */
    private fun buildExportLayers(visibleLayers: List<Layer>): List<Layer> {
        val dateLayers = visibleLayers.filter { layer ->
            isGregorianDateFamily(layer)
        }
        // Without any date-family layer, the visible list is returned as is.
        if (dateLayers.isEmpty()) {
            return visibleLayers
        }

        // The primary layer is the first DATE_GREGORIAN layer, otherwise the leftmost one. The
        // list is non-empty here, so the final return is not reached.
        val primaryDateLayer = dateLayers.firstOrNull { it.layerInnerClass == LayerInnerClass.DATE_GREGORIAN.value }
            ?: dateLayers.minByOrNull { it.layerLeftX }
            ?: return visibleLayers
        val mergedExtra = buildMergedDateExtra(primaryDateLayer, dateLayers)

        // The copy keeps the primary's layerId and sourcePath, takes the lowest zIndex, and spans
        // the union box. Example: month at (10,20) size 30x15 and day at (50,18) size 30x20 give
        // left 10, top 18, width 80-10=70, height 38-18=20.
        val mergedLayer = primaryDateLayer.copy(
            layerInnerClass = LayerInnerClass.DATE_GREGORIAN.value,
            layerOuterClassName = LayerInnerClass.DATE_GREGORIAN.displayName,
            layerInnerExtra = mergedExtra,
            layerLeftX = dateLayers.minOf { it.layerLeftX },
            layerTopY = dateLayers.minOf { it.layerTopY },
            layerWidth = dateLayers.maxOf { it.layerLeftX + it.layerWidth } - dateLayers.minOf { it.layerLeftX },
            layerHeight = dateLayers.maxOf { it.layerTopY + it.layerHeight } - dateLayers.minOf { it.layerTopY },
            layerZIndex = dateLayers.minOf { it.layerZIndex }
        )

        var replaced = false
        // Non-date layers keep their order. The merged layer takes the primary's slot and other
        // date layers are dropped; replaced keeps a repeated primary ID from emitting the merged
        // layer twice.
        return visibleLayers.mapNotNull { layer ->
            if (!isGregorianDateFamily(layer)) {
                layer
            } else if (layer.layerId == primaryDateLayer.layerId && !replaced) {
                replaced = true
                mergedLayer
            } else {
                null
            }
        }
    }

    /** 合并各日期图层的显示字段、分隔符、相对位置与着色。 */
    private fun buildMergedDateExtra(primaryLayer: Layer, dateLayers: List<Layer>): DateExtra {
        // The base extra is the primary's DateExtra, otherwise the first DateExtra among the date
        // layers, otherwise a default instance.
        val baseExtra = primaryLayer.layerInnerExtra as? DateExtra
            ?: dateLayers.firstNotNullOfOrNull { it.layerInnerExtra as? DateExtra }
            ?: DateExtra()

        val minLeft = dateLayers.minOf { it.layerLeftX }
        val minTop = dateLayers.minOf { it.layerTopY }
        // The DATE_GREGORIAN layer supplies the year slot; month and day are matched by their own
        // classes.
        val yearLayer = dateLayers.firstOrNull { it.layerInnerClass == LayerInnerClass.DATE_GREGORIAN.value }
        val monthLayer = dateLayers.firstOrNull { it.layerInnerClass == LayerInnerClass.MONTH.value }
        val dayLayer = dateLayers.firstOrNull { it.layerInnerClass == LayerInnerClass.DAY.value }
        // The tint is the first non-blank value, checked in year, month, day order, before falling
        // back to the base extra's tint.
        val mergedTintColor = listOf(yearLayer, monthLayer, dayLayer)
            .firstNotNullOfOrNull { layer ->
                layer?.layerInnerExtra?.tintColor?.takeIf { it.isNotBlank() }
            }

        // Each separator is the first non-blank value in layer order, otherwise the base extra's
        // value.
        val mergedYearSeparatorSrc = dateLayers.firstNotNullOfOrNull {
            (it.layerInnerExtra as? DateExtra)?.yearSeparatorSrc?.takeIf(String::isNotBlank)
        }
        val mergedMonthSeparatorSrc = dateLayers.firstNotNullOfOrNull {
            (it.layerInnerExtra as? DateExtra)?.monthSeparatorSrc?.takeIf(String::isNotBlank)
        }
        val mergedDaySeparatorSrc = dateLayers.firstNotNullOfOrNull {
            (it.layerInnerExtra as? DateExtra)?.daySeparatorSrc?.takeIf(String::isNotBlank)
        }

        // A field is shown when any date layer shows it, so a month layer plus a day layer yields
        // month and day.
        val showYear = dateLayers.any { resolveDateFieldFlag(it) { extra -> extra.showYear } }
        val showMonth = dateLayers.any { resolveDateFieldFlag(it) { extra -> extra.showMonth } }
        val showDay = dateLayers.any { resolveDateFieldFlag(it) { extra -> extra.showDay } }
        val mergedDateFormat = resolveMergedDateFormat(showYear, showMonth, showDay, baseExtra.dateFormat)

        // Offsets are relative to the union's top-left corner. An absent layer gets offset 0 and
        // size 0.
        fun Layer?.dx(): Int = this?.layerLeftX.orDefault(minLeft) - minLeft
        fun Layer?.dy(): Int = this?.layerTopY.orDefault(minTop) - minTop
        fun Layer?.w(): Int = this?.layerWidth.orDefault(0)
        fun Layer?.h(): Int = this?.layerHeight.orDefault(0)

        return baseExtra.copy(
            dateFormat = mergedDateFormat,
            showYear = showYear,
            showMonth = showMonth,
            showDay = showDay,
            yearSeparatorSrc = mergedYearSeparatorSrc ?: baseExtra.yearSeparatorSrc,
            monthSeparatorSrc = mergedMonthSeparatorSrc ?: baseExtra.monthSeparatorSrc,
            daySeparatorSrc = mergedDaySeparatorSrc ?: baseExtra.daySeparatorSrc,

            yearLeftX = yearLayer.dx(),
            yearTopY = yearLayer.dy(),
            yearWidth = yearLayer.w(),
            yearHeight = yearLayer.h(),

            monthLeftX = monthLayer.dx(),
            monthTopY = monthLayer.dy(),
            monthWidth = monthLayer.w(),
            monthHeight = monthLayer.h(),

            dayLeftX = dayLayer.dx(),
            dayTopY = dayLayer.dy(),
            dayWidth = dayLayer.w(),
            dayHeight = dayLayer.h(),
            tintColor = mergedTintColor ?: baseExtra.tintColor
        )
    }
    private fun isGregorianDateFamily(layer: Layer): Boolean {
        return layer.layerInnerClass == LayerInnerClass.DATE_GREGORIAN.value ||
                layer.layerInnerClass == LayerInnerClass.MONTH.value ||
                layer.layerInnerClass == LayerInnerClass.DAY.value
    }
    // 图层没有 DateExtra 时按图层类型推断显示的日期字段
    private fun resolveDateFieldFlag(layer: Layer, selector: (DateExtra) -> Boolean): Boolean {
        // An explicit DateExtra's own flag always wins over inference from the class.
        val extra = layer.layerInnerExtra as? DateExtra
        if (extra != null) {
            return selector(extra)
        }
        // Inferred defaults: the gregorian layer shows all three fields, a month layer only the
        // month, a day layer only the day.
        return when (layer.layerInnerClass) {
            LayerInnerClass.DATE_GREGORIAN.value -> selector(DateExtra(showYear = true, showMonth = true, showDay = true))
            LayerInnerClass.MONTH.value -> selector(DateExtra(showYear = false, showMonth = true, showDay = false))
            LayerInnerClass.DAY.value -> selector(DateExtra(showYear = false, showMonth = false, showDay = true))
            else -> false
        }
    }
    private fun resolveMergedDateFormat(
        showYear: Boolean,
        showMonth: Boolean,
        showDay: Boolean,
        fallback: String
    ): String {
        // Example: year and day without month give "yyyy/dd". When no field is shown, the base
        // extra's format is kept.
        return when {
            showYear && showMonth && showDay -> "yyyy/MM/dd"
            showYear && showMonth -> "yyyy/MM"
            showYear && showDay -> "yyyy/dd"
            showYear -> "yyyy"
            showMonth && showDay -> "MM/dd"
            showMonth -> "MM"
            showDay -> "dd"
            else -> fallback
        }
    }
    /**
     * Substitutes the default only when the value is null.
     */
    private fun Int?.orDefault(default: Int): Int = this ?: default

    /**
     * The same constant serves as the config's previewPath and as the preview's key in the
     * resource map.
     */
    private companion object {
        const val PREVIEW_RELATIVE_PATH = "resources/images/preview.png"
    }
}
