package com.pelletra.function.entity

import java.io.Serializable

/**
 *   App停用信息实体
 */
data class AppDisableItem(
    val applicationId: String = "",                               // AppID
    val appName: String = "",                                     // App名字
    var switchStatus: Int = 1,                                    // App是否在时间段内被禁用,0生效,1不生效
    var limitStatus: Int = 1,                                     // App是否被限制使用,0生效,1不生效
    val iconUrl: String = "",                                     // App图标路径
    var availableTime: Int?,                                      // 可用时间段,单位：分钟
    var disableTimeList : ArrayList<AppDisablePeriod> = arrayListOf()  // 停用时间段数组
) : Serializable
