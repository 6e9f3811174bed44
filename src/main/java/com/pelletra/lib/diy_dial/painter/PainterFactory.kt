/*
 * Maps a layer's layerInnerClass to a new painter instance. A registered class takes precedence
 * over the built-in table and is built by reflection through a public constructor that takes one
 * Context. If that construction fails, null is returned and there is no fallback to a built-in
 * painter. A type with neither a registration nor a built-in entry gets a BackgroundPainter.
 */
package com.pelletra.lib.diy_dial.painter

import android.content.Context

import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerInnerClass

/**
 * 绘制器工厂 —— 根据 layer.layerInnerClass 创建对应的绘制器
 * 各图层渲染插件通过 register() 注册自定义 Painter
 */
object PainterFactory {
    /**
     * Keyed by layerInnerClass; registering the same type again replaces the earlier class.
     */
    private val customPainters = mutableMapOf<Int, Class<out BasePainter>>()

    /**
     * 注册自定义绘制器（供图层插件调用）
     * @param layerType   图层类型（对应 layer.layerInnerClass）
     * @param painterClass 对应的 BasePainter 实现类
     */
    fun register(layerType: Int, painterClass: Class<out BasePainter>) {
        customPainters[layerType] = painterClass
    }

    fun createPainter(context: Context, layer: Layer): BasePainter? {
        customPainters[layer.layerInnerClass]?.let { clazz ->
            return try {
                // getConstructor finds only a public constructor whose sole parameter is Context.
                clazz.getConstructor(Context::class.java).newInstance(context)
            } catch (e: Exception) {
                // PainterManager skips a layer whose painter comes back null.
                null
            }
        }
        return when (layer.layerInnerClass) {
            LayerInnerClass.BACKGROUND.value -> BackgroundPainter(context)
            LayerInnerClass.TEXT.value -> TextPainter(context)
            // Gregorian and lunar dates share DateLunarPainter.
            LayerInnerClass.DATE_GREGORIAN.value -> DateLunarPainter(context) // 公历走同一个绘制器
            LayerInnerClass.DATE_LUNAR.value -> DateLunarPainter(context)
            LayerInnerClass.TIME_DIGITAL.value -> DigitalTimePainter(context)
            LayerInnerClass.TIME_POINTER.value -> PointerTimePainter(context)
            LayerInnerClass.WEATHER.value -> WeatherPainter(context)
            LayerInnerClass.BATTERY.value -> BatteryPainter(context)
            LayerInnerClass.WEEK.value -> WeekPainter(context)
            LayerInnerClass.AM_PM.value -> AmPmPainter(context)
            else -> BackgroundPainter(context) // 未知类型降级为背景
        }
    }
}
