/*
 * Builds one object that serves both as a ViewPager2 page-change callback and as a banner click
 * listener whose click handler does nothing.
 */
package com.pelletra.function.fragment

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zhpan.bannerview.BannerViewPager

private fun bannerPageListener() =
    object : ViewPager2.OnPageChangeCallback(), BannerViewPager.OnPageClickListener {
        override fun onPageClick(clickedView: View, position: Int) {}
    }
