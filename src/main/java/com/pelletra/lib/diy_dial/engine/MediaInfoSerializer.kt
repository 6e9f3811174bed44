package com.pelletra.lib.diy_dial.engine

import com.pelletra.lib.diy_dial.model.MediaInfo
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * MediaInfo 序列化器：按运行时子类写出字段（读取时由 MediaInfoDeserializer 按字段区分）。
 */
class MediaInfoSerializer : JsonSerializer<MediaInfo> {
    private val delegateGson = Gson()

    override fun serialize(src: MediaInfo?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        if (src == null) return JsonNull.INSTANCE
        return delegateGson.toJsonTree(src)
    }
}
