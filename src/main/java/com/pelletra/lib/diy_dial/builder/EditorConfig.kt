/*
 * Holds the fixed list of target screen resolutions and builds the default Layer the editor
 * inserts for a background, a time display or a data item. Each factory derives position and size
 * as fractions of the given design width and height, truncated to whole pixels. It also picks a
 * media prefix and a typed layerInnerExtra from the layer class. A mediaInfo or layerInnerExtra
 * passed by the caller replaces the matching default entirely, and the colour arguments reach only
 * the default extras. Every layer gets a fresh id from generateLayerId, sourcePath
 * "resources/images/" and the image media type.
 */
package com.pelletra.lib.diy_dial.builder

import com.pelletra.lib.diy_dial.model.BatteryExtra
import com.pelletra.lib.diy_dial.model.DateExtra
import com.pelletra.lib.diy_dial.model.DigitExtra
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerExtra
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.MediaType
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.lib.diy_dial.model.WeatherExtra
import com.pelletra.lib.diy_dial.model.WeekExtra

import java.util.UUID

/**
 * 编辑器领域辅助对象。
 *
 * 这里放置的是纯领域构造逻辑：
 * - 目标设备列表
 * - 默认图层模板
 */
object EditorConfig {
    /** 编辑器当前支持的设备分辨率候选集合。 */
    val deviceResolutions = listOf(
        DeviceResolution("454x454", 454, 454, DialShape.ROUND),
        DeviceResolution("466x466", 466, 466, DialShape.ROUND),
        DeviceResolution("480x480", 480, 480, DialShape.ROUND),
        DeviceResolution("390x390", 390, 390, DialShape.ROUND),
        DeviceResolution("360x360", 360, 360, DialShape.ROUND),
        DeviceResolution("320x320", 320, 320, DialShape.ROUND),
        DeviceResolution("240x240", 240, 240, DialShape.ROUND),
        DeviceResolution("368x448", 368, 448, DialShape.SQUARE),
        DeviceResolution("336x480", 336, 480, DialShape.SQUARE),
        DeviceResolution("320x380", 320, 380, DialShape.SQUARE),
    )

    /**
     * 背景图层模板。
     *
     * 默认铺满整个设计稿。
     */
    fun createBackgroundLayer(designWidth: Int, designHeight: Int): Layer {
        // Background sits at z index 0 at the origin with the full design size; picNum 1 with
        // prefix bg_ describes a single image.
        return Layer(
            layerId = generateLayerId(),
            layerInnerClass = LayerInnerClass.BACKGROUND.value,
            layerOuterClassName = "背景",
            sourcePath = "resources/images/",
            layerLeftX = 0,
            layerTopY = 0,
            layerWidth = designWidth,
            layerHeight = designHeight,
            layerZIndex = 0,
            mediaType = MediaType.IMAGE.value,
            mediaInfo = ImageMediaInfo(
                picNum = 1,
                picType = "png",
                picPrefixName = "bg_"
            )
        )
    }

