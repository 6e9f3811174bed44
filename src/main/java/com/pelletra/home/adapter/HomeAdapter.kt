/*
 * Fills each page of a RecyclerView with one bound account from items and the Location at the same
 * index in locations, plus a single shared userBasis for the battery level. onCreateViewHolder
 * inflates view_loca for every page, and onBindViewHolder fills it and sets its click handlers.
 * updateItem and updateItemLocation replace list slots and call notifyItemChanged so that the page
 * is bound again. Clicks are passed to ActionLister.onClick as a TYPE_ constant plus the item's
 * waAcctId; chat is the exception and opens a conversation from inside the callback given to
 * requestDisable. When a location has no address, the page shows either a replaying GIF or a
 * refresh button, chosen by isItBeingRefreshed.
 */
package com.pelletra.home.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.pelletra.baselib.entity.BindList
import com.pelletra.baselib.entity.Location
import com.pelletra.baselib.entity.UserBasis
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle1
import com.pelletra.baselib.widget.BatteryView
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ToastUtil
import com.pelletra.home.R
import com.pelletra.baselib.R as BaseR
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.pelletra.brtconversation.bean.ChatBean
import com.tencent.qcloud.tuikit.tuiconversation.classicui.util.TUIConversationUtils

import de.hdodenhof.circleimageview.CircleImageView

/**
 * items and locations are parallel lists, so index i of each describes the same page, and
 * locations must be at least as long as items. userBasis is one value shared by every page, not
 * one per item.
 */
