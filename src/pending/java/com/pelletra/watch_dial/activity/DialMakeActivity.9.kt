package com.pelletra.watch_dial.activity

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.Live800Lib1
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.common.utils.KVUtil
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.FuncOperationConfig
import com.dorvedor.h5.codec.ImageLubanTranscoder
import com.dorvedor.h5.codec.VideoLitrTranscoder
import com.therouter.TheRouter
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class DialMakeActivity : BaseActivity() {

    private lateinit var badgeDiamond: LinearLayout
    private lateinit var tvDiamondCost: TextView
    private lateinit var btnPermanentUnlock: TextView
    private lateinit var btnSaveApply: TextView
    private lateinit var containerSaveApply: FrameLayout
    private lateinit var editorHelper: DialEditorHelper
    private var fullscreenPreviewDialog: Dialog? = null

    @JvmField
    var funcId: Int = 0
    @JvmField
    var waAcctId: String = ""
    private var operationConfig: FuncOperationConfig? = null
    private var lastDialId: String? = null

    private var polling = false
    private var transferringToasted = false

    private val pollHandler = Handler(Looper.getMainLooper())
    private val pollRunnable = Runnable {
        // The runnable can still run after stopPolling if it was already dequeued, so the flag is
        // checked again here.
        if (!polling) return@Runnable
        getViewModel().getTransferingDialStatus(waAcctId, IPlatformConfig.PLATFORM_ID_WATCH.toString())
    }

    // ── UI helpers ──
    private fun updateBottomButtons(data: FuncOperationConfig) {
        badgeDiamond.visibility = View.GONE
        btnPermanentUnlock.visibility = View.GONE
        containerSaveApply.visibility = View.VISIBLE
        setPermanentUnlockMarginStart(true)

        when {
            // Free or already unlocked shows no badge and no unlock button. The second check
            // further down returns before the unlock-button logic for the same case.
            data.feeStatus == 2 || data.permanentStatus == 1 -> Unit
            (data.freeCount ?: 0) > 0 -> {
                badgeDiamond.visibility = View.VISIBLE
                tvDiamondCost.text = "${data.freeCount}次"
                btnPermanentUnlock.visibility = View.GONE
                // While free uses remain, the badge shows the count and returns early, so the
                // permanent-unlock button stays hidden whatever the fee type.
                return
            }
            data.feeType == 1 || data.feeType == 3 -> {
                badgeDiamond.visibility = View.VISIBLE
                tvDiamondCost.text = "${data.singleDiamond ?: 0}萌钻"
            }
            else -> Unit
        }

        if (data.feeStatus == 2 || data.permanentStatus == 1) {
            return
        }

        when (data.feeType) {
            2, 3 -> btnPermanentUnlock.visibility = View.VISIBLE
        }
        // Fee type 2 offers only permanent unlock, so save/apply is hidden and the unlock button
        // loses its start gap because it stands alone.
        if (data.feeType == 2) {
            containerSaveApply.visibility = View.GONE
            setPermanentUnlockMarginStart(false)
        }
    }

    private fun setPermanentUnlockMarginStart(withGap: Boolean) {
        // Does nothing if the button's parent is not a LinearLayout. layoutParams is only
        // reassigned when the margin changes, which avoids needless relayouts.
        val layoutParams = btnPermanentUnlock.layoutParams as? LinearLayout.LayoutParams ?: return
        val marginStart = if (withGap) {
            resources.getDimensionPixelSize(com.pelletra.baselib.R.dimen._20dp)
        } else {
            0
        }
        if (layoutParams.marginStart != marginStart) {
            layoutParams.marginStart = marginStart
            btnPermanentUnlock.layoutParams = layoutParams
        }
    }

    private fun handleSaveClick() {
        // Ignores repeat taps while a disable check is in flight. The flag is cleared wherever the
        // check's result is handled.
        if (pendingSaveAfterDisableCheck) return
        pendingSaveAfterDisableCheck = true
        getViewModel().nowTimeDisabled(waAcctId)
    }

    private fun handleSaveAfterDisableCheck() {
        // An unchanged dial that was already installed is reinstalled from history, skipping fee
        // checks. markDialModified clears the id once the user edits.
        if (!lastDialId.isNullOrBlank()) {
            installLastDial()
            return
        }
        val config = operationConfig
        if (config == null) {
            requestOperationConfig(continueSaveAfterRefresh = true)
            return
        }
        // Unless the dial is free or permanently owned, the config is refreshed before charging,
        // so the balance and free count shown in the confirm dialog are current.
        if (config.feeStatus != 2 && config.permanentStatus != 1) {
            requestOperationConfig(continueSaveAfterRefresh = true)
            return
        }
        saveAndApply()
    }

    private fun installLastDial() {
        val dialId = lastDialId ?: return
        if (dialId.isBlank()) return
        btnSaveApply.isEnabled = false
        showLoading()
        getViewModel().installDialHistory(dialId, waAcctId)
    }

    private fun markDialModified() {
        lastDialId = null
    }

    private fun requestOperationConfig(continueSaveAfterRefresh: Boolean = false) {
        // Without a func id or account the config cannot be fetched, so the save continues with
        // whatever config is cached, possibly null.
        if (funcId == 0 || waAcctId.isBlank()) {
            if (continueSaveAfterRefresh) continueSaveWithConfig(operationConfig)
            return
        }
        if (continueSaveAfterRefresh) {
            pendingSaveAfterConfigRefresh = true
        }
        getViewModel().getFuncOperationConfig(funcId.toString(), waAcctId)
    }

    private fun continueSaveWithConfig(config: FuncOperationConfig?) {
        // A null config is treated as free and saves directly.
        if (config == null) {
            saveAndApply()
            return
        }
        if (config.feeStatus == 2 || config.permanentStatus == 1) {
            saveAndApply()
            return
        }
        when {
            (config.freeCount ?: 0) > 0 -> saveAndApply()
            config.feeType == 1 || config.feeType == 3 -> {
                val cost = config.singleDiamond ?: 0
                // A zero or missing single price skips the payment confirm.
                if (cost <= 0) {
                    saveAndApply()
                    return
                }
                val balance = config.userDiamond ?: 0L
                // The balance is compared after the user confirms. Too little balance leads to the
                // recharge prompt instead of saving.
                val hasEnough = balance >= cost
                openCommonNewAlert(
                    "立即支付",
                    getDiamondSpanString("确认花费 $cost 使用此服务？"),
                    "确认",
                    0
                ) {
                    if (hasEnough) saveAndApply() else showInsufficientBalanceAlert()
                }
            }
            config.feeType == 2 -> handlePermanentUnlockClick()
            else -> saveAndApply()
        }
    }

    private fun showInsufficientBalanceAlert() {
        openCommonNewAlert(
            "余额不足",
            SpannableString("您的账户余额不足，请充值后购买"),
            "充值",
            0
        ) {
            TheRouter.build("me/diamond").navigation()
            // Closes this screen after routing to the recharge page.
            finish()
        }
    }
    private fun handlePermanentUnlockClick() {
        val config = operationConfig ?: return
        val cost = config.permanentDiamond ?: 0
        openCommonNewAlert(
            "永久解锁",
            getDiamondSpanString("确认花费 $cost 永久解锁此服务？"),
            "确认",
            0
        ) {
            // Only sends the unlock request. No balance check happens here, unlike the single-use
            // payment path.
            getViewModel().permanentUnlockDial(funcId, waAcctId)
        }
    }

    private fun getDiamondSpanString(content: CharSequence): SpannableString {
        val drawable = ContextCompat.getDrawable(this,  com.pelletra.baselib.R.drawable.ic_diamond_small)!!
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = CenterImageSpan(drawable)
        val match = Regex("\\d+").find(content)
        if (match != null) {
            // Insert a placeholder space before the number; the diamond icon replaces it.
            val numberStart = match.range.first
            // Inserts one space before the first run of digits. The span covers that space, so the
            // icon sits just before the number. Example: "确认花费 5 …" gets an icon before "5". Text
            // with no digits gets no icon.
            val text: CharSequence = content.subSequence(0, numberStart).toString() + " " + content.subSequence(numberStart, content.length).toString()
            val simulator = SpannableString(text)
            simulator.setSpan(imageSpan, numberStart, numberStart +  1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return simulator
        }
        return SpannableString(content)
    }

    inner class CenterImageSpan(drawable: Drawable) : ImageSpan(drawable, ALIGN_BASELINE) {
        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val drawable = drawable
            val fm = paint.fontMetricsInt
            // Vertically centers the icon on the text line: y is the baseline and ascent is
            // negative, so (2y + descent + ascent) / 2 is the midpoint between the font's top and
            // bottom. Example: y=100, ascent=-40, descent=10 gives 85.
            val containerCenterY = (y + y + fm.descent + fm.ascent) / 2
            // Subtracting half the drawable height puts the icon's middle on that line center, so
            // a 30px icon is drawn from 70 to 100.
            val drawableY = containerCenterY - drawable.bounds.bottom / 2
            val saveCount = canvas.save()
            canvas.translate(x, drawableY.toFloat())
            // The translate is always undone via restoreToCount, even if draw throws, so later
            // spans are not shifted.
            try {
                drawable.draw(canvas)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
    }

    companion object

    private var pendingSaveAfterDisableCheck = false
    private var pendingSaveAfterConfigRefresh = false

    private fun openOfflineAlert() {
        val offlineAlert = AlertDialog.Builder(this)
            .setContentView(com.pelletra.baselib.R.layout.dialog_offline_disable).show()
        val knowText: Button? = offlineAlert.getView(com.pelletra.baselib.R.id.btn_know)
        val callServerText: TextView? = offlineAlert.getView(com.pelletra.baselib.R.id.call_server)
        offlineAlert.setCanceledOnTouchOutside(false)
        knowText?.setOnClickListenerWithThrottle {
            offlineAlert.dismiss()
        }
        callServerText?.setOnClickListenerWithThrottle {
            Live800Lib1.url(ServiceUrlBuilder.build(KVUtil.getString("token") ?: "", KVUtil.getString("waAcctId").toString()))
                .statusBarColor("#F7F7F7")
                .statusBarTitleColor("#000000")
                .screenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).imageTranscoder(ImageLubanTranscoder())
                .videoTranscoder(VideoLitrTranscoder())
                .executorService(Executors.newSingleThreadExecutor())
                .ready().startService(this)
        }
    }

    private fun showCourseDisabledAlert()  {
        val ok = getString(com.pelletra.baselib.R.string.disable)
        val nok = getString(com.pelletra.baselib.R.string.unlock_good)
        openDialogAlert1(ok, null, nok, false) { }
    }

    private fun startPolling() {
        polling = true
        transferringToasted = false
        getSyncDialog().show()
        scheduleNextPoll()
    }

    private fun showPurchaseSuccessDialog(diamondNum: Int?, onClosed: () -> Unit) {
        // The dialog button and the 3-second auto-dismiss can both fire. compareAndSet makes sure
        // onClosed runs exactly once.
        val closedOnce = AtomicBoolean(false)
        val closeOnce: () -> Unit = {
            if (closedOnce.compareAndSet(false, true)) {
                onClosed()
            }
        }
        val dialog = openCommonNewAlert("购买成功", getDiamondSpanString("您账户余额还剩 ${diamondNum ?: 0}"), "好的") {
            closeOnce()
        }
        Handler(Looper.getMainLooper()).postDelayed({
            // Skips the delayed close once the activity is finishing or destroyed, so no dialog is
            // touched on a dead window.
            if (!isFinishing && !isDestroyed) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                closeOnce()
            }
        }, 3000L)
    }

    private fun scheduleNextPoll() {
        // Polling is one-shot: each status response has to call this again to queue the next
        // request in 3 seconds.
        if (!polling) return
        pollHandler.postDelayed(pollRunnable, 3000L)
    }

    private fun stopPolling() {
        polling = false
        pollHandler.removeCallbacks(pollRunnable)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back is blocked while a dial transfer is being polled, so the sync is not abandoned
        // halfway.
        if (polling) {
            toast(getString(R.string.dial_history_syncing))
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Stops polling before the activity goes away, so no queued runnable calls the view model
        // afterwards.
        stopPolling()
        getSyncDialog().dismiss()
        fullscreenPreviewDialog?.dismiss()
        fullscreenPreviewDialog = null
        super.onDestroy()
        // The editor helper is released after super.onDestroy. It is lateinit, so this requires it
        // to have been set up in onCreate.
        editorHelper.release()
    }
}
