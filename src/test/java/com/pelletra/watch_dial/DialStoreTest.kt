/*
 * Runs the store tab of MainActivity and the screens it opens, against answers for one account
 * (861001), one category (classType 3) and one group, new, holding theme 7 priced at 5 diamonds.
 * storeRow selects the tab and returns the first group row. openItem taps that row's first grid
 * cell to reach ThemeBuyActivity, and confirmBuying presses buy and then the dialog's confirm.
 * Tests check the shown texts, the query or body each request carried, and the balance and button
 * text after a purchase. The search tests drive SearchActivity through its Enter key.
 */
package com.pelletra.watch_dial

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelletra.common.utils.KVUtil
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import com.pelletra.watch_dial.activity.SearchActivity
import com.pelletra.watch_dial.activity.ThemeBuyActivity
import com.pelletra.watch_dial.fragment.RecommendFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.Backend

/** The watch-face store tab: categories and groups, buying with diamonds, and search with its history. */
@RunWith(RobolectricTestRunner::class)
class DialStoreTest {
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        Starts.returningUser(loggedIn = true)
        KVUtil.put("waAcctId", "861001")
        // Tests answer a path again to change what it returns for that test.
        backend = Starts.backend()
            .answer("watch/theme/icon/tag/avatar/list", """{"list":[{"waAcctId":861001,"avatar":"","userName":"Kid"}]}""")
            .answer("watch/theme/icon/tag/class/type/list", """{"list":[{"classType":3,"classTypeName":"表盘"}]}""")
            .answer("watch/theme/icon/tag/group/type/list/v2", """{"list":[{"groupName":"新品","groupType":"new","infoList":[
                {"themeId":7,"classType":3,"themeName":"Rocket","coverUrl":"/c.png","diamondNum":5,"display":1}]}]}""")
            .answer("watch/theme/icon/tag/detail", """{"themeId":7,"classType":3,"themeName":"Rocket","coverUrl":"/c.png","diamondNum":5,"display":1}""")
    }

    private fun RecyclerView.row(position: Int): View {
        // Laid out at 1080 by 1920 so the row at position is bound. An unbound position fails on
        // the !!.
        measure(0, 0); layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The first group row of the store tab's first category. */
    private fun storeRow(): View {
        val main = Starts.launch(MainActivity::class.java)
        // Selecting w4 in the bottom navigation reaches the store tab. RecommendFragment is then
        // picked out of the activity's fragments.
        main.findViewById<BottomNavigationView>(com.pelletra.watch.R.id.bnv).selectedItemId = com.pelletra.watch.R.id.w4
        Starts.idle(500)
        val store = main.supportFragmentManager.fragments.filterIsInstance<RecommendFragment>().single()
        // single() expects one page fragment, matching the one category answered in setUp.
        val page = store.childFragmentManager.fragments.single()
        Starts.idle(500)
        return page.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0)
    }

    private fun openItem(): ThemeBuyActivity {
        // The item's clickable cell is the first child of grid_container.
        storeRow().findViewById<View>(R.id.grid_container).let { (it as android.view.ViewGroup).getChildAt(0) }.performClick()
        Starts.idle()
        return (Starts.follow() as ThemeBuyActivity).also { Starts.idle() }
    }

    private fun confirmBuying(buy: ThemeBuyActivity) {
        buy.findViewById<View>(R.id.btn_buy).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_common_sure).performClick()
        Starts.idle()
    }

    @Test
    fun theStoreTabListsTheGroupsOfTheAccountsCategory() {
        val row = storeRow()
        assertEquals("新品", row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Rocket", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("5", row.findViewById<TextView>(R.id.tv_diamondPrice).text.toString())
        val query = backend.requestsTo("watch/theme/icon/tag/group/type/list/v2").last().query
        // The group list must be fetched with both the account id and that category's classType.
        assertEquals(mapOf("waAcctId" to "861001", "classType" to "3"), query)
    }

    @Test
    fun afterAnAccountWithNoCategoriesTheNextAccountsCategoriesStillShow() {
        backend.answer("watch/theme/icon/tag/avatar/list", """{"list":[{"waAcctId":861001,"avatar":"","userName":"Kid"},
            {"waAcctId":861002,"avatar":"","userName":"Sis"}]}""")
            .answer("watch/theme/icon/tag/class/type/list", """{"list":[]}""")
        val main = Starts.launch(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(com.pelletra.watch.R.id.bnv).selectedItemId = com.pelletra.watch.R.id.w4
        Starts.idle(500)
        val store = main.supportFragmentManager.fragments.filterIsInstance<RecommendFragment>().single()
        // Categories are answered only now, after the first account's empty list has loaded, so
        // any tabs shown after the switch must come from the request for 861002.
        backend.answer("watch/theme/icon/tag/class/type/list", """{"list":[{"classType":3,"classTypeName":"表盘"}]}""")
        store.requireView().findViewById<View>(R.id.iv_switch).performClick()
        // Row 1 of the account dialog is the second account, 861002.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        Starts.idle(500)
        assertEquals("861002", backend.requestsTo("watch/theme/icon/tag/class/type/list").last().query["waAcctId"])
        // Starts.texts collects the TextViews under magic_indicator. Exactly one tab, titled with
        // the category name, must be shown.
        val tabs = Starts.texts(store.requireView().findViewById(R.id.magic_indicator)).map { it.text.toString() }
        assertEquals(listOf("表盘"), tabs)
    }

    @Test
    fun buyingWithTooFewDiamondsIsRefusedAndTheItemStaysForSale() {
        // success 0 with 2 diamonds left is a refused purchase.
        backend.answer("phase3/hot/page/buy/theme", """{"success":0,"residueDiamondNum":2}""")
        val buy = openItem()
        assertEquals("7", backend.requestsTo("watch/theme/icon/tag/detail").single().query["themeId"])
        confirmBuying(buy)
        // The button keeps its buy label, and the latest dialog is the balance warning.
        assertEquals("购买", buy.findViewById<TextView>(R.id.btn_buy).text.toString())
        assertEquals("余额不足", ShadowDialog.getLatestDialog().findViewById<TextView>(com.pelletra.baselib.R.id.tv_common_title).text.toString())
    }

    @Test
    fun buyingWithEnoughDiamondsPostsThePurchase() {
        // success 1 with 15 diamonds left is an accepted purchase.
        backend.answer("phase3/hot/page/buy/theme", """{"success":1,"residueDiamondNum":15}""")
        val buy = openItem()
        confirmBuying(buy)
        val body = backend.requestsTo("phase3/hot/page/buy/theme").single().body
        assertTrue(body, body.contains("\"themeId\":\"7\"") && body.contains("\"waAcctId\":\"861001\""))
        assertEquals("购买成功，前往表端下载", buy.findViewById<TextView>(R.id.btn_buy).text.toString())
        // The remaining balance from the answer is stored as diamondNum.
        assertEquals(15, KVUtil.getInt("diamondNum"))
    }

    @Test
    fun aSearchIsKeptInTheHistoryAndShownNextTime() {
        backend.answer("watch/theme/icon/tag/search", """{"list":[{"classType":3,"classTypeName":"表盘","list":[
            {"themeId":7,"classType":3,"themeName":"Rocket","coverUrl":"/c.png","diamondNum":5,"display":1}]}]}""")
        val search = Starts.launch(SearchActivity::class.java)
        val input = search.findViewById<EditText>(R.id.input_edt)
        input.setText("rocket")
        // Enter on the input starts the search, which must send the typed text unchanged as
        // themeName.
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        Starts.idle(500)
        assertEquals("rocket", backend.requestsTo("watch/theme/icon/tag/search").single().query["themeName"])
        // The first screen is finished and a new one launched, so the history must outlive the
        // screen that recorded it.
        search.finish()
        val again = Starts.launch(SearchActivity::class.java)
        Starts.idle(500)
        val words = again.findViewById<android.view.ViewGroup>(R.id.search_history_xfl)
        assertEquals("rocket", (words.getChildAt(0) as TextView).text.toString())
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.searchHistoryView).visibility)
    }

    @Test
    fun aGroupsMoreLinkListsItsItems() {
        // diamondNum 0 with display 4: the row must show the free label rather than a price.
        backend.answer("watch/theme/icon/tag/list/by/group/type/v2", """{"infoList":[{"themeId":9,"classType":3,"themeName":"Comet","coverUrl":"/m.png","diamondNum":0,"display":4}]}""")
        storeRow().findViewById<View>(R.id.ll_title_more).performClick()
        Starts.idle()
        val more = Starts.follow()
        Starts.idle(500)
        // The more link requests the group's own groupType, new, from setUp.
        assertEquals("new", backend.requestsTo("watch/theme/icon/tag/list/by/group/type/v2").last().query["groupType"])
        val item = more.findViewById<RecyclerView>(R.id.rl_theme).row(0)
        assertEquals("Comet", item.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("免费", item.findViewById<TextView>(R.id.tv_free).text.toString())
    }

    @Test
    fun anAppFoundBySearchOpensItsDetailsWithItsSize() {
        backend.answer("watch/theme/icon/tag/search", """{"list":[{"classType":4,"classTypeName":"应用","list":[
            {"themeId":11,"classType":4,"themeName":"Maths","coverUrl":"/a.png","diamondNum":0,"display":4,"downloadCount":"120","fileSize":1572864}]}]}""")
            .answer("watch/theme/icon/tag/detail", """{"themeId":11,"classType":4,"themeName":"Maths","coverUrl":"/a.png","downloadCount":"120","fileSize":1572864}""")
        val search = Starts.launch(SearchActivity::class.java)
        search.findViewById<EditText>(R.id.input_edt).apply { setText("maths") }
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        Starts.idle(500)
        // The results are listed in SearchResultFragment, picked out of the activity's fragments.
        val results = search.supportFragmentManager.fragments.first { it is com.pelletra.watch_dial.fragment.SearchResultFragment }
        results.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        val detail = Starts.follow()
        Starts.idle(500)
        // Tapping a result requests that item's detail by its themeId.
        assertEquals("11", backend.requestsTo("watch/theme/icon/tag/detail").single().query["themeId"])
        // 1572864 bytes is 1.5 × 1024 × 1024, shown to two decimals as 1.50MB after the download
        // count of 120.
        assertEquals("120次下载  1.50MB", detail.findViewById<TextView>(R.id.tv_download_num).text.toString())
    }
}
