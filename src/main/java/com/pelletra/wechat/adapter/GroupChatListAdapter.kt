/*
 * Feeds a RecyclerView with group chats from a list of GroupFriendsBean, reusing the friends-list
 * row layout. setData swaps the backing list, onCreateViewHolder inflates item_friends_list, and
 * onBindViewHolder fills a GroupChatViewHolder from the bean at that position. A group with two or
 * more member avatars gets a grid of up to nine images, otherwise a fixed group icon. Taps are
 * throttled and passed to whichever listener was set, along with this adapter and the bound
 * position.
 */
package com.pelletra.wechat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.brtconversation.bean.GroupFriendsBean
import com.pelletra.common.utils.Constants
import com.pelletra.wechat.R
import com.bumptech.glide.request.RequestOptions
import com.tencent.qcloud.tuikit.timcommon.component.gatherimage.UserIconView

class GroupChatListAdapter : RecyclerView.Adapter<GroupChatListAdapter.GroupChatViewHolder>() {

    private var data: List<GroupFriendsBean> = ArrayList()  // 存储所有数据
    private var listener: OnItemClickListener? = null
    private var mOnItemChildClickListener: OnItemChildClickListener? = null

    private val options: RequestOptions = RequestOptions().placeholder(com.pelletra.baselib.R.drawable.avatar).fallback(com.pelletra.baselib.R.drawable.avatar).error(com.pelletra.baselib.R.drawable.avatar)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        this.mOnItemChildClickListener = listener
    }

    /**
     * The view argument is the tapped child icon, either ivMessage or ivVideo.
     */
    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: GroupChatListAdapter, view: View, position: Int)
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: GroupChatListAdapter, view: View, position: Int)
    }

    fun getData(): List<GroupFriendsBean> {
        return data
    }

    // 设置数据
    fun setData(data: List<GroupFriendsBean>) {
        // Only the reference is replaced, so rows are not redrawn until the caller invokes one of
        // the adapter's notify methods.
        this.data = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupChatViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_friends_list, parent, false)
        return GroupChatViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: GroupChatViewHolder, position: Int) {
        val groupFriendsBean = data[position]
        holder.tvName.text =  "群聊"
        // The "群聊" label works as a section header, so only the first row shows it.
        holder.tvName.visibility = if (position == 0) View.VISIBLE else View.GONE
        holder.tvNickname.text = groupFriendsBean.groupName ?: ""
        holder.ivPhone.visibility = View.GONE
        holder.ivMessage.visibility = View.GONE
        holder.ivVideo.visibility = View.GONE

        val avatars = groupFriendsBean.memberAvatarList?.toMutableList()
        // The grid needs at least two avatar entries. A null, empty or single-entry list takes the
        // fixed-icon branch instead.
        if (avatars != null && avatars.isNotEmpty() && avatars.size > 1) {
            holder.ivAvatar.visibility = View.INVISIBLE
            holder.groupAvatarView.visibility = View.VISIBLE

            // 填充九宫格数据，最多9张图
            val gridIcons = ArrayList<String>()
            // The grid is capped at nine cells: 12 avatars give the first 9, while 3 avatars give
            // 3.
            val count = minOf(avatars.size, 9)
            for (i in 0 until count) {
                val avatar = avatars[i]
                // An empty path stays as "", so the list keeps one entry per member.
                if (avatar.isNotEmpty()) {
                    gridIcons.add(Constants.OSS + avatar)
                } else {
                    gridIcons.add("")
                }
            }
            holder.groupAvatarView.setDefaultImageResId(com.pelletra.baselib.R.drawable.avatar)
            if (gridIcons.isNotEmpty()) {
                val groupId = groupFriendsBean.groupId ?: ""
                // The key pairs groupId with the content hash of the URL list. Group g1 with the
                // same URLs in the same order always yields the same key.
                val groupIdWithVersion = "$groupId#${gridIcons.hashCode()}"
                // setIconUrls runs only when the key differs from the one stored on this view.
                // Rebinding an unchanged group skips reloading, while a recycled view from another
                // group, or changed avatars, triggers a reload.
                if (groupIdWithVersion != holder.groupAvatarView.getTag(R.id.group_avatar_view) as? String) {
                    holder.groupAvatarView.setTag(R.id.group_avatar_view, groupIdWithVersion)
                    holder.groupAvatarView.setIconUrls(gridIcons, groupId)
                }
            }
        }else{
            holder.ivAvatar.visibility = View.VISIBLE
            holder.groupAvatarView.visibility = View.GONE
            // This branch restores ivAvatar and hides the grid on a recycled view that an earlier
            // grid bind changed.
            holder.ivAvatar.setImageResource(com.pelletra.baselib.R.drawable.ic_grop_image)
        }
        // 设置点击事件
        holder.itemView.setOnClickListenerWithThrottle {
            listener?.onItemClick(this, it, position)
        }

        holder.ivMessage.setOnClickListenerWithThrottle {
            mOnItemChildClickListener?.onItemChildClick(this, it, position)
        }

        holder.ivVideo.setOnClickListenerWithThrottle {
            mOnItemChildClickListener?.onItemChildClick(this, it, position)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Every view is looked up once per inflated row, so each bind reuses these references.
     */
    inner class GroupChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_chat_avatar)
        val groupAvatarView: UserIconView = itemView.findViewById(R.id.group_avatar_view)
        val tvNickname: TextView = itemView.findViewById(R.id.tv_nickname)
        val ivPhone: ImageView = itemView.findViewById(R.id.iv_phone)
        val ivMessage: ImageView = itemView.findViewById(R.id.iv_message)
        val ivVideo: ImageView = itemView.findViewById(R.id.iv_video)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }
}
