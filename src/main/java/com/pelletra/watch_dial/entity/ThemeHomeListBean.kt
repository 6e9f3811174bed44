/*
 * Carries two separate nullable lists of HotTopicsResp, list and infoList.
 */
package com.pelletra.watch_dial.entity

data class ThemeHomeListBean(val list: List<HotTopicsResp>?, val infoList: List<HotTopicsResp>?)
