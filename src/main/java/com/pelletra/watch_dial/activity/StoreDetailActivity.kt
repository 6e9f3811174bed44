/*
 * Shows one store item's details, keyed by three intent extras. initData passes those extras to
 * DialViewModel.getStoreDetail, and the result reaches the screen only through the storeDetail
 * observer registered in observe(). On success, the observer fills the name, download/size,
 * description and version labels. It also loads the preview image paths into the inner adapter,
 * which draws each image with Glide in a horizontal list.
 */
package com.pelletra.watch_dial.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.formatFileSize
import com.pelletra.watch_dial.entity.HotTopicsResp
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.koin.androidx.viewmodel.ext.android.viewModel

class StoreDetailActivity : BaseActivity() {
    private val viewModel: DialViewModel by viewModel()
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val tvStoreName: TextView by lazy { findViewById(R.id.tv_store_name) }
    private val tvDownloadNum: TextView by lazy { findViewById(R.id.tv_download_num) }
    private val tvDescription: TextView by lazy { findViewById(R.id.tv_description) }
    private val tvVersion: TextView by lazy { findViewById(R.id.tv_version) }
    /**
     * A missing "waAcctId" extra becomes an empty string, while a missing classType or
     * themeOrAppId falls back to 0, so the request is still sent with those defaults.
     */
    private val waAcctId by lazy { intent.getStringExtra("waAcctId")?:"" }
    private val classType by lazy { intent.getIntExtra("classType", 0) }
    private val themeOrAppId by lazy { intent.getLongExtra("themeOrAppId", 0L) }
    private val mAdapter: StoreDetailAdapter by lazy { StoreDetailAdapter(mutableListOf(),R.layout.item_store_detail) }
    override fun layoutId(): Int = R.layout.activity_store_detail

    override fun initData() {
        viewModel.getStoreDetail(waAcctId,classType, themeOrAppId)
    }

    override fun initView() {
        // The list is horizontal so preview images scroll sideways, one item per image path.
        recyclerView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        recyclerView.adapter = mAdapter
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("应用详情").builder()
    }

    override fun observe() {
        viewModel.storeDetail.observe(this, object : BaseStateObserver<HotTopicsResp>() {
            override fun getRespSuccess(it: HotTopicsResp) {
                tvStoreName.text = it.themeName
                // The count and the formatted size (with its unit) are joined into one label.
                tvDownloadNum.text = it.downloadCount.toString() + "次下载  " + formatFileSize(it.fileSize)
                tvDescription.text = it.description
                tvVersion.text = it.version
                // When previewImages is null or empty the adapter keeps whatever it showed before;
                // otherwise the whole list is replaced and redrawn with notifyDataSetChanged.
                if (!it.previewImages.isNullOrEmpty()) {
                    mAdapter.data.clear()
                    mAdapter.data.addAll(it.previewImages)
                    mAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun start() {

    }
    inner class StoreDetailAdapter(mData:MutableList<String>,resId:Int):BaseQuickAdapter<String,BaseViewHolder>(resId,mData) {
        override fun convert(helper: BaseViewHolder, item: String) {
            // Each item is a relative path joined to Constants.OSS with a slash, so "a.png" loads
            // from Constants.OSS + "/a.png".
            Glide.with(mContext).load(Constants.OSS+"/"+item).into(helper.getView<ImageView>(R.id.iv_showIconUrl))
        }
    }
}
