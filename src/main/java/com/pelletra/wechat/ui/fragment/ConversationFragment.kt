package com.pelletra.wechat.ui.fragment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.IMBroadList
import com.pelletra.baselib.entity.TimConversationUnreadCountEvent
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.brtconversation.bean.ChatBean
import com.pelletra.brtconversation.bean.ChatListBean
import com.pelletra.brtconversation.bean.FriendsListBean
import com.pelletra.brtconversation.bean.GroupFriendsBean
import com.pelletra.brtconversation.model.BrtcChatModel
import com.pelletra.common.utils.ToastUtil
import com.pelletra.wechat.R
import com.pelletra.wechat.viewmodel.ChatViewModel
import com.therouter.TheRouter
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.util.ScreenUtil
import com.tencent.qcloud.tuikit.timcommon.component.action.PopActionClickListener
import com.tencent.qcloud.tuikit.timcommon.component.action.PopDialogAdapter
import com.tencent.qcloud.tuikit.timcommon.component.action.PopMenuAction
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog
import com.tencent.qcloud.tuikit.timcommon.component.fragments.BaseFragment
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback
import com.tencent.qcloud.tuikit.timcommon.util.LayoutUtil
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnBrtcConversationAdapterListener
import com.tencent.qcloud.tuikit.tuiconversation.classicui.interfaces.OnConversationAdapterListener
import com.tencent.qcloud.tuikit.tuiconversation.classicui.page.TUIFoldedConversationActivity
import com.tencent.qcloud.tuikit.tuiconversation.classicui.util.TUIConversationUtils
import com.tencent.qcloud.tuikit.tuiconversation.classicui.widget.ConversationLayout
import com.tencent.qcloud.tuikit.tuiconversation.classicui.widget.ConversationListAdapter
import com.tencent.qcloud.tuikit.tuiconversation.commonutil.ConversationUtils
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 会话列表页面
 */
class ConversationFragment : BaseFragment() {

    private var conversationLayout: ConversationLayout? = null
    private var presenter: ConversationPresenter? = null
    private var timConversationListAdapter: ConversationListAdapter? = null

