/*
 * Drives the watch-binding screens under Robolectric against a scripted backend, and checks both
 * what each screen sent and which screen it led to. Each test first scripts an answer with
 * backend.answer for every path it will hit. It then acts on views, calls Starts.idle() so pending
 * work runs, and reads the recorded requests with requestsTo. setUp gives every test its backend
 * and a logged-in returning user before any screen starts. The check helper scripts the
 * manual-check answer, whose ifFirst value selects the relation screen's branch, and bindByImei
 * fills in and submits the binding form.
 */
package com.pelletra.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import com.pelletra.home.ui.activity.BabyDetailsActivity
import com.pelletra.home.ui.activity.BabyRelationActivity
import com.pelletra.home.ui.activity.BindMessageActivity
import com.pelletra.home.ui.activity.BindingActivity
import com.pelletra.home.ui.activity.ScanActivity
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Backend
import com.pelletra.baselib.R as BaseR
import java.io.ByteArrayOutputStream

/** Binding a watch: by IMEI and code, by scanning its QR code, and the admin's approval of a bind request. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BindingTest {
    /**
     * Assigned in setUp before each test; an answer must be scripted before the screen that calls
     * its path does its work.
     */
    private lateinit var backend: Backend

    /**
     * Runs before every test, so each test reads requests only from the backend assigned here and
     * starts as a logged-in user.
     */
    @Before
    fun setUp() {
        backend = Starts.backend()
        Starts.returningUser(loggedIn = true)
    }

    /**
     * Scripts a successful manual-check answer. ifFirst is 1 for a first binder and 2 for a watch
     * that already has an admin. waAcctId defaults to 861001, the id the later asserts expect.
     */
    private fun check(ifFirst: Int, waAcctId: String = "861001") =
        backend.answer("watch/setting/manual/check", """{"result":true,"msg":"","ifFirst":$ifFirst,"waAcctId":"$waAcctId","unlockCode":""}""")

    /**
     * Parses the JSON body of the one request sent to path. single() fails the test if the path
     * was called zero times or more than once, so every use also asserts exactly one call.
     */
    private fun body(path: String) = JSON.parseObject(backend.requestsTo(path).single().body)

    /**
     * Types the IMEI and code, presses next and lets the resulting work run; the screen is
     * returned for callers that want to inspect it.
     */
    private fun bindByImei(imei: String, code: String): BindingActivity {
        val binding = Starts.launch(BindingActivity::class.java)
        binding.findViewById<EditText>(R.id.et_watch_imei).setText(imei)
        binding.findViewById<EditText>(R.id.et_watch_code).setText(code)
        binding.findViewById<View>(R.id.btn_home_next).performClick()
        Starts.idle()
        return binding
    }

    @Test
    fun bindingByImeiAndCodeChecksThemThenGoesOnToTheRelationAndTheBabyDetails() {
        check(ifFirst = 1)
        // The IMEI carries spaces on both sides, and the assertion below expects 861001 to be
        // sent, so the form must trim it before checking.
        bindByImei(" 861001 ", "4321")
        val sent = body("watch/setting/manual/check")
        assertEquals("861001", sent.getString("waAcctId"))
        assertEquals("4321", sent.getString("verificationCode"))

        val relation = Starts.follow() as BabyRelationActivity
        assertEquals("861001", relation.waAcctId)
        // Pressing next without choosing a relation leads on with 爸爸 as the relation and the
        // details screen in add mode.
        relation.findViewById<View>(R.id.btn_relation_next).performClick()
        val details = Starts.follow() as BabyDetailsActivity
        assertEquals("add", details.status)
        assertEquals("爸爸", details.relation)
        assertEquals("861001", details.findViewById<TextView>(R.id.tv_baby_imei).text.toString())

        details.findViewById<EditText>(R.id.tv_baby_name).setText("小明")
        // Sex and age are written straight into their TextViews rather than through any picker;
        // saving reads the text shown.
        details.findViewById<TextView>(R.id.tv_baby_sex).text = "男"
        details.findViewById<TextView>(R.id.tv_baby_age).text = "8"
        // Scripted just before saving, because the save sends the bind request.
        backend.answer("watch/setting/edit/bind/v4", "{}")
        details.findViewById<View>(R.id.btn_baby_save).performClick()
        Starts.idle()
        val bind = body("watch/setting/edit/bind/v4")
        assertEquals("861001", bind.getString("waAcctId"))
        assertEquals("小明", bind.getString("username"))
        assertEquals("爸爸", bind.getString("guardianRemark"))
        // Read after idle, so the bind answer has been handled before the test checks that
        // MainActivity was started.
        assertEquals(MainActivity::class.java.name, Starts.nextStarted()!!.component!!.className)
    }

    @Test
    fun aWatchThatAlreadyHasAnAdminSendsABindRequestToTheAdminInstead() {
        // ifFirst 2 selects the branch for a watch that already has an admin. The admin's details
        // come from the watch/setting/admin answer, and its appUserId 20002 must come back as
        // adminUserId.
        check(ifFirst = 2)
        backend.answer("watch/setting/admin", """{"appUserId":"20002","remark":"妈妈","tel":"139****0000","nickname":"管理员","ifAdmin":1,"avatar":""}""")
        bindByImei("861001", "4321")
        val relation = Starts.follow() as BabyRelationActivity
        assertEquals(2, relation.ifFirst)
        relation.findViewById<View>(R.id.btn_relation_next).performClick()
        // In this branch, pressing next opens a dialog for a postscript instead of leading to the
        // details screen.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(com.pelletra.baselib.R.id.et_relation_text).setText("我是爸爸")
        dialog.findViewById<View>(com.pelletra.baselib.R.id.btn_relation_sure).performClick()
        Starts.idle()
        val request = body("apply/guardian/send/bind/broadcast/with/check")
        assertEquals("861001", request.getString("waAcctId"))
        assertEquals("20002", request.getString("adminUserId"))
        assertEquals("爸爸", request.getString("relation"))
        assertEquals("我是爸爸", request.getString("postscript"))
        // Only the request to the admin goes out in this branch; no bind request is sent.
        assertTrue(backend.requestsTo("watch/setting/edit/bind/v4").isEmpty())
    }

    @Test
    fun aQrImageOfABindingCodeChosenFromTheAlbumGoesOnToTheRelation() {
        // A scanned binding code is checked through this path, not through the manual check used
        // for typed IMEIs.
        backend.answer("new/watch/category/check/with/guardian", """{"result":true,"msg":"","ifFirst":1,"waAcctId":"861002","unlockCode":""}""")
        // Builds a real QR bitmap whose URL carries infoId 861002 and code 9876, the values the
        // request must contain.
        val qr = ScanUtil.buildBitmap("http://qr.example/app/h5/guide.html?infoId=861002&code=9876",
            HmsScan.QRCODE_SCAN_TYPE, 400, 400, HmsBuildBitmapOption.Creator().create())
        // Round-trips the image through PNG bytes, so the scanner receives a decoded image like
        // one read from a file.
        val album = ByteArrayOutputStream().also { qr.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // pageId 2 from the intent must reach the request body as the string "2".
        Starts.launch(ScanActivity::class.java, Intent().putExtra("pageId", 2))
        RemoteView.aimAt(BitmapFactory.decodeByteArray(album, 0, album.size))
        Starts.idle()
        val sent = body("new/watch/category/check/with/guardian")
        assertEquals("861002", sent.getString("infoId"))
        assertEquals("9876", sent.getString("code"))
        assertEquals("2", sent.getString("pageId"))
        val relation = Starts.follow() as BabyRelationActivity
        assertEquals("861002", relation.waAcctId)
    }

    @Test
    fun anEmptyImeiIsRefusedBeforeAnyRequest() {
        // An IMEI made only of spaces counts as empty: a toast appears, no check request goes out
        // and no screen is started.
        bindByImei("   ", "4321")
        assertEquals("请输入手表IMEI号", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requestsTo("watch/setting/manual/check").isEmpty())
        assertEquals(null, Starts.nextStarted())
    }

    @Test
    fun approvingABindRequestAgreesAndMarksItApproved() {
        backend.answer("apply/guardian/list", """{"list":[{"waAcctId":"861001","username":"奶奶","avatar":"","postscript":"我是奶奶","applyUserId":"30003","processingResult":1}]}""")
        backend.answer("apply/guardian/handle/v2", "{}")
        val screen = Starts.launch(BindMessageActivity::class.java, Intent().putExtra("waAcctId", "861001"))
        // The list is requested with the intent's waAcctId as a query parameter.
        assertEquals("861001", backend.requestsTo("apply/guardian/list").single().query["waAcctId"])
        val rows = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rl_bindMessage)
        // Presses the first row's button, then confirms in the prompt dialog that opens.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_operate).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_prompt_determine).performClick()
        Starts.idle()
        val sent = body("apply/guardian/handle/v2")
        // Confirming sends handleResult 1, and the same row's button must then read 已通过.
        assertEquals(1, sent.getIntValue("handleResult"))
        val button = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.btn_operate)
        assertEquals("已通过", button.text.toString())
    }

    @Test
    fun anUnlockQrCodeSendsItsCodeAndTheHomeTabShowsTheWatchsUnlockCode() {
        // The bound-watch entry and the home page's watch summary both use waAcctId 861001.
        val watch = """{"name":"小明","avatar":"","waAcctId":"861001","popUp":0,"watchModel":1,"watchModelName":"","showUpgradeTip":0,"watchSystem":2,"audioVideoPlatform":1}"""
        val basis = """{"waAcctId":861001,"username":"小明","avatar":"","watchShape":1,"status":1,"watchTel":"","electricity":80,"step":0,"watchSystem":2,"audioVideoPlatform":1}"""
        backend.answer("x1/home/page/upgrade", """{"watchUserBasis":$basis,"locations":[],"watchUserInfoBinds":[$watch]}""")
            .answer("watch/password/unlock", """{"result":true,"msg":"","ifFirst":0,"waAcctId":"861001","unlockCode":"5678"}""")
        // The home screen is loaded first, and idle(1000) lets its work run before the scan
        // starts.
        Starts.launch(MainActivity::class.java)
        Starts.idle(1000)
        Starts.launch(ScanActivity::class.java)
        // The unlockCode 5678 in the URL must arrive as the code field of the unlock request.
        RemoteView.aimAt(ScanUtil.buildBitmap("http://qr.example/unlock?unlockCode=5678&infoId=861001",
            HmsScan.QRCODE_SCAN_TYPE, 400, 400, HmsBuildBitmapOption.Creator().create()))
        Starts.idle()
        assertEquals("5678", body("watch/password/unlock").getString("code"))
        val dialog = ShadowDialog.getLatestDialog()
        // The four content TextViews of the dialog, joined in order, must read 5678.
        val shown = listOf(BaseR.id.tv_content, BaseR.id.tv_content_one, BaseR.id.tv_content_two, BaseR.id.tv_content_three)
            .joinToString("") { dialog.findViewById<TextView>(it).text }
        assertEquals("5678", shown)
    }
}
