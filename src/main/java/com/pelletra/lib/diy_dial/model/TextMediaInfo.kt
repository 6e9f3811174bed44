/*
 * Describes how a text element is drawn: font source, size, colour string, style code, spacing,
 * alignment and an optional shadow, each bound to a JSON key of the same name. The companion
 * object names the integer codes for font type and style, and isImageFont checks the type code.
 */
package com.pelletra.lib.diy_dial.model

import com.google.gson.annotations.SerializedName

/**
 * 文本媒体配置
 */
data class TextMediaInfo(
    @SerializedName("fontType")
    val fontType: Int = 1, // 0: 点阵/图片字体, 1: 矢量字体

    @SerializedName("fontName")
    val fontName: String? = null,

    @SerializedName("fontSize")
    val fontSize: Float = 14f,

    @SerializedName("fontColor")
    val fontColor: String = "#FFFFFF",

    @SerializedName("fontStyle")
    val fontStyle: Int = 0, // 0: 普通, 1: 粗体, 2: 斜体

    @SerializedName("space")
    val space: Float = 0f,

    @SerializedName("text")
    val text: String? = null,

    @SerializedName("textAlign")
    val textAlign: String = "center",

    // 阴影属性
    @SerializedName("shadowColor")
    val shadowColor: String? = null,

    @SerializedName("shadowRadius")
    val shadowRadius: Float = 0f,

    @SerializedName("shadowOffsetX")
    val shadowOffsetX: Float = 0f,

    @SerializedName("shadowOffsetY")
    val shadowOffsetY: Float = 0f
) : MediaInfo() {

    /**
     * These are the codes for fontType and fontStyle; the style codes also include 3 for bold plus
     * italic.
     */
    companion object {
        /**
         * Only 0 is treated as an image font, so any other fontType value counts as vector.
         */
        const val FONT_TYPE_IMAGE = 0
        const val FONT_TYPE_VECTOR = 1

        const val FONT_STYLE_NORMAL = 0
        const val FONT_STYLE_BOLD = 1
        const val FONT_STYLE_ITALIC = 2
        const val FONT_STYLE_BOLD_ITALIC = 3
    }

    /**
     * 是否为图片字体
     */
    fun isImageFont(): Boolean = fontType == FONT_TYPE_IMAGE
}
