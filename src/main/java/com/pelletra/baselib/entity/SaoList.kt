package com.pelletra.baselib.entity

data class SaoList(
	val list: List<Sao>?,
)
