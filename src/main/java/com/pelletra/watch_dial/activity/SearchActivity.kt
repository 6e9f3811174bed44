/*
 * Runs a keyword search and shows its results by category. Text from the title bar is sent with
 * the account id to DialViewModel. The observed result holds one list per category, and each list
 * becomes a tab backed by a SearchResultFragment inside a ViewPager2. setLayoutVisible switches
 * between the history/empty host, the empty-result status view and the result panel. isLoadingData
 * is set by start and cleared by the observer. Together they keep a second request from being sent
 * while one is still running.
 */
package com.pelletra.watch_dial.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.SearchListBean
import com.pelletra.watch_dial.entity.SearchResultBean
import com.pelletra.watch_dial.entity.SearchTarget
import com.pelletra.watch_dial.fragment.SearchResultFragment
import com.pelletra.watch_dial.view.SearchHistoryView
import com.pelletra.watch_dial.view.SearchTitleBarView
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchActivity : BaseActivity() {
    /**
     * Set to true when start sends a request. It is cleared in both getRespSuccess and
     * getRespDataEnd, so further searches are ignored until the observer reports back.
     */
    private var isLoadingData = false
    /**
     * One entry per result category. Its order gives the tab order, and index i always matches
     * fragmentList[i].
     */
    private val tabTitles: MutableList<SearchListBean> = mutableListOf()
    /**
     * Rebuilt by initFragment from tabTitles on each non-empty result. It is handed to
     * SearchAdapter as the page source.
     */
    private val fragmentList: MutableList<SearchResultFragment> = mutableListOf()
    private val viewModel: DialViewModel by viewModel()
    /**
     * Read once when the activity is constructed. If it is null, start never calls the view model.
     */
    private var waAcctId: String? = KVUtil.getString("waAcctId")

    private val searchTitleBarView by lazy { findViewById<SearchTitleBarView>(R.id.searchTitleBarView) }
    private val resultContentCl by lazy { findViewById<LinearLayout>(R.id.resultContentCl) }
    private val historyHostEmptyView by lazy { findViewById<LinearLayout>(R.id.historyHostEmptyView) }
    private val searchHistoryView by lazy { findViewById<SearchHistoryView>(R.id.searchHistoryView) }
    private val statusView by lazy { findViewById<MultipleStatusView>(R.id.status_view) }
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tabLayout) }
    private val viewPager by lazy { findViewById<ViewPager2>(R.id.viewPager) }


    override fun layoutId(): Int {
        return R.layout.activity_search
    }

    override fun initData() {
        // Opens on the history/empty host panel, before any search has run.
        setLayoutVisible(4, 0)
    }

    override fun observe() {
        // mLayoutStatusView is assigned in initView. It must be set before these callbacks fire,
        // or the safe calls here do nothing.
        viewModel.searchResult.observe(this, object : BaseStateObserver<SearchResultBean>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.visibility = View.VISIBLE
                mLayoutStatusView?.showLoading()
            }

            // A null list changes nothing on screen. An empty list shows the empty state. A
            // non-empty list replaces every tab.
            override fun getRespSuccess(it: SearchResultBean) {
                isLoadingData = false
                it.list?.let {
                    if (it.isEmpty()) {
                        setLayoutVisible(0, 0)
                    } else {
                        setLayoutVisible(2, 0)
                        tabTitles.clear()
                        tabTitles.addAll(it)
                        initTabLayout()
                        // initTabLayout has just built one fragment per title, so these indices
                        // line up. For example, a result with 3 categories refreshes fragments 0
                        // to 2 with lists 0 to 2.
                        for (index in fragmentList.indices) {
                            fragmentList[index].refreshData(searchTitleBarView.inputText, tabTitles[index].list)
                        }
                    }
                }
            }

            // Hides the loading view after the request finishes.
            override fun getRespDataEnd() {
                isLoadingData = false
                mLayoutStatusView?.visibility = View.GONE
                mLayoutStatusView?.showContent()
            }
        })
    }

    override fun initView() {
        // Hands the status view to the base class, because the observer and onBack reach it
        // through mLayoutStatusView.
        mLayoutStatusView = statusView
        searchTitleBarView.apply {
            setRightContainerButtonStatue(SearchTitleBarView.RightStatue.SEARCH)
            setBackCallback(object : SearchTitleBarView.IBackCallback {
                // While the status view shows loading or the empty state, back returns to the
                // history panel and is consumed. Otherwise it falls through to the default back
                // handling.
                override fun onBack(): Boolean {
                    if (mLayoutStatusView?.visibility == View.VISIBLE) {
                        setLayoutVisible(4, 0)
                        return true
                    }
                    return false
                }
            })
            setTitleBarCallback(object : SearchTitleBarView.ITitleBarCallback {
                // Any edit, including clearing the field, drops the current results and goes back
                // to the history panel.
                override fun onInputTextChange(inputText: CharSequence?, isSearchBtnVisible: Boolean) {
                    if (inputText == null) textChangeOtherLayoutStatue("") else textChangeOtherLayoutStatue(inputText)
                }

                // ENTER runs the search the same way as the SEARCH button. TOUCH_DOWN switches the
                // title bar back to editing mode.
                override fun onInputEdtEventChange(eventType: SearchTitleBarView.EditTextEventType?) {
                    if (eventType == SearchTitleBarView.EditTextEventType.ENTER) {
                        isInputEdtCursorVisible = false
                        setRightContainerButtonStatue(SearchTitleBarView.RightStatue.CANCEL)
                        setLayoutVisible(2, 0)
                        start()
                    } else if (eventType == SearchTitleBarView.EditTextEventType.TOUCH_DOWN) {
                        inputTouchHandle()
                    }
                }

                // The right-hand button toggles. CANCEL leaves the screen through back handling,
                // and SEARCH hides the keyboard, flips the button to CANCEL and searches.
                override fun onRightClickChange(targetView: View?, buttonType: SearchTitleBarView.RightStatue?) {
                    if (buttonType == SearchTitleBarView.RightStatue.CANCEL) {
                        searchTitleBarView.showAndHideInputKeyboard(false)
                        onBackPressed()
                    } else if (buttonType == SearchTitleBarView.RightStatue.SEARCH) {
                        searchTitleBarView.showAndHideInputKeyboard(false)
                        setRightContainerButtonStatue(SearchTitleBarView.RightStatue.CANCEL)
                        isInputEdtCursorVisible = false
                        setLayoutVisible(2, 0)
                        start()
                    }
                }

                // Picking a suggestion writes its showWord into the input first, because start
                // reads the keyword from the input field.
                override fun onSuggestClick(target: SearchTarget?) {
                    if (target != null) {
                        searchTitleBarView.setInputText(target.showWord)
                        isInputEdtCursorVisible = false
                        showOrHideSuggestView(false)
                        setRightContainerButtonStatue(SearchTitleBarView.RightStatue.CANCEL)
                        setLayoutVisible(2, 0)
                        start()
                    }
                }

                // Empty input shows the history panel. Non-empty input with the search button
                // visible asks for type 1, which setLayoutVisible returns from before changing any
                // view.
                override fun onSuggestSuccess() {
                    val inputText = searchTitleBarView?.inputText ?: ""
                    if (!TextUtils.isEmpty(inputText)) {
                        if (searchTitleBarView.isSearchBtnVisible) {
                            setLayoutVisible(1, 0)
                        }
                    } else {
                        setLayoutVisible(4, 1)
                    }
                }
            })
        }

        // Shows or hides the history list as the view reports. Tapping an entry searches for that
        // text.
        searchHistoryView.loadHistoryData(object : SearchHistoryView.IHistoryCallback {
            override fun onHistoryVisible(isVisible: Boolean) {
                if (!isVisible) {
                    searchHistoryView.visibility = View.GONE
                } else searchHistoryView.visibility = View.VISIBLE
            }

            // Sets the text before start, which reads the keyword back from searchTitleBarView.
            override fun onClickHistory(position: Int, content: String?) {
                searchTitleBarView.showAndHideInputKeyboard(false)
                searchTitleBarView.setInputText(content ?: "")
                searchTitleBarView.setRightContainerButtonStatue(SearchTitleBarView.RightStatue.CANCEL)
                searchTitleBarView.isInputEdtCursorVisible = false
                setLayoutVisible(2, 0)
                start()
            }
        })

    }

    /**
     * The text itself is not used. Every change resets to the history panel.
     */
    private fun textChangeOtherLayoutStatue(inputText: CharSequence) {
        setLayoutVisible(4, 0)
    }

    /**
     * Called on each non-empty result, so fragments, adapter and tab views are all rebuilt from
     * the current tabTitles.
     */
    private fun initTabLayout() {
        initFragment()
        // Keeps every category page alive, so the earlier refreshData calls reach fragments that
        // stay attached.
        viewPager.offscreenPageLimit = tabTitles.size
        val adapter = SearchAdapter(this, fragmentList)
        viewPager.adapter = adapter
        // Removing the listener before adding it again keeps repeated searches from registering it
        // twice.
        tabLayout.removeOnTabSelectedListener(tabListener)
        // The mediator builds each tab's custom view. Only position 0 starts bold with its
        // underline visible, matching the tab that is selected after attach.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            if (tab.customView == null) {
                tab.customView = LayoutInflater.from(this).inflate(R.layout.tab_layout_text, null)
            }
            val tabTextView = tab.customView!!.findViewById<TextView>(R.id.tab_text)
            val tabLineView = tab.customView!!.findViewById<View>(R.id.tab_text_line)
            tabTextView.text = tabTitles[position].classTypeName
            tabTextView.setTextAppearance(this, if (position == 0) R.style.TabLayoutBoldTextSize1 else R.style.TabLayoutNormalTextSize1)
            tabLineView.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
        }.attach()
        // From here on, selection changes restyle tabs through changeTabTextView.
        tabLayout.addOnTabSelectedListener(tabListener)

        viewPager.visibility = View.VISIBLE
    }

    /**
     * Types used here are 0 for an empty result, 2 for results and 4 for the history/empty host.
     * Any other value leaves every panel hidden. subType is not read.
     */
    private fun setLayoutVisible(type: Int, subType: Int) {
        LogUtils.e("setLayoutVisible=======${type}")
        // Type 1 returns before anything is reset, so whatever panel is showing stays as is.
        if (type == 1) return
        // Hides every panel first, so each branch below only has to turn on its own view.
        resultContentCl.visibility = View.GONE
        historyHostEmptyView.visibility = View.GONE
        searchTitleBarView.showOrHideSuggestView(false)
        mLayoutStatusView?.visibility = View.GONE
        // Types 0 and 2 both save the current input to history, so any search that reaches a
        // result is recorded.
        when (type) {
            0 -> {
                //查询结果为空
                mLayoutStatusView?.visibility = View.VISIBLE
                mLayoutStatusView?.showEmpty()
                searchHistoryView.saveHistoryData(searchTitleBarView.inputText)
            }
            1 -> {
                //sug
                searchTitleBarView.showOrHideSuggestView(true)
            }
            2 -> {
                //search result显示
                resultContentCl.visibility = View.VISIBLE
                searchHistoryView.saveHistoryData(searchTitleBarView.inputText)
            }
            4 -> historyHostEmptyView.visibility = View.VISIBLE
        }
    }

    /**
     * Creates one fresh fragment per category. Each fragment carries the keyword and its classType
     * as arguments.
     */
    private fun initFragment() {
        fragmentList.clear()
        for (index in 0 until tabTitles.size) {
            val fragment = SearchResultFragment()
            val bundle = Bundle()
            // Taken from the input at build time, so it matches the keyword of the search that
            // produced tabTitles.
            bundle.putString("searchKey", searchTitleBarView.inputText)
            bundle.putInt("classType", tabTitles[index].classType)
            fragment.arguments = bundle
            fragmentList.add(fragment)
        }
    }

    /**
     * Bolds the selected tab and shows its line. The tab being left is reset to normal.
     * Reselecting a tab changes nothing.
     */
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            changeTabTextView(tab, true)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            changeTabTextView(tab, false)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * Inflates the tab layout if the tab has no custom view yet. This keeps the styling valid for
     * tabs the mediator has not set up.
     */
    fun changeTabTextView(tab: TabLayout.Tab, isBold: Boolean) {
        if (tab.customView == null) {
            tab.setCustomView(R.layout.tab_layout_text)
        }
        val tabTextView = tab.customView!!.findViewById<TextView>(R.id.tab_text)
        val tabLineView = tab.customView!!.findViewById<View>(R.id.tab_text_line)
        if (isBold) {
            tabLineView.visibility = View.VISIBLE
            tabTextView.setTextAppearance(this, R.style.TabLayoutBoldTextSize1)
        } else {
            tabLineView.visibility = View.INVISIBLE
            tabTextView.setTextAppearance(this, R.style.TabLayoutNormalTextSize1)
        }
    }

    override fun initTitle() {
    }

    /**
     * Puts the title bar back into editing mode with the SEARCH button and a visible cursor. Empty
     * input returns to the history panel.
     */
    private fun inputTouchHandle() {
        searchTitleBarView.setRightContainerButtonStatue(SearchTitleBarView.RightStatue.SEARCH)
        searchTitleBarView.isInputEdtCursorVisible = true
        val inputText = searchTitleBarView?.inputText ?: ""
        if (!TextUtils.isEmpty(inputText)) {
            if (searchTitleBarView.isSearchBtnVisible) {
                setLayoutVisible(1, 0)
            }
        } else {
            setLayoutVisible(4, 0)
        }
    }

    /**
     * An empty or null keyword shows a toast and stops. No request is sent and isLoadingData is
     * left unchanged.
     */
    override fun start() {
        val searchKeyword: String? = searchTitleBarView.inputText
        if (searchKeyword.isNullOrEmpty()) {
            ToastUtil.show("请输入搜索内容")
            return
        }
        // Only one request runs at a time. A repeated tap while loading is dropped rather than
        // queued.
        if (!isLoadingData) {
            isLoadingData = true
            waAcctId?.let {
                viewModel.searchResult(it, searchTitleBarView.inputText ?: "")
            }
        }
    }

    /**
     * Returns the prebuilt fragment instances by position, so page i is always fragmentList[i] for
     * the current result.
     */
    inner class SearchAdapter(fragmentActivity: FragmentActivity, private val fragmentList: List<SearchResultFragment>) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount() = fragmentList.size
        override fun createFragment(position: Int): Fragment = fragmentList[position]
    }

}
