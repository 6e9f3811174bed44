package com.pelletra.baselib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.pelletra.baselib.R

/** The privacy terms at first start: agree goes on, refuse stops; the dialog can't be dismissed otherwise. */
class DialogApply(context: Context, private val onAgree: () -> Unit, private val onRefuse: () -> Unit) :
    Dialog(context, R.style.MyDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_apply)
        // Neither the back key nor a touch outside closes it; only the two buttons do.
        setCancelable(false)
        // Dismissed before the callback, so the callback may leave or finish the activity.
        findViewById<View>(R.id.btn_apply_agrees).setOnClickListener { dismiss(); onAgree() }
        findViewById<View>(R.id.btn_apply_refuse).setOnClickListener { dismiss(); onRefuse() }
    }
}
