/*
 * Shows a PermissionX rationale dialog with the given text and list of permissions. The views are
 * looked up lazily, so the first lookup happens after onCreate sets the layout. The library takes
 * the buttons and the permission list from the three overrides.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.pelletra.baselib.R
import com.permissionx.guolindev.dialog.RationaleDialog

class PermissionDialog(context: Context, val text: String, val permissions: List<String>) : RationaleDialog(context, R.style.MyDialogStyle) {


    /**
     * Must first be read only after setContentView, since the first read fixes the lazy value.
     */
    private val message by lazy {
        findViewById<TextView>(R.id.message)
    }

    private val negativeBtn by lazy {
        findViewById<Button>(R.id.negativeBtn)
    }

    private val positiveBtn by lazy {
        findViewById<Button>(R.id.positiveBtn)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        message.text = text
    }

    override fun getNegativeButton(): View? = negativeBtn

    override fun getPositiveButton(): View = positiveBtn

    override fun getPermissionsToRequest() = permissions
}
