/*
 * Shows a fixed list of ContactItemBean entries as friend rows. Each row has an avatar, a display
 * name and message, video and phone icons. Taps on the row or on an icon are throttled and passed
 * to listeners that callers register through the setters. mData is read directly on every bind and
 * count, so changes made to it must be followed by a notify call on the adapter.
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
import com.pelletra.wechat.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean

/**
 * The list is kept by reference; the adapter never copies or modifies it.
 */
class FriendsListAdapter(val mData: List<ContactItemBean>) :
    RecyclerView.Adapter<FriendsListAdapter.FriendListViewHolder>() {

    private var listener: OnItemClickListener? = null
    private var mOnItemChildClickListener: OnItemChildClickListener? = null
    private val options = RequestOptions()
        .placeholder(com.pelletra.baselib.R.drawable.avatar)
        .fallback(com.pelletra.baselib.R.drawable.avatar)
        .error(com.pelletra.baselib.R.drawable.avatar)


    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        this.mOnItemChildClickListener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_friends_list, parent, false)
        return FriendListViewHolder(view)
    }

    override fun onBindViewHolder(holder: FriendListViewHolder, position: Int) {
        val bean = mData[position]
        // target wins when it is non-empty; otherwise nickName is shown.
        holder.tvNickname.text = if (TextUtils.isEmpty(bean.target)) bean.nickName else bean.target
        // The phone icon appears only when friendCustomInfo is non-empty. Its tap still goes to
        // the shared child callback.
        holder.ivPhone.visibility = if (TextUtils.isEmpty(bean.friendCustomInfo))View.GONE else View.VISIBLE
            // A null avatarUrl shows the fallback drawable, and a failed load shows the error
            // drawable; both are the default avatar.
            Glide.with(holder.itemView.context).load(bean.avatarUrl).apply(options).into(holder.ivAvatar)

        // The position is fixed when the row is bound, and the listeners are looked up only when a
        // tap happens.
        holder.itemView.setOnClickListenerWithThrottle { view ->
            listener?.onItemClick(this, view, position)
        }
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



    override fun getItemCount(): Int {
        // Matches the list size exactly; an empty list shows no rows.
        return mData.size
    }

    inner class FriendListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.iv_chat_avatar)
        val tvNickname: TextView = itemView.findViewById(R.id.tv_nickname)
        val ivPhone: ImageView = itemView.findViewById(R.id.iv_phone)
        val ivMessage: ImageView = itemView.findViewById(R.id.iv_message)
        val ivVideo: ImageView = itemView.findViewById(R.id.iv_video)
    }

    fun interface OnItemClickListener {
        fun onItemClick(adapter: FriendsListAdapter, view: View, position: Int)
    }
    fun interface OnItemChildClickListener {
        fun onItemChildClick(adapter: FriendsListAdapter, view: View, position: Int)
    }
}
