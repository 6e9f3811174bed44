/*
 * Turns dial configuration JSON into DialConfig objects and back, and checks a parsed config,
 * sorting problems into errors and warnings. Parsing uses a Gson with custom deserializers for
 * MediaInfo, Layer and LayerExtra. The result then passes through normalizeImportedCoordinates, so
 * gregorian date layers in an absolute-layout config whose visible parts overflow the layer become
 * layer-relative. The top-level helpers choose a LayerExtra subclass, first by layerInnerClass and
 * then by which keys the JSON object holds. Export uses a separate pretty-printing Gson with
 * hierarchy serializers. The JsonObject getters read fields so that a missing key and a JSON null
 * give the same fallback.
 */
package com.pelletra.lib.diy_dial.engine

import android.content.Context
import com.pelletra.lib.diy_dial.model.DialConfig
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerExtra
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.MediaInfo
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.IOException
import java.io.InputStream
import com.pelletra.lib.diy_dial.model.AnimationExtra
import com.pelletra.lib.diy_dial.model.BatteryExtra
import com.pelletra.lib.diy_dial.model.DateExtra
import com.pelletra.lib.diy_dial.model.DigitExtra
import com.pelletra.lib.diy_dial.model.GravityExtra
import com.pelletra.lib.diy_dial.model.LunarExtra
import com.pelletra.lib.diy_dial.model.WeatherExtra
import com.pelletra.lib.diy_dial.model.WeekExtra
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * 配置管理器
 */
class ConfigManager(private val context: Context) {
    
    /**
     * Used only for reading. registerTypeAdapter matches the exact registered class, unlike the
     * hierarchy adapters used for export, which also cover subclasses of MediaInfo and LayerExtra.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(MediaInfo::class.java, MediaInfoDeserializer())
        .registerTypeAdapter(Layer::class.java, LayerDeserializer())
        .registerTypeAdapter(LayerExtra::class.java, LayerExtraDeserializer())
        .create()
    
    companion object {
        // Builds a fresh Gson on each call, and exportConfig calls it for every export.
        fun createExportGson(): Gson = GsonBuilder()
            .setPrettyPrinting()
            .registerTypeHierarchyAdapter(MediaInfo::class.java, MediaInfoSerializer())
            .registerTypeHierarchyAdapter(LayerExtra::class.java, LayerExtraSerializer())
            .create()
    }
    
    /**
     * 从 JSON 字符串解析配置
     */
    fun parseConfig(jsonString: String): DialConfig {
        // Malformed JSON makes Gson throw JsonSyntaxException before normalization runs.
        val config = gson.fromJson(jsonString, DialConfig::class.java)
        return normalizeImportedCoordinates(config)
    }
    
    /**
     * 从文件解析配置
     */
    @Throws(IOException::class)
    fun parseConfigFromFile(file: File): DialConfig {
        // Kotlin readText decodes as UTF-8 by default.
        val jsonString = file.readText()
        return parseConfig(jsonString)
    }
    
    /**
     * 从输入流解析配置
     */
    @Throws(IOException::class)
    fun parseConfigFromStream(inputStream: InputStream): DialConfig {
        // use closes the reader and with it the caller's stream, so the stream cannot be read
        // again.
        val jsonString = inputStream.bufferedReader().use { it.readText() }
        return parseConfig(jsonString)
    }
    
    /**
     * 验证配置
     */
    fun validateConfig(config: DialConfig): ValidationResult {
        // Only errors decide validity; warnings are reported but never make the result invalid.
        val errors = mutableListOf<String>()
        val warnings = mutableListOf<String>()
        
        // 基本验证
        if (config.dialNo <= 0) {
            errors.add("dialNo must be positive")
        }
        
        if (config.dialName.isNullOrBlank()) {
            errors.add("dialName cannot be empty")
        } else if (config.dialName.length > 20) {
            warnings.add("dialName exceeds 20 characters")
        }
        
        if (config.designWidth <= 0 || config.designHeight <= 0) {
            errors.add("designWidth and designHeight must be positive")
        }
        
        if (config.layers.isEmpty()) {
            warnings.add("No layers defined")
        }
        
        // 验证每个图层
        for (layer in config.layers) {
            // Per-layer messages come first, each prefixed with its layerId, before the duplicate
            // check runs.
            validateLayer(layer, errors, warnings)
        }
        
        // 验证图层 ID 是否重复
        val layerIds = config.layers.map { it.layerId }
        // Compares list size with distinct count. For example, IDs [1, 2, 2] give 3 against 2, and
        // one error is added however many IDs repeat.
        if (layerIds.size != layerIds.toSet().size) {
            errors.add("Duplicate layer IDs found")
        }
        
        return ValidationResult(errors.isEmpty(), errors, warnings)
    }
    
