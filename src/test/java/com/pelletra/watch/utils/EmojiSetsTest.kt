/*
 * Drives the emoji-set sync that MainActivity runs on launch against a server list of three sets:
 * set 1 changed, set 2 switched off and set 3 unchanged. The test seeds the faceIc folder and the
 * faceFlag records in KVUtil. Each record holds the set's updateFlag followed by a file name, as
 * in 5,smile.gif. The test then checks the downloads, the deletions and the files that
 * FaceUtil.groups ends up holding.
 */
package com.pelletra.watch.utils

import android.os.Looper
import com.pelletra.common.utils.KVUtil
import com.pelletra.network.net.ServerSetting
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import com.tencent.qcloud.tuikit.timcommon.component.face.FaceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The custom emoji sets the main shell fetches: new ones are downloaded, switched-off ones removed. */
@RunWith(RobolectricTestRunner::class)
class EmojiSetsTest {
    @Test
    fun theMainShellDownloadsTheEmojiSetsThatChangedAndRemovesThoseSwitchedOff() {
        val backend = Starts.backend()
        val faces = File(RuntimeEnvironment.getApplication().filesDir, "faceIc")
        File(faces, "2").mkdirs()
        File(faces, "2/old.gif").writeText("old")
        // Set 2 is recorded at flag 3 with old.gif on disk. Set 3 is at flag 7, equal to the
        // server's updateFlag 7, so it counts as unchanged and must not be fetched again.
        KVUtil.put("faceFlag2", "3,old.gif")
        KVUtil.put("faceFlag3", "7,same.gif")
        // Cleared so the groups[0] assertion sees only what this launch adds.
        FaceUtil.groups.clear()
        val cdn = ServerSetting.url("http://cdn.example/")
        // cry.gif carries a ?v=5 query, yet the folder listing below expects it stored as plain
        // cry.gif.
        backend.answer("im/memes/switch", """{"list":[
            {"memesSwitch":1,"updateFlag":5,"memesFlag":1,"memeList":[
              {"memeFlag":"1","memeUrl":"${cdn}faces/1/smile.gif","memeRemark":"smile"},
              {"memeFlag":"1","memeUrl":"${cdn}faces/1/cry.gif?v=5","memeRemark":"cry"}]},
            {"memesSwitch":0,"updateFlag":3,"memesFlag":2,"memeList":[]},
            {"memesSwitch":1,"updateFlag":7,"memesFlag":3,"memeList":[
              {"memeFlag":"3","memeUrl":"${cdn}faces/3/same.gif","memeRemark":"same"}]}]}""")
        Starts.returningUser(loggedIn = true)

        Starts.launch(MainActivity::class.java)
        val until = System.currentTimeMillis() + 10_000
        // The sync completes asynchronously, so this polls for up to ten seconds. It idles the
        // Robolectric main looper between sleeps so posted callbacks run, and faceFlag1 appearing
        // marks the end.
        while (KVUtil.getString("faceFlag1") == null && System.currentTimeMillis() < until) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("5,smile.gif", KVUtil.getString("faceFlag1"))
        assertEquals(listOf("cry.gif", "smile.gif"), File(faces, "1").list()!!.sorted())
        assertEquals(listOf(File(faces, "1/cry.gif"), File(faces, "1/smile.gif")), FaceUtil.groups[0])
        // switched off: its files and its record are gone
        assertFalse(File(faces, "2").exists())
        assertNull(KVUtil.getString("faceFlag2"))
        // unchanged: not fetched again
        assertTrue(backend.requestsTo("faces/3/same.gif").isEmpty())
        assertEquals("7,same.gif", KVUtil.getString("faceFlag3"))
    }
}
