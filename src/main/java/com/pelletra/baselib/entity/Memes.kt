/*
 * Holds a list of Meme items together with an integer switch and two long flag values.
 */
package com.pelletra.baselib.entity

data class Memes(
    val memesSwitch: Int,
    val updateFlag: Long,
    val memesFlag: Long,
    val memeList: List<Meme>
)
