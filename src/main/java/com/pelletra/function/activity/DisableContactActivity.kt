/*
 * Shows the call configuration for the account id passed in the intent and lets the user add
 * contacts, delete them and toggle a contact switch. initData asks CourseViewModel for the
 * configuration, and the callConfig observer fills the checkbox and the adapter. Both add buttons
 * open DisableContactAddActivity through one result launcher, and a successful result reloads the
 * data. A delete stores the tapped position in recyclerView.tag so the success observer can drop
 * that row locally. disableContactAdapter is lateinit, so initView must run before the first
 * callConfig result is delivered.
 */
package com.pelletra.function.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.entity.CallConfigBean
import com.pelletra.function.entity.ContactsBean
import com.pelletra.function.viewmodel.CourseViewModel
import com.bumptech.glide.Glide
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.math.abs

class DisableContactActivity : BaseActivity() {
    private val viewModel: CourseViewModel by viewModel()

    /**
     * Falls back to an empty string when the extra is absent, and that value is still sent to
     * every view model call.
     */
    private val waAcctId: String by lazy {
        intent?.getStringExtra("waAcctId") ?: ""
    }

    private val recyclerView: RecyclerView by lazy {
        findViewById(R.id.recyclerView)
    }

    private val tvAddGuardian: TextView by lazy {
        findViewById(R.id.tv_add_guardian)
    }

    private val tvAddPhone: TextView by lazy {
        findViewById(R.id.tv_add_phone)
    }

    private val ckDisableContact: CheckBox by lazy {
        findViewById(R.id.ck_disable_contact)
    }

    /**
     * Registered in initView, because the Activity Result API requires registration before the
     * activity reaches STARTED.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>
    private lateinit var disableContactAdapter: DisableContactAdapter

    override fun layoutId(): Int {
        return R.layout.activity_disable_contact
    }

    /**
     * Also serves as the reload path after an add, after a toggle succeeds, and when a deleted row
     * cannot be removed locally.
     */
    override fun initData() {
        viewModel.toCallConfig(waAcctId)
    }

