/*
 * Turns one layer JSON object into a Layer. The layer class number is read first because it
 * decides how the extra block is parsed. Every other field is then copied with its fallback, and
 * mediaInfo is handed back to the Gson context.
 */
package com.pelletra.lib.diy_dial.engine

import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerExtra
import com.pelletra.lib.diy_dial.model.MediaInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type
import java.util.UUID

/**
 * 自定义 Gson Layer 反序列化器，处理 extra 多态字段。
 *
 * 逐字段读取 Layer JSON，缺失时使用默认值；layerInnerExtra 根据 layerInnerClass
 * 判定具体扩展类型，使用 context.deserialize() 反序列化。
 */
class LayerDeserializer : JsonDeserializer<Layer> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext,
    ): Layer {
        val obj = json.asJsonObject

        val layerInnerClass = obj.getInt("layerInnerClass")
        // Every missing layerId gets a fresh random UUID, so reading the same id-less JSON twice
        // gives two different ids.
        val layerId = obj.getString("layerId") ?: UUID.randomUUID().toString()

        // 多态分发 layerInnerExtra
        val extraJson = obj.get("layerInnerExtra")
        // extraJson is null when the key is absent and is passed on as is.
        val extra: LayerExtra? = deserializeLayerExtraForLayer(layerInnerClass, extraJson, context)

        // Scale and alpha fall back to 100, and pivots to 0.5.
        return Layer(
            layerId = layerId,
            layerInnerClass = layerInnerClass,
            layerInnerExtra = extra,
            layerOuterClassName = obj.getString("layerOuterClassName") ?: "",
            previewPicPath = obj.getString("previewPicPath"),
            sourcePath = obj.getString("sourcePath") ?: "",
            layerLeftX = obj.getInt("layerLeftX"),
            layerTopY = obj.getInt("layerTopY"),
            layerWidth = obj.getInt("layerWidth"),
            layerHeight = obj.getInt("layerHeight"),
            layerZIndex = obj.getInt("layerZIndex"),
            layerZRotate = obj.getInt("layerZRotate"),
            layerScale = obj.getInt("layerScale", 100),
            layerAlpha = obj.getInt("layerAlpha", 100),
            pivotX = obj.getFloat("pivotX", 0.5f),
            pivotY = obj.getFloat("pivotY", 0.5f),
            layerVisible = obj.getBoolean("layerVisible", true),
            layerMaskBackground = obj.getString("layerMaskBackground"),
            actionType = obj.getInt("actionType", 1),
            action = obj.getString("action"),
            mediaAlign = obj.getString("mediaAlign") ?: "center",
            mediaType = obj.getInt("mediaType"),
            mediaInfo = obj.get("mediaInfo")?.takeIf { !it.isJsonNull }?.let {
                // A JSON null is filtered out first, so a missing key and an explicit null both
                // give a null mediaInfo. Any other value goes through the context, so registered
                // adapters apply.
                context.deserialize<MediaInfo>(it, MediaInfo::class.java)
            },
        )
    }
}
