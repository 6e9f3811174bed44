package com.pelletra.watch_dial.activity

import com.pelletra.baselib.uitls.AliyunUtils

/**
 * Supplier that returns the result of AliyunUtils.init() each time it is invoked.
 */
private object AliyunUtilsInitializer : () -> AliyunUtils {
    override fun invoke(): AliyunUtils = AliyunUtils.init()

}
