/*
 * Shows a two-row selectable list on the screen behind the "me/purchase" route. initData adds two
 * empty strings to the list backing PurchaseAdapter and refreshes the adapter, while initView
 * attaches that adapter to the RecyclerView and moves the selection to whichever row is tapped.
 */
package com.pelletra.me.member.activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.me.R
import com.pelletra.me.member.adapter.PurchaseAdapter
import com.therouter.router.Route

@Route(path = "me/purchase")
class PurchaseActivity : BaseActivity() {
    private val mData = ArrayList<String>()
    private val mAdapter by lazy { PurchaseAdapter(mData, R.layout.item_purchase) }
    private val rlPurchase by lazy { findViewById<RecyclerView>(R.id.rl_purchase) }
    override fun layoutId(): Int = R.layout.activity_purchase

    override fun initData() {
        // Two empty entries are enough for the adapter to draw two rows, since nothing here reads
        // their text.
        repeat(2) {
            mData.add("")
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun initView() {
        rlPurchase.layoutManager = LinearLayoutManager(this)
        rlPurchase.adapter = mAdapter
        // The tapped row's index goes to setSelectedIndex; the listener's adapter and view
        // arguments are not used.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedIndex(position)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("购买礼包")
            .builder()
    }

    override fun start() {
    }

    override fun observe() {
    }

}
