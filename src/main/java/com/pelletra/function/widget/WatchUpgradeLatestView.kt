/*
 * Shows the current version from a WatchUpgradeInfo as formatted text inside a vertical
 * LinearLayout filled from an inflated layout, and each bind call replaces that text.
 */
package com.pelletra.function.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.pelletra.function.R
import com.pelletra.function.entity.WatchUpgradeInfo

class WatchUpgradeLatestView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvCurrentVersion: TextView

    init {
        orientation = VERTICAL
        // Attaching to this view makes the inflated children its own, so the findViewById on the
        // next line can find them.
        LayoutInflater.from(context).inflate(R.layout.view_watch_upgrade_latest, this, true)
        tvCurrentVersion = findViewById(R.id.tv_latest_current_version)
    }

    fun bind(info: WatchUpgradeInfo) {
        // A null currentVersion is formatted as an empty string instead of the text null.
        tvCurrentVersion.text = context.getString(R.string.watch_upgrade_current_version_short, info.currentVersion ?: "")
    }
}
