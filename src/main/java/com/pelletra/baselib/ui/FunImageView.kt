/*
 * A compound view that inflates a background holding a title and a subtitle, then styles them from
 * CustomView XML attributes once at construction. Attribute values are first read into fields,
 * then the TypedArray is released, and only then are the values applied to the child views.
 */
package com.pelletra.baselib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelletra.baselib.R
import com.pelletra.common.utils.Extension

class FunImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    private lateinit var Bg: LinearLayout
    private lateinit var TextTitle: TextView
    private lateinit var TextSubTitle: TextView
    private var title: String = ""
    private var subTitle: String = ""
    private var bg: Int = 0
    private var colors:Int = 0
    private var textsize: Float = 0f

    init {
        findView(context, attrs, defStyle) // 先初始化属性
    }

    private fun findView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // 加载布局
        val view = LayoutInflater.from(context).inflate(R.layout.item_imageview, this)
        TextSubTitle = view.findViewById(R.id.tv_fun_subtitle)
        TextTitle = view.findViewById(R.id.tv_fun_title)
        Bg = view.findViewById(R.id.rl_fun_bg)
        // 解析自定义属性
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomView, defStyle, 0)
        title = ta.getString(R.styleable.CustomView_title) ?: ""
        subTitle = ta.getString(R.styleable.CustomView_subtitle) ?: ""
        // If no background attribute is set, the background falls back to loading_bg.
        bg = ta.getResourceId(R.styleable.CustomView_background, R.drawable.loading_bg)
        // The default value 0 is a transparent ARGB color, and whatever color is read here is
        // applied to both text views.
        colors = ta.getColor(R.styleable.CustomView_textcolor, 0)
        // getDimension returns pixels, so the 13dp default is converted to pixels first, for
        // example 39 px at a density of 3.
        textsize = ta.getDimension(R.styleable.CustomView_textSize, Extension.dp2px(13f))

        ta.recycle() // 必须回收

        // 应用属性到视图
        TextTitle.text = title
        TextSubTitle.text = subTitle
        Bg.setBackgroundResource(bg)
        TextTitle.setTextColor(colors)
        TextSubTitle.setTextColor(colors)
        // setTextSize(Float) reads its argument as sp, so the pixel dimension goes through
        // Extension.px2sp first. Only the subtitle gets this size, and the title keeps the size
        // set in the layout.
        TextSubTitle.setTextSize(Extension.px2sp(textsize))

    }
}
