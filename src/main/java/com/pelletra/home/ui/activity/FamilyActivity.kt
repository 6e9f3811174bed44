/*
 * Edits a family phone number: the value held in mPhone fills the text field, and the save action
 * in the title bar returns the trimmed text to the caller and closes the screen.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.content.Intent
import android.widget.EditText
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R

/**
 * 编辑资料
 */
@Route(path = "home/add/family")
class FamilyActivity : BaseActivity() {

    /**
     * Empty unless set before initView runs; save overwrites it with the edited text.
     */
    @JvmField
    var mPhone = ""

    private val etFamilyPhone by lazy { findViewById<EditText>(R.id.et_family_phone) }

    override fun layoutId(): Int = R.layout.activity_home_family

    override fun initData() {
    }

    override fun initView() {
        etFamilyPhone.setText(mPhone)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("编辑资料")
            .setRightTitle(getString(com.pelletra.baselib.R.string.save))
            .setRightOnClickListener {
                // Leading and trailing whitespace is removed, and an empty field returns an empty
                // string.
                mPhone = etFamilyPhone.text.trim().toString()
                val intent = Intent()
                intent.putExtra("family_phone", mPhone )
                // Result code 1111, with the number stored under "family_phone".
                setResult(1111, intent)
                finish()
            }
            .builder()
    }

    override fun observe() {
    }

    override fun start() {
    }
}
