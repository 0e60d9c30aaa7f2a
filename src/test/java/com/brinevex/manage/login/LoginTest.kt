/*
 * Drives LoginActivity under Robolectric against a local stub API server, covering password login,
 * SMS-code login including the migration retry, and password reset. Each test starts the server
 * and resets AppConfig, launches screens through Screens, fills fields by view id and clicks. It
 * then polls, usually moving the main looper's clock on, for a tip dialog, toast, started activity
 * or recorded request path. Assertions read both sides: AppConfig (token, user id, mobile) and the
 * server's state (recorded paths, stored passwords, issued SMS codes). The helpers all go through
 * the lateinit login field, so openLogin or a direct launch must run before shown is called.
 */
package com.brinevex.manage.login

import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinevex.manage.R
import com.brinevex.manage.Screens
import com.brinevex.manage.advance
import com.brinevex.manage.freshAppConfig
import com.brinevex.manage.start.noneStarted
import com.brinevex.manage.start.startedActivity
import com.brinevex.manage.start.waitAdvancing
import com.brinevex.manage.shownDialog
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.texts
import com.brinevex.manage.ui.login.LoginActivity
import com.brinevex.manage.ui.login.fragment.LoginFragment
import com.brinevex.manage.ui.login.fragment.ReceiveCaptchaFragment
import com.brinevex.manage.ui.login.fragment.ResetPasswordFragment
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.ui.splash.SplashActivity
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.waitUntil
import com.brinevex.manage.widgets.SimpleTipDialog
import com.brinevex.manage.widgets.UserRemindDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 2-4: password login, SMS-code login (with the -2/-3 migration) and password reset. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets a freshly loaded
     * server state and an empty request log.
     */
    private val server = StubApiServer()
    private val screens = Screens()
    /**
     * Kept as a getter so each use reads Robolectric's current application rather than one
     * captured at construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by openLogin or by a direct launch; shown() reads it, so calling shown() before either
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var login: LoginActivity

    @Before
    fun setUp() {
        server.start()
        // The server is started first, so its base URL is already published as the
        // brinevex.api.base system property when AppConfig is reset.
        freshAppConfig()
    }

    @After
    fun tearDown() {
        screens.destroyAll()
        server.shutdown()
    }

    private fun openLogin(intent: Intent = Intent(app, LoginActivity::class.java)) {
        login = screens.launch(LoginActivity::class.java, intent)
        // Ticks the agreement box. Without it, login only shows the must_clear tip, as
        // passwordLoginNeedsAgreementAndReportsFailure checks.
        shown<LoginFragment>().view<View>(R.id.iv_select).performClick()
    }

    private inline fun <reified F : Fragment> shown(): View {
        // The current page is the last fragment attached to login_container, so after a navigation
        // the newest page wins. It is a lambda so every poll reads the fragment list again.
        val page = { login.supportFragmentManager.fragments.lastOrNull { it.id == R.id.login_container } }
        // Waits until the top page is an F (reified, so F's class is known at runtime).
        // requireView then throws if that page has no view yet.
        waitUntil(what = F::class.java.simpleName) { page() is F }
        return page()!!.requireView()
    }

    private fun <T : View> View.view(id: Int): T = findViewById(id)

    private fun View.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /**
     * Texts of every SimpleTipDialog shown so far in this test, in the order shown. Earlier tips
     * stay in the list, so a count includes them.
     */
    private fun tips() = ShadowDialog.getShownDialogs().filterIsInstance<SimpleTipDialog>()
        .map { it.findViewById<TextView>(R.id.tip_text).text.toString() }

    /**
     * Only the path part of each recorded request, relative to the server's /app/v1/ prefix, e.g.
     * "patriarchLogin/1" or "waitLogin/<token>".
     */
    private fun paths() = server.requests.map { it.first }

    /**
     * Waits for a MainActivity start and checks the saved token. It then launches MainActivity
     * from the captured intent and only afterwards waits for the "登录成功" tip.
     */
    private fun assertHome(token: String) {
        val home = startedActivity(MainActivity::class.java)
        assertEquals(token, AppConfig.token)
        screens.launch(MainActivity::class.java, home)
        waitAdvancing(what = "登录成功") { "登录成功" in tips() }
    }

    /**
     * Opens login with the agreement ticked, enters the mobile and taps get-code. It returns the
     * root view once ReceiveCaptchaFragment is on top.
     */
    private fun requestCode(mobile: String): View {
        openLogin()
        val page = shown<LoginFragment>()
        page.type(R.id.login_mobile, mobile)
        page.view<View>(R.id.login_get_capture_code).performClick()
        return shown<ReceiveCaptchaFragment>()
    }

    private fun passwordLogin(mobile: String, password: String) = shown<LoginFragment>().run {
        type(R.id.login_account, mobile)
        type(R.id.login_password, password)
        view<View>(R.id.login_login_btn).performClick()
    }

    /** Job 2 from the start: privacy "同意" -> login screen -> account mode -> password -> home. */
    @Test
    fun passwordLoginFromStart() {
        // Starts from the launcher intent, so SplashActivity runs as on a real launch before the
        // privacy dialog is answered.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        screens.launch(SplashActivity::class.java, launch)
        waitUntil(what = "privacy dialog") { shownDialog() is UserRemindDialog }
        shownDialog()!!.findViewById<View>(R.id.tv_agree).performClick()
        // The login screen is opened with the intent Splash started; startedActivity skips any
        // other activity starts in between.
        openLogin(startedActivity(LoginActivity::class.java))
        // Switches to account mode; the next line checks that the account/password group became
        // visible.
        shown<LoginFragment>().view<View>(R.id.login_with_account).performClick()
        assertEquals(View.VISIBLE, shown<LoginFragment>().view<View>(R.id.login_account_group).visibility)
        passwordLogin("13800000001", "abc123456")
        assertHome("token-parent-1001")
        assertEquals("u-1001", AppConfig.userid)
        assertEquals("13800000001", AppConfig.loginMobile)
    }

    /** A malformed mobile sends nothing; a wrong password shows the server's message and stays. */
    @Test
    fun badMobileAndWrongPasswordStayOnLogin() {
        openLogin()
        // Seven digits is rejected on the client, and the path check below confirms no login
        // request went out.
        passwordLogin("1380000", "abc123456")
        waitAdvancing(what = "toast") { ShadowToast.getTextOfLatestToast() == "手机号格式不正确" }
        assertTrue("patriarchLogin/1" !in paths())
        Thread.sleep(1100) // the login button ignores a second click within a second
        passwordLogin("13800000001", "wrong-password")
        // The tip text comes from the server's msg, which the stub sends for a password that
        // doesn't match the stored one.
        waitAdvancing(what = "wrong password tip") { "账号或密码错误" in tips() }
        assertTrue(noneStarted(MainActivity::class.java))
        // The token is still the empty string left by freshAppConfig, so nothing was saved.
        assertEquals("", AppConfig.token)
    }

    /** Password login asks for the agreement first, like the other ways in; a failed request says so. */
    @Test
    fun passwordLoginNeedsAgreementAndReportsFailure() {
        // Launched directly instead of through openLogin, so the agreement box stays unticked.
        login = screens.launch(LoginActivity::class.java, Intent(app, LoginActivity::class.java))
        passwordLogin("13800000001", "abc123456")
        waitAdvancing(what = "agreement tip") { app.getString(R.string.must_clear) in tips() }
        assertTrue("patriarchLogin/1" !in paths())
        shown<LoginFragment>().view<View>(R.id.iv_select).performClick()
        // From now on the server disconnects after reading this path's request, so the client sees
        // a network failure instead of an answer.
        server.dropped += "patriarchLogin/1"
        Thread.sleep(1100) // the login button ignores a second click within a second
        passwordLogin("13800000001", "abc123456")
        // Two tips: the earlier must_clear tip is still in the list, so the second one is the
        // failure tip.
        waitAdvancing(what = "failure tip") { tips().size == 2 }
        assertTrue(noneStarted(MainActivity::class.java))
    }

    /** Job 3: code requested -> code page with countdown -> six digits -> home. */
    @Test
    fun smsCodeLogin() {
        val page = requestCode("13800000001")
        assertEquals("已发送至 13800000001", page.view<TextView>(R.id.login_captcha_subtitle).text.toString())
        assertEquals("再次发送60s", page.view<TextView>(R.id.login_captcha_countdown_time).text.toString())
        // Uses the code the server actually issued for this mobile. No button is pressed; entering
        // the code is what starts the login.
        page.type(R.id.login_captcha_edit, server.state.smsCode("13800000001")!!)
        assertHome("token-parent-1001")
        assertEquals("13800000001", AppConfig.loginMobile)
    }

    /** The 60 s countdown ends in "重新发送", which asks for a new code and starts counting again. */
    @Test
    fun resendAfterCountdown() {
        val page = requestCode("13800000001")
        val resend = page.view<TextView>(R.id.login_captcha_countdown_time)
        advance(59_000)
        assertTrue(resend.text.startsWith("再次发送"))
        // Rebuilds the countdown's start from the 59 000 ms just advanced. If the text flips after
        // ten more 100 ms rounds, the elapsed time is exactly 60 000, which the next assertion
        // accepts.
        val countdownStart = SystemClock.uptimeMillis() - 59_000
        waitAdvancing(what = "resend allowed") { resend.text.toString() == "重新发送" }
        assertTrue(SystemClock.uptimeMillis() - countdownStart >= 60_000)
        resend.performClick()
        // Two getCaptchaCode requests: one from requestCode and one from the resend tap.
        waitAdvancing(what = "second code") { paths().count { it == "getCaptchaCode" } == 2 }
        // "59s" shows that the countdown restarted and has already moved on one second.
        waitAdvancing(what = "countdown again") { resend.text.toString() == "再次发送59s" }
    }

    /** A migrating user: -2 -> waitLogin answers -3 -> retried a second later -> home. */
    @Test
    fun smsCodeLoginWaitsForMigration() {
        val page = requestCode("13800000002")
        page.type(R.id.login_captcha_edit, server.state.smsCode("13800000002")!!)
        assertHome("token-migrate-1002")
        // Two waitLogin requests means one -3 "still migrating" answer, then the retried request
        // that returned the token.
        assertEquals(2, paths().count { it.startsWith("waitLogin/") })
    }

    /** The migration's login request fails: the code page says so instead of waiting. */
    @Test
    fun smsCodeMigrationRequestFails() {
        val page = requestCode("13800000002")
        page.type(R.id.login_captcha_edit, server.state.smsCode("13800000002")!!)
        // waitUntil does not move the looper clock, so the delayed retry cannot be sent before the
        // exact first waitLogin path is added to dropped.
        waitUntil(what = "first waitLogin") { paths().any { it.startsWith("waitLogin/") } }
        server.dropped += paths().first { it.startsWith("waitLogin/") }
        waitAdvancing(what = "migration failure tip") { "数据迁移失败，请重新登录" in tips() }
        assertEquals("", AppConfig.token)
    }

    /** A wrong code shows the server's message and does not sign in. */
    @Test
    fun wrongSmsCodeShowsMessage() {
        val page = requestCode("13800000001")
        // Picks a six-digit code that is guaranteed to differ from the issued one, whatever the
        // server generated.
        val wrong = if (server.state.smsCode("13800000001") == "000000") "111111" else "000000"
        page.type(R.id.login_captcha_edit, wrong)
        waitAdvancing(what = "wrong code tip") { "验证码错误" in tips() }
        assertTrue(noneStarted(MainActivity::class.java))
        assertEquals("", AppConfig.token)
    }

    /**
     * [code] maps the issued code to the one typed: identity for a valid reset, a different
     * six-digit value for a bad one.
     */
    private fun resetPassword(code: (String) -> String) {
        openLogin()
        shown<LoginFragment>().view<View>(R.id.login_reset_password).performClick()
        val page = shown<ResetPasswordFragment>()
        page.type(R.id.reset_password_mobile, "13800000001")
        page.view<View>(R.id.reset_password_get_captcha_btn).performClick()
        // The countdown text appears on the get-code button itself, which shows the code request
        // was accepted.
        waitAdvancing(what = "countdown") { "重新发送60s" in texts(page.view(R.id.reset_password_get_captcha_btn)) }
        page.type(R.id.reset_password_captcha_code, code(server.state.smsCode("13800000001")!!))
        page.type(R.id.reset_password_password, "newpass789")
        page.view<View>(R.id.reset_password_btn).performClick()
    }

    /** Job 4: reset page -> code (countdown on its button) -> new password -> signed in with it. */
    @Test
    fun passwordReset() {
        resetPassword { it }
        assertHome("token-parent-1001")
        // The server's stored password changed, so the later sign-in used the new one.
        assertEquals("newpass789", server.state.user("13800000001")!!.password)
    }

    /** A bad code shows the server's message, leaves the password as it was and signs nobody in. */
    @Test
    fun passwordResetWithBadCode() {
        resetPassword { if (it == "000000") "111111" else "000000" }
        // Waits for both the request and its tip, so the checks below run only after the server
        // has answered.
        waitAdvancing(what = "reset answer") { paths().contains("resetPsd") && "验证码错误" in tips() }
        // A failed reset must not be followed by an automatic password login.
        assertTrue("patriarchLogin/1" !in paths())
        // The seed password is unchanged because the code check failed before the stored password
        // was touched.
        assertEquals("abc123456", server.state.user("13800000001")!!.password)
        assertTrue(noneStarted(MainActivity::class.java))
        assertEquals("", AppConfig.token)
    }
}
