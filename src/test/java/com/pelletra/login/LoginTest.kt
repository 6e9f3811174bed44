/*
 * Walks the login module under Robolectric. The splash leads a signed-out user to the password
 * login, whose links open the SMS login, register and forgot-password screens. Password login, a
 * refused login and the phone checks run against canned answers, and the forgot-password flow
 * passes through three screens. Account deletion and the one-tap fallback are judged by the
 * intents they start and the values they leave in KVUtil. Only tests that need a stored user call
 * returningUser.
 */
package com.pelletra.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.MD5
import com.pelletra.login.ui.activity.CancellationActivity
import com.pelletra.login.ui.activity.LoginActivity
import com.pelletra.login.ui.activity.LoginCodeActivity
import com.pelletra.login.ui.activity.LoginPassWordActivity
import com.pelletra.login.ui.activity.LoginSingleActivity
import com.pelletra.login.ui.activity.RegisterActivity
import com.pelletra.login.ui.activity.ResetPasswordActivity
import com.pelletra.login.ui.activity.RetrieveActivity
import com.pelletra.watch.Starts
import com.pelletra.watch.ui.MainActivity
import com.pelletra.watch.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Backend

/** The ways in: password, SMS code, register, forgot password, one-tap; and the way out. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Replaced in setUp, so answers and recorded requests do not carry over between tests.
     */
    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = Starts.backend()
    }

    /**
     * The resource entry name is the assertion message, so a failure names the hidden view.
     * isShown is false if any parent is hidden.
     */
    private fun Activity.shown(vararg ids: Int) = ids.forEach {
        assertTrue(resources.getResourceEntryName(it), findViewById<View>(it).isShown)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The text field inside a PasswordEditText. */
    private fun Activity.typePassword(id: Int, text: String) =
        findViewById<View>(id).findViewById<EditText>(R.id.et_PassWord).setText(text)

    /**
     * Each click is followed by Starts.idle, so callers can read results without idling
     * themselves.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        Starts.idle()
    }

    /**
     * Fills in the phone and the password abc123 and ticks the agreement checkbox, leaving only
     * the login tap to the caller.
     */
    private fun passwordLogin(phone: String): LoginPassWordActivity =
        Starts.launch(LoginPassWordActivity::class.java).apply {
            type(R.id.et_phone, phone)
            typePassword(R.id.et_password, "abc123")
            findViewById<CheckBox>(R.id.checkbox).isChecked = true
        }

    @Test
    fun aSignedOutStartReachesThePasswordLoginAndFromItTheSmsLoginRegisterAndForgotPassword() {
        Starts.returningUser(loggedIn = false)
        Starts.launch(SplashActivity::class.java)
        // The splash is given 4000 ms before the started screen is followed.
        Starts.idle(4000)
        val login = Starts.follow() as LoginPassWordActivity
        login.shown(R.id.et_phone, R.id.et_password, R.id.tv_forget, R.id.btn_login, R.id.btn_login_register,
            R.id.checkbox, R.id.tv_user_agreement, R.id.tv_privacy_policy, R.id.btn_message, R.id.btn_wechat, R.id.btn_alipay)

        // All three links are tapped on the same login screen, and each started screen is followed
        // and checked in turn.
        login.click(R.id.btn_message)
        (Starts.follow() as LoginActivity).shown(R.id.et_login, R.id.et_message_code, R.id.btn_obtain,
            R.id.btn_message_login, R.id.checkbox, R.id.tv_user_agreement, R.id.tv_privacy_policy)
        login.click(R.id.btn_login_register)
        (Starts.follow() as RegisterActivity).shown(R.id.et_register_phone, R.id.et_register_code,
            R.id.btn_register_send, R.id.et_reg_password, R.id.btn_register, R.id.checkbox, R.id.tv_user_agreement)
        login.click(R.id.tv_forget)
        (Starts.follow() as RetrieveActivity).shown(R.id.et_retrieve, R.id.btn_next, R.id.tv_assist)
    }

    @Test
    fun aPasswordLoginStoresTheSessionAndOpensTheMainShell() {
        backend.answer("account/password/login", LOGIN)
        val login = passwordLogin("13800000000")
        login.click(R.id.btn_login)

        // The body is JSON with the phone as tel and the password hashed twice: first MD5 of
        // password plus phone, then MD5 of phone plus that digest. For phone P this gives MD5(P +
        // MD5("abc123" + P)).
        val sent = JSON.parseObject(backend.requestsTo("account/password/login").single().body)
        assertEquals("13800000000", sent.getString("tel"))
        assertEquals(MD5.getMD5("13800000000" + MD5.getMD5("abc123" + "13800000000")), sent.getString("password"))
        // The session from LOGIN is stored under token, userId and is_login; MainActivity starts
        // and the login screen finishes.
        assertEquals("token-9", KVUtil.getString("token"))
        assertEquals("20001", KVUtil.getString("userId"))
        assertTrue(KVUtil.getBoolean("is_login"))
        assertEquals(MainActivity::class.java.name, Starts.nextStarted()!!.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun aRefusedLoginShowsTheServersMessageAndStays() {
        // The server refuses with code 1 and a message. The message is toasted word for word, no
        // screen starts and is_login stays false.
        backend.fail("account/password/login", 1, "账号或密码错误")
        val login = passwordLogin("13800000000")
        login.click(R.id.btn_login)

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast())
        assertNull(Starts.nextStarted())
        assertFalse(login.isFinishing)
        assertFalse(KVUtil.getBoolean("is_login"))
    }

    @Test
    fun anEmptyOrMalformedPhoneIsRefusedBeforeAnyRequest() {
        // An empty phone gets the login_please_phone toast.
        val login = passwordLogin("")
        login.click(R.id.btn_login)
        assertEquals(login.getString(R.string.login_please_phone), ShadowToast.getTextOfLatestToast())

        // 600 ms pass before the second tap. A 7-digit number gets login_phone_err, and neither
        // tap reaches the login endpoint.
        Starts.idle(600)
        login.type(R.id.et_phone, "1380000")
        login.click(R.id.btn_login)
        assertEquals(login.getString(R.string.login_phone_err), ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requestsTo("account/password/login").isEmpty())
    }

    @Test
    fun forgotPasswordSendsTheCodeThenTheNewPasswordToTheResetEndpoint() {
        // The SMS request is made from the first screen and the reset from the third. The reset is
        // answered with the LOGIN body.
        backend.answer("account/sms/reset/password", "{}").answer("account/tel/password/reset", LOGIN)
        val retrieve = Starts.launch(RetrieveActivity::class.java)
        retrieve.type(R.id.et_retrieve, "13800000000")
        retrieve.click(R.id.btn_next)
        // The phone travels as a query parameter here, not in a JSON body.
        assertEquals("13800000000", backend.requestsTo("account/sms/reset/password").single().query["tel"])

        val code = Starts.follow() as LoginCodeActivity
        code.type(R.id.et_login_code, "654321")
        code.click(R.id.btn_login_next)
        val reset = Starts.follow() as ResetPasswordActivity
        reset.typePassword(R.id.et_new_pwd, "newpass1")
        reset.typePassword(R.id.et_confirm_pwd, "newpass1")
        reset.click(R.id.btn_complete)

        // The reset body combines the phone from the first screen, the code from the second, and
        // the new password hashed the same way as at login. The SMS login endpoint is never called
        // on this path.
        val sent = JSON.parseObject(backend.requestsTo("account/tel/password/reset").single().body)
        assertEquals("13800000000", sent.getString("tel"))
        assertEquals("654321", sent.getString("code"))
        assertEquals(MD5.getMD5("13800000000" + MD5.getMD5("newpass1" + "13800000000")), sent.getString("password"))
        assertTrue(backend.requestsTo("account/sms/login").isEmpty())
    }

    @Test
    fun deletingTheAccountLogsOutToThePasswordLoginWithTheStoredLoginCleared() {
        Starts.returningUser(loggedIn = true)
        backend.answer("account/delete", "{}")
        val screen = Starts.launch(CancellationActivity::class.java)
        // Deleting asks for confirmation in a dialog, and only its confirm button sends
        // account/delete.
        screen.click(R.id.tv_cancellation)
        ShadowDialog.getLatestDialog().findViewById<View>(com.pelletra.baselib.R.id.btn_prompt_determine).performClick()
        Starts.idle()

        assertEquals(1, backend.requestsTo("account/delete").size)
        val next = Starts.nextStarted()!!
        assertEquals(LoginPassWordActivity::class.java.name, next.component!!.className)
        // The password login starts with FLAG_ACTIVITY_CLEAR_TASK. token and userId then read back
        // empty and is_login false.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", KVUtil.getString("token"))
        assertEquals("", KVUtil.getString("userId"))
        assertFalse(KVUtil.getBoolean("is_login"))
    }

    @Test
    fun oneTapLoginFallsBackToTheSmsLoginWhereNumberAuthCantRun() {
        // Under Robolectric the one-tap check fails on start. The screen toasts the failure,
        // starts LoginActivity and finishes.
        val single = Starts.launch(LoginSingleActivity::class.java)
        assertEquals("一键登录失败", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, Starts.nextStarted()!!.component!!.className)
        assertTrue(single.isFinishing)
    }

    /**
     * Login answer shared by two tests. Its token and userId are the values the password test
     * expects to find in KVUtil.
     */
    private companion object {
        const val LOGIN = """{"userId":"20001","username":"Parent","token":"token-9","avatar":"","passwordStatus":1,
            "loginType":1,"tel":"13800000000","isBindTel":0}"""
    }
}
