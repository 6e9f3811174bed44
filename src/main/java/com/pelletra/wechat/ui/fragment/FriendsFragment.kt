/*
 * Shows a contact screen that stacks three lists in one RecyclerView: group chats, friends loaded
 * through the ViewModel, and contacts delivered by the chat SDK's ContactPresenter. Data reaches
 * it three ways: LiveData observed in observe, presenter callbacks into onDataSourceChanged, and
 * FriendRefreshBean events from EventBus. Each path refreshes its own adapter and then calls
 * updateBrtcEmptyState so the empty placeholders match all three lists together. Taps on friend
 * rows are gated by two asynchronous ViewModel checks, forbiddenStatus for a feature key and
 * nowTimeDisabled for the user. An action runs only when the checks it uses allow it, and a
 * blocking check opens an alert instead. lazyLoad connects the presenter and starts the first
 * loads, and onResume repeats the loads and the unread-count query.
 */
package com.pelletra.wechat.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.brtc.data.RtcClientData
import com.android.brtc.util.RtcCallUtils
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.dialog.DialogPhone
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.brtconversation.bean.ChatBean
import com.pelletra.brtconversation.bean.FriendRefreshBean
import com.pelletra.brtconversation.bean.FriendsBrtcBean
import com.pelletra.brtconversation.bean.FriendsBrtcListBean
import com.pelletra.brtconversation.bean.FriendsListBean
import com.pelletra.brtconversation.bean.GroupFriendsBean
import com.pelletra.brtconversation.model.BrtcChatModel
import com.pelletra.brtconversation.ui.activity.GroupMemberManageActivity
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.wechat.R
import com.pelletra.wechat.adapter.FriendsBrtcListAdapter
import com.pelletra.wechat.adapter.FriendsListAdapter
import com.pelletra.wechat.adapter.GroupChatListAdapter
import com.pelletra.wechat.viewmodel.ChatViewModel
import com.tencent.qcloud.tuicore.ServiceInitializer
import com.tencent.qcloud.tuikit.TUICommonDefine
import com.tencent.qcloud.tuikit.tuicallengine.TUICallDefine
import com.tencent.qcloud.tuikit.tuicallkit.TUICallKit
import com.tencent.qcloud.tuikit.tuichat.classicui.page.TUIC2CChatActivity
import com.tencent.qcloud.tuikit.tuiconversation.classicui.util.TUIConversationUtils
import com.tencent.qcloud.tuikit.timcommon.component.UnreadCountTextView
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback
import com.tencent.qcloud.tuikit.tuicontact.TUIContactService
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.NewFriendActivity
import com.tencent.qcloud.tuikit.tuicontact.interfaces.IContactListView
import com.tencent.qcloud.tuikit.tuicontact.presenter.ContactPresenter
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 朋友、联系人列表
 */
@SuppressLint("NotifyDataSetChanged")
class FriendsFragment : BaseFragment(), IContactListView {

    /**
     * View references are assigned in initView. Because they are lateinit, callbacks that can
     * arrive earlier check isInitialized before touching them.
     */
    private lateinit var rlWechatFriends: RecyclerView
    private lateinit var rlMessage: RelativeLayout
    private lateinit var notFoundTip: TextView
    private lateinit var unreadText: UnreadCountTextView
    /**
     * Both ViewModels are obtained through Koin and scoped to this fragment; viewModel serves the
     * friend list and the two gating checks.
     */
    val viewModel: ChatViewModel by viewModel()
    /**
     * Supplies groupFriendList, which feeds the group chat section.
     */
    private val chatModel: BrtcChatModel by viewModel()


    /**
     * The presenter is created on first access. initView registers the friend-event listener on
     * it, and lazyLoad attaches this fragment as its IContactListView.
     */
    private val presenter: ContactPresenter by lazy {
        ContactPresenter()
    }
    /**
     * Holds the SDK contacts. onDataSourceChanged replaces its contents in place, and the click
     * handlers below index it with the position the adapter reports.
     */
    val mData: ArrayList<ContactItemBean> = ArrayList()
    /**
     * Third section of the ConcatAdapter, built over mData.
     */
    private val mAdapter: FriendsListAdapter by lazy { FriendsListAdapter(mData) }
    /**
     * Second section, holding FriendsBrtcBean rows whose data is replaced whenever friendsList
     * emits.
     */
    internal val brtcListAdapter by lazy { FriendsBrtcListAdapter() }
    /**
     * First section, holding group rows from chatModel.groupFriendList.
     */
    private val groupChatListAdapter: GroupChatListAdapter by lazy { GroupChatListAdapter() }

