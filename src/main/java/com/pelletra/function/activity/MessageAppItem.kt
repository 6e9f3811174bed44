/*
 * Holds one app's package, name, optional icon, enabled flag and isOther marker.
 */
package com.pelletra.function.activity

import android.graphics.drawable.Drawable

data class MessageAppItem(
    val packageName: String,
    val appName: String,
    var icon: Drawable?,
    var enabled: Boolean,
    val isOther: Boolean = false,
)
