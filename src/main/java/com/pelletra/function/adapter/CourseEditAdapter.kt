/*
 * Binds editable course rows: each CourseCell fills an EditText with its name, shows a section
 * label numbered from its position, and registers the two modify buttons as child-click targets.
 * Subclasses implement onTextChanged to receive each edit as trimmed text plus the row's current
 * position. The row's TextWatcher is kept as a view tag keyed by R.id.et_courseName, so each bind
 * can find and remove the last one before setting text and attaching a new watcher.
 */
package com.pelletra.function.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.entity.CourseCell
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class CourseEditAdapter(mData: java.util.ArrayList<*>, layout:Int) :
    BaseQuickAdapter<Any?, BaseViewHolder>(layout, mData as List<Any>?) {
    override fun convert(helper: BaseViewHolder, item: Any?) {
        val nameView = helper.getView<EditText>(R.id.et_courseName)
        (nameView.getTag(R.id.et_courseName) as? TextWatcher)?.let { nameView.removeTextChangedListener(it) }
        val cell = item is CourseCell
        if (cell) {
            helper.setText(R.id.et_courseName, (item as CourseCell).courseName)
                .setText(R.id.et_sections, "第" + CommonUtils.transformStr(helper.layoutPosition + 1) + "节课")
                .addOnClickListener(R.id.ib_mod).addOnClickListener(R.id.ib_mod_btn)

        }
        if (item is CourseCell) {
            helper.setText(R.id.et_courseName, item.courseName)
                .setText(R.id.et_sections, "第" + CommonUtils.transformStr(helper.layoutPosition + 1) + "节课")
                .addOnClickListener(R.id.ib_mod).addOnClickListener(R.id.ib_mod_btn)
        }
        if (helper.layoutPosition == mData!!.size - 1) {
            helper.setGone(R.id.view_bottom, false)
        }


        //将光标始终定位在文字末尾
        val editText = helper.getView<EditText>(R.id.et_courseName)
        // length() is read after the setText above, so the caret lands after the new name rather
        // than the old one.
        editText.setSelection(editText.length())

        // The watcher from the previous bind is removed before rebinding, so a recycled row
        // reports each change once; setText above also runs before the add, so binding itself
        // does not fire this watcher.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The trimmed text is passed to CommonUtils.applyInputFilterWithToast before the
                // subclass is notified.
                CommonUtils.applyInputFilterWithToast(s.trim().toString())

                // layoutPosition is read when the text changes, not when the row was bound, so the
                // callback gets the row's position at that moment.
                this@CourseEditAdapter.onTextChanged(s.trim().toString(), helper.layoutPosition)
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        // Storing the watcher under the same key the removal step reads is what lets the next bind
        // of this view detach it.
        editText.setTag(R.id.et_courseName, watcher)
        editText.addTextChangedListener(watcher)
    }

    /**
     * Called on every text change after binding with the trimmed text and the row position.
     */
    abstract fun onTextChanged(s: String, position: Int)

}
