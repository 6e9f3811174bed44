/*
 * Finds the current process's name and compares it with the package name to tell whether this is
 * the main process.
 */
package com.pelletra.common.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtils {
    /** True in the process named after the package (or when the name can't be found). */
    fun isMainProcess(context: Context): Boolean =
        getCurrentProcessName(context).let { it.isNullOrEmpty() || it == context.packageName }

    fun getCurrentProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later the framework reports the name directly. An empty result
            // falls through to the pid lookup below.
            Application.getProcessName()?.takeIf { it.isNotEmpty() }?.let { return it }
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        val pid = Process.myPid()
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
