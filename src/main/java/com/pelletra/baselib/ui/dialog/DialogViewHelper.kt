/*
 * Wraps an inflated layout and sets text and click listeners on its child views by id. Each lookup
 * goes through getView, which finds a view once and then caches it under a weak reference.
 * contentView must be set before any setter or getView call, either by the two-argument
 * constructor or directly, or the !! lookup throws.
 */
package com.pelletra.baselib.ui.dialog

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import java.lang.ref.WeakReference

class DialogViewHelper {

    var contentView: View? = null
    constructor()
    constructor(mContext: Context,layoutID: Int){
        contentView = LayoutInflater.from(mContext).inflate(layoutID,null)
    }

    //cache of looked-up views, held weakly
    private val mViews = SparseArray<WeakReference<View>>()

    /**
     * Button, EditText, RadioButton and CheckBox all extend TextView, so the first branch already
     * sets their text and a later matching branch sets it again. An id that is not found makes the
     * !! throw.
     */
    fun setText(viewID: Int, sequence: CharSequence?) {
        val tv: View = getView<View>(viewID)!!
        if (tv is TextView) {
            tv.text = sequence
        }
        if (tv is Button) {
            tv.text = sequence
        }
        if (tv is EditText) {
            tv.setText(sequence)
        }
        if (tv is RadioButton) {
            tv.text = sequence
        }
        if (tv is CheckBox) {
            tv.text = sequence
        }
    }

    fun setOnClickListener(viewID: Int, listener: View.OnClickListener?) {
        val view = getView<View>(viewID)
        view?.setOnClickListener(listener)
    }

    //returns the cached view, or finds it in the content view and caches it
    fun <T : View?> getView(viewID: Int): T? {
        var tWeakReference = mViews.get(viewID)
        var view: View? = null
        tWeakReference?.let {
            view = it.get()
        }
        if (view == null) {
            // This runs on a cache miss or when the weakly held view was collected, and an id that
            // is not found returns null without being cached.
            view = contentView!!.findViewById(viewID)
            if (null != view) {
                tWeakReference = WeakReference<View>(view!!)
                mViews.put(viewID, tWeakReference)
            }
        }
        // The cast is unchecked, so a wrong T fails only where the caller uses the result.
        return view as T?
    }

}
