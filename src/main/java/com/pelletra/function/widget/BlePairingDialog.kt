/*
 * Drives a Bluetooth pairing popup through request, loading, success and failure states, each
 * shown by tearing down the current dialog and building a fresh one from the same layout. Callers
 * register lambdas with the chained setters, and the show methods read those fields only when a
 * button is tapped, so a listener set after a state is shown still takes effect. The single dialog
 * field is the shared state: createDialog clears it through dismiss, then each show method stores
 * the new instance and toggles which sections of the layout are visible.
 */
package com.pelletra.function.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.function.R

/**
 * 蓝牙配对对话框
 *
 * 状态：
 * - showRequest()：配对请求
 * - showBinding() / showPairing()：加载中提示
 * - showSuccess()：配对成功
 * - showFailed()：配对失败
 *
 * 每次切换状态都会关闭当前弹窗并重新创建。
 */
class BlePairingDialog(private val context: Context) {

    /**
     * Holds only the currently displayed instance; every state change replaces it, and dismiss
     * sets it back to null.
     */
    private var dialog: AlertDialog? = null

    // 回调
    private var onRejectListener: (() -> Unit)? = null
    private var onAllowListener: (() -> Unit)? = null
    private var onCancelListener: (() -> Unit)? = null
    private var onCompleteListener: (() -> Unit)? = null
    private var onRetryListener: (() -> Unit)? = null
    private var onViewReasonListener: (() -> Unit)? = null

    /**
     * Each setter overwrites any previous listener of the same kind and returns this so calls can
     * be chained before the first show.
     */
    fun setOnRejectListener(listener: () -> Unit): BlePairingDialog {
        this.onRejectListener = listener
        return this
    }

    fun setOnAllowListener(listener: () -> Unit): BlePairingDialog {
        this.onAllowListener = listener
        return this
    }

    fun setOnCancelListener(listener: () -> Unit): BlePairingDialog {
        this.onCancelListener = listener
        return this
    }

    fun setOnCompleteListener(listener: () -> Unit): BlePairingDialog {
        this.onCompleteListener = listener
        return this
    }

    fun setOnRetryListener(listener: () -> Unit): BlePairingDialog {
        this.onRetryListener = listener
        return this
    }

    fun setOnViewReasonListener(listener: () -> Unit): BlePairingDialog {
        this.onViewReasonListener = listener
        return this
    }

    /**
     * Closes any open dialog first, so at most one pairing popup is ever on screen from this
     * object.
     */
    private fun createDialog(): AlertDialog {
        dismiss()
        val screenWidth = context.resources.displayMetrics.widthPixels
        // The width is 80 percent of the screen width in pixels, truncated; for example, 1080 px
        // gives 864 px, while the height wraps the content.
        val dialogWidth = (screenWidth * 0.8).toInt()

        return AlertDialog.Builder(context)
            .setContentView(R.layout.dialog_ble_pairing)
            .setCancelable(true)
            .setWidthAndHeight(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            .show()
    }

    /**
     * 显示配对请求弹窗
     * @param deviceName 设备名称
     * @param deviceMac 蓝牙地址
     */
    fun showRequest(deviceName: String, deviceMac: String) {
        dialog = createDialog()
        val d = dialog ?: return

        d.getView<TextView>(R.id.tv_pair_title)?.text = "蓝牙配对请求"

        d.getView<LinearLayout>(R.id.layout_pair_request)?.visibility = View.VISIBLE
        d.getView<TextView>(R.id.tv_pair_device_name)?.text = "设备名称：$deviceName"
        d.getView<TextView>(R.id.tv_pair_device_mac)?.text = "蓝牙地址：$deviceMac"

        // Explicitly hides the status, tip, fail and single-button views so the request state
        // shows only its own section.
        d.getView<ImageView>(R.id.iv_pair_status)?.visibility = View.GONE
        d.getView<TextView>(R.id.tv_pair_tip)?.visibility = View.GONE
        d.getView<TextView>(R.id.tv_pair_fail_reason)?.visibility = View.GONE
        d.getView<TextView>(R.id.btn_pair_single)?.visibility = View.GONE
        d.getView<TextView>(R.id.btn_pair_cancel)?.visibility = View.GONE

        d.getView<LinearLayout>(R.id.layout_pair_two_buttons)?.visibility = View.VISIBLE
        // Reject notifies the listener first and then closes the popup.
        d.getView<TextView>(R.id.btn_pair_reject)?.setOnClickListenerWithThrottle {
            onRejectListener?.invoke()
            d.dismiss()
        }
        // Allow does not dismiss; the popup stays up until the caller shows the next state, which
        // replaces it through createDialog.
        d.getView<TextView>(R.id.btn_pair_allow)?.setOnClickListenerWithThrottle {
            onAllowListener?.invoke()
        }
    }

    /**
     * 显示绑定中提示
     */
    fun showBinding() {
        // Binding and pairing share the loading layout and differ only in the tip text.
        showLoading("正在绑定设备，请稍候...")
    }

    /**
     * 显示配对中提示
     */
    fun showPairing() {
        showLoading("请勿操作手机和手表，等待手表回应...")
    }

    /**
     * 显示配对成功弹窗
     */
    fun showSuccess() {
        dialog = createDialog()
        val d = dialog ?: return

        d.getView<TextView>(R.id.tv_pair_title)?.text = "配对成功"

        d.getView<LinearLayout>(R.id.layout_pair_request)?.visibility = View.GONE

        d.getView<LinearLayout>(R.id.layout_pair_two_buttons)?.visibility = View.GONE

        d.getView<TextView>(R.id.tv_pair_tip)?.visibility = View.GONE
        d.getView<TextView>(R.id.tv_pair_fail_reason)?.visibility = View.GONE
        d.getView<TextView>(R.id.btn_pair_cancel)?.visibility = View.GONE

        d.getView<ImageView>(R.id.iv_pair_status)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_ble_pair_success)
        }

