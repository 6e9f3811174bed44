/*
 * Keeps every ViewPager2 page fully opaque at any scroll position, so pages slide without fading.
 */
package com.pelletra.home.widget;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class FadePageTransformer implements  ViewPager2.PageTransformer{

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1);
    }
}
