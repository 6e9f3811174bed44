/*
 * Immutable record of one trade: theme details, prompt, trade time text and an Int diamond count.
 */
package com.pelletra.me.entity

data class Trade(
    val themeName: String,
    val coverUrl: String,
    val themeClass: Int,
    val prompt: String,
    val tradeTime: String,
    val diamondNum: Int
)
