package com.pelletra.function.entity

/**
 *定位频率
 */
data class Rate(
    val frequency: Int   //频率  200：省电 100：平衡   10：实时
)
