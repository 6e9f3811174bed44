package com.pelletra.common.utils

import android.content.Context

object FileUtil {
    /** The whole text of a raw resource (UTF-8). */
    @JvmStatic
    fun readTextFile(context: Context, rawId: Int): String =
        context.resources.openRawResource(rawId).bufferedReader().use { it.readText() }
}