    /**
     * 时间类默认图层工厂。
     *
     * 不同时间样式会在这里生成完全不同的默认布局和 `layerInnerExtra` 初值。
     */
    fun createDefaultTimeLayer(
        style: TimeStyle,
        designWidth: Int,
        designHeight: Int,
        zIndex: Int,
        fontColor: String? = null,
        dataFormat: String? = null,
        mediaInfo: ImageMediaInfo? = null,
        layerInnerExtra: LayerExtra? = null
    ): Layer {
        // Integer halves, so an odd size rounds the centre down; for example, 465 gives 232.
        val centerX = designWidth / 2
        val centerY = designHeight / 2

        return when (style) {
            TimeStyle.DIGITAL_HM, TimeStyle.DIGITAL_HMS -> {
                // The digital time box is 48% by 17% of the design and centred; for 454x454 it is
                // 217x77 at (119, 189).
                val targetWidth = (designWidth * 0.48).toInt()
                val targetHeight = (designHeight * 0.17).toInt()
                val targetX = centerX - targetWidth / 2
                val targetY = centerY - targetHeight / 2
                // An explicit dataFormat wins; otherwise seconds appear only for DIGITAL_HMS.
                val format = dataFormat ?: if (style == TimeStyle.DIGITAL_HMS) "HH:mm:ss" else "HH:mm"

                Layer(
                    layerId = generateLayerId(),
                    layerInnerClass = LayerInnerClass.TIME_DIGITAL.value,
                    layerOuterClassName = "数字时间",
                    sourcePath = "resources/images/",
                    layerLeftX = targetX,
                    layerTopY = targetY,
                    layerWidth = targetWidth,
                    layerHeight = targetHeight,
                    layerZIndex = zIndex,
                    mediaType = MediaType.IMAGE.value,
                    layerInnerExtra = layerInnerExtra ?: DigitExtra(
                        dataSource = "time",
                        dataFormat = format,
                        separatorSrc = "time_sep.png",
                        tintColor = fontColor
                    ),
                    mediaInfo = mediaInfo ?: ImageMediaInfo(
                        picNum = 10,
                        picType = "png",
                        picPrefixName = "time_"
                    )
                )
            }
            TimeStyle.POINTER_HM, TimeStyle.POINTER_HMS -> {
                // Hand lengths depend on the design height only; for example, a height of 454
                // gives 113, 158 and 181 px for the hour, minute and second hands.
                val hourLength = (designHeight * 0.25).toInt()
                val minuteLength = (designHeight * 0.35).toInt()
                val secondLength = (designHeight * 0.40).toInt()

                // Widths are clamped before truncation, so the minimums are 2, 2 and 1 px; at a
                // width of 240, the second hand's 0.96 becomes 1.
                val hourWidth = (designWidth * 0.018).coerceAtLeast(2.0).toInt()
                val minuteWidth = (designWidth * 0.013).coerceAtLeast(2.0).toInt()
                val secondWidth = (designWidth * 0.004).coerceAtLeast(1.0).toInt()

                // For POINTER_HM, every second-hand field in the default extra is null rather than
                // zero.
                val isWithSecond = style == TimeStyle.POINTER_HMS

                // The pointer layer covers the whole design from the origin, so centerX and
                // centerY, the design centre, are also the offsets inside the layer. A supplied
                // layerInnerExtra replaces the whole PointerExtra, and fontColor then has no
                // effect.
                Layer(
                    layerId = generateLayerId(),
                    layerInnerClass = LayerInnerClass.TIME_POINTER.value,
                    layerOuterClassName = "指针时间",
                    sourcePath = "resources/images/",
                    mediaType = MediaType.IMAGE.value,
                    layerWidth = designWidth,
                    layerHeight = designHeight,
                    layerLeftX = 0,
                    layerTopY = 0,
                    layerZIndex = zIndex,
                    layerInnerExtra = layerInnerExtra
                        ?: PointerExtra(
                            hourPointerSrc = "time_hour.png",
                            hourPointerWidth = hourWidth,
                            hourPointerHeight = hourLength,
                            minutePointerSrc = "time_minute.png",
                            minutePointerWidth = minuteWidth,
                            minutePointerHeight = minuteLength,
                            secondPointerSrc = if (isWithSecond) "time_second.png" else null,
                            secondPointerWidth = if (isWithSecond) secondWidth else null,
                            secondPointerHeight = if (isWithSecond) secondLength else null,
                            centerX = centerX,
                            centerY = centerY,
                            pointerColor = fontColor,
                            tintColor = fontColor,
                            hourPivotX = 0.5f,
                            hourPivotY = 0.9f,
                            minutePivotX = 0.5f,
                            minutePivotY = 0.9f,
                            secondPivotX = if (isWithSecond) 0.5f else null,
                            secondPivotY = if (isWithSecond) 0.9f else null
                        )
                )
            }
        }
    }

