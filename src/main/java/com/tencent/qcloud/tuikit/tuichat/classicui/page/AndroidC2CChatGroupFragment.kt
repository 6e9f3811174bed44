/*
 * Drives a group chat screen: it reads the group from the fragment arguments, pages message
 * history through the view model using (timestamp, id) anchors, appends live messages pushed
 * through a shared LiveData, and uploads picked images and files before sending them as group
 * messages. Each request sets loadType and isLoading first, so that the groupChatList observer can
 * hand the result to loadChatRecords with this fragment. updateAnchors recomputes the oldest and
 * newest anchors from chatRecordBean. Uploads need OSS credentials; when they are missing, the
 * path is parked in a pending field, credentials are requested, and the oss observer resumes the
 * upload. EventBus RefreshMessage events mark a sent record or fetch newer records.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.annotation.SuppressLint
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
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.PhotoViewActivity
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.model.GroupChatInsertedLiveData
import com.pelletra.baselib.model.RtosChatModel
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.netty.RefreshMessage
import com.pelletra.baselib.ui.dialog.Loading
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.baselib.uitls.ImageInfoUtils
import com.pelletra.brtconversation.bean.ChatBean
import com.pelletra.brtconversation.bean.GroupFriendsBean
import com.pelletra.brtconversation.model.BrtcChatModel
import com.pelletra.brtconversation.ui.activity.GroupMemberManageActivity
import com.pelletra.common.NettyManager
import com.pelletra.common.entity.LastObjectBean
import com.pelletra.common.entity.generateUniqueId
import com.pelletra.common.utils.KVUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.util.ToastUtil
import com.tencent.qcloud.tuikit.timcommon.bean.RotsMessageBean
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment
import com.tencent.qcloud.tuikit.timcommon.interfaces.OnItemClickListener
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil
import com.tencent.qcloud.tuikit.tuichat.R
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.ChatView
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.InputView
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageRecyclerView
import com.tencent.qcloud.tuikit.tuichat.component.AudioPlayer
import com.tencent.qcloud.tuikit.tuichat.presenter.C2CChatPresenter

import java.io.File

import kotlin.math.max

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Expects a "chatRotsInfo" ChatBean argument that carries a group; without one, onCreateView
 * returns the bare layout and none of the setup below runs.
 */
open class AndroidC2CChatGroupFragment : BaseFragment() {

    private var baseView: View? = null
    internal var chatView: ChatView? = null
    /**
     * This class only ever sets this to true. It is internal, like hasMoreOld, loadType and
     * chatRecordBean, so module code that receives this fragment can read and change it.
     */
    internal var isLoading = false
    internal var loading: Loading? = null

    private var titleBar: TitleBarLayout? = null

    /**
     * Assigned once in onCreateView. Many methods dereference it with !!, so they must run only
     * after that assignment has succeeded.
     */
    var chatInfo: GroupFriendsBean? = null
        private set
    /**
     * Thumbnail of this user's own chat background. It comes from the member entry whose userId
     * matches the stored one, or from the member-manage screen's result, and it is also passed to
     * that screen when it opens.
     */
    private var mChatBackgroundThumbnailUrl: String? = null
    /**
     * Full-size variant, either derived by resolveFullSizeUrl or returned by the member-manage
     * screen; it is preferred over the thumbnail when the background loads.
     */
    private var mChatBackgroundUrl: String? = null
    private var presenter: C2CChatPresenter? = null

    private var ossFolder: String? = null
    private var aliyunUtils: AliyunUtils? = null
    /**
     * Uploads waiting for OSS credentials: at most one single image, one batch and one file are
     * parked at a time. A newer request overwrites an unsent older one, and all three are cleared
     * when fetching credentials fails.
     */
    private var pendingUploadPath: String? = null
    private var pendingUploadPaths: List<String>? = null
    private var pendingFileUploadPath: String? = null

    /**
     * Built with its constructor on first use, unlike chatModel, which comes from Koin's
     * viewModel() delegate.
     */
    private val viewModel: RtosChatModel by lazy {
        RtosChatModel()
    }

