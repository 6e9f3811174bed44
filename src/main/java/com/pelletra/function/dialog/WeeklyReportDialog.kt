/*
 * Shows at most one weekly-report prompt at a time and, when the user taps view, opens the report
 * in WebActivity. currentDialog holds the visible dialog and is cleared by the dismiss listener,
 * so show() does nothing while a prompt is showing. The show and click counts are sent to the view
 * model with the "dialog" source.
 */
package com.pelletra.function.dialog

import android.os.Bundle
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.R
import com.pelletra.function.viewmodel.FuncViewModel

object WeeklyReportDialog {
    private var currentDialog: AlertDialog? = null

    @Synchronized
    fun show(activity: FragmentActivity, viewModel: FuncViewModel, weeklyReportUrl: String?) {
        // Also skips activities that are finishing or destroyed, where showing a dialog would
        // fail.
        if (activity.isFinishing || activity.isDestroyed || currentDialog?.isShowing == true) return
        currentDialog = null
        // Width is 80% of the screen; for example, 1080 px gives 864.
        val dialogWidth = (activity.resources.displayMetrics.widthPixels * 0.8).toInt()
        val dialog = AlertDialog.Builder(activity)
            .setContentView(R.layout.dialog_weekly_report)
            .setWidthAndHeight(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setOnDismissListener { currentDialog = null }
            .show()
        currentDialog = dialog
        // Back press and outside taps do not close it; only the two buttons do.
        dialog.setCancelable(false)
        dialog.getView<TextView>(R.id.view_weekly_dialog_view)?.setOnClickListenerWithThrottle {
            dialog.dismiss()
            viewModel.weeklyReportClickCount("dialog")
            openWeeklyReport(activity, weeklyReportUrl)
        }
        dialog.getView<TextView>(R.id.view_weekly_dialog_later)?.setOnClickListenerWithThrottle {
            dialog.dismiss()
        }
        viewModel.weeklyReportShowCount("dialog")
    }

    private fun openWeeklyReport(activity: FragmentActivity, weeklyReportUrl: String?) {
        // With an empty URL, the dialog still closes and the click is still counted, but no page
        // opens.
        if (weeklyReportUrl.isNullOrEmpty()) return
        // Missing stored token or account id values fall back to "".
        val finalUrl = ServiceUrlBuilder.buildCommon(
            (KVUtil.getString("token") ?: ""),
            (KVUtil.getString("waAcctId") ?: ""),
            weeklyReportUrl,
            true
        )
        val bundle = Bundle()
        bundle.putString("url", finalUrl)
        bundle.putString("name", "-1")
        activity.startActivity(Intent(activity, WebActivity::class.java).apply { putExtras(bundle) })
    }
}
