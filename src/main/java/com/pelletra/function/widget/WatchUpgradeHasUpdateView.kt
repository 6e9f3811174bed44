/*
 * Shows an available watch upgrade by inflating its layout and holding its text views. bind fills
 * the views from a WatchUpgradeInfo and shows whether a request is already pending. The throttled
 * upgrade button calls whatever callback setOnUpgradeClick last stored.
 */
package com.pelletra.function.widget

import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.function.R
import com.pelletra.function.entity.WatchUpgradeInfo

/** The upgrade screen's "a new version is out" state: the versions, size and notes, and the upgrade button. */
class WatchUpgradeHasUpdateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvCurrentVersion: TextView
    private val tvNewVersion: TextView
    private val tvNewSize: TextView
    private val tvUpgradeInfo: TextView
    private val tvUpgradeBtn: TextView
    private val tvUpgradeTip: TextView
    /**
     * Null until setOnUpgradeClick is called, so earlier taps do nothing. A new call replaces the
     * callback before it.
     */
    private var onUpgradeClick: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_watch_upgrade_has_update, this, true)
        tvCurrentVersion = findViewById(R.id.tv_current_version)
        tvNewVersion = findViewById(R.id.tv_new_version)
        tvNewSize = findViewById(R.id.tv_new_size)
        tvUpgradeInfo = findViewById(R.id.tv_upgrade_info)
        tvUpgradeBtn = findViewById(R.id.tv_upgrade_btn)
        tvUpgradeTip = findViewById(R.id.tv_upgrade_tip)
        // The throttle keeps quick repeated taps from sending the callback more than once.
        tvUpgradeBtn.setOnClickListenerWithThrottle { onUpgradeClick?.invoke() }
    }

    fun setOnUpgradeClick(listener: () -> Unit) {
        onUpgradeClick = listener
    }

    /** Shows [info]; while an upgrade is [pending] the button is off and the tip says the request went out. */
    fun bind(info: WatchUpgradeInfo, pending: Boolean) {
        // Null versions are shown as empty text inside the formatted string.
        tvCurrentVersion.text = context.getString(R.string.watch_upgrade_current_version, info.currentVersion.orEmpty())
        tvNewVersion.text = context.getString(R.string.watch_upgrade_latest_version, info.upgradeVersion.orEmpty())
        // A missing size is formatted as 0 bytes, using the context's locale units.
        tvNewSize.text = context.getString(R.string.watch_upgrade_size, Formatter.formatFileSize(context, info.fileSize ?: 0L))
        tvUpgradeInfo.text = info.upgradeInfo.orEmpty()
        // Turning the button off while pending, and putting the sending label on it, stops a
        // second request. When bind is called again with pending false, the button is turned back
        // on.
        tvUpgradeBtn.isEnabled = !pending
        tvUpgradeBtn.setText(if (pending) R.string.watch_upgrade_sending else R.string.watch_upgrade_btn)
        tvUpgradeTip.setText(if (pending) R.string.watch_upgrade_request_sent else R.string.watch_upgrade_idle_tip)
    }
}
