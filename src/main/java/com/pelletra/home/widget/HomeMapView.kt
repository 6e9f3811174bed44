/*
 * Draws a map marker made of an address label over a triangle, an avatar and a pin, and switches
 * its images and pin offset between a waiting state, an offline state and a located state.
 * loadView shows the waiting state. upDataView then picks either the offline state or the located
 * state, and addOtherData shows another bound user's avatar on a dimmed pin. All states share the
 * companion flag positioningIsSuccessful, which is global to every HomeMapView: loadView sets it,
 * and the next non-offline upDataView delays the located state by 2 seconds before clearing it.
 * Tapping the offline hint opens a dialog.
 */
package com.pelletra.home.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelletra.baselib.entity.BindList
import com.pelletra.baselib.entity.UserBasis
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.home.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tencent.qcloud.tuikit.timcommon.util.ThreadUtils

class HomeMapView : RelativeLayout {

    companion object {
        /**
         * Lives in the companion, so one value is shared by all instances; it is true from
         * loadView until upDataView shows the offline state or finishes showing the located state.
         */
        var positioningIsSuccessful = false
    }

    private var mContext: Context? = null
    private val options: RequestOptions = RequestOptions()
        .fallback(com.pelletra.baselib.R.drawable.avatar) //url为空的时候,显示的图片
        .error(com.pelletra.baselib.R.drawable.avatar) //图片加载失败后，显示的图片

