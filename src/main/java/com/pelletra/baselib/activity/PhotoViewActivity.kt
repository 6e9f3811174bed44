/*
 * Shows one image full screen: the "url" extra is loaded by Glide into a zoomable PhotoView, with
 * the avatar drawable on load error, and a tap on the image closes the activity.
 */
package com.pelletra.baselib.activity

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.pelletra.baselib.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import uk.co.senab.photoview.PhotoView

class PhotoViewActivity : AppCompatActivity() {

    private val options: RequestOptions = RequestOptions().error(R.drawable.avatar)
    /**
     * Resolved lazily at first use in initView, after setContentView has inflated the layout.
     */
    private val ivPhotoview by lazy { findViewById<PhotoView>(R.id.iv_photoview) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_photo_view)
        initView()
    }

    private fun initView() {
        val url = intent.getStringExtra("url")
        //直接加载图片
        Glide.with(this).load(url).apply(options).into(ivPhotoview)
        //点击图片后关闭
        ivPhotoview.setOnPhotoTapListener { _: View?, _: Float, _: Float -> finish() }
    }
}
