/*
 * Draws a text layer either from a digit strip image or with a TextPaint configured from
 * TextMediaInfo. onConfigBound picks the font kind and fixes the text. loadResources then loads
 * either the strip and its cell size, or the typeface plus the paint's color, style, spacing and
 * shadow, and draw chooses the path on each frame. Both paths draw from the layer origin after
 * applyTransform. For layers imported from the iOS app, they wrap the drawing in
 * beginLayerFittedContent and endFittedContent using the measured block size.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import com.pelletra.lib.diy_dial.model.TextMediaInfo
import com.pelletra.lib.diy_dial.resource.ResourceManager

/**
 * 文字类型绘制器
 * 支持图片字体（数字）与矢量字体
 */
class TextPainter(context: Context) : BasePainter(context) {

    /**
     * Null when mediaInfo is not a TextMediaInfo; currentText is then null as well, and draw
     * returns early.
     */
    private var textMediaInfo: TextMediaInfo? = null
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    // 图片字体（数字类）
    private var isImageFont = false
    private var fontBitmap: Bitmap? = null  // 完整的数字字体图
    /**
     * Width of one glyph cell in the strip, in bitmap pixels; it stays zero until a strip loads.
     */
    private var charWidth = 0
    private var charHeight = 0

    // 当前显示的文字
    private var currentText: String? = null
    private var tintColor: Int? = null
    private var typeface: Typeface? = null
    private var colorFilter: ColorFilter? = null

    override fun onConfigBound() {
        textMediaInfo = layer.mediaInfo as? TextMediaInfo
        isImageFont = textMediaInfo?.isImageFont() == true
        // The text is read only once, here; nothing in this class changes it later.
        currentText = textMediaInfo?.text
    }

