/*
 * A search title bar that inflates its own layout and wires a back button, a clear button, search
 * and cancel buttons and an input field, forwarding user actions to an ITitleBarCallback. Each
 * text change is handled twice: a plain TextWatcher synchronously updates the clear button, search
 * button and suggestion popup, while a debounced flow asks DialViewModel for suggestions and
 * passes them to SearchSuggestWord. The back button asks IBackCallback first and finishes the
 * activity only if the callback does not intercept. The constructor must inflate and bind the
 * views before attaching listeners, because the views are lateinit.
 */
package com.pelletra.watch_dial.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.SearchTarget
import com.pelletra.watch_dial.viewmodel.DialViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

open class SearchTitleBarView : ConstraintLayout, View.OnClickListener {
    private lateinit var mBackBtn: View
    private lateinit var mInputEdt: EditText
    private lateinit var mClearBtn: ImageView
    private lateinit var tvSearch: TextView
    private lateinit var tvSearchCancel: TextView
    private var mRightContainerView: ConstraintLayout? = null
    private var mTitleBarCallback: ITitleBarCallback? = null
    private var mBackCallback: IBackCallback? = null
    /**
     * Runs on every edit with no delay, so button and popup state follow the text immediately,
     * unlike the debounced suggestion request.
     */
    private val mInputTextChangeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            textChangeOtherLayoutStatue(s)
        }
        override fun afterTextChanged(s: Editable) {}
    }
    private var mSuggestWordHandler: SearchSuggestWord? = null
    /**
     * The lazy getter casts context to AppCompatActivity and fails for other contexts. Its only
     * use is inside the flow built after that type is checked. The ViewModel is scoped to the
     * activity, so it is shared with other views in the same activity.
     */
    private val viewModel : DialViewModel by lazy { ViewModelProvider(context as AppCompatActivity)[DialViewModel::class.java] }

    /**
     * 控制输入框光标显示；光标可见且有输入内容时显示清除按钮
     */
    var isInputEdtCursorVisible = false
        set(cursorVisible) {
            // The clear button shows only when the cursor is visible and the untrimmed text is
            // non-empty. For example, "  " with a visible cursor shows it, although the trimmed
            // check in the text watcher would hide it.
            field = cursorVisible
            mInputEdt.isCursorVisible = isInputEdtCursorVisible

            var result = false

            if (cursorVisible && mInputEdt.text.toString().isNotEmpty()) {
                result = true
            }

            mClearBtn.visibility = if (result) View.VISIBLE else View.GONE
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Keep this order: the views must exist before initView binds them, and the suggestion
        // handler must exist before listeners can reach it.
        inflate(context, R.layout.item_view_search_title_bar, this)
        initView()
        initObjects(context)
        setViewListeners()
    }

    /**
     * mRightContainerView stays nullable, so a layout without that id still works;
     * RightStatue.setVisible skips null views.
     */
    protected fun initView() {
        mBackBtn = findViewById(R.id.back_btn)
        mInputEdt = findViewById(R.id.input_edt)
        mClearBtn = findViewById(R.id.clear_input_iv)
        tvSearch = findViewById(R.id.tv_search)
        tvSearchCancel = findViewById(R.id.tv_search_cancel)
        mRightContainerView = findViewById(R.id.search_share_fl)
    }

    private fun initObjects(context: Context) {
        // Runs after property initializers, so mSuggestCallback is already built when it is
        // registered here.
        mSuggestWordHandler = SearchSuggestWord(context)
        mSuggestWordHandler?.setSuggestCallback(mSuggestCallback)
    }

    private fun setViewListeners() {
        mBackBtn.setOnClickListener(this)
        mClearBtn.setOnClickListener(this)

        setInputEdtListener()
        tvSearch.setOnClickListener(this)
        tvSearchCancel.setOnClickListener(this)
    }

    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    @SuppressLint("ClickableViewAccessibility")
    private fun setInputEdtListener() {
        mInputEdt.addTextChangedListener(mInputTextChangeWatcher)
        val activity = context
        // The touch listener, the key listener and the suggestion flow are attached only for an
        // AppCompatActivity context. Otherwise only the synchronous watcher runs.
        if (activity is AppCompatActivity) {
            // The flow waits 300 ms after the last edit and drops blank text. Typing "a" then "ab"
            // within 300 ms queries only "ab". flatMapLatest cancels an unfinished request when
            // newer text arrives. Collection ends with the activity lifecycle, and that
            // cancellation removes the watcher through awaitClose.
            mInputEdt.textChanges()
                .debounce(300)
                .filter { it.toString().trim().isNotEmpty() }
                .flatMapLatest { viewModel.getSearchSuggest(it.toString().trim()) }
                .onEach { mSuggestWordHandler?.setSuggestData(it) }
                .launchIn(activity.lifecycleScope)
            // Returns false so the EditText still handles the touch itself for focus and cursor
            // placement.
            mInputEdt.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    inputEdtEventChange(EditTextEventType.TOUCH_DOWN)
                }
                false
            }
            // The key-down of Enter is consumed so the field does not handle it. Every other key,
            // and the Enter release, falls through.
            mInputEdt.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    inputEdtEventChange(EditTextEventType.ENTER)
                    return@setOnKeyListener true
                }
                false
            }
        }
    }

    // 将输入框文本变化转换为 Flow
    private fun EditText.textChanges(): Flow<Editable> = callbackFlow {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                trySend(s)
            }
        }
        addTextChangedListener(watcher)
        awaitClose { removeTextChangedListener(watcher) }
    }

    fun setTitleBarCallback(onTitleBarCallback: ITitleBarCallback?) {
        mTitleBarCallback = onTitleBarCallback
    }

    fun setBackCallback(onBackCallback: IBackCallback?) {
        mBackCallback = onBackCallback
    }

    /**
     * The trim drops every character at or below a space, so control characters go as well as
     * blanks.
     */
    val inputText: String
        get() = mInputEdt.text.toString().trim { it <= ' ' }

    /**
     * A null input becomes "". setText fires both text watchers, like typing does.
     */
    fun setInputText(inputText: String?) {
        val mText = if (TextUtils.isEmpty(inputText)) "" else inputText
        mInputEdt.setText(mText)
    }

    /**
     * Any exception from the input method service is swallowed. Hiding is skipped while the field
     * has no window token, that is, before it is attached.
     */
    fun showAndHideInputKeyboard(isShow: Boolean) {
        try {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (isShow) {
                imm.showSoftInput(mInputEdt, 0)
            } else {
                if (mInputEdt.windowToken != null) {
                    imm.hideSoftInputFromWindow(
                        mInputEdt.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * A null status changes nothing. Views are passed as container, search, cancel, matching the
     * order of RightStatue's list.
     */
    fun setRightContainerButtonStatue(rightStatue: RightStatue?) {
        rightStatue?.setVisible(mRightContainerView, tvSearch, tvSearchCancel)
    }

    fun showOrHideSuggestView(isShow: Boolean) {
        if (mSuggestWordHandler != null) {
            if (isShow) {
                mSuggestWordHandler!!.showSuggest(this)
            } else {
                mSuggestWordHandler!!.hideSuggest()
            }
        }
    }

    val isShowSuggest: Boolean
        get() = if (mSuggestWordHandler != null) mSuggestWordHandler!!.isShowSuggest else false

    /**
     * The event is not inspected; the keyboard is hidden for any call.
     */
    fun hideKeyboardOnTouchOutSide(ev: MotionEvent?) {
        showAndHideInputKeyboard(false)
    }

    /**
     * Puts the cursor at the length of the trimmed text, or at 0 when the trimmed text is empty.
     */
    fun obtainCursorInputEdt() {
        showAndHideInputKeyboard(true)
        mInputEdt.performClick()
        val text = inputText
        if (!TextUtils.isEmpty(text)) {
            mInputEdt.setSelection(text.length)
        } else {
            mInputEdt.setSelection(0)
        }
    }

    /**
     * Views are told apart by identity, because this one listener is shared by all clickable
     * children.
     */
    override fun onClick(v: View) {
        if (v === mBackBtn) {
            var intercepted = false

            if (mBackCallback != null) {
                intercepted = mBackCallback!!.onBack()
            }

            if (!intercepted) {
                backClickHandle()
            }
        } else if (v === mClearBtn) {
            clearInputClickHandle()
        } else if (v === mInputEdt) {
            inputEdtEventChange(EditTextEventType.CLICK)
        } else if (v === tvSearch) {
            rightClickChange(v, RightStatue.SEARCH)
        } else if (v === tvSearchCancel) {
            rightClickChange(v, RightStatue.CANCEL)
        }
    }

    private fun rightClickChange(targetView: View, buttonType: RightStatue) {
        if (mTitleBarCallback != null) {
            mTitleBarCallback!!.onRightClickChange(targetView, buttonType)
        }
    }

    private fun inputEdtEventChange(eventType: EditTextEventType) {
        if (mTitleBarCallback != null) {
            mTitleBarCallback!!.onInputEdtEventChange(eventType)
        }
    }

    /**
     * Hides the keyboard before finishing. Nothing happens if the context is not an Activity.
     */
    private fun backClickHandle() {
        val context = context
        if (context != null && context is Activity) {
            showAndHideInputKeyboard(false)
            val activity = context
            activity.finish()
        }
    }

    /**
     * Clearing fires the watcher, which hides the clear button and the suggestions and reports the
     * empty text through onInputTextChange.
     */
    private fun clearInputClickHandle() {
        mInputEdt.setText("")
    }

    /**
     * Example for "a": search is enabled, clear is shown, and suggestions are shown if the search
     * button is visible. Example for "": search is disabled, clear and suggestions are hidden, and
     * the callback gets the empty text.
     */
    private fun textChangeOtherLayoutStatue(s: CharSequence) {
        setSearchBtnStatue()
        if (mInputEdt.text.toString().trim { it <= ' ' }.isNotEmpty()) {
            mClearBtn.visibility = View.VISIBLE
        } else {
            if (mSuggestWordHandler != null) {
                mSuggestWordHandler?.hideSuggest()
            }
            mClearBtn.visibility = GONE
        }
        if (TextUtils.isEmpty(s)) {
            if (mTitleBarCallback != null) {
                mTitleBarCallback?.onInputTextChange(s, isSearchBtnVisible)
            }
        } else {
            if (isSearchBtnVisible) {
                if (mSuggestWordHandler != null) {
                    mSuggestWordHandler?.showSuggest(this)
                }
            }
        }
    }

    /**
     * Checks the untrimmed text, so whitespace alone enables the search button.
     */
    private fun setSearchBtnStatue() {
        val inputText = mInputEdt.text.toString()
        tvSearch.isEnabled = !TextUtils.isEmpty(inputText)
    }

    val isSearchBtnVisible: Boolean
        get() = tvSearch.visibility == VISIBLE

    /**
     * Links the suggestion handler back to this view. getWordChange relies on mSuggestWordHandler
     * being set in initObjects before any suggestion is shown.
     */
    private val mSuggestCallback: SearchSuggestWord.ISuggestCallback = object : SearchSuggestWord.ISuggestCallback {
        override fun onWordClick(target: SearchTarget) {
            if (mTitleBarCallback != null) {
                mTitleBarCallback!!.onSuggestClick(target)
            }
        }

        override fun onHideKeyBoard() {
            showAndHideInputKeyboard(false)
        }

        override fun getWordChange(content: String): CharSequence {
            return mSuggestWordHandler!!.getTextHighlight(
                mInputEdt,
                content ?: ""
            )
        }

        override fun onRequestResult() {
            mTitleBarCallback?.onSuggestSuccess()
        }
    }

    /**
     * Returning true means the back press was handled, so the default keyboard-hide and finish are
     * skipped.
     */
    interface IBackCallback {

        fun onBack(): Boolean
    }

    interface ITitleBarCallback {
        fun onInputTextChange(inputText: CharSequence?, isSearchBtnVisible: Boolean)

        fun onSuggestClick(target: SearchTarget?)

        fun onSuggestSuccess()

        fun onRightClickChange(targetView: View?, buttonType: RightStatue?)

        fun onInputEdtEventChange(eventType: EditTextEventType?)
    }

    /**
     * Each constant converts its three flags into View visibility values, in the order container,
     * search button, cancel button.
     */
    enum class RightStatue(
        containerVisible: Boolean,
        searchVisible: Boolean,
        searchCancelVisible: Boolean
    ) {
        NONE(false, false, false),
        SEARCH(true, true, false),
        CANCEL(true, false, true);

        var mVisibleStatueList: MutableList<Int>? = null

        /**
         * The list is always null when init runs, so each constant gets a new list.
         */
        init {
            if (mVisibleStatueList == null) {
                mVisibleStatueList = ArrayList<Int>(5)
            } else {
                mVisibleStatueList!!.clear()
            }

            //添加容器初始状态
            mVisibleStatueList!!.add(if (containerVisible) View.VISIBLE else View.GONE)

            //添加搜索按钮初始状态
            mVisibleStatueList!!.add(if (searchVisible) View.VISIBLE else View.GONE)

              // 添加取消按钮初始状态
            mVisibleStatueList!!.add(if (searchCancelVisible) View.VISIBLE else View.GONE)
        }

        /**
         * Views are matched to statuses by position. SEARCH gives VISIBLE, VISIBLE, GONE. Passing
         * more views than the three stored statuses changes nothing.
         */
        fun setVisible(vararg targetViews: View?) {
            val statueLength = targetViews.size
            if (statueLength <= mVisibleStatueList!!.size) {
                for (i in 0 until statueLength) {
                    val targetView = targetViews[i]
                    targetView?.visibility = mVisibleStatueList!![i]
                }
            }
        }

    }

    /**
     * TOUCH_DOWN comes from the touch listener, ENTER from the key listener, and CLICK from
     * onClick.
     */
    enum class EditTextEventType {
        TOUCH_DOWN, CLICK, ENTER
    }
}
