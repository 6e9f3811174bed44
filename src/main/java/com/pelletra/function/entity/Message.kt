package com.pelletra.function.entity

/**
 * 检查网络状态
 */
data class Message(
    val status: Int,    //0：在线 1： 2G网络， 无短信， 2：2g网络有短信
    val smsCount: String    //流量
)
