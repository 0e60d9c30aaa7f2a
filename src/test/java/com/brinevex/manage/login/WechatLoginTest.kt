/*
 * Drives the WeChat sign-in of LoginActivity under Robolectric against a StubApiServer. Each test
 * clicks the WeChat button, then fakes WeChat's reply by launching WXEntryActivity with a SendAuth
 * response. It then checks what the app sent to the stub, what it stored in AppConfig, and which
 * screen, dialog or toast followed. The helpers build on each other: wechatLogin installs a fake
 * WeChat package and answers with a code, bindDialog goes on to the phone-binding dialog and asks
 * for an SMS code, and startedCounter and bind finish that dialog. setUp and tearDown reset the
 * static state that the WeChat SDK wrapper and TimeCounterService keep across tests.
 */
package com.brinevex.manage.login

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brinevex.manage.R
import com.brinevex.manage.Screens
import com.brinevex.manage.advance
import com.brinevex.manage.freshAppConfig
import com.brinevex.manage.start.noneStarted
import com.brinevex.manage.start.startedActivity
import com.brinevex.manage.start.waitAdvancing
import com.brinevex.manage.shownDialog
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.thirdparty.wx.wxpay.WxUtils
import com.brinevex.manage.ui.login.LoginActivity
import com.brinevex.manage.ui.login.WXalreadyBindPhoneDialog
import com.brinevex.manage.ui.login.WXbindPhoneDialog
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.TimeCounterService
import com.brinevex.manage.waitUntil
import com.brinevex.manage.widgets.CommonDialog
import com.brinevex.manage.widgets.SimpleTipDialog
import com.brinevex.manage.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 5: WeChat login for a known user, phone binding for a new one, and their error paths. */
@RunWith(RobolectricTestRunner::class)
class WechatLoginTest {
    /**
     * A new stub per test instance; its requests list keeps one pair per call, with the path as
     * first element, which paths() reads.
     */
    private val server = StubApiServer()
    private val screens = Screens()
    /**
     * A getter, so each use reads the Application of the running test's Robolectric environment
     * instead of one captured when the field was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var login: LoginActivity

    @Before
    fun setUp() {
        server.start()
        // Runs before LoginActivity is launched, so the screen starts from the config that
        // freshAppConfig sets up; wrongCodeThenLeaving later expects an empty token.
        freshAppConfig()
        // WxUtils keeps the SDK handle made with an earlier test's Application
        WxUtils::class.java.getDeclaredField("wxApi").apply { isAccessible = true }.set(null, null)
        login = screens.launch(LoginActivity::class.java, Intent(app, LoginActivity::class.java))
        // Every test starts with iv_select clicked; the WeChat flows below are only run from that
        // state.
        login.findViewById<View>(R.id.iv_select).performClick()
    }

    @After
    fun tearDown() {
        screens.destroyAll()
        server.shutdown()
        // TimeCounterService keeps its countdown in static fields, so a counter started by
        // startedCounter would still be running, below 60, in the next test; the 59s check in
        // startedCounter counts down from this 60.
        TimeCounterService::class.java.getDeclaredField("running").apply { isAccessible = true }.set(null, false)
        TimeCounterService::class.java.getDeclaredField("second").apply { isAccessible = true }.set(null, 60)
    }

    /**
     * Registers a package named com.tencent.mm in Robolectric's package manager so the app sees
     * WeChat as installed; wechatMissingOrCancelled clicks once before calling this to get the
     * not-installed toast.
     */
    private fun installWechat() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("308201"))
        })

    /** WeChat hands its answer to the SDK's entry activity, as the WeChat app does. */
    private fun wechatAnswers(code: String?, errCode: Int = BaseResp.ErrCode.ERR_OK) {
        // The content, SDK version and package set here are also the inputs of the checksum extra,
        // so a change to one of them must be made in both places.
        val content = "weixin://sendresp?appid=" + WxUtils.APP_ID
        val sdkVersion = 0x27000D00
        val intent = Intent(app, WXEntryActivity::class.java).apply {
            putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            putExtra("_mmessage_content", content)
            putExtra("_mmessage_sdkVersion", sdkVersion)
            putExtra("_mmessage_appPackage", "com.tencent.mm")
            putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
            putExtra("_wxapi_command_type", 1)
            val resp = Bundle()
            SendAuth.Resp().apply {
                this.code = code
                this.errCode = errCode
                // state and transaction are filled as a login reply carries them; the timestamp
                // keeps the transaction distinct on each call.
                state = "wx_login"
                transaction = "WECHAT_LOGIN" + System.currentTimeMillis()
            }.toBundle(resp)
            putExtras(resp)
        }
        // The entry activity finishes once it has handled the reply, so isFinishing being true
        // shows the intent was taken as a WeChat answer.
        assertTrue(screens.launch(WXEntryActivity::class.java, intent).isFinishing)
    }

    private fun wechatLogin(code: String) {
        installWechat()
        login.findViewById<View>(R.id.login_with_wechat).performClick()
        wechatAnswers(code)
    }

    private fun paths() = server.requests.map { it.first }

    /**
     * Texts of every SimpleTipDialog shown during the test, closed ones included, since
     * ShadowDialog lists all dialogs ever shown; a tip that has already gone still counts.
     */
    private fun tips() = ShadowDialog.getShownDialogs().filterIsInstance<SimpleTipDialog>()
        .map { it.findViewById<TextView>(R.id.tip_text).text.toString() }

    /** An unknown WeChat user: the bind dialog, with a phone typed and a code requested. */
    private fun bindDialog(phone: String): WXbindPhoneDialog {
        // The stub answers wx-code-new as a WeChat user with no account; the app stores that
        // user's openId before it opens the bind dialog, as the assert below checks.
        wechatLogin("wx-code-new")
        waitUntil(what = "bind dialog") { shownDialog() is WXbindPhoneDialog }
        assertEquals("wx-open-new", AppConfig.openId)
        val dialog = shownDialog() as WXbindPhoneDialog
        dialog.findViewById<EditText>(R.id.et_phone).setText(phone)
        dialog.findViewById<View>(R.id.tv_get_code).performClick()
        return dialog
    }

    /** The code request succeeded: its counter service started; run it as Android would. */
    private fun startedCounter(dialog: WXbindPhoneDialog) {
        // Asking for an SMS code starts TimeCounterService, but Robolectric only records the
        // start; the test waits for it, checks its class, then creates the service and delivers
        // onStartCommand itself.
        waitUntil(what = "counter service") { shadowOf(app).peekNextStartedService() != null }
        val start = shadowOf(app).nextStartedService
        assertEquals(TimeCounterService::class.java.name, start.component!!.className)
        Robolectric.buildService(TimeCounterService::class.java, start).create().startCommand(0, 1)
        // One second on the looper clock moves the counter from 60 to 59, which the code button
        // shows as 59s.
        advance(1000)
        assertEquals("59s", dialog.findViewById<TextView>(R.id.tv_get_code).text.toString())
    }

    private fun bind(dialog: WXbindPhoneDialog, code: String) {
        dialog.findViewById<EditText>(R.id.et_yanzheng).setText(code)
        dialog.findViewById<View>(R.id.bt_sure).performClick()
    }

    /** Job 5, known user: WeChat button -> WeChat answers with a code -> wxLogin -> home. */
    @Test
    fun wechatLoginKnownUser() {
        // wx-code-parent is the code the stub maps to the seed parent, whose token and user id
        // must land in AppConfig before home is shown.
        wechatLogin("wx-code-parent")
        val home = startedActivity(MainActivity::class.java)
        assertEquals("token-parent-1001", AppConfig.token)
        assertEquals("u-1001", AppConfig.userid)
        // startedActivity only returns the intent the app fired; launching it makes MainActivity
        // actually run and show the success tip awaited next.
        screens.launch(MainActivity::class.java, home)
        waitAdvancing(what = "登录成功") { "登录成功" in tips() }
    }

    /** Unknown user: bind dialog -> code (60 s counter) -> "立即绑定" -> signed in as the new phone's user. */
    @Test
    fun wechatLoginBindsPhone() {
        val dialog = bindDialog("13900000009")
        startedCounter(dialog)
        // Reads the code the stub issued for this phone and types it into the bind dialog.
        bind(dialog, server.state.smsCode("13900000009")!!)
        screens.launch(MainActivity::class.java, startedActivity(MainActivity::class.java))
        waitAdvancing(what = "登录成功") { "登录成功" in tips() }
        // The stub's user for this phone must now carry the WeChat openId, and AppConfig must hold
        // that same user's token and id.
        val user = server.state.user("13900000009")!!
        assertEquals("wx-open-new", user.openId)
        assertEquals(user.token, AppConfig.token)
        assertEquals(user.userId, AppConfig.userid)
        assertFalse(dialog.isShowing)
    }

    /** Binding a migrating user's phone: -2 -> waitLogin answers -3 -> retried -> home. */
    @Test
    fun wechatBindWaitsForMigration() {
        val dialog = bindDialog("13800000002")
        // No counter is run here, so the test waits on the stub having issued a code instead of on
        // the 59s label.
        waitUntil(what = "code") { server.state.smsCode("13800000002") != null }
        bind(dialog, server.state.smsCode("13800000002")!!)
        startedActivity(MainActivity::class.java)
        assertEquals("token-migrate-1002", AppConfig.token)
        // Exactly two waitLogin requests: the first answer makes the app ask once more, and the
        // second lets it through to home.
        assertEquals(2, paths().count { it.startsWith("waitLogin/") })
    }

    /** Not installed -> toast and nothing sent; cancelled in WeChat -> toast, no server call. */
    @Test
    fun wechatMissingOrCancelled() {
        login.findViewById<View>(R.id.login_with_wechat).performClick()
        // With no WeChat package installed yet, the click only shows this toast.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast())
        Thread.sleep(1100) // the button ignores a second click within a second
        installWechat()
        login.findViewById<View>(R.id.login_with_wechat).performClick()
        // A cancel reply carries no code, only the cancel error code.
        wechatAnswers(null, BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast())
        // The advance gives any late request time to arrive before checking that no wxLogin call
        // was made.
        advance(500)
        assertTrue("wxLogin" !in paths())
    }

    /** A phone bound to another WeChat (20020): "登录…" puts that phone on the login page. */
    @Test
    fun phoneAlreadyBoundOffersItsLogin() {
        val bindDialog = bindDialog("13800000001")
        // For 13800000001 the stub reports a phone bound to another WeChat, so asking for a code
        // opens WXalreadyBindPhoneDialog.
        waitUntil(what = "already-bound dialog") { shownDialog() is WXalreadyBindPhoneDialog }
        val already = shownDialog()!!
        val loginPhone = already.findViewById<TextView>(R.id.tv_login_phone)
        assertEquals("登录13800000001", loginPhone.text.toString())
        loginPhone.performClick()
        // A short advance lets both dialogs close; the phone must then be in the login screen's
        // mobile field, ready for a normal login.
        advance(10)
        assertFalse(already.isShowing || bindDialog.isShowing)
        assertEquals("13800000001", login.findViewById<EditText>(R.id.login_mobile).text.toString())
    }

    /** A wrong code shows the server's message; back asks first, "暂不使用" closes the dialog. */
    @Test
    fun wrongCodeThenLeaving() {
        val dialog = bindDialog("13900000009")
        startedCounter(dialog)
        // Picks a code sure to differ from the one issued: 000000, or 111111 if 000000 happens to
        // be the issued code.
        bind(dialog, if (server.state.smsCode("13900000009") == "000000") "111111" else "000000")
        waitAdvancing(what = "wrong code tip") { "验证码错误" in tips() }
        assertTrue(noneStarted(MainActivity::class.java))
        // Back does not close the bind dialog at once: it shows a CommonDialog, and its cancel
        // button closes the bind dialog.
        dialog.onBackPressed()
        val prompt = shownDialog() as CommonDialog
        prompt.findViewById<View>(R.id.widget_common_dialog_cancel).performClick()
        assertFalse(dialog.isShowing)
        // No bind succeeded, so no token was stored.
        assertEquals("", AppConfig.token)
    }
}
