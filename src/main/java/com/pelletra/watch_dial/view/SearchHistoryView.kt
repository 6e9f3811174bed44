/*
 * Inflates a search-history panel and shows the current account's saved searches as one tappable
 * word per entry. Entries come through a SearchDbViewModel scoped to the hosting
 * AppCompatActivity. loadHistoryData must run first: it stores the callback, observes the view
 * model's searchList and asks for the first query. Every emission rebuilds the words and reports
 * through IHistoryCallback whether any exist. The account id is read from KVUtil each time it is
 * needed.
 */
package com.pelletra.watch_dial.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelletra.common.entity.HistorySearchData
import com.pelletra.common.utils.KVUtil
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.viewmodel.SearchDbViewModel

/**
 * The current watch account's recent searches (newest first) as tappable words, with a button
 * that clears them; kept in the local database through SearchDbViewModel.
 */
class SearchHistoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Casts the context to AppCompatActivity, so this view must be inflated by one; other views of
     * that activity get the same view model.
     */
    private val viewModel by lazy { ViewModelProvider(context as AppCompatActivity)[SearchDbViewModel::class.java] }
    private val wordsView: ViewGroup
    private var callback: IHistoryCallback? = null

    /**
     * Falls back to an empty id when none is stored.
     */
    private val waAcctId: String get() = KVUtil.getString("waAcctId") ?: ""

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.item_view_search_history, this, true)
        wordsView = findViewById(R.id.search_history_xfl)
        findViewById<android.view.View>(R.id.ll_history_delete).setOnClickListener {
            viewModel.deleteHistoryDBData(waAcctId)
            // Clears the words and reports the panel empty at once, without waiting for searchList
            // to emit.
            show(emptyList())
        }
    }

    fun loadHistoryData(callback: IHistoryCallback) {
        this.callback = callback
        viewModel.searchList.observe(context as AppCompatActivity) { show(it) }
        viewModel.historyData(waAcctId)
    }

    fun saveHistoryData(content: String) {
        // Blank or whitespace-only input is not saved.
        if (content.isBlank()) return
        viewModel.saveHistoryData(waAcctId, HistorySearchData(searchName = content, userID = waAcctId, time = System.currentTimeMillis()))
    }

    private fun show(list: List<HistorySearchData>) {
        wordsView.removeAllViews()
        list.forEachIndexed { position, item ->
            val word = LayoutInflater.from(context).inflate(R.layout.item_textview_search, wordsView, false) as TextView
            word.text = item.searchName
            // The position passed back is the word's index in the list just shown.
            word.setOnClickListener { callback?.onClickHistory(position, item.searchName) }
            wordsView.addView(word)
        }
        callback?.onHistoryVisible(list.isNotEmpty())
    }

    interface IHistoryCallback {
        fun onHistoryVisible(isVisible: Boolean)
        fun onClickHistory(position: Int, content: String?)
    }
}
