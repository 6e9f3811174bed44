/*
 * Shows one group conversation, reading a ChatBean from the fragment arguments and using its group
 * as the chat. Rows live in chatRecordBean, which is handed to the ChatView's MessageAdapter after
 * every change. getChatData, loadMoreOld and loadMoreNew each set loadType and isLoading before
 * asking RtosChatModel for a page. The one groupChatList observer then merges the reply according
 * to loadType, recomputes the paging anchors with updateAnchors and clears isLoading. Live rows
 * come from GroupChatInsertedLiveData and EventBus RefreshMessage events, while BrtcChatModel's
 * group detail and the member-management result both set the chat background.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import com.pelletra.common.utils.KVUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuikit.timcommon.bean.RotsMessageBean
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Open fragment for a group chat; the chat is built in onCreateView, and each observer and
 * listener hangs off the ChatView created in initView.
 */
open class RtosC2CChatGroupFragment : com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment() {

    /**
     * Assigned only in initView; the observers and click listeners dereference it with !!, so they
     * rely on initView having run first.
     */
    protected var chatView: com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView? = null

    private var titleBar: com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout? = null
    /**
     * Set once from the "chatRotsInfo" argument; when it is null, onCreateView returns the bare
     * layout with no views wired, no observers and no EventBus registration.
     */
    var chatInfo: com.pelletra.brtconversation.bean.GroupFriendsBean? = null
        private set

    // 列表数据
    internal val chatRecordBean: MutableList<com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean> = ArrayList()

    /**
     * A plain lazily built instance, while chatModel below comes from Koin's viewModel() delegate.
     */
    private val viewModel: com.pelletra.baselib.model.RtosChatModel by lazy { com.pelletra.baselib.model.RtosChatModel() }
    private val chatModel: com.pelletra.brtconversation.model.BrtcChatModel by viewModel()

