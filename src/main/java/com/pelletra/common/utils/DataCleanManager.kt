package com.pelletra.common.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

object DataCleanManager {
    /** Deletes the downloaded emoji files of [category] (files/faceIc/<category>). */
    fun cleanMeme(context: Context, category: String) {
        File(context.filesDir, "faceIc/$category").deleteRecursively()
    }

    /** Size of the internal and external cache folders, e.g. "0B", "12.34KB", "1.50MB". */
    fun getCacheSize(context: Context): String {
        // Only files are counted, and a folder that does not exist adds 0.
        val bytes = caches(context).sumOf { dir -> dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } }
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        var i = 0
        // Divides until the size is under 1024 or the unit is TB, e.g. 1536 bytes gives "1.50KB".
        while (size >= 1024 && i < units.lastIndex) {
            size /= 1024
            i++
        }
        // Locale.US keeps the decimal point a dot whatever the device language is.
        return if (i == 0) "${bytes}B" else String.format(Locale.US, "%.2f%s", size, units[i])
    }

    /** Empties the internal and external cache folders. */
    fun clearIntExtCache(context: Context) {
        // Deletes what is inside the folders but keeps the folders themselves.
        caches(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /**
     * The external cache counts only while storage is mounted; a null folder is dropped from the
     * list.
     */
    private fun caches(context: Context): List<File> = listOfNotNull(
        context.cacheDir,
        context.externalCacheDir.takeIf { Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED }
    )
}
