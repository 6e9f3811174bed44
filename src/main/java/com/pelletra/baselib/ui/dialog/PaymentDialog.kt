/*
 * Modal dialog that shows dialog_intercept, sized almost to the screen width, and runs the
 * caller's callback when btn_open is pressed. onCreate sets up the window first and then wires the
 * buttons in initView. Both buttons dismiss the dialog, only btn_open calls call, and outside taps
 * do not close it.
 */
package com.pelletra.baselib.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import com.pelletra.baselib.R
import com.pelletra.common.utils.DensityUtils

class PaymentDialog(
    val context: Activity,
    private val call: () -> Unit
) : Dialog(context, R.style.MyDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_intercept)
        setCanceledOnTouchOutside(false)

        val dialogWindow = window!!
        val lp = dialogWindow.attributes

        // The width is the device width minus dp2px(52f), and with CENTER gravity the leftover
        // space is split evenly on both sides.
        lp.width = DensityUtils.deviceWidth(context) - DensityUtils.dp2px(context, 52f)


        lp.gravity = Gravity.CENTER

        window?.attributes = lp

        window?.setWindowAnimations(R.style.AnimFade)

        initView()
    }

    private fun initView() {
        findViewById<Button>(R.id.btn_open).setOnClickListener {
            // call runs before dismiss, so the callback fires while the dialog is still showing.
            call()
            dismiss()
        }
        findViewById<Button>(R.id.btn_cancellation).setOnClickListener {
            dismiss()
        }
    }



}
