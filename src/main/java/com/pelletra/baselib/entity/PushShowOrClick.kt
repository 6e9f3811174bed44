package com.pelletra.baselib.entity

/**
 * Carries an integer type together with androidPush and waAcctId strings, either of which may be
 * null.
 */
data class PushShowOrClick(val type: Int, val androidPush: String?, val waAcctId: String?)
