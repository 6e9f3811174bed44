/*
 * Robolectric tests that drive the video-call screens end to end. The test backend gets canned
 * answers per API path, the app is navigated or pushed into a call, and the tests assert on the
 * requests sent and on the views of RoomActivity or JuRoomActivity. Calls start from the chat
 * home's friend list, from push payloads fed to GTService, or from lines sent over ChatServer.
 * Every screen built through open is recorded and torn down in tearDown, and IM is logged out on
 * both sides of each test so a login never carries over.
 */
package com.android.brtc

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.brtc.activity.JuRoomActivity
import com.android.brtc.activity.RoomActivity
import com.android.brtc.data.RtcClientData
import com.android.brtc.splitscreen.DefaultFragment
import com.baidu.rtc.BaiduRtcRoom
import com.igexin.sdk.message.GTTransmitMessage
import com.pelletra.common.constants.Router
import com.pelletra.watch.Starts
import com.pelletra.watch.Starts.waitFor
import com.pelletra.watch.Starts.texts
import com.pelletra.watch.service.GTService
import com.pelletra.watch.ui.MainActivity
import com.tencent.imsdk.v2.V2TIMManager
import com.zenrimex.cloud.jrtc.MtcEngine
import com.therouter.TheRouter
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.pelletra.common.NettyManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.ChatServer
import kotlin.concurrent.thread

