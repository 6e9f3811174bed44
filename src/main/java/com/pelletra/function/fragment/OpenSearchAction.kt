/*
 * Lambda that opens the "fun/ble/search" route through TheRouter when invoked.
 */
package com.pelletra.function.fragment

import com.therouter.TheRouter

private val OpenSearchAction = { TheRouter.build("fun/ble/search").navigation() }
