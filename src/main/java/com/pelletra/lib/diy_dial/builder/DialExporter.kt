/*
 * Writes a DialBuildResult into a zip file at outputPath. config.json, the dialConfig serialised
 * with the export Gson, is written first. After it comes one entry per resource, in path order,
 * and writeResource turns each kind of resource into bytes. The finished File is returned.
 */
package com.pelletra.lib.diy_dial.builder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.pelletra.lib.diy_dial.engine.ConfigManager
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * 把导出结果写成表盘包：根目录的 config.json（表盘配置）加上每个资源文件。
 */
object DialExporter {

    const val CONFIG_FILE_NAME = "config.json"

    fun exportToZip(context: Context, buildResult: DialBuildResult, outputPath: String): File {
        val zipFile = File(outputPath)
        // Makes any missing parent folders first, so FileOutputStream can create the file in them.
        zipFile.parentFile?.mkdirs()
        // use closes the stream, and with it the zip's central directory, even when a resource
        // throws.
        ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
            zip.putNextEntry(ZipEntry(CONFIG_FILE_NAME))
            zip.write(ConfigManager.createExportGson().toJson(buildResult.dialConfig).toByteArray(Charsets.UTF_8))
            zip.closeEntry()
            // Sorting by path gives the same entry order for the same resources, whatever the
            // map's own order.
            buildResult.resources.toSortedMap().forEach { (path, resource) ->
                zip.putNextEntry(ZipEntry(path.trimStart('/')))
                writeResource(path, resource, zip)
                zip.closeEntry()
            }
        }
        return zipFile
    }

    private fun writeResource(path: String, resource: Any, out: OutputStream) {
        // A resource of any other type throws and stops the export.
        when (resource) {
            is Bitmap -> resource.compress(formatOf(path), 100, out)
            is ByteArray -> out.write(resource)
            is File -> resource.inputStream().use { it.copyTo(out) }
            is PointerResource -> drawPointer(resource).compress(Bitmap.CompressFormat.PNG, 100, out)
            else -> throw IllegalArgumentException("Unsupported resource for $path: ${resource.javaClass.name}")
        }
    }

    /**
     * Picks the format from the extension, with any case: "bg.JPG" gives JPEG. Names with no
     * extension or an unknown one give PNG.
     */
    private fun formatOf(path: String): Bitmap.CompressFormat = when (path.substringAfterLast('.').lowercase()) {
        "jpg", "jpeg" -> Bitmap.CompressFormat.JPEG
        "webp" -> Bitmap.CompressFormat.WEBP
        else -> Bitmap.CompressFormat.PNG
    }

    /** 没有指针图片时按宽高和颜色画一根实心指针。 */
    private fun drawPointer(pointer: PointerResource): Bitmap {
        // createBitmap rejects a width or height of zero or less, so each is raised to at least 1.
        val bitmap = Bitmap.createBitmap(pointer.width.coerceAtLeast(1), pointer.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // A colour that parseColor cannot read falls back to white instead of failing the
            // export.
            color = runCatching { Color.parseColor(pointer.color) }.getOrDefault(Color.WHITE)
        }
        Canvas(bitmap).drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        return bitmap
    }
}