    override fun getLayoutId(): Int = R.layout.fragment_friends
    /**
     * Must be registered while the fragment is being constructed, which the Activity Result API
     * requires. The returned result is ignored; the launcher only starts
     * GroupMemberManageActivity.
     */
    private val openBLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

    /**
     * Binds the views, subscribes to EventBus and installs every click listener. Data loading
     * itself starts in lazyLoad and onResume.
     */
    override fun initView() {
        val mSimpleView = requireView()
        rlWechatFriends = mSimpleView.findViewById(R.id.rl_wechat_friends)
        rlMessage = mSimpleView.findViewById(R.id.rl_message)
        notFoundTip = mSimpleView.findViewById(R.id.not_found_tip)
        unreadText = mSimpleView.findViewById(R.id.unreadText)
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated initView call from crashing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        rlWechatFriends.layoutManager = LinearLayoutManager(context)


        // The argument order sets the on-screen order: groups first, then the ViewModel friends,
        // then the SDK contacts.
        rlWechatFriends.adapter = ConcatAdapter(
            groupChatListAdapter,
            brtcListAdapter,
            mAdapter
        )


        // Opens the new-friend requests screen. Because it starts from the application context,
        // FLAG_ACTIVITY_NEW_TASK is needed.
        rlMessage.setOnClickListenerWithThrottle {
            val intent = Intent(TUIContactService.getAppContext(), NewFriendActivity::class.java);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TUIContactService.getAppContext().startActivity(intent);
        }


        // Any friend event from the presenter reloads the ViewModel friend list. The type, id and
        // group name are not used here.
        presenter.setFriendEventListener { type, id, groupName ->
            viewModel.getFriendsList_2()

        }


        // Only runs while the fragment has an activity. A null groupId or groupSystem is sent as
        // an empty string.
        groupChatListAdapter.setOnItemClickListener { adapter, view, position ->
            activity?.let {
                val bean = adapter.getData()[position]
                GroupMemberManageActivity.startActivity(
                    openBLauncher,
                    it,
                    bean.groupId ?: "",
                    bean.groupSystem ?: "",
                    ""
                )
            }


        }
        // Row tap runs two checks. First the feature check for this friend: a null response does
        // nothing, and status 2 shows the forbidden alert. Then the time-based disable check: a
        // null bean or null disableStatus does nothing, and DISABLED shows the disable alert. Only
        // when both pass does the profile open.
        brtcListAdapter.setOnItemClickListener { adapter, view, position ->
            viewModel.forbiddenStatus(
                (brtcListAdapter.data[position] as FriendsBrtcBean).friendUserId, "com.pelletra.watch.wechat"
            ) {
                if (it != null) {
                    // status 2: the feature is forbidden for this friend
                    if (it.status != 2) {
                        viewModel.nowTimeDisabled((brtcListAdapter.data[position] as FriendsBrtcBean).friendUserId) {
                            it?.disableStatus?.let { status ->
                                if (status != DISABLED) {
                                    val intent = Intent(
                                        TUIContactService.getAppContext(),
                                        FriendProfileActivity::class.java
                                    );
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    (brtcListAdapter.data[position] as FriendsBrtcBean).isFriend = true
                                    // The profile screen receives the whole bean under
                                    // "brtc_content" and the user id under "brtc_id". Contact rows
                                    // use different keys.
                                    intent.putExtra(
                                        "brtc_content",
                                        brtcListAdapter.data[position] as Serializable
                                    )
                                    intent.putExtra(
                                        "brtc_id",
                                        (brtcListAdapter.data[position] as FriendsBrtcBean).friendUserId
                                    )
                                    TUIContactService.getAppContext().startActivity(intent);
                                } else {
                                    // Shown when the user is in a disabled period. The button only
                                    // closes the dialog.
                                    openDialogAlert(
                                        getString(com.pelletra.baselib.R.string.disable),
                                        null,
                                        "我知道了",
                                        false
                                    ) { }
                                }
                            }
                        }

                    } else {
                        // Shown when the feature check returns status 2.
                        openDialogAlert(
                            getString(com.pelletra.baselib.R.string.forbidden),
                            null,
                            "我知道了",
                            false
                        ) { }
                    }
                }
            }

        }
        // Button taps inside a row check in the opposite order to row taps: the time-based disable
        // check runs first, and the feature check runs only inside the message and video branches.
        // The phone button needs only the first check.
        brtcListAdapter.setOnItemChildClickListener { adapter, view, position ->
            viewModel.nowTimeDisabled((brtcListAdapter.data[position] as FriendsBrtcBean).friendUserId) {
                it?.disableStatus?.let { status ->
                    if (status != DISABLED) {
                        when (view.id) {
                            R.id.iv_message -> {
                                // Messaging is checked with the same feature key as the row tap.
                                viewModel.forbiddenStatus(
                                    (brtcListAdapter.data[position] as FriendsBrtcBean).friendUserId, "com.pelletra.watch.wechat"
                                ) {
                                    if (it != null) {
                                        if (it.status != 2) {
                                            // Builds the ChatBean by position, copying id, avatar,
                                            // remark, nickname, tel and audioVideoPlatform from
                                            // the row. The other positions are fixed values.
                                            TUIConversationUtils.startChatActivity1(
                                                ChatBean(
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).friendUserId,
                                                    null,
                                                    null,
                                                    null,
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).avatar,
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).remark,
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).nickname,
                                                    null, 0, "1", 1,
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).tel,
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).audioVideoPlatform,
                                                    null, null,
                                                )
                                            )
                                        } else {
                                            openDialogAlert(
                                                getString(com.pelletra.baselib.R.string.forbidden),
                                                null,
                                                "我知道了",
                                                false
                                            ) { }
                                        }
                                    }
                                }
                            }

