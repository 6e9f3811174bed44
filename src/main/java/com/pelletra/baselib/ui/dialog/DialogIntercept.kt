/*
 * Shows a centered two-button prompt that touches outside it do not close. The open button runs
 * call and then dismisses, while the cancellation button only dismisses.
 */
package com.pelletra.baselib.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button

import com.pelletra.baselib.R
import com.pelletra.common.utils.DensityUtils

class DialogIntercept(
    val context: Activity,
    private val call: () -> Unit
) : Dialog(context, R.style.MyDialogStyle) {

    private val btnOpen by lazy { findViewById<Button>(R.id.btn_open) }
    private val btnCancellation by lazy { findViewById<Button>(R.id.btn_cancellation) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_intercept)
        setCanceledOnTouchOutside(false)

        window!!.attributes.apply {
            // The side margin is DensityUtils.dp2px(context, 90f), wider than the 52f used by the
            // picker dialogs.
            width = DensityUtils.deviceWidth(context) - DensityUtils.dp2px(context, 90f)
            gravity = Gravity.CENTER
            window?.attributes = this
        }
        window?.setWindowAnimations(R.style.AnimFade)

        initView()
    }

    private fun initView() {
        btnOpen.setOnClickListener {
            // call runs before dismiss, so it executes while the dialog is still showing.
            call()
            dismiss()
        }

        btnCancellation.setOnClickListener {

            dismiss()
        }
    }

}
