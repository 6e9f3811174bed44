package com.pelletra.baselib.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.pelletra.baselib.R

/**
 * A page's content with its loading, empty, error and no-network states: the layout's own children are the
 * content; each state view is inflated from its attribute (by default the layouts of style MultipleStatusView)
 * the first time it is shown, and only one state is visible at a time. The retry views of the error and
 * no-network states call the retry listener.
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Indexed by LOADING..NO_NETWORK (0-3).
     */
    private val layouts = IntArray(4)
    private val stateViews = arrayOfNulls<View>(4)
    private val contentViews = ArrayList<View>()
    private var retryListener: OnClickListener? = null

    init {
        // An attribute the layout leaves unset falls back to style MultipleStatusView, then to the
        // default layout given below.
        val a = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusView, defStyleAttr, R.style.MultipleStatusView)
        layouts[LOADING] = a.getResourceId(R.styleable.MultipleStatusView_loadingView, R.layout.loading_view)
        layouts[EMPTY] = a.getResourceId(R.styleable.MultipleStatusView_emptyView, R.layout.empty_view)
        layouts[ERROR] = a.getResourceId(R.styleable.MultipleStatusView_errorView, R.layout.error_view)
        layouts[NO_NETWORK] = a.getResourceId(R.styleable.MultipleStatusView_noNetworkView, R.layout.no_network_view)
        a.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only children present at inflation are content. State views added later by show are
        // never in this list.
        for (i in 0 until childCount) contentViews += getChildAt(i)
    }

    fun setOnRetryClickListener(listener: OnClickListener?) {
        retryListener = listener
    }

    /**
     * -1 stands for content: all content visible, every state view GONE.
     */
    fun showContent() = show(-1)
    fun showLoading() = show(LOADING)
    fun showEmpty() = show(EMPTY)
    fun showError() = show(ERROR)
    fun showNoNetwork() = show(NO_NETWORK)

    private fun show(state: Int) {
        // A state view is inflated once, on its first show, and reused afterwards.
        if (state >= 0 && stateViews[state] == null) {
            val view = LayoutInflater.from(context).inflate(layouts[state], this, false)
            // The listener is read at click time, so a listener set after the view is shown still
            // works. Layouts without these ids get no retry.
            view.findViewById<View>(R.id.error_retry_view)?.setOnClickListener { retryListener?.onClick(it) }
            view.findViewById<View>(R.id.no_network_retry_view)?.setOnClickListener { retryListener?.onClick(it) }
            stateViews[state] = view
            // Added as the last child, so it is drawn above the content.
            addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        contentViews.forEach { it.visibility = if (state < 0) VISIBLE else GONE }
        stateViews.forEachIndexed { i, v -> v?.visibility = if (i == state) VISIBLE else GONE }
    }

    private companion object {
        const val LOADING = 0
        const val EMPTY = 1
        const val ERROR = 2
        const val NO_NETWORK = 3
    }
}
