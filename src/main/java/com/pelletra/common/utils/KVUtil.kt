package com.pelletra.common.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store, backed by the Application's SharedPreferences. [init] must run in
 * Application.onCreate, before any activity reads it. Values are typed: reading a key under
 * another type than it was written with returns the default.
 */
object KVUtil {
    /**
     * internal with a private setter: only init assigns it, and ToastUtil shows its toasts on this
     * context.
     */
    internal lateinit var context: Context
        private set
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        // The application context avoids keeping an activity alive for the whole process.
        this.context = context.applicationContext ?: context
        prefs = this.context.getSharedPreferences("kv", Context.MODE_PRIVATE)
    }

    /**
     * A key stored under another type throws ClassCastException, and read turns that into the
     * default.
     */
    fun getString(key: String, default: String? = null): String? = read(default) { prefs.getString(key, default) }

    fun getInt(key: String, default: Int = 0): Int = read(default) { prefs.getInt(key, default) }

    fun getBoolean(key: String, default: Boolean = false): Boolean = read(default) { prefs.getBoolean(key, default) }

    fun getLong(key: String, default: Long = 0L): Long = read(default) { prefs.getLong(key, default) }

    /** Stores a String, Int, Boolean, Long or Float under its own type (anything else as its text); null removes. */
    fun put(key: String, value: Any?) {
        val e = prefs.edit()
        // Each type has its own slot, so a value must be read with the getter of the type it was
        // put with.
        when (value) {
            null -> e.remove(key)
            is String -> e.putString(key, value)
            is Int -> e.putInt(key, value)
            is Boolean -> e.putBoolean(key, value)
            is Long -> e.putLong(key, value)
            is Float -> e.putFloat(key, value)
            else -> e.putString(key, value.toString())
        }
        // apply writes to disk in the background, and the new value can be read at once.
        e.apply()
    }

    /** Stores the value's text (a Long id is kept as its digits); null removes. */
    fun putString(key: String, value: Any?) = put(key, value?.toString())

    fun remove(key: String) = prefs.edit().remove(key).apply()

    /** Typed read chosen by the default's type, for [Preference]. */
    @Suppress("UNCHECKED_CAST")
    internal fun <T> get(key: String, default: T): T = when (default) {
        is String -> getString(key, default)
        is Int -> getInt(key, default)
        is Boolean -> getBoolean(key, default)
        is Long -> getLong(key, default)
        is Float -> read(default) { prefs.getFloat(key, default) }
        else -> throw IllegalArgumentException("unsupported type for $key")
    } as T

    /**
     * Only a type mismatch is caught; any other error still reaches the caller.
     */
    private inline fun <T> read(default: T, get: () -> T): T =
        try { get() } catch (e: ClassCastException) { default }
}
