/*
 * Exercises the watch's contact screens against a scripted backend: listing, adding, editing,
 * deleting, and importing from the phone's book. setUp gives every test a logged-in user and a
 * two-entry list answer, so each screen opened through contacts() starts with rows c1 and c2.
 * Tests open screens, click views, call Starts.idle() so pending work runs, and then read what was
 * sent through backend.requestsTo. The import test also registers PhoneBook as the contacts
 * provider and grants the read permission before its screen starts.
 */
package com.pelletra.home

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pelletra.home.ui.activity.AddContactorActivity
import com.pelletra.home.ui.activity.ContactorActivity
import com.pelletra.home.ui.activity.ImportContactorActivity
import com.pelletra.watch.Starts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Backend
import com.pelletra.baselib.R as BaseR

/** The watch's phone book: the list, adding a contact, and importing contacts from the phone's own book. */
@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    private lateinit var backend: Backend

    /** The phone's contacts provider, holding [book] (name to number). */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row per book entry, in book order. Each requested column gets the number if
         * it is the phone NUMBER column and the name otherwise. A null projection fails at
         * projection!!.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection).apply {
                book.forEach { (name, number) ->
                    addRow(projection!!.map { if (it == ContactsContract.CommonDataKinds.Phone.NUMBER) number else name })
                }
            }
        /**
         * Only query holds data; the other methods report nothing stored and zero rows changed.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

        companion object {
            /**
             * Seven entries, 联系人1 to 联系人7, with numbers 13800000001 to 13800000007. Seven is more
             * than the five the import accepts.
             */
            val book = (1..7).map { "联系人$it" to "1380000000$it" }
        }
    }

    @Before
    fun setUp() {
        backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
        // Every test starts with this two-row list, and the empty-list test replaces it later.
        backend.answer("home/contact/list/v2", """{"list":[{"contactId":"c1","tel":"13900000001","username":"爸爸","avatar":""},
            {"contactId":"c2","tel":"13900000002","username":"妈妈","avatar":""}]}""")
    }

    /**
     * Maps each adapter position to its row view. findViewHolderForAdapterPosition gives null for
     * a row that is not laid out, so the !! fails unless every row is on screen.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }

    /**
     * Opens the list for watch 861001, the id the requests below must carry.
     */
    private fun contacts() = Starts.launch(ContactorActivity::class.java, Intent().putExtra("waAcctId", "861001"))

    private fun addScreen(): AddContactorActivity {
        // The right-hand text in the nav bar opens the add screen.
        contacts().findViewById<View>(BaseR.id.text_def_nav_right_text).performClick()
        return Starts.follow() as AddContactorActivity
    }

    @Test
    fun theWatchsContactsAreListedFromTheServerAndAnEmptyListClearsThem() {
        val screen = contacts()
        val list = screen.findViewById<RecyclerView>(R.id.rl_contactorList)
        // last() reads the most recent list request.
        assertEquals("861001", backend.requestsTo("home/contact/list/v2").last().query["waAcctId"])
        assertEquals(listOf("爸爸 13900000001", "妈妈 13900000002"), rows(list).map {
            it.findViewById<TextView>(R.id.tv_contactor_name).text.toString() + " " + it.findViewById<TextView>(R.id.tv_contactor_phone).text
        })
        // After the answer is swapped, start() fetches again, and an empty list must clear the
        // adapter rather than keep the old rows.
        backend.answer("home/contact/list/v2", """{"list":[]}""")
        screen.start()
        Starts.idle()
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun addingAContactPostsItsNameAndNumber() {
        backend.answer("home/contact/add/with/check", "{}")
        val add = addScreen()
        // When opened from the nav button, the screen is in add mode.
        assertEquals("add", add.status)
        add.findViewById<EditText>(R.id.et_contactor_name).setText("奶奶")
        add.findViewById<EditText>(R.id.et_contactor_phone).setText("13900000003")
        add.findViewById<View>(R.id.btn_save).performClick()
        Starts.idle()
        val sent = JSON.parseObject(backend.requestsTo("home/contact/add/with/check").single().body)
        // The add body carries the typed name and number together with the list's waAcctId.
        assertEquals(listOf("奶奶", "13900000003", "861001"), listOf(sent.getString("username"), sent.getString("tel"), sent.getString("waAcctId")))
        assertTrue(add.isFinishing)
        // Saving finishes the screen with result code 1111.
        assertEquals(1111, shadowOf(add).resultCode)
    }

    @Test
    fun editingAContactPutsTheChangeUnderItsIdAndDeletingSendsThatId() {
        // Chains the answers for info, update and delete, since answer returns the backend.
        backend.answer("home/contact/info/v2", """{"contactId":"c2","outContactId":2,"tel":"MTM5MDAwMDAwMDI=","username":"妈妈","avatar":"","qq":""}""")
            .answer("home/contact/update/with/check", "{}").answer("home/contact/delete", "{}")
        val list = contacts().findViewById<RecyclerView>(R.id.rl_contactorList)
        // Index 1 is the second row, contact c2.
        rows(list)[1].performClick()
        val edit = Starts.follow() as AddContactorActivity
        // Opening a row asks for that contact's info by its contactId before editing.
        assertEquals("c2", backend.requestsTo("home/contact/info/v2").single().query["contactId"])
        // The edit screen must show this contact's number as 13900000002.
        assertEquals("13900000002", edit.findViewById<EditText>(R.id.et_contactor_phone).text.toString())
        edit.findViewById<EditText>(R.id.et_contactor_name).setText("外婆")
        edit.findViewById<View>(R.id.btn_save).performClick()
        Starts.idle()
        val sent = JSON.parseObject(backend.requestsTo("home/contact/update/with/check").single().body)
        // Only the name changed, yet the update still sends the id and the unchanged number.
        assertEquals(listOf("c2", "外婆", "13900000002"), listOf(sent.getString("contactId"), sent.getString("username"), sent.getString("tel")))

        // Reopens the same row from the same list, this time to delete it.
        rows(list)[1].performClick()
        val again = Starts.follow()
        again.findViewById<View>(R.id.btn_delete).performClick()
        Starts.idle()
        // The delete goes as query parameters: exactly waAcctId and contactId, and nothing else.
        assertEquals(mapOf("waAcctId" to "861001", "contactId" to "c2"), backend.requestsTo("home/contact/delete").single().query)
        assertTrue(again.isFinishing)
    }

    @Test
    fun aContactWithoutANameIsRefusedBeforeAnyRequest() {
        val add = addScreen()
        // Only the number is typed, so the name stays empty.
        add.findViewById<EditText>(R.id.et_contactor_phone).setText("13900000003")
        add.findViewById<View>(R.id.btn_save).performClick()
        Starts.idle()
        // An empty name is caught on the screen: a toast appears and no add request goes out.
        assertEquals("请输入联系人姓名", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requestsTo("home/contact/add/with/check").isEmpty())
    }

    @Test
    fun importingSendsAtMostFiveOfThePhonesContacts() {
        // The provider and permission are set up before launch, because the screen already has its
        // seven rows right after it starts.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        backend.answer("home/batch/contact/add/with/check", "{}")
        val screen = Starts.launch(ImportContactorActivity::class.java, Intent().putExtra("waAcctId", "861001"))
        val rows = rows(screen.findViewById(R.id.rl_contactor))
        assertEquals(7, rows.size)
        // Ticks six boxes; the sixth is refused with this toast, which leaves five ticked.
        rows.take(6).forEach { it.findViewById<View>(R.id.checkbox).performClick() }
        assertEquals("单次仅能导入5个联系人", ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(BaseR.id.text_def_nav_right_text).performClick()
        Starts.idle()
        val sent = JSON.parseObject(backend.requestsTo("home/batch/contact/add/with/check").single().body)
        assertEquals("861001", sent.getString("waAcctId"))
        // The batch body lists the first five book entries by name, in book order.
        assertEquals(PhoneBook.book.take(5).map { it.first }, sent.getJSONArray("list").map { (it as Map<*, *>)["username"] })
        val next = Starts.nextStarted()!!
        assertEquals(ContactorActivity::class.java.name, next.component!!.className)
        // The list screen is started with FLAG_ACTIVITY_CLEAR_TOP, so an existing list screen is
        // brought back rather than another one stacked on top.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }
}
