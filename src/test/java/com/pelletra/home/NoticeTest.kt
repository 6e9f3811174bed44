/*
 * Follows a watch broadcast into its notices and checks which notices open a screen.
 * BroadcastActivity lists the broadcasts, and tapping one opens NoticeActivity, which asks for
 * that watch's notices. A tapped notice is routed by its androidActivity value.
 */
package com.pelletra.home

import androidx.recyclerview.widget.RecyclerView
import com.pelletra.home.ui.activity.BroadcastActivity
import com.pelletra.home.ui.activity.HeartRateActivity
import com.pelletra.home.ui.activity.NoticeActivity
import com.pelletra.watch.Starts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The watches' broadcasts and each watch's notices. */
@RunWith(RobolectricTestRunner::class)
class NoticeTest {

    /**
     * Taps the row's item view, so the row must already be laid out for its holder to be found.
     */
    private fun tapRow(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun aWatchsNoticeOpensItsRouteForThatWatch() {
        val backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
        // One unread broadcast from a single watch, and two notices: the first has no route, the
        // second is routed to the heart rate path.
        backend.answer("watch/user/broadcast/broad", """{"list":[{"waAcctId":"861001","watchUserName":"小明","watchUserAvatar":"","broadcastContent":"心率异常","ifRead":0}]}""")
            .answer("watch/user/broadcast/info/list", """{"total":2,"list":[
                {"broadcastType":2,"className":"通话","title":"未接来电","time":"08:00","androidActivity":""},
                {"broadcastType":5,"className":"心率","title":"心率异常","time":"09:00","androidActivity":"home/heart/rate"}]}""")
        val broadcasts = Starts.launch(BroadcastActivity::class.java)
        tapRow(broadcasts.findViewById(R.id.rl_broadcast), 0)
        val notices = Starts.follow() as NoticeActivity
        // The notice list request carries the broadcast's waAcctId.
        assertEquals("861001", backend.requestsTo("watch/user/broadcast/info/list").single().query["waAcctId"])
        val list = notices.findViewById<RecyclerView>(R.id.rl_notice)
        // Tapping the notice without a route starts nothing.
        tapRow(list, 0)
        Starts.idle()
        assertEquals(null, Starts.nextStarted())
        // The routed notice opens HeartRateActivity with the same watch id.
        tapRow(list, 1)
        Starts.idle()
        val next = Starts.nextStarted()!!
        assertEquals(HeartRateActivity::class.java.name, next.component!!.className)
        assertEquals("861001", next.getStringExtra("waAcctId"))
    }
}
