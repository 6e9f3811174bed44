/*
 * Shows the contacts bound to the account in `waAcctId` as a list, with buttons to add a contact
 * and to read how to add one. The list is requested through the view model in `initData` and again
 * in `start`. The observer shows loading, content or error on the status view and hands each
 * successful list to the inner adapter, which draws name, id and avatar. When a result has no
 * contacts, the how-to page opens by itself.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.BaseShareActivity
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.R
import com.pelletra.function.entity.WechatContact
import com.pelletra.function.entity.WechatContactList
import com.pelletra.function.viewmodel.FuncViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/wechat/contact")
class WechatContactActivity : BaseShareActivity() {
    private val viewModel: FuncViewModel by viewModel()
    private val mAdapter by lazy { WechatContactAdapter() }

    private val msvWechatContact by lazy {
        findViewById<MultipleStatusView>(R.id.msv_wechat_contact)
    }
    private val rvWechatContact by lazy {
        findViewById<RecyclerView>(R.id.rv_wechat_contact)
    }
    private val btnAddContact by lazy { findViewById<Button>(R.id.btn_add_contact) }
    private val tvHowToAdd by lazy { findViewById<TextView>(R.id.tv_how_to_add) }
    /**
     * Built once, on first access, from the stored token (empty when missing) and `waAcctId`.
     * Later changes to either are not picked up.
     */
    private val contactExplainUrl by lazy {
        ServiceUrlBuilder.buildCommon(
            KVUtil.getString("token").orEmpty(),
            waAcctId,
            "addContactExplain.html"
        )
    }

    @JvmField
    var waAcctId = ""

    override fun layoutId(): Int {
        return R.layout.activity_wechat_contact
    }

    override fun initData() {
        viewModel.getWechatContacts(waAcctId)
    }

    override fun initView() {
        super.initView()
        // The observer reaches the status view only through `mLayoutStatusView` with safe calls,
        // so state changes show on nothing until this line has run.
        mLayoutStatusView = msvWechatContact
        rvWechatContact.layoutManager = LinearLayoutManager(this)
        rvWechatContact.adapter = mAdapter
        btnAddContact.setOnClickListenerWithThrottle {
            shareMiniProgramToWechat(
                "YOUR_MINI_PROGRAM_ID",
                "pages/mine/index",
                "绑定并授权，与智能手表进行音视频通话。（30分钟有效期）",
                "绑定并授权，与智能手表进行音视频通话。（30分钟有效期）",
                com.pelletra.baselib.R.drawable.icon_wechat_share,
                "https://www.watch.example"
            )
        }
        // This listener also runs from `getRespSuccess` through `performClick` when the list is
        // empty. The throttle therefore applies to that automatic open as well.
        tvHowToAdd.setOnClickListenerWithThrottle {
            val bundle = Bundle()
            bundle.putString("name", getString(R.string.how_to_add_contact))
            bundle.putString("url", contactExplainUrl)
            startActivity(WebActivity::class.java, bundle)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.wechat_contact))
            .builder()
    }

    override fun observe() {
        viewModel.wechatContacts.observe(this, object : BaseStateObserver<WechatContactList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            // The adapter is refilled before the empty check, so an empty result clears any rows
            // shown before it.
            override fun getRespSuccess(it: WechatContactList) {
                mAdapter.setData(it.list)
                // No contacts yet: open the guide on how to add one
                if (it.list.isNullOrEmpty()) {
                    tvHowToAdd.performClick()
                }
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
    }

    /**
     * Repeats the fetch through the same observer, so the adapter is replaced with the newest
     * result rather than appended to.
     */
    override fun start() {
        viewModel.getWechatContacts(waAcctId)
    }

    override fun showAd(showAd: Boolean, effective: Boolean, onRewardedVideoAdClosed: Boolean) {}

    inner class WechatContactAdapter : RecyclerView.Adapter<WechatContactAdapter.ViewHolder>() {
        val data: ArrayList<WechatContact> = ArrayList()
        private val options: RequestOptions = RequestOptions()
            .fallback(com.pelletra.baselib.R.drawable.avatar)
            .error(com.pelletra.baselib.R.drawable.avatar)

        /**
         * Replaces the rows instead of merging them. A null list leaves the adapter empty, and
         * `notifyDataSetChanged` redraws every row.
         */
        fun setData(list: List<WechatContact>?) {
            data.clear()
            list?.let { data.addAll(it) }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_wechat_contact, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val contact = data[position]
            // An empty or null remark falls back to the nickname. For example, remark "" with
            // nickname "Ann" shows "Ann".
            holder.tvName.text = if (contact.remark.isNullOrEmpty()) contact.nickname else contact.remark
            // A null `toUserId` is passed as "" into the formatted string, so the label still
            // shows its fixed text.
            holder.tvWechatId.text = getString(R.string.wechat_id, contact.toUserId ?: "")
            // An empty path is set as the placeholder directly and never goes to Glide. Otherwise
            // the path is appended to `Constants.OSS`, and `options` shows the same placeholder on
            // load error or null model.
            if (contact.avatar.isNullOrEmpty()) {
                holder.ivAvatar.setImageResource(com.pelletra.baselib.R.drawable.avatar)
            } else {
                // The load is tied to the activity's lifecycle, so pending loads are dropped when
                // the screen is destroyed.
                Glide.with(this@WechatContactActivity)
                    .load(Constants.OSS + contact.avatar)
                    .apply(options)
                    .into(holder.ivAvatar)
            }
        }

        override fun getItemCount(): Int = data.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivAvatar: CircleImageView = itemView.findViewById(R.id.iv_avatar)
            val tvName: TextView = itemView.findViewById(R.id.tv_name)
            val tvWechatId: TextView = itemView.findViewById(R.id.tv_wechat_id)
        }
    }

}
