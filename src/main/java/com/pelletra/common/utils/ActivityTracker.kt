/*
 * Keeps the set of currently resumed activities through lifecycle callbacks: add on resume, remove
 * on pause or destroy. isMainActivityVisible answers from that set.
 */
package com.pelletra.common.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tracks resumed activities; [register] must run in Application.onCreate. */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Compared by exact class name, so a subclass of MainActivity does not count.
     */
    private const val MAIN_ACTIVITY = "com.pelletra.watch.ui.MainActivity"
    /**
     * The set holds each activity at most once.
     */
    private val resumed = LinkedHashSet<Activity>()
    private var registered = false

    fun register(app: Application) {
        // The guard stops a second call from registering the callbacks twice.
        if (registered) return
        registered = true
        app.registerActivityLifecycleCallbacks(this)
    }

    /** True while a MainActivity is resumed (in front of the user). */
    fun isMainActivityVisible(): Boolean = resumed.any { it.javaClass.name == MAIN_ACTIVITY }

    override fun onActivityResumed(activity: Activity) {
        resumed.add(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // A paused activity no longer counts as visible, even while it can still be seen behind
        // another one.
        resumed.remove(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Removing on destroy as well means no destroyed activity stays in the set.
        resumed.remove(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