    private var ctvView: CustomTriangleView? = null
    private var tvMapAddress: TextView? = null
    private var tvOffline: TextView? = null
    private var ivMapAvatar: ImageView? = null
    private var ivMapOff: ImageView? = null
    var rlMapPoint: RelativeLayout? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // All three constructors end up here, so the child references are bound as soon as the
        // view exists.
        initView(context, attrs, defStyleAttr)
    }

    //加载控件
    fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        mContext = context
        // Inflating with this as root attaches the layout's children directly to this
        // RelativeLayout, so the findViewById lookups below search among them.
        val view: View = LayoutInflater.from(context).inflate(R.layout.view_map_flag, this)
        tvMapAddress = view.findViewById(R.id.tv_map_address)
        tvOffline = view.findViewById(R.id.tv_offline_hint)
        ivMapAvatar = view.findViewById(R.id.iv_map_avatar)
        rlMapPoint = view.findViewById(R.id.rl_map_point)
        ivMapOff = view.findViewById(R.id.iv_map_off)
        ctvView = view.findViewById(R.id.ctv_view)
        // Moves the pin container to the end of the child order so it draws above its siblings.
        rlMapPoint?.bringToFront()


        tvOffline!!.setOnClickListenerWithThrottle {
            openOfflineAlert()
        }
    }


    /**
     * 默认加载UI
     */
    fun loadView() {
        // Waiting state: triangle colour from the _4d000000 resource, white text on the black
        // label background, and the avatar hidden.
        mContext?.resources?.getColor(com.pelletra.baselib.R.color._4d000000)?.let { ctvView?.setColor(it) }
        tvMapAddress?.text = "正在定位中..."
        tvMapAddress?.setTextColor(Color.WHITE)
        tvMapAddress?.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_user_black)
        ivMapAvatar?.visibility = View.GONE
        val offLayoutParams: RelativeLayout.LayoutParams =
            ivMapOff?.layoutParams as RelativeLayout.LayoutParams
        // The pin offset is dp_30_min here and in the offline branch of upDataView, but dp_35_min
        // in the located state; the cast requires ivMapOff to have RelativeLayout params.
        offLayoutParams.topMargin = mContext!!.resources.getDimension(R.dimen.dp_30_min).toInt()
        ivMapOff?.layoutParams = offLayoutParams
        rlMapPoint?.setBackgroundResource(R.mipmap.ic_map_off)
        ivMapOff?.setBackgroundResource(R.drawable.bg_map_point)
        ivMapOff?.visibility = View.VISIBLE
        tvOffline?.visibility = GONE
        // Arms the 2-second interim that the next non-offline upDataView shows before the
        // location.
        positioningIsSuccessful = true
    }

    /**
     * 显示定位成功后的界面
     */
    private fun showLocation(basis: UserBasis, address: String, isRefresh: Boolean) {
        // This can run from the delayed callback in upDataView, after the screen may have closed,
        // so it does nothing unless the view's context is an Activity that is neither finishing
        // nor destroyed.
        val activity = context as? Activity
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return
        }
        tvMapAddress?.setText(address.trim())
        // The label width is capped at the measured width of the fixed 20-character sample string
        // at sp_14; longer addresses are then handed to CommonUtils.marquee.
        val paint = Paint()
        paint.textSize = resources.getDimension(R.dimen.sp_14).toFloat() // 设置字体大小
        tvMapAddress?.maxWidth =
            paint.measureText("我是我是我是我是我是我是我是我是我是我是").toInt()
        tvMapAddress?.let { CommonUtils.marquee(it) }

        val colorStr: Int? = mContext?.resources?.getColor(com.pelletra.baselib.R.color._ff911b)
        if (colorStr != null) {
            tvMapAddress?.setTextColor(colorStr)
        }
        ivMapAvatar?.visibility = View.VISIBLE
        ivMapAvatar?.let {
            // An empty avatar path shows the bundled avatar directly; otherwise the path is
            // appended to Constants.OSS and loaded with Glide.
            if (basis.avatar.isEmpty()) {
                it.setImageResource(com.pelletra.baselib.R.drawable.avatar)
            } else {
                Glide.with(this)
                    .load(Constants.OSS + basis.avatar)
                    .apply(options)
                    .into(it)
            }
        }
        //重新加载偏移
        val layoutParams: RelativeLayout.LayoutParams =
            ivMapOff?.layoutParams as RelativeLayout.LayoutParams
        // The located state uses the larger dp_35_min offset together with the point pin and the
        // online background.
        layoutParams.topMargin = mContext!!.resources.getDimension(R.dimen.dp_35_min).toInt()
        ivMapOff?.layoutParams = layoutParams
        rlMapPoint?.setBackgroundResource(R.mipmap.ic_map_point)
        ivMapOff?.setBackgroundResource(R.drawable.bg_map_oline)
        ivMapOff?.visibility = View.VISIBLE
        tvOffline?.visibility = GONE
    }


    /**
     * 用户定位后刷新UI
     * @param address 地址
     * @param isRefresh 是否为点击了刷新
     */
    fun upDataView(basis: UserBasis, address: String, isRefresh: Boolean) {
        // These resets undo loadView's black label and addOtherData's hidden triangle, hidden
        // label and half alpha before either branch runs.
        ctvView?.setColor(Color.WHITE)
        ctvView?.visibility = View.VISIBLE
        tvMapAddress?.visibility = View.VISIBLE
        tvMapAddress?.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_user)
        rlMapPoint?.setAlpha(1.0f)
        // Offline is chosen only on an explicit refresh: status 0 with isRefresh true shows the
        // offline UI, while status 0 with isRefresh false, or status 1 either way, goes to the
        // located state.
        if (basis.status != 1 && isRefresh) {
            //主动刷新且status不为1时，显示离线UI
            tvMapAddress?.text = mContext?.getString(R.string.offline_prompt)
            tvOffline?.text = mContext?.getString(R.string.text_offline_solve);
            mContext?.resources?.getColor(com.pelletra.baselib.R.color._A9A9A9)?.let { tvMapAddress?.setTextColor(it) }
            ivMapAvatar?.visibility = View.GONE
            //重置偏移
            val layoutParams: RelativeLayout.LayoutParams =
                ivMapOff?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = mContext!!.resources.getDimension(R.dimen.dp_30_min).toInt()
            ivMapOff?.layoutParams = layoutParams
            rlMapPoint?.setBackgroundResource(R.mipmap.ic_map_off)
            ivMapOff?.setBackgroundResource(R.drawable.bg_map_point)
            ivMapOff?.visibility = View.VISIBLE
            tvOffline?.visibility = View.VISIBLE
            // Clearing the flag means the next located update after going offline is shown at
            // once, without the 2-second interim.
            positioningIsSuccessful = false
        } else {
            // After loadView, the interim text stays for 2000 ms before showLocation runs on the
            // UI thread; the flag is cleared only when that callback runs, so a second call within
            // the delay also takes this path and schedules another callback.
            if (positioningIsSuccessful) {
                tvMapAddress?.text = "定位成功"
                ThreadUtils.postOnUiThreadDelayed({
                    showLocation(basis, address, isRefresh)
                    positioningIsSuccessful = false
                }, 2000)
            } else {
                showLocation(basis, address, isRefresh)
                positioningIsSuccessful = false
            }
        }
    }

    /**
     * 点击绑定其他人位置时用户信息
     */
    fun addOtherData(bindList: BindList) {
        // Shows only the other user's avatar on a half-transparent marker; upDataView() restores
        // the triangle color, the label background, full alpha and the visibility of the
        // triangle and the label.
        ctvView?.visibility = View.GONE
        tvMapAddress?.visibility = View.GONE
        ivMapAvatar?.visibility = View.VISIBLE
        ivMapAvatar?.let {
            if (bindList.avatar.isEmpty()) {
                it.setImageResource(com.pelletra.baselib.R.drawable.avatar)
            } else {
                Glide.with(this)
                    .load(Constants.OSS + bindList.avatar)
                    .apply(options)
                    .into(it)
            }
        }
        rlMapPoint?.setBackgroundResource(R.mipmap.ic_map_point)
        rlMapPoint?.setAlpha(0.5f)
        ivMapOff?.visibility = View.GONE
    }

    /**
     * The dialog is built from the stored context and shown first, then its button is looked up
     * and outside touches are disabled; when btn_know is found, tapping it dismisses the dialog.
     */
    private fun openOfflineAlert() {
        val dialog = AlertDialog.Builder(mContext)
            .setContentView(com.pelletra.baselib.R.layout.dialog_offline_hint)
            .show()
        val btnKnow = dialog.getView<Button>(com.pelletra.baselib.R.id.btn_know)
        dialog.setCanceledOnTouchOutside(false)
        if (btnKnow != null) {
            btnKnow.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

}
