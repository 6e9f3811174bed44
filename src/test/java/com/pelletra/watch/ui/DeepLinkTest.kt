/*
 * Checks that a browsable view link to the site resolves to SchemeFromH5Activity, and that this
 * screen forwards only the openApp path to MainActivity, with the link's data unchanged, before
 * finishing itself. A link to any other path only finishes it.
 */
package com.pelletra.watch.ui

import android.content.Intent
import android.net.Uri
import com.pelletra.watch.Starts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A link in a browser or an H5 page that opens the app. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    /**
     * Builds the intent a browser sends: ACTION_VIEW with the URL as data and CATEGORY_BROWSABLE,
     * so resolution is tested against what a browser would really deliver.
     */
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)

    @Test
    fun aLinkWithOpenAppOpensTheMainShellWithItsData() {
        Starts.backend()
        val open = link("https://www.watchvendor.example/app/h5/openApp?page=points")
        // The !! makes a link that no activity handles fail right here, not at the class-name
        // comparison.
        val handler = RuntimeEnvironment.getApplication().packageManager.resolveActivity(open, 0)!!
        assertEquals(SchemeFromH5Activity::class.java.name, handler.activityInfo.name)

        val scheme = Starts.launch(SchemeFromH5Activity::class.java, open)
        val main = Starts.nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(open.data, main.data)
        assertTrue(scheme.isFinishing)

        // any other path of the site only closes the link's screen
        val other = Starts.launch(SchemeFromH5Activity::class.java, link("https://www.watchvendor.example/app/h5/news"))
        // A null here means the link with no openApp path started no further activity.
        assertNull(Starts.nextStarted())
        assertTrue(other.isFinishing)
    }
}
