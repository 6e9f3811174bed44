/*
 * Checks the chat module's screens, reached through TheRouter. The backend is answered per test,
 * and the V2TIMManager instance holds the login, conversations and friends that the screens read.
 * The first test follows the chain from the chat home through an IM login with a server-issued
 * signature and the conversation and contact lists to the add-friend and report screens. The
 * others cover a user search with a friend request, and the report details with an image upload
 * and submission. Much of this completes asynchronously, so steps wait on waitFor conditions
 * instead of fixed idling.
 */
package com.pelletra.wechat

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.common.constants.Router
import com.pelletra.common.utils.KVUtil
import com.pelletra.watch.Starts
import com.pelletra.watch.Starts.waitFor
import com.pelletra.watch.Starts.texts
import com.pelletra.watch.Starts.shown
import com.pelletra.wechat.ui.activity.AddFriendsActivity
import com.pelletra.wechat.ui.activity.ReportActivity
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo
import com.therouter.TheRouter
import com.yalantis.ucrop.UCrop
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Backend

/** The chat home with its IM login, adding friends and reports, against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatHomeTest {
    /**
     * Created with each test instance. Tests add answers to it before routing to a screen.
     */
    private val backend = Starts.backend()
    private val im = V2TIMManager.getInstance()

    @Before
    fun setUp() {
        Starts.returningUser(loggedIn = true)
        // Logged out before and after each test, so the login checked below must come from this
        // test's own signature request.
        im.logout(null)
    }

    @After
    fun signOut() = im.logout(null)

    private fun route(path: String, toId: String? = null): Activity {
        // toId is added as an extra only when given. The report screen sends it on as the toId of
        // its status query.
        TheRouter.build(path).apply { toId?.let { withString("toId", it) } }.navigation()
        Starts.idle()
        return Starts.follow()
    }

    @Test
    fun theChatHomeWithoutAnImLoginAsksForTheSignatureLogsInWithItAndOpensItsScreens() {
        // 10001 is the logged-in user's id, which the signature request and later bodies must
        // carry.
        backend.answer("message/gen/sig", """{"userSig":"sig-10001"}""")
        backend.answer("xm/im/chat/friend/list", """{"list":[{"friendUserId":"20001","nickname":"watch 20001","tel":"139"}]}""")
        // Added straight to the IM instance, so the lists must show items from the IM side
        // alongside the backend friend list.
        im.conversations += ConversationInfo("30001", "IM 30001", 2)
        im.friends += ContactItemBean("30002", "IM 30002", null, null)

        val home = route(Router.CHAT_INDEX)
        waitFor("the IM login") { im.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED }
        assertEquals("10001", backend.requestsTo("message/gen/sig").single().query["userId"])
        assertEquals("10001", im.loginUser)
        assertEquals("sig-10001", KVUtil.getString("userSig"))
        waitFor("the IM conversation") { shown(home, "IM 30001") }

        home.findViewById<View>(R.id.rb_friends).performClick()
        // The contacts must merge the backend friend with the IM friend.
        waitFor("the contacts") { shown(home, "watch 20001") && shown(home, "IM 30002") }

        // adding a friend opens from the new friends, a report from a friend's profile
        home.findViewById<View>(R.id.rl_message).performClick()
        texts(Starts.follow().window.decorView).single { it.text == "添加好友" }.performClick()
        assertEquals(AddFriendsActivity::class.java.name, Starts.nextStarted()!!.component!!.className)
        // Status 1 and disableStatus 1 give passing answers to checks this part of the flow may
        // request.
        backend.answer("watch/func/app/forbidden/status", """{"status":1}""")
        backend.answer("watch/course/nowTimeDisabled", """{"disableStatus":1}""")
        var row: View = texts(home.window.decorView).single { it.text == "watch 20001" }
        // Walks up from the matching TextView to the RecyclerView's direct child, the row that
        // takes the click.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        var profile: android.content.Intent? = null
        // The started intent is kept so FriendProfileActivity can be launched with it, carrying
        // the friend's data.
        waitFor("the friend's profile") { Starts.nextStarted()?.also { profile = it } != null }
        texts(Starts.launch(FriendProfileActivity::class.java, profile).window.decorView).single { it.text == "举报" }.performClick()
        Starts.idle()
        val report = Starts.nextStarted()!!
        assertEquals(ReportActivity::class.java.name, report.component!!.className)
        // The report screen must receive the backend friend id 20001 as toId.
        assertEquals("20001", report.getStringExtra("toId"))
    }

    @Test
    fun aUserSearchShowsTheResultsAndAFriendRequestPostsTheirId() {
        backend.answer("message/search/user/v2", """{"list":[{"userSid":"u-42","username":"小红","avatar":"a.png","isFriend":2}]}""")
        backend.answer("message/friend/add", "{}")
        val add = route(Router.CHAT_NEW_FRIENDS)
        add.findViewById<EditText>(R.id.et_searchParam).setText("13900000042")
        add.findViewById<View>(R.id.btn_search).performClick()
        waitFor("the result") { shown(add, "小红") }
        // The search query carries the typed phone number unchanged as searchParam.
        assertEquals("13900000042", backend.requestsTo("message/search/user/v2").single().query["searchParam"])

        val rows = add.findViewById<RecyclerView>(R.id.rl_friends)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.btn_chat_add).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The wording typed into the dialog must be posted as addWording, next to the user's id
        // and the result's userSid as toAccount.
        dialog.findViewById<EditText>(com.pelletra.baselib.R.id.et_input_id).setText("我是小明妈妈")
        dialog.findViewById<View>(com.pelletra.baselib.R.id.btn_input_determine).performClick()
        waitFor("the request") { backend.requestsTo("message/friend/add").isNotEmpty() }
        val body = backend.requestsTo("message/friend/add").single().body
        assertTrue(body, body.contains("\"userId\":\"10001\"") && body.contains("\"toAccount\":\"u-42\"")
            && body.contains("\"addWording\":\"我是小明妈妈\""))
        // Laying out again on each round rebinds the row, so the wait can see tv_chat_add become
        // visible once the request has gone.
        waitFor("the row's waiting state") {
            rows.layout(0, 0, 1000, 1000)
            rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_chat_add).visibility == View.VISIBLE
        }
    }

    private fun reportDetails(toId: String): Pair<Activity, Activity> {
        // reportStatus 0 lets the report screen proceed. tv_report2 is the reason that details
        // shows as 骚扰辱骂 and posts as reason 2.
        backend.answer("app/report/status", """{"reportStatus":0}""")
        val report = route(Router.CHAT_REPORT_INDEX, toId)
        assertEquals(toId, backend.requestsTo("app/report/status").single().query["toId"])
        report.findViewById<View>(R.id.tv_report2).performClick()
        Starts.idle()
        return report to Starts.follow()
    }

    @Test
    fun aReportTheServerRefusesShowsItsMessageAndLeavesBothScreensOpen() {
        // Refused with code 1 and a message. The toast must show that message, and neither screen
        // may close.
        backend.fail("app/report/submit", 1, "请选择举报原因")
        val (report, details) = reportDetails("20001")
        details.findViewById<View>(R.id.btn_submit).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "请选择举报原因" }
        assertFalse(details.isFinishing || report.isFinishing)
    }

    @Test
    fun aReportWithAReasonPostsTheReasonTheTextTheImageAndTheTargetId() {
        backend.answer("common/oss/sign", """{"accessKeyId":"k","accessKeySecret":"s","securityToken":"t","bucket":"kids",
            |"endpoint":"http://${backend.setting()}","folder":"report"}""".trimMargin())
        backend.answer("app/report/submit", "{}")
        val (report, details) = reportDetails("20001")
        assertEquals("举报原因：骚扰辱骂", details.findViewById<TextView>(R.id.tv_report_reason).text.toString())

        val picked = File(details.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Ucrop.startUCrop(details, Uri.fromFile(picked))
        // Plays the crop screen's part: the picked image is copied to the output URI the intent
        // names, and the intent is returned as result data with RESULT_OK.
        val crop = shadowOf(details).nextStartedActivityForResult
        picked.copyTo(File(crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!.path!!))
        shadowOf(details).receiveResult(crop.intent, Activity.RESULT_OK, crop.intent)
        var upload: Backend.Recorded? = null
        waitFor("the upload") {
            upload = backend.requests.firstOrNull { it.method == "PUT" && it.path.contains("report/") }
            upload != null && details.findViewById<View>(R.id.iv_del_image).visibility == View.VISIBLE
        }
        // The object key is the path after kids/, in the form the submit body must carry as
        // reportImage.
        val key = upload!!.path.substringAfter("kids/")

        // The surrounding spaces must be trimmed from the posted reasonDesc.
        details.findViewById<EditText>(R.id.et_describe).setText(" 发来骚扰信息 ")
        details.findViewById<View>(R.id.btn_submit).performClick()
        waitFor("the report") { backend.requestsTo("app/report/submit").isNotEmpty() }
        val body = backend.requestsTo("app/report/submit").single().body
        assertTrue(body, listOf("\"fromUserId\":\"10001\"", "\"toId\":\"20001\"", "\"reason\":2", "\"reasonDesc\":\"发来骚扰信息\"",
            "\"reportImage\":\"$key\"", "\"toReportType\":1").all { it in body })
        // A successful submit closes both the details screen and the report screen.
        waitFor("both screens to close") { details.isFinishing && report.isFinishing }
    }
}
