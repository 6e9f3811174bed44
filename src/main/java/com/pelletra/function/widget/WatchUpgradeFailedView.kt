/*
 * Shows a failed-upgrade notice, built by inflating its layout into this vertical LinearLayout.
 * The acknowledge button calls whatever callback setOnKnownClick last stored.
 */
package com.pelletra.function.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.function.R

/** The upgrade screen's "the last upgrade failed" state: the likely reasons and an acknowledge button. */
class WatchUpgradeFailedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onKnownClick: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_watch_upgrade_failed, this, true)
        // The click is throttled, and nothing happens until a callback has been set.
        findViewById<android.view.View>(R.id.tv_known_btn).setOnClickListenerWithThrottle { onKnownClick?.invoke() }
    }

    fun setOnKnownClick(listener: () -> Unit) {
        onKnownClick = listener
    }
}
