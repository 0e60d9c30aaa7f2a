/*
 * Drives SplashActivity under Robolectric against a StubApiServer and follows each branch the
 * version check leads to: the privacy dialog and then login, an optional or forced update, a
 * stored token going home, and the fallbacks when the check errs, fails or answers badly. Each
 * test first sets server.state or the preferences, then launches the splash. It waits for dialogs
 * or started activities and acts on them as a user would. server.requests keeps each call's name
 * and body in order, so tests can assert which calls were made and in what order.
 */
package com.brinevex.manage.start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.view.View
import android.text.style.ClickableSpan
import android.widget.TextView
import com.brinevex.manage.R
import com.brinevex.manage.advance
import com.brinevex.manage.freshAppConfig
import com.brinevex.manage.Screens
import com.brinevex.manage.shownDialog
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.texts
import com.brinevex.manage.ui.clear.ActivityClear
import com.brinevex.manage.ui.guide.UpdateGuideActivity
import com.brinevex.manage.ui.login.LoginActivity
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.ui.splash.SplashActivity
import com.brinevex.manage.ui.splash.SplashViewModel
import com.brinevex.manage.widgets.SimpleTipDialog
import com.brinevex.manage.service.UpdateService
import com.brinevex.manage.waitUntil
import com.brinevex.manage.widgets.CommonDialog
import com.brinevex.manage.widgets.UserRemindDialog
import android.preference.PreferenceManager
import android.util.Base64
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
import java.io.File