    override fun initView() {
        /**
         * 监听添加联系人回调
         */
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // Only RESULT_OK reloads, so a cancelled add leaves the list as it is.
                initData()
            }
        }

        tvAddGuardian.setOnClickListenerWithThrottle {
            val intent = Intent(this, DisableContactAddActivity::class.java)
            intent.putExtra("waAcctId", waAcctId)
            // Only the type extra differs between the two buttons; both share the launcher, so
            // either one triggers the same reload.
            intent.putExtra("type", "guardianType")
            launcher.launch(intent)
        }

        tvAddPhone.setOnClickListenerWithThrottle {
            val intent = Intent(this, DisableContactAddActivity::class.java)
            intent.putExtra("waAcctId", waAcctId)
            intent.putExtra("type", "addressBookType")
            launcher.launch(intent)
        }

        // 设置禁止联系人在禁用时间上课与禁用时间外可以进行通话
        var downTime = 0L
        var downX = 0f
        var downY = 0f

        // Returning true below consumes every touch, so the CheckBox never toggles itself; its
        // state changes only from server results. The down time and position live in locals
        // captured by this listener and are shared between the DOWN and UP events.
        ckDisableContact.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // 记录按下时的时间和位置
                    downTime = System.currentTimeMillis()
                    downX = event.x
                    downY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    // 检查是否是单击
                    val upTime = System.currentTimeMillis()
                    val deltaX = abs(event.x - downX)
                    val deltaY = abs(event.y - downY)

                    // A tap counts when it lasts under 1000 ms and moves under 10 px on each axis.
                    // For example, down at x=5 and up at x=12 gives a delta of 7 and counts, while
                    // up at x=20 gives 15 and is ignored.
                    if (upTime - downTime < 1000 && deltaX < 10 && deltaY < 10) {
                        // 处理单击事件
                        handleSwitchClick(ckDisableContact)
                    }
                }
            }
            true
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.edgeEffectFactory = NoEdgeEffectFactory()
        // Starts empty; rows arrive only through updateData in the callConfig observer.
        disableContactAdapter = DisableContactAdapter(mutableListOf())

        // 设置删除回调
        disableContactAdapter.setOnDeleteClickListener { contact, position ->
            recyclerView.tag = position
            // The position is kept in the view tag for the delete observer. A null tel is sent as
            // an empty string.
            viewModel.contactDelete(waAcctId, mutableListOf(contact.tel ?: ""))
        }

        recyclerView.adapter = disableContactAdapter
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.class_see_contact)).builder()
    }

    override fun start() {

    }

    private fun handleSwitchClick(switchCompat: CheckBox) {
        // The status comes from the unchanged box: checked sends 2 and unchecked sends 1.
        val status = if (switchCompat.isChecked) 2 else 1
        viewModel.setContactStatus(waAcctId, status)
    }

    override fun observe() {
        viewModel.callConfig.observe(this, object : BaseStateObserver<CallConfigBean>() {
            override fun getRespSuccess(it: CallConfigBean) {
                // Only allowCallDuringDisable == 1 checks the box; any other value clears it.
                ckDisableContact.isChecked = it.allowCallDuringDisable == 1
                // Null contacts become an empty list, which clears all rows.
                disableContactAdapter.updateData(it.contacts ?: mutableListOf())
            }
        })

        viewModel.switchContact.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                // Flips the box at once; the reload that follows sets it again from the server
                // value.
                ckDisableContact.isChecked = !ckDisableContact.isChecked
                initData()
            }

            override fun getRespFailed(msg: String) {
                // Empty failure messages produce no toast.
                if (msg.isNotEmpty())
                    ToastUtil.showMsg(msg)
            }
        })

        viewModel.contactDeleteOk.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                ToastUtil.show("删除成功")
                (recyclerView.tag as? Int)?.takeIf {
                    // If the tag is not an Int or is out of range, takeIf yields null and the
                    // elvis falls back to initData. removeItem returns Unit, so a successful local
                    // removal never reaches the reload.
                    it in 0 until disableContactAdapter.itemCount
                }?.let { position ->
                    disableContactAdapter.removeItem(position)
                } ?: initData()
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty())
                    ToastUtil.showMsg(msg)
            }
        })
    }

    /**
     * Owns the mutable list it is given and changes it in place; updateData replaces its contents.
     */
    class DisableContactAdapter(
        private val contactList: MutableList<ContactsBean>
    ) : RecyclerView.Adapter<DisableContactAdapter.ContactViewHolder>() {

        private var onItemClickListener: ((ContactsBean, Int) -> Unit)? = null
        private var onDeleteClickListener: ((ContactsBean, Int) -> Unit)? = null
        fun setOnItemClickListener(listener: (ContactsBean, Int) -> Unit) {
            this.onItemClickListener = listener
        }

        fun setOnDeleteClickListener(listener: (ContactsBean, Int) -> Unit) {
            this.onDeleteClickListener = listener
        }

        inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val ivImage: ImageView = itemView.findViewById(R.id.iv_image)
            private val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
            private val tvName: TextView = itemView.findViewById(R.id.tv_name)
            private val tvPhone: TextView = itemView.findViewById(R.id.tv_phone)

            fun bind(contact: ContactsBean, position: Int) {
                tvName.text = contact.username
                tvPhone.text = contact.tel

                // The delete icon is shown only when ifAdmin == 2 and is hidden otherwise.
                ivDelete.visibility = if (contact.ifAdmin == 2) View.VISIBLE else View.GONE

                if (!contact.avatar.isNullOrEmpty()) {
                    // The URL is Constants.OSS, a slash, then the avatar path; for example, avatar
                    // "a.png" gives OSS + "/a.png".
                    Glide.with(itemView.context)
                        .load(Constants.OSS + "/"+contact.avatar)
                        .circleCrop()  // 圆形裁剪
                        .into(ivImage)
                } else {
                    // Setting the placeholder explicitly keeps a recycled holder from showing the
                    // previous contact's avatar.
                    ivImage.setImageResource(com.pelletra.baselib.R.drawable.avatar)
                }
                // 设置点击监听
                itemView.setOnClickListener {
                    // The position is captured at bind time, so it is only correct after the rows
                    // that follow a removal are rebound.
                    onItemClickListener?.invoke(contact, position)
                }

                // 删除
                ivDelete.setOnClickListener {
                    onDeleteClickListener?.invoke(contact, position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_disable_contact, parent, false)
            return ContactViewHolder(view)
        }

        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            holder.bind(contactList[position],position)
        }

        // 更新数据
        fun updateData(newList: List<ContactsBean>) {
            contactList.clear()
            contactList.addAll(newList)
            // Rebinds every row, so every captured position is refreshed.
            notifyDataSetChanged()
        }

        override fun getItemCount() = contactList.size

        // 删除项目
        fun removeItem(position: Int) {
            // Out-of-range positions are ignored silently.
            if (position in 0 until contactList.size) {
                contactList.removeAt(position)
                notifyItemRemoved(position)
                // Rebinds from the removed index so later rows capture their shifted positions.
                // For example, removing row 1 of 4 rebinds the former rows 2 and 3 as 1 and 2.
                notifyItemRangeChanged(position, contactList.size)
            }
        }

        // 添加新项目的方法
        fun addItem(contact: ContactsBean) {
            contactList.add(contact)
            // The new item is appended, so its index is the new size minus one.
            notifyItemInserted(contactList.size - 1)
        }
    }
}
