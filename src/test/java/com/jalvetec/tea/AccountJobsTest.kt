/*
 * Robolectric tests that drive the account screens by typing and tapping against the test server,
 * then check toasts, started activities, AccountManager values and server records. They cover the
 * agreement gate, SMS registration, SMS and password login, WeChat login and binding, password
 * reset and change, logout, account cancellation, the forced update popup and the return to login
 * after the token becomes invalid. The helpers at the top wrap view lookup, typing and tapping;
 * each tap performs the click and then calls waitUntil with a condition that is always true.
 */
package com.jalvetec.tea

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.ui.home.MainActivity
import com.jalvetec.tea.ui.login.ChangeActivity
import com.jalvetec.tea.ui.login.LoginActivity
import com.jalvetec.tea.ui.mine.AccountActivity
import com.jalvetec.tea.ui.mine.CommonActivity
import com.jalvetec.tea.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountJobsTest : TeaTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun str(id: Int) = app.getString(id)
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) { findViewById<View>(id).performClick(); waitUntil { true } }
    /**
     * A view that is missing and a view that is not shown both give false through the null-safe
     * comparison.
     */
    private fun Activity.shows(id: Int) = findViewById<View>(id)?.isShown == true
    /**
     * Peeking leaves the started activity in the queue, so a later next or nextStartedActivity
     * still finds it.
     */
    private fun started() = shadowOf(app).peekNextStartedActivity() != null

    /** The login page with the agreement already accepted once and its box ticked. */
    private fun agreedLogin(): LoginActivity {
        // The first-launch flag is cleared before the activity is built, unlike
        // agreementPopupLinkAndGate, which starts from a fresh install.
        AccountManager.saveIsFirst(false)
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { it.tap(R.id.tv_login_agreement) }
    }

    /** Taps the send-code button, waits for the SMS the server sends and types its code. */
    private fun Activity.smsCode(mobile: String, codeButton: Int, codeField: Int) {
        tap(codeButton)
        // The wait needs both the server's SMS record and the button's countdown label before the
        // code is typed.
        waitUntil { server.lastSmsCode(mobile) != null && findViewById<TextView>(codeButton).text.startsWith("Resend in") }
        type(codeField, server.lastSmsCode(mobile))
    }

    @Test
    fun agreementPopupLinkAndGate() {
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions on this thread are collected rather than ending the test, and the
        // list must be empty at the end.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A fresh start shows the agreement dialog, and its WebView content must mention the
        // privacy policy.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(shadowOf(popup.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data.contains("Privacy policy"))
        popup.findViewById<View>(R.id.tv_common_confirm).performClick()
        // Confirming must both close the popup and clear the first-launch flag.
        assertFalse(popup.isShowing || AccountManager.getIsFirst())
        assertTrue(a.findViewById<CheckBox>(R.id.tv_login_agreement).isChecked)
        // A second LoginActivity is set up and destroyed; any uncaught exception it causes lands
        // in crashes.
        Robolectric.buildActivity(LoginActivity::class.java).setup().destroy()

        // This tap unticks the box, so each login action below must be refused with the
        // agree-first toast.
        a.tap(R.id.tv_login_agreement)
        for (id in listOf(R.id.tv_login_put, R.id.tv_login_code, R.id.tv_login_wx)) {
            ShadowToast.reset()
            a.tap(id)
            assertEquals(str(R.string.login_agree_info), toast())
        }
        a.tap(R.id.tv_login_register)
        // The register view's submit and send-code buttons are refused in the same way while its
        // box is unticked.
        for (id in listOf(R.id.tv_register_put, R.id.tv_register_code)) {
            ShadowToast.reset()
            a.tap(id)
            assertEquals(str(R.string.login_agree_info), toast())
        }
        // The register agreement link opens CommonActivity with the terms text.
        a.tap(R.id.tv_register_agree)
        waitUntil { started() }
        val common = next(CommonActivity::class.java)
        val shown = texts(common.window.decorView).joinToString()
        assertTrue(shown, shown.contains("User agreement and privacy policy") && shown.contains("By using this app you accept these terms."))
        // Its button must finish the page and leave both the register and login boxes ticked.
        common.tap(R.id.tv_common_put)
        assertTrue(common.isFinishing)
        assertTrue(a.findViewById<CheckBox>(R.id.tv_register_agreement).isChecked && a.findViewById<CheckBox>(R.id.tv_login_agreement).isChecked)

        // back on the login page (the register page's view gone), the agreement is accepted from its link
        a.onBackPressed()
        // The login box is unticked first, so the later check shows that the login page's own
        // agreement link ticks it again.
        a.tap(R.id.tv_login_agreement)
        a.tap(R.id.tv_login_agree)
        waitUntil { started() }
        next(CommonActivity::class.java).tap(R.id.tv_common_put)
        assertTrue(a.findViewById<CheckBox>(R.id.tv_login_agreement).isChecked)
        // The handler is removed before the assertion, so a failure does not leave it installed
        // for later tests.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun registerWithSmsCodeThenBackToLogin() {
        val mobile = "13700009002"
        val a = agreedLogin()
        a.tap(R.id.tv_login_register)
        a.tap(R.id.tv_register_agreement)
        // Each submit must toast the first check that still fails, and the paired action then
        // fixes it: nickname, password, repeat, mismatch, empty phone, then 2345 and a 10-digit
        // number both failing the format check, and finally the missing code.
        val steps = listOf<Pair<Int, () -> Unit>>(
            R.string.login_nick_hint to { a.type(R.id.et_register_nick, "Ann") },
            R.string.register_pw to { a.type(R.id.et_register_password, "secret1") },
            R.string.register_pw_again to { a.type(R.id.et_register_pw_again, "secret2") },
            R.string.pw_again_error to { a.type(R.id.et_register_pw_again, "secret1") },
            R.string.login_phone_hint to { a.type(R.id.et_register_phone, "2345") },
            R.string.phone_sure_hint to { a.type(R.id.et_register_phone, "1370000900") },
            R.string.phone_sure_hint to { a.type(R.id.et_register_phone, mobile) },
            R.string.login_code_hint to { })
        for ((message, fix) in steps) {
            a.tap(R.id.tv_register_put)
            assertEquals(str(message), toast())
            fix()
        }
        a.smsCode(mobile, R.id.tv_register_code, R.id.et_register_code)
        a.tap(R.id.tv_register_put)
        // With a valid code, registering returns to the login view in the same activity, and the
        // server keeps the nickname.
        waitUntil { a.shows(R.id.tv_login_put) }
        assertFalse(a.shows(R.id.tv_register_put))
        assertEquals("Ann", server.user(mobile)!!["nickname"])
    }

    @Test
    fun loginWithSmsCode() {
        val mobile = "13700009003"
        server.addUser(mobile, "secret123", "Bob")
        val a = agreedLogin()
        // A 10-digit number and an 11-digit number starting with 2 must both be refused by the
        // login button and by the send-code button.
        for (bad in listOf("1370000900", "23700009003")) {
            a.type(R.id.et_login_phone, bad)
            for (id in listOf(R.id.tv_login_put, R.id.tv_login_code)) {
                ShadowToast.reset()
                a.tap(id)
                assertEquals(bad, str(R.string.phone_sure_hint), toast())
            }
        }
        a.type(R.id.et_login_phone, mobile)
        a.tap(R.id.tv_login_put)
        // A valid phone with no code is refused with the code hint.
        assertEquals(str(R.string.login_code_hint), toast())
        a.smsCode(mobile, R.id.tv_login_code, R.id.et_login_code)
        a.tap(R.id.tv_login_put)
        waitUntil { a.isFinishing }
        // Logging in finishes the login page and starts MainActivity; the stored token must be one
        // the server issued.
        next(MainActivity::class.java)
        assertEquals("Bob", AccountManager.getNickName())
        assertTrue(server.tokens.containsKey(AccountManager.getToken()))
    }

    @Test
    fun loginWithPassword() {
        val mobile = "13700009004"
        server.addUser(mobile, "secret123", "Cat")
        val a = agreedLogin()
        // The type toggle switches to password mode, showing the password field and forget link
        // and hiding the code field.
        a.tap(R.id.tv_login_type)
        assertTrue(a.shows(R.id.et_login_password) && a.shows(R.id.tv_login_forget) && !a.shows(R.id.et_login_code))
        a.type(R.id.et_login_account, mobile)
        a.tap(R.id.tv_login_put)
        assertEquals(str(R.string.register_pw), toast())
        a.type(R.id.et_login_password, "wrong12")
        a.tap(R.id.tv_login_put)
        // A wrong password must end in this toast.
        waitUntil { toast() == "Wrong account or password" }
        a.type(R.id.et_login_password, "secret123")
        // The eye toggle switches the password field to plain text.
        a.tap(R.id.img_login_password)
        assertTrue(a.findViewById<EditText>(R.id.et_login_password).transformationMethod is HideReturnsTransformationMethod)
        a.tap(R.id.tv_login_put)
        waitUntil { a.isFinishing }
        next(MainActivity::class.java)
        assertTrue(server.tokens.containsKey(AccountManager.getToken()))
    }

    /** WeChat hands WXEntryActivity its SendAuth answer, as its app does after the user's choice. */
    private fun weChatAnswers(err: Int, code: String) {
        // The answer carries state auth and the given code in the same bundle form the SDK uses.
        val resp = SendAuth.Resp().apply { errCode = err; state = "auth"; this.code = code }
        val extras = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // Sending it starts an activity for this package, which is taken from the started queue
        // and set up as WXEntryActivity.
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; bundle = extras; content = "weixin://sendresp" })
        val wx = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(wx.isFinishing)
    }

    @Test
    fun weChatLoginThenBindPhone() {
        val mobile = "13700009005"
        val a = agreedLogin()
        a.tap(R.id.tv_login_wx)
        // Without WeChat installed the button only toasts, so the answer is injected directly.
        assertEquals(str(R.string.wechat_not_install), toast())
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx5")
        // An OK answer for a new user opens the bind view, and binding by SMS logs in as the
        // phone's user.
        waitUntil { a.shows(R.id.tv_bind_put) }
        a.type(R.id.et_bind_phone, mobile)
        a.smsCode(mobile, R.id.tv_bind_code, R.id.et_bind_code)
        a.tap(R.id.tv_bind_put)
        waitUntil { a.isFinishing }
        next(MainActivity::class.java)
        // The bound record must carry openid wx-wx5 for code wx5, and the stored user id must
        // match it.
        assertEquals("wx-wx5", server.user(mobile)!!["wechat_openid"])
        assertEquals(server.user(mobile)!!["id"].toString(), AccountManager.getUserId())
    }

    @Test
    fun weChatAnswersOtherThan7001StayOnLogin() {
        val a = agreedLogin()
        // A cancel answer shows the cancel toast.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "")
        assertEquals(str(R.string.third_login_cancel), toast())
        // An OK answer with an empty code must end in the authorisation-failed toast, keep the
        // login view and start no activity.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "")
        waitUntil { toast() == "WeChat authorisation failed" }
        assertTrue(a.shows(R.id.tv_login_put))
        assertFalse(started())
    }

    /** The forget page, then the change page: SMS code, then the new password twice. */
    private fun LoginActivity.resetPassword(mobile: String, password: String) {
        // The caller must already be on the forget view.
        type(R.id.et_forget_phone, mobile)
        smsCode(mobile, R.id.tv_forget_code, R.id.et_forget_code)
        tap(R.id.tv_forget_put)
        waitUntil { shows(R.id.tv_change_put) }
        tap(R.id.tv_change_put)
        // The change view refuses an empty password before it accepts the new one typed twice.
        assertEquals(str(R.string.register_pw), toast())
        type(R.id.et_change_password, password)
        type(R.id.et_change_pw_again, password)
        tap(R.id.tv_change_put)
        waitUntil { toast() == "Password changed" }
    }

    @Test
    fun forgotPasswordFromLoginAndFromChangeScreen() {
        val mobile = "13700009006"
        server.addUser(mobile, "secret123", "Dan")
        val a = agreedLogin()
        // The forget link appears only in password mode, so the type toggle comes first.
        a.tap(R.id.tv_login_type)
        a.tap(R.id.tv_login_forget)
        val before = server.user(mobile)!!["password"]
        // A 10-digit phone is refused even with a code typed.
        a.type(R.id.et_forget_phone, "1370000900")
        a.type(R.id.et_forget_code, "1234")
        ShadowToast.reset()
        a.tap(R.id.tv_forget_put)
        assertEquals(str(R.string.phone_sure_hint), toast())
        a.resetPassword(mobile, "newpass1")
        waitUntil { a.shows(R.id.tv_login_put) }
        val after = server.user(mobile)!!["password"]
        assertNotEquals(before, after)

        // Second path: the forget link on ChangeActivity opens a LoginActivity already on the
        // forget view, which finishes once the reset is done.
        loggedIn(mobile)
        val change = Robolectric.buildActivity(ChangeActivity::class.java).setup().get()
        change.tap(R.id.tv_change_forget)
        val b = next(LoginActivity::class.java)
        assertTrue(b.shows(R.id.tv_forget_put))
        b.resetPassword(mobile, "newpass2")
        waitUntil { b.isFinishing }
        assertNotEquals(after, server.user(mobile)!!["password"])
    }

    @Test
    fun changePasswordWithTheOldOne() {
        val mobile = "13700009007"
        loggedIn(mobile)
        val before = server.user(mobile)!!["password"]
        val c = Robolectric.buildActivity(ChangeActivity::class.java).setup().get()
        // An empty submit first asks for the old password.
        c.tap(R.id.tv_change_sure)
        assertEquals(str(R.string.register_old_pw), toast())
        c.type(R.id.et_change_old_pw, "wrong12")
        c.type(R.id.et_change_new, "newpass1")
        c.type(R.id.et_change_new_again, "newpass1")
        c.tap(R.id.tv_change_sure)
        // A wrong old password toasts and keeps the page open; correcting only that field and
        // resubmitting succeeds.
        waitUntil { toast() == "The old password is wrong" }
        assertFalse(c.isFinishing)
        c.type(R.id.et_change_old_pw, "secret123")
        c.tap(R.id.tv_change_sure)
        waitUntil { c.isFinishing }
        assertEquals("Password changed", toast())
        assertNotEquals(before, server.user(mobile)!!["password"])
    }

    @Test
    fun logOut() {
        val token = loggedIn("13700009008")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        // Logging out must also finish MainActivity, remove the token on the server, store an
        // empty token and open login.
        account.tap(R.id.tv_account_logout)
        waitUntil { account.isFinishing }
        assertTrue(main.isFinishing)
        assertFalse(server.tokens.containsKey(token))
        assertEquals("", AccountManager.getToken())
        next(LoginActivity::class.java)
    }

    @Test
    fun cancelAccount() {
        val mobile = "13700009009"
        loggedIn(mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { true }
        // The fifth tab holds the cancel button; confirming its dialog must delete the server user
        // and clear the token.
        main.findViewById<TabLayout>(R.id.tabHome).getTabAt(4)!!.view.performClick()
        main.tap(R.id.tv_cancel)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSure).performClick()
        waitUntil { main.isFinishing }
        assertEquals(null, server.user(mobile))
        assertEquals("", AccountManager.getToken())
        next(LoginActivity::class.java)
    }

    @Test
    fun updateCheckShowsANewerVersion() {
        loggedIn("13700009010")
        // An enforced version 99 entry, removed again in finally so later tests do not see it.
        val newer = mutableMapOf<String, Any>("type" to 1L, "version_code" to 99L, "content" to "Faster brewing", "enforce" to 1L,
            "download_url" to server.url() + "files/app/tea-2.0.apk")
        server.table("versions").add(newer)
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val popup = ShadowDialog.getLatestDialog()
            assertTrue(texts(popup.window!!.decorView).contains("Faster brewing"))
            // An enforced update popup cannot be cancelled and hides its cancel button; confirming
            // opens the download URL with ACTION_VIEW.
            assertFalse(shadowOf(popup).isCancelable)
            assertEquals(View.GONE, popup.findViewById<View>(R.id.tv_common_cancel).visibility)
            popup.findViewById<View>(R.id.tv_common_confirm).performClick()
            val view = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to newer["download_url"], view.action to view.dataString)
        } finally {
            server.table("versions").remove(newer)
        }
    }

    @Test
    fun tokenInvalidGoesBackToLogin() {
        val token = loggedIn("13700009011")
        // With the token removed on the server, opening AccountActivity must finish it, show the
        // log-in-again toast and start LoginActivity.
        server.tokens.remove(token)
        val account = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        waitUntil { account.isFinishing }
        assertEquals("Please log in again", toast())
        next(LoginActivity::class.java)
    }
}
