/*
 * Shows a full-width dialog pinned to the bottom of the screen that offers to open the dialer with
 * a given number. onCreate sets the layout, then sizes and places the window, then calls initView
 * to set the label and the two click handlers.
 */
package com.pelletra.baselib.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelletra.baselib.R
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.ToastUtil

class DialogPhone(private val context: Context, private val tel: String) : Dialog(
    context, R.style.MyDialogStyle
) {

    /**
     * These lazy lookups must not be read before setContentView runs in onCreate.
     */
    private val rlPhone: RelativeLayout by lazy { findViewById(R.id.rl_phone) }
    private val tvPhonenum: TextView by lazy { findViewById(R.id.tv_phonenum) }
    private val btnCancel: Button by lazy { findViewById(R.id.btn_cancel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_phone)
        setCanceledOnTouchOutside(true)
        val dialogWindow = window
        val lp = dialogWindow!!.attributes
        val m = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = m.defaultDisplay
        // Width comes from the default display, so the dialog spans the whole screen width.
        lp.width = d.width
        lp.gravity = Gravity.BOTTOM
        window?.attributes = lp
        window?.setWindowAnimations(R.style.AnimFade)
        initView()
    }

    private fun initView() {
        tvPhonenum.text = "呼叫 $tel"
        rlPhone.setOnClickListenerWithThrottle {
            try {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call.
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:$tel")
                intent.data = data
                context.startActivity(intent)
                dismiss()
            } catch (e: ActivityNotFoundException) {
                // The dialog is dismissed only after the dialer opens; if no activity handles the
                // intent, it stays open and this toast is shown.
                ToastUtil.show("设备不支持拨号功能")
            }
        }
        btnCancel.setOnClickListenerWithThrottle { dismiss() }
    }
}
