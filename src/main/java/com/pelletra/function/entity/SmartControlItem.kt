/*
 * One smart-control function entry with code, title, drawable icon and optional status text.
 */
package com.pelletra.function.entity

import androidx.annotation.DrawableRes

data class SmartControlItem(
    val functionCode: String,
    val title: String,
    @DrawableRes val iconRes: Int,
    var statusText: String? = null,
)
