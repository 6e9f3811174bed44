package com.pelletra.baselib.entity

/**
 * 表情的bean
 */
data class Meme(
    val memeFlag: String,
    val memeUrl: String,
    val memeRemark: String
)
