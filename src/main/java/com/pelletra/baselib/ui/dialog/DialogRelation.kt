/*
 * Shows a centered dialog with one guardian's avatar, nickname and phone number and a text field,
 * and hands the trimmed text to the call lambda when confirm is pressed. The views are found
 * lazily, so they resolve only after onCreate has set the dialog_relation layout, which is why
 * initView runs last in onCreate. Both buttons dismiss the dialog, but only confirm invokes call,
 * and an outside tap also closes it without calling back.
 */
package com.pelletra.baselib.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.pelletra.baselib.R
import com.pelletra.baselib.entity.Guardian
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.DensityUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import de.hdodenhof.circleimageview.CircleImageView

class DialogRelation(
    @get:JvmName("getContext_2") val activityContext: Activity,
    private val mData: Guardian,
    private val call: (content: String) -> Unit
): Dialog(activityContext,R.style.MyDialogStyle) {

    /**
     * Each lazy lookup runs once, on first access, and that access must come after setContentView
     * in onCreate.
     */
    private val ivRelationAvatar: CircleImageView by lazy {
        findViewById<CircleImageView>(R.id.iv_relation_avatar)
    }
    private val tvRelationName: TextView by lazy {
        findViewById<TextView>(R.id.tv_relation_name)
    }
    private val tvRelationTel: TextView by lazy {
        findViewById(R.id.tv_relation_tel)
    }
    private val etRelationText: EditText by lazy{
        findViewById(R.id.et_relation_text)
    }
    private val btnRelationCancel: Button by lazy{
        findViewById(R.id.btn_relation_cancel)
    }
    private val btnRelationSure: Button by lazy{
        findViewById(R.id.btn_relation_sure)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_relation)
        setCanceledOnTouchOutside(true)

        // The window gets the device width minus dp2px(52f) and is centered, so that amount is
        // split evenly as side margins; if dp2px returned 156 on a 1080-wide device, the dialog
        // would be 924 wide with 78 on each side.
        val params = window!!.attributes
        val deviceWidth = DensityUtils.deviceWidth(activityContext)
        params.apply {
            width = (deviceWidth - DensityUtils.dp2px(activityContext,52f))
            gravity = Gravity.CENTER
        }

        window?.attributes = params
        window?.setWindowAnimations(R.style.AnimFade)

        initView()
    }

    private fun initView(){
        //load the avatar, falling back to the default image
        val options = RequestOptions()
            .fallback(R.drawable.avatar)
            .error(R.drawable.avatar)
        // The OSS prefix plus the avatar path forms the load target, and the default avatar
        // replaces it if the load fails.
        Glide.with(activityContext).load(Constants.OSS+mData.avatar).apply(options).into(ivRelationAvatar)

        tvRelationName.text = mData.nickname
        tvRelationTel.text = mData.tel
        btnRelationCancel.setOnClickListener {
            dismiss()
        }
        //pass the trimmed input back to the caller
        btnRelationSure.setOnClickListener {
            val content = etRelationText.text.toString().trim()
            call(content)
            dismiss()
        }
    }
}