    override fun loadResources(resourceManager: ResourceManager) {
        val mediaInfo = textMediaInfo ?: return

        if (mediaInfo.isImageFont()) {
            // 加载图片字体
            mediaInfo.fontName?.let { fontName ->
                fontBitmap = resourceManager.loadBitmap(layer.sourcePath + fontName)
                // This is integer division: a 305-pixel strip gives 30-pixel cells, and its last 5
                // columns are never sampled.
                fontBitmap?.let { bitmap ->
                    // 假设字体图包含 0-9 共 10 个字符，横向排列
                    charWidth = bitmap.width / 10
                    charHeight = bitmap.height
                }
            }
        } else {
            // 加载矢量字体
            mediaInfo.fontName?.let { fontName ->
                typeface = resourceManager.loadFont(layer.sourcePath + fontName)
            }

            // 配置 Paint
            textPaint.color = try {
                // An unparsable fontColor falls back to white instead of failing the load.
                Color.parseColor(mediaInfo.fontColor)
            } catch (e: Exception) {
                Color.WHITE
            }
            // The font size is given in layer units and is scaled like the other layer metrics.
            textPaint.textSize = mediaInfo.fontSize * proportion
            textPaint.typeface = typeface ?: Typeface.DEFAULT

            // 字体样式
            when (mediaInfo.fontStyle) {
                // Styles are synthesized on the single typeface with fake bold, a negative skew
                // for slant, or both; any other value leaves the paint plain.
                1 -> textPaint.isFakeBoldText = true            // 粗体
                2 -> textPaint.textSkewX = -0.25f               // 斜体
                3 -> {                                          // 粗斜体
                    textPaint.isFakeBoldText = true
                    textPaint.textSkewX = -0.25f
                }
            }

            // 字间距
            textPaint.letterSpacing = mediaInfo.space / 100f

            // 阴影（颜色无法解析时不加阴影）
            mediaInfo.shadowColor?.let { shadowColor ->
                if (mediaInfo.shadowRadius > 0) {
                    // The shadow is set only when a color is given, the radius is positive and the
                    // color parses; if parsing fails, the text is simply drawn without a shadow.
                    try {
                        val parsedShadowColor = Color.parseColor(shadowColor)
                        textPaint.setShadowLayer(
                            mediaInfo.shadowRadius * proportion,
                            mediaInfo.shadowOffsetX * proportion,
                            mediaInfo.shadowOffsetY * proportion,
                            parsedShadowColor
                        )
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    override fun draw(canvas: Canvas, paint: Paint, currentTime: Long) {
        if (!isVisible) return
        val text = currentText ?: return

        applyTransform(canvas)
        applyAlpha(paint)

        val originalColorFilter = paint.colorFilter
        colorFilter?.let { paint.colorFilter = it }

        // Without a loaded strip, an image-font layer falls back to vector drawing with the paint
        // left at its defaults, since the vector setup was skipped.
        if (isImageFont && fontBitmap != null) {
            drawImageText(canvas, paint, text)
        } else {
            drawVectorText(canvas, text)
        }

        paint.colorFilter = originalColorFilter
        restoreTransform(canvas)
    }

    /**
     * 绘制图片字体
     */
    private fun drawImageText(canvas: Canvas, paint: Paint, text: String) {
        val bitmap = fontBitmap ?: return

        var startX: Float

        // 计算数字总宽度
        val fittedWidth = text.count { it.isDigit() } * charWidth * proportion
        val baseHeight = charHeight * proportion

        // 从 iOS 导入时，把整组数字作为内容块适配进图层
        val fitted = isImportedFromIosApp && fittedWidth > 0f && baseHeight > 0f
        // The block width counts only digits, matching the loop below, which skips every other
        // character without advancing; with no digits, nothing is fitted or drawn.
        if (fitted) beginLayerFittedContent(canvas, fittedWidth, baseHeight)

        startX = 0f

        for (char in text) {
            if (char.isDigit()) {
                val digit = char - '0'
                val destWidth = charWidth * proportion
                val destHeight = baseHeight

                // Each digit selects its own cell in the strip: with 30-pixel cells, digit 7 reads
                // columns 210 to 240 and is drawn at the scaled cell size.
                val srcRect = Rect(
                    digit * charWidth, 0,
                    (digit + 1) * charWidth, charHeight
                )
                val destRect = RectF(startX, 0f, startX + destWidth, destHeight)

                canvas.drawBitmap(bitmap, srcRect, destRect, paint)
                startX += destWidth
            }
        }

        if (fitted) endFittedContent(canvas)
    }

    /**
     * 绘制矢量字体
     */
    private fun drawVectorText(canvas: Canvas, text: String) {
        val mediaInfo = textMediaInfo ?: return

        // The fitted block and the centering both use this single line's width and its full
        // ascent-to-descent height.
        val textWidth = textPaint.measureText(text)
        val textHeight = textPaint.descent() - textPaint.ascent()

        // 从 iOS 导入时，把文字作为内容块适配进图层，不再按 textAlign 对齐
        val fitted = isImportedFromIosApp && textWidth > 0f && textHeight > 0f
        if (fitted) beginLayerFittedContent(canvas, textWidth, textHeight)

        // Without fitting, x follows textAlign inside the scaled layer width; for a width of 200
        // and text 80 wide, left gives 0, right gives 120, and any other value centers it at 60.
        val x = if (fitted) {
            0f
        } else {
            when (mediaInfo.textAlign) {
                "left" -> 0f
                "right" -> scaledWidth - textWidth
                else -> (scaledWidth - textWidth) / 2
            }
        }
        // 适配时基线位于内容块顶部下方 -ascent，否则在图层内垂直居中
        val y = if (fitted) -textPaint.ascent() else (scaledHeight + textHeight) / 2 - textPaint.descent()

        // With scaledHeight 100, ascent -30 and descent 10, the unfitted baseline is (100+40)/2-10
        // = 60, so the glyphs span 30 to 70.
        canvas.drawText(text, x, y, textPaint)

        if (fitted) endFittedContent(canvas)
    }

    /**
     * The typeface field is cleared, but textPaint keeps its own reference to it until
     * loadResources sets another.
     */
    override fun releaseResources() {
        fontBitmap?.recycle()
        fontBitmap = null
        typeface = null
    }

    /**
     * The text is fixed at binding, so this layer requests no periodic redraw.
     */
    override fun getRefreshInterval(): Long = Long.MAX_VALUE
}
