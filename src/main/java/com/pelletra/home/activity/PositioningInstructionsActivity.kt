/*
 * Shows a help screen that explains three ways a device can be located: satellite, Wi-Fi and cell
 * base station. A fixed list of InstructItem values is built when the activity is constructed. An
 * inner adapter receives that list once initView runs. The adapter maps each sealed-class case to
 * its own view type, inflates a matching layout and binds the row through a dedicated holder. The
 * data, start and observe hooks are left empty.
 */
package com.pelletra.home.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.tencent.qcloud.tuicore.TUIConfig

class PositioningInstructionsActivity : BaseActivity() {
    private lateinit var recycleView: RecyclerView
    /**
     * This list is built during construction, before the activity has a base context. For that
     * reason the bottom text is resolved through TUIConfig.getAppContext() and not through this
     * activity's getString. The three instruction texts are hard-coded and not resource strings.
     */
    val list: List<InstructItem> = listOf(
        InstructItem.Instruct(R.drawable.icon_wei_xing,"卫星定位","设备通过GPS模块，运用卫星导航定位系统进行定位。室外空旷地最佳精度可达10米左右，但室内或遮挡物密集地效果不佳。"),
        InstructItem.Instruct(R.drawable.icon_wifi,"Wi-Fi 定位","设备通过WI-FI模块，收集附近Wi-Fi热点等数据来确定当前位置。室内效果较好，精度可达50米以内。"),
        InstructItem.Instruct(R.drawable.icon_base,"基站定位","设备通过手机卡运营商与周围基站通信，根据基站位置和信号强度等估算设备位置，定位精度一般在500米以内。"),
        InstructItem.BottomText(TUIConfig.getAppContext().getString(R.string.instuct_bottom))
    )

    override fun layoutId(): Int {
        return R.layout.activity_positon_instruct
    }

    override fun initView() {
        recycleView = findViewById<RecyclerView>(R.id.recycle_view)
        recycleView.layoutManager = LinearLayoutManager(this)
        // The adapter reads this list directly, and the list is never changed later, so no notify
        // calls are needed.
        recycleView.adapter = PositioningInstructionsAdapter(list)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.location_instruct))
            .builder()
    }

    override fun initData() {
    }


    override fun start() {
    }

    override fun observe() {
    }



    inner class PositioningInstructionsAdapter(private val items: List<InstructItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * These are integer view types, and getItemViewType and onCreateViewHolder must agree on
         * both values.
         */
        private val VIEW_TYPE_INSTRUCT = 0
        private val VIEW_TYPE_BOTTOM = 1

        override fun getItemViewType(position: Int): Int {
            // The when is exhaustive over the sealed class, so a new InstructItem subtype will not
            // compile until it gets a view type here.
            return when (items[position]) {
                is InstructItem.Instruct -> VIEW_TYPE_INSTRUCT
                is InstructItem.BottomText -> VIEW_TYPE_BOTTOM
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                VIEW_TYPE_INSTRUCT -> {
                    val view = inflater.inflate(R.layout.item_instruct, parent, false)
                    InstructViewHolder(view)
                }
                VIEW_TYPE_BOTTOM -> {
                    val view = inflater.inflate(R.layout.item_instruct_bottom, parent, false)
                    BottomTextViewHolder(view)
                }
                else -> throw IllegalArgumentException("Unknown view type")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The casts hold because RecyclerView creates each holder from the view type that
            // getItemViewType returned for the same position.
            when (val item = items[position]) {
                is InstructItem.Instruct -> (holder as InstructViewHolder).bind(item)
                is InstructItem.BottomText -> (holder as BottomTextViewHolder).bind(item)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        inner class InstructViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val ivImg: ImageView = itemView.findViewById(R.id.iv_img)
            private val tvName: TextView = itemView.findViewById(R.id.tv_name)
            private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)

            /**
             * The mapping is crossed by name: content goes into tvName and title goes into
             * tvTitle.
             */
            fun bind(item: InstructItem.Instruct) {
                ivImg.setImageResource(item.iconResId)
                tvName.text = item.content
                tvTitle.text = item.title
            }
        }

        inner class BottomTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvInstructBottom: TextView = itemView.findViewById(R.id.tv_instruct_bottom)

            fun bind(item: InstructItem.BottomText) {
                tvInstructBottom.text = item.text
            }
        }
    }
}
