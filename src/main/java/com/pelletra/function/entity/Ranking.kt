package com.pelletra.function.entity

/**
 * 排行
 */
data class Ranking(
    val avatar: String,        //头像
    val nickname: String,      //用户nickName
    val step: Int,              //步数
    val ranking: String        //排名
)
