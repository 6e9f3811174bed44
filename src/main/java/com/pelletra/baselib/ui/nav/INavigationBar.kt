/*
 * Contract for a bar's layout resource and its view-filling step.
 */
package com.pelletra.baselib.ui.nav

interface INavigationBar {

    fun bindHeadLayout(): Int

    fun appleView()

}
