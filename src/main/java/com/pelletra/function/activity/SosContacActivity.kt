/*
 * Lets the user pick contacts to import as SOS contacts for the account id passed in the intent.
 * On start the view model is asked for the contact list. Its observer decrypts each tel off the
 * main thread, locks and pre-checks rows whose status is 1, loads them into the adapter and shows
 * the selected count against unImportNum in the title. Taps flip isChecked on the adapter's shared
 * list, and the activity's listener undoes any tap that pushes the count past unImportNum. Save
 * sends the tels of checked rows through contactsToSos, and success finishes with RESULT_OK.
 */
package com.pelletra.function.activity

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.BaseUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.entity.SOSBean
import com.pelletra.function.entity.SOSContactsBean
import com.pelletra.function.viewmodel.CourseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class SosContacActivity : BaseActivity() {

    internal lateinit var addAdapter: SosContactAddAdapter

    internal val viewModel by viewModel<CourseViewModel>()

    /**
     * Falls back to an empty string when the intent has no "waAcctId" extra; the same id is sent
     * with both the list request and the save.
     */
    internal val waAcctId: String by lazy {
        intent?.getStringExtra("waAcctId") ?: ""
    }

    private var navigationBar: DefaultNavigationBar? = null

    /**
     * Selection cap taken from the list response, 0 if absent. Until a response arrives, the first
     * tap gives a count of 1 > 0 and is undone.
     */
    private var unImportNum = 0

    /**
     * If first read while navigationBar is still null, the lazy keeps that null and every later
     * title update does nothing, so this must not be read before initTitle has built the bar.
     */
    private val titleTextView: TextView? by lazy {
        navigationBar?.findViewByID<TextView>(com.pelletra.baselib.R.id.text_def_nav_title)
    }

    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val tvSave: TextView by lazy { findViewById(R.id.tv_save) }

    override fun layoutId() = R.layout.activity_sos_contact_add

    override fun initData() {

        start()
    }

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.status_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The view holder flips isChecked before calling this listener, so the count already
        // includes the tap and includes locked rows. Example: with unImportNum 2, one locked row
        // and one picked row, a third tap counts 3 > 2, so the check is undone and the title keeps
        // its old value.
        addAdapter = SosContactAddAdapter(mutableListOf()).apply {
            // 设置点击事件
            setOnItemClickListener { contact, position ->
                val selectCount = addAdapter.contactList.count {
                    it.isChecked == true
                }
                if (selectCount > unImportNum) {
                    ToastUtil.show("超出添加上限，请重新选择后再试")
                    contact.isChecked = false
                    return@setOnItemClickListener
                }
                updateTitle(selectCount)
            }
        }
        recyclerView.adapter = addAdapter

        // 禁用拉伸
        recyclerView.edgeEffectFactory = NoEdgeEffectFactory()
        tvSave.setOnClickListenerWithThrottle {
            lifecycleScope.launch {
                // Locked status-1 rows are checked, so they are part of this list. Rows with a
                // null tel are dropped, and the result of the request arrives through
                // viewModel.data.
                val list = withContext(Dispatchers.IO) {
                    addAdapter.contactList.filter { it.isChecked == true }
                }
                if (list.isEmpty()) {
                    toast("请选择联系人")
                    return@launch
                }
                val tels = list.mapNotNull {
                    it.tel
                }
                viewModel.contactsToSos(waAcctId, tels)
            }
        }
    }

    override fun initTitle() {
        navigationBar = DefaultNavigationBar.Builder(this)
            .setTitle("通讯录导入").builder()
    }

    /**
     * Shows picked over allowed, e.g. 3 checked with unImportNum 5 gives "(3/5)".
     */
    fun updateTitle(count: Int) {
        titleTextView?.text = "通讯录导入($count/$unImportNum)"
    }

    /**
     * Shows the empty view only when the adapter holds no rows. It runs after a load and after a
     * failed request.
     */
    internal fun setEmpty() {
        if (addAdapter.contactList.isEmpty()) {
            mLayoutStatusView?.showEmpty()
        } else {
            mLayoutStatusView?.showContent()
        }
    }

    override fun observe() {
        viewModel.contactSosList.observe(this, object : BaseStateObserver<SOSContactsBean>() {
            override fun getRespSuccess(it: SOSContactsBean) {
                unImportNum = it.unImportNum ?: 0
                // Decryption runs on IO, and copy gives the adapter new bean objects. A null
                // userContactList gives an empty list.
                lifecycleScope.launch {
                    val list = withContext(Dispatchers.IO) {
                        it.userContactList?.map { bean ->
                            bean.copy(tel = BaseUtil.decrypt(bean.tel))
                        }
                    } ?: mutableListOf()
                    // Status-1 rows become disabled and checked, so they count toward the cap and
                    // ignore taps.
                    list.forEach {
                        if (it.status == 1) {
                            it.disabled = true
                            it.isChecked = true
                        }
                    }
                    addAdapter.updateData(list)
                    val selectCount = addAdapter.contactList.count {
                        it.isChecked == true
                    }
                    updateTitle(selectCount)
                    setEmpty()
                }
            }

            override fun getRespFailed(msg: String) {
                setEmpty()
            }

            // An error response shows the error view instead of the empty or content view.
            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
        // Observes the save request: a loading dialog spans the call, non-empty failure messages
        // are toasted, and success closes the screen with RESULT_OK.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) {
                    ToastUtil.show(msg)
                }
            }

            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                ToastUtil.show("导入成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Called from initData; each call requests the list for waAcctId again.
     */
    override fun start() {
        viewModel.getSOSContactList(waAcctId)
    }

    /**
     * The activity reads contactList directly to count and filter selections. For that reason
     * updateData replaces its contents in place and redraws every row, rather than swapping the
     * list object.
     */
    class SosContactAddAdapter(
        val contactList: MutableList<SOSBean>,
    ) : RecyclerView.Adapter<SosContactAddAdapter.ContactAddViewHolder>() {

        private var onItemClickListener: ((SOSBean, Int) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactAddViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sos_contact_add, parent, false)
            return ContactAddViewHolder(view)
        }

        override fun onBindViewHolder(holder: ContactAddViewHolder, position: Int) {
            val contact = contactList[position]
            holder.bind(contact, position)
        }

        override fun getItemCount(): Int = contactList.size

        fun setOnItemClickListener(listener: (SOSBean, Int) -> Unit) {
            this.onItemClickListener = listener
        }

        fun updateData(newList: List<SOSBean>) {
            contactList.clear()
            contactList.addAll(newList)
            notifyDataSetChanged()
        }

        inner class ContactAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val checkbox: ImageView = itemView.findViewById(R.id.iv_delete_sos)
            private val tvName: TextView = itemView.findViewById(R.id.tv_name)
            private val tvPhone: TextView = itemView.findViewById(R.id.tv_phone)
            private val viewSpace: View = itemView.findViewById(R.id.view_space)
            private val ivDisableSos: View = itemView.findViewById(R.id.iv_disable_sos)

            /**
             * Only the row at position 0 shows viewSpace. The click handler sets the checkbox
             * after the listener runs, so a selection the listener undid stays hidden. Disabled
             * rows show ivDisableSos and never the checkbox.
             */
            fun bind(contact: SOSBean, position: Int) {
                tvName.text = contact.username
                tvPhone.text = contact.tel
                viewSpace.visibility = if (position == 0) View.VISIBLE else View.GONE
                itemView.setOnClickListenerWithThrottle {
                    if (contact.disabled == true) return@setOnClickListenerWithThrottle
                    contact.isChecked = contact.isChecked != true
                    onItemClickListener?.invoke(contact, position)
                    checkbox.visibility =
                        if (contact.isChecked == true) View.VISIBLE else View.GONE
                }
                checkbox.visibility =
                    if (contact.disabled != true && contact.isChecked == true) View.VISIBLE else View.GONE

                ivDisableSos.visibility =
                    if (contact.disabled != true) View.GONE else View.VISIBLE
            }
        }
    }
}
