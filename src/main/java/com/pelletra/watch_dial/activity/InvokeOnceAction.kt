package com.pelletra.watch_dial.activity

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 用 AtomicBoolean 确保 onClosed 只触发一次。
 */
private class InvokeOnceAction(
    private val fired: AtomicBoolean,
    private val onClosed: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // compareAndSet lets only the first caller through, even across threads.
        if (fired.compareAndSet(false, true)) onClosed()
    }
}
