/*
 * A horizontal navigation bar that builds one equal-width cell per NavItem. Each cell stacks a
 * static icon and a Lottie view above a text label, with a red dot and a number badge laid over
 * the top. setItems rebuilds every cell and selects the first visible item without notifying the
 * listener. Taps reach select through the selectedItemId setter, which notifies. select plays the
 * chosen cell's animation and shows static icons everywhere else, and the badge methods look cells
 * up by item id and ignore ids they don't know.
 */
package com.pelletra.watch.ui.widget

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.watch.R

/**
 * 自定义底部导航栏
 * - 每项使用独立 ImageView+LottieAnimationView
 */
class BottomNavBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * id serves as both the holders key and the root view id. visible is only read when setItems
     * builds the cell, and lottieImage is decoded once to supply the animation's images.
     */
    data class NavItem(
        val id: Int,
        val title: String,
        val lottieAsset: String,
        val iconOff: Int,
        val lottieImage: Int,
        val visible: Boolean = true
    )

    /**
     * Keeps one cell's views together with its item, so select can swap icon and animation and
     * restore iconOff without searching the view tree.
     */
    private class Holder(
        val root: FrameLayout,
        val icon: ImageView,
        val lottie: LottieAnimationView,
        val label: TextView,
        val dot: View,
        val number: TextView,
        val item: NavItem
    )

    /**
     * Insertion order matches the order the cells were added. A repeated id replaces the earlier
     * holder while its view stays on screen, so that earlier cell can no longer be selected or
     * badged.
     */
    private val holders = linkedMapOf<Int, Holder>()               // 保持顺序
    private var listener: ((Int) -> Unit)? = null
    /**
     * -1 means nothing is selected. It is reset in setItems so the first select is not skipped by
     * the same-id check.
     */
    private var currentId: Int = -1

    /**
     * Lazy so the colors are resolved from the view's context on first use rather than during
     * field initialisation.
     */
    private val selectedColor   by lazy { ContextCompat.getColor(context, com.tencent.qcloud.tuikit.timcommon.R.color._ff921b) }
    private val unselectedColor by lazy { ContextCompat.getColor(context, com.pelletra.baselib.R.color._cacaca) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any running animation so it does not keep running after the bar leaves the window.
        holders.values.forEach { it.lottie.cancelAnimation() }
    }


    // ---- API ----
    fun setOnItemSelectedListener(l: (Int) -> Unit) {
        listener = l
    }

    fun setItems(items: List<NavItem>) {
        // Views, holders and currentId are all cleared before rebuilding, so stale cells and an
        // old selection cannot survive.
        removeAllViews()
        holders.clear()
        currentId = -1

        items.forEach { item ->
            val holder = createHolder(item)
            holders[item.id] = holder
            addView(holder.root)
            holder.root.visibility = if (item.visible) VISIBLE else GONE
        }
        // For items A(hidden), B, C, B is selected silently. If no item is visible, nothing is
        // selected and currentId stays -1.
        items.firstOrNull { it.visible }?.let { select(it.id, notify = false) }
    }

    fun setItemVisible(id: Int, visible: Boolean) {
        // Hiding the selected cell does not move the selection.
        holders[id]?.root?.visibility = if (visible) VISIBLE else GONE
    }

    fun showBadgeDot(id: Int, show: Boolean) {
        val h = holders[id] ?: return
        // The dot and the number are never shown together, so either dot call hides the number.
        h.number.visibility = GONE
        h.dot.visibility = if (show) VISIBLE else GONE
    }

    fun setBadgeNumber(id: Int, number: Int) {
        val h = holders[id] ?: return
        h.dot.visibility = GONE
        // Zero or negative hides both badges. There is no cap, so 120 shows as "120".
        if (number > 0) {
            h.number.text = number.toString()
            h.number.visibility = VISIBLE
        } else {
            h.number.visibility = GONE
        }
    }

    fun hideBadge(id: Int) {
        val h = holders[id] ?: return
        h.dot.visibility = GONE
        h.number.visibility = GONE
    }

    var selectedItemId: Int
        get() = currentId
        set(value) = select(value, notify = true)

    // ---- 内部 ----
    private fun select(id: Int, notify: Boolean) {
        // Unknown ids leave the state and the listener untouched.
        if (!holders.containsKey(id)) return
        if (currentId == id) return
        currentId = id

        // 切换选中态：选中项播放 Lottie（只播一次），未选中项显示静态图标
        holders.forEach { (hid, h) ->
            val selected = hid == id
            h.label.setTextColor(if (selected) selectedColor else unselectedColor)
            if (selected) {
                h.icon.visibility = GONE
                h.lottie.visibility = VISIBLE
                // Rewinds to the first frame so each reselection replays the animation;
                // repeatCount 0 makes it stop after one pass.
                h.lottie.progress = 0f
                h.lottie.playAnimation() // 仅播放一次
            } else {
                h.lottie.cancelAnimation()
                h.lottie.visibility = GONE
                h.icon.visibility = VISIBLE
                h.icon.setImageResource(h.item.iconOff)
            }
        }

        // Called after the visual state is updated, so the listener sees the bar already switched.
        if (notify) listener?.invoke(id)
    }

    private fun createHolder(item: NavItem): Holder {
        val root = FrameLayout(context).apply {
            // Zero width with weight 1 gives every cell, hidden ones excluded, an equal share of
            // the bar.
            layoutParams = LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
            id = item.id
            isClickable = true
            isFocusable = true
        }

        val column = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        }

        // 图标层：静态图标 + Lottie（选中时）
        val iconBox = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(dp(24), dp(24))
        }
        val iv = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(dp(24), dp(24))
            setImageResource(item.iconOff)
        }
        val lav = LottieAnimationView(context).apply {
            layoutParams = FrameLayout.LayoutParams(dp(24), dp(24))
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            renderMode = RenderMode.SOFTWARE
            setMaintainOriginalImageBounds(true)  // 保持原始像素尺寸
            repeatCount = 0
        }

        // 加载 Lottie 动画，图片资源统一由委托提供；加载失败时忽略
        try {
            // A failed decode leaves bmp null. The delegate hands this same bitmap back for every
            // image the animation asks for.
            val bmp = runCatching {
                BitmapFactory.decodeResource(lav.resources, item.lottieImage)
            }.getOrNull()

            // Failures here are swallowed. The cell still shows its static icon, because the
            // Lottie view only appears when the cell is selected.
            lav.setAnimation(item.lottieAsset)
            lav.setImageAssetDelegate { _ -> bmp }
        } catch (_: Exception) { }

        lav.visibility = GONE
        iconBox.addView(iv)
        iconBox.addView(lav)

        // 文本
        val tv = TextView(context).apply {
            text = item.title
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            typeface = ResourcesCompat.getFont(context, R.font.anzoregular)
            setTextColor(unselectedColor)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dp(4) }
        }

        column.addView(iconBox)
        column.addView(tv)
        root.addView(column)

        // --- 小红点 ---
        val dot = View(context).apply {
            // An 8dp circle centred at the top and pushed 18dp right and 8dp down so it sits near
            // the icon's upper corner.
            layoutParams = FrameLayout.LayoutParams(dp(8), dp(8)).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                topMargin = dp(8)
                leftMargin = dp(18)
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(context, com.pelletra.baselib.R.color.red))
            }
            visibility = GONE
        }

        // --- 数字角标 ---
        val number = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            gravity = Gravity.CENTER
            minWidth = dp(18)
            setPadding(dp(5), 0, dp(5), 0)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                // The radius is half the 18dp height, which gives a pill shape; with minWidth 18dp
                // a single digit becomes a circle.
                cornerRadius = dp(9).toFloat()
                setColor(ContextCompat.getColor(context, com.pelletra.baselib.R.color.red))
            }
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(18)
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                topMargin = dp(4)
                leftMargin = dp(16)
            }
            visibility = GONE
        }

        // 添加到 root
        root.addView(dot)
        root.addView(number)

        root.setOnClickListenerWithThrottle {
            // Routed through the selectedItemId setter so taps get the same checks and
            // notification as programmatic selection.
            selectedItemId = item.id
        }
        // Consuming the long press stops it from also being delivered as a click.
        root.setOnLongClickListener { true }

        return Holder(root, iv, lav, tv, dot, number, item)
    }

    /**
     * Truncates toward zero: 18dp at density 2.75 is 49.5 and becomes 49px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
