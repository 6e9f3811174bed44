package com.pelletra.watch_dial.entity

/**
 * One store item (theme, wallpaper, dial, icon or app, by classType), or a group of items: a
 * group row carries groupName/groupType and its items in infoList.
 */
data class HotTopicsResp(
    val themeId: Long,
    val classType: Int,
    val themeName: String,
    val coverUrl: String,
    val diamondNum: Int,
    val display: Int,
    val designerName: String?,
    val description: String?,
    val version: String?,
    val downloadCount: String?,
    val fileSize: Long,
    val previewImages: List<String>?,
    val tradeTime: Long,
    val groupName: String?,
    val groupType: String,
    val infoList: List<HotTopicsResp>?
)
