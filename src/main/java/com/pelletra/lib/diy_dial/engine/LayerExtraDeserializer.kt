/*
 * Gson hook for a LayerExtra found apart from a layer. It hands any JSON object to
 * deserializeLayerExtraByContent.
 */
package com.pelletra.lib.diy_dial.engine

import com.pelletra.lib.diy_dial.model.LayerExtra
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * 脱离图层单独出现的 LayerExtra：按 JSON 内容判断具体子类。
 */
class LayerExtraDeserializer : JsonDeserializer<LayerExtra> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LayerExtra? {
        // A null, primitive or array gives null instead of throwing.
        if (!json.isJsonObject) return null
        return deserializeLayerExtraByContent(json.asJsonObject, json, context)
    }
}
