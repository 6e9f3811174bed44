/*
 * Shows and dismisses a plain loading_view dialog, with init creating the instance and each
 * startPregress call building a fresh builder and dialog. stopPregress dismisses only the dialog
 * from the most recent start.
 */
package com.pelletra.baselib.ui.dialog

import android.content.Context

import com.pelletra.baselib.R

class Loading private constructor() {
    private var mAlert: AlertDialog.Builder? = null
    private var mAlertDialog: AlertDialog? = null
    private lateinit var mContext: Context

    private constructor(mContext: Context) : this(){
        this.mContext = mContext
        init()
    }

    private fun init(){}

    /**
     * This acts on the builder from startPregress: before the first start mAlert is null and
     * nothing happens, and after a start it reaches the builder, not mAlertDialog.
     */
    fun setCancelable(isCancel: Boolean){
        mAlert?.setCancelable(isCancel)
    }

    fun startPregress(isCancel:Boolean = true){
        mAlert = AlertDialog.Builder(mContext)
        mAlert?.setContentView(R.layout.loading_view)
        mAlert?.setCancelable(isCancel)
        mAlertDialog = mAlert?.show()
    }

    /**
     * This variant runs callback when the dialog is cancelled and turns off outside-tap closing
     * once the dialog is shown.
     */
    fun startPregress(isCancel:Boolean = true,callback:()->Unit){
        mAlert = AlertDialog.Builder(mContext)
        mAlert?.setContentView(R.layout.loading_view)?.setOnCancelListener {
            callback()
        }
        mAlert?.setCancelable(isCancel)
        mAlertDialog = mAlert?.show()
        mAlertDialog?.setCanceledOnTouchOutside(false)
    }

    fun stopPregress(){
        if (mAlertDialog != null){
            mAlertDialog?.dismiss()
        }
    }

    companion object{

        fun init(mContext: Context): Loading = Loading(mContext)
    }

}
