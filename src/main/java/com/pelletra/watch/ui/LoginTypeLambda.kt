/*
 * Returns the integer stored under "loginType" in KVUtil, read again on every call.
 */
package com.pelletra.watch.ui

import com.pelletra.common.utils.KVUtil

object LoginTypeLambda : () -> Int {
    override fun invoke(): Int {
        return KVUtil.getInt("loginType")
    }
}
