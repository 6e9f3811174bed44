package com.pelletra.wechat.entity

/**
 * 描述:加好友实体
 */
data class FriendInfo(var toAccount:String,
                      var addWording:String="")
