/*
 * Keeps mutable bitmaps that callers hand back so a later request of the same config and at least
 * the requested size can reuse one. put and get both count allocationByteCount, which keeps the
 * running byte total matching the list. Every access holds a single lock, and put evicts the
 * oldest entries first once the byte limit would be exceeded.
 */
package com.pelletra.lib.diy_dial.resource

import android.graphics.Bitmap

/**
 * Bitmap复用池，减少内存分配和GC开销
 *
 * 通过复用已归还的Bitmap，避免频繁创建和销毁Bitmap对象。
 *
 * 使用方式：
 * 1. [put] 将不再使用的Bitmap归还到池中
 * 2. [get] 从池中获取可复用的Bitmap
 * 3. [clear] 清空池并回收所有Bitmap
 *
 * @param maxSize 池的最大总字节数（默认10MB），超过时淘汰最早归还的Bitmap
 */
class BitmapPool(
    private val maxSize: Int = 10 * 1024 * 1024  // 10MB 默认上限
) {
    /** 内部Bitmap存储列表，按归还顺序排列 */
    private val pool = mutableListOf<Bitmap>()

    /** 当前池中Bitmap的总字节数 */
    private var currentSize = 0

    /** 同步锁，保证多线程安全 */
    private val lock = Any()

    /**
     * 从池中获取一个可复用的Bitmap
     *
     * 遍历池中已有的Bitmap，返回第一个满足以下条件的复用对象：
     * - 宽度 >= 请求的宽度
     * - 高度 >= 请求的高度
     * - Bitmap配置与请求的配置一致
     *
     * @param width 目标Bitmap的最小宽度（像素）
     * @param height 目标Bitmap的最小高度（像素）
     * @param config Bitmap配置（默认ARGB_8888）
     * @return 可复用的Bitmap，如果池中没有合适的则返回null
     */
    fun get(
        width: Int,
        height: Int,
        config: Bitmap.Config = Bitmap.Config.ARGB_8888
    ): Bitmap? {
        // Returns the first fit in return order, not the closest fit, so a 100x100 request may
        // receive a 400x400 bitmap; the bitmap leaves the pool and belongs to the caller.
        synchronized(lock) {
            val iterator = pool.iterator()
            while (iterator.hasNext()) {
                val bitmap = iterator.next()
                if (bitmap.width >= width && bitmap.height >= height && bitmap.config == config) {
                    iterator.remove()
                    currentSize -= bitmap.allocationByteCount
                    return bitmap
                }
            }
            return null
        }
    }

    /**
     * 将不再使用的Bitmap归还到池中
     *
     * 处理逻辑：
     * 1. 已回收或不可变的Bitmap直接丢弃（无法复用）
     * 2. 如果池已满，淘汰最早归还的Bitmap直到有空间
     * 3. 如果单个Bitmap太大无法入池，直接回收
     *
     * @param bitmap 要归还的Bitmap
     */
    fun put(bitmap: Bitmap) {
        synchronized(lock) {
            // Recycled or immutable bitmaps are neither stored, counted nor recycled here.
            if (bitmap.isRecycled || !bitmap.isMutable) return
            val byteCount = bitmap.allocationByteCount
            // 淘汰最早归还的Bitmap，腾出足够空间
            while (currentSize + byteCount > maxSize && pool.isNotEmpty()) {
                val oldest = pool.removeAt(0)
                currentSize -= oldest.allocationByteCount
                oldest.recycle()
            }
            // A bitmap larger than maxSize still fails after the pool is emptied and is recycled,
            // so the caller must not use a bitmap after passing it to put.
            if (currentSize + byteCount <= maxSize) {
                pool.add(bitmap)
                currentSize += byteCount
            } else {
                bitmap.recycle()
            }
        }
    }

    /**
     * 清空池并回收所有Bitmap
     *
     * 释放池中所有Bitmap的内存，重置池状态。
     */
    fun clear() {
        synchronized(lock) {
            // Entries handed out by get have already left the list, so only bitmaps still held
            // here are recycled.
            pool.forEach { if (!it.isRecycled) it.recycle() }
            pool.clear()
            currentSize = 0
        }
    }
}
