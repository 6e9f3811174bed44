/*
 * Shows four full-screen images in a swipeable pager with a row of indicator dots, and reveals a
 * button on the last page that leads to password login. initView first builds the image views and
 * the dots from the same images list, then attaches the adapter and registers this activity as the
 * page listener. onPageSelected keeps the dots and the button in step with the current page.
 */
package com.pelletra.watch.ui


import com.therouter.router.Route
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.pelletra.baselib.BaseActivity
import com.pelletra.common.utils.KVUtil
import com.pelletra.watch.R
import com.pelletra.watch.adapter.GuideAdapter
import com.therouter.TheRouter
import com.therouter.router.Navigator

@Route(path = "app/guide")
class GuideActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * Sets both the page count and the dot count, so adding a drawable here adds one page and one
     * dot.
     */
    private val images = arrayListOf(
            R.drawable.guide_1,
            R.drawable.guide_2,
            R.drawable.guide_3,
            R.drawable.guide_4
    )
    private var imageViews = ArrayList<ImageView>()
    /**
     * Lazy, so the adapter is created only when initView assigns it, after initImages has filled
     * imageViews.
     */
    private val adapter: GuideAdapter by lazy { GuideAdapter(imageViews) }
    private val dotViews: ArrayList<ImageView> = ArrayList()
    private val viewPage: ViewPager by lazy { findViewById(R.id.viewPage) }
    private val dotLayout: LinearLayout by lazy { findViewById(R.id.dot_layout) }
    private val btnGuide: Button by lazy { findViewById(R.id.btn_guide) }

    override fun layoutId(): Int {
        val attributes = window.attributes
        // Lets the window draw into the display cutout area on API 28 and up; older versions skip
        // this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//P = 9.0
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.attributes = attributes
        }
        return R.layout.activity_guide
    }


    override fun initTitle() {
    }

    override fun initView() {
        initImages()
        initDots()

        viewPage.adapter = adapter
        viewPage.setOnPageChangeListener(this)
    }

    private fun initImages() {
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        for (i in 0 until images.size) {
            val image = ImageView(this)
            image.layoutParams = params
            image.setImageResource(images[i])
            image.scaleType = ImageView.ScaleType.FIT_XY//拉伸铺满
            imageViews.add(image)
        }
    }

    private fun initDots() {
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // These margins are raw pixels, not dp.
        params.setMargins(10, 0, 10, 0)
        // Clearing first keeps dotViews one entry per image if initDots runs more than once.
        dotViews.clear()
        for (i in 0 until images.size) {
            val image = ImageView(this)
            image.layoutParams = params
            if (i == 0) {
                //默认选中第一张
                image.setImageResource(R.drawable.dot_selected)
            } else {
                image.setImageResource(R.drawable.dot_normal)
            }
            dotViews.add(image)
            dotLayout.addView(image)    //圆点加入容器
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // For page 2 of 4, only dot 2 gets the selected drawable and the other three get the
        // normal one.
        for (i in dotViews.indices) {
            //选中页显示选中圆点，其余显示普通圆点
            if (position == i) {
                dotViews[i].setImageResource(R.drawable.dot_selected)
            } else {
                dotViews[i].setImageResource(R.drawable.dot_normal)
            }
        }

        //如果是最后一页，就显示按钮，否则按钮GONE
        if (position == dotViews.size - 1) {
            // With four pages, only position 3 shows the button; swiping back to an earlier page
            // hides it again.
            btnGuide.visibility = View.VISIBLE
        } else {
            btnGuide.visibility = View.GONE
        }
    }

    fun experience(view: View) {
        // Stores is_guide as true before navigating, and finish removes this screen from the back
        // stack.
        KVUtil.put("is_guide", true)
        TheRouter.build("login/password").navigation()
        finish()
    }

    override fun start() {
    }

    override fun observe() {
    }

    override fun initData() {
    }
}