/** Job 1: the start from SplashActivity, the version rule and where go2nextPage leads. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * A fresh stub per test; tests write its state only inside synchronized(server.state), and
     * holding that monitor also holds back the stub's answer, which unreadableStoreLeadsToGuide
     * relies on.
     */
    private val server = StubApiServer()
    /**
     * Keeps every activity launched through launch(), so tearDown can destroy them all in one
     * call.
     */
    private val screens = Screens()
    /**
     * A getter, not a stored value, so each test reads the application Robolectric made for that
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        // Resets the stored config, so no token or flag left by an earlier test changes where the
        // splash leads.
        freshAppConfig()
    }

    @After
    fun tearDown() {
        // Screens are destroyed before the server stops, so no launched activity is still live
        // once its server is gone.
        screens.destroyAll()
        server.shutdown()
    }

    /**
     * Starts the splash with the package's launcher intent, as the home screen would; a non-null
     * extra goes in as "appToken", which makes the start fetch that user before the version.
     */
    private fun launchSplash(extra: String? = null): SplashActivity {
        // The !! fails the test at once if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extra?.let { intent.putExtra("appToken", it) }
        return screens.launch(SplashActivity::class.java, intent)
    }

    /**
     * Fires the ClickableSpan at that index, in the order getSpans returns them; it throws if the
     * text is not Spanned or has fewer spans.
     */
    private fun clickSpan(view: TextView, index: Int) =
        (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java)[index].onClick(view)

    private fun newerVersion(forced: Boolean) = synchronized(server.state) {
        server.state.appVersion = "4.0.8.0"
        server.state.forceUpdate = forced
    }

    /** Job 1: same version -> privacy dialog; its policy link opens ActivityClear; "同意" goes to login. */
    @Test
    fun startShowsPrivacyDialogThenLogin() {
        launchSplash()
        // waitUntil polls, because the dialog shows only after the version answer comes back from
        // the server.
        waitUntil(what = "privacy dialog") { shownDialog() is UserRemindDialog }
        val dialog = shownDialog()!!
        // Span 0 of the protocol text is the policy link; the click only records a start intent,
        // so the page is launched from that intent to read its title.
        clickSpan(dialog.findViewById(R.id.tv_remind_protocol), 0)
        val page = screens.launch(ActivityClear::class.java, startedActivity(ActivityClear::class.java))
        assertEquals("用户协议", page.findViewById<TextView>(R.id.widget_clear_title).text.toString())
        // tv_agree is the "同意" button.
        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        startedActivity(LoginActivity::class.java)
        assertFalse(dialog.isShowing)
        // By the time login starts, getVersion is the only request the server has seen.
        assertEquals(listOf("getVersion"), server.requests.map { it.first })
    }

    /** Newer, optional: "立即更新" -> storage permission asked -> UpdateService downloads -> installer. */
    @Test
    fun newerVersionDownloadsAndHandsApkToInstaller() {
        newerVersion(forced = false)
        val splash = launchSplash()
        waitUntil(what = "update dialog") { shownDialog() is CommonDialog }
        val dialog = shownDialog()!!
        // texts gathers every string in the dialog's view tree, so the three labels can be checked
        // in any order.
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("检查到新版本", "立即更新", "稍后更新")))
        dialog.findViewById<TextView>(R.id.widget_common_dialog_confirm).performClick()
        // The click does not download anything; it only asks for storage permission, and that
        // request may come after posted work, so the test polls for it.
        waitUntil(what = "permission request") { shadowOf(splash).lastRequestedPermission != null }
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0])
        // Robolectric shows no permission dialog, so the grant is made on the shadow and the
        // answer is handed to the activity directly; 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        // Runs the work the permission result posts, so the service start is recorded before it is
        // read.
        advance(10)
        val start = shadowOf(app).nextStartedService!!
        assertEquals(UpdateService::class.java.name, start.component!!.className)
        assertTrue(start.getStringExtra("path")!!.endsWith("download/app-4.0.8.0.apk"))

        // Robolectric records started services but does not run them, so the recorded intent is
        // used to build and start one here.
        Robolectric.buildService(UpdateService::class.java, start).create().startCommand(0, 1)
        var install: Intent? = null
        waitUntil(10000, "installer") {
            // Each round drains one started activity and keeps the first ACTION_VIEW; a round with
            // no intent keeps the one already found.
            install = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } ?: install
            install != null
        }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("com.brinevex.manage.fileprovider", install!!.data!!.authority)
        // The installer gets a FileProvider uri for a fixed name in the cache dir, so each
        // download replaces the last one.
        assertEquals("/cache/com.brinevex.manage_newVersion.apk", install!!.data!!.path)
        val apk = File(app.cacheDir, "com.brinevex.manage_newVersion.apk")
        // The file's length must equal the stub's apkSize, which shows the whole body was written.
        assertEquals(server.state.apkSize.toLong(), apk.length())
    }

    /** Forced: "立即更新"/"退出", no way around it; "退出" ends the app. */
    @Test
    fun forcedUpdateOffersOnlyUpdateOrExit() {
        newerVersion(forced = true)
        val splash = launchSplash()
        waitUntil(what = "update dialog") { shownDialog() is CommonDialog }
        val dialog = shownDialog()!!
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("立即更新", "退出")))
        // Back does not dismiss the forced dialog, so the only choices are update or exit.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        // In the forced dialog the cancel button is "退出".
        dialog.findViewById<TextView>(R.id.widget_common_dialog_cancel).performClick()
        advance(10)
        assertTrue(splash.isFinishing)
        // Exiting finishes the splash without going on to the privacy step.
        assertTrue(ShadowDialog.getShownDialogs().none { it is UserRemindDialog })
    }

    /** Versions compare part by part as numbers: 4.0.10.0 is newer than 4.0.7.1. */
    @Test
    fun twoDigitPartIsNewer() {
        synchronized(server.state) { server.state.appVersion = "4.0.10.0" }
        launchSplash()
        waitUntil(what = "update dialog") { shownDialog() is CommonDialog }
    }

    /** The version check answers an error (GetVersionCallback's showErr): its tip, then the start goes on. */
    @Test
    fun versionCheckErrorStillGoesOn() {
        // showErr is called on a new SplashViewModel with only a plain Activity launched, so the
        // error path runs without any server answer.
        screens.launch(Activity::class.java)
        SplashViewModel().showErr("服务器繁忙")
        waitUntil(what = "privacy dialog") { shownDialog() is UserRemindDialog }
        // The tip dialog stays among the shown dialogs while the privacy dialog follows it.
        assertTrue(ShadowDialog.getShownDialogs().any { it is SimpleTipDialog })
    }

    /** A stored token goes straight to home, without the privacy dialog. */
    @Test
    fun storedTokenGoesHome() {
        // commit() writes synchronously, so the splash sees the token as soon as it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", "token-parent-1001").commit()
        launchSplash()
        // startedActivity skips any other activity started on the way to MainActivity.
        startedActivity(MainActivity::class.java)
        assertFalse(shownDialog() is UserRemindDialog)
    }

    /** The token store turns unreadable before the version answer: the privacy dialog leads to the guide. */
    @Test
    fun unreadableStoreLeadsToGuide() {
        // Storing an Int under "token" leaves a value the start cannot read as its string token,
        // and holding the lock makes sure this happens before the version answer arrives.
        synchronized(server.state) { // the server answers only after the store is spoilt
            launchSplash()
            PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("token", 1).commit()
        }
        waitUntil(what = "privacy dialog") { shownDialog() is UserRemindDialog }
        shownDialog()!!.findViewById<TextView>(R.id.tv_agree).performClick()
        val guide = screens.launch(UpdateGuideActivity::class.java, startedActivity(UpdateGuideActivity::class.java))
        // The three guide panels are clicked in order; after the third, the guide finishes.
        listOf(R.id.fl_guide, R.id.fl_guide2, R.id.fl_guide3).forEach { guide.findViewById<View>(it).performClick() }
        assertTrue(guide.isFinishing)
    }

    /** No answer from the server: the start goes on as if there were no update; "不同意" ends the app. */
    @Test
    fun versionCheckFailureStillAsksThenCancelFinishes() {
        // With the server stopped before launch, the version request gets no connection at all.
        server.shutdown()
        val splash = launchSplash()
        waitUntil(what = "privacy dialog") { shownDialog() is UserRemindDialog }
        // tv_cancle is the "不同意" button.
        shownDialog()!!.findViewById<TextView>(R.id.tv_cancle).performClick()
        assertTrue(splash.isFinishing)
        // noneStarted drains every started intent, so any LoginActivity start, at any position,
        // would fail this.
        assertTrue(noneStarted(LoginActivity::class.java))
    }

    /** A version answer that isn't JSON counts as a network failure: the start still goes on. */
    @Test
    fun unreadableVersionAnswerStillGoesOn() {
        // Adds download/ to the API base, so the version call reaches a path whose body is not
        // JSON.
        System.setProperty("brinevex.api.base", System.getProperty("brinevex.api.base") + "download/")
        launchSplash()
        waitUntil(what = "privacy dialog") { shownDialog() is UserRemindDialog }
    }

    /** A start with appToken fetches that user first, then checks the version. */
    @Test
    fun appTokenStartFetchesUserBeforeVersion() {
        // The token is Base64-encoded with NO_WRAP, so the extra holds no line breaks.
        val token = """{"access_token":"gx-access-1","open_id":"gx-open-1","expires_in":7200}"""
        launchSplash(Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP))
        waitUntil(what = "privacy dialog") { shownDialog() is UserRemindDialog }
        // The user fetch comes before getVersion, and its body carries the token's open_id.
        assertEquals(listOf("gxEduUserInfo", "getVersion"), server.requests.map { it.first })
        assertTrue(server.requests[0].second.contains("gx-open-1"))
    }
}
