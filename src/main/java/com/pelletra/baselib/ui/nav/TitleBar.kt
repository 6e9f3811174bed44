/*
 * A compound title bar. Each constructor inflates default_title_bar into this RelativeLayout and
 * caches its text, icon and inner container views, which the setters below then change.
 */
package com.pelletra.baselib.ui.nav

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelletra.baselib.R

/**
 * 自定义标题条
 */
class TitleBar : RelativeLayout {

    private var tv_bar: TextView? = null
    private var iv_bar: ImageView? = null
    private var rl_bar: RelativeLayout? = null

    constructor(context: Context) : super(context) { findView() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { findView() }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { findView() }

    private fun findView() {
        // inflate with this as root attaches the layout's children to the bar and returns the bar,
        // so run's findViewById searches those children.
        LayoutInflater.from(context).inflate(R.layout.default_title_bar, this).run {
            tv_bar = findViewById<View>(R.id.tv_bar) as TextView
            iv_bar = findViewById<View>(R.id.iv_bar) as ImageView
            rl_bar = findViewById<View>(R.id.rl_bar) as RelativeLayout
        }
    }

    /**
     * 设置文本
     */
    fun setText(text:String){
        tv_bar?.text = text
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The title text gets the same visibility value as the bar itself.
        tv_bar!!.visibility = visibility
    }

    override fun setBackgroundColor(color: Int) {
        // The inner container is coloured and super is not called, so the bar's own background is
        // left as it is.
        rl_bar!!.setBackgroundColor(color)
    }

    /**
     * 设置图标
     */
    fun setIcon(resid: Int){
        iv_bar!!.setBackgroundResource(resid)
    }

    /**
     * 设置图标点击事件监听
     */
    fun setClickListener(listener: OnClickListener?){
        iv_bar!!.setOnClickListener(listener)
    }
}
