/*
 * Declares two compile-time integer constants, ICON as 1 and POPUP as 2.
 */
package com.pelletra.function.entity

object WatchUpgradeEntrance {
    const val ICON = 1

    const val POPUP = 2
}
