/*
 * Opens the invitation screen for group g8 with the invite endpoint answered, taps share and picks
 * QQ in the popup sheet. It waits until the share SDK has recorded a share and a toast has
 * appeared, then checks that the shared image is a Bitmap as wide as the screen.
 */
package com.pelletra.baselib.ui.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.pelletra.baselib.R
import com.pelletra.brtconversation.ui.activity.InviteGroupQrcodeActivity
import com.pelletra.watch.Starts
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The share sheet: a family group's invitation card shared to QQ through the share SDK. */
@RunWith(RobolectricTestRunner::class)
class SharePopupWindowTest {
    @Test
    fun theShareSheetSendsAPictureOfTheInvitationCardToThePickedApp() {
        Starts.backend().answer("xm/im/chat/group/invite/members/to/group", """{"groupName":"Family","waAcctId":"W8","code":"C8"}""")
        Starts.returningUser(loggedIn = true)
        val app = RuntimeEnvironment.getApplication()
        val invite = Starts.launch(InviteGroupQrcodeActivity::class.java,
            Intent(app, InviteGroupQrcodeActivity::class.java).putExtra("groupId", "g8"))
        // ShareAction.shared is kept across tests, so it is cleared before single() counts this
        // share.
        ShareAction.shared.clear()

        // The share button comes from the conversation module's R, while the sheet's QQ row is in
        // baselib's R.
        invite.findViewById<View>(com.pelletra.brtconversation.R.id.btn_share).performClick()
        val sheet = shadowOf(app).latestPopupWindow
        assertTrue(sheet.isShowing)
        sheet.contentView.findViewById<View>(R.id.ll_qq).performClick()
        // Picking a target closes the sheet right away, before any idle.
        assertTrue(!sheet.isShowing)
        // Polls for up to 10 s, sleeping 50 ms and draining the main looper each round, until both
        // a share and a toast exist; a timeout falls through to the asserts.
        val until = System.currentTimeMillis() + 10_000
        while ((ShareAction.shared.isEmpty() || ShadowToast.getTextOfLatestToast() == null) && System.currentTimeMillis() < until) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val shared = ShareAction.shared.single()
        assertEquals(SHARE_MEDIA.QQ, shared.platform)
        val card = (shared.media as UMImage).source as Bitmap
        // A width equal to displayMetrics.widthPixels shows that the card is rendered at the full
        // screen width.
        assertEquals(invite.resources.displayMetrics.widthPixels, card.width)
        // no share service here: the user is told it failed
        assertTrue(ShadowToast.getTextOfLatestToast().contains("分享失败"))
    }
}
