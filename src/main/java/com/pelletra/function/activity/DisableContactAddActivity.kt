/*
 * Lets the user pick which entries of a contact list or a guardian list to save for one account,
 * with the mode chosen by the "type" extra matching one of the two companion constants. initTitle
 * builds the title bar and asks CourseViewModel for the current list, and observe pushes each
 * loaded list into DisableContactAddAdapter. The adapter's rows write checkbox changes straight
 * back into the shared ContactsBean objects. save reads those flags and sends the checked entries
 * back through the view model, and the showLoading flag tells the save observers whether to show
 * progress and close the screen. New entries come from DisableContactInputActivity through the
 * result launcher or, in guardian mode, from an input dialog.
 */
package com.pelletra.function.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.entity.ContactsBean
import com.pelletra.function.entity.DisableContactsBean
import com.pelletra.function.viewmodel.CourseViewModel
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class DisableContactAddActivity : BaseActivity() {
    private val viewModel: CourseViewModel by viewModel()
    /**
     * Empty when the extra is absent; the value is passed unchanged to every view model call and
     * to the input screen.
     */
    private val waAcctId by lazy { intent?.getStringExtra("waAcctId")?:"" }
    /**
     * A value other than addressBookType or guardianType matches no branch in initTitle, save or
     * the add button, so the screen then builds no title bar and loads and saves nothing.
     */
    private val type by lazy { intent?.getStringExtra("type")?:"" }

    private var navigationBar: DefaultNavigationBar? = null
    private lateinit var addAdapter: DisableContactAddAdapter
    private lateinit var launcher: ActivityResultLauncher<Intent>

    /**
     * Set by save before each request and read by the contactOk and guardianOk observers: true
     * shows the loading dialog and finishes with RESULT_OK on success, while false saves silently
     * and keeps the screen open.
     */
    private var showLoading = true
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    private val tvAdd by lazy { findViewById<TextView>(R.id.tv_add) }
    private val tvSave by lazy { findViewById<TextView>(R.id.tv_save) }

    override fun layoutId(): Int {
        return R.layout.activity_disable_contact_add
    }

    override fun initData() {
        // Receives a contact entered in DisableContactInputActivity, which the add button opens in
        // address-book mode.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            if(it.resultCode == Activity.RESULT_OK){
                it.data?.run {
                    val tel = getStringExtra("tel")
                    val username = getStringExtra("username")
                    val avatar = getStringExtra("avatar")
                    // The new entry starts checked so the save right after includes it, and it is
                    // appended as the last row.
                    addAdapter.addItem(ContactsBean(tel, username, avatar, isChecked = true))
                    // Saves with showLoading false so the added entry is stored without the screen
                    // closing.
                    save(false)
                }
            }
        }
    }

    /**
     * Sends every checked row as the whole list for the current mode, including rows forced
     * checked by importStatus 1; for example, with three rows of which two are checked, a list of
     * two goes to setContactList or setGuardianList.
     */
    private fun save(show: Boolean = true){
        showLoading = show
        lifecycleScope.launch {
            // filter builds a new list, so checkbox changes made after this point don't alter what
            // is sent.
            val list = withContext(Dispatchers.IO){ addAdapter.contactList.filter { it.isChecked == true }}
            if(list.isEmpty()){
                // With nothing checked nothing is sent, and the toast reuses the add button's
                // label set in initTitle.
                toast("请${tvAdd.text}")
                return@launch
            }

            when(type){
                addressBookType -> {
                    viewModel.setContactList(waAcctId, list)
                }
                guardianType -> {
                    viewModel.setGuardianList(waAcctId, list)
                }
            }
        }
    }

    /**
     * True means the next tap on the title bar's right button checks every row, and false means it
     * unchecks every row; the icon shown follows the same flag.
     */
    private var allowSelect = true
    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        addAdapter = DisableContactAddAdapter(arrayListOf()).apply {
            // The listener does nothing; row taps still flip the checkbox inside the view holder.
            setOnItemClickListener { contact, position -> }
        }
        recyclerView.adapter = addAdapter
        recyclerView.edgeEffectFactory = NoEdgeEffectFactory()

        tvSave.setOnClickListenerWithThrottle {
            save()
        }

        tvAdd.setOnClickListenerWithThrottle {
            when(type){
                addressBookType -> {
                    launcher.launch(Intent(this, DisableContactInputActivity::class.java).apply {
                        putExtra("waAcctId", waAcctId)
                    })
                }
                guardianType -> {
                    // Guardian mode adds an entry from a value typed into a dialog instead of
                    // opening the input screen, and that value (it) is passed to addGuardian.
                    openInputAlert(hint = getString(com.pelletra.baselib.R.string.look_mine)){

                        showLoading()
                        viewModel.addGuardian(waAcctId, it) { tel ->
                            dismissLoading()
                            // A null tel means the add failed; on success the whole guardian list
                            // is fetched again and replaces the adapter data through the
                            // guardianList observer, so check changes not yet saved are reset to
                            // what the server returns.
                            if(tel != null){
                                toast("添加成功")
                                viewModel.getGuardianList(waAcctId)
                            }
                            else{
                                toast("添加失败")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initTitle() {
        when(type){
            addressBookType -> {
                navigationBar = DefaultNavigationBar.Builder(this)
                        .setTitle("通讯录")
                        .setRightOnClickListener {
                            // Applies the current flag to every row, then flips it, so taps
                            // alternate between select all and clear all; the icon is then swapped
                            // to match the next action.
                            addAdapter.contactList.forEach {
                                it.isChecked = allowSelect
                            }
                            addAdapter.notifyDataSetChanged()
                            allowSelect = !allowSelect
                            navigationBar?.setRightImage(com.pelletra.baselib.R.id.iv_def_nav_right_text, if(allowSelect) com.pelletra.baselib.R.drawable.all_contact else com.pelletra.baselib.R.drawable.all_delete_contact)
                        }
                        .builder()
                tvAdd.text = "添加联系人"
                // Sets the icon from the initial flag; the list observer sets it again once data
                // arrives.
                navigationBar?.setRightImage(com.pelletra.baselib.R.id.iv_def_nav_right_text, if(allowSelect) com.pelletra.baselib.R.drawable.all_contact else com.pelletra.baselib.R.drawable.all_delete_contact)
                // The result arrives in the contactList observer, which fills the adapter.
                viewModel.getContactList(waAcctId)
            }
            guardianType -> {
                navigationBar = DefaultNavigationBar.Builder(this)
                        .setTitle("监护人")
                        .setRightOnClickListener {
                            addAdapter.contactList.forEach {
                                it.isChecked = allowSelect
                            }
                            addAdapter.notifyDataSetChanged()
                            allowSelect = !allowSelect
                            navigationBar?.setRightImage(com.pelletra.baselib.R.id.iv_def_nav_right_text, if(allowSelect) com.pelletra.baselib.R.drawable.all_contact else com.pelletra.baselib.R.drawable.all_delete_contact)
                        }
                        .builder()
                navigationBar?.setRightImage(com.pelletra.baselib.R.id.iv_def_nav_right_text, if(allowSelect) com.pelletra.baselib.R.drawable.all_contact else com.pelletra.baselib.R.drawable.all_delete_contact)
                tvAdd.text = "添加监护人"
                viewModel.getGuardianList(waAcctId)
            }
        }

    }

    override fun observe() {
        viewModel.contactList.observe(this, object : BaseStateObserver<DisableContactsBean>(){
            override fun getRespSuccess(it: DisableContactsBean) {
                it.list.forEach {
                    // Rows with importStatus 1 are shown disabled with their checkbox hidden and
                    // start checked, so save includes them unless the select-all button clears
                    // them.
                    if(it.importStatus == 1){
                        it.disabled = true
                        it.isChecked = true
                    }
                }
                // If every row is checked the button offers clear-all, otherwise select-all; for
                // example, two rows with one unchecked give allowSelect true, while an empty list
                // gives false because all on an empty list is true.
                allowSelect = !it.list.all { it.isChecked == true }
                navigationBar?.setRightImage(com.pelletra.baselib.R.id.iv_def_nav_right_text, if(allowSelect) com.pelletra.baselib.R.drawable.all_contact else com.pelletra.baselib.R.drawable.all_delete_contact)
                addAdapter.updateData(it.list)
            }
        })

        viewModel.guardianList.observe(this, object : BaseStateObserver<DisableContactsBean>(){
            override fun getRespSuccess(it: DisableContactsBean) {
                // Same handling as the contact list: imported rows are forced checked and
                // disabled.
                it.list.forEach {
                    if(it.importStatus == 1){
                        it.isChecked = true
                        it.disabled = true
                    }
                }
                allowSelect = !it.list.all { it.isChecked == true }
                navigationBar?.setRightImage(com.pelletra.baselib.R.id.iv_def_nav_right_text, if(allowSelect) com.pelletra.baselib.R.drawable.all_contact else com.pelletra.baselib.R.drawable.all_delete_contact)
                addAdapter.updateData(it.list)
            }
        })

        // Receives setContactList results; progress and closing happen only for saves started from
        // the save button.
        viewModel.contactOk.observe(this, object : BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                if(showLoading)
                    showLoading()
            }

            override fun getRespDataEnd() {
                if(showLoading)
                    dismissLoading()
            }

            // With showLoading false (a save right after adding a contact), success leaves the
            // screen open and sets no result.
            override fun getRespSuccess(it: Any) {
                if(showLoading){
                    setResult(Activity.RESULT_OK)
                    finish()
                }

            }
        })

        // Guardian counterpart of contactOk, driven by setGuardianList and the same showLoading
        // flag.
        viewModel.guardianOk.observe(this, object : BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                if(showLoading)
                    showLoading()
            }

            override fun getRespDataEnd() {
                if(showLoading)
                    dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                if(showLoading) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }

    override fun start() {
    }

    // 适配器
    class DisableContactAddAdapter( val contactList: MutableList<ContactsBean>
    ) : RecyclerView.Adapter<DisableContactAddAdapter.ContactAddViewHolder>() {

        /**
         * Called on each row tap before the checkbox flips; it stays null until
         * setOnItemClickListener is used.
         */
        private var onItemClickListener: ((ContactsBean, Int) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactAddViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_disable_contact_add, parent, false)
            return ContactAddViewHolder(view)
        }

        override fun onBindViewHolder(holder: ContactAddViewHolder, position: Int) {
            holder.bind(contactList[position], position)
        }

        override fun getItemCount(): Int = contactList.size

        fun setOnItemClickListener(listener: (ContactsBean, Int) -> Unit) {
            onItemClickListener = listener
        }

        /**
         * Copies the items into the adapter's own list, which is the same list that save and the
         * select-all button read, then redraws all rows.
         */
        fun updateData(newList: List<ContactsBean>) {
            contactList.clear()
            contactList.addAll(newList)
            notifyDataSetChanged()
        }

        /**
         * Appends at the end and notifies only that position, so earlier rows keep their binding.
         */
        fun addItem(contact: ContactsBean){
            val index = contactList.size
            contactList.add(contact)
            notifyItemInserted(index)
        }

        inner class ContactAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val ivImage: ImageView = itemView.findViewById(R.id.iv_image)
            val checkbox: CheckBox = itemView.findViewById(R.id.iv_delete)
            private val tvName: TextView = itemView.findViewById(R.id.tv_name)
            private val tvPhone: TextView = itemView.findViewById(R.id.tv_phone)
            private val viewSpace: View = itemView.findViewById(R.id.view_space)
            private val ivDisable: ImageView = itemView.findViewById(R.id.iv_disable)

            fun bind(contact: ContactsBean, position: Int) {
                tvName.text = contact.username
                tvPhone.text = contact.tel
                // The spacer shows only above the first row.
                viewSpace.visibility = if (position == 0) View.VISIBLE else View.GONE
                ivDisable.visibility = if(contact.disabled == true) View.VISIBLE else View.GONE
                // Disabled rows show the disabled marker in place of the checkbox.
                checkbox.visibility = if(contact.disabled == true) View.GONE else View.VISIBLE

                // Both branches set an image so a recycled holder never keeps the previous row's
                // avatar; the stored path is joined to Constants.OSS with a slash.
                if (!contact.avatar.isNullOrEmpty()) {
                    Glide.with(itemView.context)
                        .load(Constants.OSS + "/" +contact.avatar)
                        .circleCrop()
                        .into(ivImage)
                } else {
                    ivImage.setImageResource(com.pelletra.baselib.R.drawable.avatar)
                }

                // Tapping the row flips the checkbox, and the change listener below copies the new
                // state into contact.
                itemView.setOnClickListenerWithThrottle {
                    onItemClickListener?.invoke(contact, position)
                    checkbox.isChecked = !checkbox.isChecked
                }

                // The listener is cleared first so that setting the bound value doesn't write into
                // the bean of the row this holder showed before, and then it is attached again for
                // this contact.
                checkbox.setOnCheckedChangeListener(null)
                checkbox.isChecked = contact.isChecked == true
                checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                    contact.isChecked = isChecked
                }
            }
        }
    }

    companion object {
        /**
         * Values of the "type" extra that pick the mode.
         */
        const val addressBookType = "addressBookType"
        const val guardianType = "guardianType"
    }
}
