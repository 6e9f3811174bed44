package com.pelletra.baselib.entity

/** The code of a WeChat sign-in, posted on the EventBus by the WeChat entry activity. */
data class WXToken(val code: String)