    private fun validateLayer(layer: Layer, errors: MutableList<String>, warnings: MutableList<String>) {
        if (layer.sourcePath.isNullOrBlank()) {
            errors.add("Layer ${layer.layerId}: sourcePath cannot be empty")
        }
        
        if (layer.layerWidth <= 0 || layer.layerHeight <= 0) {
            warnings.add("Layer ${layer.layerId}: invalid dimensions")
        }
        
        // Both ends are inclusive, so 0 and 100 pass while 101 warns.
        if (layer.layerAlpha !in 0..100) {
            warnings.add("Layer ${layer.layerId}: layerAlpha should be 0-100")
        }
        
        // Scale 0 warns; 1 through 200 inclusive passes.
        if (layer.layerScale !in 1..200) {
            warnings.add("Layer ${layer.layerId}: layerScale should be 1-200")
        }
        
        // 验证时间指针
        if (layer.layerInnerClass == LayerInnerClass.TIME_POINTER.value) {
            // Only TIME_POINTER has its extra type checked; a missing or wrong extra there is an
            // error, not a warning.
            if (layer.layerInnerExtra !is PointerExtra) {
                errors.add("Layer ${layer.layerId}: TIME_POINTER requires PointerExtra configuration")
            }
        }
    }
    
    /**
     * 序列化为 JSON 字符串
     */
    fun exportConfig(config: DialConfig): String {
        // No Layer adapter is registered for export, so layers are written by Gson reflection,
        // with only MediaInfo and LayerExtra values going through the custom serializers.
        return createExportGson().toJson(config)
    }
}

/**
 * 按 layerInnerClass 选择 LayerExtra 子类反序列化；无对应子类时按 JSON 内容回退。
 */
internal fun deserializeLayerExtraForLayer(
    layerInnerClass: Int,
    json: JsonElement?,
    context: JsonDeserializationContext,
): LayerExtra? {
    // Absent values, JSON null, arrays and primitives all give null instead of throwing.
    if (json == null || json.isJsonNull || !json.isJsonObject) return null
    // Inner classes without a branch below fall back to guessing the type from the keys present.
    return when (LayerInnerClass.fromValue(layerInnerClass)) {
        LayerInnerClass.TIME_POINTER -> context.deserialize(json, PointerExtra::class.java)
        // Every numeric data layer, plus month and day, shares the DigitExtra shape.
        LayerInnerClass.TIME_DIGITAL,
        LayerInnerClass.HEART_RATE,
        LayerInnerClass.BLOOD_OXYGEN,
        LayerInnerClass.BLOOD_PRESSURE,
        LayerInnerClass.STEP,
        LayerInnerClass.CALORIE,
        LayerInnerClass.DISTANCE,
        LayerInnerClass.MONTH,
        LayerInnerClass.DAY -> context.deserialize(json, DigitExtra::class.java)
        LayerInnerClass.DATE_GREGORIAN -> context.deserialize(json, DateExtra::class.java)
        LayerInnerClass.DATE_LUNAR -> context.deserialize(json, LunarExtra::class.java)
        LayerInnerClass.WEEK -> context.deserialize(json, WeekExtra::class.java)
        LayerInnerClass.WEATHER -> context.deserialize(json, WeatherExtra::class.java)
        LayerInnerClass.BATTERY -> context.deserialize(json, BatteryExtra::class.java)
        LayerInnerClass.GRAVITY_EFFECT -> context.deserialize(json, GravityExtra::class.java)
        else -> deserializeLayerExtraByContent(json.asJsonObject, json, context)
    }
}

