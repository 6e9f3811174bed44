package com.pelletra.wechat.entity

/**
 * 描述:Menu实体
 * @param img 图片的id
 * @param name 图片的名字
 */
data class MenuInfo(var img:Int,var name:String="")
