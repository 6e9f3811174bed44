/*
 * Holds a list of image strings paired with an integer time interval.
 */
package com.pelletra.watch_dial.adapter

data class TimeData(
    // 图片列表
    var mImageList: List<String>,
    // 时间间隔
    var mTimeInterval: Int
)
