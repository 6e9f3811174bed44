package com.pelletra.common.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Property delegate over the [KVUtil] store: reads [name] with the type of [default], writes back. */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = KVUtil.get(name, default)

    /**
     * put stores under the runtime type of the value; null removes the key, so the next read gives
     * the default.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = KVUtil.put(name, value)
}
