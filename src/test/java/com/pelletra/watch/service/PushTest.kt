/*
 * Feeds push payloads to GTService the way the push SDK does, through onReceiveMessageData with a
 * GTTransmitMessage, and watches three outputs. These are events on the default EventBus, gathered
 * by Events; notifications posted to NotificationManager, read through Robolectric's shadow; and
 * the calls PushManager records, such as feedback. setUp prepares a signed-in user, stubs the
 * media player, clears PushManager's calls and registers Events; tearDown unregisters it. A fresh
 * service is built for each push, so tests rely on no service state left over from a previous
 * push.
 */
package com.pelletra.watch.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.brtc.data.RtcClientData
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTTransmitMessage
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.CallPush
import com.pelletra.baselib.entity.ModelSwitch
import com.pelletra.baselib.entity.PushShowOrClick
import com.pelletra.baselib.entity.SettingMessage
import com.pelletra.common.utils.KVUtil
import com.pelletra.home.ui.activity.BindMessageActivity
import com.pelletra.home.ui.fragment.HomeFragment
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import com.therouter.TheRouter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import standin.Backend

/** Push messages as the push SDK hands them to GTService, the notifications they post and a tap on one. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /** What the push service and the notifications post (other tests' screens, still subscribed, post more). */
    class Events {
        /**
         * Kept in posting order; the tests compare events by position and count.
         */
        val got = mutableListOf<Any>()

        /**
         * Subscribing to Any lets EventBus deliver events of every type here; the filter below
         * keeps the types that pushes and notifications post.
         */
        @Subscribe
        fun on(event: Any) {
            if (event is String || event is ModelSwitch || event is SettingMessage || event is RtcClientData ||
                event is CallPush || event is PushShowOrClick) got += event
        }
    }

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private val events = Events()
    private lateinit var backend: Backend
    /**
     * Read afresh on each use: every notification posted so far in this test.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications

    @Before
    fun setUp() {
        // The backend is kept so a test can change an answer, as the unbind test does.
        backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
        Starts.idle()
        // the phone's notification sound
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Clearing the recorded calls means the feedback checks see only this test's calls.
        PushManager.getInstance().calls.clear()
        PushManager.getInstance().initialize(app)
        // Registered last, so events posted during setUp's idle are not collected.
        EventBus.getDefault().register(events)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(events)

    /**
     * taskId and messageId default to task-1 and msg-1, which reappear in the feedback calls and
     * in the notifications' extras.
     */
    private fun push(json: String, taskId: String = "task-1", messageId: String = "msg-1") =
        Robolectric.buildService(GTService::class.java).create().get()
            .onReceiveMessageData(app, GTTransmitMessage(taskId, messageId, json.toByteArray()))

    /**
     * androidPush is also the title, so notifications can be told apart by title. [more] is
     * inserted raw and must begin with a comma: payload("battery_low") gives
     * {"androidPush":"battery_low","title":"battery_low","content":"content","waAcctId":"w1"}.
     */
    private fun payload(androidPush: String, more: String = "") =
        """{"androidPush":"$androidPush","title":"$androidPush","content":"content","waAcctId":"w1"$more}"""

    /**
     * The intent saved in the notification's PendingIntent, which is what a tap would start.
     */
    private fun Notification.opens(): Intent = shadowOf(contentIntent).savedIntent

    @Test
    fun anUnbindPayloadRemovesTheWatchAndShowsTheNotice() {
        val main = Starts.launch(MainActivity::class.java)
        Starts.idle(1000)
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val noWatch = home.requireView().findViewById<View>(com.pelletra.home.R.id.ll_empty)
        assertEquals(View.GONE, noWatch.visibility)
        // The backend's start data binds watch 861001, so the home screen shows it and hides the
        // empty layout.
        assertEquals("861001", KVUtil.getString("waAcctId"))
        // the watch's admin removed this guardian: the server lists no watch for them any more
        backend.answer("x1/home/page/upgrade", """{"watchUserInfoBinds":[],"locations":[]}""")

        // The push posts "unbind" only. The home screen reloads from the changed answer, shows its
        // empty layout, clears waAcctId to "" and shows the notice dialog instead of posting a
        // notification.
        push(payload("remove_guardian"))
        Starts.idle()
        assertEquals(listOf<Any>("unbind"), events.got)
        assertEquals(View.VISIBLE, noWatch.visibility)
        assertEquals("", KVUtil.getString("waAcctId"))
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        assertEquals("你已被管理员移除监护人身份",
            notice.findViewById<TextView>(com.pelletra.baselib.R.id.tv_prompt_text).text.toString())
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun eachStateOrCallPayloadPostsItsEvent() {
        // There are eight pushes but six events. Only one of the two model switches posts a
        // ModelSwitch, and "not json" posts nothing.
        push(payload("android_im_model_cut_push", ""","model":2"""))
        push(payload("android_im_model_cut_push", ""","model":1"""))
        push(payload("android_im_sms_sync_push"))
        push(payload("", ""","android_im_answer_push":"1","appId":"app","token":"tk","roomId":"room","avatar":"rtmp://a""""))
        push(payload("", ""","android_im_reject_push":"1""""))
        push(payload("", ""","android_im_timeout_push":"1","callType":2"""))
        push(payload("", ""","android_im_call_push":"1","username":"Dad","fromUserId":"u2","imId":"im2","callType":1,"platform":1"""))
        push("not json")
        val got = events.got
        assertEquals(6, got.size)
        assertEquals(ModelSwitch("w1"), got[0])
        assertEquals(SettingMessage("android_im_sms_sync_push", "content"), got[1])
        val answer = got[2] as RtcClientData
        assertEquals(listOf("app", "tk", "room", "rtmp://a"), listOf(answer.mAppId, answer.mTokenStr, answer.mRoomName, answer.mRtmpUrl))
        // The reject push shows up only as the string "pCall".
        assertEquals("pCall", got[3])
        // The timeout push posts a CallPush with callType 2 and its last flag true; every other
        // field stays empty or zero.
        assertEquals(CallPush(null, null, null, null, 2, 0, 0, null, null, true), got[4])
        // the app is in the foreground: the call is handed on, with Android callers as platform 2
        assertEquals(CallPush("Dad", "u2", null, "im2", 1, 2, 0, null, null, false), got[5])
        // While the app is in the foreground, no call, state or model push posts a notification.
        assertTrue(notifications.isEmpty())

        // in the background, without leave to start a screen from there, the call becomes a notification
        shadowOf(app.getSystemService(ActivityManager::class.java)!!).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo().apply {
                processName = app.packageName
                // IMPORTANCE_CACHED puts the app's only listed process out of the foreground.
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            }))
        // This call has no fromUserId; it posts no event, so the count stays at 6.
        push(payload("", ""","android_im_call_push":"1","username":"Dad","imId":"im2","callType":1,"platform":1"""))
        assertEquals(6, got.size)
        // The call's notification opens MainActivity on tab 0 and carries the CallPush,
        // serialized, with its imId.
        val call = notifications.single().opens()
        assertEquals(MainActivity::class.java.name, call.component!!.className)
        assertEquals(0, call.getIntExtra("index", -1))
        assertEquals("im2", (call.getSerializableExtra("callPush") as CallPush).imId)
    }

    @Test
    fun aBindRequestPayloadPostsANotificationThatOpensTheBindMessageScreen() {
        push(payload("apply_guardian"))
        // A bind request posts "notice" and a notification whose title and text are the payload's
        // title and content.
        assertEquals(listOf<Any>("notice"), events.got)
        val shown = notifications.single()
        assertEquals("apply_guardian", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("content", shown.extras.getString(Notification.EXTRA_TEXT))
        // The feedback call, with the message's task and message ids and code 60001, is recorded
        // when the push arrives, before any tap.
        assertTrue("feedback task-1 msg-1 60001" in PushManager.getInstance().calls)
        val opens = shown.opens()
        assertEquals(BindMessageActivity::class.java.name, opens.component!!.className)
        // The notification's intent carries the watch, the two ids and the message type to
        // BindMessageActivity.
        assertEquals(listOf("w1", "task-1", "msg-1", "apply_guardian"),
            listOf("waAcctId", "taskid", "messageid", "msgType").map { opens.getStringExtra(it) })
    }

    @Test
    fun eachNotificationTypeOpensItsPage() {
        push(payload("location_locus"))
        push(payload("sign_in_remind", ""","pointsUrl":"https://h5.example/points""""))
        push(payload("wechat/main/index"))
        push(payload("battery_low"))
        // Keyed by title, which payload sets to the push type.
        val opened = notifications.associate { it.extras.getString(Notification.EXTRA_TITLE) to it.opens() }
        val (track, signIn, chat, other) = listOf("location_locus", "sign_in_remind", "wechat/main/index", "battery_low")
            .map { opened.getValue(it) }
        // Only components are compared; the expected one is built by routing loca/trajectory with
        // the same four extras.
        assertEquals(TheRouter.build("loca/trajectory").withString("waAcctId", "w1").withString("taskid", "task-1")
            .withString("messageid", "msg-1").withString("msgType", "location_locus").createIntent(app).component,
            track.component)
        val main = MainActivity::class.java.name
        assertEquals(main, signIn.component!!.className)
        assertEquals("sign_in_remind", signIn.getStringExtra("pushMsgType"))
        val points = signIn.getStringExtra("pointsUrl")!!
        // The stored token and userId (token-1, 10001) and the payload's w1 are appended to
        // pointsUrl; startsWith allows for further parameters.
        assertTrue(points, points.startsWith("https://h5.example/points?token=token-1&waAcctId=w1&appUserId=10001"))
        assertEquals(main, chat.component!!.className)
        // The chat push opens MainActivity on tab 1.
        assertEquals(1, chat.getIntExtra("index", -1))
        assertEquals(main, other.component!!.className)
        assertEquals("battery_low", other.getStringExtra("msgType"))
        // the chat push alone leaves the screens' lists as they are; the others tell them to reload
        assertEquals(3, events.got.count { it == "notice" })
        // Only the trajectory and battery pushes post a PushShowOrClick with 0 and no watch, in
        // that order.
        assertEquals(listOf(PushShowOrClick(0, "location_locus", null), PushShowOrClick(0, "battery_low", null)),
            events.got.filterIsInstance<PushShowOrClick>())
    }

    @Test
    fun tappingAWeeklyReportNotificationOpensTheReportAndTellsThePushServiceOfTheClick() {
        // Its own ids, task-7 and msg-7, keep its feedback apart from the defaults.
        push(payload("app_weekly_report", ""","weeklyReportUrl":"https://h5.example/weekly""""), "task-7", "msg-7")
        val tapped = notifications.single().opens()
        // Starting MainActivity with the tapped intent is how the tap is handled: it starts
        // WebActivity with the payload's weeklyReportUrl.
        Starts.launch(MainActivity::class.java, tapped)
        val report = Starts.nextStarted()!!
        assertEquals(WebActivity::class.java.name, report.component!!.className)
        assertEquals("https://h5.example/weekly", report.getStringExtra("url"))
        // The tap records feedback with code 60002 and posts PushShowOrClick 1 with the watch w1.
        assertTrue("feedback task-7 msg-7 60002" in PushManager.getInstance().calls)
        assertTrue(PushShowOrClick(1, "app_weekly_report", "w1") in events.got)
    }
}