class HomeAdapter(
    private val context: Context,
    private val items: MutableList<BindList>,
    var userBasis: UserBasis?,
    var locations: MutableList<Location>,
    private val listener: ActionLister,
    private var isFirst: Boolean = true
) : RecyclerView.Adapter<HomeAdapter.PageViewHolder>() {
    /**
     * Receives every page action. onClick gets one of the TYPE_ constants below and the page's
     * waAcctId, and requestDisable decides whether its callback, which opens chat, runs at all.
     */
    interface ActionLister {
        fun onClick(type: Int, accId: String)
        fun call(call: Int)
        fun requestDisable(callback: () -> Unit)
    }

    /**
     * These are the type values that the click handlers in onBindViewHolder pass to
     * ActionLister.onClick.
     */
    companion object {
        const val TYPE_VIDEO = 2
        const val TYPE_PHONE = 3
        const val TYPE_CONTACTS = 4
        const val TYPE_GUARDIAN = 5
        const val TYPE_TRACK = 6
        const val TYPE_ELECTRIC = 7
        const val TYPE_AVATAR = 8
        const val TYPE_LOCATION: Int = 10
        const val TYPE_REFRESH_LOCATION: Int = 11
    }

    /**
     * Finds every view once, when the holder is created, so that binding a recycled page only
     * updates properties on views it already holds.
     */
    class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val iv_avatar: CircleImageView = itemView.findViewById(R.id.iv_avatar)
        val tv_map_aboutLocation: TextView = itemView.findViewById(R.id.tv_map_aboutLocation)
        val tv_map_descLocation: TextView = itemView.findViewById(R.id.tv_map_descLocation)
        val iv_map_descLocation: ImageView = itemView.findViewById(R.id.iv_map_descLocation)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val tvNaick: TextView = itemView.findViewById(R.id.tv_naick)
        val mBatteryView: BatteryView = itemView.findViewById(R.id.mBatteryView)
        val btn_chat: Button = itemView.findViewById(R.id.btn_chat)
        val btn_phone: Button = itemView.findViewById(R.id.btn_phone)
        val cl_track: ConstraintLayout = itemView.findViewById(R.id.cl_track)
        val cl_con: ConstraintLayout = itemView.findViewById(R.id.cl_con)
        val cl_fam: ConstraintLayout = itemView.findViewById(R.id.cl_fam)
        val ll_location: LinearLayout = itemView.findViewById(R.id.ll_location)
        val ll_no_location: LinearLayout = itemView.findViewById(R.id.ll_no_location)
        val ll_map_descLocation: LinearLayout = itemView.findViewById(R.id.ll_map_descLocation)
        val ll_map_loc: LinearLayout = itemView.findViewById(R.id.ll_map_loc)
        val ll_refresh_btn: LinearLayout = itemView.findViewById(R.id.ll_refresh_btn)
        val ll_refreshing_btn: LinearLayout = itemView.findViewById(R.id.ll_refreshing_btn)
        val tv_location_fail_hint: TextView = itemView.findViewById(R.id.tv_location_fail_hint)
        val tv_locationing_hint: TextView = itemView.findViewById(R.id.tv_locationing_hint)
        val iv_refreshing: ImageView = itemView.findViewById(R.id.iv_refreshing)

    }

    /**
     * viewType is ignored, so every page uses the same view_loca layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_loca, parent, false)
        return PageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // When either list is empty, the page shows only the no-location panel and returns before
        // any avatar, text or click listener is set.
        if (items.size == 0 || locations.size == 0) {
            holder.ll_map_descLocation.visibility = View.GONE
            holder.ll_map_loc.visibility = View.GONE
            holder.ll_no_location.visibility = View.VISIBLE
            return
        }

        val bind = items[position]
        val location = locations[position]

        // Both fallback and error resolve to the default avatar, so a failed remote load still
        // leaves a picture in place.
        val options = RequestOptions()
            .fallback(BaseR.drawable.avatar)
            .error(BaseR.drawable.avatar)
        // An empty avatar path skips Glide and sets the local drawable; any other path is appended
        // to Constants.OSS to form the request.
        if (bind.avatar.isEmpty()) {
            holder.iv_avatar.setImageResource(BaseR.drawable.avatar)
        } else {
            Glide.with(context)
                .load(Constants.OSS + bind.avatar)
                .apply(options)
                .into(holder.iv_avatar)
        }

        holder.tvNaick.text = bind.name
        // A recycled holder may still carry the no-location state from an earlier bind, so the
        // address panels are shown again here and then hidden below if the address is empty.
        holder.ll_no_location.visibility = View.GONE
        holder.ll_map_descLocation.visibility = View.VISIBLE
        holder.ll_map_loc.visibility = View.VISIBLE

        //定位详情
        holder.tv_map_descLocation.setTextColor(
            context.getColor(
                if (location.isItBeingRefreshed == true) BaseR.color._b6b6bf
                else BaseR.color.black
            )
        )
        // Both address parts empty means there is nothing to show. The comparison with true treats
        // a null isItBeingRefreshed as not refreshing, so a null value leads to the refresh-button
        // branch.
        if (location.detailAddress.isEmpty() && location.detailAddressPrefix.isEmpty()) {
            holder.ll_map_descLocation.visibility = View.GONE
            holder.ll_map_loc.visibility = View.GONE
            holder.ll_no_location.visibility = View.VISIBLE
            if (location.isItBeingRefreshed == true) {// 此时设备状态为正在定位
                holder.ll_refresh_btn.visibility = View.GONE
                holder.ll_refreshing_btn.visibility = View.VISIBLE
                holder.tv_location_fail_hint.visibility = View.GONE
                holder.tv_locationing_hint.visibility = View.VISIBLE
                Glide.with(context).asGif()
                    .load(R.drawable.gif_loc)
                    .addListener(object : RequestListener<GifDrawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<GifDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide handle the failure as usual on
                            // iv_refreshing.
                            return false
                        }

                        override fun onResourceReady(
                            resource: GifDrawable?,
                            model: Any?,
                            target: Target<GifDrawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (resource != null) {
                                resource.setLoopCount(1) // 设置循环播放一次
                                // When each single pass ends, this callback sets the count to one
                                // again and restarts, so the GIF keeps replaying one pass at a
                                // time for as long as the drawable runs.
                                val callback = object : Animatable2Compat.AnimationCallback() {
                                    override fun onAnimationEnd(drawable: Drawable?) {
                                        resource.setLoopCount(1)
                                        resource.start()
                                    }
                                }
                                resource.registerAnimationCallback(callback)
                            }
                            // Returning false is what lets Glide still put the GIF into
                            // iv_refreshing after the callback has been registered.
                            return false
                        }
                    })
                    .into(holder.iv_refreshing)
            } else {
                holder.ll_refresh_btn.visibility = View.VISIBLE
                holder.ll_refreshing_btn.visibility = View.GONE
                holder.tv_location_fail_hint.visibility = View.VISIBLE
                holder.tv_locationing_hint.visibility = View.GONE
                // Clearing cancels any GIF request still pending for this recycled view, so a late
                // result cannot overwrite the static refresh icon that is set next.
                Glide.with(context).clear(holder.iv_refreshing)
                holder.iv_refreshing.setImageResource(BaseR.drawable.icon_refresh_loc)
            }
        } else {
            holder.tv_map_descLocation.text = location.detailAddress.trim()
            // Each part is trimmed before joining, so a prefix " A " and a detail " B" are shown
            // as "AB".
            holder.tv_map_aboutLocation.text = location.detailAddressPrefix.trim() + location.detailAddress.trim()
            holder.tv_time.text = CommonUtils.getTimeAgo(location.measureTime)
            holder.tv_time.visibility = View.VISIBLE

            // Types 1, 2 and 3 each map to their own icon, with a gray variant while a refresh is
            // in progress. Any other value maps to null.
            val locationType = when (location.locationType) {
                1 -> if (location.isItBeingRefreshed == true) R.drawable.icon_low_weixing_gray else R.drawable.icon_low_weixing
                2 -> if (location.isItBeingRefreshed == true) R.drawable.icon_low_wifi_gray else R.drawable.icon_low_wifi
                3 -> if (location.isItBeingRefreshed == true) R.drawable.icon_low_location_gray else R.drawable.icon_low_location
                else -> null
            }
            // With no icon, the whole ll_location row is hidden, so its TYPE_LOCATION click cannot
            // fire for that page.
            if (locationType != null) {
                holder.iv_map_descLocation.setImageResource(locationType)
                holder.iv_map_descLocation.visibility = View.VISIBLE
                holder.ll_location.visibility = View.VISIBLE
            } else {
                holder.iv_map_descLocation.visibility = View.GONE
                holder.ll_location.visibility = View.GONE
            }

        }
        // Marquee is applied on both paths, including to text left over from an earlier bind when
        // the address is empty.
        CommonUtils.marquee(holder.tv_map_aboutLocation)
        CommonUtils.marquee(holder.tv_map_descLocation)


        try {
            // Levels above 20 use the view's default colors, and 20 or below pass red twice; for
            // example, 21 is drawn normally and 20 in red. A null userBasis or electricity throws
            // at the non-null assertion, and the exception is caught and printed, so the battery
            // view keeps whatever it showed before.
            if (userBasis?.electricity!! > 20) {//正常
                holder.mBatteryView.setPower(userBasis?.electricity!!.toFloat())
            } else {
                holder.mBatteryView.setPower(userBasis?.electricity!!.toFloat(), Color.RED, Color.RED)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.btn_chat.setOnClickListenerWithThrottle1(1300) {
            // A null or empty waAcctId shows the no_data toast and stops before requestDisable is
            // called.
            if (bind.waAcctId.isNullOrEmpty()) {
                ToastUtil.show(context.getString(R.string.no_data))
                return@setOnClickListenerWithThrottle1
            }
            // The chat with this watch (the app's chat page, as the messages tab opens it) opens only
            // once the listener's disable and forbidden checks pass.
            listener.requestDisable {
                // audioVideoPlatform defaults to 2 when the item has none.
                TUIConversationUtils.startChatActivity1(
                    ChatBean(bind.waAcctId, null, null, null, bind.avatar, null, bind.name, null, isFriend = null,
                        tel = null, audioVideoPlatform = bind.audioVideoPlatform ?: 2, groupFriendsBean = null)
                )
            }
        }

        // Phone, avatar and chat use the bind captured at binding time, while the other handlers
        // below read items[position] when clicked.
        holder.btn_phone.setOnClickListenerWithThrottle {
            listener.onClick(TYPE_PHONE, bind.waAcctId)
        }

        holder.mBatteryView.setOnClickListenerWithThrottle {
            listener.onClick(TYPE_ELECTRIC, items[position].waAcctId)
        }

        holder.iv_avatar.setOnClickListenerWithThrottle {
            listener.onClick(TYPE_AVATAR, bind.waAcctId)
        }
        holder.cl_track.setOnClickListenerWithThrottle {
            listener.onClick(TYPE_TRACK, items[position].waAcctId)
        }
        holder.cl_con.setOnClickListenerWithThrottle {
            listener.onClick(TYPE_CONTACTS, items[position].waAcctId)
        }
        holder.cl_fam.setOnClickListenerWithThrottle {
            listener.onClick(TYPE_GUARDIAN, items[position].waAcctId)
        }
        holder.ll_location.setOnClickListenerWithThrottle {
            listener.onClick(TYPE_LOCATION, items[position].waAcctId)
        }
        holder.ll_refresh_btn.setOnClickListenerWithThrottle {
            listener.onClick(TYPE_REFRESH_LOCATION, items[position].waAcctId)
        }

    }

    /**
     * The count comes only from items, so locations has no effect on how many pages exist.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * This replaces both parallel slots at position and the shared userBasis, but only this page
     * is notified, so other pages show the new battery level only when they are bound again.
     */
    fun updateItem(
        position: Int,
        newItem: BindList,
        basis: UserBasis,
        location: Location,
        fist: Boolean
    ) {
        items[position] = newItem
        userBasis = basis
        locations[position] = location
        isFirst = fist
        notifyItemChanged(position)
    }

    /**
     * Replacing only the Location lets a caller change the address or isItBeingRefreshed without
     * touching the item; the rebind then picks the gray icons or the refreshing GIF from it.
     */
    fun updateItemLocation(position: Int, location: Location) {
        locations[position] = location
        notifyItemChanged(position)
    }

    /**
     * This returns the adapter's own list, so changes made through it affect getItemCount and
     * binding directly, without any notify call.
     */
    val binds: MutableList<BindList> get() = items
}
