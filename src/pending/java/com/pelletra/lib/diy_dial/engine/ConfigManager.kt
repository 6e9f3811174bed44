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

/**
 * 配置管理器
 */
class ConfigManager(private val context: Context) {
    
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(MediaInfo::class.java, MediaInfoDeserializer())
        .registerTypeAdapter(Layer::class.java, LayerDeserializer())
        .registerTypeAdapter(LayerExtra::class.java, LayerExtraDeserializer())
        .create()
    
    companion object {
        // Export uses hierarchy adapters so subclasses of MediaInfo and LayerExtra are written by
        // the custom serializers, and its output is pretty-printed; parsing uses a separate
        // deserializing Gson.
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
        val config = gson.fromJson(jsonString, DialConfig::class.java)
        // Every parsed config passes through coordinate normalization, so callers never see raw
        // imported coordinates.
        return normalizeImportedCoordinates(config)
    }
    
    /**
     * 从文件解析配置
     */
    @Throws(IOException::class)
    fun parseConfigFromFile(file: File): DialConfig {
        val jsonString = file.readText()
        return parseConfig(jsonString)
    }
    
    /**
     * 从输入流解析配置
     */
    @Throws(IOException::class)
    fun parseConfigFromStream(inputStream: InputStream): DialConfig {
        val jsonString = inputStream.bufferedReader().use { it.readText() }
        return parseConfig(jsonString)
    }
    
    /**
     * 验证配置
     */
    fun validateConfig(config: DialConfig): ValidationResult {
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
            validateLayer(layer, errors, warnings)
        }
        
        // 验证图层 ID 是否重复
        val layerIds = config.layers.map { it.layerId }
        // Duplicates are found by comparing list size with set size; the message does not say
        // which IDs repeat.
        if (layerIds.size != layerIds.toSet().size) {
            errors.add("Duplicate layer IDs found")
        }
        
        // The result is valid only when there are no errors; warnings alone never fail validation.
        return ValidationResult(errors.isEmpty(), errors, warnings)
    }
    
    private fun validateLayer(layer: Layer, errors: MutableList<String>, warnings: MutableList<String>) {
        if (layer.sourcePath.isNullOrBlank()) {
            errors.add("Layer ${layer.layerId}: sourcePath cannot be empty")
        }
        
        if (layer.layerWidth <= 0 || layer.layerHeight <= 0) {
            warnings.add("Layer ${layer.layerId}: invalid dimensions")
        }
        
        // Out-of-range alpha and scale give warnings, not errors, so such configs still pass
        // validation.
        if (layer.layerAlpha !in 0..100) {
            warnings.add("Layer ${layer.layerId}: layerAlpha should be 0-100")
        }
        
        if (layer.layerScale !in 1..200) {
            warnings.add("Layer ${layer.layerId}: layerScale should be 1-200")
        }
        
        // 验证时间指针
        if (layer.layerInnerClass == LayerInnerClass.TIME_POINTER.value) {
            // A time pointer layer without PointerExtra is an error because its extra
            // configuration is required.
            if (layer.layerInnerExtra !is PointerExtra) {
                errors.add("Layer ${layer.layerId}: TIME_POINTER requires PointerExtra configuration")
            }
        }
    }
    
    /**
     * 序列化为 JSON 字符串
     */
    fun exportConfig(config: DialConfig): String {
        return createExportGson().toJson(config)
    }
}
