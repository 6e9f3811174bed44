/*
 * Carries a check outcome: a result flag, message, first flag, account ID and unlock code.
 */
package com.pelletra.home.entity

data class Check(
	val result: Boolean,
	val msg: String,
	val ifFirst: Int,
	val waAcctId: String,
	val unlockCode: String
)
