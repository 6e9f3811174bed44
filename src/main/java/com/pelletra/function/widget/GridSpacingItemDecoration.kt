package com.pelletra.function.widget

/** The device tab's grids use the same even-gap decoration as the watch faces' (the Bluetooth page imports it here). */
typealias GridSpacingItemDecoration = com.pelletra.watch_dial.utils.GridSpacingItemDecoration
