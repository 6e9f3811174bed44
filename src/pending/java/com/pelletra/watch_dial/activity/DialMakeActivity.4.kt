package com.pelletra.watch_dial.activity

import android.app.Activity
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.baselib.entity.Oss
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.DialBaseInfo
import com.pelletra.watch_dial.entity.DialCurrentResp
import com.pelletra.watch_dial.entity.FuncOperationConfig
import com.pelletra.watch_dial.entity.PermanentUnlockResult

/**
 * 数字表盘制作页
 */
class DialMakeActivity : BaseActivity() {

    // ── 状态 ──────────────────────────────────────────────────────
    private lateinit var btnSaveApply: TextView
    private lateinit var editorHelper: DialEditorHelper
    var funcId = 0
    private var watchRadian = 0
    private var isInitialPageLoaded = false
    private var designWidth = 454
    private var designHeight = 454
    private var safeContentWidth = 454
    private var safeContentHeight = 454
    private var isRound = true

    var waAcctId = ""
    private var ossFolder: String? = null

    /** 当前手表 OS（来自表盘基础信息的 watchOs 字段）。 */
    private var currentWatchOs: String? = null

    /** 最近一次保存成功返回的表盘 ID */
    private var lastDialId: String? = null
    /** 当前功能的操作配置 */
    private var operationConfig: FuncOperationConfig? = null
    /**
     * 禁用检测返回后是否继续保存。
     */
    private var pendingSaveAfterDisableCheck = false
    private var pendingSaveAfterConfigRefresh = false
    /** 同步中提示是否已弹出过 */
    private var transferringToasted = false


