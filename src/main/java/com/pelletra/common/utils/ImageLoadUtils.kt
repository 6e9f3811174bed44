package com.pelletra.common.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object ImageLoadUtils {
    /** Loads [url] centre-cropped with corners of [radius] px. */
    fun displayBitmap(context: Context, url: String?, imageView: ImageView, radius: Int) {
        val request = Glide.with(context).load(url)
        // CenterCrop runs before RoundedCorners so the corners are cut from the cropped image; a
        // radius of 0 or less means a plain crop.
        if (radius > 0) request.transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
        else request.centerCrop().into(imageView)
    }

    /** Loads [url] as it is (the view does its own shaping). */
    fun displayBitmap1(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
