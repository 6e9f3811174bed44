/*
 * Builds the app's Bluetooth and notification confirmation dialogs as ready-made calls that each
 * take a context and return the shown AlertDialog. Almost every public method fills in a title, a
 * message and two button labels, then hands them to showCommonConfirmDialog, which inflates the
 * shared two-button layout, shows it and wires the buttons. Where a device or app name appears in
 * the message, buildHighlightedMessage or highlightAll colours each occurrence of that name with
 * HIGHLIGHT_COLOR. showUnbindSuccess is the exception: it uses its own single-button layout at 80%
 * of the screen width and only dismisses.
 */
package com.pelletra.function.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.function.R

/**
 * 蓝牙相关 Alert Dialog 工具
 */
object BleDialogHelper {

    /**
     * Parsed with Color.parseColor each time highlightAll adds a span, so it must stay a string
     * that parser accepts.
     */
    private const val HIGHLIGHT_COLOR = "#FFAF1B"

    /**
     * 解绑设备确认弹窗
     */
    fun showUnbindConfirm(
        context: Context,
        deviceName: String,
        onConfirm: () -> Unit,
    ): AlertDialog {
        // Every occurrence of deviceName in the whole sentence is coloured, not just the quoted
        // one; a device named APP would also colour the fixed word APP later in the text.
        return showCommonConfirmDialog(
            context = context,
            title = "解绑设备",
            subtitle = buildHighlightedMessage(
                "解绑\"${deviceName}\"后，设备将不使用“APP”进行通讯，是否解绑？",
                deviceName
            ),
            cancelText = "取消",
            confirmText = "删除",
            onConfirm = onConfirm
        )
    }

    /**
     * 系统蓝牙未开启提示弹窗
     */
    fun showBluetoothEnableConfirm(
        context: Context,
        onConfirm: () -> Unit,
    ): AlertDialog {
        return showCommonConfirmDialog(
            context = context,
            title = "蓝牙提示",
            subtitle = SpannableString("检测到您的系统蓝牙未开启，请开启后再连接。"),
            cancelText = "取消",
            confirmText = "确定",
            onConfirm = onConfirm
        )
    }

    /**
     * 定位服务提示弹窗
     */
    fun showLocationServiceConfirm(
        context: Context,
        onConfirm: () -> Unit,
    ): AlertDialog {
        return showCommonConfirmDialog(
            context = context,
            title = "定位服务提示",
            subtitle = SpannableString("搜索附近蓝牙设备需要开启系统定位服务，请开启后再搜索。"),
            cancelText = "取消",
            confirmText = "去开启",
            onConfirm = onConfirm
        )
    }

    /**
     * 查找手表确认弹窗
     */
    fun showFindWatchConfirm(
        context: Context,
        onConfirm: () -> Unit,
    ): AlertDialog {
        return showCommonConfirmDialog(
            context = context,
            title = "提示",
            subtitle = SpannableString("确定查找手表？"),
            cancelText = "取消",
            confirmText = "确定",
            onConfirm = onConfirm
        )
    }

    /**
     * 关机确认弹窗
     */
    fun showShutdownConfirm(
        context: Context,
        onConfirm: () -> Unit,
    ): AlertDialog {
        return showCommonConfirmDialog(
            context = context,
            title = "提示",
            subtitle = SpannableString("确定要关机吗？"),
            cancelText = "取消",
            confirmText = "确定",
            onConfirm = onConfirm
        )
    }

    /**
     * 重启确认弹窗
     */
    fun showRestartConfirm(
        context: Context,
        onConfirm: () -> Unit,
    ): AlertDialog {
        return showCommonConfirmDialog(
            context = context,
            title = "提示",
            subtitle = SpannableString("确定要重启吗？"),
            cancelText = "取消",
            confirmText = "确定",
            onConfirm = onConfirm
        )
    }

    /**
     * 消息通知关闭确认弹窗
     */
    fun showMessageNotifyDisableConfirm(
        context: Context,
        onConfirm: () -> Unit,
    ): AlertDialog {
        return showCommonConfirmDialog(
            context = context,
            title = "提示",
            subtitle = SpannableString("关闭后，设备将无法接收应用的通知消息，是否关闭？"),
            cancelText = "取消",
            confirmText = "确定",
            onConfirm = onConfirm
        )
    }

    /**
     * 通知使用权限确认弹窗
     */
    fun showNotificationAccessConfirm(
        context: Context,
        deviceName: String,
        needPermissionHint: Boolean = true,
        onConfirm: () -> Unit,
    ): AlertDialog {
        // The flag only changes the wording of the message; neither variant highlights the device
        // name.
        val message = if (needPermissionHint) {
            "允许'${deviceName}'接收你的手机通知，需要开启通知使用权"
        } else {
            "允许'${deviceName}' 接收你的手机通知"
        }
        return showCommonConfirmDialog(
            context = context,
            title = "提示",
            subtitle = SpannableString(message),
            cancelText = "取消",
            confirmText = "去开启",
            onConfirm = onConfirm
        )
    }

    /**
     * 允许读取已安装应用列表权限确认弹窗
     */
    fun showInstalledAppsPermissionConfirm(
        context: Context,
        onConfirm: () -> Unit,
    ): AlertDialog {
        return showCommonConfirmDialog(
            context = context,
            title = "提示",
            subtitle = SpannableString("需要开启\"读取已安装应用列表\"权限，才能显示手机上已安装的应用。"),
            cancelText = "取消",
            confirmText = "去开启",
            onConfirm = onConfirm
        )
    }

