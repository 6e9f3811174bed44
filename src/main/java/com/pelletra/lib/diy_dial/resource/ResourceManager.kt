/*
 * Loads dial resources (bitmaps, frame sequences, typefaces and SVG documents) from files and
 * keeps each kind in its own LruCache keyed by resolved path. Relative paths are joined to the
 * directory given to init, so init must run before relative loads, or they resolve from the
 * filesystem root. Bitmaps are measured in bytes against an eighth of the maximum heap.
 * Size-driven evictions hand bitmaps to a BitmapPool, and scaled loads draw their inBitmap from
 * that pool. trimMemory shrinks only the bitmap cache, while clearCache empties every cache and
 * the pool.
 */
package com.pelletra.lib.diy_dial.resource

import android.content.ComponentCallbacks2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.util.LruCache
import com.caverock.androidsvg.SVG
import java.io.File
import java.io.FileInputStream

/**
 * 资源管理器
 *
 * 统一管理表盘资源的加载和缓存：
 * - 图片资源 - LruCache
 * - 字体资源 - 按路径缓存
 * - 序列帧 - 批量加载
 *
 */
class ResourceManager(private val context: Context) {
    
    /**
     * Null until init is called; getFullPath then treats it as an empty string, so "a.png" becomes
     * "/a.png".
     */
    private var currentDialPath: String? = null
    
    // 最大缓存大小（最大可用内存的 1/8）
    private val maxCacheSize = (Runtime.getRuntime().maxMemory() / 8).toInt()
    
    // 图片缓存（带 Bitmap 复用池）
    private val bitmapCache = object : LruCache<String, Bitmap>(maxCacheSize) {
        // Returning byte counts makes maxCacheSize a byte budget and makes getCacheSize report
        // bytes.
        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.allocationByteCount
        }
        
