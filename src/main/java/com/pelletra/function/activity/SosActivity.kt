/*
 * Shows and edits a list of up to three SOS phone numbers for the account in waAcctId, and syncs
 * that list through FuncViewModel. start() asks for the list, and the telList observer decrypts
 * each entry off the main thread before it fills SosContactAdapter. A request for the sync status
 * follows each list fetch. Adding a number goes through SosPopupWindow and viewModel.update1, and
 * the number is added to the adapter only when refreshSos reports success. The edit toggle
 * switches the adapter to reorder and delete mode, and leaving edit mode sends the current order
 * with viewModel.update. The sync button sends the list with viewModel.commit.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.BaseUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.dialog.SosPopupWindow
import com.pelletra.function.entity.SosDataList
import com.pelletra.function.entity.SyncStatusBean
import com.pelletra.function.entity.TelList
import com.pelletra.function.viewmodel.FuncViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Collections

@Route(path = "fun/sos")
class SosActivity() : BaseActivity() {
    /**
     * Koin supplies the view model, and every request and LiveData observed in observe() goes
     * through this one instance.
     */
    private val viewModel: FuncViewModel by viewModel()
    lateinit var adapter: SosContactAdapter
    /**
     * Holds the last list loaded from telList or accepted by a successful commit.
     */
    var originData: List<SosDataList>? = null
    @JvmField
    var waAcctId: String = ""
    /**
     * Created in initView and reused for every add; the activity-result callback dismisses it, so
     * it has to be initialised before a result can come back.
     */
    private lateinit var sosPopupWindow: SosPopupWindow
    /**
     * Activity-level edit flag; the adapter's long-click handler reads this field, not its own
     * isEditMode, to decide whether dragging may start.
     */
    private var isEdit = false
    private var navigationBar: DefaultNavigationBar? = null
    private val tvNumber: TextView by lazy { findViewById(R.id.tv_number) }
    private val llAdd: LinearLayout by lazy { findViewById(R.id.ll_add) }
    private val btnSos: TextView by lazy { findViewById(R.id.btn_sos) }
    /**
     * Holds the number sent with update1 so that the refreshSos success handler knows which entry
     * to append.
     */
    private var phoneNum: String? = null
    /**
     * Registered in initData before start() runs; an OK result means a contact was added on the
     * picker screen, so the list is fetched again.
     */
    private lateinit var launcher: ActivityResultLauncher<Intent>

    interface OnItemMoveListener {
        fun onItemMove(fromPosition: Int, toPosition: Int)
    }

    override fun layoutId(): Int = R.layout.activity_sos

    /**
     * The Activity Result API requires registration before the activity reaches STARTED, so the
     * launcher is created here, ahead of the first fetch.
     */
    override fun initData() {
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                sosPopupWindow.dismiss()
                //刷新界面
                viewModel.getSosV2(waAcctId)
            }
        }
        start()
    }

    /**
     * The right nav text stays visible while in edit mode even when show is false, so deleting the
     * last contact mid-edit does not hide the save toggle.
     */
    private fun showEdit(show: Boolean) {
        navigationBar?.findViewByID<TextView>(com.pelletra.baselib.R.id.text_def_nav_right_text)?.apply {
            visibility = if (!show && !isEdit) {
                View.GONE
            } else View.VISIBLE
        }
    }

    /**
     * Each tap flips isEdit and swaps the nav label. Entering edit mode hides the add row and the
     * sync button. Leaving it shows the add row again when fewer than three items remain and sends
     * the current order with viewModel.update.
     */
    override fun initTitle() {
        navigationBar = DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.sos_title))
            .setRightTitle("编辑").setRightOnClickListener { v ->
                isEdit = !isEdit
                (v as TextView).text = if (isEdit) "保存" else "编辑"
                adapter.setEditMode(isEdit)
                llAdd.visibility =
                    if (isEdit) View.GONE else {
                        // Example: two contacts left after saving, so 2 < 3 and the add row shows
                        // again; with three it stays hidden.
                        if (adapter.itemCount < 3) View.VISIBLE else View.GONE
                    }
                tvNumber.text = "${adapter.itemCount}/3"
                showBtnSos(!isEdit, true)
                if (!isEdit) {
                    // mapNotNull drops entries whose inputTel is null, so the sent list can be
                    // shorter than the adapter.
                    val dataList = adapter.contactList.mapNotNull {
                        it.inputTel
                    }
                    viewModel.update(waAcctId, dataList)
                }
            }.setLeftOnClickListener {
                hideKeyboard(this)
                finish()
            }.builder()
        // Starts hidden; the list observers show it once a non-empty list arrives.
        showEdit(false)
    }

    /**
     * show controls visibility only; select decides label, background and isEnabled together, so a
     * false select always leaves the button disabled.
     */
    private fun showBtnSos(show: Boolean, select: Boolean) {
        btnSos.text = if (select) "同步至表端" else "已同步"
        btnSos.setBackgroundResource(
            if (select) com.pelletra.baselib.R.drawable.btn_disable else com.pelletra.baselib.R.drawable.btn_sos_unselect
        )
        btnSos.visibility = if (show) View.VISIBLE else View.GONE
        btnSos.isEnabled = select
    }

    /**
     * Wires the popup callbacks, the drag-enabled RecyclerView, the throttled sync button and the
     * add row.
     */
    override fun initView() {
        setMLayoutStatusView(findViewById(R.id.status_view_root))
        //初始化popUp
        sosPopupWindow = SosPopupWindow(this)
        //初始化confirm clicked
        sosPopupWindow.onConfirmClickListener = { phoneNumber ->
            val isExist = adapter.contactList.any { it.inputTel?.contains(phoneNumber) == true }
            if (isExist) ToastUtil.show("电话号码已存在")
            else {
                phoneNum = phoneNumber
                //添加完后需要刷新到list中
                val dataList = adapter.contactList.mapNotNull {
                    it.inputTel
                }.toMutableList()
                dataList.add(phoneNumber)
                // The new list is the current numbers plus the new one; the adapter changes only
                // after refreshSos reports success.
                viewModel.update1(waAcctId, dataList)
            }
        }

        //监听添加联系人点击
        sosPopupWindow.onAddContactsClickListener = {
            val backIntent = Intent(this, SosContacActivity::class.java)
            backIntent.putExtra("waAcctId", waAcctId)
            launcher.launch(backIntent)
        }

        setupItemTouchHelper()

        btnSos.setOnClickListenerWithThrottle {
            commit()
        }
        llAdd.setOnClickListenerWithThrottle { v ->
            sosPopupWindow.setPhoneNumber("")
            sosPopupWindow.showWithDim(v)
        }
    }

    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Builds the adapter with an empty list and a move listener that calls back into the same
     * adapter, then attaches an ItemTouchHelper. Drag starts only from the adapter's long-click
     * handler.
     */
    private fun setupItemTouchHelper() {
        val view = findViewById<RecyclerView>(R.id.rv_sos_contacts)
        view.layoutManager = LinearLayoutManager(this)
        adapter = SosContactAdapter(mutableListOf(), object : OnItemMoveListener {
            override fun onItemMove(fromPosition: Int, toPosition: Int) {
                adapter.moveItem(fromPosition, toPosition)
            }
        })
        // Deletion only changes the local list; the server sees it when edit mode is left and
        // viewModel.update runs.
        adapter.onDeleteClick = { position ->
            adapter.removeContacts(position)
            showEdit(adapter.contactList.size > 0)
        }

        view.adapter = adapter

        val itemTouchHelperCallback = object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Only vertical dragging is allowed; with swipe flags 0, onSwiped is never
                // reached.
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                val swipeFlags = 0
                return makeMovementFlags(dragFlags, swipeFlags)
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // ItemTouchHelper calls this each time the dragged row passes another row, and
                // returning true accepts each step.
                adapter.onItemMoveListener.onItemMove(
                    viewHolder.adapterPosition,
                    target.adapterPosition
                )
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // do nothing
            }

            // Automatic long-press drag is off so that the adapter's own long-click can check edit
            // mode and item count first.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }
        }

        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(view)
    }

    /**
     * Sends the numbers in their current on-screen order; sosCommit reports the outcome.
     */
    private fun commit() {
        val dataList = adapter.contactList.mapNotNull {
            it.inputTel
        }
        viewModel.commit(waAcctId, dataList)
    }

    /**
     * Each observer maps the BaseStateObserver callbacks (start, end, success, failure) to the
     * loading indicator, toasts and the control states for one request.
     */
    override fun observe() {
        // add a new number
        viewModel.refreshSos.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) {
                    toast(msg)
                }
            }

            override fun getRespSuccess(it: Any) {
                ToastUtil.show("添加成功")
                // The appended entry has only inputTel set from phoneNum; the row shows it masked
                // until its checkbox is ticked.
                adapter.addContacts(
                    SosDataList(
                        inputTel = phoneNum
                    )
                )
                llAdd.visibility =
                    if (adapter.contactList.size >= 3) View.GONE else View.VISIBLE
                tvNumber.text = "${adapter.contactList.size}/3"

                showBtnSos(adapter.contactList.size > 0, true)
                showEdit(adapter.contactList.size > 0)
            }
        })

        // Handles the list fetched by getSosV2, both on start and after the contact picker returns
        // OK.
        viewModel.telList.observe(this, object : BaseStateObserver<TelList>() {
            override fun getRespSuccess(it: TelList) {
                setEmpty(false)
                val dataList = it.telList
                // Counts come from the raw list here, before decryption finishes, so the counter
                // can update before the rows do.
                llAdd.visibility =
                    if (dataList.size >= 3) View.GONE else View.VISIBLE
                tvNumber.text = "${dataList.size}/3"

                showBtnSos(dataList.isNotEmpty(), true)
                showEdit(dataList.isNotEmpty())
                // BaseUtil.decrypt runs on the IO dispatcher; the adapter is updated back on the
                // main thread once every entry is decrypted, and lifecycleScope cancels this if
                // the activity is destroyed.
                lifecycleScope.launch {
                    val uiModelList = withContext(Dispatchers.IO) {
                        dataList.map {
                            SosDataList(it, BaseUtil.decrypt(it))
                        }
                    }
                    originData = uiModelList
                    adapter.updateContacts(uiModelList)
                }
            }

            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
                // The sync-status request follows each list fetch, success or failure, so the
                // button state is set after the list.
                viewModel.syncStatus(waAcctId)
            }

            override fun getRespFailed(msg: String) {
                setEmpty(false)
            }

            // Only the error callback shows the error layout; a failure message still shows the
            // content.
            override fun getRespError() {
                setEmpty(true)
            }
        })

        viewModel.sosCommit.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("同步成功")
                showBtnSos(adapter.contactList.size > 0, false)
                // Keeps a reference to the adapter's live list, not a copy.
                originData = adapter.contactList
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) {
                    toast(msg)
                }
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })

        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                ToastUtil.show("保存成功")
                // After saving an edited order, the button is shown enabled so the new order can
                // be synced.
                showBtnSos(true, true)
                showEdit(adapter.contactList.size > 0)
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) {
                    ToastUtil.show(msg)
                }
            }
        })

        viewModel.syncStatusData.observe(this, object : BaseStateObserver<SyncStatusBean>() {
            override fun getRespSuccess(it: SyncStatusBean) {
                val visible = adapter.contactList.size > 0
                // Any status other than 1, null included, shows the button enabled even when the
                // list is empty; status 1 disables it and shows it only if contacts exist.
                if (it.syncStatus == null || it.syncStatus != 1) {
                    showBtnSos(true, true)
                } else {
                    showBtnSos(visible, false)
                }
            }
        })
    }

    private fun setEmpty(isError: Boolean) {
        if (isError) {
            mLayoutStatusView?.showError()
        } else {
            mLayoutStatusView?.showContent()
        }
    }

    override fun start() {
        viewModel.getSosV2(waAcctId)
    }

    /**
     * Inner class, so it can read the activity's isEdit and itemTouchHelper. contactList is the
     * single list that both the adapter and the activity read and change. Every change except a
     * move rebinds all rows.
     */
    inner class SosContactAdapter(
        val contactList: MutableList<SosDataList>,
        var onItemMoveListener: OnItemMoveListener,
        private var isEditMode: Boolean = false
    ) :
        RecyclerView.Adapter<SosContactAdapter.ViewHolder>() {

        var onDeleteClick: ((Int) -> Unit)? = null

        /**
         * Badge drawables by row position, one for each of the three allowed slots.
         */
        private val numberIcons = listOf(
            R.drawable.icon_order_one,
            R.drawable.icon_order_two,
            R.drawable.icon_order_three
        )

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
            val ivSos: ImageView = itemView.findViewById(R.id.iv_sos)
            val etSos: TextView = itemView.findViewById(R.id.et_sos)
            val ivStatus: ImageView = itemView.findViewById(R.id.iv_status)
            val ckStatus: CheckBox = itemView.findViewById(R.id.ck_status)
            val viewSos: View = itemView.findViewById(R.id.view_sos)


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sos_contact, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val contacts = contactList[position]
            // Unchecked rows show the number masked by BaseUtil.strAnonymization; ticking the box
            // reveals the full inputTel.
            if (contacts.isChecked) {
                holder.etSos.text = contacts.inputTel
            } else {
                holder.etSos.text =
                    BaseUtil.strAnonymization(contacts.inputTel.orEmpty())
            }
            // The old listener is removed before setting isChecked, so a recycled holder does not
            // write the new state into the item it showed before.
            holder.ckStatus.setOnCheckedChangeListener(null)
            holder.ckStatus.isChecked = contacts.isChecked
            holder.ckStatus.setOnCheckedChangeListener { _, isChecked ->
                contacts.isChecked = isChecked
                if (contacts.isChecked) {
                    holder.etSos.text = contacts.inputTel
                } else {
                    holder.etSos.text =
                        BaseUtil.strAnonymization(contacts.inputTel.orEmpty())
                }
            }

            // The bound position picks the badge, so after a drag the badges stay in order 1–3
            // once rows are rebound.
            if (position < numberIcons.size) {
                holder.ivSos.setImageResource(numberIcons[position])
            }

            // Edit mode swaps the badge and checkbox for the delete icon, divider and status icon;
            // the checkbox is INVISIBLE rather than GONE, so it keeps its space.
            if (isEditMode) {
                // Edit mode UI
                holder.ivSos.visibility = View.GONE
                holder.ckStatus.visibility = View.INVISIBLE
                holder.ivDelete.visibility = View.VISIBLE
                holder.viewSos.visibility = View.VISIBLE
                holder.ivStatus.visibility = View.VISIBLE
            } else {
                // View mode UI
                holder.ivDelete.visibility = View.GONE
                holder.viewSos.visibility = View.GONE
                holder.ivStatus.visibility = View.GONE
                holder.ckStatus.visibility = View.VISIBLE
                holder.ivSos.visibility = View.VISIBLE

            }

            holder.ivDelete.setOnClickListenerWithThrottle {
                // items can be dragged without rebinding, so read the current position
                val currentPosition = holder.adapterPosition
                // NO_POSITION means the holder no longer maps to an item, so the click is dropped.
                if (currentPosition != RecyclerView.NO_POSITION) {
                    onDeleteClick?.invoke(currentPosition)
                }
            }

            holder.itemView.setOnLongClickListener {
                // Dragging needs at least two items; with one item the long press is still
                // consumed and nothing starts.
                if (isEdit && itemCount > 1) {
                    itemTouchHelper.startDrag(holder)
                }
                true
            }
        }

        override fun getItemCount(): Int = contactList.size

        /**
         * Rebinds every row so the visibility switch above applies to all of them.
         */
        fun setEditMode(edit: Boolean) {
            isEditMode = edit
            notifyDataSetChanged()
        }

        fun updateContacts(contacts: List<SosDataList>) {
            contactList.clear()
            contactList.addAll(contacts)
            notifyDataSetChanged()
        }

        fun addContacts(contacts: SosDataList) {
            contactList.add(contacts)
            notifyDataSetChanged()
        }

        fun removeContacts(position: Int) {
            contactList.removeAt(position)
            notifyDataSetChanged()
        }

        /**
         * Moves the item by swapping neighbours one step at a time. Example: [A,B,C] from 0 to 2
         * swaps (0,1) then (1,2), giving [B,C,A]. From 2 to 0 swaps (2,1) then (1,0), giving
         * [C,A,B].
         */
        fun moveItem(fromPosition: Int, toPosition: Int) {
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(contactList, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(contactList, i, i - 1)
                }
            }
            // Only the move is announced, so rows are not rebound during a drag; this is why
            // delete reads adapterPosition.
            notifyItemMoved(fromPosition, toPosition)
        }
    }
}
