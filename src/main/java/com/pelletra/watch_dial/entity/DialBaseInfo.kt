/*
 * Holds a dial's target watch properties, all nullable; @Keep stops minification from removing the
 * class.
 */
package com.pelletra.watch_dial.entity

import androidx.annotation.Keep

@Keep
data class  DialBaseInfo(
    val watchOs: String?,         // 表盘支持的系统
    val watchShape: Int?,         // 手表形状
     val watchScreenResolution: String?, // 手表分辨率
     val watchImageResolution: String?,  // 表盘图片分辨率
    val watchRadian: Int?,            // 圆角

)
