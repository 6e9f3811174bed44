package com.pelletra.watch_dial.adapter

import com.pelletra.lib.diy_dial.model.LayerInnerClass

/**
 * 元素类型枚举：定义表盘可显示的元素及其图标资源与图层映射。
 *
 * @param resKey 用于 ic_element_${resKey} 的资源命名
 * @param previewResKey 用于 ic_element_prview_${previewResKey} 的预览图标命名
 * @param layerInnerClass 该元素对应的图层类型
 */
enum class ElementType(
    val resKey: String,
    val previewResKey: String,
    val layerInnerClass: LayerInnerClass
) {
    /** 电池电量 */
    BATTERY("battery", "battery", LayerInnerClass.BATTERY),
    /** 天气信息 */
    WEATHER("weather", "weather", LayerInnerClass.WEATHER),
    /** 公历日期数字 */
    DATE("date", "data", LayerInnerClass.DATE_GREGORIAN),
    /** 星期文本 */
    WEEK("week", "week", LayerInnerClass.WEEK),
    /** 月份文本 */
    MONTH("month", "month", LayerInnerClass.MONTH),
    /** 日期序号 */
    DAY("day", "day", LayerInnerClass.DAY)
}
