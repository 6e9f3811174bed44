/*
 * Loads three weights of one bundled font family through ResourcesCompat and either applies them
 * straight to a view or returns the Typeface. Nothing is cached here, so every call loads the font
 * again.
 */
package com.pelletra.baselib.uitls

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.pelletra.baselib.R

object Font {

    //设置字体
    fun setMedium(context: Context, view: View) {
        // The view must be a TextView or a subclass of it, because any other view makes this cast
        // throw ClassCastException.
        val font = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.sourcehansans_medium)
        (view as TextView).typeface = font
    }

    //设置字体
    fun setRegular(context: Context, view: View) {
        val font = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.sourcehansans_regular)
        (view as TextView).typeface = font
    }

    //设置字体
    fun setBold(context: Context, view: View) {
        val font = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.sourcehansans_bold)
        (view as TextView).typeface = font
    }

    fun getNumberMediumTypeface(context: Context): Typeface {
        // The non-null assertion turns a null from getFont into a NullPointerException, so callers
        // get either a usable Typeface or an exception.
        val font = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.sourcehansans_medium)
        return font!!
    }

    fun getNumbeRegularTypeface(context: Context): Typeface {
        val font = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.sourcehansans_regular)
        return font!!
    }

    fun getNumberBoldTypeface(context: Context): Typeface {
        val font = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.sourcehansans_bold)
        return font!!
    }

}
