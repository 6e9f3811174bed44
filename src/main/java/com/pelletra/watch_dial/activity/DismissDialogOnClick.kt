package com.pelletra.watch_dial.activity

import android.app.Dialog
import android.view.View

/** 点击时关闭对话框。 */
private class DismissDialogOnClick(private val dialog: Dialog) : (View) -> Unit {
    /**
     * Every click dismisses the dialog, whichever view was clicked.
     */
    override fun invoke(it: View) {
        dialog.dismiss()
    }
}
