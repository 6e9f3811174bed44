/*
 * Holds an app entry's icon URL, display name and activity string.
 */
package com.pelletra.baselib.entity

data class App(
    val iconUrl: String,
    val appName:String,
    val androidActivity:String
)