        d.getView<TextView>(R.id.btn_pair_single)?.apply {
            visibility = View.VISIBLE
            text = "完成"
            // Completion also notifies the listener before closing.
            setOnClickListenerWithThrottle {
                onCompleteListener?.invoke()
                d.dismiss()
            }
        }
    }

    /**
     * 显示配对失败弹窗
     */
    fun showFailed() {
        dialog = createDialog()
        val d = dialog ?: return

        d.getView<TextView>(R.id.tv_pair_title)?.text = "配对失败"

        d.getView<LinearLayout>(R.id.layout_pair_request)?.visibility = View.GONE

        d.getView<LinearLayout>(R.id.layout_pair_two_buttons)?.visibility = View.GONE

        d.getView<TextView>(R.id.tv_pair_tip)?.visibility = View.GONE
        d.getView<TextView>(R.id.btn_pair_cancel)?.visibility = View.GONE

        d.getView<ImageView>(R.id.iv_pair_status)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_ble_pair_fail)
        }

        // Here the popup is closed before the listener runs, so the listener acts with no pairing
        // dialog visible.
        d.getView<TextView>(R.id.tv_pair_fail_reason)?.apply {
            visibility = View.VISIBLE
            setOnClickListenerWithThrottle {
                d.dismiss()
                onViewReasonListener?.invoke()
            }
        }

        d.getView<TextView>(R.id.btn_pair_single)?.apply {
            visibility = View.VISIBLE
            text = "重试"
            // Retry leaves the failure popup open; the caller's next show call replaces it.
            setOnClickListenerWithThrottle {
                onRetryListener?.invoke()
            }
        }
    }

    /**
     * 显示加载中状态（通用）
     */
    private fun showLoading(tip: String) {
        // The cancel button is the only button in this state, and it both notifies and closes.
        dialog = createDialog()
        val d = dialog ?: return

        d.getView<TextView>(R.id.tv_pair_title)?.text = "提示"

        d.getView<LinearLayout>(R.id.layout_pair_request)?.visibility = View.GONE

        d.getView<LinearLayout>(R.id.layout_pair_two_buttons)?.visibility = View.GONE

        d.getView<TextView>(R.id.btn_pair_single)?.visibility = View.GONE
        d.getView<TextView>(R.id.tv_pair_fail_reason)?.visibility = View.GONE

        d.getView<ImageView>(R.id.iv_pair_status)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_ble_pairing)
        }

        d.getView<TextView>(R.id.tv_pair_tip)?.apply {
            visibility = View.VISIBLE
            text = tip
        }

        d.getView<TextView>(R.id.btn_pair_cancel)?.apply {
            visibility = View.VISIBLE
            setOnClickListenerWithThrottle {
                onCancelListener?.invoke()
                d.dismiss()
            }
        }
    }

    /**
     * Does nothing when no dialog is held.
     */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Click handlers dismiss the dialog without clearing the field, so this checks the dialog's
     * own showing flag rather than whether the field is non-null.
     */
    fun isShowing(): Boolean {
        return dialog?.isShowing == true
    }
}
