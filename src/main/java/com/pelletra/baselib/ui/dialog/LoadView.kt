/*
 * Builds a loading dialog step by step: init returns an instance, and the chained setters record
 * cancelability, whether to show a message and the message text. startPregress reads those
 * settings, inflates dialog_loading, fills the tip text and shows the dialog. stopPregress
 * dismisses the dialog kept from the last start and does nothing if none was shown.
 */
package com.pelletra.baselib.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.pelletra.baselib.R

class LoadView private constructor() {

    private var isCancel = false
    private var isShowMessage = true
    private var message: String? = null
    private lateinit var mContext: Context
    private var mAlert: AlertDialog.Builder? = null
    private var mAlertDialog: AlertDialog? = null

    private constructor(mContext: Context) : this() {
        this.mContext = mContext
    }

    fun setCancelable(isCancel: Boolean): LoadView{
        this.isCancel = isCancel
        return this
    }
    fun setShowMessage(isShowMessage: Boolean): LoadView{
        this.isShowMessage = isShowMessage
        return this
    }
    fun setMessage(message: String): LoadView{
        this.message = message
        return this
    }

    /**
     * The settings are read only here, so a setter called after startPregress affects only the
     * next call.
     */
    fun startPregress() {
        mAlert = AlertDialog.Builder(mContext, R.style.MyDialogStyle)
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading,null)
        mAlert?.setContentView(view)
        val text = view.findViewById<TextView>(R.id.tipTextView)
        // Hiding sticks only for a null or blank message; with isShowMessage false and a non-blank
        // message, the check below makes the text visible again, but it was never given the
        // message.
        if (isShowMessage) {
            text.text = message
        } else {
            text.visibility = View.GONE
        }
        //a non-blank message always makes the text visible
        if (!message.isNullOrBlank()) {
            text.visibility = View.VISIBLE
        }
        mAlert?.setCancelable(isCancel)

        mAlertDialog = mAlert?.show()
    }

    fun stopPregress() {
        if (mAlertDialog != null) {
            mAlertDialog!!.dismiss()
        }
    }

    companion object{
        fun init(mContext: Context): LoadView{
            return LoadView(mContext)
        }
    }

}
