package com.pelletra.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

object PictureHandleUtils {
    private const val MAX_SIDE = 1280

    /**
     * Writes [src] as a JPEG of [quality] to [dst], scaled down by powers of two until its longer
     * side is at most 1280 px. Returns "1" on success, "0" otherwise.
     */
    fun compressPicture(src: String, dst: String, quality: Int): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This first pass reads only the size, and no pixels are allocated.
        BitmapFactory.decodeFile(src, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return "0"
        var sample = 1
        // For example, 4000×3000: 4000/2 = 2000 and 4000/4 = 1000, so sample 4 gives 1000×750.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(src, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return "0"
        return try {
            // Creates missing parent folders, since FileOutputStream cannot create them.
            File(dst).parentFile?.mkdirs()
            val ok = FileOutputStream(dst).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
            if (ok) "1" else "0"
        } catch (e: Exception) {
            "0"
        } finally {
            // Recycled in every case, after compress has finished with it.
            bitmap.recycle()
        }
    }
}
