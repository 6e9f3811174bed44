/*
 * Builds the store home page as one vertical RecyclerView whose sections come from four adapters
 * chained by a ConcatAdapter. The sections run in order: banner, categories, recommendations, hot
 * items. Each adapter starts with an empty list. The MultipleStatusView is handed to the base
 * class as mLayoutStatusView. lazyLoad only calls start, which is empty, so nothing here fills the
 * adapters.
 */
package com.pelletra.watch_dial.fragment

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.StoreBannerAdapter
import com.pelletra.watch_dial.adapter.StoreCategoryAdapter
import com.pelletra.watch_dial.adapter.StoreHotAdapter
import com.pelletra.watch_dial.adapter.StoreRecommendAdapter
import com.pelletra.watch_dial.adapter.TimeData
import com.pelletra.watch_dial.entity.CategoryResp
import com.pelletra.watch_dial.entity.HotTopicsResp

class StoreFragment : BaseFragment(){
    private lateinit var rlTheme: RecyclerView
    private lateinit var storeBannerAdapter: StoreBannerAdapter
    private lateinit var storeHomeAdapter: StoreCategoryAdapter
    private lateinit var storeRecommendAdapter: StoreRecommendAdapter
    private lateinit var storeHotAdapter: StoreHotAdapter
    private lateinit var msvTheme:MultipleStatusView
    override fun getLayoutId(): Int {
        return R.layout.activity_theme
    }

    override fun start() {

    }

    override fun observe() {

    }

    override fun initView() {
        msvTheme = requireView().findViewById(R.id.msv_theme)
        rlTheme = requireView().findViewById(R.id.rl_theme)
        activity?.let {
            // Set only when activity is non-null, together with the adapters, so without an
            // activity the lateinit adapters also stay unassigned.
            mLayoutStatusView = msvTheme
            rlTheme.layoutManager = LinearLayoutManager(it)
            // The banner adapter receives the fragment's lifecycle object, unlike the other three
            // adapters.
            storeBannerAdapter = StoreBannerAdapter(it, arrayListOf<TimeData>(), lifecycle)
            storeHomeAdapter = StoreCategoryAdapter(it, arrayListOf<CategoryResp>())
            storeRecommendAdapter = StoreRecommendAdapter(it, arrayListOf<HotTopicsResp>())
            storeHotAdapter = StoreHotAdapter(it, arrayListOf<HotTopicsResp>())

            // The argument order fixes the on-screen order of the sections from top to bottom.
            val concatAdapter = ConcatAdapter(
                storeBannerAdapter,
                storeHomeAdapter,
                storeRecommendAdapter,
                storeHotAdapter
            )
            rlTheme.adapter = concatAdapter
        }
    }

    override fun lazyLoad() {
        // Lazy loading simply delegates to start, which does nothing.
        start()
    }
}
