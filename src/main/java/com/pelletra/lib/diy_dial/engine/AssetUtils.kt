/*
 * Copies files and whole folders out of the app's packaged assets into the filesystem, and reads
 * or probes single asset files. copyAssetFolder lists a folder with AssetManager. Entries that
 * themselves list children are recursed into, and the rest are handed to copyAssetFile, which
 * creates parent directories and streams the bytes.
 */
package com.pelletra.lib.diy_dial.engine

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Asset 资源工具类
 */
object AssetUtils {
    
    /**
     * 递归复制 assets 中的文件夹到指定目录
     */
    @Throws(IOException::class)
    fun copyAssetFolder(context: Context, assetPath: String, destPath: String) {
        val assetManager = context.assets
        // A null listing ends the copy silently, before the destination is created.
        val files = assetManager.list(assetPath) ?: return
        
        val destDir = File(destPath)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        
        for (file in files) {
            // An empty assetPath means the assets root, so no leading slash is added.
            val subAssetPath = if (assetPath.isEmpty()) file else "$assetPath/$file"
            val subDestPath = "$destPath/$file"
            
            // 尝试检测是否为目录
            val subFiles = assetManager.list(subAssetPath)
            // Assets carry no directory flag, so an entry that lists no children, including an
            // empty folder, is treated as a file.
            if (subFiles != null && subFiles.isNotEmpty()) {
                // 递归处理子文件夹
                copyAssetFolder(context, subAssetPath, subDestPath)
            } else {
                // 拷贝文件
                copyAssetFile(context, subAssetPath, subDestPath)
            }
        }
    }
    
    /**
     * 复制单个文件
     */
    @Throws(IOException::class)
    fun copyAssetFile(context: Context, assetPath: String, destPath: String) {
        val destFile = File(destPath)
        destFile.parentFile?.mkdirs()
        // FileOutputStream truncates any existing destination file; both streams are closed even
        // if copying throws.
        context.assets.open(assetPath).use { input ->
            FileOutputStream(destFile).use { output ->
                input.copyTo(output)
            }
        }
    }
    
    /**
     * 读取 asset 文件内容
     */
    @Throws(IOException::class)
    fun readAssetFile(context: Context, assetPath: String): String {
        return context.assets.open(assetPath).bufferedReader().use { it.readText() }
    }
    
    /**
     * 检查 asset 文件是否存在
     */
    fun assetExists(context: Context, assetPath: String): Boolean {
        // Opening and closing the stream serves as the existence test; only IOException counts as
        // absent.
        return try {
            context.assets.open(assetPath).close()
            true
        } catch (e: IOException) {
            false
        }
    }
}
