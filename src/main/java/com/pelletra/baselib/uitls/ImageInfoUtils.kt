/*
 * Reads a local image's file name, byte size and pixel size without loading its pixels. The
 * lookups that take a path return null only when the file does not exist. Decoding just the bounds
 * keeps memory use down to reading the image header.
 */
package com.pelletra.baselib.uitls

import android.graphics.BitmapFactory
import java.io.File

object ImageInfoUtils {
    /**
     * 图片信息
     */
    data class ImageInfo(
        val name: String,     // 图片名
        val sizeBytes: Long,  // 图片大小（字节数）
        val width: Int,       // 图片宽度（像素）
        val height: Int       // 图片高度（像素）
    )

    /**
     * 获取本地图片的信息（名字、大小、宽高），图片名存在。
     *
     * @param path 图片路径
     * @return ImageInfo 对象，包含图片信息；失败则返回 null
     */
    fun getImageInfo(path: String): ImageInfo? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }

        val options = BitmapFactory.Options().apply {
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight. If the file is not a decodable image, those fields are -1, and that
            // -1 is passed into the result.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(file.absolutePath, options)

        return ImageInfo(
            name = file.name,
            sizeBytes = file.length(),
            width = options.outWidth,
            height = options.outHeight
        )
    }

    /**
     * 获取本地图片大小（字节数）
     *
     * @param path 图片路径
     * @return 大小（字节数），失败则返回 null
     */
    fun getImageSizeBytes(path: String): Long? {
        val file = File(path)
        // A missing path yields null, while an existing empty file yields 0.
        return if (file.exists()) file.length() else null
    }

    /**
     * 获取本地图片宽高（像素）
     *
     * @param path 图片路径
     * @return Pair 对象，包含宽高；失败则返回 null
     */
    fun getImageDimensions(path: String): Pair<Int, Int>? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }

        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(file.absolutePath, options)

        return Pair(options.outWidth, options.outHeight)
    }
}
