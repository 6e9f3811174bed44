/*
 * A file-private factory that creates a new RtosChatModel on each call.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import com.pelletra.baselib.model.RtosChatModel

private val RtosChatModelProvider: () -> RtosChatModel = { RtosChatModel() }
