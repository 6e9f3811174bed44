/*
 * Robolectric tests drive the chat feature through the messages tab, the chat and group pages, the
 * socket client talking to ChatServer.shared, the HTTP backend from Starts.backend() and the local
 * DBRepository store. Each test first scripts backend answers such as the chat list, the group
 * list or the upload signing. It then opens a page through openChat or groupSettings and acts on
 * its views. Finally it waits with waitFor for frames in chat.received, rows in the store or text
 * on screen. setUp rebuilds the socket and the event bus and resets the chat server, so no
 * connection or observer carries over between tests.
 */
package com.pelletra.wechat

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.pelletra.baselib.db.repository.DBRepository
import com.pelletra.brtconversation.bean.ChatBean
import com.pelletra.common.NettyManager
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.lib.nettyclient.command.BaseCmdServiceImpl
import com.pelletra.watch.Starts
import com.pelletra.watch.Starts.waitFor
import com.pelletra.watch.Starts.texts
import com.pelletra.watch.Starts.shown
import com.pelletra.watch.Starts.withText
import com.pelletra.watch.ui.MainActivity
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageRecyclerView
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity
import com.tencent.qcloud.tuikit.tuiconversation.classicui.util.TUIConversationUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.ChatServer
import java.io.File

/** Chat with a watch through the messages tab, the chat socket (against its stand-in) and the local history. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * The backend serves scripted answers and records requests; the chat server records every
     * frame the client sends in received and can push frames to the client.
     */
    private val backend = Starts.backend()
    private val chat = ChatServer.shared
    /**
     * The signed-in account id: the sender in every outgoing frame ([XM*10001*...]) and the owner
     * of the stored history.
     */
    private val me = "10001"

    @Before
    fun setUp() {
        Starts.returningUser(loggedIn = true)
        chat.reset()
        // the chat socket and its command services as the application starts them, once (a JVM runs many apps)
        NettyManager.closeNetty()
        // Empties the map in LiveEventBusCore's private field bus, dropping everything that
        // activities of earlier tests registered on it.
        @Suppress("UNCHECKED_CAST")
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(LiveEventBusCore.get()) as MutableMap<String, Any>).clear()
        NettyManager.initNettyCmdServiceAndParameter(RuntimeEnvironment.getApplication())
        Starts.idle(6000)
    }

    /**
     * Scripts the friend chat list with one friend whose row reads "watch <id>", the name openChat
     * looks for; unread is sent as a JSON string.
     */
    private fun friend(id: String, unread: String = "0") = backend.answer("xm/im/chat/v2/list",
        """{"list":[{"friendId":"$id","nickname":"watch $id","msgType":3,"msgContent":"hi","msgTimestamp":1,"unReadNum":"$unread","isFriend":1}]}""")

    /**
     * Opens the main shell with extra index 1, the tab the tests read the chat list from.
     */
    private fun messagesTab(): MainActivity = Starts.launch(MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("index", 1))

    /**
     * Waits for a text view showing exactly name, then climbs its parents to the RecyclerView's
     * direct child and clicks that item view.
     */
    private fun tapRow(list: Activity, name: String) {
        waitFor("the row $name") { texts(list.window.decorView).any { it.text.toString() == name } }
        var row: View = texts(list.window.decorView).first { it.text.toString() == name }
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
    }

    /** Taps the list row that shows [name] and returns the chat page it opens, once its socket is up. */
    private fun openChat(list: Activity, name: String): Activity {
        tapRow(list, name)
        var intent: Intent? = null
        // The list starts the chat page itself. Its intent is captured and launched here, so the
        // test holds the resulting Activity.
        waitFor("the chat page") { Starts.nextStarted()?.also { intent = it } != null }
        val page = Starts.launch(Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java), intent)
        // A page counts as ready only once the chat server lists account me as connected.
        waitFor("the socket") { me in chat.accounts() }
        return page
    }

    /** Opens the Android family group (groupSystem "1") [groupId] from the messages tab, with its upload bucket. */
    private fun androidFamilyGroup(groupId: String): Activity {
        backend.answer("xm/im/chat/group/message/list",
            """{"list":[{"groupId":"$groupId","groupName":"Family $groupId","unReadNum":0,"groupSystem":"1"}]}""")
        // The signing answer points the upload endpoint at the backend itself, so uploads arrive
        // there as PUT requests under bucket kids and folder chat.
        backend.answer("xm/im/chat/group/oss/sign", """{"accessKeyId":"k","accessKeySecret":"s","securityToken":"t",
            |"bucket":"kids","endpoint":"http://${backend.setting()}","folder":"chat"}""".trimMargin())
        return openChat(messagesTab(), "Family $groupId")
    }

    /**
     * Reads synchronously up to 100 of the latest stored records between me and friendId.
     */
    private fun history(friendId: String) = runBlocking { DBRepository.queryListLatest(me, friendId, 100) }

    @Test
    fun theMainShellOfASignedInUserConnectsTheChatSocket() {
        messagesTab()
        waitFor("the socket") { me in chat.accounts() }
    }

    @Test
    fun aTextGoesOutAsItsFrameIsStoredAndShowsAsSentAfterTheAck() {
        friend("20001")
        val chatPage = openChat(messagesTab(), "watch 20001")
        // With automatic acknowledgement off, sent messages stay pending until releaseAcks, so
        // their pending state can be checked.
        chat.autoAck = false
        chatPage.window.decorView.let { root ->
            texts(root).filterIsInstance<EditText>().single().setText("你好")
            texts(root).filterIsInstance<Button>().single { it.text == "发送" }.performClick()
        }
        waitFor("the frame") { chat.received.any { "CHAT_TEXT_SEND" in it } }
        val frame = chat.received.single { "CHAT_TEXT_SEND" in it }
        val match = Regex("""\[XM\*10001\*([0-9a-f]{4})\*(CHAT_TEXT_SEND,(\d+),\\u4f60\\u597d,20001,2,\d+)]""").matchEntire(frame)!!
        // The length field is the payload's character count in hex; a 40-character payload, for
        // example, gives 0028.
        assertEquals(match.groupValues[2].length, match.groupValues[1].toInt(16))
        waitFor("the stored message") { history("20001").isNotEmpty() && shown(chatPage, "发送中") }
        // A stored message holds msgSendState 2 before its acknowledgement and 1 after it, as the
        // wait below shows; the record keeps the msgID from the frame.
        assertEquals(2, history("20001").single().msgSendState)
        assertTrue(shown(chatPage, "你好"))

        chat.releaseAcks()
        waitFor("the acknowledgement") { history("20001").single().msgSendState == 1 && !shown(chatPage, "发送中") }
        assertEquals(match.groupValues[3], history("20001").single().msgID)
    }

    @Test
    fun anEmojiFromTheSymbolsAndPicturesBlockIsKeptOutOfAWatchsChatInput() {
        friend("20001")
        val input = texts(openChat(messagesTab(), "watch 20001").window.decorView).filterIsInstance<EditText>().single()
        // The surrogate pair makes one emoji; setting it leaves the field empty, so the input
        // drops it rather than keeping half of it.
        input.setText("\uD83C\uDF1F")
        assertEquals("", input.text.toString())
    }

    @Test
    fun aVoiceHeldInAWatchsChatGoesOutWithItsBytesAndShowsAsSentAfterTheAck() {
        friend("20005")
        val chatPage = openChat(messagesTab(), "watch 20005")
        // Granting the microphone permission lets a press on the hold button start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        chat.autoAck = false
        val hold = chatPage.window.decorView.withText("按住说话")!!
        // a silent microphone: the recorder wrote nothing, which is not sent
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // A second press starts a new recording. Its file, named with the voice_ prefix in the
        // cache directory, is filled before release.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // the microphone: what the recorder writes on a device
        chatPage.cacheDir.listFiles()!!.single { it.name.startsWith("voice_") }.writeText("#!AMR\nvoice")
        // Down at 0 and up at 2500 ms give a 2.5 s hold, which appears as 3 in the frame's
        // duration field and as 3s on the page.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 0f, 0f, 0))

        waitFor("the voice frame") { chat.received.any { "CHAT_AUDIO_SEND" in it } }
        val frame = chat.received.single { "CHAT_AUDIO_SEND" in it }
        assertTrue(frame, Regex("""\[XM\*10001\*\d+\*CHAT_AUDIO_SEND,\d+,#!AMR\nvoice,3,20005,2,\d+]""").matches(frame))
        waitFor("the stored voice") { shown(chatPage, "[语音] 3s") && shown(chatPage, "发送中") }
        chat.releaseAcks()
        waitFor("the acknowledgement") { history("20005").single().msgSendState == 1 && !shown(chatPage, "发送中") }
    }

    @Test
    fun aPictureAndAFilePickedInAnAndroidFamilyGroupAreUploadedAndGoOutAsTheirFrames() {
        val groupPage = androidFamilyGroup("g6")
        groupPage.window.decorView.withText("图片")!!.performClick()
        // The picture button starts a pick for result; the test answers it with a file Uri as
        // though one had been picked.
        val pick = shadowOf(groupPage).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File(groupPage.cacheDir, "picked.png")
        // A 64-wide, 48-high PNG; the frame carries 48 then 64, height before width.
        picked.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(groupPage).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        waitFor("the picture frame") { chat.received.any { "CHAT_GROUP_TEXT_SEND" in it } }
        // Exactly one PUT is expected. The object key follows the bucket in its path, and the PNG
        // goes up under an img_ name ending in .jpg.
        val key = backend.requests.single { it.method == "PUT" }.path.substringAfter("kids/")
        assertTrue(key, key.startsWith("chat/img_") && key.endsWith(".jpg"))
        val frame = chat.received.single { "CHAT_GROUP_TEXT_SEND" in it }
        // msgID, the key, the group, the time, type 3 (a picture) and the file's name, size, height and width
        assertTrue(frame, Regex(""",\d+,${Regex.escape(BaseCmdServiceImpl.encodeToUnicode(key))},g6,\d+,3,${key.substringAfter("/")},[\d.]+K?B,48,64]""")
            .containsMatchIn(frame))

        groupPage.window.decorView.withText("文件")!!.performClick()
        val pickFile = shadowOf(groupPage).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pickFile.intent.action)
        // The 14 ASCII characters make 14 bytes, hence 14B in the frame; a file frame leaves
        // height and width empty.
        val document = File(groupPage.filesDir, "report.pdf").apply { writeText("%PDF-1.4 hello") }
        shadowOf(groupPage).receiveResult(pickFile.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        // The file frame is the second group send, after the picture's.
        waitFor("the file frame") { chat.received.count { "CHAT_GROUP_TEXT_SEND" in it } == 2 }
        assertTrue(backend.requests.any { it.method == "PUT" && it.path.endsWith("kids/chat/report.pdf") })
        // the key, the group, the time, type 4 (a file), its name and size
        val fileFrame = chat.received.last { "CHAT_GROUP_TEXT_SEND" in it }
        assertTrue(fileFrame, Regex(""",\d+,${Regex.escape(BaseCmdServiceImpl.encodeToUnicode("chat/report.pdf"))},g6,\d+,4,report.pdf,14B,,]""")
            .containsMatchIn(fileFrame))
    }

    @Test
    fun twoPicturesPickedAtOnceBothShowOnTheOpenGroupPageAndThenAsSent() {
        val groupPage = androidFamilyGroup("g7")
        chat.autoAck = false
        groupPage.window.decorView.withText("图片")!!.performClick()
        val pick = shadowOf(groupPage).nextStartedActivityForResult
        // Two PNGs, 8x8 and 16x8, so the two files differ.
        val uris = (1..2).map { n ->
            val picture = File(groupPage.cacheDir, "picked$n.png")
            picture.outputStream().use { Bitmap.createBitmap(8 * n, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(picture)
        }
        // Several picks arrive as ClipData rather than as the intent's data Uri, with both items
        // in one result.
        val both = ClipData.newRawUri("pictures", uris[0]).apply { addItem(ClipData.Item(uris[1])) }
        shadowOf(groupPage).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = both })

        fun count(text: String) = texts(groupPage.window.decorView).count { it.text.toString() == text }
        // Both pictures must show as pending on the already open page before any acknowledgement
        // is released.
        waitFor("both pictures on the open page") { count("[图片]") == 2 && count("发送中") == 2 }
        assertEquals(2, chat.received.count { "CHAT_GROUP_TEXT_SEND" in it })
        chat.releaseAcks()
        waitFor("both acknowledgements") { count("[图片]") == 2 && count("发送中") == 0 }
    }

    @Test
    fun aPushedTextShowsInTheChatAndTheListsUnreadCount() {
        friend("20002")
        val list = messagesTab()
        val chatPage = openChat(list, "watch 20002")
        // The list answer now reports one unread message, which the refreshed list must show.
        friend("20002", unread = "1")
        // The request count is taken before the push, so a later rise shows the list was fetched
        // again after the message.
        val listRequests = backend.requestsTo("xm/im/chat/v2/list").size
        chat.push("CHAT_TEXT_RECEIVE,777,${BaseCmdServiceImpl.encodeToUnicode("在吗")},20002,2,1700000000000")

        waitFor("the pushed text") { shown(chatPage, "在吗") }
        val stored = history("20002").single()
        assertEquals(false, stored.messageIsFromMe)
        // The record is stored as unread even though its chat page is open.
        assertEquals(1, stored.unRead)
        // The client answers the push with the command, the msgID and the sender only.
        assertTrue(chat.received.any { it.endsWith("*CHAT_TEXT_RECEIVE,777,20002]") })
        waitFor("the list's refresh") { backend.requestsTo("xm/im/chat/v2/list").size > listRequests && shown(list, "1") }
    }

    @Test
    fun historyPagesBackFromTheStore() {
        runBlocking {
            // Stores 35 records, m1 to m35, at times 1 to 35, so m35 is the latest.
            for (i in 1..35) DBRepository.insert(ChatRecordBean(0, "t", "m$i", 3, "$i", i.toLong(), me, "20003", null, 1, 0,
                null, 0, 0, 0, null, i % 2 == 0))
        }
        TUIConversationUtils.startChatActivity1(ChatBean("20003", 3, null, null, null, null, "watch 20003", null, 0, "0",
            1, null, groupFriendsBean = null))
        val chatPage = Starts.follow()
        val messages = findList(chatPage.window.decorView)!!
        // The first load shows the latest 30. Scrolling to the top and signalling an idle scroll
        // loads the 5 older records, bringing the count to 35.
        waitFor("the latest page") { messages.adapter!!.itemCount == 30 }
        messages.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // scrollToPosition alone reports no scroll-state change, so the idle state is delivered by
        // hand.
        messages.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
        waitFor("the older page") { messages.adapter!!.itemCount == 35 }
        val adapter = messages.adapter as com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageAdapter
        // Older records are put in front, so the adapter ends in time order m1 to m35.
        assertEquals((1..35).map { "m$it" }, adapter.dataSource.map { it.chatRecordBean!!.text })
    }

    /**
     * Depth-first search for the first MessageRecyclerView under v; null when there is none.
     */
    private fun findList(v: View): MessageRecyclerView? = when (v) {
        is MessageRecyclerView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findList(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aGroupMessageIsStoredUnderItsGroup() {
        backend.answer("xm/im/chat/group/message/list",
            """{"list":[{"groupId":"g9","groupName":"Family g9","msgType":3,"msgContent":"hi","unReadNum":0,"groupSystem":"2"}]}""")
        val groupPage = openChat(messagesTab(), "Family g9")
        // The group push carries msgID 888, the escaped text, member 30001, group g9, a time and a
        // trailing 1; the expected answer repeats all but the text and time.
        chat.push("CHAT_GROUP_TEXT_RECEIVE,888,${BaseCmdServiceImpl.encodeToUnicode("晚饭好了")},30001,g9,1700000000000,1")

        waitFor("the group message") { shown(groupPage, "晚饭好了") }
        // A group record keeps the group id as receiverID and the member as sendUserID.
        val stored = runBlocking { DBRepository.queryGroupListLatest(me, "g9", 10) }.single().record
        assertEquals("g9", stored.receiverID)
        assertEquals("30001", stored.sendUserID)
        assertTrue(chat.received.any { it.endsWith("*CHAT_GROUP_TEXT_RECEIVE,888,30001,g9,1]") })
    }

    @Test
    fun tappingAnotherMembersAvatarInAFamilyGroupOpensThatMembersProfile() {
        backend.answer("xm/im/chat/group/message/list",
            """{"list":[{"groupId":"g10","groupName":"Family g10","msgType":3,"msgContent":"hi","unReadNum":0,"groupSystem":"2"}]}""")
        val groupPage = openChat(messagesTab(), "Family g10")
        chat.push("CHAT_GROUP_TEXT_RECEIVE,889,${BaseCmdServiceImpl.encodeToUnicode("晚饭好了")},30001,g10,1700000000000,1")
        waitFor("the group message") { shown(groupPage, "晚饭好了") }

        // the stand-in rows draw no avatar: the list's listener is called as the app's adapter calls it
        val messages = findList(groupPage.window.decorView)!!
        // Finds the pushed message's position and passes its item view, position and item to
        // onUserIconClick.
        val row = (messages.adapter as MessageAdapter).dataSource.indexOfFirst { it.chatRecordBean?.text == "晚饭好了" }
        messages.onItemClickListener.onUserIconClick(messages.findViewHolderForAdapterPosition(row)!!.itemView, row,
            (messages.adapter as MessageAdapter).getItem(row))
        val profile = Starts.nextStarted()!!
        assertEquals(FriendProfileActivity::class.java.name, profile.component!!.className)
        // The profile opens for the sender, passed as chatId.
        assertEquals("30001", profile.getStringExtra("chatId"))
    }

    @Test
    fun aChatWithAForbiddenWatchIsRefused() {
        friend("20004")
        // A forbidden status of 2 makes a tap on the row show a dialog instead of starting the
        // chat page.
        backend.answer("watch/func/app/forbidden/status", """{"status":2}""")
        val list = messagesTab()
        tapRow(list, "watch 20004")
        Starts.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog.window!!.decorView).any { it.text == list.getString(com.pelletra.baselib.R.string.forbidden) })
        assertNull(Starts.nextStarted())
        // The status is asked for the tapped friend, sent as query friendUserId.
        assertEquals("20004", backend.requestsTo("watch/func/app/forbidden/status").last().query["friendUserId"])
    }

    /**
     * Scripts the group list and the member detail (me muted, plus member 30001), opens the group,
     * clicks the title bar's last child and follows into the page it starts.
     */
    private fun groupSettings(groupId: String): Activity {
        backend.answer("xm/im/chat/group/message/list",
            """{"list":[{"groupId":"$groupId","groupName":"Family $groupId","unReadNum":0,"groupSystem":"1"}]}""")
        backend.answer("xm/im/chat/group/message/friend/detail", """{"groupId":"$groupId","memberList":[
            {"userId":"$me","userName":"Mum","userType":1,"muteStatus":1},{"userId":"30001","userName":"Dad","userType":2}]}""")
        val groupPage = openChat(messagesTab(), "Family $groupId")
        val titleBar = findView(groupPage.window.decorView) { it is com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout } as ViewGroup
        titleBar.getChildAt(titleBar.childCount - 1).performClick()
        return Starts.follow()
    }

    /**
     * Depth-first search that returns v itself or the first descendant for which test holds; null
     * when none does.
     */
    private fun findView(v: View, test: (View) -> Boolean): View? = if (test(v)) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findView(g.getChildAt(it), test) } }

    @Test
    fun familyGroupSettingsShowTheMembersAndClearingTheHistoryEmptiesItHereAndOnTheServer() {
        // One stored record in group g7, so clearing has something to empty.
        runBlocking { DBRepository.insertGroup(GroupChatRecordBean(0, "t", "old", 3, "1", 1, me, "g7", 1, 0, null, 0, 0, 0,
            null, false, null, "30001")) }
        val settings = groupSettings("g7")
        waitFor("the members") { shown(settings, "Mum") && shown(settings, "Dad") }
        // muteStatus 1 for me in the detail answer shows as a checked mute switch.
        assertTrue(settings.findViewById<android.widget.CheckBox>(com.pelletra.brtconversation.R.id.switch_mute_message).isChecked)

        backend.answer("xm/im/chat/group/del/session", "{}")
        // Clearing asks for confirmation. The positive button of the latest dialog confirms it,
        // after which the local group history empties and the server gets del/session with the
        // group id.
        settings.findViewById<View>(com.pelletra.brtconversation.R.id.tv_clear_message).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the cleared history") { runBlocking { DBRepository.queryGroupListLatest(me, "g7", 10) }.isEmpty() }
        assertEquals("g7", backend.requestsTo("xm/im/chat/group/del/session").single().query["groupId"])
    }

    @Test
    fun theInvitePageShowsTheGroupsQrCode() {
        val settings = groupSettings("g8")
        waitFor("the members") { shown(settings, "Dad") }
        backend.answer("xm/im/chat/group/invite/members/to/group", """{"groupName":"Family g8","waAcctId":"W8","code":"C8"}""")
        val grid = settings.findViewById<RecyclerView>(com.pelletra.brtconversation.R.id.rv_members)
        // Position 2 is the cell after the two members, the one that opens the invite page.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val invite = Starts.follow()
        // The page shows the waAcctId from the answer; the request body names the group, and the
        // QR image view has a drawable set.
        waitFor("the invitation") { shown(invite, "手表编号：W8") }
        assertTrue(backend.requestsTo("xm/im/chat/group/invite/members/to/group").single().body.contains("\"groupId\":\"g8\""))
        assertTrue(invite.findViewById<android.widget.ImageView>(com.pelletra.brtconversation.R.id.iv_invite_qrcode).drawable != null)
    }
}
