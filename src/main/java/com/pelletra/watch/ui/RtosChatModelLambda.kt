/*
 * Builds a new RtosChatModel on every call; no instance is cached or shared.
 */
package com.pelletra.watch.ui

import com.pelletra.baselib.model.RtosChatModel

object RtosChatModelLambda : () -> RtosChatModel {
    override fun invoke(): RtosChatModel = RtosChatModel()
}
