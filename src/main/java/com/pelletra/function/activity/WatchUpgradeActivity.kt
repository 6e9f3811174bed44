/*
 * Shows the upgrade state of one account's watch and lets the user act on it. On start and on
 * every restart the view model fetches a WatchUpgradeInfo. A successful response is cached in
 * currentInfo and rendered as one of three panels: failed, has-update or latest. The upgrade and
 * acknowledge buttons send requests that use the cached versionId. When those requests succeed,
 * the screen re-renders from the cached info, adjusted locally, without fetching again.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.R
import com.pelletra.function.entity.WatchUpgradeInfo
import com.pelletra.function.viewmodel.WatchUpgradeViewModel
import com.pelletra.function.widget.WatchUpgradeFailedView
import com.pelletra.function.widget.WatchUpgradeHasUpdateView
import com.pelletra.function.widget.WatchUpgradeLatestView
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/watch/upgrade")
class WatchUpgradeActivity : BaseActivity() {

    /**
     * Sent unchanged to every view model call, to the auto-upgrade settings route and to the help
     * URL.
     */
    @JvmField
    var waAcctId: String = ""

    /**
     * Only the value 2 is forwarded as 2. Any other value, including the default, reaches the
     * request as 1 (see requestFromPopup).
     */
    @JvmField
    var fromPopup: Int = 1

    private val msvWatchUpgrade: MultipleStatusView by lazy { findViewById(R.id.msv_watch_upgrade) }
    private val llAutoEntry: LinearLayout by lazy { findViewById(R.id.ll_auto_entry) }
    private val tvAutoDesc: TextView by lazy { findViewById(R.id.tv_auto_desc) }
    private val tvAutoDetail: TextView by lazy { findViewById(R.id.tv_auto_detail) }
    private val tvHelpLink: TextView by lazy { findViewById(R.id.tv_help_link) }
    private val viewHasUpdate: WatchUpgradeHasUpdateView by lazy { findViewById(R.id.view_has_update) }
    private val viewLatest: WatchUpgradeLatestView by lazy { findViewById(R.id.view_latest) }
    private val viewFailed: WatchUpgradeFailedView by lazy { findViewById(R.id.view_failed) }

    private val viewModel: WatchUpgradeViewModel by viewModel()
    /**
     * Holds the last successful response, which may be patched locally. It stays null until the
     * first fetch succeeds, so both button handlers do nothing before then.
     */
    private var currentInfo: WatchUpgradeInfo? = null
    /**
     * Set once a manual upgrade request succeeds, so the has-update panel shows a pending state
     * before the server reports one. It is cleared only when a failure is acknowledged; a refetch
     * leaves it as it is.
     */
    private var sentPending: Boolean = false

    override fun layoutId(): Int = R.layout.activity_watch_upgrade

    override fun initView() {
        // Handing the status view to the base class lets the observers below switch it between
        // loading, content, empty and error.
        mLayoutStatusView = msvWatchUpgrade
        llAutoEntry.setOnClickListenerWithThrottle {
            TheRouter.build("fun/watch/upgrade/setting")
                .withString("waAcctId", waAcctId)
                .navigation()
        }
        viewHasUpdate.setOnUpgradeClick {
            // Both the cached info and its versionId must be present, or the tap is silently
            // ignored.
            val infoForClick = currentInfo ?: return@setOnUpgradeClick
            val versionId = infoForClick.versionId ?: return@setOnUpgradeClick
            viewModel.manualUpgrade(waAcctId, versionId)
        }
        viewFailed.setOnKnownClick {
            val infoForClick = currentInfo ?: return@setOnKnownClick
            val versionId = infoForClick.versionId ?: return@setOnKnownClick
            viewModel.knowUpgradeFailed(waAcctId, versionId)
        }
        tvHelpLink.setOnClickListenerWithThrottle {
            val token = KVUtil.getString("token")
            // A missing token falls back to an empty string, so the help page still opens.
            val url = ServiceUrlBuilder.buildCommon(token ?: "", waAcctId, "manualUpgrade.html")
            val bundle = Bundle().apply {
                putString("name", "手动升级")
                putString("url", url)
            }
            startActivity(WebActivity::class.java, bundle)
        }
    }

    override fun initData() {
        start()
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.watch_upgrade))
            .setBackgroundColor("#ffffff")
            .builder()
    }

    override fun observe() {
        viewModel.upgradeInfo.observe(this, object : BaseStateObserver<WatchUpgradeInfo>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespSuccess(it: WatchUpgradeInfo) {
                currentInfo = it
                render(it)
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
                mLayoutStatusView?.showEmpty()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
        viewModel.manualUpgradeResult.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                // No refetch happens here; the cached info is simply re-rendered with the pending
                // flag now set.
                sentPending = true
                currentInfo?.let(::render)
            }
        })
        viewModel.knowResult.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                sentPending = false
                // Marks the failure as handled by copying the cached info with upgradeStatus 0,
                // then re-renders it without contacting the server.
                currentInfo = currentInfo?.copy(upgradeStatus = 0)
                currentInfo?.let(::render)
            }
        })
    }

    override fun start() {
        viewModel.getUpgradeInfo(waAcctId, requestFromPopup)
    }

    /**
     * Refetches whenever the activity comes back into view, for example after returning from the
     * settings screen or the web page.
     */
    override fun onRestart() {
        super.onRestart()
        start()
    }

    private fun render(info: WatchUpgradeInfo) {
        val state = resolveState(info)
        // The auto-upgrade settings entry is hidden only while the failed panel is shown.
        llAutoEntry.visibility = if (state == State.FAILED) View.GONE else View.VISIBLE
        tvAutoDesc.text = getString(
            if (info.autoUpgradeOn) R.string.watch_upgrade_auto_on
            else R.string.watch_upgrade_auto_off
        )
        // The Wi-Fi or mobile detail line only makes sense when auto-upgrade is on, so it is
        // hidden otherwise.
        if (info.autoUpgradeOn) {
            tvAutoDetail.visibility = View.VISIBLE
            tvAutoDetail.text = getString(
                if (info.wifiOnly) R.string.watch_upgrade_auto_wifi
                else R.string.watch_upgrade_auto_mobile
            )
        } else {
            tvAutoDetail.visibility = View.GONE
        }
        viewHasUpdate.visibility = if (state == State.HAS_UPDATE) View.VISIBLE else View.GONE
        viewLatest.visibility = if (state == State.LATEST) View.VISIBLE else View.GONE
        viewFailed.visibility = if (state == State.FAILED) View.VISIBLE else View.GONE
        when (state) {
            // The panel shows pending if either the local flag or the server says so. This covers
            // the gap between a successful request and the next fetch.
            State.HAS_UPDATE -> viewHasUpdate.bind(info, sentPending || info.isUpgradePending)
            State.LATEST -> viewLatest.bind(info)
            else -> Unit
        }
    }

    private fun resolveState(info: WatchUpgradeInfo): State {
        // Order sets precedence: a failure wins over a new version. Info with both isUpgradeFailed
        // and hasNewVersion true renders FAILED.
        return when {
            info.isUpgradeFailed -> State.FAILED
            info.hasNewVersion -> State.HAS_UPDATE
            else -> State.LATEST
        }
    }

    /**
     * For example, fromPopup 2 gives 2, while 1, 0 or 5 all give 1.
     */
    private val requestFromPopup: Int
        get() = if (fromPopup == 2) 2 else 1

    private enum class State {
        HAS_UPDATE,
        LATEST,
        FAILED
    }
}
