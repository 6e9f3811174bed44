/*
 * Lets the user change their nickname. The field starts with the value stored under "username".
 * The navigation bar's save action checks the trimmed text and passes it to
 * MeViewModel.updateNick. Observing viewModel.user shows and hides a loading indicator around the
 * request. On success the new name is stored locally, broadcast through StockLiveData and the
 * screen closes.
 */
package com.pelletra.me.ui.activity

import android.text.TextUtils
import android.widget.EditText
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.me.R
import com.pelletra.me.entity.User
import com.pelletra.me.viewmodel.MeViewModel
import com.pelletra.me.viewmodel.StockLiveData
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModifyInfoActivity() : BaseActivity() {

    private val viewModel by viewModel<MeViewModel>()

    /**
     * Resolved lazily on first access, so it must not be touched before the layout from layoutId
     * is set.
     */
    private val etNick: EditText by lazy { findViewById<EditText>(R.id.et_nick) }

    override fun layoutId() = R.layout.activity_modify_info

    override fun initData() {

    }

    override fun initView() {
        etNick.setText(KVUtil.getString("username"))
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("信息修改")
            .setRightTitle(getString(com.pelletra.baselib.R.string.save))
            .setRightOnClickListener {
                val nickName = etNick.text.toString().trim()
                // Blank or whitespace-only input shows a toast and returns without calling the
                // view model, so no request is made.
                if (TextUtils.isEmpty(nickName)) {
                    toast(getString(R.string.please_nick))
                    return@setRightOnClickListener
                }
                viewModel.updateNick(nickName)
            }
            .builder()
    }

    override fun observe() {
        viewModel.user.observe(
                this,
                object : BaseStateObserver<User>() {
                    override fun getRespDataStart() {
                        showLoading(false)
                    }

                    override fun getRespSuccess(it: User) {
                        toast("昵称修改成功")
                        // The saved name is read again from the field when the response arrives,
                        // not taken from the returned User.
                        val username = etNick.text.toString().trim()
                        KVUtil.put("username",etNick.text.toString().trim())
                        // Posting the new name lets other observers of this shared LiveData
                        // refresh without reloading the user.
                        StockLiveData.get().postValue(username)
                        finish()
                    }

                    override fun getRespDataEnd() {
                        dismissLoading()
                    }
                })
    }

    override fun start() {
    }
}
