/*
 * A Dialog whose show() hands the dialog to DialogManager for queueing, while realShow() does the
 * actual display. Its one platform dismiss listener forwards to the caller's listener, then tells
 * the manager so the next queued dialog can appear. Dismissing a dialog that has not been shown
 * only removes it from its queue.
 */
package com.pelletra.baselib.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

open class BaseQueueDialog : Dialog {
    private var mListener: DialogInterface.OnDismissListener? = null

    /**
     * -1 means the dialog is not queued and is shown at once; higher values are shown earlier.
     */
    var priority: Int = -1
    var tag: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    /**
     * Exceptions thrown while showing are printed and swallowed, so a failed display does not
     * propagate to the caller.
     */
    fun realShow() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * DialogManager.addDialog calls this before showing, so every dismissal reaches dialogDismiss.
     */
    fun setOnDismissListener() {
        super.setOnDismissListener { dialog ->
            mListener?.onDismiss(dialog)
            DialogManager.getInstance().dialogDismiss(this@BaseQueueDialog)
        }
    }

    override fun show() {
        DialogManager.getInstance().addDialog(this)
    }

    override fun dismiss() {
        if (isShowing) {//已经被显示出来了
            super.dismiss()
        } else {//还没有显示出来
            DialogManager.getInstance().unShowDialogDismiss(this)
        }
    }

    /**
     * Only stores the listener, so that the manager's hook installed on the platform dialog is not
     * replaced.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        mListener = listener
    }
}
