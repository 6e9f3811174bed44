package com.pelletra.watch_dial.utils

import android.app.Activity
import android.app.Dialog
import com.pelletra.watch_dial.R

/** The modal "syncing to the watch" dialog shown while a dial is sent to the watch. */
class SyncLoadingDialog(private val activity: Activity) {
    private val dialog = Dialog(activity, R.style.MyDialogStyle).apply {
        setContentView(R.layout.dialog_dial_sync)
        // The user cannot close it by back or by touching outside; only dismiss() closes it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun show() {
        // Skips showing over a finishing activity, and skips a second show.
        if (!activity.isFinishing && !dialog.isShowing) dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
