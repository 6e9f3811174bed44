package com.pelletra.baselib.entity

data class Sig(
	val userSig:String,
)
