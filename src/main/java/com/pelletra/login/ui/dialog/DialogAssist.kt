/*
 * Bottom-anchored, full-width dialog that explains family-member-assisted password recovery. The
 * find action runs the caller's call callback and then dismisses the dialog, while the know button
 * only dismisses it. Its views are looked up lazily, so they resolve only after onCreate has set
 * the content view.
 */
package com.pelletra.login.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import com.pelletra.login.R

/**
 *
 *    desc   : 家庭成员协助找回
 */
class DialogAssist (context: Activity, val call:()->Unit) :
    Dialog(context, com.pelletra.baselib.R.style.MyDialogStyle) {

    private var mContext: Activity = context
    private val tvAssist: TextView by lazy { findViewById(R.id.tv_assist) }
    private val tvFind: TextView by lazy { findViewById(R.id.tv_find) }
    private val btnKnow: Button by lazy { findViewById(R.id.btn_know) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_assist)
        // Outside taps do not close the dialog, so within the layout only the two buttons close
        // it.
        setCanceledOnTouchOutside(false)
        val params = window!!.attributes
        // Takes the host activity's display width so the sheet spans the screen at the bottom.
        params.width = mContext.windowManager.defaultDisplay.width
        params.gravity = Gravity.BOTTOM
        window?.attributes = params
        window?.setWindowAnimations(com.pelletra.baselib.R.style.AnimFade)
        initView()
    }

    private fun initView() {
        btnKnow.setOnClickListener{ dismiss() }
        tvFind.setOnClickListener{
            // The callback runs before dismiss, so navigation starts while the dialog is still
            // showing.
            call()
            dismiss()
        }
        tvAssist.text = Html.fromHtml("为了账号安全，家庭成员协助找回密码需<font color='#FF911B'>等待24小时才生效</font>，建议优先考虑验证码找回。")
    }

}
