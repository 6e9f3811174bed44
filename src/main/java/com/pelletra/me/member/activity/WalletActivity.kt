/*
 * Wallet screen that receives a waAcctId through the router. initData shows the stored username,
 * the account id formatted with watch_no, and the stored avatar. The buttons, and the navigation
 * bar's right title, open the role, purchase, watch-recharge and diamond-log routes; only the
 * recharge route receives the waAcctId.
 */
package com.pelletra.me.member.activity


import com.therouter.router.Route
import android.widget.Button
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.me.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.therouter.TheRouter
import com.therouter.router.Autowired
import de.hdodenhof.circleimageview.CircleImageView

@Route(path = "me/wallet")
class WalletActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_wallet
    private val tvNickName by lazy { findViewById<TextView>(R.id.tv_nickName) }
    private val tvImei by lazy { findViewById<TextView>(R.id.tv_imei) }
    private val ivAvatar by lazy { findViewById<CircleImageView>(R.id.iv_avatar) }
    private val tvMore by lazy { findViewById<TextView>(R.id.tv_more) }
    private val btnPurchase by lazy { findViewById<Button>(R.id.btn_purchase) }
    private val btnWatchRecharge by lazy { findViewById<Button>(R.id.btn_watch_recharge) }

    @JvmField
    @Autowired(name = "waAcctId")
    var waAcctId = ""

    override fun initData() {
        tvNickName.text = KVUtil.getString("username")
        tvImei.text = getString(com.pelletra.baselib.R.string.watch_no, waAcctId)
        // The image URL is Constants.OSS followed by the stored "avatar" value; both fallback and
        // error show baselib's default avatar drawable.
        Glide.with(this).load(Constants.OSS + KVUtil.getString("avatar"))
            .apply(RequestOptions()
                .fallback(com.pelletra.baselib.R.drawable.avatar)
                .error(com.pelletra.baselib.R.drawable.avatar))
            .into(ivAvatar)
    }

    override fun initView() {
        tvMore.setOnClickListener {
            TheRouter.build("me/role").navigation()
        }
        btnPurchase.setOnClickListener {
            TheRouter.build("me/purchase").navigation()
        }
        btnWatchRecharge.setOnClickListener {
            // Passes this screen's waAcctId on under the same key, so the recharge screen acts on
            // the same account.
            TheRouter.build("me/watch/diamond")
                .withString("waAcctId", waAcctId)
                .navigation()
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("西萌钱包")
            .setRightTitle("萌钻记录")
            .setRightOnClickListener {
                TheRouter.build("me/diamond/log").navigation()
            }.builder()
    }

    override fun start() {
    }

    override fun observe() {
    }

}
