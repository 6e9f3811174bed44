/*
 * Provides a password field with a label: the constructor chain ends in findView, which inflates a
 * layout into this RelativeLayout, binds the label, EditText and CheckBox, reads the label text
 * and hint from XML attributes, and makes the CheckBox switch masking on and off. getPasswordText
 * then reads the typed value back.
 */
package com.pelletra.login.ui.widget

import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelletra.login.R

/**
 *用于关联RelativeLayout控件可查看密码的编辑框
 */
class PasswordEditText : RelativeLayout {
    private lateinit var tvtext: TextView
    private lateinit var etPassWord: EditText
    private lateinit var checkBox: CheckBox
    private var customHint: String
    private var customText: String
    constructor(context: Context) : this(context,null)
    constructor(context: Context,attrs: AttributeSet?) : this(context,attrs,0)

    constructor(context: Context,attrs: AttributeSet?,defStyleAttr: Int) : super(context,attrs,defStyleAttr){
        // Kotlin requires these non-null properties to be set in the constructor body itself;
        // findView overwrites them right after.
        customHint = ""
        customText = ""
        findView(context,attrs,defStyleAttr)
    }

    private fun findView(context: Context,attrs: AttributeSet?,defStyleAttr: Int){
        // Passing this as root attaches the layout's children to this widget, so the returned view
        // is this widget and the lookups below search it.
        var view = LayoutInflater.from(context).inflate(R.layout.item_password_editview,this)
        tvtext = view.findViewById(R.id.tv_etText)
        etPassWord = view.findViewById(R.id.et_PassWord)
        checkBox = view.findViewById(R.id.ck_status)

        //获取自定义布局属性
        val typeArray = context.obtainStyledAttributes(attrs,
            R.styleable.CustomEditText, defStyleAttr, 0)
        // Both attributes must be set in XML: getString yields null for a missing one and the !!
        // then throws.
        customHint = typeArray.getString(R.styleable.CustomEditText_customHint)!!
        customText = typeArray.getString(R.styleable.CustomEditText_customText)!!
        // Both values are read before recycling because the TypedArray must not be used
        // afterwards.
        typeArray.recycle()

        //CheckBox点击事件
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Checked shows the characters as typed; unchecked masks them again.
                etPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                etPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
        }

        tvtext.text = customText
        etPassWord.hint = customHint
    }

    fun getPasswordText(): String {
        // Leading and trailing whitespace is dropped, so " ab1 " returns "ab1".
        return etPassWord.text.trim().toString()
    }
}
