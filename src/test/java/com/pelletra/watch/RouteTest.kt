/*
 * Navigates by TheRouter path with extras and checks both the activity each path reaches and that
 * TheRouter.inject copies the extras into that activity's fields. A signed-in returning user
 * against the test backend lets app/main open MainActivity, which Starts.follow then runs through
 * its full lifecycle. The other two routes are checked only from the started intent and from an
 * activity built from it without setup.
 */
package com.pelletra.watch

import android.app.Activity
import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelletra.home.ui.activity.WatchPhoneActivity
import com.pelletra.me.ui.activity.RichTextActivity
import com.pelletra.watch.ui.MainActivity
import com.therouter.TheRouter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Routed paths reach their activities, and TheRouter hands the extras to the activities' fields. */
@RunWith(RobolectricTestRunner::class)
class RouteTest {

    /**
     * Idling first lets the route table load and queued navigation run; the !! fails the test when
     * no activity was started.
     */
    private fun navigated(): Intent {
        Starts.idle()
        return Starts.nextStarted()!!
    }

    /** The activity of [intent] as created for it, with the extras injected (as BaseActivity.onCreate does). */
    private fun <T : Activity> injected(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).get().also { TheRouter.inject(it) }

    /**
     * The routes come from three modules: app, home and me.
     */
    @Test
    fun eachModulesRouteReachesItsActivityWithItsExtras() {
        Starts.backend()
        // Without a stored login, the main shell's route would not be the one under test.
        Starts.returningUser(loggedIn = true)
        TheRouter.build("app/main").withInt("index", 3).navigation()
        val main = Starts.follow() as MainActivity
        // Index 3 is the fourth tab, so the bottom bar selects w4; with no index it selects w1, as
        // StartTest checks.
        assertEquals(3, main.index)
        assertEquals(R.id.w4, main.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId)

        TheRouter.build("home/add/watchPhone").withString("watch_phone", "13900000000").navigation()
        val watchPhone = navigated()
        assertEquals(WatchPhoneActivity::class.java.name, watchPhone.component!!.className)
        // The watch_phone String extra ends up in the activity's mPhone field only after inject.
        assertEquals("13900000000", injected(WatchPhoneActivity::class.java, watchPhone).mPhone)

        // Two extras of different types, an Int and a String, both injected into RichTextActivity.
        TheRouter.build("me/help/rich").withInt("helpId", 12).withString("title", "使用帮助").navigation()
        val rich = injected(RichTextActivity::class.java, navigated())
        assertEquals(12, rich.helpId)
        assertEquals("使用帮助", rich.title)
    }
}
