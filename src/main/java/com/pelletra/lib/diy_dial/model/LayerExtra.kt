/*
 * Every layer extra has a nullable tint colour, and withTintColor copies an extra with only that
 * colour changed. Because LayerExtra is sealed, adding a subclass without a branch in that when
 * fails to compile.
 */
package com.pelletra.lib.diy_dial.model

/**
 * 图层扩展信息（密封类）
 */
sealed class LayerExtra {
    abstract val tintColor: String?
}

/**
 * 返回仅替换着色颜色后的扩展信息副本
 */
fun LayerExtra.withTintColor(tintColor: String?): LayerExtra = when (this) {
    is PointerExtra -> copy(tintColor = tintColor)
    is DigitExtra -> copy(tintColor = tintColor)
    is DateExtra -> copy(tintColor = tintColor)
    is LunarExtra -> copy(tintColor = tintColor)
    is WeekExtra -> copy(tintColor = tintColor)
    is WeatherExtra -> copy(tintColor = tintColor)
    is BatteryExtra -> copy(tintColor = tintColor)
    is AnimationExtra -> copy(tintColor = tintColor)
    is GravityExtra -> copy(tintColor = tintColor)
}
