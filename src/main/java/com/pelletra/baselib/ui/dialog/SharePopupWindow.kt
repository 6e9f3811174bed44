/*
 * Shows a bottom share sheet with three share targets and a cancel item, optionally over a
 * full-screen dark overlay added to the Activity's decor view. The constructor inflates the
 * layout, binds the four views, wires their clicks and then sets the popup flags; the views must
 * be bound before the listeners are wired. showWithDim adds the overlay first and then shows the
 * popup. Item clicks, overlay clicks and direct dismiss calls all go through the overridden
 * dismiss, which removes the overlay.
 */
package com.pelletra.baselib.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.pelletra.baselib.R

/**
 * 分享PopupWindow自定义类
 */
class SharePopupWindow(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.layout_share_popup, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {
    private lateinit var llWechat: LinearLayout
    private lateinit var llQQ: LinearLayout
    private lateinit var llSms: LinearLayout
    private lateinit var tvCancel: TextView

    private var dimView: View? = null
    /**
     * Overlay alpha as a fraction of 255. It is read only when the overlay is built, so a change
     * applies to the next showWithDim and not to an overlay already on screen.
     */
    private var dimAmount: Float = 0.5f  // 默认遮罩透明度

    // 分享类型枚举
    enum class ShareType {
        WECHAT, QQ, SMS
    }

    // 分享回调
    var onShareClickListener: ((ShareType) -> Unit)? = null
    /**
     * Each share item calls onShareClickListener with its type, and cancel calls this one, before
     * dismissing. If the callback is null, the popup still dismisses.
     */
    var onCancelClickListener: (() -> Unit)? = null

    init {
        // 初始化控件
        initializeView()
        // 设置点击监听
        setupListeners()
        // 配置PopupWindow
        configurePopup()
    }

    /**
     * 初始化视图
     */
    private fun initializeView() {
        // contentView is the layout inflated in the superclass constructor call, so it is already
        // set here. The lateinit views must be assigned before setupListeners reads them.
        contentView?.let { contentView ->
            llWechat = contentView.findViewById(R.id.ll_wechat)
            llQQ = contentView.findViewById(R.id.ll_qq)
            llSms = contentView.findViewById(R.id.ll_sms)
            tvCancel = contentView.findViewById(R.id.tv_cancel)
        }
    }

    /**
     * 设置灰色遮罩层
     */
    private fun addDimBackground(activity: Activity) {
        val rootView = activity.window.decorView as ViewGroup
        // 移除已有遮罩，避免重复添加
        removeDimBackground()

        dimView = View(activity).apply {
            // Alpha is (255 * dimAmount).toInt(), so the default 0.5 gives black at alpha 127 over
            // the whole decor view.
            setBackgroundColor(android.graphics.Color.argb((255 * dimAmount).toInt(), 0, 0, 0))
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Added as the last child of the decor view, so it covers the app content; the popup is a
        // separate window and stays above it.
        rootView.addView(dimView)

        // 灰色背景点击关闭弹窗
        dimView?.setOnClickListener {
            dismiss()
        }
    }

    private fun removeDimBackground() {
        // A second call does nothing because dimView is cleared after removal.
        dimView?.let { view ->
            val parent = view.parent as? ViewGroup
            parent?.removeView(view)
            dimView = null
        }
    }

    /**
     * 显示PopupWindow（带遮罩）
     */
    fun showWithDim(anchor: View, gravity: Int = Gravity.BOTTOM) {
        // 添加遮罩层，无法获取 Activity 时不显示
        val activity = getActivityFromView(anchor) ?: return
        // The overlay goes in before showAtLocation. Without an Activity the method returns before
        // either step, so nothing is shown.
        addDimBackground(activity)

        // 显示PopupWindow
        showAtLocation(anchor, gravity)
    }

    /**
     * 设置遮罩透明度
     */
    fun setDimAmount(amount: Float) {
        // Clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0, keeping the computed alpha
        // within 0..255.
        this.dimAmount = amount.coerceIn(0f, 1f)
    }

    /**
     * 从View获取Activity
     */
    private fun getActivityFromView(view: View): Activity? {
        // Walks the ContextWrapper chain through baseContext. For example, a ContextThemeWrapper
        // around an Activity yields that Activity; reaching a context that is not a wrapper ends
        // the loop with null.
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * 设置点击监听
     */
    private fun setupListeners() {
        // 微信分享
        llWechat.setOnClickListener {
            onShareClickListener?.invoke(ShareType.WECHAT)
            dismiss()
        }

        // QQ分享
        llQQ.setOnClickListener {
            onShareClickListener?.invoke(ShareType.QQ)
            dismiss()
        }

        // 短信分享
        llSms.setOnClickListener {
            onShareClickListener?.invoke(ShareType.SMS)
            dismiss()
        }

        // 取消按钮
        tvCancel.setOnClickListener {
            onCancelClickListener?.invoke()
            dismiss()
        }
    }

    /**
     * 配置PopupWindow属性
     */
    private fun configurePopup() {
        // 设置聚焦
        isFocusable = true
        // 设置点击外部可关闭
        isOutsideTouchable = true
        // 设置背景透明
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 设置动画
        animationStyle = R.style.PopupBottomAnimation
    }

    /**
     * 显示PopupWindow
     * @param parentView 父布局视图
     * @param gravity 位置，Gravity.BOTTOM 或 Gravity.CENTER
     */
    private fun showAtLocation(parentView: View, gravity: Int = Gravity.BOTTOM) {
        // Zero offsets, so the gravity alone places the popup relative to the parent view's
        // window.
        showAtLocation(parentView, gravity, 0, 0)
    }

    override fun dismiss() {
        // 移除遮罩
        removeDimBackground()
        // The overlay is removed before the window closes. addDimBackground also clears any old
        // overlay first, so repeated shows keep at most one overlay.
        super.dismiss()
    }
}