                            R.id.iv_video -> {
                                // Video calls are checked against a separate feature key, so a
                                // friend can be allowed to chat but not to call.
                                viewModel.forbiddenStatus(
                                    (brtcListAdapter.data[position] as FriendsBrtcBean).friendUserId, "com.pelletra.videochat"
                                ) {
                                    if (it != null) {
                                        if (it.status != 2) {
                                            // The call data carries the logged-in user id from
                                            // KVUtil and the friend's id, nickname and avatar. The
                                            // friend's audioVideoPlatform is passed on to
                                            // RtcCallUtils.
                                            RtcCallUtils.callPermission(activity, activity, RtcClientData().also {
                                                it.mUserId = KVUtil.getString("userId")
                                                it.calledUserId =
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).friendUserId
                                                it.mUserName =
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).nickname
                                                it.callType = "2"
                                                it.mRtmpUrl =
                                                    (brtcListAdapter.data[position] as FriendsBrtcBean).avatar
                                            }, true, (brtcListAdapter.data[position] as FriendsBrtcBean).audioVideoPlatform)
                                        } else {
                                            openDialogAlert(
                                                getString(com.pelletra.baselib.R.string.forbidden),
                                                null,
                                                "我知道了",
                                                false
                                            ) { }
                                        }
                                    }
                                }

                            }

                            // The phone dialog is skipped entirely when the friend has no tel.
                            R.id.iv_phone -> {
                                val phone = (brtcListAdapter.data[position] as FriendsBrtcBean).tel
                                context?.let {
                                    phone?.let { it1 -> DialogPhone(context = it, tel = it1).show() }
                                }

                            }
                        }

                    } else {
                        openDialogAlert(
                            getString(com.pelletra.baselib.R.string.disable),
                            null,
                            "我知道了",
                            false
                        ) { }
                    }
                }
            }

        }

        // Contact-row tap follows the same two-step gate as a friend-row tap, keyed by
        // ContactItemBean.id. The profile receives the item under "content" and its id under
        // "chatId".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            viewModel.forbiddenStatus(
                mData.get(position).id, "com.pelletra.watch.wechat"
            ) {
                if (it != null) {
                    if (it.status != 2) {
                        viewModel.nowTimeDisabled(mData.get(position).id) {
                            it?.disableStatus?.let { status ->
                                if (status != DISABLED) {
                                    val intent = Intent(
                                        TUIContactService.getAppContext(),
                                        FriendProfileActivity::class.java
                                    );
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("content", mData.get(position) as Serializable)
                                    intent.putExtra("chatId", mData.get(position).id)
                                    TUIContactService.getAppContext().startActivity(intent);
                                } else {
                                    openDialogAlert(
                                        getString(com.pelletra.baselib.R.string.disable),
                                        null,
                                        "我知道了",
                                        false
                                    ) { }
                                }
                            }
                        }

                    } else {
                        openDialogAlert(
                            getString(com.pelletra.baselib.R.string.forbidden),
                            null,
                            "我知道了",
                            false
                        ) { }
                    }
                }
            }

        }
        // Button taps on contact rows: the disable check runs first, then the feature check for
        // message and video.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            viewModel.nowTimeDisabled(mData.get(position).id) {
                it?.disableStatus?.let { status ->
                    if (status != DISABLED) {
                        when (view.id) {
                            R.id.iv_message -> {
                                viewModel.forbiddenStatus(
                                    mData.get(position).id, "com.pelletra.watch.wechat"
                                ) {
                                    if (it != null) {
                                        if (it.status != 2) {
                                            // Opens the SDK's one-to-one chat page directly with
                                            // chatType 1 and the contact id. Friend rows go
                                            // through TUIConversationUtils instead.
                                            val intent = Intent(
                                                ServiceInitializer.getAppContext(),
                                                TUIC2CChatActivity::class.java
                                            )
                                            intent.putExtra(
                                                "chatType",
                                                1
                                            )
                                            intent.putExtra("chatId", mData.get(position).id)
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            ServiceInitializer.getAppContext().startActivity(intent)

                                        } else {
                                            openDialogAlert(
                                                getString(com.pelletra.baselib.R.string.forbidden),
                                                null,
                                                "我知道了",
                                                false
                                            ) { }
                                        }
                                    }
                                }

                            }

                            R.id.iv_video -> {
                                viewModel.forbiddenStatus(mData.get(position).id, "com.pelletra.videochat") {
                                    if (it != null) {
                                        if (it.status != 2) {
                                            // Places a video call through TUICallKit. Only a
                                            // failure gives feedback, as a toast; success does
                                            // nothing here.
                                            TUICallKit.createInstance(context).call(
                                                mData.get(position).id,
                                                TUICallDefine.MediaType.Video,
                                                null,
                                                object : TUICommonDefine.Callback {
                                                    override fun onSuccess() {

                                                    }

                                                    override fun onError(errCode: Int, errMsg: String) {
                                                        toast("拨打视频失败")
                                                    }


                                                })
                                        } else {

                                            openDialogAlert(
                                                getString(com.pelletra.baselib.R.string.forbidden),
                                                null,
                                                "我知道了",
                                                false
                                            ) { }
                                        }
                                    }
                                }

                            }

                            // For contacts the number comes from friendCustomInfo and is passed to
                            // DialogPhone without a null check. Friend rows skip the dialog when
                            // tel is null.
                            R.id.iv_phone -> {
                                val phone = mData[position].friendCustomInfo

                                context?.let { DialogPhone(context = it, tel = phone).show() }
                            }
                        }

                    } else {
                        openDialogAlert(
                            getString(com.pelletra.baselib.R.string.disable),
                            null,
                            "我知道了",
                            false
                        ) { }
                    }
                }
            }

        }
    }

    /**
     * Intentionally empty; setup is split between initView, observe and lazyLoad.
     */
    override fun start() {
    }

    /**
     * Attaches this fragment as the presenter's view before registering the listener and loading,
     * so results have somewhere to arrive. It then requests the ViewModel friend list and the
     * group list, whose results arrive through the observers in observe.
     */
    override fun lazyLoad() {

        presenter.setContactListView(this)
        presenter.setFriendListListener()
        presenter.loadDataSource(4)

        viewModel.getFriendsList_2()
        chatModel.messageFriendList()
    }

    /**
     * All observers use this fragment as lifecycle owner, so they stop delivering once it is
     * destroyed.
     */
    override fun observe() {
        // Only failures are handled here, as a toast.
        viewModel.nowTimeDisabledData.observe(
            this,
            object : BaseStateObserver<DisableBean>() {
                override fun getRespFailed(msg: String) {
                    ToastUtil.showMsg(msg)
                }
            })
        // A non-null list replaces the adapter data and redraws it. A null list leaves the old
        // rows and the empty state unchanged.
        viewModel.friendsList.observe(this, object : BaseStateObserver<FriendsBrtcListBean>() {
            override fun getRespSuccess(it: FriendsBrtcListBean) {
                it.list?.let { it1 ->
                    brtcListAdapter.apply {
                        this.data = it1
                        this.notifyDataSetChanged()
                    }
                    updateBrtcEmptyState()
                }
            }
        })
        // Same pattern for groups: setData replaces the rows, followed by an empty-state update.
        chatModel.groupFriendList.observe(
            this,
            object : BaseStateObserver<FriendsListBean>() {
                override fun getRespSuccess(it: FriendsListBean) {
                    it.list?.let { it1 ->
                        groupChatListAdapter.apply {
                            setData(it1)
                            this.notifyDataSetChanged()
                        }
                        updateBrtcEmptyState()
                    }
                }
            })

    }

    /**
     * Worked cases: with 3 contacts, 0 friends and 0 groups, showEmptyState is true and the tip is
     * hidden. With 0 in all three lists, showEmptyState is false and the tip is visible. With 0
     * contacts and 2 groups, both stay hidden.
     */
    private fun updateBrtcEmptyState() {
        val shouldShowEmpty = brtcListAdapter.data.isEmpty()
        // The friend section shows its own empty marker only when friends are empty but contacts
        // exist. When everything is empty, notFoundTip covers that case instead.
        brtcListAdapter.showEmptyState = mData.isNotEmpty() && shouldShowEmpty

        // Can be reached from data callbacks, so the view binding is checked first.
        if (::notFoundTip.isInitialized) {
            val shouldShowNotFoundTip = mData.isEmpty() && brtcListAdapter.data.isEmpty() && groupChatListAdapter.getData().isEmpty()

            if (shouldShowNotFoundTip) {
                notFoundTip.visibility = View.VISIBLE
            } else {
                notFoundTip.visibility = View.GONE
            }
        }
    }

    override fun onDataSourceChanged(data: List<ContactItemBean>) {
        // Presenter callbacks can arrive after the fragment is detached. The guard keeps mData and
        // the adapter unchanged in that case.
        if (isAdded && context != null) {
            mData.clear()
            mData.addAll(data)
            mAdapter.notifyDataSetChanged()
            updateBrtcEmptyState()
        }
    }

    /**
     * Each return to the screen refreshes the unread badge and both server lists. The SDK contacts
     * are not reloaded here.
     */
    override fun onResume() {
        super.onResume()
        onFriendApplicationChanged()
        viewModel.getFriendsList_2()
        chatModel.messageFriendList()
    }

    /**
     * Pairs with the registration in initView so EventBus stops delivering to a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Requests the pending friend-application count for the badge on rlMessage. A count of 0 hides
     * the badge; errors leave it unchanged.
     */
    override fun onFriendApplicationChanged() {
        presenter.getFriendApplicationUnreadCount(object : IUIKitCallback<Int>() {
            override fun onSuccess(data: Int) {
                // The count callback can arrive before initView has bound the view.
                if (!::unreadText.isInitialized) {
                    return
                }

                if (data == 0) {
                    unreadText.visibility = View.GONE
                } else {
                    unreadText.visibility = View.VISIBLE
                    unreadText.text = data.toString()
                }
            }

            override fun onError(module: String, errCode: Int, errMsg: String) {
            }

        })
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread. Only a FriendRefreshBean
     * with isBrtc set triggers a reload; other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        when (msg) {
            is FriendRefreshBean -> {
                if (msg.isBrtc) {
                    viewModel.getFriendsList_2()
                }
            }
        }
    }



    /**
     * DISABLED is the disableStatus value that blocks actions. Any other non-null value lets them
     * proceed.
     */
    companion object {
        const val DISABLED = 2
        const val NOT_DISABLED = 1
    }

}
