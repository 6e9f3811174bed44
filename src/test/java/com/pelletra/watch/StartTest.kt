/*
 * Follows the program's start: SplashActivity with the privacy dialog on a first start, then
 * GuideActivity, LoginPassWordActivity or MainActivity. Each test begins from fresh backend data.
 * Tests that skip the first start call Starts.returningUser, which stores the Privacy, is_guide
 * and is_login flags. Where a screen leads next is read from Starts.nextStarted after idling, and
 * idle(4000) or idle(6000) moves the looper's clock past the splash's delays.
 */
package com.pelletra.watch

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.baidu.location.LocationClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelletra.common.utils.KVUtil
import com.pelletra.login.ui.activity.LoginPassWordActivity
import com.pelletra.watch.ui.GuideActivity
import com.pelletra.watch.ui.MainActivity
import com.pelletra.watch.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The program's start: splash, privacy terms, guide, login or the main shell. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() {
        // Runs before each test: clears PermissionX's in-flight flag, resets the backend and loads
        // its data.
        Starts.backend()
    }

    /**
     * The latest dialog must be showing, so a splash that shows no privacy dialog fails here.
     */
    private fun privacyDialog() = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    @Test
    fun firstStartAsksForThePrivacyTermsAndAgreeingOpensTheGuide() {
        val splash = Starts.launch(SplashActivity::class.java)
        privacyDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_apply_agrees).performClick()
        // Agreeing posts the navigation, so the looper must run before the next started activity
        // can be read.
        Starts.idle()
        assertTrue(KVUtil.getBoolean("Privacy"))
        assertEquals(GuideActivity::class.java.name, Starts.nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun refusingThePrivacyTermsFinishesTheSplash() {
        val splash = Starts.launch(SplashActivity::class.java)
        // Refusing finishes the splash without storing Privacy, so getBoolean still returns false.
        privacyDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_apply_refuse).performClick()
        assertTrue(splash.isFinishing)
        assertEquals(false, KVUtil.getBoolean("Privacy"))
    }

    @Test
    fun theGuidesLastPageMarksItSeenAndOpensTheLogin() {
        val guide = Starts.launch(GuideActivity::class.java)
        val button = guide.findViewById<View>(R.id.btn_guide)
        assertEquals(View.GONE, button.visibility)
        // Page 3 is the guide's last page; the page change alone, with no idle, makes the hidden
        // button visible.
        guide.findViewById<ViewPager>(R.id.viewPage).currentItem = 3
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        Starts.idle()
        assertTrue(KVUtil.getBoolean("is_guide"))
        assertEquals(LoginPassWordActivity::class.java.name, Starts.nextStarted()!!.component!!.className)
    }

    @Test
    fun aSignedOutStartOpensThePasswordLoginAlsoWhenAdsAreOnWithoutASplashAd() {
        // Ads are switched on, but the list holds only a banner code and no open_screen entry, so
        // the splash has no ad to show.
        Starts.backend().answer("advertised/config", """{"advertisedSwitch":1,"list":[{"code":"banner"}]}""")
        Starts.returningUser(loggedIn = false)
        Starts.launch(SplashActivity::class.java)
        Starts.idle(4000)
        assertEquals(LoginPassWordActivity::class.java.name, Starts.nextStarted()!!.component!!.className)
    }

    @Test
    fun aSplashAdThatNeverFillsLetsTheSplashGoOn() {
        // An open_screen ad is configured; the test waits 6000 ms, more than the 4000 ms used
        // without one, so the splash gets past the ad's wait.
        Starts.backend().answer("advertised/config", """{"advertisedSwitch":1,"list":[{"code":"open_screen"}]}""")
        Starts.returningUser(loggedIn = false)
        Starts.launch(SplashActivity::class.java)
        Starts.idle(6000)
        assertEquals(LoginPassWordActivity::class.java.name, Starts.nextStarted()!!.component!!.className)
    }

    @Test
    fun aSignedInStartOpensTheMainShellWithItsTabsAndTheLocationSdkAgreed() {
        LocationClient.setAgreePrivacy(false) // a new process: an earlier test's agreement is not kept
        Starts.returningUser(loggedIn = true)
        // Everything written to System.err while the app starts is captured, so it can be searched
        // for the location SDK's privacy complaint.
        val err = System.err
        val log = ByteArrayOutputStream()
        System.setErr(PrintStream(log, true))
        val main = try {
            Starts.launch(SplashActivity::class.java)
            Starts.idle(4000)
            (Starts.follow() as MainActivity).also { Starts.idle() }
        } finally {
            // Restored in finally so that a failed launch cannot leave stderr pointing at the
            // buffer.
            System.setErr(err)
        }
        // The captured output is printed to the real stderr, so it still shows in the test log.
        err.print(log)
        assertFalse(log.toString().contains("privacy terms not agreed"))
        val tabs = main.findViewById<BottomNavigationView>(R.id.bnv).menu
        // Five tabs, and the first, w1, is selected when no index is given.
        assertEquals(5, tabs.size())
        assertEquals(R.id.w1, main.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId)
    }
}
