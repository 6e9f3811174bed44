/*
 * Shows search suggestions in a white RecyclerView that is built once at construction, placed
 * through ToppingUtils under an anchor view and detached again when hidden. Callers push words
 * through setSuggestData, which refills the adapter and then tells the callback a result arrived.
 * The one ISuggestCallback given to setSuggestCallback is shared with the adapter, which asks it
 * how each word should be displayed and reports taps as a SearchTarget. Starting a drag on the
 * list asks the callback to hide the keyboard. isShowSuggest makes showSuggest a no-op until
 * hideSuggest resets it.
 */
package com.pelletra.watch_dial.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.R
import com.pelletra.watch_dial.entity.SearchSuggestBo
import com.pelletra.watch_dial.entity.SearchTarget
import com.pelletra.watch_dial.utils.DividerDecoration
import com.pelletra.watch_dial.utils.ToppingUtils
import com.pelletra.watch_dial.utils.ViewUtils
import com.scwang.smart.refresh.layout.util.SmartUtil as DensityUtil
import com.tencent.qcloud.tuicore.util.SPUtils

/** 搜索联想词 */
class SearchSuggestWord(private val context: Context) {

    private lateinit var mSuggestWordView: RecyclerView
    private lateinit var mSuggestAdapter: SuggestAdapter
    /**
     * Filled by getLocationOnScreen in showSuggest; index 1 holds the anchor's top y on screen,
     * which getRelyViewLocation reads.
     */
    private val mRelyViewLocation = IntArray(2)

    /** 是否显示联想 */
    var isShowSuggest: Boolean = false
    private var mSuggestCallback: ISuggestCallback? = null

    init {
        initSuggestView(context)
    }

