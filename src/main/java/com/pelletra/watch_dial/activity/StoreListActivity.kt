/*
 * Shows a vertical list of store items inside a MultipleStatusView, with the page title taken from
 * the "title" extra. A search icon in the navigation bar opens SearchActivity. The adapter is
 * given handleItemClick and handleBuyClick as callbacks so it can report taps back to this
 * activity.
 */
package com.pelletra.watch_dial.activity

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.StoreListAdapter
import com.pelletra.watch_dial.entity.HotTopicsResp

class StoreListActivity : BaseActivity() {
    private val msvTheme: MultipleStatusView by lazy { findViewById(R.id.msv_theme) }
    private val rlTheme: RecyclerView by lazy { findViewById(R.id.rl_theme) }

    /**
     * The adapter starts with an empty list. The two method references let it call back into this
     * activity for item and buy taps.
     */
    private val adapter: StoreListAdapter by lazy {
        StoreListAdapter(
            this, mutableListOf(),0,
            ::handleItemClick, ::handleBuyClick
        )
    }
    /**
     * This is null when the "title" extra is absent, and it is passed to setTitle unchanged.
     */
    private val pageTitle: String? by lazy {
        intent.getStringExtra("title")
    }
    override fun layoutId(): Int = R.layout.activity_theme
    override fun initData() {

    }
    override fun initView() {
        // Hands msvTheme to the base activity as its status view.
        setMLayoutStatusView(msvTheme)
        rlTheme.layoutManager = LinearLayoutManager(this)
        rlTheme.adapter = adapter
    }

    override fun initTitle() {
        DefaultNavigationBar
            .Builder(this)
            .setTitle(pageTitle)
            .setRightIcon(ContextCompat.getDrawable(this, com.pelletra.baselib.R.drawable.icon_store_search))
            .setRightOnClickListener {
                // Each tap on the right icon starts a new SearchActivity from this activity's
                // context.
                startActivity(Intent(this,SearchActivity::class.java))
            }
            .builder()
    }
    override fun observe() {

    }

    override fun start() {

    }

    fun handleItemClick(data: HotTopicsResp) {

    }

    fun handleBuyClick(data: HotTopicsResp) {


    }
}
