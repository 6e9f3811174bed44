/*
 * Binds each banner entry to the image in item_me_banner, loads its cover with Glide and makes a
 * throttled tap open the entry's target. On a tap, the optional external listener runs first, then
 * androidActivity decides the route. Targets starting with "http" open WebActivity with a URL
 * built by Ucrop.loadH5WithParams. Any other target is used as a TheRouter path carrying the
 * stored "waAcctId". Exceptions in either branch end in a toast.
 */
package com.pelletra.me.ui.adapter

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.EntranceStatusListBean
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.me.R
import com.bumptech.glide.Glide
import com.therouter.TheRouter
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BannerAdapter (
    val activity: Activity
) : BaseBannerAdapter<EntranceStatusListBean>() {

    // 用于传递点击事件给外部
    private var onItemClickListener: ((EntranceStatusListBean, Int) -> Unit)? = null
    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setOnItemClickListener(listener: (EntranceStatusListBean, Int) -> Unit) {
        this.onItemClickListener = listener
    }
    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_me_banner
    }

    override fun bindData(
        holder: BaseViewHolder<EntranceStatusListBean>?,
        data: EntranceStatusListBean,
        position: Int,
        pageSize: Int
    ) {
        // A null holder leaves the page unbound.
        if (holder == null) return
        // 绑定图片
        holder.findViewById<ImageView>(R.id.iv_sign)?.apply {
            // The click handler is attached before the cover check, so the image stays tappable
            // even when it has no cover.
            this.setOnClickListenerWithThrottle {
                // 优先回调外部的点击监听器（如果外部有设置）
                onItemClickListener?.invoke(data, position)

                // 1. 检查跳转链接（androidActivity）
                val targetUrl = data.androidActivity ?: return@setOnClickListenerWithThrottle

                // 2. 判断跳转类型：H5还是原生页面
                if (targetUrl.startsWith("http")) {
                    // 跳转H5页面
                    try {
                        val intent = Intent(activity, WebActivity::class.java)
                        // The "name" extra is "-1" when ifShowNav equals 2 and an empty string for
                        // any other value.
                        intent.putExtra("name", if (data.ifShowNav == 2) "-1" else "")
                        val fullUrl = Ucrop.loadH5WithParams(activity,targetUrl)
                        intent.putExtra("url", fullUrl)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtil.show("暂不支持跳转功能")
                    }
                } else {
                    // 跳转原生页面（androidActivity为路由路径）
                    try {
                       // The account is read when the tap happens, not when the page is bound.
                       val account = KVUtil.getString("waAcctId")
                        TheRouter.build(targetUrl)
                            .withString("waAcctId",account)
                            .navigation()
                    } catch (e: Exception) {
                       ToastUtil.show("暂不支持跳转功能")
                    }
                }
            }
            // A null or empty cover skips loading; otherwise the cover is appended to
            // Constants.OSS, so cover "a.png" loads Constants.OSS + "a.png".
            data.cover?.let {
                if (it.isNotEmpty()) {
                    Glide.with(activity)
                        .load(Constants.OSS + data.cover)
                        .fitCenter()
                        .into(this)
                }
            }
        }
    }

}
