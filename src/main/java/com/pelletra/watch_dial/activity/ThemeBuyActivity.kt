/*
 * Shows one store theme's details and lets the user buy it with diamonds or enable it. initData
 * calls start, which asks DialViewModel for the item's details using themeOrAppId, waAcctId and
 * classType. The storeDetail observer fills in the name, price, cover and preview list, then calls
 * showButton to set the button text. Button clicks branch on that text: "购买" confirms and calls
 * buyTheme, while "启用" swaps in a progress bar, calls useTheme and runs a two-second animation.
 * The buyTheme observer saves the remaining balance or offers a way to top up.
 */
package com.pelletra.watch_dial.activity


import com.therouter.router.Route
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ImageLoadUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.entity.BuyTheme
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.makeramen.roundedimageview.RoundedImageView
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registered under the path "theme/buy", so TheRouter navigation to that path opens this screen.
 */
@Route(path = "theme/buy")
class ThemeBuyActivity : BaseActivity() {
    private val viewModel: DialViewModel by viewModel()

    /**
     * Sent as a Long to getStoreDetail and useTheme, but as a String to buyTheme.
     */
    @JvmField
    var themeOrAppId: Long = 0L

    @JvmField
    var waAcctId: String = ""

    /**
     * Stays -1 unless it is set from outside before start runs. Like the id, it is passed as an
     * Int to detail and use, but as a String to buy.
     */
    @JvmField
    var classType: Int = -1

    /**
     * Each view is looked up on first access, so nothing here may be touched before the content
     * view from layoutId is set.
     */
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    private val msvBuy by lazy { findViewById<MultipleStatusView>(R.id.msv_buy) }
    private val btnBuy by lazy { findViewById<TextView>(R.id.btn_buy) }
    private val rlBuyProgress by lazy { findViewById<RelativeLayout>(R.id.rl_buy_progress) }
    private val btnBuyProgress by lazy { findViewById<ProgressBar>(R.id.btn_buy_progress) }
    private val tvProgress by lazy { findViewById<TextView>(R.id.tv_progress) }
    private val tvThemeName by lazy { findViewById<TextView>(R.id.tv_themeName) }
    private val tvDiamondPrice by lazy { findViewById<TextView>(R.id.tv_diamondPrice) }
    private val tvDiamondPriceFree by lazy { findViewById<TextView>(R.id.tv_diamondPrice_free) }
    private val tvAuthorName by lazy { findViewById<TextView>(R.id.tv_authorName) }
    private val ivThemeIconUrl by lazy { findViewById<RoundedImageView>(R.id.iv_themeIconUrl) }
    /**
     * Stays 0 until a detail response arrives, so a confirm dialog opened before then would quote
     * 0.
     */
    private var diamondPrice: Int = 0

    override fun layoutId(): Int = R.layout.activity_theme_buy
    override fun initData() {
        start()
    }

    /**
     * Puts a diamond icon right before the first run of digits. For "您账户余额还剩 12" the digits start
     * at index 8. A space is inserted there, giving "…还剩  12", and the span covers index 8–9, the
     * inserted space, so the icon replaces it.
     */
    private fun getSpanString(text: CharSequence): SpannableString {
        // The !! throws if the drawable resource cannot be resolved.
        val drawable1 = ContextCompat.getDrawable(this, com.pelletra.baselib.R.drawable.ic_diamond_small)!!
        // An ImageSpan sizes and draws from the drawable's bounds, so without them the icon would
        // have zero size.
        drawable1.setBounds(
            0,
            0,
            drawable1.intrinsicWidth,
            drawable1.intrinsicHeight
        )

        // 使用自定义的 ImageSpan 以绘制到文字中间
        val imageSpan = CenterImageSpan(drawable1)

        // 使用正则表达式找到第一个数字的位置
        val regex = Regex("\\d+")
        // Only the first match is used, so any later numbers in the text get no icon.
        val matchResult = regex.find(text)

        // With no digits the text comes back unchanged, with no icon.
        if (matchResult != null) {
            // 在数字前插入空格
            val result =
                text.subSequence(0, matchResult.range.first).toString() + " " + text.subSequence(
                    matchResult.range.first,
                    text.length
                ).toString()
            val spannableString = SpannableString(result)

            // 用图标替换插入的空格
            val slashIndex = matchResult.range.first
            spannableString.setSpan(
                imageSpan,
                slashIndex,
                slashIndex + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )

            return spannableString
        }

        // 如果没有找到数字，返回原始字符串
        return SpannableString(text)
    }

