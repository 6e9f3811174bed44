/*
 * Writes any LayerExtra by handing it to a separate plain Gson instance, which serializes it by
 * reflection on its runtime class.
 */
package com.pelletra.lib.diy_dial.engine

import com.pelletra.lib.diy_dial.model.LayerExtra
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

/**
 * LayerExtra 序列化器：所有 LayerExtra 具体类型统一用此序列化（serialize 使用 delegate Gson）。
 */
class LayerExtraSerializer : JsonSerializer<LayerExtra> {
    /**
     * A default Gson with no custom adapters, so toJsonTree reflects over the runtime subclass's
     * fields.
     */
    private val delegateGson = Gson()

    override fun serialize(
        src: LayerExtra?,
        typeOfSrc: Type,
        context: JsonSerializationContext,
    ): JsonElement {
        if (src == null) return JsonNull.INSTANCE
        return delegateGson.toJsonTree(src)
    }
}
