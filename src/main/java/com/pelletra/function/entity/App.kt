/*
 * Bundles a list of AppList entries into one data object.
 */
package com.pelletra.function.entity

data class App (
    val list: ArrayList<AppList>
)
