/*
 * Lets the user search for other users and send friend requests to the results. The search button
 * passes the trimmed text to the view model's searchList, and the search observer copies the
 * returned entries into mData, the same list the adapter renders. Tapping a child view of a row
 * asks for a verification message, stores the row index in mPosition and calls addFriend. The data
 * observer then uses mPosition to set isFriend on that entry and redraw only that row. Emptying
 * the input hides the list and clears mData.
 */
package com.pelletra.wechat.ui.activity


import com.therouter.router.Route
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.wechat.R
import com.pelletra.wechat.adapter.FriendsAdapter
import com.pelletra.wechat.entity.FriendInfo
import com.pelletra.wechat.entity.Search
import com.pelletra.wechat.entity.SearchList
import com.pelletra.wechat.viewmodel.ChatViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "chat/add/friends")
class AddFriendsActivity : BaseActivity() {
    /**
     * Index of the row whose friend request was last sent. It is written before addFriend so that
     * the success callback updates that entry.
     */
    @JvmField
    var mPosition: Int = 0
    private val viewModel by viewModel<ChatViewModel>()
    /**
     * Current user's id, read once from key-value storage when the activity is created and sent as
     * the requester in addFriend.
     */
    val userSid: String = KVUtil.getString("userId").toString()

    /**
     * The adapter holds this list by reference, so edits to it appear only after a notify call.
     */
    var mData: ArrayList<Search> = ArrayList()
    private val mAdapter: FriendsAdapter by lazy { FriendsAdapter(mData, R.layout.item_friends) }

    private val rlFriends: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rl_friends) }
    private val btnSearch: Button by lazy { findViewById<Button>(R.id.btn_search) }
    private val etSearchParam: EditText by lazy { findViewById<EditText>(R.id.et_searchParam) }
    private val tvChatText: TextView by lazy { findViewById<TextView>(R.id.tv_chat_text) }

    override fun layoutId(): Int {
        return R.layout.activity_add_friends
    }

    override fun initView() {
        rlFriends.layoutManager = LinearLayoutManager(this)
        rlFriends.adapter = mAdapter
        btnSearch.setOnClickListener {
            val search = etSearchParam.text.trim().toString()
            // Input that is blank after trimming returns early, so no search is sent and the views
            // stay as they are.
            if (TextUtils.isEmpty(search)) {
                return@setOnClickListener
            }
            rlFriends.visibility = View.VISIBLE
            tvChatText.visibility = View.GONE
            viewModel.searchList(search)
        }

        mAdapter.setOnItemChildClickListener { adapter, view, i ->
            openInputAlert(
                "您需要发送验证申请，等待对方通过", hint = "请填写验证信息", isChat = true
            ) {
                // Pairs the tapped row's userSid with the verification text the user typed in the
                // dialog.
                val info = FriendInfo(
                    mData[i].userSid,
                    it
                )
                mPosition = i
                viewModel.addFriend(userSid, info)
            }
        }

        etSearchParam.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit. Once the text is empty or only whitespace, both the list
                // and the no-results text are hidden and mData is cleared.
                if (s?.trimEnd()!!.isEmpty()) {
                    rlFriends.visibility = View.GONE
                    tvChatText.visibility = View.GONE
                    mData.clear()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    override fun start() {

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("添加好友").builder()
    }

    override fun initData() {
    }

    override fun observe() {
        viewModel.search.observe(this, object : BaseStateObserver<SearchList>() {

            override fun getRespSuccess(it: SearchList) {
                // An empty result shows the no-results text instead of the list and leaves the
                // previous mData unchanged.
                if (it.list.isEmpty()) {
                    rlFriends.visibility = View.GONE
                    tvChatText.visibility = View.VISIBLE
                    return
                }
                // Replaces the old results rather than appending, then redraws the whole list.
                mData.clear()
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
            }
        })

        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                // On success, sets isFriend to -1 on the stored row and refreshes only that
                // position.
                mData[mPosition].isFriend = -1
                mAdapter.notifyItemChanged(mPosition)
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
            }

            // The loading indicator brackets the addFriend request. Failures show the server
            // message as a toast.
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }
}
