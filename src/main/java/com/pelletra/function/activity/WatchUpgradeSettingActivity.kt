/*
 * Shows and edits a watch's automatic-upgrade settings. initData requests the current info, and
 * its success observer copies autoOn and wifiOnly, opens the loaded gate and redraws through
 * applyState. Taps on the checkbox or a network row call submit, which records pending values and
 * asks the view model to update. The screen changes only when the update observer reports success
 * and promotes the pending values to the current state. A failed update leaves autoOn and wifiOnly
 * untouched, so the screen keeps the last confirmed state.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.extension.setOnTouchListenerWithDebounce
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.entity.WatchUpgradeInfo
import com.pelletra.function.viewmodel.WatchUpgradeViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 手表「系统升级设置」：自动升级开关 + Wi-Fi / 移动网络二选一。
 *
 * 交互设计：点击行不触发本地切换，先 submit 到服务器，等待成功回调里才刷新 UI。
 *
 * - 网络行用 [setOnClickListenerWithThrottle] 防连点；切换开关用
 *   [setOnTouchListenerWithDebounce]。
 * - 数据加载前 ckAuto / 网络行不可交互（[loaded] 闸门），避免拿默认态提交覆盖服务端。
 */
@Route(path = "fun/watch/upgrade/setting")
class WatchUpgradeSettingActivity : BaseActivity() {

    private val ckAuto: CheckBox by lazy { findViewById(R.id.ck_auto) }
    private val llWifi: LinearLayout by lazy { findViewById(R.id.ll_wifi) }
    private val llMobile: LinearLayout by lazy { findViewById(R.id.ll_mobile) }
    private val llNetworkGroup: LinearLayout by lazy { findViewById(R.id.ll_network_group) }
    private val rbWifi: ImageView by lazy { findViewById(R.id.rb_wifi) }
    private val rbMobile: ImageView by lazy { findViewById(R.id.rb_mobile) }

    private val viewModel: WatchUpgradeViewModel by viewModel()

    /** 目标手表账号 id，由外部赋值 */
    @JvmField
    var waAcctId: String = ""

    /** 当前生效的状态；仅在加载成功或 submit 成功后更新。 */
    private var autoOn = false
    private var wifiOnly = true

    /** 进入页后服务端数据是否已成功回填；未回填前禁交互以免拿默认值覆盖服务端。 */
    private var loaded = false

    /** 最近一次 submit 的目标值；成功回调里用作新的真实状态。 */
    private var pendingAutoOn = false
    private var pendingWifiOnly = true

    override fun layoutId(): Int = R.layout.activity_watch_upgrade_setting

    override fun initView() {
        // Toggles autoOn but keeps the current wifiOnly, so turning auto-upgrade off and on again
        // preserves the chosen network.
        ckAuto.setOnTouchListenerWithDebounce {
            if (!loaded) return@setOnTouchListenerWithDebounce
            submit(!autoOn, wifiOnly)
        }
        llWifi.setOnClickListenerWithThrottle {
            // Network rows respond only while auto-upgrade is on, because the group is hidden
            // otherwise; tapping the already selected row sends nothing.
            if (!loaded || !autoOn) return@setOnClickListenerWithThrottle
            if (!wifiOnly) submit(true, true)
        }
        llMobile.setOnClickListenerWithThrottle {
            if (!loaded || !autoOn) return@setOnClickListenerWithThrottle
            if (wifiOnly) submit(true, false)
        }
    }

    override fun initData() {
        viewModel.getUpgradeInfo(waAcctId)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.watch_upgrade_setting))
            .setBackgroundColor("#ffffff")
            .builder()
    }

    override fun start() {}

    override fun observe() {
        viewModel.upgradeInfo.observe(this, object : BaseStateObserver<WatchUpgradeInfo>() {
            // Loaded values are applied directly rather than through the pending fields, because
            // nothing was submitted.
            override fun getRespSuccess(it: WatchUpgradeInfo) {
                autoOn = it.autoUpgradeOn
                wifiOnly = it.wifiOnly
                loaded = true
                applyState()
            }
        })

        viewModel.autoUpdateResult.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }
            override fun getRespDataEnd() {
                dismissLoading()
            }
            override fun getRespSuccess(it: Any) {
                // The response body is ignored; the values sent in the last submit become the
                // confirmed state.
                autoOn = pendingAutoOn
                wifiOnly = pendingWifiOnly
                applyState()
                toast(getString(R.string.watch_upgrade_save_success))
            }
            override fun getRespFailed(msg: String) {
                // An empty failure message shows no toast.
                if (msg.isNotEmpty()) toast(msg)
            }
        })
    }

    // ================= 内部逻辑 =================

    /** 把 [autoOn]/[wifiOnly] 落到 UI 上；任何"服务端真实状态更新"最后都要走这里。 */
    private fun applyState() {
        ckAuto.isChecked = autoOn
        refreshNetworkVisibility()
        refreshRadios()
    }

    private fun refreshNetworkVisibility() {
        llNetworkGroup.visibility = if (autoOn) View.VISIBLE else View.GONE
    }

    private fun refreshRadios() {
        // 选中项显示，未选中项隐藏但保留占位
        rbWifi.visibility = if (wifiOnly) View.VISIBLE else View.INVISIBLE
        // Exactly one of the two markers is visible at any time.
        rbMobile.visibility = if (wifiOnly) View.INVISIBLE else View.VISIBLE
    }

    private fun submit(targetAutoOn: Boolean, targetWifiOnly: Boolean) {
        // The pending values are stored before the request so the success observer can read them;
        // a second submit before the first finishes overwrites them.
        pendingAutoOn = targetAutoOn
        pendingWifiOnly = targetWifiOnly
        // Booleans are encoded as 1 for true and 2 for false. For example, choosing mobile data
        // while auto-upgrade is on sends s=1, p=2, and turning auto-upgrade off with Wi-Fi only
        // sends s=2, p=1.
        val s = if (targetAutoOn) 1 else 2
        val p = if (targetWifiOnly) 1 else 2
        viewModel.updateAutoUpgrade(waAcctId, s, p)
    }
}