    override fun observe() {
        // 禁用状态拉取（保存流程前置）。
        viewModel.nowTimeDisabledData.observe(this, object : BaseStateObserver<DisableBean>() {
            override fun getRespSuccess(t: DisableBean) {
                // Disable status 2 blocks the save outright, and the pending flag is cleared so a
                // later response cannot resume it.
                if (t.disableStatus == 2) {
                    // 课程禁用：弹 dialog
                    pendingSaveAfterDisableCheck = false
                    showCourseDisabledAlert()
                    return
                }
                // The save resumes only when it was the save flow that requested this check; a
                // plain status refresh with the flag unset does nothing.
                if (pendingSaveAfterDisableCheck) {
                    pendingSaveAfterDisableCheck = false
                    handleSaveAfterDisableCheck()
                }
            }

            override fun getRespFailed(msg: String) {
                // Any failed disable check drops the pending save, so the user must press save
                // again.
                pendingSaveAfterDisableCheck = false
            }

            override fun getRespError() {
                pendingSaveAfterDisableCheck = false
            }
        })

        // 手表在线状态。status=2 离线 → 手表下线弹窗。
        viewModel.status.observe(this, object : BaseStateObserver<OnlineStatus>() {
            override fun getRespSuccess(t: OnlineStatus) {
                if (t.status == 2) openOfflineAlert()
            }

            override fun getRespDataEnd() {}
            override fun getRespDataStart() {}
        })

        // 手表基础信息：分辨率 + 形状 + 弧度 + OS。
        viewModel.dialBaseInfo.observe(this, object : BaseStateObserver<DialBaseInfo>() {
            override fun getRespSuccess(t: DialBaseInfo) {
                // Base info must be applied before initEditor so the editor is built with the
                // parsed size, shape and radian.
                applyDialBaseInfo(t)
                initEditor()
                showInitialContent()
            }

            override fun getRespFailed(msg: String) {
                showInitialError(msg)
            }

            override fun getRespError() {
                showInitialNoNetwork("网络异常，请重试")
            }
        })

        // OSS 配置。
        viewModel.ossData.observe(this, object : BaseStateObserver<Oss>() {
            override fun getRespSuccess(t: Oss) {
                ossFolder = t.folder
                aliyunUtils.config(this@DialMakeActivity, t.accessKeyId, t.accessKeySecret, t.securityToken, t.endpoint, t.bucket)
            }
        })

        // 保存表盘结果：成功后刷新操作配置，按支付方式弹购买成功或开始轮询；余额不足弹提示。
        viewModel.saveDiyDialResult.observe(this, object : BaseStateObserver<PermanentUnlockResult>() {
            override fun getRespDataStart() {
                btnSaveApply.isEnabled = false
                loading.startPregress()
            }

            override fun getRespDataEnd() {
                loading.stopPregress()
            }

            override fun getRespSuccess(t: PermanentUnlockResult) {
                if (t.status == 1) {
                    // A blank dialId leaves the previous lastDialId in place instead of
                    // overwriting it with an empty value.
                    val id = t.dialId
                    if (!id.isNullOrBlank()) lastDialId = id
                    // The operation config is refetched after every successful save so the bottom
                    // buttons reflect the new unlock state; this call is not flagged pending, so
                    // it does not trigger another save.
                    viewModel.getFuncOperationConfig(funcId.toString(), waAcctId)
                    // Payment type 1 finishes the page after the purchase dialog instead of
                    // polling, and RESULT_OK tells the caller the balance changed.
                    if (t.paymentType == 1) {
                        KVUtil.put("diamondNum", t.accountsDiamondNum)
                        setResult(Activity.RESULT_OK)
                        showPurchaseSuccessDialog(t.accountsDiamondNum) { finish() }
                        return
                    }
                    startPolling()
                } else if (t.status == 2) {
                    showInsufficientBalanceAlert()
                }
            }

            override fun getRespFailed(msg: String) {
                btnSaveApply.isEnabled = true
                toast(msg)
            }

            override fun getRespError() {
                btnSaveApply.isEnabled = true
                toast("网络异常，请重试")
            }
        })

        // 表盘安装到手表：成功后开始轮询同步结果。
        viewModel.dialHistoryInstall.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(t: Any) {
                dismissLoading()
                startPolling()
            }

            override fun getRespFailed(msg: String) {
                dismissLoading()
                btnSaveApply.isEnabled = true
                if (msg.isNotEmpty()) toast(msg)
            }

            override fun getRespError() {
                dismissLoading()
                btnSaveApply.isEnabled = true
                toast("网络异常，请重试")
            }
        })

        // 轮询表盘同步结果。
        viewModel.dialCurrent.observe(this, object : BaseStateObserver<DialCurrentResp>() {
            override fun getRespSuccess(t: DialCurrentResp) {
                // Only statuses 3 and 4 end polling; status 1, any unknown status, failures and
                // network errors all schedule another poll.
                when (t.status) {
                    1 -> {
                        // The syncing toast appears once per page, because transferringToasted is
                        // never reset here.
                        if (!transferringToasted) {
                            transferringToasted = true
                            toast(getString(R.string.dial_history_syncing))
                        }
                        scheduleNextPoll()
                    }

                    3 -> {
                        stopPolling()
                        syncDialog.dismiss()
                        btnSaveApply.isEnabled = true
                        toast(getString(R.string.dial_history_sync_success))
                    }

                    4 -> {
                        stopPolling()
                        syncDialog.dismiss()
                        btnSaveApply.isEnabled = true
                        toast(getString(R.string.dial_history_sync_timeout))
                    }

                    else -> {
                        // 其他状态：继续轮询
                        scheduleNextPoll()
                    }
                }
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) toast(msg)
                scheduleNextPoll()
            }

            override fun getRespError() {
                scheduleNextPoll()
            }
        })

        // 操作配置：更新底部按钮，并继续等待中的保存。
        viewModel.funcOperationConfig.observe(this, object : BaseStateObserver<FuncOperationConfig>() {
            override fun getRespDataStart() {
                // The loading spinner shows only for refreshes that a waiting save depends on, so
                // background config refreshes stay silent.
                if (pendingSaveAfterConfigRefresh) showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(t: FuncOperationConfig) {
                operationConfig = t
                updateBottomButtons(t)
                // The flag is cleared before continuing, so a config response arriving during the
                // continued save is not handled twice.
                if (pendingSaveAfterConfigRefresh) {
                    pendingSaveAfterConfigRefresh = false
                    continueSaveWithConfig(t)
                }
            }

            override fun getRespFailed(msg: String) {
                pendingSaveAfterConfigRefresh = false
            }

            override fun getRespError() {
                pendingSaveAfterConfigRefresh = false
            }
        })

        viewModel.permanentUnlockResult.observe(this, object : BaseStateObserver<PermanentUnlockResult>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(t: PermanentUnlockResult) {
                dismissLoading()
                // Any status other than 1 is treated as insufficient balance, unlike the save
                // result, which ignores statuses other than 1 and 2.
                if (t.status == 1) {
                    KVUtil.put("diamondNum", t.accountsDiamondNum)
                    // The config is refetched after unlocking so the buttons switch from unlock to
                    // the unlocked state.
                    viewModel.getFuncOperationConfig(funcId.toString(), waAcctId)
                } else {
                    showInsufficientBalanceAlert()
                }
            }

            override fun getRespFailed(msg: String) {
                dismissLoading()
                if (msg.isNotEmpty()) ToastUtil.show(msg)
            }

            override fun getRespError() {
                toast("网络异常，请重试")
                dismissLoading()
            }
        })
    }

    /**
     * 页面进入时拉取页面数据。
     */
    override fun start() {
        requestPageData()
    }

    private fun requestPageData() {
        isInitialPageLoaded = false
        mLayoutStatusView?.showLoading()
        // The editor helper is recreated on every page request, so a retry discards any previous
        // editor state.
        editorHelper = DialEditorHelper(this)
        viewModel.homeState(waAcctId)
        viewModel.getOss()
        viewModel.getDialBaseInfo(waAcctId)
        // funcId 0 means no function is selected, so there is no operation config to request.
        if (funcId != 0) {
            requestOperationConfig()
        }
    }

    private fun showInitialContent() {
        isInitialPageLoaded = true
        mLayoutStatusView?.showContent()
    }

    private fun showInitialError(msg: String) {
        // After the first successful load, errors only toast; the content view is not replaced by
        // an error page.
        if (isInitialPageLoaded) {
            if (msg.isNotEmpty()) toast(msg)
            return
        }
        if (msg.isNotEmpty()) toast(msg)
        mLayoutStatusView?.showError()
    }

    private fun showInitialNoNetwork(msg: String) {
        if (isInitialPageLoaded) {
            toast(msg)
            return
        }
        toast(msg)
        mLayoutStatusView?.showNoNetwork()
    }

    private fun applyDialBaseInfo(t: DialBaseInfo) {
        // Screen resolution sets both the design size and the safe area; image resolution, parsed
        // afterwards, overrides only the safe area. For example, 466x466 screen with a 454x454
        // image gives a 466 design and a 454 safe area. If a resolution fails to parse, the 454
        // defaults or the earlier values are kept.
        parseResolution(t.watchScreenResolution)?.let { (w, h) ->
            designWidth = w
            designHeight = h
            safeContentWidth = w
            safeContentHeight = h
        }
        parseResolution(t.watchImageResolution)?.let { (w, h) ->
            safeContentWidth = w
            safeContentHeight = h
        }
        currentWatchOs = t.watchOs.orEmpty()
        // Only shape 2 counts as round; any other or missing shape is treated as non-round.
        isRound = t.watchShape == 2
        // A missing or negative radian is clamped to 0.
        watchRadian = (t.watchRadian ?: 0).coerceAtLeast(0)
    }

}