    override fun initView() {
        // Handing msvBuy to the base class lets the loading, content and error calls in the detail
        // observer switch this view's states.
        mLayoutStatusView = msvBuy
        // 使用 LinearLayoutManager，并设置为水平方向
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.edgeEffectFactory = NoEdgeEffectFactory()

        // 设置适配器
        val adapter = HorizontalImageAdapter(mutableListOf(), this@ThemeBuyActivity)
        // Starts empty. The detail observer casts recyclerView.adapter back to
        // HorizontalImageAdapter, so swapping in another adapter type would throw there.
        recyclerView.adapter = adapter

        // The action depends on the text showButton last set. "购买成功，前往表端下载" and "赠送" match neither
        // branch, so a click then does nothing.
        btnBuy.setOnClickListenerWithThrottle {
            if (btnBuy.text == "购买") {
                openCommonNewAlert(
                    "立即购买",
                    getSpanString("您确定花费 $diamondPrice 萌钻购买此主题"),
                    "确认",
                    0,
                ) {
                    // Runs only from the dialog's confirm callback.
                    viewModel.buyTheme(themeOrAppId.toString(), classType.toString(), waAcctId)
                }
            } else if (btnBuy.text == "启用") {
                // The progress row replaces the button until the animation's end listener swaps
                // them back.
                btnBuy.visibility = View.GONE
                rlBuyProgress.visibility = View.VISIBLE
                viewModel.useTheme(
                    waAcctId,
                    classType,
                    themeOrAppId
                )
                // The progress bar follows elapsed time, not the useTheme request.
                startAnimation()
            }
        }
    }

