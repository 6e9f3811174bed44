/*
 * Queues BaseQueueDialogs per Activity in descending priority order and shows the head of a queue
 * when none of that queue's dialogs is showing. Dialogs with priority -1, or whose context does
 * not unwrap to an Activity, are shown at once without queueing. Dismissing a queued dialog
 * removes it and shows the new head if its activity is the visible one. Lifecycle callbacks,
 * registered through init, create each activity's queue, record the resumed activity, resume
 * pending dialogs and drop the queue on destroy.
 */
package com.pelletra.baselib.dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.text.TextUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

class DialogManager {
    private val mCallbacks = ActivityLifecycleCallbacks()
    /**
     * Stores a class name, not an instance, so any instance of the resumed Activity class counts
     * as visible.
     */
    private var mVisibleActivityName: String? = null
    /**
     * Keyed by Activity instance; an entry is removed in onActivityDestroyed.
     */
    private val mCacheMap: MutableMap<Activity, MutableList<BaseQueueDialog>> = HashMap()

    /**
     * Without this call the resume and destroy handling never runs, so queued dialogs are not
     * resumed and queues are never removed.
     */
    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(mCallbacks)
    }

    /**
     * Iterates over a copy because dismissing a showing dialog goes through dialogDismiss, which
     * removes it from the live list. A dialog that is not showing is removed directly.
     */
    fun clearTag(activity: Activity, tag: String) {
        if (TextUtils.isEmpty(tag)) {
            return
        }
        val list = mCacheMap[activity]
        if (list != null) {
            val listLocal: MutableList<BaseQueueDialog> = ArrayList(list)
            for (dialog in listLocal) {
                if (tag == dialog.tag) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    } else {
                        list.remove(dialog)
                    }
                }
            }
        }
    }

    fun findShowingDialog(activity: Activity): Dialog? {
        val list = mCacheMap[activity]
        if (list != null && list.isNotEmpty()) {
            for (dialog in list) {
                if (dialog.isShowing) {
                    return dialog
                }
            }
        }
        return null
    }

    /**
     * The dismiss hook is installed before any display path, so unqueued dialogs also report their
     * dismissal, and dialogDismiss ignores priority -1.
     */
    fun addDialog(dialog: BaseQueueDialog) {
        dialog.setOnDismissListener()
        if (dialog.priority == -1) {
            dialog.realShow()
            return
        }
        val dialogContext = dialog.context
        val findActivity = findActivity(dialogContext)
        //找到了依附的activity
        if (findActivity != null) {
            var list = mCacheMap[findActivity]
            if (list == null) {
                list = LinkedList()
                mCacheMap[findActivity] = list
            }
            list.add(dialog)
            // 按优先级从高到低排序
            list.sortWith(object : Comparator<BaseQueueDialog> {
                override fun compare(dialog1: BaseQueueDialog, dialog2: BaseQueueDialog): Int {
                    return dialog2.priority - dialog1.priority
                }
            })
            // A dialog is shown at once only when the queue was empty. Otherwise it waits, even if
            // it sorted ahead of the dialog already showing.
            if (list.size == 1) {
                dialog.realShow()
            }
        } else {//直接展示
            dialog.realShow()
        }
    }

    fun dialogDismiss(dialog: BaseQueueDialog) {
        if (dialog.priority == -1) {
            return
        }
        val dialogContext = dialog.context
        val findActivity = findActivity(dialogContext)
        //找到了依附的activity
        if (findActivity != null) {
            val list = mCacheMap[findActivity]
            list?.remove(dialog)
            // If the activity is not the visible one, the head is shown later from
            // onActivityResumed instead.
            if (findActivity.javaClass.name == mVisibleActivityName && !list.isNullOrEmpty()) {
                //继续展示列表中的第一个Dialog
                list[0].realShow()
            }
        }
    }

    /**
     * Removing an unshown dialog changes nothing on screen, so no next dialog is shown here.
     */
    fun unShowDialogDismiss(dialog: BaseQueueDialog?) {
        if (dialog == null) {
            return
        }
        val dialogContext = dialog.context
        val findActivity = findActivity(dialogContext)
        //找到了依附的activity
        if (findActivity != null) {
            val list = mCacheMap[findActivity]
            list?.remove(dialog)
        }
    }

    private fun isActivityDialogShowing(activity: Activity): Boolean {
        val list = mCacheMap[activity]
        if (list != null && list.isNotEmpty()) {
            for (dialog in list) {
                if (dialog.isShowing) {
                    return true
                }
            }
        }
        return false
    }

    private fun continueShowDialog(activity: Activity) {
        // Returning to an activity whose dialog is still showing must not open a second one.
        if (isActivityDialogShowing(activity)) {
            return
        }
        val list = mCacheMap[activity]
        if (list != null && list.isNotEmpty()) {
            list[0].realShow()
        }
    }

    /**
     * Unwraps nested ContextWrappers recursively until an Activity is found; it returns null for
     * an application context.
     */
    private fun findActivity(context: Context): Activity? {
        if (context is Activity) {
            return context
        }
        return if (context is ContextWrapper) {
            if (context.baseContext != null) {
                findActivity(context.baseContext)
            } else null
        } else {
            null
        }
    }

    private inner class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Overwrites any existing entry with an empty queue for the new activity instance.
            mCacheMap[activity] = LinkedList()
        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {
            mVisibleActivityName = activity.javaClass.name
            // Shows a head dialog that was queued while the activity was not visible.
            continueShowDialog(activity)
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle,
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Queued dialogs that were never shown are dropped with the queue.
            mCacheMap.remove(activity)
        }
    }

    companion object {
        @Volatile
        private var instance: DialogManager? = null
        fun getInstance(): DialogManager {
            // Double-checked locking; @Volatile makes the published instance visible to other
            // threads before they skip the lock.
            return instance ?: synchronized(this) {
                instance ?: DialogManager().also { instance = it }
            }
        }
    }
}
