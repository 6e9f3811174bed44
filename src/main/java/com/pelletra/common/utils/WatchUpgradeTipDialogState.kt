package com.pelletra.common.utils

/**
 * The watch-upgrade tip is offered once per watch per app run (held in memory): the home and
 * device tabs both ask, and the server counts shows and closes itself (dialogCountOpen/Close).
 */
object WatchUpgradeTipDialogState {
    /**
     * Held only in memory, so a new app process offers each tip again.
     */
    private val done = HashSet<String>()

    /** True for the first ask about [watchId] in this run; later asks get false. */
    @Synchronized
    fun tryShow(watchId: String): Boolean = done.add(watchId)

    /** The user answered the tip for [watchId]: it is not offered again in this run. */
    @Synchronized
    fun markHandled(watchId: String) {
        // The same set as tryShow, so any ask after this returns false.
        done.add(watchId)
    }
}
