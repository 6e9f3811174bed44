/*
 * Shows two fence pages, a record list and a settings page, in a ViewPager2 driven only by a radio
 * group. The navigation bar's right button toggles an edit mode on the record page. Both page
 * fragments receive waAcctId through their arguments. The right button is shown only while the
 * record tab is checked. Page changes and radio checks keep each other in step.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.fragment.MapRecordFragment
import com.pelletra.function.fragment.MapSettingFragment

@Route(path = "loca/fence")
class FenceActivity : BaseActivity() {
    private val rgFence by lazy { findViewById<RadioGroup>(R.id.rg_fence) }
    /**
     * Pager whose page index must match the radio group's child index, because each side selects
     * the other by position.
     */
    private val flFence by lazy { findViewById<ViewPager2>(R.id.fl_fence) }

    //电子疆界记录
    private var mapRecordFragment: MapRecordFragment? = null

    //电子疆界设置
    private var mapSettingFragment: MapSettingFragment? = null
    private lateinit var navigationBar: DefaultNavigationBar

    //是否是编辑状态
    private var isEdit = false

    /**
     * Copied into both fragments' arguments in initView, so it must be set before initView runs;
     * an unset value passes an empty string.
     */
    @JvmField
    var waAcctId = ""

    override fun initTitle() {
        navigationBar = DefaultNavigationBar.Builder(this)
            .setTitle("电子围栏")
            .setRightTitle("管理")
            .setRightOnClickListener { textView ->
                val textView = textView as TextView
                // Each tap flips the mode. In edit mode the button reads "完成" and pull-to-refresh
                // is off; tapping again restores "管理" and refresh.
                isEdit = !isEdit
                if (isEdit) { // 编辑状态
                    textView.text = "完成"
                    //禁用下拉刷新
                    mapRecordFragment?.enableRefresh(false)
                } else { // 非编辑状态
                    textView.text = "管理"
                    //启用下拉刷新
                    mapRecordFragment?.enableRefresh(true)
                }
                //开启或关闭侧滑事件
                mapRecordFragment?.setMargins(isEdit)
            }
            .builder()
        // Checks the first tab (record). It moves the pager and shows the right button only if the
        // checked-change listener from initView is already registered.
        rgFence.getChildAt(0).performClick()
    }

    override fun layoutId(): Int = R.layout.activity_fence

    override fun start() {

    }

    override fun observe() {
    }

    override fun initView() {
        // FragmentStateAdapter tags its fragments "f" plus the item id, which is the position by
        // default. Looking up "f0" reuses a restored fragment after recreation instead of creating
        // a second instance.
        mapRecordFragment = (supportFragmentManager.findFragmentByTag("f0") as? MapRecordFragment) ?: MapRecordFragment().apply {
            arguments = Bundle().apply {
                putString("waAcctId", waAcctId)
            }
        }

        mapSettingFragment = (supportFragmentManager.findFragmentByTag("f1") as? MapSettingFragment) ?: MapSettingFragment().apply {
            arguments = Bundle().apply {
                putString("waAcctId", waAcctId)
            }
        }

        // Non-null here because both fields were just assigned, either found by tag or newly
        // created.
        fragmentList.add(mapRecordFragment!!)
        fragmentList.add(mapSettingFragment!!)

        // 设置数据源
        flFence.adapter = FenceAdapter(this, fragmentList)
        // Keeps both pages alive, so switching tabs does not rebuild the record list or lose its
        // edit state.
        flFence.offscreenPageLimit = 2
        flFence.isUserInputEnabled = false //禁止手动滑动
        flFence.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Clicking an already-checked radio button fires no check change, so setting
                // currentItem to the same page in the listener below ends the cycle.
                rgFence.getChildAt(position).performClick()
            }
        })
        // 单选组开启选中事件监听
        rgFence.setOnCheckedChangeListener { _, i ->
            if (i == R.id.rb_record) {
                flFence.currentItem = 0
                // Uses navigationBar, which initTitle assigns; any check change before that would
                // hit an uninitialized lateinit.
                navigationBar.findViewByID<TextView>(com.pelletra.baselib.R.id.text_def_nav_right_text).visibility = View.VISIBLE
            } else if (i == R.id.rb_settings) {
                flFence.currentItem = 1
                navigationBar.findViewByID<TextView>(com.pelletra.baselib.R.id.text_def_nav_right_text).visibility = View.GONE
            }
        }
    }

    override fun initData() {

    }

    /**
     * List order is page order: index 0 is the record fragment and index 1 is the settings
     * fragment.
     */
    private val fragmentList = mutableListOf<Fragment>()

    inner class FenceAdapter(fragmentActivity: FragmentActivity, val list: List<Fragment>) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int = list.size

        // Returns the prebuilt instances rather than new ones, so the activity's mapRecordFragment
        // reference stays the one shown.
        override fun createFragment(position: Int): Fragment = list[position]
    }

}
