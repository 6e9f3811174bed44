/*
 * Shows a one-to-one chat for the ChatBean passed in the arguments, loading its history in pages
 * and merging live updates into one message list. Three loaders (initial, older, newer) set
 * loadType and isLoading and send a request through RtosChatModel; the chatList observer then
 * merges the reply according to loadType and clears isLoading. Messages from ChatInsertedLiveData
 * are appended, and RefreshMessage events mark a message as sent, fetch newer messages or delete
 * one. After every change the timestamp/id anchors for the next page are recomputed from the whole
 * list. Read status is reported when other people's messages arrive and on resume.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelletra.baselib.model.ChatInsertedLiveData
import com.pelletra.baselib.model.RtosChatModel
import com.pelletra.baselib.netty.RefreshMessage
import com.pelletra.baselib.uitls.EmojiInputFilter
import com.pelletra.brtconversation.EmojiUtils
import com.pelletra.brtconversation.bean.ChatBean
import com.pelletra.brtconversation.model.BrtcChatModel
import com.pelletra.common.NettyManager
import com.pelletra.common.entity.generateUniqueId
import com.pelletra.common.utils.KVUtil
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuikit.timcommon.bean.RotsMessageBean
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.InputView
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageRecyclerView
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

open class RtosC2CChatFragment : BaseFragment() {
    private var baseView: View? = null
    private var titleBar: TitleBarLayout? = null
    protected var chatView: ChatView? = null
    private var presenter: C2CChatPresenter? = null
    var chatInfo: ChatBean? = null
        private set
    /**
     * Kept oldest-first and handed to the adapter as its dataSource, so every change here must be
     * followed by a matching notify call.
     */
    internal val chatRecordBean = mutableListOf<TUIMessageBean>()
    private val viewModel: RtosChatModel by lazy { RtosChatModel() }
    /**
     * Supplied by Koin's viewModel delegate, while viewModel above is created directly on first
     * use.
     */
    private val chatModel: BrtcChatModel by viewModel()
    private val readReportThrottler = ReadReportThrottler()

    // 分页与状态
    private val pageSize = 30
    /**
     * Set by each loader and cleared only after a chatList result has been applied, so load
     * requests are ignored until then.
     */
    private var isLoading = false
    private var hasMoreOld = true  // 是否还有更旧的数据
    /**
     * A maxTimestamp and maxId of zero mean there is no anchor, and loadMoreNew then does nothing.
     */
    private var maxId = 0L
    private var maxTimestamp = 0L

    /**
     * Long.MAX_VALUE means there is no anchor, and loadMoreOld then does nothing.
     */
    private var minTimestamp = Long.MAX_VALUE
    private var minId = Long.MAX_VALUE

    /**
     * Read when chatList emits, to decide whether the result replaces the list, is prepended or is
     * appended.
     */
    private var loadType = LoadType.INIT

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        baseView = inflater.inflate(R.layout.chat_fragment, container, false)
        // Without arguments or a ChatBean, the inflated layout is returned with no views set up,
        // no EventBus registration and no loading.
        val args = arguments ?: return baseView
        chatInfo = args.getSerializable("chatRotsInfo") as ChatBean?
        if (chatInfo == null) return baseView
        EventBus.getDefault().register(this)

        // initView must come before observer and getChatData, because the observers dereference
        // chatView with !!.
        initView()
        observer()
        Log.e("sendTextMessage", "RtosC2CChatFragment=========")

        getChatData()
        return baseView
    }

    private fun getChatData() {
        // If no userId is stored, nothing is requested and isLoading stays false.
        val userId = KVUtil.getString("userId") ?: return
        val id= chatInfo!!.friendId

        Log.e("sendTextMessage", "RtosC2CChatFragment=========threadId===="+ generateUniqueId(
            userId,
            id?:""
        ))

        loadType = LoadType.INIT
        isLoading = true
        // Resets the end-of-history flag so older paging can start again after a full reload.
        hasMoreOld = true  // ✅ 重置
        viewModel.getChatListLatest(userId, id?:"", pageSize)
    }


    private fun loadMoreOld() {
        if (isLoading) return
        if (!hasMoreOld) return  // ✅ 关键：已判定无更旧数据，直接阻断

        // Pages are requested before the oldest loaded message, so there must be at least one
        // message with a timestamp.
        if (minTimestamp == Long.MAX_VALUE) return // 没有锚点不做“before”

        val userId = KVUtil.getString("userId") ?: return
        loadType = LoadType.OLD
        isLoading = true
        val friendId = chatInfo?.friendId ?: ""
        viewModel.getChatListBefore(userId, friendId, minTimestamp, minId, pageSize)
    }

    private fun loadMoreNew() {
        if (isLoading) return
        if (maxTimestamp == 0L && maxId == 0L) return
        val userId = KVUtil.getString("userId") ?: return
        loadType = LoadType.NEW
        isLoading = true
        val friendId = chatInfo?.friendId ?: ""

        viewModel.getChatListAfter(userId, friendId, maxTimestamp, maxId, pageSize)
    }

    private fun observer() {
        ChatInsertedLiveData.get().observe(this) { data ->
            val friendId = chatInfo?.friendId ?: return@observe
            if (data.receiverID != friendId) return@observe
            // Skips a message whose id is already in the list, so it is not shown twice if a page
            // load already brought it in.
            if (chatRecordBean.any { it.chatRecordBean?.id == data.id }) return@observe

            val adapter = chatView!!.messageLayout.adapter as MessageAdapter
            val tui = RotsMessageBean().apply { chatRecordBean = data }

            val insertPos = chatRecordBean.size
            chatRecordBean.add(tui)
            adapter.dataSource = chatRecordBean
            adapter.notifyItemInserted(insertPos)

            updateAnchors(chatRecordBean)
            chatView!!.messageLayout.scrollToEnd()

            // A null messageIsFromMe counts as a message from the other side, so it also triggers
            // a read report.
            if (data.messageIsFromMe != true)  {
                reportReadStatus()
            }
            Log.e("sendTextMessage", "chatInserted =======success===")
        }

        viewModel.chatList.observe(this) { rawList ->
            lifecycleScope.launch {
                // INIT and OLD results are reversed before use and NEW results are kept in the
                // order received, so the list stays oldest-first with new items at the end.
                val listForPrepend = if (loadType == LoadType.NEW) rawList else rawList.asReversed()

                // Wrapping into RotsMessageBean happens off the main thread; the list and adapter
                // are changed only in the Main block below.
                val newBeans = withContext(Dispatchers.Default) {
                    listForPrepend.map { RotsMessageBean().apply { chatRecordBean = it } }
                }

                withContext(Dispatchers.Main) {
                    val adapter = chatView!!.messageLayout.adapter as MessageAdapter

                    when (loadType) {
                        LoadType.INIT -> {
                            chatRecordBean.clear()
                            chatRecordBean.addAll(newBeans)
                            adapter.dataSource = chatRecordBean
                            adapter.notifyDataSetChanged()
                        }

                        LoadType.OLD -> {
                            val existedIds = chatRecordBean.mapNotNull { it.chatRecordBean?.id }.toHashSet()
                            val filtered = newBeans.filter { it.chatRecordBean?.id?.let { id -> id !in existedIds } ?: true }

                            // A page with nothing new marks the history as finished, and isListEnd
                            // then reports the end to the RecyclerView.
                            if (filtered.isEmpty()) {
                                hasMoreOld = false
                            } else {
                                // Saves the first visible row and its top offset, so the view can
                                // be restored after items are inserted above it.
                                val lm = chatView!!.messageLayout.layoutManager as? LinearLayoutManager
                                val pos = lm?.findFirstVisibleItemPosition() ?: 0
                                val offset = lm?.findViewByPosition(pos)?.top ?: 0

                                chatRecordBean.addAll(0, filtered)
                                adapter.dataSource = chatRecordBean
                                adapter.notifyItemRangeInserted(0, filtered.size)

                                // Example: first visible position 2 with top -40 and 30 items
                                // prepended gives scrollToPositionWithOffset(32, -40), which keeps
                                // the same message in place.
                                lm?.scrollToPositionWithOffset(pos + filtered.size, offset)
                            }
                        }

                        LoadType.NEW -> {
                            val existedIds = chatRecordBean.mapNotNull { it.chatRecordBean?.id }.toHashSet()
                            val filtered = newBeans.filter { it.chatRecordBean?.id?.let { id -> id !in existedIds } ?: true }
                            if (filtered.isNotEmpty()) {
                                val start = chatRecordBean.size
                                chatRecordBean.addAll(filtered)
                                adapter.dataSource = chatRecordBean
                                adapter.notifyItemRangeInserted(start, filtered.size)
                            }
                        }
                    }
                    // Anchors are recomputed even when nothing was added, and isLoading is cleared
                    // after them, so the next request uses the new bounds.
                    updateAnchors(chatRecordBean)
                    isLoading = false
                    Log.e("sendTextMessage", "777777=========收到发送的数据了 + ${chatRecordBean.size}")

                }
            }
        }
    }

    private fun reportReadStatus() {
        val friendId = chatInfo?.friendId ?: return
        readReportThrottler.report {
            // Checked when the throttled action runs, not when it is queued, so a report is
            // skipped if the fragment has gone to the background in the meantime.
            if (!isAdded || !isVisible || !isResumed) return@report
            chatModel.readStatus(friendId)
        }
    }


    // 计算并更新分页锚点（只用 chatRecordBean 的时间字段）
    internal fun updateAnchors(list: List<TUIMessageBean>) {
        // Recomputes both bounds from scratch, using id to break ties in timestamp. Example:
        // (100,id 5), (100,id 3) and (200,id 9) give a minimum of 100/3 and a maximum of 200/9.
        // Items with no record or no timestamp are skipped, so a list without timestamps leaves
        // both loaders blocked.
        minTimestamp = Long.MAX_VALUE
        minId = Long.MAX_VALUE
        maxTimestamp = 0L
        maxId = 0L

        for (item in list) {
            val msg = item.chatRecordBean ?: continue
            val ts = msg.timestamp ?: continue
            val id = msg.id

            if (ts < minTimestamp || (ts == minTimestamp && id < minId)) {
                minTimestamp = ts
                minId = id
            }
            if (ts > maxTimestamp || (ts == maxTimestamp && id > maxId)) {
                maxTimestamp = ts
                maxId = id
            }
        }
        if (minTimestamp == Long.MAX_VALUE) {
            minTimestamp = Long.MAX_VALUE
            minId = Long.MAX_VALUE
        }
    }

    protected fun initView() {
        NettyManager.checkNettyState()
        chatView = baseView!!.findViewById(R.id.chat_layout)
        chatView!!.initDefault1(this)
        titleBar = chatView!!.titleBar
        presenter = C2CChatPresenter()
        chatView!!.setPresenter(presenter)
        // The presenter is attached to the chat view before the typing listener is set on it.
        presenter!!.setTypingListener(chatView!!.mTypingListener)
        chatView!!.setChatBean(chatInfo)
        disableEmojiAndFaceInput()

        // Hides the soft keyboard before the activity finishes.
        titleBar!!.setOnLeftClickListener {
            val imm =
                context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(chatView!!.windowToken, 0)
            activity!!.finish()
        }

        chatView!!.setForwardSelectActivityListener { selectType, forwardMode -> }

        chatView!!.messageLayout.setLoadMoreMessageHandler(object :
            MessageRecyclerView.OnLoadMoreHandler {
            override fun loadMore(type: Int) {
                when (type) {
                    // Type 0 means the user scrolled toward older messages and type 1 toward newer
                    // ones; other values are ignored.
                    0 -> loadMoreOld()
                    1 -> loadMoreNew()
                }
            }

            // Ignores the position and only reports whether older history has run out.
            override fun isListEnd(position: Int): Boolean = !hasMoreOld
            override fun displayBackToLastMessage(display: Boolean) {}
            override fun loadMessageFinish() {}
            override fun displayBackToNewMessage(display: Boolean, messageId: String, count: Int) {}
            override fun hideBackToAtMessage() {}
            override fun scrollMessageFinish() {}

        })

        chatView!!.messageLayout.setOnItemClickListener(object : OnItemClickListener {
            override fun onMessageClick(view: View, position: Int, bean: TUIMessageBean) {}
            override fun onUserIconClick(view: View, position: Int, bean: TUIMessageBean?) {
                if (bean==null) return
                // Only a tap on the avatar of one's own message opens InfoActivity.
                if (bean.chatRecordBean?.messageIsFromMe == true) {
                    TUICore.startActivity("InfoActivity", null)
                }
            }
            override fun onMessageLongClick(view: View, position: Int, bean: TUIMessageBean) {
                chatView!!.messageLayout.showItemPopMenu(position, bean, view)
            }
            override fun onTextSelected(view: View, position: Int, bean: TUIMessageBean) {}
            override fun onMessageReadStatusClick(view: View, messageBean: TUIMessageBean) {}
            override fun onReEditRevokeMessage(view: View, position: Int, messageInfo: TUIMessageBean) {}
        })

        chatView!!.inputLayout.setOnInputViewListener(object : InputView.OnInputViewListener {
            override fun onStartGroupMemberSelectActivity() {}
            override fun onUpdateChatBackground() {}

        })
    }

    /**
     * Turns off the emoji and custom-face panels and adds RtosEmojiInputFilter to the text field,
     * keeping the filters it already has.
     */
    private fun disableEmojiAndFaceInput() {
        val inputLayout = chatView?.inputLayout ?: return
        inputLayout.disableEmojiInput(true)
        inputLayout.disableShowCustomFace(true)

        val inputText = inputLayout.inputText ?: return
        val currentFilters = inputText.filters ?: emptyArray()
        val alreadyAdded = currentFilters.any { it is RtosEmojiInputFilter }
        // Stops a second copy of the filter from being added if this runs again on the same field.
        if (alreadyAdded) return

        inputText.filters = currentFilters + RtosEmojiInputFilter()
    }

    override fun onPause() {
        super.onPause()
        chatView?.let {
            // Saves the unsent input as a draft and stops any audio playing when the screen loses
            // focus.
            it.inputLayout?.setDraft()
        }
        AudioPlayer.getInstance().stopPlay()
    }

    override fun onResume() {
        super.onResume()
        reportReadStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        readReportThrottler.clear()
        chatView?.exitChat()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        // Events are dropped while the fragment is hidden or when their threadId is not the
        // current friendId.
        if (msg is RefreshMessage) {
            val adapter = chatView?.messageLayout?.adapter as? MessageAdapter ?: return

            val currentChatId: String ? = chatInfo?.friendId
            if (!isVisible) return
            if (currentChatId .isNullOrEmpty()) return
            if (msg.threadId != currentChatId) return

            when (msg.type) {
                // Type 0: if the id matches a loaded message, that row is marked as sent
                // (msgSendState 1) and redrawn. Otherwise an empty list is fully reloaded and a
                // non-empty one fetches newer messages.
                0 -> {
                    if (msg.id != null) {
                        val idx = adapter.dataSource.indexOfFirst { it.chatRecordBean?.id == msg.id }
                        if (idx >= 0) {
                            adapter.dataSource[idx].chatRecordBean?.msgSendState = 1
                            adapter.notifyItemChanged(idx)
                            Log.e("sendTextMessage", "update===success============")
                            return
                        }
                    }
                    if (chatRecordBean.isEmpty()) {
                        getChatData()
                        Log.e("sendTextMessage", "update===getChatData============")
                    } else {
                        // loadType is left alone while a request is in flight, so that request's
                        // result is still merged the way it was asked for.
                        if (!isLoading) loadType = LoadType.NEW
                        loadMoreNew()
                        Log.e("sendTextMessage", "update===loadMoreNew============")
                    }
                }
                // Type 1 passes the message id to the view model for deletion.
                1 -> msg.id?.let { id ->
                    viewModel.del(id)
                }
            }
        }
    }

    /**
     * Blocks any insertion containing an emoji package, and hands all other text to
     * EmojiInputFilter.
     */
    private class RtosEmojiInputFilter : InputFilter {
        private val emojiInputFilter = EmojiInputFilter()
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Deletions (an empty source range) are accepted unchanged, because returning null
            // keeps the edit.
            if (start >= end) return null
            val input = source.subSequence(start, end).toString()
            // Returning an empty string drops the whole inserted chunk, not just the emoji part.
            if (EmojiUtils.containsEmojiPackage(input)) return ""
            return emojiInputFilter.filter(source, start, end, dest, dstart, dend)
        }
    }
}
