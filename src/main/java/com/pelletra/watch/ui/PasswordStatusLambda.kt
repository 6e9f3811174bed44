/*
 * Returns the integer stored under "passwordStatus" in KVUtil, read again on every call.
 */
package com.pelletra.watch.ui

import com.pelletra.common.utils.KVUtil

object PasswordStatusLambda : () -> Int {
    override fun invoke(): Int {
        return KVUtil.getInt("passwordStatus")
    }
}
