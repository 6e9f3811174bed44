/*
 * Holds an application's id, display name and a mutable integer switch status.
 */
package com.pelletra.function.entity

data class AppList(
    val applicationId: String,
    val appName: String,
    var switchStatus: Int
)
