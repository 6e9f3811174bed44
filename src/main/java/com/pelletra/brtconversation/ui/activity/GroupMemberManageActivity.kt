/*
 * Shows a group's member grid and the current user's settings for that group (mute, chat
 * background, clearing history), and sends changes to the server through BrtcChatModel. initView
 * binds views and listeners; initData calls start(), which requests the group detail. observe()
 * fills the grid from that detail and copies the current user's mute flag and background thumbnail
 * into the switch and mChatBackgroundThumbnailUrl. Mute and background edits both go through
 * commit(), which always sends the stored thumbnail together with a mute status, and a successful
 * switchContact reloads the detail. Clearing history and picking a background both report back to
 * the caller through setResult.
 */
package com.pelletra.brtconversation.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.model.RtosChatModel
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.brtconversation.R
import com.pelletra.brtconversation.bean.GroupFriendsBean
import com.pelletra.brtconversation.bean.MemberBean
import com.pelletra.brtconversation.model.BrtcChatModel
import com.pelletra.brtconversation.ui.adapter.GroupMemberAdapter
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.tencent.qcloud.tuikit.timcommon.component.activities.ImageSelectActivity
import com.tencent.qcloud.tuikit.timcommon.component.dialog.TUIKitDialog
import com.tencent.qcloud.tuikit.timcommon.util.ScreenUtil
import java.io.Serializable
import kotlin.math.abs
import org.koin.androidx.viewmodel.ext.android.viewModel

class GroupMemberManageActivity : BaseActivity() {
    private val chatModel: BrtcChatModel by viewModel()

    private val rtosChatModel: RtosChatModel by lazy { RtosChatModel() }

    /**
     * Falls back to an empty id when the extra is missing; every request below is sent with this
     * value as it is.
     */
    private val groupId: String by lazy { intent?.getStringExtra("groupId") ?: "" }
    private val groupSystem: String by lazy { intent?.getStringExtra("groupSystem") ?: "1" }

    /**
     * Only a groupSystem that parses to 2 counts as RTOS; the default "1" or a non-numeric value
     * gives false, so the common-group UI is shown.
     */
    private val isRtosGroupSystem: Boolean by lazy {
        groupSystem.toIntOrNull() == 2
    }

    private lateinit var rvMembers: RecyclerView
    private lateinit var layoutMuteMessage: View
    private lateinit var switchMuteMessage: CheckBox
    private lateinit var layoutTopChat: View
    private lateinit var switchTopChat: CheckBox
    private lateinit var layoutSetBackground: View
    private lateinit var tvClearMessage: TextView

    private lateinit var memberAdapter: GroupMemberAdapter
    /**
     * The adapter receives this list; later responses replace its contents through
     * memberAdapter.setData.
     */
    private val memberList = mutableListOf<MemberBean>()

    /**
     * Seeded from the intent, then overwritten by the detail response and by the background
     * picker; commit() sends whatever value it holds at that moment.
     */
    private var mChatBackgroundThumbnailUrl: String? = null

    override fun layoutId(): Int {
        return R.layout.activity_group_member_manage
    }

