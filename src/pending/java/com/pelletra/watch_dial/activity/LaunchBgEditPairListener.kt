package com.pelletra.watch_dial.activity

private class LaunchBgEditPairListener(private val activity: DialMakeActivity) : (String, String) -> Unit {
    /**
     * The second argument is ignored; only the picture path opens the background editor.
     */
    override fun invoke(picPath: String, @Suppress("UNUSED_PARAMETER") ps: String) {
        activity.launchBgEdit(picPath)
    }
}
