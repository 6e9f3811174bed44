package com.pelletra.watch.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/** The guide's pages: one image view each. */
class GuideAdapter(private val views: ArrayList<ImageView>) : PagerAdapter() {
    override fun getCount() = views.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        views[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