    override fun initView() {
        mChatBackgroundThumbnailUrl = intent?.getStringExtra("mChatBackgroundThumbnailUrl")

        // 初始化视图
        rvMembers = findViewById(R.id.rv_members)
        layoutMuteMessage = findViewById(R.id.layout_mute_message)
        switchMuteMessage = findViewById(R.id.switch_mute_message)
        layoutTopChat = findViewById(R.id.layout_top_chat)
        switchTopChat = findViewById(R.id.switch_top_chat)
        layoutSetBackground = findViewById(R.id.tv_set_background)
        tvClearMessage = findViewById(R.id.tv_clear_message)

        // Captured by the touch lambda so the values from ACTION_DOWN are still there when
        // ACTION_UP arrives.
        var downTime = 0L
        var downX = 0f
        var downY = 0f
        // The listener returns true for every event, so the CheckBox never toggles itself; its
        // checked state changes only when a detail response sets it.
        switchMuteMessage.setOnTouchListener { _, event ->
            // 只把短按且几乎未移动的触摸当作点击，提交切换后的免打扰状态
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    //记录按下时间
                    downTime = System.currentTimeMillis()
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    val upTime = System.currentTimeMillis()
                    //计算按下到抬起的时间
                    val time = upTime - downTime
                    val absX = abs(event.x - downX)
                    val absY = abs(event.y - downY)
                    // A press of 300 ms that moves 4 px on each axis counts as a tap and is
                    // committed; one held for 1200 ms or moved 12 px is ignored.
                    if (time < 1000 && absX < 10f && absY < 10f) {
                        // The status requested is the opposite of the current state: unchecked
                        // sends 1 and checked sends 2, matching observe(), where muteStatus 1
                        // shows as checked.
                        var status = if (!switchMuteMessage.isChecked) {
                            1
                        } else {
                            2
                        }
                        commit(status)
                    }
                }
            }
            true
        }

        // 应用 groupSystem 类型显隐控制
        applyGroupSystemUi()

        // 初始化成员列表
        setupMemberList()

        // 设置点击事件
        setupClickListeners()
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("群聊成员")
            .builder()
    }

    /**
     * Mute and background share this single request, so each call resends both the stored
     * thumbnail and the given mute status.
     */
    private fun commit(status: Int) {
        chatModel.groupFriendEdit(
            groupId, mChatBackgroundThumbnailUrl, status
        )
    }

    override fun initData() {
        start()
    }

    /**
     * Runs from initData and again after each successful switchContact, so the switch and grid
     * show server state after an edit.
     */
    override fun start() {
        chatModel.messageFriendDetail(groupId)
    }

    /**
     * RTOS groups (groupSystem 2) hide the mute row and the background entry, so the background
     * picker cannot be opened for them.
     */
    private fun applyGroupSystemUi() {
        val isCommonGroup = !isRtosGroupSystem
        layoutMuteMessage.visibility = if (isCommonGroup) View.VISIBLE else View.GONE
        layoutSetBackground.visibility = if (isCommonGroup) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setupMemberList() {
        // The callback only acts when the flag is true, opening the invite QR screen for this
        // group; false does nothing.
        memberAdapter = GroupMemberAdapter(memberList) { isAddMember ->
            if (isAddMember) {
                val inviteIntent = Intent(this, InviteGroupQrcodeActivity::class.java)
                inviteIntent.putExtra("groupId", groupId)
                startActivity(inviteIntent)
            }
        }
        // Members are laid out in five columns.
        rvMembers.layoutManager = GridLayoutManager(this, 5)
        rvMembers.edgeEffectFactory = NoEdgeEffectFactory()
        rvMembers.adapter = memberAdapter
    }

    private fun setupClickListeners() {
        layoutSetBackground.setOnClickListenerWithThrottle {
            onSetChatBackground()
        }

        // 清除聊天记录
        tvClearMessage.setOnClickListenerWithThrottle {
            val dialog = TUIKitDialog(this)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("确认清除聊天记录？")
                .setDialogWidth(0.75f)

            // Confirming only sends the delete request; the toast, the local cleanup and the
            // result are handled by the chatModel.data observer.
            dialog.setPositiveButton(getString(com.tencent.qcloud.tuicore.R.string.sure)) { dialog ->
                chatModel.groupChatDel(groupId)
            }.setNegativeButton(getString(com.tencent.qcloud.tuicore.R.string.cancel)) { dialog ->
            }.show()
        }
    }

    override fun observe() {
        chatModel.groupMessageDetail.observe(this, object : BaseStateObserver<GroupFriendsBean>() {
            override fun getRespSuccess(it: GroupFriendsBean) {
                // A null memberList shows an empty grid instead of failing.
                memberAdapter.setData(it.memberList ?: emptyList())

                // The stored userId picks out the current user's row; if it is not in the list,
                // the switch and the thumbnail keep their previous values.
                val currentUserId = KVUtil.getString("userId")
                it.memberList?.run {
                    val member = this.firstOrNull { member -> member.userId == currentUserId }
                    member?.run {
                        switchMuteMessage.isChecked = this.muteStatus == 1
                        mChatBackgroundThumbnailUrl = this.chatBg
                    }
                }
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) {
                    ToastUtil.show(msg)
                }
            }
        })

        chatModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                ToastUtil.show("已清空")
                // Local records are removed only after the server reports success, and only when a
                // non-empty userId is stored.
                val userId = KVUtil.getString("userId", "") ?: ""
                if (userId.isNotEmpty()) {
                    rtosChatModel.deleteGroupChatRecords(userId, groupId)
                }
                // Sets RESULT_OK with no data intent, so the caller can only tell that history was
                // cleared.
                setResult(RESULT_OK)
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) {
                    ToastUtil.show(msg)
                }
            }
        })

        chatModel.switchContact.observe(this, object : BaseStateObserver<Any>() {
            // A loading indicator covers the switchContact request from start to end.
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                start()
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) {
                    ToastUtil.showMsg(msg)
                }
            }
        })
    }

    private fun onSetChatBackground() {
        // Index 0 is the default entry; the loop adds seven presets numbered 1 to 7, each with a
        // full image URL and a thumbnail URL.
        val backgroundUrls = mutableListOf<ImageSelectActivity.ImageBean>()
        val defaultBackground = ImageSelectActivity.ImageBean()
        defaultBackground.setDefault(true)
        backgroundUrls.add(defaultBackground)
        for (i in 0..6) {
            val imageBean = ImageSelectActivity.ImageBean()
            val imageUri = String.format(
                "https://im.sdk.qcloud.com/download/tuikit-resource/conversation-backgroundImage/backgroundImage_%s_full.png",
                "" + (i + 1)
            )
            imageBean.imageUri = imageUri

            val thumbnailUri = String.format(
                "https://im.sdk.qcloud.com/download/tuikit-resource/conversation-backgroundImage/backgroundImage_%s.png",
                "" + (i + 1)
            )
            imageBean.setThumbnailUri(thumbnailUri)
            backgroundUrls.add(imageBean)
        }
        val intent = Intent(this@GroupMemberManageActivity, ImageSelectActivity::class.java)
        intent.putExtra("title", "更换背景")
        intent.putExtra("spanCount", 2)
        // For a 1080 px wide screen: 1080 × 0.42 = 453.6, truncated to 453; height is 453 / 1.5 =
        // 302.
        val itemWidth = (ScreenUtil.getScreenWidth(applicationContext) * 0.42f).toInt()
        val itemHeight = itemWidth / 1.5f
        intent.putExtra("itemWidth", itemWidth)
        intent.putExtra("itemHeight", itemHeight.toInt())
        intent.putExtra("data", backgroundUrls as Serializable)
        // Preselects the current thumbnail unless it is empty or equals the default-background
        // placeholder, in which case the default entry is selected.
        if (!TextUtils.isEmpty(mChatBackgroundThumbnailUrl) && !TextUtils.equals(
                "chat/conversation/background/default/url", mChatBackgroundThumbnailUrl
            )
        ) {
            val selectedImage = ImageSelectActivity.ImageBean(mChatBackgroundThumbnailUrl, "", false)
            intent.putExtra("selected", selectedImage as Serializable)
        } else {
            intent.putExtra("selected", defaultBackground as Serializable)
        }
        intent.putExtra("needDownload", true)
        // Request code 1001 is the one onActivityResult checks for.
        startActivityForResult(intent, 1001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            // A cancelled picker or a missing bean returns early, leaving the thumbnail and the
            // result unchanged.
            if (data == null) return
            val backgroundBean =
                data.getSerializableExtra("data") as ImageSelectActivity.ImageBean? ?: return

            // Only the thumbnail is kept and sent to the server; the full image URI is passed to
            // the caller in the result intent.
            mChatBackgroundThumbnailUrl = backgroundBean.thumbnailUri
            LogUtils.e("onActivityResult========backgroundUri=======${backgroundBean.localPath}============thumbnailUri===========$mChatBackgroundThumbnailUrl")
            val intent = Intent()
            intent.putExtra("thumbnailUri", mChatBackgroundThumbnailUrl)
            intent.putExtra("imageUri", backgroundBean.imageUri)
            setResult(Activity.RESULT_OK, intent)

            // Unlike the touch handler, this keeps the current mute state (checked sends 1), so
            // only the background changes.
            commit(if (switchMuteMessage.isChecked) 1 else 2)
        }
    }

    companion object {
        /**
         * Launching through an ActivityResultLauncher lets the caller receive the RESULT_OK set
         * after clearing history or choosing a background.
         */
        fun startActivity(
            launcher: ActivityResultLauncher<Intent>,
            context: Context,
            groupId: String,
            groupSystem: String,
            mChatBackgroundThumbnailUrl: String?
        ) {
            val intent = Intent(context, GroupMemberManageActivity::class.java)
            intent.putExtra("groupId", groupId)
            intent.putExtra("groupSystem", groupSystem)
            intent.putExtra("mChatBackgroundThumbnailUrl", mChatBackgroundThumbnailUrl)
            launcher.launch(intent)
        }
    }
}
