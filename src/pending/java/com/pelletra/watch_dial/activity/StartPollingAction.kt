package com.pelletra.watch_dial.activity

private class StartPollingAction(private val context: DialMakeActivity) : ()->Unit{
    /**
     * Adapter letting startPolling be passed where a () -> Unit callback is expected.
     */
    override fun invoke() {
        context.startPolling()
    }
}
