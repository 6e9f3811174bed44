/*
 * A fuller record of one theme that adds price, preview path, author and ifBought, all as plain
 * values.
 */
package com.pelletra.watch_dial.entity

data class ThemeDetail(
    val themeId: String,
    val themeName: String,
    val diamondPrice: Int,
    val themeIconUrl: String,
    val themePreviewUrl: String,
    val ifBought: Int,
    val authorName: String
)
