package com.pelletra.home.entity

/**
 * 手表发送提醒
 * @param broadcastType {number} 0:安全围栏,1:用药提醒,2:通话功能,3:SOS功能,4:跌倒,5:心率异常,6:安装,7:防拆,9:取消异常广播,10:体检结果请查收
 * @param title {string} 广播消息体
 * @param className {string} 通道消息体，微信类消息专用
 * @param time {string} 广播发送时间
 * @param androidActivity {string} 手表Activity类名，主要是用来取消通知的。不传则由手表管控端自行判断取消
 */
data class Notice(
    val broadcastType: Int,
    val className: String,
    val title: String,
    val time: String,
    val androidActivity: String
)
