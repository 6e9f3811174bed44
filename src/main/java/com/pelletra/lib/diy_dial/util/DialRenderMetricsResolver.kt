/*
 * Turns a host view size and a fixed design canvas into two transforms. The background transform
 * fits the whole design canvas into the host, centred. The content transform further shrinks the
 * design so it fits a centred safe rectangle inside that canvas. The DeviceResolution and
 * DialConfig overloads only pick the sizes and pass them to the six-int overload, which does all
 * the arithmetic.
 */
package com.pelletra.lib.diy_dial.util

import com.pelletra.lib.diy_dial.builder.DeviceResolution
import com.pelletra.lib.diy_dial.model.DialConfig
import kotlin.math.min
import kotlin.ranges.coerceIn

/**
 * 双层渲染参数解析器。
 */
object DialRenderMetricsResolver {

    /**
     * 基于分辨率配置创建双层渲染参数。
     */
    fun resolve(
        hostWidth: Int,
        hostHeight: Int,
        resolution: DeviceResolution
    ): DialRenderMetrics {
        return resolve(
            hostWidth = hostWidth,
            hostHeight = hostHeight,
            designWidth = resolution.width,
            designHeight = resolution.height,
            safeContentWidth = resolution.safeContentWidth,
            safeContentHeight = resolution.safeContentHeight
        )
    }

    /**
     * 基于完整表盘配置创建双层渲染参数。
     */
    fun resolve(
        hostWidth: Int,
        hostHeight: Int,
        config: DialConfig
    ): DialRenderMetrics {
        return resolve(
            hostWidth = hostWidth,
            hostHeight = hostHeight,
            designWidth = config.designWidth,
            designHeight = config.designHeight,
            // Gson skips the constructor's defaults, so a safe area missing from the dial's JSON
            // reads as 0; it takes the design size, as those defaults give.
            safeContentWidth = config.safeContentWidth.takeIf { it > 0 } ?: config.designWidth,
            safeContentHeight = config.safeContentHeight.takeIf { it > 0 } ?: config.designHeight
        )
    }

    /**
     * 创建单一尺寸模型的双层渲染参数。
     */
    fun resolve(
        hostWidth: Int,
        hostHeight: Int,
        designWidth: Int,
        designHeight: Int,
        safeContentWidth: Int,
        safeContentHeight: Int
    ): DialRenderMetrics {
        // Any non-positive host or design size returns identity transforms (scale 1, offset 0) for
        // both layers instead of dividing by zero.
        if (hostWidth <= 0 || hostHeight <= 0 || designWidth <= 0 || designHeight <= 0) {
            return DialRenderMetrics(
                background = DialRenderTransform(),
                content = DialRenderTransform()
            )
        }

        // 背景层覆盖完整逻辑画布。
        val scale = min(
            hostWidth.toFloat() / designWidth.toFloat(),
            hostHeight.toFloat() / designHeight.toFloat()
        )
        // With host 400x300 and design 200x200, scale = min(2, 1.5) = 1.5, so the design covers
        // 300x300 at left 50, top 0.
        val contentLeft = (hostWidth - designWidth * scale) / 2f
        val contentTop = (hostHeight - designHeight * scale) / 2f
        val background = DialRenderTransform(
            scale = scale,
            offsetX = contentLeft,
            offsetY = contentTop
        )

        // Clamping keeps the safe area between 1 and the design size, so a 0 passed through this
        // overload becomes 1 and an oversized one becomes the full design.
        val normalizedSafeWidth = safeContentWidth.coerceIn(1, designWidth)
        val normalizedSafeHeight = safeContentHeight.coerceIn(1, designHeight)
        // When the safe area is the whole design, both layers share one transform.
        if (normalizedSafeWidth == designWidth && normalizedSafeHeight == designHeight) {
            return DialRenderMetrics(background, background)
        }

        val safeScale = min(
            normalizedSafeWidth.toFloat() / designWidth.toFloat(),
            normalizedSafeHeight.toFloat() / designHeight.toFloat()
        )
        val safeDesignOriginX = (designWidth - normalizedSafeWidth) / 2f
        val safeDesignOriginY = (designHeight - normalizedSafeHeight) / 2f
        val safeLeft = designWidth * safeScale
        val safeTop = designHeight * safeScale
        // Continuing the example with safe area 160x180: safeScale = min(0.8, 0.9) = 0.8 and the
        // shrunk design is 160x160. Left = 50 + (20 + 0) × 1.5 = 80 and top = 0 + (10 + 10) × 1.5
        // = 30, with content scale 1.2. This centres 240x240 inside the 240x270 safe window.
        val contentWindowLeft = contentLeft + (safeDesignOriginX + (normalizedSafeWidth - safeLeft) / 2f) * scale
        val contentWindowTop = contentTop + (safeDesignOriginY + (normalizedSafeHeight - safeTop) / 2f) * scale

        return DialRenderMetrics(
            background = background,
            content = DialRenderTransform(
                scale = safeScale * scale,
                offsetX = contentWindowLeft,
                offsetY = contentWindowTop
            )
        )
    }
}
