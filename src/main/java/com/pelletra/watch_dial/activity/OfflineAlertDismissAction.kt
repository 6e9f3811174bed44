package com.pelletra.watch_dial.activity

import android.view.View

import com.pelletra.baselib.ui.dialog.AlertDialog

private class OfflineAlertDismissAction(private val alertView:AlertDialog):(View)->Unit{
    /**
     * Ignores the clicked view and only dismisses the captured dialog.
     */
    override fun invoke(v: View) {
        alertView.dismiss()
    }

}