    private val chatModel: BrtcChatModel by viewModel()

    /**
     * Every reportReadStatus call goes through this one instance; onDestroy clears it.
     */
    private val readReportThrottler = ReadReportThrottler()

    /**
     * Page size for every history request, whether initial, older or newer.
     */
    private val pageSize = 30
    internal var hasMoreOld = true
    /**
     * Oldest and newest (timestamp, id) pairs in chatRecordBean. Long.MAX_VALUE for the minimum
     * and 0 for the maximum mean nothing is loaded, and loadMoreOld and loadMoreNew check these
     * values before requesting.
     */
    private var minTimestamp = Long.MAX_VALUE
    private var minId = Long.MAX_VALUE
    private var maxTimestamp = 0L
    private var maxId = 0L


    /** 当前加载类型 */
    internal var loadType = LoadType.INIT

    /**
     * The same list object is given to the MessageAdapter. The insert observer appends to it, and
     * the duplicate check scans it by record id.
     */
    internal var chatRecordBean: MutableList<TUIMessageBean> = mutableListOf()

    @SuppressLint("FragmentLiveDataObserve")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseView = inflater.inflate(R.layout.chat_fragment, container, false)
        // The loading dialog needs a context. It stays null if the fragment has none, so every use
        // goes through ?.
        loading = context?.let { Loading.init(it) }
        val arguments = arguments ?: return baseView
        // A missing or wrongly typed argument, or a bean without groupFriendsBean, returns the
        // bare layout: no EventBus registration, no observers and no history load take place.
        chatInfo = (arguments.getSerializable("chatRotsInfo") as? ChatBean)?.groupFriendsBean ?: return baseView
        NettyManager.checkNettyState()
        // The detail result is consumed by the groupMessageDetail observer that observer()
        // registers, which sets the chat background.
        chatModel.messageFriendDetail(chatInfo!!.groupId ?: "")
        EventBus.getDefault().register(this)
        // initView must come before observer(), because the observers dereference chatView with
        // !!. getChatData runs last, so the list observer is attached before the first page is
        // requested.
        initView()
        observer()
        Log.e("sendTextGroupMessage", "AndroidC2CChatGroupFragment=========")
        getChatData()
        return baseView
    }


    private fun getChatData() {
        // With no stored userId, no request is made and isLoading stays false.
        val userId = KVUtil.getString("userId") ?: return
        Log.e("sendTextGroupMessage", "RtosC2CChatGroupFragment=========threadId====${generateUniqueId(userId, chatInfo!!.groupId ?: "")}")
        // loadType is set before the request so the groupChatList observer can tell which request
        // the result answers.
        loadType = LoadType.INIT
        isLoading = true
        viewModel.getGroupChatListLatest(userId, chatInfo!!.groupId ?: "", pageSize)
    }

    /** 加载更多历史消息（上滑） */
    private fun loadMoreOld() {
        // minTimestamp still at Long.MAX_VALUE means no loaded record has a timestamp, so there is
        // no anchor to page back from.
        if (isLoading || !hasMoreOld || minTimestamp == Long.MAX_VALUE) return
        val userId = KVUtil.getString("userId") ?: return
        loadType = LoadType.OLD
        isLoading = true
        // Asks for up to pageSize records before the (minTimestamp, minId) pair; within one
        // timestamp the id decides order, as in updateAnchors.
        viewModel.getGroupChatListBefore(userId, chatInfo?.groupId ?: "", minTimestamp, minId, pageSize)
    }

    /** 加载更多最新消息 */
    private fun loadMoreNew() {
        // Both anchors at 0 means nothing is loaded, so there is no point to fetch newer records
        // after.
        if (isLoading || (maxTimestamp == 0L && maxId == 0L)) return
        val userId = KVUtil.getString("userId") ?: return
        loadType = LoadType.NEW
        isLoading = true
        viewModel.getGroupChatListAfter(userId, chatInfo?.groupId ?: "", maxTimestamp, maxId, pageSize)
    }

    private fun observer() {

        GroupChatInsertedLiveData.get().observe(this) {
            // The LiveData is shared by every group. Because the elvis operator binds tighter than
            // !=, a null chatInfo or groupId returns, and so does an event for another receiverID.
            if (chatInfo?.groupId ?: return@observe != it.receiverID) return@observe
            // 防止重复插入同一条消息：按 id 去重（已存在则忽略）
            if (chatRecordBean.any { existing -> existing.chatRecordBean?.id == it.id }) return@observe
            // The view model's item is wrapped as a group RotsMessageBean before it goes into the
            // list.
            val adapter = chatView!!.messageLayout.adapter as MessageAdapter
            val tuiMessageBean = RotsMessageBean().apply {
                this.chatRecordBean = it.toChatRecordBeanReflection()
                chatGroup = true
            }
            // oldSize is taken before add so notifyItemInserted points at the new last position;
            // with 30 records loaded, the new item is inserted at position 30.
            val oldSize = chatRecordBean.size
            chatRecordBean.add(tuiMessageBean)
            adapter.setDataSource(chatRecordBean)
            adapter.notifyItemInserted(oldSize)
            // Anchors are recomputed over the whole list, so a newer live message moves
            // maxTimestamp and maxId, and the next loadMoreNew starts after it.
            updateAnchors(chatRecordBean)
            chatView!!.messageLayout.scrollToEnd()
            // 对方消息：逐条上报已读
            if (it.messageIsFromMe != true) reportReadStatus()
            Log.e("GroupTextCmdSendImpl", "groupChatInserted =======success===")
        }

        viewModel.groupChatList.observe(this) { groupChatList ->
            lifecycleScope.launch {
                // Results go to loadChatRecords together with this fragment inside lifecycleScope,
                // so that work is cancelled when the fragment's lifecycle is destroyed.
                loadChatRecords(this@AndroidC2CChatGroupFragment, groupChatList)
            }
        }

        chatModel.groupMessageDetail.observe(this, object : BaseStateObserver<GroupFriendsBean>() {
            override fun getRespSuccess(detail: GroupFriendsBean) {
                val userId = KVUtil.getString("userId")
                // Only this user's member entry supplies chatBg. If no entry matches, the
                // thumbnail becomes null and setChatViewBackground falls back to the default
                // colour.
                mChatBackgroundThumbnailUrl = detail.memberList?.firstOrNull {
                    it.userId == userId
                }?.chatBg
                mChatBackgroundUrl = resolveFullSizeUrl(mChatBackgroundThumbnailUrl)
                setChatViewBackground()
            }
        })

        chatModel.oss.observe(
            this, object : BaseStateObserver<Oss>() {
                override fun getRespSuccess(data: Oss) {
                    // Credentials arrive here after getGroupOss. Each delivery configures a new
                    // AliyunUtils, then runs the parked single image, batch and file uploads in
                    // that order and clears each pending field.
                    ossFolder = data.folder
                    aliyunUtils = AliyunUtils()
                    context?.let { ctx ->
                        aliyunUtils?.config(ctx, data.accessKeyId, data.accessKeySecret, data.securityToken, data.endpoint, data.bucket)
                    }
                    // OSS 配置完成后，执行挂起的上传
                    pendingUploadPath?.let { path ->
                        doUploadImage(path)
                        pendingUploadPath = null
                    }
                    pendingUploadPaths?.let { paths ->
                        doUploadMultipleImages(paths)
                        pendingUploadPaths = null
                    }
                    pendingFileUploadPath?.let { path ->
                        doUploadFile(path)
                        pendingFileUploadPath = null
                    }
                }

                override fun getRespFailed(msg: String) {
                    // On failure every parked upload is discarded and the dialog closes, so the
                    // picked files are not sent.
                    pendingUploadPath = null
                    pendingUploadPaths = null
                    pendingFileUploadPath = null
                    loading?.stopPregress()
                }

                override fun getRespError() {
                    // An error is handled the same way as a failure.
                    pendingUploadPath = null
                    pendingUploadPaths = null
                    pendingFileUploadPath = null
                    loading?.stopPregress()
                }
            }
        )

    }

    /** 上报群聊最新已读（带频率控制） */
    private fun reportReadStatus() {
        val groupId = chatInfo?.groupId ?: return
        // The visibility check runs when the throttler invokes the block, not when report is
        // called. A block that runs once the fragment is no longer added, visible and resumed
        // sends nothing.
        readReportThrottler.report {
            if (isAdded && isVisible && isResumed) {
                chatModel.readGroupStatus(groupId)
            }
        }
    }

    /** 更新分页锚点为 chatRecordBean 中最老(min)/最新(max)消息的 (timestamp, id) */
    internal fun updateAnchors(messages: List<TUIMessageBean>) {
        // Resets to the empty values, then scans every message, skipping those with no record or
        // no timestamp. For example, (100, 5), (100, 3), (120, 9) give a minimum of (100, 3) and a
        // maximum of (120, 9): on a timestamp tie, the minimum takes the smaller id and the
        // maximum the larger id.
        minTimestamp = Long.MAX_VALUE
        minId = Long.MAX_VALUE
        maxTimestamp = 0L
        maxId = 0L
        for (item in messages) {
            val record = item.chatRecordBean ?: continue
            val ts = record.timestamp ?: continue
            val rid = record.id
            if (ts < minTimestamp || (ts == minTimestamp && rid < minId)) {
                minTimestamp = ts
                minId = rid
            }
            if (ts > maxTimestamp || (ts == maxTimestamp && rid > maxId)) {
                maxTimestamp = ts
                maxId = rid
            }
        }
        if (minTimestamp == Long.MAX_VALUE) {
            minTimestamp = Long.MAX_VALUE
            minId = Long.MAX_VALUE
        }
    }

    protected fun initView() {
        // chatView comes from the inflated layout, and initDefaultAndroidGroup gets this fragment
        // before titleBar is read from the view.
        chatView = baseView!!.findViewById(R.id.chat_layout)
        chatView!!.initDefaultAndroidGroup(this)
        titleBar = chatView!!.titleBar

        // ChatBean wrapper around the group bean, null when chatInfo is null; setChatGroupBean
        // receives it with true.
        var get = chatInfo?.let {
            ChatBean.createWithFriendsBean(it)
        }

        presenter = C2CChatPresenter()

        chatView!!.presenter = presenter
        // The presenter's typing events are routed to chatView's own listener.
        presenter!!.setTypingListener(chatView!!.mTypingListener)
        chatView!!.setChatGroupBean(get, true)

        titleBar!!.setOnLeftClickListener {
            // Back hides the soft keyboard using chatView's window token, then finishes the host
            // activity.
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(chatView!!.windowToken, 0)
            activity!!.finish()
        }

        titleBar!!.setRightIcon(R.drawable.group_right)
        // Opens member management through openBLauncher so that its result can update the
        // background or reload history; a null groupId or groupSystem is passed as an empty
        // string.
        titleBar!!.setOnRightClickListener {
            activity?.let { it1 ->
                GroupMemberManageActivity.startActivity(
                    openBLauncher,
                    it1,
                    chatInfo?.groupId ?: "",
                    chatInfo?.groupSystem ?: "",
                    mChatBackgroundThumbnailUrl
                )
            }
        }

        chatView!!.setForwardSelectActivityListener { _, _ ->
        }

        chatView!!.messageLayout.setLoadMoreMessageHandler(
            object : MessageRecyclerView.OnLoadMoreHandler {
                override fun loadMore(type: Int) {
                    // The recycler reports 0 for older and 1 for newer records, and any other
                    // value is ignored.
                    when (type) {
                        0 -> loadMoreOld()
                        1 -> loadMoreNew()
                    }
                }

                override fun isListEnd(position: Int): Boolean {
                    // The position is ignored: the list counts as ended once hasMoreOld is false.
                    return !hasMoreOld
                }

                override fun displayBackToLastMessage(display: Boolean) {
                }

                override fun displayBackToNewMessage(display: Boolean, messageId: String, count: Int) {
                }

                override fun hideBackToAtMessage() {
                }

                override fun loadMessageFinish() {
                }

                override fun scrollMessageFinish() {
                }
            }
        )
        chatView!!.messageLayout.onItemClickListener = object : OnItemClickListener {
            override fun onMessageClick(view: View, position: Int, messageBean: TUIMessageBean) {
                val bean = messageBean.chatRecordBean ?: return
                // Only msgType 7, the type that image uploads send, opens the photo viewer. An
                // empty text does not fall back to lastObject, because ?: only replaces null, so
                // nothing opens.
                if (bean.msgType == 7) {
                    val url = bean.text ?: bean.lastObject
                    if (!url.isNullOrEmpty()) {
                        val intent = Intent(requireContext(), PhotoViewActivity::class.java)
                        // The stored object key is prefixed with the OSS base URL from
                        // ServiceUrlBuilder.
                        intent.putExtra("url", ServiceUrlBuilder.getOSS() + url)
                        startActivity(intent)
                    }
                }
            }

            override fun onUserIconClick(view: View, position: Int, message: TUIMessageBean?) {
                if (message == null) return
                val chatRecordBean = message.chatRecordBean
                // Only the user's own avatar reacts, by opening InfoActivity through TUICore.
                if (chatRecordBean?.messageIsFromMe == true) {
                    TUICore.startActivity("InfoActivity", null)
                }
            }

            override fun onReEditRevokeMessage(view: View, position: Int, messageInfo: TUIMessageBean) {
            }

            override fun onMessageLongClick(view: View, position: Int, message: TUIMessageBean) {
                chatView!!.messageLayout.showItemPopMenu(position, message, view)
            }

            override fun onTextSelected(view: View, position: Int, messageInfo: TUIMessageBean) {
            }

            override fun onMessageReadStatusClick(view: View, messageBean: TUIMessageBean) {
            }
        }

        chatView!!.inputLayout.setOnInputViewListener(object : InputView.OnInputViewListener {
            override fun onUpdateChatBackground() {
                // no-op in group chat
            }

            override fun onStartGroupMemberSelectActivity() {
                // no-op in group chat
            }

            override fun onCustomFaceImageSelected(localPath: String?, localPaths: MutableList<String>?) {
                // 如果有多张图片，调用批量上传
                if (!localPaths.isNullOrEmpty()) {
                    uploadMultipleImages(localPaths)
                } else {
                    localPath?.let { uploadCustomFaceImage(it) }
                }
            }

            override fun onCustomFaceFileSelected(localPath: String?) {
                localPath?.let {
                    uploadCustomFaceFile(it)
                }
            }
        })

    }

    /** 上传自定义文件消息 */
    private fun uploadCustomFaceFile(localPath: String) {
        // The dialog starts before the credential check, so it also covers the credential fetch;
        // the oss observer either resumes with doUploadFile or closes the dialog on failure.
        loading?.startPregress()
        if (aliyunUtils == null || ossFolder == null) {
            pendingFileUploadPath = localPath
            chatModel.getGroupOss()
            return
        }
        doUploadFile(localPath)
    }

    /** 执行文件上传 */
    private fun doUploadFile(localPath: String) {
        val file = File(localPath)
        // A file that no longer exists closes the dialog and sends nothing.
        if (!file.exists()) {
            loading?.stopPregress()
            return
        }

        // The object key is the OSS folder plus the bare file name, so folder "a/b" and
        // /sdcard/x.pdf give "a/b/x.pdf"; two files with the same name map to the same key.
        val folderPath = "${ossFolder}/${file.name}"
        // Both callbacks run on the UI thread through activity; if the fragment has no activity by
        // then, neither block runs.
        aliyunUtils?.upload(localPath, folderPath, { _ ->
            activity?.runOnUiThread {
                // 文件上传成功，通过 MessageHandle 发送文件消息
                val fileBean = File(localPath)
                // The size is read from disk after the upload. Type 8 sends the key as content,
                // with the name and formatted size in LastObjectBean.
                val fileSizeStr = FileUtil.formatFileSize(fileBean.length())
                MessageHandle.sendTextFileGroupMessage(
                    folderPath,
                    chatInfo!!.groupId ?: "",
                    8,
                    LastObjectBean(null, null, null, fileBean.name, fileSizeStr, "", "")
                )
                loading?.stopPregress()
            }
        }, {
                // 文件上传失败
                activity?.runOnUiThread {
                    // Clearing ossFolder sends the next upload through getGroupOss, which fetches
                    // fresh credentials.
                    ossFolder = null
                    ToastUtil.toastShortMessage("文件发送失败")
                    loading?.stopPregress()
                }
            })
    }

    /** 上传自定义表情图片 */
    private fun uploadCustomFaceImage(localPath: String) {
        // Parks the path and fetches credentials, as uploadCustomFaceFile does.
        if (aliyunUtils == null || ossFolder == null) {
            pendingUploadPath = localPath
            chatModel.getGroupOss()
            return
        }
        doUploadImage(localPath)
    }

    /** 批量上传图片（多张图片一起发送） */
    private fun uploadMultipleImages(localPaths: List<String>) {
        loading?.startPregress()
        // The whole batch is parked as one list; a second batch picked before the credentials
        // arrive replaces it.
        if (aliyunUtils == null || ossFolder == null) {
            pendingUploadPaths = localPaths
            chatModel.getGroupOss()
            return
        }
        doUploadMultipleImages(localPaths)
    }

    /** 执行单张图片上传 */
    private fun doUploadImage(localPath: String) {
        val file = File(localPath)
        // A missing file returns with no message and no toast.
        if (!file.exists()) return

        val folderPath = "${ossFolder}/${file.name}"
        aliyunUtils?.upload(localPath, folderPath, { _ ->
            activity?.runOnUiThread {
                // 直接通过 MessageHandle 发送图片消息
                val imageInfo = ImageInfoUtils.getImageInfo(localPath)
                // Missing image info is sent as 0 bytes or as empty strings. LastObjectBean takes
                // height before width, as in the batch path.
                val size = imageInfo?.sizeBytes ?: 0L
                val imgWidth = imageInfo?.width?.toString() ?: ""
                val imgHeight = imageInfo?.height?.toString() ?: ""
                val imgName = imageInfo?.name ?: ""
                MessageHandle.sendTextFileGroupMessage(
                    folderPath,
                    chatInfo!!.groupId ?: "",
                    7,
                    LastObjectBean(null, null, null, imgName, FileUtil.formatFileSize(size), imgHeight, imgWidth)
                )
            }
        }, {
                // 图片上传失败
                activity?.runOnUiThread {
                    // Clearing ossFolder here also forces fresh credentials on the next upload.
                    ossFolder = null
                    ToastUtil.toastShortMessage("图片发送失败")
                }
            })
    }

    /** 执行批量图片上传 */
    private fun doUploadMultipleImages(localPaths: List<String>) {
        // 过滤有效路径
        val validPaths = localPaths.mapNotNull { path ->
            val file = File(path)
            // Paths whose file is gone are dropped, and each kept path is paired with its key,
            // ossFolder/name; three picks with one deleted give two uploads.
            if (file.exists()) Pair(path, "${ossFolder}/${file.name}") else null
        }
        // If every file is missing, the dialog closes and nothing is uploaded.
        if (validPaths.isEmpty()) {
            loading?.stopPregress()
            return
        }

        // onProgress sends one image message for each file it reports, using the objectKey it
        // receives. Both onAllSuccess and onError close the dialog.
        aliyunUtils?.uploadMultiple(
            files = validPaths,
            onProgress = { index, total, objectKey, localPath ->
                // 每张图片上传成功后立即发送消息
                activity?.runOnUiThread {
                    val imageInfo = ImageInfoUtils.getImageInfo(localPath)
                    val size = imageInfo?.sizeBytes ?: 0L
                    val imgWidth = imageInfo?.width?.toString() ?: ""
                    val imgHeight = imageInfo?.height?.toString() ?: ""
                    val imgName = imageInfo?.name ?: ""
                    MessageHandle.sendTextFileGroupMessage(
                        objectKey,
                        chatInfo!!.groupId ?: "",
                        7,
                        LastObjectBean(null, null, null, imgName, FileUtil.formatFileSize(size), imgHeight, imgWidth)
                    )
                }
            },
            onAllSuccess = { objectKeys ->
                activity?.runOnUiThread {
                    Log.d("UploadImages", "全部上传成功: ${objectKeys.size}张图片")
                    loading?.stopPregress()
                }
            },
            onError = { localPath ->
                activity?.runOnUiThread {
                    ToastUtil.toastShortMessage("图片发送失败: ${File(localPath).name}")
                    loading?.stopPregress()
                }
            }
        )
    }

    /**
     * 解析群聊聊天背景的"全尺寸"URL。
     *  - 原 URL 为空或含 "_full." 标记时原样返回
     *  - 否则按最后一个点号拆分，在扩展名前插入 "_full"
     *  - 没有可用的点号时回退到原 URL
     */
    private fun resolveFullSizeUrl(url: String?): String? {
        // For example, "bg/a.jpg" becomes "bg/a_full.jpg". A dot at index 0, as in ".jpg", leaves
        // the URL unchanged because dotIndex must be above 0.
        if (url.isNullOrEmpty()) return url
        if (url.contains("_full.")) return url
        val dotIndex = url.lastIndexOf('.')
        return if (dotIndex > 0) {
            url.substring(0, dotIndex) + "_full" + url.substring(dotIndex)
        } else url
    }

    internal fun zoomImg(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        // Center crop: a 100x200 bitmap into 300x300 gives scales 3 and 1.5, so 3 is used. The
        // scaled image is 300x600, dx is 0 and dy is (300-600)/2 = -150, so the middle 300 rows
        // show.
        val scaleWidth = (newWidth * 1.0f) / (width * 1.0f)
        val scaleHeight = (newHeight * 1.0f) / (height * 1.0f)
        // 选择放大倍数最高的比例来充满 View，避免空白区域
        val maxScale = max(scaleWidth, scaleHeight)

        val matrix = Matrix()
        matrix.postScale(maxScale, maxScale, 0f, 0f)
        // 居中偏移（裁剪溢出部分）
        val dx = (newWidth - width * maxScale) / 2f
        val dy = (newHeight - height * maxScale) / 2f
        matrix.postTranslate(dx, dy)

        // 创建目标尺寸的 Bitmap，居中裁剪
        val result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.isFilterBitmap = true
        canvas.drawBitmap(bm, matrix, paint)
        return result
    }

    protected fun setChatViewBackground() {
        // 若缩略图 URL 为空，使用默认 chat_background_color 背景
        if (TextUtils.isEmpty(mChatBackgroundThumbnailUrl)) {
            chatView!!.messageLayout?.setBackgroundResource(R.color.chat_background_color)
            return
        }

        val messageLayout = chatView?.messageLayout ?: return
        // This fixed path counts as the default background and gets the plain colour, with no
        // image load.
        if (TextUtils.equals("chat/conversation/background/default/url", mChatBackgroundThumbnailUrl)) {
            mChatBackgroundThumbnailUrl = "chat/conversation/background/default/url"
            messageLayout.setBackgroundResource(R.color.chat_background_color)  // 默认背景时使用统一背景色
            return
        }
        var mMessageViewBackgroundHeight = 0
        // The size is read inside post, after layout. If width or height is still 0, nothing loads
        // and the current background stays.
        messageLayout.post {
            val mMessageViewBackgroundWidth = messageLayout.width
            if (messageLayout.height > mMessageViewBackgroundHeight) {
                mMessageViewBackgroundHeight = messageLayout.height
            }
            if (mMessageViewBackgroundWidth != 0 && mMessageViewBackgroundHeight != 0) {
                if (activity == null || !isAdded) {
                    return@post
                }
                // The full-size URL is preferred. activity and isAdded are checked again in the
                // callbacks because the load finishes later.
                Glide.with(messageLayout).asBitmap()
                    .load(mChatBackgroundUrl ?: mChatBackgroundThumbnailUrl)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            if (activity != null && isAdded) {
                                // The bitmap is scaled and cropped to the size measured in post,
                                // not to the layout's size when it arrives.
                                val bitmap = zoomImg(resource, mMessageViewBackgroundWidth, mMessageViewBackgroundHeight)
                                messageLayout.background = BitmapDrawable(bitmap)
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // 加载失败时使用默认背景
                            if (activity != null && isAdded) {
                                messageLayout.setBackgroundResource(R.color.chat_background_color)
                            }
                        }
                    })
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (chatView != null) {
            // Saves the input draft, then stops any audio that is playing.
            chatView!!.inputLayout?.setDraft()
        }
        AudioPlayer.getInstance().stopPlay()
    }

    override fun onResume() {
        super.onResume()
        // 离开后回到焦点，重新上报最新已读
        reportReadStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from EventBus, drops throttled read reports, closes the dialog and lets
        // chatView exit the chat.
        EventBus.getDefault().unregister(this)
        readReportThrottler.clear()
        loading?.stopPregress()
        chatView?.exitChat()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        // Runs on the main thread. The event is ignored unless the adapter is a MessageAdapter,
        // the fragment is visible and threadId equals this non-empty groupId.
        if (msg is RefreshMessage) {
            val adapter = chatView?.messageLayout?.adapter as? MessageAdapter ?: return
            val currentGroupId = chatInfo?.groupId ?: return
            if (!isVisible) return
            if (currentGroupId.isEmpty()) return
            if (msg.threadId != currentGroupId) return
            when (msg.type) {
                0 -> {
                    // A known id marks that record's msgSendState as 1. If the event has a
                    // localPath, it is written into the record's lastObject JSON; a parse failure
                    // leaves lastObject unchanged.
                    if (msg.id != null) {
                        val foundIndex = adapter.dataSource.indexOfFirst { it.chatRecordBean?.id == msg.id }
                        if (foundIndex >= 0) {
                            adapter.dataSource[foundIndex].chatRecordBean?.msgSendState = 1
                            if (msg.localPath != null) {
                                val lastObject = adapter.dataSource[foundIndex].chatRecordBean?.lastObject
                                if (lastObject != null) {
                                    try {
                                        val json = JSON.parseObject(lastObject, LastObjectBean::class.java)
                                        json?.let { it.localPath = msg.localPath }
                                        val asString = JSONObject.toJSONString(json)
                                        adapter.dataSource[foundIndex].chatRecordBean?.lastObject = asString
                                        Log.e("GroupTextCmdReceiveImpl", "update===fresh====$asString")
                                        Log.e("GroupTextCmdSendImpl", "update===fresh=========$asString")
                                    } catch (e: Exception) { }
                                }
                            }
                            adapter.notifyItemChanged(foundIndex)
                            Log.e("GroupTextCmdSendImpl", "update===success====location===$foundIndex=====")
                            Log.e("GroupTextCmdReceiveImpl", "update===success====location===$foundIndex=====")
                            return
                        }
                    }
                    // No matching record: an empty list reloads the latest page, and otherwise
                    // records after maxTimestamp and maxId are fetched.
                    if (chatRecordBean.isEmpty()) {
                        getChatData()
                        Log.e("GroupTextCmdSendImpl", "update===getChatData============")
                    } else {
                        // While a load is running, loadType is left alone, and loadMoreNew then
                        // returns early because isLoading is true.
                        if (!isLoading) loadType = LoadType.NEW
                        loadMoreNew()
                        Log.e("GroupTextCmdSendImpl", "update===loadMoreNew============")
                    }
                }
                1 -> {
                    // Type 1 passes the id to viewModel.delGroup.
                    msg.id?.let { viewModel.delGroup(it) }
                }
            }
        }
    }

    /**
     * Registered in a property initializer, which runs while the fragment is constructed, before
     * it is created. RESULT_OK with data updates both background URLs and redraws, RESULT_OK
     * without data reloads the latest page, and other codes do nothing.
     */
    private val openBLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result != null) {
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    mChatBackgroundThumbnailUrl = data.getStringExtra("thumbnailUri")
                    mChatBackgroundUrl = data.getStringExtra("imageUri")
                    setChatViewBackground()
                } ?: run {
                    getChatData()
                }
            }
        }
    }

}