/** Video calls with a watch: calling a friend, an incoming call, and how each ends, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CallTest {
    /**
     * answer registers a response body for a path, and requestsTo lists the requests the app made
     * to it.
     */
    private val backend = Starts.backend()
    private val app = RuntimeEnvironment.getApplication()
    private val im = V2TIMManager.getInstance()

    @Before
    fun setUp() {
        // Each test starts as a logged-in returning user with IM logged out, so callFriend's login
        // wait sees a fresh login.
        Starts.returningUser(loggedIn = true)
        im.logout(null)
        // Grants microphone and camera up front so that the call screens find both permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // Answered for every test, ahead of any call screen that requests the video configuration.
        backend.answer("video/config/info", """{"phoneResolutionRadioStr":"480×640"}""")
    }

    /** The screens this test opened; each goes at its end (the event bus they listen on outlives the test). */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get().also { Starts.idle() }

    @After
    fun tearDown() {
        im.logout(null)
        // Each screen is paused, stopped and destroyed in order, so its lifecycle ends before the
        // next test.
        opened.forEach { it.pause().stop().destroy() }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * single() fails unless exactly one request went to the path, so a duplicated request also
     * fails.
     */
    private fun body(path: String) = backend.requestsTo(path).single().body

    /** The call screen the app started last, opened with its intent. */
    private fun callScreen(): RoomActivity = callScreen(RoomActivity::class.java)

    private fun <T : Activity> callScreen(cls: Class<T>): T {
        var intent: Intent? = null
        // Polls until the app starts an activity, keeping that intent.
        waitFor("the call screen") { Starts.nextStarted()?.also { intent = it } != null }
        // The screen is checked by class before being built from the very intent the app sent, so
        // its extras arrive unchanged.
        assertEquals(cls.name, intent!!.component!!.className)
        return open(cls, intent!!)
    }

    private fun room(call: RoomActivity): BaiduRtcRoom =
        call.supportFragmentManager.fragments.filterIsInstance<DefaultFragment>().single().mVideoRoom

    /** A push from the push service, as the app receives it. */
    private fun push(json: String) = Robolectric.setupService(GTService::class.java)
        .onReceiveMessageData(app, GTTransmitMessage("task", "msg", json.toByteArray()))

    /** The call to watch 20001 from the chat home's contacts; the backend answers the watch's [status]. */
    private fun callFriend(status: String = "0"): RoomActivity = callFriend(RoomActivity::class.java, status, 1)

    /** The call to watch 20001 on its call [platform], on the call screen [cls]. */
    private fun <T : Activity> callFriend(cls: Class<T>, status: String, platform: Int): T {
        // Canned answers for the whole dialling path: the signature, the friend list carrying the
        // watch's call platform, the forbidden and course-time checks, and the call request with
        // the chosen calledStatus.
        backend.answer("message/gen/sig", """{"userSig":"sig-10001"}""")
        backend.answer("xm/im/chat/friend/list", """{"list":[{"friendUserId":"20001","nickname":"watch 20001","avatar":"a.png","audioVideoPlatform":$platform}]}""")
        backend.answer("watch/func/app/forbidden/status", """{"status":1}""")
        backend.answer("watch/course/nowTimeDisabled", """{"disableStatus":1}""")
        backend.answer("xm/im/call", """{"calledStatus":"$status","imId":"im-1"}""")
        TheRouter.build(Router.CHAT_INDEX).navigation()
        Starts.idle()
        // Opens the chat home through the router, then builds the activity from the intent it
        // started.
        val home = Starts.follow()
        // Waits for V2TIMManager to report a login before switching to the friends tab.
        waitFor("the IM login") { im.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED }
        home.findViewById<View>(com.pelletra.wechat.R.id.rb_friends).performClick()
        waitFor("the friend") { texts(home.window.decorView).any { it.text == "watch 20001" } }
        var row: View = texts(home.window.decorView).first { it.text == "watch 20001" }
        // Walks up from the name text to the RecyclerView's direct child, which is the row holding
        // the video button.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.findViewById<View>(com.pelletra.wechat.R.id.iv_video).performClick()
        val call = callScreen(cls)
        // The call screen can open before the call request is sent, so the helper waits for it.
        waitFor("the call") { backend.requestsTo("xm/im/call").isNotEmpty() }
        return call
    }

    @Test
    fun callingAFriendRingsTheWatchJoinsTheRoomItAnswersWithAndHangingUpEndsTheCall() {
        // The heartbeat is answered before dialling because the call screen sends it once the call
        // is placed.
        backend.answer("xm/im/heart", "{}")
        val call = callFriend()
        val asked = body("xm/im/call")
        // The call request must name the watch, with userType 2 and callType 2.
        assertTrue(asked, asked.contains("\"userType\":2") && asked.contains("\"calledUserId\":\"20001\"") && asked.contains("\"callType\":\"2\""))
        assertEquals("watch 20001", call.text(R.id.tv_name))
        assertTrue(call.shows(R.id.ll_bottom))
        waitFor("the heartbeat") { backend.requestsTo("xm/im/heart").isNotEmpty() }
        // The heartbeat carries im-1, the imId returned by the call request.
        assertTrue(body("xm/im/heart").contains("\"imId\":\"im-1\""))

        // the watch answers: the push names the room the call joins
        push("""{"title":"","content":"","android_im_answer_push":"1","roomId":"room-7","token":"tok-7","appId":"app-7"}""")
        // Joining the pushed room makes the app report the answer with that roomId.
        waitFor("the answer") { backend.requestsTo("xm/im/call/answer").isNotEmpty() }
        assertTrue(body("xm/im/call/answer").contains("\"roomId\":\"room-7\""))
        val room = room(call)
        assertEquals("room-7", room.roomName)
        assertEquals("房间名：room-7", call.text(R.id.tv_room_name))
        // Lets 1.5 s pass so that the call timer has ticked and shows two digits, a colon and two
        // digits.
        Starts.idle(1500)
        assertTrue(call.text(R.id.time_count_down).matches(Regex("\\d\\d:\\d\\d")))

        // Hanging up sends callEndType 1, finishes the screen and destroys the room.
        call.findViewById<View>(R.id.call_imageview).performClick()
        waitFor("the end") { backend.requestsTo("xm/im/call/end").isNotEmpty() }
        val end = body("xm/im/call/end")
        assertTrue(end, end.contains("\"imId\":\"im-1\"") && end.contains("\"callEndType\":1"))
        assertTrue(call.isFinishing)
        assertTrue(room.isDestroyed)
    }

    @Test
    fun theWatchsVideoShowsBesideThePreviewAndItLeavingForGoodEndsTheCall() {
        val call = callFriend()
        push("""{"title":"","content":"","android_im_answer_push":"1","roomId":"room-8","token":"tok-8"}""")
        waitFor("the room") { room(call).roomName == "room-8" }
        val room = room(call)
        // Calls the controller's join callback for the watch; its view is found through its uid
        // label's parent.
        call.mRtcController.onRemoteUserJoinRoom(20001, "20001")
        Starts.idle()
        val remote = texts(call.window.decorView).single { it.text == "uid：20001" }.parent as View
        // the camera off hides the preview only
        call.findViewById<View>(R.id.iv_menu_video).performClick()
        // The local camera is muted while the remote view stays visible on screen.
        assertTrue(room.isCameraMuted)
        assertEquals(View.VISIBLE, remote.visibility)
        assertTrue(remote.isShown)

        call.mRtcController.onRemoteUserLeaveRoom(20001, "20001")
        // A remote leave starts a grace period. The screen is still open after 9 s and has
        // finished by 10 s, reporting callEndType 1.
        Starts.idle(9000)
        assertFalse(call.isFinishing)
        Starts.idle(1000)
        assertTrue(call.isFinishing)
        waitFor("the end") { backend.requestsTo("xm/im/call/end").isNotEmpty() }
        assertTrue(body("xm/im/call/end").contains("\"callEndType\":1"))
    }

    @Test
    fun aCallTheStandInTimesOutClosesTheScreenAndEndsTheCallAsTimedOut() {
        val call = callFriend()
        // A timeout push finishes the screen, and the end request carries callEndType 3.
        push("""{"title":"","content":"","android_im_timeout_push":"1","callType":2}""")
        waitFor("the screen to close") { call.isFinishing }
        waitFor("the end") { backend.requestsTo("xm/im/call/end").isNotEmpty() }
        assertTrue(body("xm/im/call/end").contains("\"callEndType\":3"))
    }

    @Test
    fun aBusyWatchClosesTheCallScreenWithItsReason() {
        // calledStatus 4 makes the app refuse the call, closing the screen and showing the
        // expected toast text.
        val call = callFriend("4")
        waitFor("the refusal") { call.isFinishing }
        assertEquals("对方忙线", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRoomErrorFollowedByTheRoomsDisbandingClosesTheCallScreenWithoutACrash() {
        val call = callFriend()
        push("""{"title":"","content":"","android_im_answer_push":"1","roomId":"room-9","token":"tok-9"}""")
        waitFor("the room") { room(call).roomName == "room-9" }
        // as the SDK reports them, from its own thread
        thread { call.mRtcController.onError(501, "io", null); call.mRtcController.onRoomDisbanded() }.join()
        Starts.idle()
        assertTrue(call.isFinishing)
    }

    @Test
    fun aFourthUserWhoLeftWhileWaitingForASlotGetsNoVideoWhenAnotherLeaves() {
        val call = callFriend()
        push("""{"title":"","content":"","android_im_answer_push":"1","roomId":"room-10","token":"tok-10"}""")
        waitFor("the room") { room(call).roomName == "room-10" }
        (20001L..20004L).forEach { call.mRtcController.onRemoteUserJoinRoom(it, "$it") }
        call.mRtcController.onRemoteUserLeaveRoom(20004, "20004")
        call.mRtcController.onRemoteUserLeaveRoom(20001, "20001")
        Starts.idle()
        val shown = texts(call.window.decorView).map { it.text.toString() }
        assertTrue(shown.toString(), "uid：20002" in shown && "uid：20003" in shown)
        assertFalse(shown.toString(), "uid：20004" in shown)
    }

    /** The app in the foreground with its main shell, as an incoming call finds it. */
    private fun foreground(): MainActivity {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Marks the app process as foreground in the shadow ActivityManager, which is the state
        // the incoming-call tests require.
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null)
            .apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }))
        return open(MainActivity::class.java, Intent(app, MainActivity::class.java))
    }

    @Test
    fun anIncomingCallPushRingsAndDecliningTellsTheServer() {
        backend.answer("xm/im/call/handler", "{}")
        foreground()
        // platform 1 in the push leads to RoomActivity, which callScreen() checks.
        push("""{"title":"","content":"","android_im_call_push":"1","imId":"im-9","fromUserId":"20001","username":"watch 20001","callType":2,"platform":1}""")
        val ringing = callScreen()
        assertTrue(ringing.shows(R.id.ll_root_wait))
        assertFalse(ringing.shows(R.id.ll_bottom))
        assertEquals("watch 20001", ringing.text(R.id.tv_name))

        ringing.findViewById<View>(R.id.ll_decline).performClick()
        // Declining finishes the screen before the request is confirmed, so the test waits for it
        // separately.
        assertTrue(ringing.isFinishing)
        ringing.viewModelStore.clear() // as the finished screen goes: the request outlives it
        waitFor("the decline") { backend.requestsTo("xm/im/call/handler").isNotEmpty() }
        val declined = body("xm/im/call/handler")
        // isAccept 2 marks a decline for imId im-9.
        assertTrue(declined, declined.contains("\"imId\":\"im-9\"") && declined.contains("\"isAccept\":\"2\""))
    }

    @Test
    fun aCallRingingOnTheChatSocketIsAnsweredJoinsItsRoomAndClosesWhenTheWatchHangsUp() {
        backend.answer("xm/im/call/handler", """{"roomId":"room-3","token":"tok-3","appId":"app-3"}""")
        backend.answer("xm/im/heart", "{}")
        // The shared socket server is reset so that accounts and lines from earlier tests are
        // gone.
        val chat = ChatServer.shared.apply { reset() }
        // the chat socket and its command services as the application and the login start them
        NettyManager.closeNetty()
        // Empties LiveEventBusCore's private bus map by reflection, so observers left by earlier
        // screens no longer receive events.
        @Suppress("UNCHECKED_CAST")
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(LiveEventBusCore.get()) as MutableMap<String, Any>).clear()
        NettyManager.initNettyCmdServiceAndParameter(app)
        Starts.idle(6000) // the client reconnects at most every 5 s, and resets no sooner than 1 s after its making
        // Also lets 1 s of real time pass before the reset is forced.
        Thread.sleep(1000)
        NettyManager.forceResetAndConnect()
        // The socket counts as connected once the server lists account 10001.
        waitFor("the socket") { "10001" in chat.accounts() }
        foreground()

        val now = System.currentTimeMillis()
        // An IM_PUSH line naming 20001 and im-3, with the current time twice, rings the call.
        chat.push("IM_PUSH,2,20001,im-3,topic,$now,$now")
        val ringing = callScreen()
        assertTrue(ringing.shows(R.id.ll_root_wait))
        ringing.findViewById<View>(R.id.ll_answer).performClick()
        // Answering posts isAccept 1 and joins room-3, the room named in the handler's answer.
        waitFor("the room") { room(ringing).roomName == "room-3" }
        val answered = body("xm/im/call/handler")
        assertTrue(answered, answered.contains("\"imId\":\"im-3\"") && answered.contains("\"isAccept\":\"1\""))
        assertTrue(ringing.shows(R.id.ll_bottom))
        assertFalse(ringing.shows(R.id.ll_root_wait))

        // A second IM_PUSH line for im-3 hangs the call up, and the screen closes.
        chat.push("IM_PUSH,3,20001,im-3,0,1")
        waitFor("the screen to close") { ringing.isFinishing }
    }

    @Test
    fun aTappedCallPushOpensTheRingingScreenFromTheMainShell() {
        // MainActivity opened with a callPush extra must forward to RoomActivity as the callee,
        // with pCall false and the push's imId and callType.
        val push = com.pelletra.baselib.entity.CallPush("watch 20001", "20001", null, "im-5", 1, 2, 0, null, null, false)
        open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("callPush", push))
        val intent = Starts.nextStarted()!!
        assertEquals(RoomActivity::class.java.name, intent.component!!.className)
        assertFalse(intent.getBooleanExtra("pCall", true))
        val data = intent.getParcelableExtra<RtcClientData>("data")!!
        assertEquals("im-5", data.imId)
        assertEquals("1", data.callType)
    }

    /** An incoming call from a watch on the JRTC platform (its push names platform 2), ringing on its screen. */
    private fun jrtcRinging(imId: String): JuRoomActivity {
        foreground()
        // platform 2 in the push routes the ringing to JuRoomActivity.
        push("""{"title":"","content":"","android_im_call_push":"1","imId":"$imId","fromUserId":"20001","username":"watch 20001","callType":2,"platform":2}""")
        return callScreen(JuRoomActivity::class.java)
    }

    @Test
    fun anIncomingJrtcCallPushRingsOnItsScreenAndDecliningTellsTheServerItsPlatform() {
        backend.answer("xm/im/call/handler", "{}")
        val ringing = jrtcRinging("im-6")
        assertTrue(ringing.shows(R.id.ll_root_wait))
        assertEquals("watch 20001", ringing.text(R.id.tv_name))

        ringing.findViewById<View>(R.id.ll_decline).performClick()
        assertTrue(ringing.isFinishing)
        ringing.viewModelStore.clear()
        waitFor("the decline") { backend.requestsTo("xm/im/call/handler").isNotEmpty() }
        val declined = body("xm/im/call/handler")
        // The decline also carries the call's platform, 2.
        assertTrue(declined, declined.contains("\"imId\":\"im-6\"") && declined.contains("\"isAccept\":\"2\"") && declined.contains("\"platform\":2"))
    }

    @Test
    fun aJrtcWatchAnsweringJoinsItsChannelShowsItsVideoUntilItLeavesAndHangingUpEndsTheCall() {
        backend.answer("xm/im/heart", "{}")
        // The friend list gives platform 3, and the call opens on JuRoomActivity.
        val call = callFriend(JuRoomActivity::class.java, "0", 3)
        push("""{"title":"","content":"","android_im_answer_push":"1","roomId":"room-4","token":"tok-4","appId":"app-4"}""")
        // isLoginSuccess turns true once the controller's channel login has succeeded.
        waitFor("the channel") { call.mRtcController.isLoginSuccess }
        waitFor("the answer") { backend.requestsTo("xm/im/call/answer").isNotEmpty() }
        assertTrue(body("xm/im/call/answer").contains("\"roomId\":\"room-4\""))
        assertEquals("房间名：room-4", call.text(R.id.tv_room_name))

        val signalling = MtcEngine.getInstance()
        // Drives the engine's join and leave signals; the remote view is looked up by its tag,
        // which is the uid.
        signalling.otherJoined("room-4", "20001")
        Starts.idle()
        assertTrue(call.window.decorView.findViewWithTag<View>("20001").isShown)
        signalling.otherLeft("room-4", "20001")
        Starts.idle()
        // After a leave, the tagged view is removed rather than hidden.
        assertNull(call.window.decorView.findViewWithTag<View>("20001"))

        call.findViewById<View>(R.id.call_imageview).performClick()
        waitFor("the end") { backend.requestsTo("xm/im/call/end").isNotEmpty() }
        val end = body("xm/im/call/end")
        // im-1 comes from the call request answered in callFriend.
        assertTrue(end, end.contains("\"imId\":\"im-1\"") && end.contains("\"callEndType\":1"))
        waitFor("the channel left") { call.isFinishing }
    }

    @Test
    fun anAnsweredIncomingJrtcCallJoinsTheChannelTheServerNamesAndClosesWhenTheWatchHangsUp() {
        backend.answer("xm/im/call/handler", """{"roomId":"room-5","token":"tok-5","appId":"app-5"}""")
        backend.answer("xm/im/heart", "{}")
        val ringing = jrtcRinging("im-7")
        ringing.findViewById<View>(R.id.ll_answer).performClick()
        waitFor("the channel") { ringing.mRtcController.isLoginSuccess }
        val answered = body("xm/im/call/handler")
        // The answer carries isAccept 1 and platform 2, and the channel is the one the handler
        // named, room-5.
        assertTrue(answered, answered.contains("\"isAccept\":\"1\"") && answered.contains("\"platform\":2"))
        assertEquals("房间名：room-5", ringing.text(R.id.tv_room_name))
        assertTrue(ringing.shows(R.id.ll_bottom))

        // A hangup push without ids closes the answered screen.
        push("""{"title":"","content":"","android_im_hangup_push":"1"}""")
        waitFor("the screen to close") { ringing.isFinishing }
    }

    @Test
    fun twoUsersJoiningAJrtcCallShowOnePreviewAndEachInItsOwnGridCell() {
        val call = callFriend(JuRoomActivity::class.java, "0", 3)
        push("""{"title":"","content":"","android_im_answer_push":"1","roomId":"room-6","token":"tok-6","appId":"app-6"}""")
        waitFor("the channel") { call.mRtcController.isLoginSuccess }
        MtcEngine.getInstance().otherJoined("room-6", "20001")
        MtcEngine.getInstance().otherJoined("room-6", "20002")
        Starts.idle()
        val content = call.findViewById<ViewGroup>(R.id.content_layout)
        assertEquals(3, content.childCount) // the preview and the two users
        val first = content.findViewWithTag<View>("20001").layoutParams as FrameLayout.LayoutParams
        val second = content.findViewWithTag<View>("20002").layoutParams as FrameLayout.LayoutParams
        // Different margins mean that the two users sit in separate cells of the grid.
        assertNotEquals(first.leftMargin to first.topMargin, second.leftMargin to second.topMargin)
    }
}
