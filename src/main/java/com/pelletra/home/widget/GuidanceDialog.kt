/*
 * Shows a full-screen guide dialog whose image the user taps through. The first tap shows the
 * second image, the second tap the third, and the third tap closes the dialog and stores true in
 * KVUtil under the ISFIRSTUSE key. Instances are made with init(context).
 */
package com.pelletra.home.widget

import android.content.Context
import android.widget.ImageView

import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.home.R

class GuidanceDialog {
    /**
     * 上下文对象
     */
    private var mContext: Context? = null

    private var mAlertDialog: AlertDialog? = null
    private var mAlert: AlertDialog.Builder? = null

    constructor () {}

    constructor(
        mContext: Context
    ) : this() {
        this.mContext = mContext
    }

    fun startProgress() {

        // isShow is null before the first show, so the check treats that as not showing and
        // returns only while this instance's dialog is visible.
        if (isShow()==true) {
            return
        }


        mAlert=AlertDialog.Builder(mContext, com.pelletra.baselib.R.style.FullDialog)
        mAlert?.setContentView(R.layout.dialog_guidance)
            ?.fullHeight()
            ?.fullWidth()
        mAlertDialog= mAlert?.show()

        // num is local to each call, so every new show starts again at the first image.
        var num = 0

        val view = mAlertDialog?.findViewById<ImageView>(R.id.iv_view)
        view?.setOnClickListener{
            num++
            when(num ){
                1->{
                    view.setBackgroundResource(R.drawable.guide2)
                }
                2->{
                    view.setBackgroundResource(R.drawable.guide3)
                }
                else->{
                    stopProgress()
                    KVUtil.put(Constants.ISFIRSTUSE.toString(),true)
                }
            }
        }

    }


    private fun stopProgress() {
        mAlertDialog?.dismiss()
    }

    private fun isShow() = mAlertDialog?.isShowing


    companion object {

        fun init(
            mContext: Context
        ): GuidanceDialog {
            return GuidanceDialog(mContext)
        }

    }

}
