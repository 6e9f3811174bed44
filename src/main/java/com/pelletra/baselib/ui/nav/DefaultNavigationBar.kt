/*
 * A concrete navigation bar that uses the default title layout and is configured through a fluent
 * Builder. The Builder's setters only fill a params object. builder() passes that object to the
 * constructor, which mounts the layout and applies the params at once, so later Builder changes do
 * not reach a bar already built. appleView maps each param onto a view id in the layout.
 */
package com.pelletra.baselib.ui.nav

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

import com.pelletra.baselib.R

class DefaultNavigationBar constructor(mParams: Builder.DefaultNavigationBarParams
) : AbsNavigationBar<DefaultNavigationBar.Builder.DefaultNavigationBarParams>(mParams) {
    override fun bindHeadLayout(): Int
    = R.layout.default_title_layout

    override fun appleView() {

        setText(R.id.text_def_nav_title, mParams.mTitle)
        setText(R.id.text_def_nav_right_text, mParams.mRightTitle)

        // These four calls target the right-hand views, with the text already set above.
        // setRightDrawable runs last, and its setCompoundDrawables call replaces the left slot, so
        // with both params set only the right drawable shows.
        setDrawable(R.id.text_def_nav_right_text, mParams.mRightDrawble)
        setBackDrawable(R.id.text_def_nav_back, mParams.mLeftDrawble)
        setLeftDrawable(R.id.text_def_nav_right_text, mParams.mRightDrawbleToLeft)
        setRightDrawable(R.id.text_def_nav_right_text, mParams.mRightDrawbleToRight)

        // The back listener goes on nav_back, while the back icon is set on text_def_nav_back. By
        // default the listener finishes the Activity.
        setOnClickListener(R.id.nav_back, mParams.mLeftOnClickLinstener)
        // The same right listener is installed on both the text view and the image view, each
        // wrapped against double clicks.
        setOnDoubleOnClickListener(R.id.text_def_nav_right_text, mParams.mRightOnClickLinstener)
        setOnDoubleOnClickListener(R.id.iv_def_nav_right_text, mParams.mRightOnClickLinstener) // 添加对图片的点击监听
        setOnClickListener(R.id.text_def_nav_title, mParams.mTitleClickListener) // 添加对标题文本的点击监听

        setBackgroundColor(R.id.default_nav_column, mParams.mBackgroundColor)
    }

    class Builder constructor(context: Context, parent: ViewGroup?) : AbsNavigationBar.Builder(context, parent) {

        /**
         * Params created from the Builder's context and parent. Each setter below writes here and
         * returns the Builder for chaining.
         */
        var P = DefaultNavigationBarParams(context, parent)

        /**
         * Passing no parent lets the bar choose its container from the Activity's content view.
         */
        constructor(context: Context) : this(context,null)

        override fun builder(): DefaultNavigationBar {
            // Each call creates a new bar that mounts another layout, and all of them share this
            // one params object.
            return DefaultNavigationBar(P)
        }

        fun setBackgroundColor(color: String?) = apply { P.mBackgroundColor = color }

        fun setTitle(charSequence: CharSequence?) =
            apply { P.mTitle = charSequence }

        fun setRightTitle(charSequence: CharSequence?) =
            apply { P.mRightTitle = charSequence }

        fun setRightIcon(mDrawable: Drawable?) =
            apply { P.mRightDrawble = mDrawable }

        fun setRightIconToLeft(mDrawable: Drawable?) =
            apply { P.mRightDrawbleToLeft = mDrawable }

        fun setRightIconToRight(mDrawable: Drawable?) =
            apply { P.mRightDrawbleToRight = mDrawable }

        fun setLeftIcon(mDrawable: Drawable?) =
            apply { P.mLeftDrawble = mDrawable }

        fun setLeftOnClickListener(ol : View.OnClickListener) =
            apply { P.mLeftOnClickLinstener = ol }

        fun setRightOnClickListener(ol: View.OnClickListener?) =
            apply {
            P.mRightOnClickLinstener = ol
        }

        fun setTitleOnClickListener(listener: View.OnClickListener?) =
            apply {
            P.mTitleClickListener = listener
        }

        class DefaultNavigationBarParams(mContext: Context, mParent: ViewGroup?)
            : AbsNavigationParams(mContext, mParent){

            var mTitle: CharSequence? = null
            var mRightTitle: CharSequence? = null
            var mRightDrawble: Drawable? = null
            var mRightDrawbleToLeft: Drawable? = null
            var mRightDrawbleToRight: Drawable? = null
            var mLeftDrawble: Drawable? = null
            /**
             * The default back action finishes the host when the context is an Activity and does
             * nothing otherwise.
             */
            var mLeftOnClickLinstener: View.OnClickListener = View.OnClickListener {
                (mContext as? Activity)?.finish()
            }
            var mRightOnClickLinstener: View.OnClickListener? = null
            var mTitleClickListener: View.OnClickListener? = null // 标题点击监听器
            var mBackgroundColor: String? = null
        }
    }

    /**
     * Typed shortcut to findViewByID; it throws the same exception when the bar is not mounted.
     */
    fun <T : View> getId(i: Int): T {
        return findViewByID(i)
    }
}