    /**
     * 数据层 / 通用元素默认图层工厂。
     *
     * 编辑器里 Battery、Weather、Date 等图层都会从这里生成，
     * 统一管理默认尺寸、默认 mediaInfo 和初始 extra。
     */
    fun createDefaultLayer(
        innerClass: LayerInnerClass,
        designWidth: Int,
        designHeight: Int,
        zIndex: Int,
        mediaInfo: ImageMediaInfo? = null,
        layerInnerExtra: LayerExtra? = null,
        tintColor: String? = null
    ): Layer {
        val centerX = designWidth / 2
        val centerY = designHeight / 2

        // Two rows at 32% and 59% of the height share one item height of 7.9%; at 454x454 these
        // are y 145, y 267 and height 35.
        val posY1 = (designHeight * 0.32).toInt()
        val posY2 = (designHeight * 0.59).toInt()
        val itemH = (designHeight * 0.079).toInt()

        // Boxes are placed relative to the horizontal centre. At 454 wide, battery spans x 108 to
        // 217 and weather x 236 to 345 on the first row, while week, date, month and day run left
        // to right on the second row. Any other class gets a box 24.2% wide, centred horizontally,
        // with its top at the vertical centre.
        val posInfo = when (innerClass) {
            LayerInnerClass.BATTERY -> PositionRect(centerX - (designWidth * 0.264).toInt(), posY1, (designWidth * 0.242).toInt(), itemH)
            LayerInnerClass.WEATHER -> PositionRect(centerX + (designWidth * 0.022).toInt(), posY1, (designWidth * 0.242).toInt(), itemH)
            LayerInnerClass.WEEK -> PositionRect(centerX - (designWidth * 0.292).toInt(), posY2, (designWidth * 0.154).toInt(), itemH)
            LayerInnerClass.DATE_GREGORIAN -> PositionRect(centerX - (designWidth * 0.088).toInt(), posY2, (designWidth * 0.188).toInt(), itemH)
            LayerInnerClass.MONTH -> PositionRect(centerX + (designWidth * 0.108).toInt(), posY2, (designWidth * 0.122).toInt(), itemH)
            LayerInnerClass.DAY -> PositionRect(centerX + (designWidth * 0.246).toInt(), posY2, (designWidth * 0.122).toInt(), itemH)
            else -> PositionRect(centerX - (designWidth * 0.242).toInt() / 2, centerY, (designWidth * 0.242).toInt(), itemH)
        }

        // A class without a listed prefix falls back to data_; the prefix, with picNum 1 and png,
        // forms the default mediaInfo.
        val mediaPrefix = when (innerClass) {
            LayerInnerClass.BATTERY -> "battery_"
            LayerInnerClass.WEATHER -> "weather_"
            LayerInnerClass.WEEK -> "week_"
            LayerInnerClass.DATE_GREGORIAN -> "date_"
            LayerInnerClass.MONTH -> "month_"
            LayerInnerClass.DAY -> "day_"
            LayerInnerClass.STEP -> "step_"
            LayerInnerClass.HEART_RATE -> "bpm_"
            LayerInnerClass.BLOOD_OXYGEN -> "sao2_"
            LayerInnerClass.CALORIE -> "cal_"
            LayerInnerClass.DISTANCE -> "distance_"
            LayerInnerClass.BLOOD_PRESSURE -> "bp_"
            else -> "data_"
        }

        // Month, day and the health counters all use DigitExtra and differ only by dataSource and
        // format, with blood oxygen adding a percent sign after {value}. Classes not listed get no
        // extra unless the caller passes one.
        val defaultExtra: LayerExtra? = when (innerClass) {
            LayerInnerClass.BATTERY -> BatteryExtra(displayMode = 0, tintColor = tintColor)
            LayerInnerClass.WEATHER -> WeatherExtra(tempUnit = "C", tintColor = tintColor)
            LayerInnerClass.WEEK -> WeekExtra(startDay = 0, tintColor = tintColor)
            LayerInnerClass.DATE_GREGORIAN -> DateExtra(dateFormat = "MM/dd", tintColor = tintColor)
            LayerInnerClass.MONTH -> DigitExtra(dataSource = "month", dataFormat = "{value}", tintColor = tintColor)
            LayerInnerClass.DAY -> DigitExtra(dataSource = "day", dataFormat = "{value}", tintColor = tintColor)
            LayerInnerClass.STEP -> DigitExtra(dataSource = "step", dataFormat = "{value}", tintColor = tintColor)
            LayerInnerClass.HEART_RATE -> DigitExtra(dataSource = "heart", dataFormat = "{value}", tintColor = tintColor)
            LayerInnerClass.BLOOD_OXYGEN -> DigitExtra(dataSource = "bloodOxygen", dataFormat = "{value}%", tintColor = tintColor)
            LayerInnerClass.CALORIE -> DigitExtra(dataSource = "calorie", dataFormat = "{value}", tintColor = tintColor)
            LayerInnerClass.DISTANCE -> DigitExtra(dataSource = "distance", dataFormat = "{value}", tintColor = tintColor)
            LayerInnerClass.BLOOD_PRESSURE -> DigitExtra(dataSource = "bloodPressure", dataFormat = "{value}", tintColor = tintColor)
            else -> null
        }

        // The display label comes from the enum's displayName, while the time and background
        // factories use fixed labels.
        return Layer(
            layerId = generateLayerId(),
            layerInnerClass = innerClass.value,
            layerOuterClassName = innerClass.displayName,
            sourcePath = "resources/images/",
            layerLeftX = posInfo.x,
            layerTopY = posInfo.y,
            layerWidth = posInfo.width,
            layerHeight = posInfo.height,
            layerZIndex = zIndex,
            mediaType = MediaType.IMAGE.value,
            layerInnerExtra = layerInnerExtra ?: defaultExtra,
            mediaInfo = mediaInfo ?: ImageMediaInfo(
                picNum = 1,
                picType = "png",
                picPrefixName = mediaPrefix
            )
        )
    }

    /**
     * 生成图层临时 id。
     *
     * 仅截取 UUID 前 8 位作为编辑器内的临时标识。
     */
    private fun generateLayerId(): String {
        // The first eight characters of a random UUID string form its first group, so each id is
        // eight lowercase hex digits.
        return UUID.randomUUID().toString().take(8)
    }
}