/** 按 JSON 内容回退反序列化（layerInnerClass 无对应扩展类型时） */
internal fun deserializeLayerExtraByContent(
    jsonObject: JsonObject,
    json: JsonElement,
    context: JsonDeserializationContext,
): LayerExtra? {
    // The first matching key wins, so order matters. An object holding both hourPointerSrc and
    // dataSource becomes PointerExtra. The lunar test's check for no dateFormat can never fail,
    // because the dateFormat branch above already took those objects. AnimationExtra is reachable
    // only through this fallback, and an object with none of the listed keys gives null.
    return when {
        // 表盘指针：使用 hourPointerSrc 字段
        jsonObject.has("hourPointerSrc") -> context.deserialize(json, PointerExtra::class.java)
        // 数字系列：使用 dataSource 字段
        jsonObject.has("dataSource") -> context.deserialize(json, DigitExtra::class.java)
        // 公历日期：使用 dateFormat 字段
        jsonObject.has("dateFormat") -> context.deserialize(json, DateExtra::class.java)
        // 农历日期：有 monthSeparatorSrc 但无 dateFormat
        jsonObject.has("monthSeparatorSrc") && !jsonObject.has("dateFormat") -> context.deserialize(json, LunarExtra::class.java)
        // 星期：使用 startDay 或 indicatorSrc 字段
        jsonObject.has("startDay") || jsonObject.has("indicatorSrc") -> context.deserialize(json, WeekExtra::class.java)
        // 天气：使用 showTemperature 或 tempUnit / tempDigitSrc / tempUnitSrc
        jsonObject.has("showTemperature") || jsonObject.has("tempUnit") ||
            jsonObject.has("tempDigitSrc") || jsonObject.has("tempUnitSrc") -> context.deserialize(json, WeatherExtra::class.java)
        // 电量：使用 levelCount / showCharging / chargingPrefix 字段
        jsonObject.has("levelCount") || jsonObject.has("showCharging") || jsonObject.has("chargingPrefix") -> context.deserialize(json, BatteryExtra::class.java)
        // 动画：使用 animationType 字段
        jsonObject.has("animationType") -> context.deserialize(json, AnimationExtra::class.java)
        // 重力效果：使用 maxOffsetX / sensitivity 字段
        jsonObject.has("maxOffsetX") || jsonObject.has("sensitivity") -> context.deserialize(json, GravityExtra::class.java)
        else -> null
    }
}

/** 取字符串，字段缺失或为 JSON null 时返回 null */
internal fun JsonObject.getString(key: String): String? {
    // get returns null for a missing key, which differs from a JsonNull element; both yield null
    // here.
    val el = get(key) ?: return null
    return if (el.isJsonNull) null else el.asString
}

/** 取 Int，字段缺失或为 JSON null 时返回默认值 */
internal fun JsonObject.getInt(key: String, defaultValue: Int = 0): Int {
    val el = get(key) ?: return defaultValue
    // A non-numeric primitive such as "abc" makes asInt throw NumberFormatException instead of
    // returning the default.
    return if (el.isJsonNull) defaultValue else el.asInt
}

/** 取 Float，字段缺失或为 JSON null 时返回默认值 */
internal fun JsonObject.getFloat(key: String, defaultValue: Float = 0f): Float {
    val el = get(key) ?: return defaultValue
    // A number stored as a string, e.g. "1.5", is parsed to 1.5f.
    return if (el.isJsonNull) defaultValue else el.asFloat
}

/** 取 Boolean，字段缺失或为 JSON null 时返回默认值 */
internal fun JsonObject.getBoolean(key: String, defaultValue: Boolean = false): Boolean {
    val el = get(key) ?: return defaultValue
    // A string primitive is parsed, so "yes" gives false, not the default.
    return if (el.isJsonNull) defaultValue else el.asBoolean
}

/**
 * 将使用绝对坐标布局的 DialConfig 中的公历日期图层转换为相对坐标格式。
 *
 * 仅当显示中的日期分量超出图层边界时才修正：
 * - 图层坐标设为显示中日期分量包围盒的左上角
 * - 显示中的日期分量坐标转换为相对图层的坐标
 * - 图层尺寸按包围盒重算（至少为 1）
 */
internal fun normalizeImportedCoordinates(config: DialConfig): DialConfig {
    // A config not flagged as absolute layout is returned as the same instance, untouched.
    if (!config.usesAbsoluteLayerLayout()) {
        return config
    }

    // Only the layer list is replaced; every non-date layer passes through unchanged.
    return config.copy(layers = config.layers.map(::normalizeAbsoluteDateLayer))
}

/**
 * Returns the layer unchanged unless it is a gregorian date layer with a DateExtra whose visible
 * parts overflow it. Otherwise it moves the layer to the visible parts' bounding box and makes the
 * parts relative to it.
 */
