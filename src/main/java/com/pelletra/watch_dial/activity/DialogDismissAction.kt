package com.pelletra.watch_dial.activity

/** 对话框关闭时调用 invokeOnce。 */
private class DialogDismissAction(private val invokeOnce: () -> Unit) : () -> Unit {
    /**
     * The single-fire guarantee depends on wrapping an InvokeOnceAction.
     */
    override fun invoke() = invokeOnce()
}
