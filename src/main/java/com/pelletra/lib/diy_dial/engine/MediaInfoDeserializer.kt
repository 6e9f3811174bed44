/*
 * Gson hook that picks the MediaInfo subclass from which keys the object has, then parses it as
 * that subclass. An object with none of the known keys, or something that is not an object, gives
 * null.
 */
package com.pelletra.lib.diy_dial.engine

import com.pelletra.lib.diy_dial.model.AudioMediaInfo
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.MediaInfo
import com.pelletra.lib.diy_dial.model.TextMediaInfo
import com.pelletra.lib.diy_dial.model.VideoMediaInfo
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * MediaInfo 反序列化器：按 JSON 中的字段判断具体子类，无法判断时返回 null。
 */
class MediaInfoDeserializer : JsonDeserializer<MediaInfo> {
    /**
     * A plain Gson without this deserializer, so parsing the chosen subclass does not come back
     * into this method.
     */
    private val delegateGson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MediaInfo? {
        if (!json.isJsonObject) return null
        val obj = json.asJsonObject
        // The checks run in order, so an object with both picNum and text is read as
        // ImageMediaInfo.
        val type = when {
            obj.has("picNum") || obj.has("picPrefixName") || obj.has("picType") -> ImageMediaInfo::class.java
            obj.has("videoName") || obj.has("videoFormat") -> VideoMediaInfo::class.java
            obj.has("audioName") || obj.has("audioFormat") -> AudioMediaInfo::class.java
            obj.has("fontType") || obj.has("text") || obj.has("fontColor") -> TextMediaInfo::class.java
            else -> return null
        }
        return delegateGson.fromJson(json, type)
    }
}