    /**
     * 单个应用通知权限引导弹窗
     */
    fun showAppNotificationPermissionConfirm(
        context: Context,
        appName: String,
        onConfirm: () -> Unit,
    ): AlertDialog {
        // appName is quoted twice in this message, so highlightAll colours both places.
        return showCommonConfirmDialog(
            context = context,
            title = "提示",
            subtitle = buildHighlightedMessage(
                "\"$appName\" 未允许发送通知，开启后仍无法收到。是否去系统设置开启 \"$appName\" 的通知权限？",
                appName
            ),
            cancelText = "取消",
            confirmText = "去开启",
            onConfirm = onConfirm
        )
    }

    /**
     * 替换设备连接提示弹窗
     */
    fun showReplaceDeviceConfirm(
        context: Context,
        currentName: String,
        newName: String,
        onConfirm: () -> Unit,
    ): AlertDialog {
        // Each name is matched separately against the full message, so a name is also coloured
        // wherever it happens to occur inside the other name or the fixed text.
        val message = "您正在与\"$currentName\"连接，连接\"${newName}\"会使当前连接断开，是否继续？"
        val spannable = SpannableString(message)
        highlightAll(spannable, message, currentName)
        // This runs after the currentName pass on the same spannable; if the two names overlap,
        // both spans stay on the shared characters with the same colour.
        highlightAll(spannable, message, newName)
        return showCommonConfirmDialog(
            context = context,
            title = "提示",
            subtitle = spannable,
            cancelText = "取消",
            confirmText = "确认",
            onConfirm = onConfirm
        )
    }

    /**
     * 解绑成功提示弹窗
     */
    fun showUnbindSuccess(
        context: Context,
        deviceName: String,
    ): AlertDialog {
        // The width comes from the current display in pixels, so a 1080 px wide screen gives a 864
        // px dialog; the height wraps its content.
        val screenWidth = context.resources.displayMetrics.widthPixels
        val dialogWidth = (screenWidth * 0.8).toInt()

        val dialog = AlertDialog.Builder(context)
            .setContentView(R.layout.dialog_unbind_success)
            .setText(
                R.id.tv_unbind_desc,
                buildHighlightedMessage(
                    "设备已从APP解绑，但仍可以与手机连接，如需完全解绑该设备，请在手机\"设置-蓝牙\"中，忽略\"${deviceName}\"相关蓝牙",
                    deviceName
                )
            )
            .setWidthAndHeight(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            .addDefaultAnimation()
            .show()
        // This dialog has no callback: the button only closes it, and if the layout lacks
        // tv_unbind_confirm no listener is attached.
        dialog.getView<View>(R.id.tv_unbind_confirm)?.setOnClickListenerWithThrottle {
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * 公共弹窗：标题、内容与取消/确认两个按钮
     */
    private fun showCommonConfirmDialog(
        context: Context,
        title: String,
        subtitle: SpannableString,
        cancelText: String,
        confirmText: String,
        onConfirm: () -> Unit,
    ): AlertDialog {
        // The dialog is shown before its texts and listeners are set, so every view below is
        // looked up on an already visible dialog; any view missing from the layout is skipped by
        // the safe calls.
        val dialog = AlertDialog.Builder(context)
            .setContentView(com.pelletra.baselib.R.layout.dialog_common_orientation)
            .show()
        dialog.getView<TextView>(com.pelletra.baselib.R.id.tv_common_title)?.text = title
        dialog.getView<TextView>(com.pelletra.baselib.R.id.tv_common_subtitle)?.text = subtitle
        dialog.getView<TextView>(com.pelletra.baselib.R.id.btn_common_sure)?.text = confirmText
        // The cancel button is made visible here and only dismisses, so onConfirm is never invoked
        // from it.
        dialog.getView<TextView>(com.pelletra.baselib.R.id.tv_common_cancel)?.apply {
            visibility = View.VISIBLE
            text = cancelText
            setOnClickListenerWithThrottle {
                dialog.dismiss()
            }
        }
        // Shown together with the cancel button so the two-button arrangement of the shared layout
        // is used.
        dialog.getView<View>(com.pelletra.baselib.R.id.view_space)?.apply {
            visibility = View.VISIBLE
        }
        // onConfirm runs before dismiss, so if it throws, the dialog is left open.
        dialog.getView<View>(com.pelletra.baselib.R.id.btn_common_sure)?.setOnClickListenerWithThrottle {
            onConfirm()
            dialog.dismiss()
        }
        return dialog
    }

    /**
     * Wraps the message in a SpannableString and colours every occurrence of one keyword, for
     * callers that highlight a single name.
     */
    private fun buildHighlightedMessage(message: String, keyword: String): SpannableString {
        val spannable = SpannableString(message)
        highlightAll(spannable, message, keyword)
        return spannable
    }

    /**
     * 将 message 中所有 keyword 出现处标为高亮色
     */
    private fun highlightAll(spannable: SpannableString, message: String, keyword: String) {
        // An empty keyword would match at index 0 and advance by zero characters, so without this
        // return the loop below would never end.
        if (keyword.isEmpty()) return
        // indexOf is case-sensitive and searches for the exact keyword, so a name with different
        // letter case elsewhere in the text stays uncoloured.
        var index = message.indexOf(keyword)
        while (index >= 0) {
            // Each match gets its own ForegroundColorSpan instance covering exactly the keyword's
            // characters.
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor(HIGHLIGHT_COLOR)),
                index,
                index + keyword.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Searching resumes at the end of the previous match, so matches never overlap:
            // keyword "aa" in "aaa" is coloured only at index 0.
            index = message.indexOf(keyword, index + keyword.length)
        }
    }
}
