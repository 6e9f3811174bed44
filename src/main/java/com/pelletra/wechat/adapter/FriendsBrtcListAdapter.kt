/*
 * Shows friends in a RecyclerView with one header row, or a single empty row when showEmptyState
 * is set and data is empty. getItemViewType, getItemCount and onCreateViewHolder all test the same
 * two conditions, so they agree on which layout is used. Callers assign data and register two
 * fun-interface listeners. Row and icon taps are throttled and report the adapter, the tapped view
 * and the bound position.
 */
package com.pelletra.wechat.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.brtconversation.bean.FriendsBrtcBean
import com.pelletra.wechat.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class FriendsBrtcListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnItemClickListener? = null
    private var mOnItemChildClickListener: OnItemChildClickListener? = null

    /**
     * A placeholder is set in addition to fallback and error, so the default avatar shows while a
     * load is pending.
     */
    private val options = RequestOptions()
        .placeholder(com.pelletra.baselib.R.drawable.avatar)
        .fallback(com.pelletra.baselib.R.drawable.avatar)
        .error(com.pelletra.baselib.R.drawable.avatar)

    companion object {
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_NORMAL = 1
    }

    /**
     * Assigning this does not notify the adapter; the caller must refresh after replacing the
     * list.
     */
    var data: List<FriendsBrtcBean> = arrayListOf()

    /**
     * Notifies only on a real change, so setting the same value again does not trigger a rebind.
     */
    var showEmptyState: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        this.mOnItemChildClickListener = listener
    }

    override fun getItemViewType(position: Int): Int {
        // With data empty and showEmptyState false, this still returns the normal type, but
        // getItemCount is then 0, so it is never used.
        return if (data.isEmpty() && showEmptyState) VIEW_TYPE_EMPTY else VIEW_TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_EMPTY) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_empty, parent, false)
            EmptyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_friends_list, parent, false)
            FriendViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            // The empty row reuses the same section label that the first friend row shows.
            holder.tvName.text = "好友"
        } else if (holder is FriendViewHolder) {
            val bean = data[position]
            // An empty or null remark falls back to nickname. For example, remark "" with nickname
            // "Li" shows "Li".
            holder.tvNickname.text = bean.remark?.takeIf { it.isNotEmpty() } ?: bean.nickname
            holder.ivPhone.visibility = if (TextUtils.isEmpty(bean.tel)) View.GONE else View.VISIBLE
            holder.tvName.text = "好友"
            // The label acts as a single section header because only position 0 shows it. Recycled
            // holders are reset to GONE for every other position.
            holder.tvName.visibility = if (position == 0) View.VISIBLE else View.GONE

            // Skips Glide and sets the default drawable directly when avatar is null or empty.
            if (bean.avatar.isNullOrEmpty()) {
                holder.ivAvatar.setImageResource(com.pelletra.baselib.R.drawable.avatar)
            } else {
                Glide.with(holder.itemView.context).load(bean.avatar).apply(options).into(holder.ivAvatar)
            }

            // The position is captured at bind time, while listener is read at click time, so a
            // listener set after binding still receives taps.
            holder.itemView.setOnClickListenerWithThrottle { view ->
                listener?.onItemClick(this, view, position)
            }

            // Message, video and phone icons all go to the same child callback, which tells them
            // apart by the view passed in.
            holder.ivMessage.setOnClickListenerWithThrottle { view ->
                mOnItemChildClickListener?.onItemChildClick(this, view, position)
            }

            holder.ivVideo.setOnClickListenerWithThrottle { view ->
                mOnItemChildClickListener?.onItemChildClick(this, view, position)
            }

            holder.ivPhone.setOnClickListenerWithThrottle { view ->
                mOnItemChildClickListener?.onItemChildClick(this, view, position)
            }
        }
    }

    override fun getItemCount(): Int {
        // Reserves exactly one row for the empty layout. Otherwise the count is the list size, so
        // an empty list without the flag shows nothing.
        return if (data.isEmpty() && showEmptyState) 1 else data.size
    }

    inner class FriendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_chat_avatar)
        val tvNickname: TextView = itemView.findViewById(R.id.tv_nickname)
        val ivPhone: ImageView = itemView.findViewById(R.id.iv_phone)
        val ivMessage: ImageView = itemView.findViewById(R.id.iv_message)
        val ivVideo: ImageView = itemView.findViewById(R.id.iv_video)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: FriendsBrtcListAdapter, view: View, position: Int)
    }

    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: FriendsBrtcListAdapter, view: View, position: Int)
    }
}
