/*
 * Feeds a fixed list of fragment instances to a ViewPager2; each position's fragment and the page
 * count come straight from that list.
 */
package com.pelletra.wechat.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The chat home's pages, in the order given.
 */
class ChatAdapter(activity: FragmentActivity, private val fragments: List<Fragment>) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
