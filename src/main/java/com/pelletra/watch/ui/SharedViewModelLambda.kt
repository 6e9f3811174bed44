/*
 * Builds a new SharedViewModel on every call; no instance is cached or shared.
 */
package com.pelletra.watch.ui

import com.pelletra.baselib.model.SharedViewModel

object SharedViewModelLambda : () -> SharedViewModel {
    override fun invoke(): SharedViewModel = SharedViewModel()
}