private fun normalizeAbsoluteDateLayer(layer: Layer): Layer {
    if (layer.layerInnerClass != LayerInnerClass.DATE_GREGORIAN.value) {
        return layer
    }

    val dateExtra = layer.layerInnerExtra as? DateExtra ?: return layer
    val partBounds = buildActiveDatePartBounds(dateExtra)
    if (partBounds.isEmpty() || !needsAbsoluteDatePartNormalization(layer, partBounds)) {
        return layer
    }

    // Example: a year part at (-10, 5) sized 40x20 and a day part at (50, 30) sized 30x20 give
    // left -10, top 5, right 80 and bottom 50. The layer becomes (-10, 5) at 90x45, with the year
    // at (0, 0) and the day at (60, 25).
    val normalizedLayerLeft = partBounds.minOf { it.left }
    val normalizedLayerTop = partBounds.minOf { it.top }
    val normalizedLayerRight = partBounds.maxOf { it.left + it.width }
    val normalizedLayerBottom = partBounds.maxOf { it.top + it.height }

    return layer.copy(
        layerInnerExtra = dateExtra.copy(
            yearLeftX = normalizeDatePartLeft(dateExtra.showYear, dateExtra.yearLeftX, dateExtra.yearWidth, normalizedLayerLeft),
            yearTopY = normalizeDatePartTop(dateExtra.showYear, dateExtra.yearTopY, dateExtra.yearHeight, normalizedLayerTop),
            monthLeftX = normalizeDatePartLeft(dateExtra.showMonth, dateExtra.monthLeftX, dateExtra.monthWidth, normalizedLayerLeft),
            monthTopY = normalizeDatePartTop(dateExtra.showMonth, dateExtra.monthTopY, dateExtra.monthHeight, normalizedLayerTop),
            dayLeftX = normalizeDatePartLeft(dateExtra.showDay, dateExtra.dayLeftX, dateExtra.dayWidth, normalizedLayerLeft),
            dayTopY = normalizeDatePartTop(dateExtra.showDay, dateExtra.dayTopY, dateExtra.dayHeight, normalizedLayerTop),
        ),
        layerLeftX = normalizedLayerLeft,
        layerTopY = normalizedLayerTop,
        layerWidth = (normalizedLayerRight - normalizedLayerLeft).coerceAtLeast(1),
        layerHeight = (normalizedLayerBottom - normalizedLayerTop).coerceAtLeast(1),
    )
}

/**
 * Lists year, month and day rectangles, keeping only parts that are shown and have positive width
 * and height; the list can be empty.
 */
private fun buildActiveDatePartBounds(dateExtra: DateExtra): List<DatePartBounds> {
    return listOf(
        DatePartBounds(
            showPart = dateExtra.showYear,
            left = dateExtra.yearLeftX,
            top = dateExtra.yearTopY,
            width = dateExtra.yearWidth,
            height = dateExtra.yearHeight,
        ),
        DatePartBounds(
            showPart = dateExtra.showMonth,
            left = dateExtra.monthLeftX,
            top = dateExtra.monthTopY,
            width = dateExtra.monthWidth,
            height = dateExtra.monthHeight,
        ),
        DatePartBounds(
            showPart = dateExtra.showDay,
            left = dateExtra.dayLeftX,
            top = dateExtra.dayTopY,
            width = dateExtra.dayWidth,
            height = dateExtra.dayHeight,
        ),
    ).filter { it.showPart && it.width > 0 && it.height > 0 }
}

/**
 * True when any visible part leaves the box from 0 to layerWidth and 0 to layerHeight. For
 * example, a part at left 50 with width 30 in a 60-wide layer ends at 80 and triggers
 * normalization.
 */
private fun needsAbsoluteDatePartNormalization(
    layer: Layer,
    activeParts: List<DatePartBounds>,
): Boolean {
    return activeParts.any { part ->
        part.left < 0 ||
            part.top < 0 ||
            part.left + part.width > layer.layerWidth ||
            part.top + part.height > layer.layerHeight
    }
}

/**
 * Subtracts the new layer left from a shown part with positive width; any other part keeps its
 * left.
 */
private fun normalizeDatePartLeft(
    showPart: Boolean,
    left: Int,
    width: Int,
    normalizedLayerLeft: Int,
): Int {
    return if (!showPart || width <= 0) left else left - normalizedLayerLeft
}

/**
 * Subtracts the new layer top from a shown part with positive height; any other part keeps its
 * top.
 */
private fun normalizeDatePartTop(
    showPart: Boolean,
    top: Int,
    height: Int,
    normalizedLayerTop: Int,
): Int {
    return if (!showPart || height <= 0) top else top - normalizedLayerTop
}
