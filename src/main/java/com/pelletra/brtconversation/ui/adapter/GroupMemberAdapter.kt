/*
 * Shows a group's members as a grid or list of avatar tiles, with an extra "add" tile after them
 * while the group has fewer than MAX_MEMBER_COUNT members. getItemCount and getItemViewType both
 * depend on the size of the shared members list, so the extra position is only ever the add tile.
 * setData replaces that list's contents in place and redraws everything. Tapping the add tile
 * forwards true to the onAddClick callback supplied by the caller.
 */
package com.pelletra.brtconversation.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.brtconversation.R
import com.pelletra.brtconversation.bean.MemberBean
import com.pelletra.common.utils.Constants
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The adapter keeps and mutates the caller's MutableList rather than a copy, so changes made
 * through setData are visible to anyone else holding that list.
 */
class GroupMemberAdapter(
    private val members: MutableList<MemberBean>,
    private val onAddClick: (Boolean) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_MEMBER = 0
        private const val TYPE_ADD = 1
        /**
         * A group of six or more members gets no add tile. getItemCount uses >= so that larger
         * lists are handled the same way.
         */
        private const val MAX_MEMBER_COUNT = 6
    }

    // 头像 RequestOptions（复用）
    private val options = RequestOptions()
        .placeholder(com.pelletra.baselib.R.drawable.avatar)
        .fallback(com.pelletra.baselib.R.drawable.avatar)
        .error(com.pelletra.baselib.R.drawable.avatar)

    /**
     * The list is cleared and refilled in place. notifyDataSetChanged carries no per-item diff, so
     * every visible row is rebound.
     */
    fun setData(cell: List<MemberBean>) {
        members.clear()
        members.addAll(cell)
        notifyDataSetChanged()
    }

    /**
     * Members fill positions 0 to size-1 and the next index is the add tile. For example, with 3
     * members positions 0 to 2 are members and position 3 is the add tile.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < members.size) {
            TYPE_MEMBER
        } else {
            TYPE_ADD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MEMBER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_member, parent, false)
                MemberViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_group_member_add, parent, false)
                AddButtonViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MemberViewHolder -> {
                val member = members[position]
                holder.bind(member)
            }
            is AddButtonViewHolder -> {
                // The listener is set again each time the holder is bound, so a recycled add tile
                // still reports taps.
                holder.itemView.setOnClickListenerWithThrottle {
                    onAddClick(true)
                }
            }
        }
    }

    /**
     * With 5 members this returns 6 (five tiles plus add). With 6 it returns 6 and with 7 it
     * returns 7, both without an add tile.
     */
    override fun getItemCount(): Int {
        // 如果已经达到最大人数，不显示添加按钮
        return if (members.size >= MAX_MEMBER_COUNT) {
            members.size
        } else {
            members.size + 1  // 多一个添加按钮
        }
    }

    /**
     * 成员ViewHolder
     */
    inner class MemberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAvatar: CircleImageView = itemView.findViewById(R.id.iv_member_avatar)
        private val tvName: TextView = itemView.findViewById(R.id.tv_member_name)
        private val ivAdmin: ImageView = itemView.findViewById(R.id.iv_admin_badge)

        /**
         * A null userName falls back to the literal 未知. The avatar path is appended to
         * Constants.OSS before loading.
         */
        fun bind(member: MemberBean) {
            // 名称
            tvName.text = member.userName ?: "未知"

            // 头像
            if (member.avatar.isNullOrEmpty()) {
                // Setting the image in this branch too stops a recycled holder from showing the
                // previous member's avatar.
                ivAvatar.setImageResource(com.pelletra.baselib.R.drawable.avatar)
            } else {
                Glide.with(itemView.context)
                    .load(Constants.OSS + member.avatar)
                    .apply(options)
                    .into(ivAvatar)
            }

            // 管理员角标（userType = 2 表示管理员）
            if (member.userType == 2) {
                ivAdmin.visibility = View.VISIBLE
            } else {
                ivAdmin.visibility = View.GONE
            }
        }
    }

    /**
     * 添加按钮 ViewHolder
     */
    inner class AddButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
