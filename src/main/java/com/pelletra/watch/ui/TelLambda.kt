/*
 * Returns the string stored under "tel" in KVUtil, which may be null, read again on every call.
 */
package com.pelletra.watch.ui

import com.pelletra.common.utils.KVUtil

object TelLambda : () -> String? {
    override fun invoke(): String? {
        return KVUtil.getString("tel")
    }
}