        override fun entryRemoved(
            evicted: Boolean,
            key: String,
            oldValue: Bitmap,
            newValue: Bitmap?
        ) {
            // Android's LruCache passes evicted=true for trimToSize and evictAll, including the
            // calls in clearCache and trimMemory, but false for put replacements and remove, so
            // only those size-driven drops reach the pool.
            if (evicted && !oldValue.isRecycled) {
                // 回收到 Bitmap 池
                bitmapPool.put(oldValue)
            }
        }
    }
    
    // Bitmap 复用池
    private val bitmapPool = BitmapPool()
    
    // 字体缓存
    private val fontCache = LruCache<String, Typeface>(10)
    
    // SVG 缓存（缓存解析后的 SVG 对象）
    private val svgCache = LruCache<String, SVG>(20)
    
    /**
     * 初始化资源管理器
     */
    fun init(dialPath: String) {
        // Changing the path does not clear caches, but entries stay correct because they are keyed
        // by full path.
        currentDialPath = dialPath
    }
    
    // ==================== 图片资源 ====================
    
    /**
     * 加载图片资源（原始尺寸）
     */
    fun loadBitmap(relativePath: String): Bitmap? {
        val fullPath = getFullPath(relativePath)
        return loadBitmapFromPath(fullPath)
    }
    
    /**
     * 加载图片并缩放到指定尺寸
     * @param relativePath 资源相对路径
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return 缩放后的 Bitmap
     */
    fun loadBitmap(relativePath: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        val fullPath = getFullPath(relativePath)
        return loadBitmapFromPath(fullPath, reqWidth, reqHeight)
    }
    
    /**
     * 从绝对路径加载图片
     */
    private fun loadBitmapFromPath(fullPath: String, reqWidth: Int = 0, reqHeight: Int = 0): Bitmap? {
        // 生成缓存 key（包含目标尺寸）
        val cacheKey = if (reqWidth > 0 && reqHeight > 0) {
            "${fullPath}_${reqWidth}x${reqHeight}"
        } else {
            // Requests where only one of the two dimensions is positive fall here and load at
            // original size. Keys that include a size look like "/d/a.png_100x100", so one file at
            // several sizes is cached separately.
            fullPath
        }
        
        // 缓存命中
        var bitmap = bitmapCache.get(cacheKey)
        if (bitmap != null) {
            return bitmap
        }
        
        // 从文件加载
        return try {
            val file = File(fullPath)
            // Missing files are not cached, so every call for them checks the filesystem again.
            if (!file.exists()) {
                return null
            }
            
            val options = BitmapFactory.Options()
            
            if (reqWidth > 0 && reqHeight > 0) {
                // 先获取原始尺寸（不加载像素）
                options.inJustDecodeBounds = true
                // With inJustDecodeBounds only the header is read into outWidth/outHeight. The
                // stream is consumed, so a second stream is opened for the real decode.
                FileInputStream(file).use { fis ->
                    BitmapFactory.decodeStream(fis, null, options)
                }
                
                // 计算缩放比例
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
                // This flag must be reset, or the second decode would again return no pixels.
                options.inJustDecodeBounds = false
            }
            
            // 使用 Bitmap 复用池
            options.inMutable = true
            if (reqWidth > 0 && reqHeight > 0) {
                // The pool is asked for a bitmap of the requested size, not of the size the sample
                // factor produces.
                options.inBitmap = bitmapPool.get(reqWidth, reqHeight)
            }
            
            // 加载图片
            FileInputStream(file).use { fis ->
                bitmap = BitmapFactory.decodeStream(fis, null, options)
            }
            
            // 缓存结果
            bitmap?.let {
                bitmapCache.put(cacheKey, it)
            }
            
            bitmap
        } catch (e: Exception) {
            // Any decode or IO failure yields null, and nothing is cached for that key.
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 计算 inSampleSize（2的幂次）
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            
            // The factor doubles while halving once more still leaves both sides at or above the
            // request. For a 1000x800 image and a 200x200 request, the halves are 500x400: factor
            // 1→2 (500,400), 2→4 (250,200), then 125<200 stops. The result is 4, giving a 250x200
            // decode.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }
        
        return inSampleSize
    }
    
    // ==================== 字体资源 ====================
    
    /**
     * 加载字体
     */
    fun loadFont(relativePath: String): Typeface? {
        val fullPath = getFullPath(relativePath)
        
        // 缓存命中
        var typeface = fontCache.get(fullPath)
        if (typeface != null) {
            return typeface
        }
        
        // 加载字体
        return try {
            val file = File(fullPath)
            if (!file.exists()) {
                return null
            }
            
            // The font cache key has no size or style, so one Typeface per file path is shared.
            typeface = Typeface.createFromFile(file)
            fontCache.put(fullPath, typeface)
            typeface
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    // ==================== 序列帧资源 ====================
    
    /**
     * 加载序列帧动画
     * @param prefix 文件前缀（例如："run"）
     * @param count 帧数
     * @param extension 扩展名（例如："png"）
     * @return 图片列表
     */
    fun loadSequence(prefix: String, count: Int, extension: String): List<Bitmap> {
        val bitmaps = mutableListOf<Bitmap>()
        
        // Frames are named prefix0.ext through prefix(count-1).ext, for example run0.png,
        // run1.png. Missing or undecodable frames are skipped, so the list can be shorter than
        // count and later frames shift down. A count of 0 or less yields an empty list.
        for (i in 0 until count) {
            val fileName = "$prefix$i.$extension"
            val bitmap = loadBitmap(fileName)
            bitmap?.let { bitmaps.add(it) }
        }
        
        return bitmaps
    }
    
    // ==================== SVG 资源 ====================
    
    /**
     * 加载 SVG 文件
     * @param relativePath SVG 文件相对路径
     * @return SVG 对象，失败返回 null
     */
    fun loadSvg(relativePath: String): SVG? {
        val fullPath = getFullPath(relativePath)
        
        // 缓存命中
        var svg = svgCache.get(fullPath)
        if (svg != null) {
            return svg
        }
        
        // 从文件加载
        return try {
            val file = File(fullPath)
            if (!file.exists()) {
                return null
            }
            
            // use returns the lambda's last value, so the parsed SVG becomes the method's result
            // after it is cached.
            FileInputStream(file).use { fis ->
                svg = SVG.getFromInputStream(fis)
                svg?.let {
                    svgCache.put(fullPath, it)
                }
                svg
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 将 SVG 渲染为 Bitmap
     * @param svg SVG 对象
     * @param width 目标宽度（0 表示使用 SVG 原始宽度）
     * @param height 目标高度（0 表示使用 SVG 原始高度）
     * @return 渲染后的 Bitmap
     */
    fun renderSvgToBitmap(svg: SVG, width: Int = 0, height: Int = 0): Bitmap? {
        return try {
            val svgWidth = svg.documentWidth
            val svgHeight = svg.documentHeight
            
            // A zero or negative width or height falls back to the document's own size, which the
            // check below rejects if it is not positive.
            val renderWidth = if (width > 0) width else svgWidth.toInt()
            val renderHeight = if (height > 0) height else svgHeight.toInt()
            
            if (renderWidth <= 0 || renderHeight <= 0) {
                return null
            }
            
            val bitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            
            // 如果指定了目标尺寸，设置缩放比例
            if (width > 0 || height > 0) {
                // The SVG instance may be the one held in svgCache, so its document size is
                // changed only for this render.
                svg.documentWidth = renderWidth.toFloat()
                svg.documentHeight = renderHeight.toFloat()
            }
            
            try {
                svg.renderToCanvas(canvas)
            } finally {
                // The finally block restores the original size even if rendering throws, so later
                // renders of the cached SVG start from the same values.
                svg.documentWidth = svgWidth
                svg.documentHeight = svgHeight
            }
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 检查文件是否为 SVG 格式
     */
    fun isSvgFile(path: String): Boolean {
        return path.lowercase().endsWith(".svg")
    }
    
    // ==================== 通用方法 ====================
    
    /**
     * 获取资源完整路径
     * 支持相对路径和绝对路径
     */
    private fun getFullPath(relativePath: String): String {
        // Only the first "//" pair left by joining matters. For example, dial "/data/d/" plus
        // "a.png" gives "/data/d//a.png", which becomes "/data/d/a.png".
        val dialPath = currentDialPath ?: ""
        
        return if (relativePath.startsWith("/")) {
            // 绝对路径（已经是完整路径）
            relativePath
        } else {
            // 相对路径（相对于表盘目录）
            "$dialPath/$relativePath".replace("//", "/")
        }
    }
    
    /**
     * 清空缓存
     */
    fun clearCache() {
        // Evicting bitmaps first sends them into the pool, so the pool is cleared afterward to
        // release them as well.
        bitmapCache.evictAll()
        fontCache.evictAll()
        svgCache.evictAll()
        bitmapPool.clear()
    }
    
    /**
     * 当内存不足时清理缓存
     */
    fun trimMemory(level: Int) {
        when {
            // TRIM_MEMORY_MODERATE is higher than TRIM_MEMORY_BACKGROUND, so it must be tested
            // first. Levels below BACKGROUND change nothing, and fonts and SVGs are never trimmed
            // here.
            level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                // 内存严重不足，清空图片缓存
                bitmapCache.evictAll()
            }
            level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> {
                // 中等内存不足，清理一半
                bitmapCache.trimToSize(maxCacheSize / 2)
            }
        }
    }
    
    /**
     * 获取当前缓存大小（字节）
     */
    fun getCacheSize(): Long {
        return bitmapCache.size().toLong()
    }
    
    /**
     * 获取缓存命中率
     */
    fun getCacheHitRate(): Float {
        // The counts come from bitmapCache.get calls, one per bitmap load. For example, 3 hits and
        // 1 miss give 0.75. Before any lookup the result is 0.
        val hitCount = bitmapCache.hitCount()
        val missCount = bitmapCache.missCount()
        val totalCount = hitCount + missCount
        
        return if (totalCount > 0) {
            hitCount.toFloat() / totalCount
        } else {
            0f
        }
    }
}