    private val mConversationPopActions = mutableListOf<PopMenuAction>()
    private var mConversationPopWindow: PopupWindow? = null
    private var mConversationPopList: ListView? = null
    private var mConversationPopAdapter: PopDialogAdapter? = null
    private var popWindowConversationId: String? = null
    private val viewModel: ChatViewModel by viewModel()
    private val chatModel: BrtcChatModel by viewModel()
    private var isCreated = false

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_conversation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        conversationLayout = view.findViewById(R.id.conversation_layout)
        initView()
        observe()
        isCreated = true
        viewModel.getIMBroadcast()
        chatModel.getMessageGroupList()
    }

    private fun observe() {
        viewModel.nowTimeDisabledData.observe(this, object : BaseStateObserver<DisableBean>() {
            override fun getRespFailed(msg: String) {
                ToastUtil.showMsg(msg)
            }
        })
        viewModel.im.observe(this, object : BaseStateObserver<IMBroadList>() {
            override fun getRespSuccess(broadList: IMBroadList) {
                conversationLayout?.refreshImBroadData(broadList.list)
                conversationLayout?.stopRefresh()
            }
        })
        viewModel.chat.observe(this, object : BaseStateObserver<ChatListBean>() {
            override fun getRespSuccess(chatList: ChatListBean) {
                chatList.list?.let { list -> list.sortedByDescending { it.msgTimestamp } }
                    ?.let { conversationLayout?.refreshBrtcChataData(it) }
                    ?.also { conversationLayout?.stopRefresh() } ?: kotlin.run {
                    conversationLayout?.refreshBrtcChataData(arrayListOf())
                    conversationLayout?.stopRefresh()
                }
            }
        })
        chatModel.groupMessageList.observe(this, object : BaseStateObserver<FriendsListBean>() {
            override fun getRespSuccess(friendsList: FriendsListBean) {
                friendsList.list?.let { list -> list.sortedByDescending { it.msgTimestamp } }
                    ?.let { conversationLayout?.refreshGroupData(it) }
                    ?.also { conversationLayout?.stopRefresh() } ?: kotlin.run {
                    conversationLayout?.refreshGroupData(arrayListOf())
                    conversationLayout?.stopRefresh()
                }
            }
        })
    }

    private fun initView() {
        presenter = ConversationPresenter().apply {
            setConversationListener()
            setShowType(1)
        }
        conversationLayout?.apply {
            setPresenter(presenter)
            initDefault()
            setRefreshListener {
                viewModel.getIMBroadcast()
                chatModel.getMessageGroupList()
            }
            conversationList.setGroupConversationAdapterListener(object :
                OnBrtcConversationAdapterListener {
                override fun onConversationChanged(dataSource: MutableList<ChatBean>?) {}

                override fun onItemClick(view: View?, viewType: Int, conversationInfo: ChatBean?) {

                }

                override fun onItemLongClick(view: View?, conversationInfo: ChatBean?) {}
                override fun onGroupItemClick(
                    view: View?,
                    viewType: Int,
                    conversationInfo: GroupFriendsBean?
                ) {
                    conversationInfo?.let {
                        chatModel.readGroupStatus(it.groupId ?: "")
                        TUIConversationUtils.startChatActivity1(ChatBean.createWithFriendsBean(it))
                    }
                }
            })
            conversationList.setOnBrtcConversationAdapterListener(object : OnBrtcConversationAdapterListener {
                override fun onConversationChanged(dataSource: MutableList<ChatBean>?) {
                    if(dataSource.isNullOrEmpty()) return
                }

                override fun onItemClick(view: View?, viewType: Int, conversationInfo: ChatBean?) {
                    conversationInfo?.also {
                        viewModel.forbiddenStatus(conversationInfo.friendId, "com.pelletra.watch.wechat") {
                            if (it == null) return@forbiddenStatus
                            if (it.status == 2) {
                                openDialogAlert(getString(com.pelletra.baselib.R.string.forbidden), null, "我知道了", false) { }
                            } else {
                                viewModel.nowTimeDisabled(conversationInfo.friendId) { mute ->
                                    when (mute?.disableStatus ?: return@nowTimeDisabled) {
                                        2 -> {
                                            openDialogAlert(
                                                getString(com.pelletra.baselib.R.string.disable),
                                                null,
                                                "我知道了",
                                                false
                                            ) { }
                                        }
                                        else -> {
                                            viewModel.readStatus(conversationInfo.friendId ?: "")
                                            TUIConversationUtils.startChatActivity1(conversationInfo)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onGroupItemClick(
                    view: View?,
                    viewType: Int,
                    conversationInfo: GroupFriendsBean?
                ) {}

                override fun onItemLongClick(view: View?, conversationInfo: ChatBean?) {

                }

            })
            conversationList.setOnImBroadAdapterAdapterListener(object :
                OnConversationAdapterListener {
                override fun onConversationChanged(dataSource: MutableList<ConversationInfo>?) {}
                override fun onItemClick(
                    view: View?,
                    viewType: Int,
                    conversationInfo: ConversationInfo?
                ) {
                    TheRouter.build("home/broadcast").navigation()
                }

                override fun onItemLongClick(view: View?, conversationInfo: ConversationInfo?) {}
            })

            conversationList.setOnConversationAdapterListener(object : OnConversationAdapterListener {
                override fun onConversationChanged(dataSource: MutableList<ConversationInfo>?) {
                    if (dataSource.isNullOrEmpty()) {
                        return
                    }

                    val conversationInfo = dataSource[0]
                    // Dismiss the pop menu when it belongs to the first changed conversation
                    if (!TextUtils.isEmpty(popWindowConversationId)) {
                        if (popWindowConversationId == conversationInfo.conversationId) {
                            mConversationPopWindow?.dismiss()
                        }
                    }
                }
                override fun onItemClick(
                    view: View,
                    viewType: Int,
                    conversationInfo: ConversationInfo
                ) {
                    viewModel.forbiddenStatus(conversationInfo.id, "com.pelletra.watch.wechat") {
                        if (it == null) return@forbiddenStatus
                        if (it.status == 2) {
                            openDialogAlert(getString(com.pelletra.baselib.R.string.forbidden), null, "我知道了", false) { }
                        } else {
                            viewModel.nowTimeDisabled(conversationInfo.id) { mute ->
                                when (mute?.disableStatus ?: return@nowTimeDisabled) {
                                    2 -> {
                                        openDialogAlert(
                                            getString(com.pelletra.baselib.R.string.disable),
                                            null,
                                            "我知道了",
                                            false
                                        ) { }
                                    }
                                    else -> {
                                        if (conversationInfo.lastMessage != null && conversationInfo.lastMessage.elemType == 0) {
                                            TheRouter.build("home/broadcast").navigation()
                                        } else {
                                            if (conversationInfo.isMarkFold) {
                                                clearUnreadStatusOfFoldItem()
                                                startFoldedConversationActivity()
                                            } else {
                                                TUIConversationUtils.startChatActivity(
                                                    conversationInfo
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onItemLongClick(
                    view: View,
                    conversationInfo: ConversationInfo
                ) {
                    if (conversationInfo.lastMessage != null && conversationInfo.lastMessage.elemType == 0) {
                        return
                    } else {
                        showItemPopMenu(view, conversationInfo)
                    }
                }

            })
            timConversationListAdapter = conversationList.adapter
            timConversationListAdapter?.registerAdapterDataObserver(timConversationUnreadObserver)
        }
        notifyVisibleTimConversationUnreadCount()
        restoreConversationItemBackground()
    }

    private fun notifyVisibleTimConversationUnreadCount() {
        val visibleConversationUnreadCount = timConversationListAdapter?.dataSourceSnapshot?.sumOf { conversationInfo ->
            if (conversationInfo.isShowDisturbIcon) {
                conversationInfo.unRead.toLong()
            } else {
                0L
            }
        } ?: 0L
        EventBus.getDefault().post(TimConversationUnreadCountEvent(visibleConversationUnreadCount))
    }

    private fun restoreConversationItemBackground() {
        val adapter = conversationLayout?.conversationList?.adapter ?: return
        if (adapter.isClick) {
            adapter.isClick = false
            adapter.notifyItemChanged(adapter.currentPosition)
        }
    }

    private fun addTopMenuAction(chatTop: Boolean) {
        val pin = PopMenuAction().apply {
            actionClickListener = PopActionClickListener { position, _data ->
                (_data as ConversationInfo).run {
                    isTop = chatTop
                    conversationLayout?.setConversationTop(this, object : IUIKitCallback<Any>() {})
                }
            }
            actionName = getString(
                if (chatTop) com.tencent.qcloud.tuikit.tuiconversation.R.string.quit_chat_top
                else com.tencent.qcloud.tuikit.tuiconversation.R.string.chat_top
            )
            weight = 1000
        }
        mConversationPopActions.add(0, pin)
    }

    private fun addDeletePopMenuAction() {
        val delete = PopMenuAction().apply {
            actionClickListener = PopActionClickListener { position, _data ->
                TUIKitDialog(context).builder()
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .setTitle(getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.conversation_delete_tips))
                    .setDialogWidth(0.75f)
                    .setPositiveButton(
                        getString(com.tencent.qcloud.tuicore.R.string.sure)
                    ) {
                        conversationLayout?.deleteConversation(_data as ConversationInfo)
                    }
                    .setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel), null)
                    .show()
            }
            actionName = getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.chat_delete)
            weight = 700
        }
        mConversationPopActions.clear()
        mConversationPopActions.add(delete)
    }

    private fun showItemPopMenu(
        rightView: View,
        conversationInfo: ConversationInfo
    ) {
        //init pop menu
        if (!conversationInfo.isMarkFold) {
            addDeletePopMenuAction()
            addTopMenuAction(conversationInfo.isTop)
            mConversationPopActions.addAll(addMoreConversationAction(conversationInfo))
            if (mConversationPopActions.size > 1) {
                mConversationPopActions.sortByDescending { it.weight }
            }
        }
        val pop = LayoutInflater.from(activity)
            .inflate(com.tencent.qcloud.tuikit.tuiconversation.R.layout.conversation_pop_menu_layout, null)
        mConversationPopList = pop.findViewById(com.tencent.qcloud.tuikit.tuiconversation.R.id.pop_menu_list)
        mConversationPopList?.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                mConversationPopActions[position].actionClickListener?.onActionClick(
                    position,
                    conversationInfo
                )
                mConversationPopWindow?.dismiss()
                restoreConversationItemBackground()
            }
        //change action name
        for (action in mConversationPopActions) {
            action.actionName =
                if (conversationInfo.isTop &&
                    action.actionName == getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.chat_top)
                ) {
                    getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.quit_chat_top)
                } else if (!conversationInfo.isTop &&
                    action.actionName == getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.quit_chat_top)
                ) {
                    getString(com.tencent.qcloud.tuikit.tuiconversation.R.string.chat_top)
                } else {
                    action.actionName
                }
        }
        mConversationPopAdapter = PopDialogAdapter()
        mConversationPopList?.adapter = mConversationPopAdapter
        mConversationPopAdapter?.setDataSource(mConversationPopActions)
        mConversationPopWindow = PopupWindow(
            pop, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setBackgroundDrawable(ColorDrawable())
            isOutsideTouchable = true
            width = ConversationUtils.getListUnspecifiedWidth(mConversationPopAdapter, mConversationPopList)
        }
        popWindowConversationId = conversationInfo.conversationId
        mConversationPopWindow?.run {
            setOnDismissListener {
                restoreConversationItemBackground()
                popWindowConversationId = ""
            }
            var xOff = rightView.width / 2
            if (LayoutUtil.isRTL()) {
                xOff = -xOff
            }
            var yOff = -rightView.height / 3
            val popHeight = ScreenUtil.dip2px(45f) * 3
            if ((yOff + popHeight + rightView.y + rightView.height) > (conversationLayout?.bottom ?: 0)) {
                yOff -= popHeight
            }
            showAsDropDown(rightView, xOff, yOff, Gravity.START or Gravity.TOP)
        }
    }

    private fun clearUnreadStatusOfFoldItem() {
        presenter?.setUnreadStatusOfFoldItem(false)
    }

    fun startFoldedConversationActivity() {
        val foldedIntent = Intent(activity, TUIFoldedConversationActivity::class.java)
        startActivity(foldedIntent)
    }

    protected fun addMoreConversationAction(conversationInfo: ConversationInfo): List<PopMenuAction> {
        val moreActionList = mutableListOf<PopMenuAction>()
        val paramMap = hashMapOf<String, Any?>()
        paramMap["context"] = context
        paramMap["keyConversationInfo"] = conversationInfo
        val extensionList = TUICore.getExtensionList(
            "ConversationPopMenuExtensionClassicID", paramMap)
        for (extension in extensionList) {
            val extensionText = extension.text
            if (!TextUtils.isEmpty(extensionText)) {
                val popAction = PopMenuAction()
                popAction.actionClickListener = PopActionClickListener { position, _data ->
                    val extensionListener = extension.extensionListener
                    extensionListener?.onClicked(null)
                }
                popAction.weight = extension.weight
                popAction.actionName = extensionText
                moreActionList.add(popAction)
            }
        }
        return moreActionList
    }

    fun openDialogAlert(
        text: String = getString(com.pelletra.baselib.R.string.text),
        disButton: String? = getString(com.pelletra.baselib.R.string.cancel),
        button: String = getString(com.pelletra.baselib.R.string.ok),
        isVisible: Boolean = true,
        callback: (isValid: Boolean) -> Unit
    ) {
        val dialog = AlertDialog.Builder(context)
            .setContentView(com.pelletra.baselib.R.layout.dialog_prompt)
            .show()

        dialog.setCancelable(false)
        val bntCancel = dialog.getView(com.pelletra.baselib.R.id.btn_prompt_cancel) as Button?
        val bntDetermine = dialog.getView(com.pelletra.baselib.R.id.btn_prompt_determine) as Button?
        val tvText = dialog.getView(com.pelletra.baselib.R.id.tv_prompt_text) as TextView?

        bntCancel?.visibility = when (isVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        if (disButton.isNullOrEmpty().not()) bntCancel?.text = disButton
        tvText?.text = text
        bntDetermine?.text = button
        bntCancel?.setOnClickListener {
            callback(false)
            dialog.dismiss()
        }
        bntDetermine?.setOnClickListener {
            callback(true)
            dialog.dismiss()
        }
    }

    override fun onDestroyView() {
        timConversationListAdapter?.unregisterAdapterDataObserver(timConversationUnreadObserver)
        timConversationListAdapter = null
        notifyVisibleTimConversationUnreadCount()
        super.onDestroyView()
    }

    private val timConversationUnreadObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            notifyVisibleTimConversationUnreadCount()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            notifyVisibleTimConversationUnreadCount()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            notifyVisibleTimConversationUnreadCount()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            notifyVisibleTimConversationUnreadCount()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
        presenter = null
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        if (msg == "notice") {
            viewModel.getIMBroadcast()
            chatModel.getMessageGroupList()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isCreated) {
            viewModel.getIMBroadcast()
            chatModel.getMessageGroupList()
        }
        isCreated = false
    }
}
