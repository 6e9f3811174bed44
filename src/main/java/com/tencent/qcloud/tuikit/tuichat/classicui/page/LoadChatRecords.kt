/*
 * Turns fetched group chat records into message beans off the main thread, then merges them into
 * the fragment's list on the main thread by load type. INIT replaces the list, OLD prepends while
 * keeping the visible row in place, and NEW appends. OLD and NEW first drop records whose id is
 * already listed. Afterwards the anchors are updated and the loading flag is cleared.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelletra.common.entity.GroupChatRecordBean
import com.tencent.qcloud.tuikit.timcommon.bean.RotsMessageBean
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadChatRecords(fragment: AndroidC2CChatGroupFragment, list: List<GroupChatRecordBean>) {
    // NEW keeps the given order, while INIT and OLD use a reversed view of it.
    val sorted = if (fragment.loadType == LoadType.NEW) list else list.asReversed()
    val rows = withContext(Dispatchers.Default) {
        sorted.map {
            val bean = RotsMessageBean()
            bean.setChatRecordBean(it.toChatRecordBeanReflection())
            bean.setChatGroup(true)
            bean
        }
    }

    withContext(Dispatchers.Main) {
        val adapter = fragment.chatView!!.messageLayout.adapter as MessageAdapter

        when (fragment.loadType) {
            LoadType.INIT -> {
                fragment.chatRecordBean.clear()
                fragment.chatRecordBean.addAll(rows)
                adapter.setDataSource(fragment.chatRecordBean)
                adapter.notifyDataSetChanged()
            }

            LoadType.OLD -> {
                // An OLD page with nothing new marks that no older records remain.
                val filtered = filterNewRecords(fragment, rows)
                if (filtered.isEmpty()) {
                    fragment.hasMoreOld = false
                } else {
                    val rv = fragment.chatView!!.messageLayout
                    val lm = rv.layoutManager as? LinearLayoutManager
                    // Remember the first visible row and its top offset so the prepend does not
                    // shift the view.
                    val first = lm?.findFirstVisibleItemPosition() ?: 0
                    val offset = lm?.findViewByPosition(first)?.top ?: 0

                    fragment.chatRecordBean.addAll(0, filtered)
                    adapter.setDataSource(fragment.chatRecordBean)
                    adapter.notifyItemRangeInserted(0, filtered.size)
                    // For example, with first at 3 and 10 rows inserted, scroll to 13 with the
                    // same offset so the same message stays on screen.
                    lm?.scrollToPositionWithOffset(first + filtered.size, offset)
                }
            }
            LoadType.NEW -> {
                val filtered = filterNewRecords(fragment, rows)
                if (filtered.isNotEmpty()) {
                    // The start index is the old size, so the inserted range covers exactly the
                    // appended rows.
                    val start = fragment.chatRecordBean.size
                    fragment.chatRecordBean.addAll(filtered)
                    adapter.setDataSource(fragment.chatRecordBean)
                    adapter.notifyItemRangeInserted(start, filtered.size)
                }
            }
        }
        fragment.updateAnchors(fragment.chatRecordBean)
        fragment.isLoading = false
        Log.e("GroupTextCmdSendImpl", "777777=========收到发送的数据了 + ${fragment.chatRecordBean.size}")

    }
}

// 按记录 id 去掉已在列表中的消息，没有 id 的消息保留
private fun filterNewRecords(
    fragment: AndroidC2CChatGroupFragment,
    newList: List<RotsMessageBean>
): List<RotsMessageBean> {
    // A hash set of the current ids gives quick lookups for each new row.
    val existingMessageIds = fragment.chatRecordBean
        .mapNotNull { it.getChatRecordBean()?.id }
        .toHashSet()

    return newList.filter { msg ->
        val id = msg.getChatRecordBean()?.id
        id == null || !existingMessageIds.contains(id)
    }
}
