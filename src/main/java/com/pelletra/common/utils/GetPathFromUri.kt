package com.pelletra.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object GetPathFromUri {
    /**
     * The file path of [uri]: the path of a file: URI, the media DATA column of a content: URI,
     * else a copy of its content in the cache folder. "" when it can't be read.
     */
    @Suppress("DEPRECATION")
    fun getPath(context: Context, uri: Uri): String {
        // A URI without a scheme is taken as a plain file path.
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path ?: ""
        val resolver = context.contentResolver
        try {
            resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { c ->
                val i = c.getColumnIndex(MediaStore.MediaColumns.DATA)
                // The DATA path is used only if this app can read that file; otherwise the content
                // is copied.
                if (i >= 0 && c.moveToFirst()) c.getString(i)?.takeIf { File(it).canRead() }?.let { return it }
            }
        } catch (e: Exception) {
            // no DATA column: copy below
        }
        return try {
            // nanoTime keeps the copies' names apart; they stay in the cache folder until it is
            // cleared.
            val copy = File(context.cacheDir, "uri_${System.nanoTime()}")
            // A null stream returns "" and no file is created.
            resolver.openInputStream(uri)?.use { input -> copy.outputStream().use { input.copyTo(it) } } ?: return ""
            copy.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
