/*
 * Shows a list of HotTopicsResp in one of three layouts: a list row, a grid cell, or a titled
 * group row holding up to three grid cells. The layout is fixed per adapter instance, because
 * getItemViewType returns the constructor's viewType for every position and onBindViewHolder
 * dispatches on the holder class. Data is replaced through updateData or appended through addData,
 * and both rebind every row with notifyDataSetChanged. Taps go to the single OnItemClickListener,
 * while the "more" area of a group row navigates through TheRouter to "theme/details". Glide
 * requests on each holder's imageView are cleared when a row is recycled.
 */
package com.pelletra.watch_dial.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ImageLoadUtils
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.pelletra.watch_dial.fragment.RecommendFragment
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.therouter.TheRouter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * themeList is a public var that updateData and addData mutate in place, so any caller holding the
 * same list object sees those changes. isSearch only affects rank badges in grid mode, and
 * waAcctId is only forwarded when navigating from a group row.
 */
class ThemeListAdapter(
    private val context: Context,
    var themeList: MutableList<HotTopicsResp>,
    private var viewType: Int = VIEW_TYPE_LIST,
    private var isSearch: Boolean = false,
    private var waAcctId: String? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_LIST = 0
        const val VIEW_TYPE_GRID = 1
        /**
         * Selects the group-row layout, where each HotTopicsResp supplies a title and its infoList
         * supplies the cells.
         */
        const val VIEW_TYPE_RECYCERVIEW = 2
    }

    // 列表项点击监听器
    interface OnItemClickListener {
        /**
         * onItemClick fires from list rows, grid cells and group-row cells; onUseClick fires only
         * from a list row's tvUse.
         */
        fun onItemClick(theme: HotTopicsResp)
        fun onUseClick(theme: HotTopicsResp)
    }

    /**
     * Stays null until setOnItemClickListener is called; taps before then are dropped by the safe
     * calls.
     */
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * 回收视图时清除 Glide 资源
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Clearing the Glide target stops a load that finishes late from drawing into a row
        // already reused for another item. For a group row, only the one view that findViewById
        // returned for R.id.imageView is cleared.
        when (holder) {
            is ListViewHolder -> {
                Glide.with(context).clear(holder.imageView)
            }

            is GridViewHolder -> {
                Glide.with(context).clear(holder.imageView)
            }

            is RecyclerViewHolder -> {
                Glide.with(context).clear(holder.imageView)
            }
        }
        super.onViewRecycled(holder)
    }

    private fun formatTradeTime(tradeTime: Long): String {
        // Treats tradeTime as milliseconds since the epoch and formats it in the default locale
        // and time zone, with a hyphen joining the date and the time; a new formatter is built on
        // each call.
        val sdf = SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault())
        return sdf.format(Date(tradeTime))
    }

    /**
     * 更新整个列表数据
     */
    fun updateData(newItems: List<HotTopicsResp>?) {
        // A null or empty argument empties the list instead of leaving the old items, and both
        // branches rebind all rows.
        if (newItems != null && newItems.isNotEmpty()) {
            themeList.clear()
            themeList.addAll(newItems)
            notifyDataSetChanged()
        } else {
            themeList.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * 添加新数据到列表
     */
    fun addData(newItems: List<HotTopicsResp>) {
        // Appends after the existing items, but still rebinds every row rather than signalling an
        // inserted range.
        themeList.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * 设置项点击监听器
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * 获取项视图类型
     */
    override fun getItemViewType(position: Int): Int {
        // Ignores position, so mixed layouts within one adapter are not possible.
        return viewType
    }

    /**
     * 创建视图持有者
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any value other than grid or group type falls through to the list layout.
        return when (viewType) {
            VIEW_TYPE_GRID -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_theme_grid, parent, false)
                GridViewHolder(view)
            }

            VIEW_TYPE_RECYCERVIEW -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_recycler_view_title, parent, false)
                RecyclerViewHolder(view)
            }

            else -> {  // VIEW_TYPE_LIST 或其他默认类型
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_theme_list, parent, false)
                ListViewHolder(view)
            }
        }
    }

    /**
     * 绑定网格项数据到视图
     */
    private fun bindGridItem(
        itemView: View,
        item: HotTopicsResp,
        position: Int,
        isHot: Boolean,
        itemClickListener: OnItemClickListener?
    ) {
        // Binds one cell inside a group row; cells are not their own holders, so their views are
        // looked up on every bind.
        val imageView = itemView.findViewById<RoundedImageView>(R.id.imageView)
        val tvName = itemView.findViewById<TextView>(R.id.tv_name)
        val tvFree = itemView.findViewById<TextView>(R.id.tv_free)
        val ivNum = itemView.findViewById<ImageView>(R.id.iv_num)
        val tvDiamondPrice = itemView.findViewById<TextView>(R.id.tv_diamondPrice)
        val llDiamondPrice = itemView.findViewById<LinearLayout>(R.id.ll_diamondPrice)
        // Prefixes Constants.OSS to the cover path, as GridViewHolder does; ListViewHolder passes
        // coverUrl without it.
        ImageLoadUtils.displayBitmap(
            context,
            Constants.OSS + item.coverUrl,
            imageView,
            context.resources.getDimension(com.pelletra.baselib.R.dimen._15dp).toInt()
        )
        // Callers pass positions 0 to 2, so a hot group shows only the first three rank badges;
        // cases 3 and 4 are never reached from here.
        if (!isHot) {
            ivNum.visibility = View.GONE
        } else {
            ivNum.visibility = View.VISIBLE
            when (position) {
                0 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_one)
                1 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_two)
                2 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_three)
                3 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_four)
                4 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_five)
                else -> ivNum.visibility = View.GONE
            }
        }
        tvName.text = item.themeName
        // Only an exact zero counts as free; any other value, including a negative one, is shown
        // as a diamond price.
        if (item.diamondNum == 0) {
            tvFree.visibility = View.VISIBLE
            tvFree.text = "免费"
            llDiamondPrice.visibility = View.GONE
        } else {
            tvFree.visibility = View.GONE
            llDiamondPrice.visibility = View.VISIBLE
            tvDiamondPrice.text = item.diamondNum.toString()
        }
        // The listener is captured at bind time, so a listener set later takes effect only after
        // the row is rebound.
        itemView.setOnClickListenerWithThrottle {
            itemClickListener?.onItemClick(item)
        }
    }

    /**
     * 绑定项数据到视图
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = themeList[position]
        when (holder) {
            is ListViewHolder -> {
                holder.bind(item)
            }

            is GridViewHolder -> {
                holder.bind(item, position)
            }

            is RecyclerViewHolder -> {
                // Only the first row shows the spacer; resetting it on every bind keeps recycled
                // rows from carrying it to other positions.
                val spaceView = holder.itemView.findViewById<View>(R.id.space_view)
                // 控制间隔视图的显示：首个Item显示，其他Item隐藏
                spaceView.visibility = if (position == 0) View.VISIBLE else View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.groupName
                holder.itemView.findViewById<TextView>(R.id.tv_title_more).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.ll_title_more)
                    .setOnClickListenerWithThrottle {
                        // Clears the static RecommendFragment.hasShownAd flag before navigating.
                        RecommendFragment.hasShownAd = false
                        TheRouter.build("theme/details")
                            .withString("waAcctId", waAcctId)
                            .withString("groupType", item.groupType)
                            .withString("themeName", item.groupName)
                            .navigation()
                    }
                // Children at indices 0, 2 and 4 are used as the three cells, and other children
                // are left untouched. All three are first set INVISIBLE, which keeps their space,
                // so a recycled row cannot show stale cells. For example, an infoList of two items
                // leaves cells 0 and 2 visible and cell 4 invisible.
                val gridContainer = holder.itemView.findViewById<LinearLayout>(R.id.grid_container)
                gridContainer[0].visibility = View.INVISIBLE
                gridContainer[2].visibility = View.INVISIBLE
                gridContainer[4].visibility = View.INVISIBLE
                // A null groupName gives false, and any name containing "热门" enables rank badges.
                val isHot = item.groupName?.contains("热门") == true
                // take(3) caps the cells at three, and a null infoList leaves every cell
                // invisible. The lambda's item shadows the group item.
                item.infoList?.take(3)?.forEachIndexed { index, item ->
                    when (index) {
                        0 -> {
                            gridContainer[0].apply {
                                visibility = View.VISIBLE
                                bindGridItem(
                                    this,
                                    item,
                                    0,
                                    isHot,
                                    onItemClickListener
                                )
                            }
                        }

                        1 -> {
                            gridContainer[2].apply {
                                visibility = View.VISIBLE
                                bindGridItem(this, item, 1, isHot, onItemClickListener)
                            }
                        }

                        2 -> {
                            gridContainer[4].apply {
                                visibility = View.VISIBLE
                                bindGridItem(this, item, 2, isHot, onItemClickListener)
                            }
                        }
                    }

                }
            }
        }
    }

    override fun getItemCount(): Int {
        return themeList.size
    }

    /**
     * 列表视图持有者
     */
    inner class ListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Public so that onViewRecycled can clear its Glide request.
         */
        val imageView: RoundedImageView = itemView.findViewById(R.id.imageView)
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        private val tvUse: TextView = itemView.findViewById(R.id.tv_use)
        private val tvFree: TextView = itemView.findViewById(R.id.tv_free)
        private val tvDiamondPrice: TextView = itemView.findViewById(R.id.tv_diamondPrice)
        fun bind(theme: HotTopicsResp) {
            ImageLoadUtils.displayBitmap(
                context,
                theme.coverUrl,
                imageView,
                context.resources.getDimension(com.pelletra.baselib.R.dimen._15dp).toInt()
            )
            tvName.text = theme.themeName
            // Prefixes "下单:" to the time formatted by formatTradeTime.
            tvTime.text = "下单:${formatTradeTime(theme.tradeTime)}"
            if (theme.diamondNum == 0) {
                tvFree.text = "免费"
                tvFree.visibility = View.VISIBLE
                tvDiamondPrice.visibility = View.GONE
            } else {
                tvFree.visibility = View.GONE
                tvDiamondPrice.visibility = View.VISIBLE
                tvDiamondPrice.text = theme.diamondNum.toString()
            }
            // Looks the theme up again with indexOf when tapped, so the callback gets the first
            // list element equal to the bound item, not a position captured at bind time.
            itemView.setOnClickListenerWithThrottle {
                val currentPosition = themeList.indexOf(theme)
                onItemClickListener?.onItemClick(themeList[currentPosition])
            }
            tvUse.setOnClickListenerWithThrottle {
                val currentPosition = themeList.indexOf(theme)
                onItemClickListener?.onUseClick(themeList[currentPosition])
            }
        }
    }

    /**
     * 网格视图持有者
     */
    inner class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: RoundedImageView = itemView.findViewById(R.id.imageView)
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvFree: TextView = itemView.findViewById(R.id.tv_free)
        private val ivNum: ImageView = itemView.findViewById(R.id.iv_num)
        private val tvDiamondPrice: TextView = itemView.findViewById(R.id.tv_diamondPrice)
        private val llDiamondPrice: LinearLayout = itemView.findViewById(R.id.ll_diamondPrice)

        @SuppressLint("SetTextI18n")
        fun bind(theme: HotTopicsResp, position: Int) {
            // In search mode the rank badge is hidden. Otherwise positions 0 to 4 get numbered
            // badges and anything later is hidden; for example, position 5 reaches the else branch
            // and becomes GONE.
            if (isSearch) {
                ivNum.visibility = View.GONE
            } else {
                ivNum.visibility = View.VISIBLE
                when (position) {
                    0 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_one)
                    1 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_two)
                    2 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_three)
                    3 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_four)
                    4 -> ivNum.setImageResource(com.pelletra.baselib.R.drawable.no_five)
                    else -> ivNum.visibility = View.GONE
                }
            }
            ImageLoadUtils.displayBitmap(
                context,
                Constants.OSS + theme.coverUrl,
                imageView,
                context.resources.getDimension(com.pelletra.baselib.R.dimen._15dp).toInt()
            )
            tvName.text = theme.themeName

            // 免费/钻石价格显示
            if (theme.diamondNum == 0) {
                tvFree.text = "免费"
                tvFree.visibility = View.VISIBLE
                llDiamondPrice.visibility = View.GONE
            } else {
                tvFree.visibility = View.GONE
                llDiamondPrice.visibility = View.VISIBLE
                tvDiamondPrice.text = theme.diamondNum.toString()
            }

            // Uses the position captured at bind time; it stays current because updateData and
            // addData rebind every row.
            itemView.setOnClickListenerWithThrottle {
                onItemClickListener?.onItemClick(themeList[position])
            }
        }
    }

    /**
     * Keeps only the image reference needed by onViewRecycled; onBindViewHolder finds the other
     * views each time it binds.
     */
    inner class RecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: RoundedImageView = itemView.findViewById(R.id.imageView)
    }
}
