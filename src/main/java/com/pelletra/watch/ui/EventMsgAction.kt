/*
 * A no-argument action that does nothing when invoked, for places needing a callback.
 */
package com.pelletra.watch.ui

object EventMsgAction : () -> Unit {
    override fun invoke() {

    }
}
