package com.pelletra.baselib.entity

data class UpdateShow(

	var show: Boolean,
)
