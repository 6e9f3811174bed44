package com.pelletra.function.entity

/**
 * 排行 BEAN
 */
data class RankingList(
    val rankinList: List<Ranking>,
    val avatar: String,        //头像
    val nickname: String,      //用户nickName
    val step: Int,             //步数
    val ranking: Int           //排名：
)
