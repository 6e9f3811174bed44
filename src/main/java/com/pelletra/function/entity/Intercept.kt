package com.pelletra.function.entity

/**
 * 拦截状态
 */
data class Intercept(val status: Int)