    private var mChatBackgroundUrl: String? = null
    private var mChatBackgroundThumbnailUrl: String? = null
    private val readReportThrottler = ReadReportThrottler()
    /**
     * Started by the title bar's right icon; only RESULT_OK is handled, and a result without data
     * triggers a fresh latest-page load instead.
     */
    private val openBLauncher: androidx.activity.result.ActivityResultLauncher<Intent> =
        registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()) { result: androidx.activity.result.ActivityResult? ->
            if (result == null) return@registerForActivityResult
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    // 结果 Intent 中携带缩略图与原图的 URL
                    mChatBackgroundThumbnailUrl = data.getStringExtra("thumbnailUri")
                    mChatBackgroundUrl = data.getStringExtra("imageUri")
                    // When the extras are absent the thumbnail is null, and setChatViewBackground
                    // returns without changing anything.
                    setChatViewBackground()
                } else {
                    // 没有结果数据时重新拉取
                    getChatData()
                }
            }
        }

    // 主视图
    private var baseView: View? = null

    // 每页请求数量
    private val pageSize = 30

    // 是否还有更多旧消息
    internal var hasMoreOld = true

    // 分页锚点 - 用于加载历史消息（更早的消息）
    private var minTimestamp = Long.MAX_VALUE
    /**
     * Lower anchor for loading older pages; the pair stays at Long.MAX_VALUE while no row has a
     * timestamp, and loadMoreOld refuses to run in that state.
     */
    private var minId = Long.MAX_VALUE

    // 分页锚点 - 用于加载新消息（更晚的消息）
    private var maxTimestamp = 0L
    /**
     * Upper anchor for loading newer pages; the pair stays at 0 while no row has a timestamp, and
     * loadMoreNew refuses to run in that state.
     */
    private var maxId = 0L

    /**
     * Read by the groupChatList observer when the reply arrives, so it must still describe the
     * request in flight; isLoading keeps a second request from overwriting it.
     */
    internal var loadType = LoadType.INIT

    // 是否正在加载中，避免重复请求
    internal var isLoading = false
    private var presenter: com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter? = null
    /**
     * Order matters: initView must run before observer(), whose callbacks use chatView!!, and both
     * must run before getChatData so the first page has somewhere to go.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        baseView = inflater.inflate(com.tencent.qcloud.tuikit.tuichat.R.layout.chat_fragment, container, false)
        // Without arguments the inflated layout is returned unwired.
        val arguments = arguments ?: return baseView
        val baseData: com.pelletra.brtconversation.bean.ChatBean? =
            arguments.getSerializable("chatRotsInfo") as? com.pelletra.brtconversation.bean.ChatBean
        // 只创建群聊
        chatInfo = baseData?.groupFriendsBean
        if (chatInfo == null) {
            return baseView
        }
        com.pelletra.common.NettyManager.checkNettyState()
        chatModel.messageFriendDetail(chatInfo!!.groupId ?: "")
        EventBus.getDefault().register(this)
        initView()
        observer()
        android.util.Log.e("sendTextGroupMessage", "RtosC2CChatGroupFragment=========")
        getChatData()
        return baseView
    }

    /**
     * Needs chatInfo to be non-null because of the !! uses; when no userId is stored, nothing is
     * requested and isLoading stays false. threadId is only logged.
     */
    private fun getChatData() {
        val userId = KVUtil.getString("userId")
        if (userId != null) {
            val threadId =
                com.pelletra.common.entity.generateUniqueId(userId, chatInfo!!.groupId ?: "")
            android.util.Log.e(
                "sendTextGroupMessage",
                "RtosC2CChatGroupFragment=========threadId====$threadId"
            )
            loadType = LoadType.INIT
            isLoading = true
            viewModel.getGroupChatListLatest(userId, chatInfo!!.groupId ?: "", pageSize)
        }
    }

    /**
     * 加载更多旧消息（向上滚动时触发）
     */
    private fun loadMoreOld() {
        // Skips the request while a request is running, after an OLD page brought nothing new, or
        // before any timestamped row has set the lower anchor.
        if (isLoading || !hasMoreOld || minTimestamp == Long.MAX_VALUE) return
        val userId = KVUtil.getString("userId") ?: return
        loadType = LoadType.OLD
        isLoading = true
        viewModel.getGroupChatListBefore(
            userId,
            chatInfo?.groupId ?: "",
            minTimestamp,
            minId,
            pageSize
        )
    }

    /**
     * 加载新消息（下拉刷新时触发）
     */
    private fun loadMoreNew() {
        // Skips the request while loading, or while the upper anchor still holds its 0/0 empty
        // value.
        if (isLoading || (maxTimestamp == 0L && maxId == 0L)) return
        val userId = KVUtil.getString("userId") ?: return
        loadType = LoadType.NEW
        isLoading = true
        viewModel.getGroupChatListAfter(
            userId,
            chatInfo?.groupId ?: "",
            maxTimestamp,
            maxId,
            pageSize
        )
    }

    /**
     * 消息回调对接
     */
    private fun observer() {
        // Live insert path: rows for other groups are ignored, and the observer also returns when
        // chatInfo is null. A row whose id is already listed is dropped; otherwise it is appended,
        // the anchors are rebuilt and the list scrolls to the end.
        com.pelletra.baselib.model.GroupChatInsertedLiveData.get()
            .observe(this) { rRtosChatRecordBean ->
                if (rRtosChatRecordBean.receiverID != (chatInfo?.groupId ?: return@observe)) return@observe
                // 防重：若消息ID已在列表中则忽略
                if (chatRecordBean.any { it.chatRecordBean?.id == rRtosChatRecordBean.id }) return@observe
                val adapter =
                    chatView!!.messageLayout.adapter as com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter
                val rRotsInfo = RotsMessageBean()
                rRotsInfo.chatRecordBean = rRtosChatRecordBean.toChatRecordBeanReflection()
                rRotsInfo.chatGroup = true
                val position = chatRecordBean.size
                chatRecordBean.add(rRotsInfo)
                adapter.setDataSource(chatRecordBean)
                adapter.notifyItemInserted(position)
                updateAnchors(chatRecordBean)
                chatView!!.messageLayout.scrollToEnd()
                // A null messageIsFromMe also counts as someone else's message, so it also
                // triggers a read report.
                if (rRtosChatRecordBean.messageIsFromMe != true) {
                    reportReadStatus()
                }
            }

        // Converting rows runs on Dispatchers.Default and merging runs on Main, so chatRecordBean
        // and the adapter are only touched on the main thread.
        viewModel.groupChatList.observe(this) { rRtosChatRecordBeans ->
            // 在后台线程完成数据转换，在主线程合并到列表
            lifecycleScope.launch {
                val incoming = if (loadType == LoadType.NEW) {
                    rRtosChatRecordBeans
                } else {
                    // INIT/OLD 的结果反转顺序后再使用
                    rRtosChatRecordBeans.asReversed()
                }
                val mappedChat = withContext(Dispatchers.Default) {
                    incoming.map { r ->
                        RotsMessageBean().apply {
                            chatRecordBean = r.toChatRecordBeanReflection()
                            chatGroup = true
                        }
                    }
                }

                // 合并到现有列表
                withContext(Dispatchers.Main) {
                    val adapter =
                        chatView!!.messageLayout.adapter as com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter
                    when (loadType) {
                        LoadType.INIT -> {
                            // INIT replaces the whole list, so the rows shown before are
                            // discarded.
                            chatRecordBean.clear()
                            chatRecordBean.addAll(mappedChat)
                            adapter.setDataSource(chatRecordBean)
                            adapter.notifyDataSetChanged()
                        }

                        LoadType.OLD -> {
                            // 向上插入
                            // 先做去重：只插入不存在的ID
                            val exist =
                                chatRecordBean.mapNotNull { it.chatRecordBean?.id }.toHashSet()
                            // Example: listed ids {5,6,7} and a page with {3,4,5} insert only 3
                            // and 4.
                            val filtered = mappedChat.filter { it.chatRecordBean?.id !in exist }
                            if (filtered.isEmpty()) {
                                // A page that adds no new ids, empty ones included, ends older
                                // paging; isListEnd then reports the end and loadMoreOld stops
                                // asking.
                                hasMoreOld = false
                                // 不移动滚动位置
                            } else {
                                // 保持滚动位置：插入前记录偏移，插入后滚回相对位置
                                val lm =
                                    chatView!!.messageLayout.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager
                                // Keeps the visible row in place: if row 4 is first with its top
                                // at -20 and 30 rows are inserted, the list is scrolled to row 34
                                // at offset -20.
                                val firstVisible = lm?.findFirstVisibleItemPosition() ?: 0
                                val v = lm?.findViewByPosition(firstVisible)
                                val offset = v?.top ?: 0
                                chatRecordBean.addAll(0, filtered)
                                adapter.setDataSource(chatRecordBean)
                                adapter.notifyItemRangeInserted(0, filtered.size)
                                val newFirst = firstVisible + filtered.size
                                lm?.scrollToPositionWithOffset(newFirst, offset)
                            }
                        }

                        LoadType.NEW -> {
                            // 向后追加
                            // 去重逻辑：只保留不存在的数据
                            val exist =
                                chatRecordBean.mapNotNull { it.chatRecordBean?.id }.toHashSet()
                            // Same id filter as OLD; an empty result changes nothing here, and
                            // there is no matching flag for newer pages.
                            val filtered = mappedChat.filter { it.chatRecordBean?.id !in exist }
                            if (filtered.isNotEmpty()) {
                                val start = chatRecordBean.size
                                chatRecordBean.addAll(filtered)
                                adapter.setDataSource(chatRecordBean)
                                adapter.notifyItemRangeInserted(start, filtered.size)
                            }
                        }

                        else -> {}
                    }

                    // isLoading is cleared only here, so every later page request waits until
                    // groupChatList emits again.
                    updateAnchors(chatRecordBean)
                    isLoading = false
                    android.util.Log.e(
                        "sendTextGroupMessage",
                        "777777=========收到发送的数据了 + ${chatRecordBean.size}"
                    )
                }
            }
        }

        // Takes the chatBg of the member whose userId matches the stored userId as the thumbnail,
        // then derives the full-size URL from it.
        chatModel.groupMessageDetail.observe(this, object :
            com.pelletra.baselib.BaseStateObserver<com.pelletra.brtconversation.bean.GroupFriendsBean>() {
            override fun getRespSuccess(rGroupFriendsBean: com.pelletra.brtconversation.bean.GroupFriendsBean) {
                // 设置背景
                val userId = com.pelletra.common.utils.KVUtil.getString("userId")
                val thumb =
                    rGroupFriendsBean.memberList?.find { it.userId == userId }?.chatBg
                mChatBackgroundThumbnailUrl = thumb
                // 计算原图 URL（优先使用 _full 版本）
                mChatBackgroundUrl = resolveFullSizeUrl(thumb)
                setChatViewBackground()
            }
        })
    }

    /**
     * Returns when there is no group; the fragment state is checked again when the throttled
     * callback actually runs, so a report queued before a pause is skipped.
     */
    private fun reportReadStatus() {
        val groupId = chatInfo?.groupId ?: return
        readReportThrottler.report {
            if (!isAdded || !isVisible || !isResumed) return@report
            chatModel.readGroupStatus(groupId)
        }
    }

    /**
     * 更新分页锚点 - 遍历当前列表，找出最小和最大的时间戳+ID
     */
    internal fun updateAnchors(list: List<com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean>) {
        // Rebuilds both anchors from scratch by scanning the whole list, ordering by timestamp and
        // then id. Example: (100,7), (100,3), (90,9) give a minimum of (90,9) and a maximum of
        // (100,7). Rows without a chatRecordBean or timestamp are skipped.
        minTimestamp = Long.MAX_VALUE
        minId = Long.MAX_VALUE
        maxTimestamp = 0L
        maxId = 0L

        list.forEach { messageBean ->
            val chatRecord = messageBean.chatRecordBean ?: return@forEach
            val timestamp = chatRecord.timestamp ?: return@forEach
            val id = chatRecord.id
            // 更新最小锚点
            if (timestamp < minTimestamp || (timestamp == minTimestamp && id < minId)) {
                minTimestamp = timestamp
                minId = id
            }
            // 更新最大锚点
            if (timestamp > maxTimestamp || (timestamp == maxTimestamp && id > maxId)) {
                maxTimestamp = timestamp
                maxId = id
            }
        }
        // 如果没有数据，重置为初始值
        if (minTimestamp == Long.MAX_VALUE) {
            minTimestamp = Long.MAX_VALUE
            minId = Long.MAX_VALUE
        }
    }

    /**
     * Wires the chat view, presenter, title bar, paging handler and item and input listeners; it
     * expects baseView to be inflated and is called from onCreateView after chatInfo is set.
     */
    protected fun initView() {
        chatView = baseView!!.findViewById<View>(com.tencent.qcloud.tuikit.tuichat.R.id.chat_layout) as com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView
        chatView!!.initDefault2(this)
        titleBar = chatView!!.titleBar

        // When chatInfo is null, a null bean is passed on to setChatGroupBean.
        val rotsInfo = chatInfo?.let { com.pelletra.brtconversation.bean.ChatBean.createWithFriendsBean(it) }
        presenter = com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter()
        chatView!!.setPresenter(presenter!!)
        presenter!!.setTypingListener(chatView!!.mTypingListener)
        chatView!!.setChatGroupBean(rotsInfo, false)
        // The keyboard is hidden before finish so it does not stay up over the previous screen.
        titleBar!!.setOnLeftClickListener {
            // 收起键盘
            val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(chatView!!.windowToken, 0)
            requireActivity().finish()
        }
        titleBar!!.setRightIcon(com.tencent.qcloud.tuikit.tuichat.R.drawable.group_right)
        // Passes the current background thumbnail to the member screen; its result comes back
        // through openBLauncher.
        titleBar!!.setOnRightClickListener {
            val activity = activity ?: return@setOnRightClickListener
            val groupId = chatInfo?.groupId ?: ""
            val type = chatInfo?.groupSystem ?: ""
            com.pelletra.brtconversation.ui.activity.GroupMemberManageActivity.startActivity(
                openBLauncher,
                activity,
                groupId,
                type,
                mChatBackgroundThumbnailUrl
            )
        }

        chatView!!.setForwardSelectActivityListener { _, _ -> }
        chatView!!.messageLayout.setLoadMoreMessageHandler(object :
            com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageRecyclerView.OnLoadMoreHandler {
            // Any other type value is ignored.
            override fun loadMore(type: Int) {
                // 0：加载更早的消息，1：加载更新的消息
                when (type) {
                    0 -> loadMoreOld()
                    1 -> loadMoreNew()
                }
            }

            override fun loadMessageFinish() {
            }

            override fun scrollMessageFinish() {}
            // Ignores position; only hasMoreOld decides whether the top is the end.
            override fun isListEnd(position: Int): Boolean {
                // 到达顶端后如果不再有旧消息则不再滚动加载
                return !hasMoreOld
            }

            override fun displayBackToLastMessage(display: Boolean) {}
            override fun displayBackToNewMessage(display: Boolean, messageID: String, count: Int) {
            }

            override fun hideBackToAtMessage() {}
        })
        chatView!!.messageLayout.setOnItemClickListener(object :
            com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener {
            override fun onMessageLongClick(
                view: View,
                position: Int,
                messageBean: TUIMessageBean
            ) {
                //将ListView位置传递给ActionPopView，使其合理的展示坐标
                chatView!!.messageLayout.showItemPopMenu(position, messageBean, view)
            }

            override fun onMessageClick(
                view: View,
                position: Int,
                messageBean: TUIMessageBean
            ) {
                // 消息被点击
            }

            override fun onUserIconClick(
                view: View,
                position: Int,
                messageBean: TUIMessageBean?
            ) {
                if (messageBean == null) {
                    return
                }
                val record = messageBean.chatRecordBean ?: return
                // Tapping your own avatar opens InfoActivity, and tapping anyone else's opens
                // FriendProfileActivity with the sender's id. Own messages carry no sendUserID, and
                // their userID is the local account.
                val senderID = record.sendUserID ?: record.userID
                if (KVUtil.getString("userId") ?: "" == senderID) {
                    TUICore.startActivity("InfoActivity", null)
                } else {
                    val bundle = Bundle()
                    bundle.putString("chatId", senderID)
                    TUICore.startActivity("FriendProfileActivity", bundle)
                }
            }

            override fun onMessageReadStatusClick(view: View, messageBean: TUIMessageBean) {}

            override fun onTextSelected(view: View, position: Int, messageBean: TUIMessageBean) {}

            override fun onReEditRevokeMessage(
                view: View,
                position: Int,
                messageBean: TUIMessageBean
            ) {
                // 重新编辑消息
            }
        })

        chatView!!.inputLayout.setOnInputViewListener(object :
            com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.InputView.OnInputViewListener {
            override fun onUpdateChatBackground() {
            }

            override fun onStartGroupMemberSelectActivity() {
            }
        })
    }

    /**
     * Inserts "_full" before the last dot, so "bg.png" becomes "bg_full.png". A URL that is null
     * or empty, already contains "_full.", or has no dot past index 0 is returned as it is.
     */
    private fun resolveFullSizeUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return url
        if (url.contains("_full.")) return url
        val dotIndex = url.lastIndexOf('.')
        if (dotIndex <= 0) return url
        val base = url.substring(0, dotIndex)
        val ext = url.substring(dotIndex)
        return base + "_full" + ext
    }

    /**
     * Scales by the larger of the two ratios so the bitmap covers the target, then centers it,
     * which crops the overflow. Example: 1000x500 into 500x1000 gives sx=0.5 and sy=2, so s=2 and
     * dx=(500-2000)/2=-750 with dy=0. The output is RGB_565, so it has no alpha.
     */
    internal fun zoomImg(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        // 获得图片的宽高
        val width = bm.width
        val height = bm.height
        // 计算缩放比例
        val sx = 1.0f * newWidth / width
        val sy = 1.0f * newHeight / height
        val s = Math.max(sx, sy)
        val matrix = Matrix()
        matrix.postScale(s, s, 0f, 0f)
        val dx = (newWidth - width * s) / 2f
        val dy = (newHeight - height * s) / 2f
        matrix.postTranslate(dx, dy)
        // 得到新的图片
        val target = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(target)
        val paint = Paint()
        paint.isFilterBitmap = true
        canvas.drawBitmap(bm, matrix, paint)
        return target
    }

    /**
     * A null or empty thumbnail leaves the background unchanged. The default marker string selects
     * a color resource, and any other value is loaded with Glide once the message layout has a
     * size.
     */
    protected fun setChatViewBackground() {
        if (TextUtils.isEmpty(mChatBackgroundThumbnailUrl)) {
            return
        }
        val view = chatView ?: return
        val messageViewBackground = view.messageLayout ?: return
        if (TextUtils.equals("chat/conversation/background/default/url", mChatBackgroundThumbnailUrl)) {
            mChatBackgroundThumbnailUrl = "chat/conversation/background/default/url"
            messageViewBackground.setBackgroundResource(com.tencent.qcloud.tuikit.tuichat.R.color.chat_background_color)
            return
        }
        var measureHeight = 0
        // post runs after the view has been laid out, so width and height are real; the load is
        // skipped if either is still 0.
        messageViewBackground.post {
            val measureWidth = messageViewBackground.width
            val h = messageViewBackground.height
            if (h > measureHeight) {
                measureHeight = h
            }
            if (measureWidth == 0 || measureHeight == 0) return@post
            // The fragment may have been detached before the posted block ran.
            if (activity == null || !isAdded) return@post
            val builder = Glide.with(messageViewBackground).asBitmap()
            // 优先显示原图，其次显示缩略图
            val loadUrl = mChatBackgroundUrl ?: mChatBackgroundThumbnailUrl
            builder.load(loadUrl)
                .into(object : CustomTarget<Bitmap?>(measureWidth, measureHeight) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap?>?
                    ) {
                        // Glide delivers the bitmap asynchronously, so the fragment is checked
                        // again before views are touched.
                        if (!isAdded) {
                            return
                        }
                        val bitmap = zoomImg(resource, measureWidth, measureHeight)
                        val resources = messageViewBackground.context.resources
                        // The drawable is built around the uncropped resource, but draw paints the
                        // cropped bitmap using the clip bounds as both source and destination, so
                        // pixels map one to one onto the visible area.
                        messageViewBackground.background =
                            object : BitmapDrawable(resources, resource) {
                                override fun draw(canvas: Canvas) {
                                    canvas.drawBitmap(
                                        bitmap, canvas.clipBounds, canvas.clipBounds,
                                        null
                                    )
                                }
                            }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    /**
     * Saves the unsent input as a draft and stops any voice message that is playing when the
     * screen loses focus.
     */
    override fun onPause() {
        super.onPause()
        chatView?.inputLayout?.setDraft()
        AudioPlayer.getInstance().stopPlay()
    }

    /**
     * Each return to the screen sends a throttled read report.
     */
    override fun onResume() {
        super.onResume()
        reportReadStatus()
    }

    /**
     * Clears pending throttled reports so none fire after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        readReportThrottler.clear()
        chatView?.exitChat()
    }

    /**
     * Runs on the main thread and acts only on RefreshMessage events for this group while the
     * fragment is visible. Type 1 asks the view model to delete the id, and type 0 updates or
     * fetches rows. Any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        if (msg is com.pelletra.baselib.netty.RefreshMessage) {
            val adapter = chatView?.messageLayout?.adapter as? com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter ?: return
            val groupId = chatInfo?.groupId ?: return
            if (!isVisible || groupId.isEmpty()) return
            val data = msg
            if (data.threadId == groupId) {
                when (data.type) {
                    1 -> {
                        val id = data.id
                        // 删除消息
                        if (id != null) {
                            viewModel.delGroup(id)
                        }
                    }

                    0 -> {
                        // 查找是否已存在该消息（通过 chatRecordBean.id 对比）
                        val msgId = data.id
                        if (msgId != null) {
                            // An id already shown is marked with msgSendState 1 and only that row
                            // is redrawn; an unknown id triggers a fetch instead.
                            val index = adapter.dataSource.indexOfFirst { it.chatRecordBean?.id == msgId }
                            if (index >= 0) {
                                val bean = adapter.dataSource[index].chatRecordBean
                                bean?.msgSendState = 1
                                adapter.notifyItemChanged(index)
                            } else {
                                if (chatRecordBean.isEmpty()) {
                                    getChatData()
                                } else {
                                    // 仅拉取新消息
                                    if (!isLoading) loadType = LoadType.NEW
                                    loadMoreNew()
                                }
                            }
                        } else {
                            if (chatRecordBean.isEmpty()) {
                                getChatData()
                            } else {
                                if (!isLoading) loadType = LoadType.NEW
                                loadMoreNew()
                            }
                        }
                    }
                }
            }
        }
    }

}
