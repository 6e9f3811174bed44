package com.pelletra.baselib.entity

/**
 * sao data model use for health 数据
 */
data class Sao(
	val sao2: Int?,
	val measureTime: Long?
)
