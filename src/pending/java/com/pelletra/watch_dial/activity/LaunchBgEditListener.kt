package com.pelletra.watch_dial.activity

private class LaunchBgEditListener(private val activity: DialMakeActivity) : (String) -> Unit {
    /**
     * Single-path variant of the pair listener; both open the same editor.
     */
    override fun invoke(picPath: String) {
        activity.launchBgEdit(picPath)
    }
}
