package com.pelletra.baselib.entity

data class RotsUnlock(

	var show: Boolean,

	var unlockCode: String?,

	var waAcctId: String?
)
