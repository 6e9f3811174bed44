/*
 * Shows each TimeData item as one row holding a BannerViewPager that pages through that item's
 * image list. onCreateViewHolder only inflates the row, and onBindViewHolder does all the work: it
 * ties the pager to the supplied Lifecycle, sets its look, attaches the inner BannerAdapter, picks
 * static or auto-play paging from mTimeInterval, and then hands over the images. The inner
 * BannerAdapter draws each page by loading Constants.OSS plus the page string into an ImageView
 * through Glide.
 */
package com.pelletra.watch_dial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.common.utils.Constants
import com.pelletra.watch_dial.R
import com.bumptech.glide.Glide
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class StoreBannerAdapter(
    val context: Context,
    private var items: List<TimeData>,
    val lifecycle: Lifecycle
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return BannerViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_banner, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mBannerView =  holder.itemView.findViewById<BannerViewPager<String>>(R.id.banner_view)

        mBannerView.registerLifecycleObserver(lifecycle)

        mBannerView.setAutoPlay(false)
        mBannerView.setCanLoop(false)
        mBannerView.setPageStyle(4)
        mBannerView.setIndicatorVisibility(View.GONE)
        mBannerView.setIndicatorSliderColor(mBannerView.context.resources.getColor(com.pelletra.baselib.R.color._D4D4D4), mBannerView.context.resources.getColor(com.pelletra.baselib.R.color._ffffff))
        // The page adapter has to be attached before create() is called, and the real pages come
        // later from create(mImageList) further down.
        mBannerView.setAdapter(BannerAdapter(mBannerView.context)).create()

        // Zero means a still banner, so looping is stopped; any other value, say 3000, turns on
        // auto-play and passes 3000 to setInterval.
        if (items[position].mTimeInterval == 0) {
            mBannerView.setAutoPlay(false)
            mBannerView.stopLoop()
        }else {
            mBannerView.setAutoPlay(true)
            mBannerView.setInterval(items[position].mTimeInterval)
        }
        // This runs on every bind, so a recycled row gets the image list of its new position.
        mBannerView.create(items[position].mImageList)

    }

    override fun getItemCount(): Int {
        // There is one banner row per TimeData item.
        return items.size
    }



    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

    inner class BannerAdapter(val context: Context) : BaseBannerAdapter<String>() {

        override fun bindData(
            holder: BaseViewHolder<String>,
            data: String,
            position: Int,
            pageSize: Int
        ) {
            // The image address is Constants.OSS joined straight to the page string with no
            // separator added here.
            Glide.with(context).load(Constants.OSS + data).into( holder.findViewById<ImageView>(R.id.image_view) )
        }

        override fun getLayoutId(viewType: Int): Int {
            return R.layout.list_item_advertisement
        }

    }



}