    /** 设置联想视图 */
    private fun initSuggestView(context: Context) {
        mSuggestAdapter = SuggestAdapter(context, ArrayList())
        mSuggestWordView = RecyclerView(context)
        mSuggestWordView.layoutManager = LinearLayoutManager(context)
        mSuggestWordView.setPadding(DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(12f), 0)
        mSuggestWordView.addItemDecoration(
            DividerDecoration(1, 80,
                R.color._eeeeee)
        )
        // Only the change into the dragging state triggers the keyboard request; settling and idle
        // changes are ignored.
        mSuggestWordView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Copied to a local so the null check and the call see the same callback.
                val suggestCallback = mSuggestCallback
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && suggestCallback != null) {
                    suggestCallback.onHideKeyBoard()
                }
            }
        })
        mSuggestWordView.setBackgroundColor(Color.WHITE)
        mSuggestWordView.adapter = mSuggestAdapter
    }

    /** 显示联想 */
    fun showSuggest(relyView: View?) {
        // The public entry always passes false, so the status bar height is always subtracted from
        // the top margin.
        showSuggest(false, relyView)
    }

    /** 显示联想 */
    private fun showSuggest(isSetStatueBarColor: Boolean, relyView: View?) {
        if (relyView == null) return
        // With a non-Activity context, or while already showing, nothing happens, so the anchor
        // position is not re-read until hideSuggest resets the flag.
        if (context is Activity && !isShowSuggest) {
            isShowSuggest = true
            // Must run before getRelyViewLocation, which reads the array this call fills.
            relyView.getLocationOnScreen(mRelyViewLocation)
            ToppingUtils.attachToActivityTop(context, mSuggestWordView)
            ViewUtils.setTopMargin(mSuggestWordView,
                getRelyViewLocation(isSetStatueBarColor, relyView),
                true,
                true)
            mSuggestWordView.visibility = View.VISIBLE
        }
    }

    /** 隐藏联想 */
    fun hideSuggest() {
        // Unlike showSuggest there is no guard here; clearing the flag lets the next showSuggest
        // attach and measure again.
        isShowSuggest = false
        ToppingUtils.detachedFromParent(mSuggestWordView)
        mSuggestWordView.visibility = View.GONE
    }

    /** 输出提示数据 */
    fun setSuggestData(data: List<SearchSuggestBo>?) {
        // Null clears the list; the callback is notified in both cases.
        mSuggestAdapter.setData(data)
        mSuggestCallback?.onRequestResult()
    }

    /** 获取View的位置 */
    private fun getRelyViewLocation(long: Boolean, relyView: View): Int {
        val height = mRelyViewLocation[1] + relyView.measuredHeight
        if (long) return height
        // Looks up the platform status bar dimension by name through the application context held
        // by SPUtils.
        val identifier: Int = SPUtils.getInstance()
            .applicationContext
            .resources
            .getIdentifier("status_bar_height",
                "dimen",
                "android")
        return height - SPUtils.getInstance().applicationContext.resources.getDimensionPixelSize(
            identifier)
    }

    /** 设置联想状态监听 */
    fun setSuggestCallback(suggestCallback: ISuggestCallback?) {
        mSuggestCallback = suggestCallback
        mSuggestAdapter.setSuggestCallback(suggestCallback)
    }

    /** 联想词回调 */
    interface ISuggestCallback {
        /**
         * The returned text is what the row displays, for example a span from getTextHighlight; an
         * empty result shows an empty row.
         */
        fun getWordChange(content: String): CharSequence // 获取联想词改变
        fun onHideKeyBoard()
        fun onRequestResult()
        fun onWordClick(target: SearchTarget) // 点击某个词
    }

    /**
     * Owns the mutable list; setData replaces its contents rather than the list itself.
     */
    private class SuggestAdapter(context: Context, private val suggestBoList: MutableList<SearchSuggestBo>) :
        RecyclerView.Adapter<SuggestAdapter.SuggestViewHold>() {

        private var mSuggestCallback: ISuggestCallback? = null

        fun setSuggestCallback(suggestCallback: ISuggestCallback?) {
            mSuggestCallback = suggestCallback
        }

        fun setData(data: List<SearchSuggestBo>?) {
            if (data == null) {
                suggestBoList.clear()
                notifyDataSetChanged()
                return
            }
            suggestBoList.clear()
            suggestBoList.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestViewHold {
            return SuggestViewHold(LayoutInflater.from(parent.context)
                .inflate(com.pelletra.watch_dial.R.layout.item_search_suggest, parent, false))
        }

        override fun onBindViewHolder(holder: SuggestViewHold, position: Int) {
            val tvSuggestWord = holder.itemView.findViewById<TextView>(com.pelletra.watch_dial.R.id.tv_name)
            val ivDelete = holder.itemView.findViewById<ImageView>(com.pelletra.watch_dial.R.id.iv_delete)

            val bo = suggestBoList.get(position)
            // The list holds non-null items, so this block always runs.
            bo?.let {
                if (!TextUtils.isEmpty(bo.name)) {
                    var content: CharSequence = bo.name
                    // Without a callback the raw name is shown unchanged.
                    if (mSuggestCallback != null) {
                        content = mSuggestCallback!!.getWordChange(bo.name)
                        if (TextUtils.isEmpty(content)) {
                            content = ""
                        }
                    }
                    tvSuggestWord.text = content
                } else
                    tvSuggestWord?.text = ""

                // The listener keeps the position from bind time; the reported index is 1-based,
                // so the first row reports 1.
                holder.itemView.setOnClickListener {
                    mSuggestCallback?.let {
                        val word = SearchTarget()
                        word.showWord = bo.name
                        word.index = position + 1
                        it.onWordClick(word)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return suggestBoList.size
        }

        class SuggestViewHold constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    }

    /**
     * Colors the whole word black, then, if the word starts with the typed text, keeps that prefix
     * black and colors the rest with _f4f4f4; for typed "ab" and word "abc", 0..2 is black and
     * 2..3 is colored. Empty input or a non-prefix match leaves the whole word black.
     */
    fun getTextHighlight(editText: EditText, wordContent: String): SpannableString {
        val ssWord = SpannableString(wordContent)
        val length = wordContent.length
        ssWord.setSpan(ForegroundColorSpan(Color.BLACK), 0, length,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        val content = editText.text.toString()
        if (TextUtils.isEmpty(content)) {
            return ssWord
        }
        if (wordContent.startsWith(content)) {
            val l2 = content.length
            // 文字颜色
            ssWord.setSpan(ForegroundColorSpan(Color.BLACK), 0, l2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 高亮
            ssWord.setSpan(ForegroundColorSpan(ContextCompat.getColor(editText.context,
                R.color._f4f4f4)), l2, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ssWord
    }
}