    private fun startAnimation() {
        // 创建 ObjectAnimator 来动画化 ProgressBar 的进度
        val animator = ObjectAnimator.ofInt(btnBuyProgress, "progress", 0, 100)
        animator.duration = 2000 // 动画持续 2 秒

        // Each frame writes the current value, for example "启用中37%".
        animator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Int
            tvProgress.text = "启用中$progress%" // 显示进度百分比
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            // The end restores the button and sets state 3 however the useTheme call turned out.
            override fun onAnimationEnd(animation: Animator) {
                rlBuyProgress.visibility = View.GONE
                btnBuy.visibility = View.VISIBLE
                showButton(3)
            }
        })

        animator.start() // 启动动画
    }


    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("商品详情").builder()
    }

    override fun observe() {
        // Both overrides only call super, so this observer adds nothing beyond BaseStateObserver's
        // default handling.
        viewModel.useThemeData.observe(this,object : BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                super.getRespDataStart()
            }

            override fun getRespDataEnd() {
                super.getRespDataEnd()
            }
        })
        viewModel.storeDetail.observe(this, object : BaseStateObserver<HotTopicsResp>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespSuccess(it: HotTopicsResp) {
                // 在数据接收后调用 updateData 方法
                diamondPrice = it.diamondNum
                tvThemeName.text = it.themeName
                tvDiamondPrice.text = "${it.diamondNum}"
                tvAuthorName.text = it.designerName
                // 加载封面图片到 ImageView

                ImageLoadUtils.displayBitmap(
                    this@ThemeBuyActivity, Constants.OSS + "/" + it.coverUrl,
                    ivThemeIconUrl,
                    resources.getDimension(com.pelletra.baselib.R.dimen._15dp).toInt()
                )
                // With no preview images, the cover alone fills the list, so a successful load
                // never leaves the list empty.
                if (!it.previewImages.isNullOrEmpty()) {
                    (recyclerView.adapter as HorizontalImageAdapter).updateData(it.previewImages)
                } else {
                    (recyclerView.adapter as HorizontalImageAdapter).updateData(
                        mutableListOf(
                            it.coverUrl
                        )
                    )
                }
                // Codes 1–6 pick a button state; any other code leaves the previous text, and with
                // it the click behaviour.
                showButton(it.display)
                // A price of 0 hides the number and shows the free label instead.
                if (it.diamondNum == 0){
                    tvDiamondPrice.visibility = View.GONE
                    tvDiamondPriceFree.visibility = View.VISIBLE
                }else{
                    tvDiamondPrice.visibility = View.VISIBLE
                    tvDiamondPriceFree.visibility = View.GONE
                }
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
        viewModel.buyTheme.observe(this, object : BaseStateObserver<BuyTheme>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
                // Runs after every buy response, success or not.
                btnBuy.isEnabled = true
            }

            override fun getRespSuccess(it: BuyTheme) {
                // Only success == 1 counts as bought; every other value is treated as too little
                // balance.
                if (it.success == 1) {
                    showButton(3)
                    // The new balance is saved under "diamondNum".
                    KVUtil.put("diamondNum",it.residueDiamondNum)
                    openCommonNewAlert(
                        "购买成功",
                        getSpanString("您账户余额还剩 ${it.residueDiamondNum}"),
                        "好的",
                        callback = {
                        }
                    )
                    // The early return skips only the toast; the success dialog is already open by
                    // then.
                    if (it.message.isNullOrEmpty()){
                        return
                    }
                    ToastUtil.show(it.message)
                } else {
                    // Setting "购买" again keeps the click branch on purchase. The "充值" callback
                    // opens "me/diamond" and closes this screen.
                    btnBuy.setText("购买")
                    openCommonNewAlert(
                        "余额不足",
                        SpannableString("您的账户余额不足，请先前往充值中心充值萌钻再购买"),
                        "充值",
                        0,
                        callback = {
                            TheRouter.build("me/diamond").navigation()
                            finish()
                        }
                    )
                }
            }
        })
    }

    /**
     * The adapter empties and refills the list it was given and never replaces it. The size is
     * read from the activity's resources on first use.
     */
    class HorizontalImageAdapter(
        private val previewImages: MutableList<String>,
        activity: ThemeBuyActivity,
    ) : RecyclerView.Adapter<HorizontalImageAdapter.ImageViewHolder>() {

        private val size by lazy {
            activity.resources.getDimension(com.pelletra.baselib.R.dimen._15dp).toInt() }
        /**
         * Stays null unless setOnItemClickListener is called, and item clicks then do nothing.
         */
        private var onItemClickListener: ((String, Int) -> Unit)? = null

        fun setOnItemClickListener(listener: (String, Int) -> Unit) {
            onItemClickListener = listener
        }

        fun updateData(data: List<String>) {
            previewImages.clear()
            previewImages.addAll(data)
            // Refreshes every row, since the whole list is replaced at once.
            notifyDataSetChanged()  // 通知 RecyclerView 更新
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_theme_detail,
                parent,
                false
            )
            return ImageViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val imageUrl = previewImages[position]
            holder.bind(imageUrl, position)
        }

        override fun getItemCount(): Int = previewImages.size

        inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val imageView: RoundedImageView =
                itemView.findViewById(R.id.iv_themePreviewUrl)

            /**
             * The click listener is set again on each bind, so it captures the URL and position of
             * whatever item the reused view now shows.
             */
            fun bind(imageUrl: String, position: Int) {
                ImageLoadUtils.displayBitmap(
                    itemView.context, Constants.OSS + "/" + imageUrl,
                    imageView, size
                )
                itemView.setOnClickListenerWithThrottle {
                    onItemClickListener?.invoke(imageUrl, position)
                }
            }
        }
    }

    /**
     * Draws the icon centred on the text line rather than on the baseline.
     */
    inner class CenterImageSpan(drawable: Drawable) : ImageSpan(drawable, ALIGN_BASELINE) {
        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val iconDrawable = drawable
            // Saving and restoring the canvas keeps the translate from moving later drawing, even
            // if drawing throws.
            val save = canvas.save()
            try {
                val fontMetricsInt = paint.fontMetricsInt
                // 让图标在文字行内垂直居中
                val transY = (fontMetricsInt.ascent + y + (y + fontMetricsInt.descent) - iconDrawable.bounds.height()) / 2
                canvas.translate(x, transY.toFloat())
                iconDrawable.draw(canvas)
            } finally {
                canvas.restoreToCount(save)
            }
        }
    }

    /**
     * Maps display codes to the button state: 1–2 buy, 3 bought, 4–5 enable, 6 gift.
     */
    private fun showButton(display: Int) {
        when (display) {
            1, 2 -> {
                btnBuy.text = "购买"
                btnBuy.setBackgroundResource(com.pelletra.baselib.R.drawable.relation_40)
                btnBuy.setTextColor(ContextCompat.getColor(this, com.pelletra.baselib.R.color._ffffff))
            }
            3 -> {
                btnBuy.text = "购买成功，前往表端下载"
                btnBuy.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_theme_buy)
                btnBuy.setTextColor(ContextCompat.getColor(this, com.pelletra.baselib.R.color._ff921b))
            }
            4, 5 -> {
                btnBuy.text = "启用"
                btnBuy.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_store_detail)
                btnBuy.setTextColor(ContextCompat.getColor(this, com.pelletra.baselib.R.color._ffffff))
            }
            6 -> {
                btnBuy.text = "赠送"
                btnBuy.setBackgroundResource(com.pelletra.baselib.R.drawable.bg_store_detail)
                btnBuy.setTextColor(ContextCompat.getColor(this, com.pelletra.baselib.R.color._ffffff))
            }
        }
    }

    /**
     * Called from initData; the storeDetail observer handles the result.
     */
    override fun start() {
        viewModel.getStoreDetail(
            waAcctId,
            classType,
            themeOrAppId
        )
    }
}
