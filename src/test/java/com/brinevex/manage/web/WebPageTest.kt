/*
 * Tests the H5 WebActivity as a page would drive it: opening through openUrl, the title bar the
 * page sets, the data the bridge hands over, loading and error handling, events posted to the app,
 * and scanning. Robolectric's WebView runs no script, so the extension properties reach the
 * AndroidJs object registered as "nativeH5" and read back the last URL loaded. WebPageHarness,
 * which WebBridgeTest also uses, starts a stub server and a signed-in parent before each test. It
 * records EventBus posts and tears activities down in reverse order of launch.
 */
package com.brinevex.manage.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseEvent
import com.brinevex.manage.db.HandleStudent
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.shownDialog
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.texts
import com.brinevex.manage.ui.login.LoginActivity
import com.brinevex.manage.ui.scan.ScanActivity
import com.brinevex.manage.ui.web.AndroidJs
import com.brinevex.manage.ui.web.WebActivity
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.Constant
import com.brinevex.manage.widgets.ShowLoadingErrDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the page's script sees and does, played by the test (Robolectric's WebView runs no script). */
val WebActivity.web: WebView get() = findViewById(R.id.web_webView)
/**
 * The cast fails if the object registered under "nativeH5" is not an AndroidJs.
 */
val WebActivity.js: AndroidJs get() = shadowOf(web).getJavascriptInterface("nativeH5") as AndroidJs
/** The last thing loaded: the page's address, or the "javascript:…" that execJs sent. */
val WebActivity.sent: String? get() = shadowOf(web).lastLoadedUrl
/**
 * Reads a TextView's text by id; a view of another type makes the cast fail.
 */
fun WebActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()
/**
 * Only VISIBLE counts, so both INVISIBLE and GONE read as not shown.
 */
fun WebActivity.shown(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE
/**
 * Runs the main-looper tasks that fall due within millis, moving its clock forward by that much.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Opens pages the way the app does (openUrl → ARouter "/h5/index"), with a signed-in parent. */
open class WebPageHarness {
    // lateinit because it is created in startApp, fresh for each test.
    lateinit var server: StubApiServer
    // Every activity the test builds goes here, so stopApp can destroy them all.
    val controllers = mutableListOf<ActivityController<out Activity>>()
    val app get() = RuntimeEnvironment.getApplication()
    /** Strings the app posted on EventBus (the events MainViewModel and the tabs listen to). */
    val posted = mutableListOf<Any>()
    // EventBus picks the subscriber method by event type, so String and BaseEvent posts both land
    // in posted, in the order they arrive.
    private val listener = object {
        @Subscribe fun on(event: String) { posted += event }
        @Subscribe fun on(event: BaseEvent) { posted += event }
    }

    @Before
    fun startApp() {
        server = StubApiServer().apply { start() }
        controllers += Robolectric.buildActivity(Activity::class.java).setup()
        // A signed-in parent; getInitData hands these two values to the page.
        AppConfig.token = "token-parent-1001"
        AppConfig.userid = "u-1001"
        EventBus.getDefault().register(listener)
    }

    @After
    fun stopApp() {
        // Sticky events are also removed, so none reaches a later test's subscriber.
        EventBus.getDefault().unregister(listener)
        EventBus.getDefault().removeAllStickyEvents()
        // A static flag that blocks openUrl when true; it is reset so one test's setting cannot
        // block the next.
        Constant.childVersionRight = false
        // Destroys the newest activities first; runCatching keeps one failing lifecycle step from
        // skipping the rest or the server shutdown.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.shutdown()
    }

    // Each call takes one started intent off the queue and returns null once none is left.
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    // setup() runs the activity through create, start and resume, and it is recorded for stopApp.
    fun build(intent: Intent): WebActivity =
        Robolectric.buildActivity(WebActivity::class.java, intent).also { controllers += it }.setup().get()

    // openUrl only records a start intent; the test checks it names WebActivity and then builds
    // the page from it.
    fun open(title: String, url: String, extra: String? = null): WebActivity {
        openUrl(title, url, extra = extra)
        val intent = started()!!
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        return build(intent)
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** The user refuses the permission dialog the page asked for. */
    fun refuse(page: Activity) {
        val request = shadowOf(page).lastRequestedPermission
        // Every requested permission is answered PERMISSION_DENIED; idleFor(0) then runs what the
        // page posts in reply.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idleFor(0)
    }
}

/** Job 12, first part: the H5 page, its title bar and navigation, and the bridge's page and data calls. */
@RunWith(RobolectricTestRunner::class)
class WebPageTest : WebPageHarness() {

    @Test
    fun pageOpensThroughOpenUrlAndAnswersThePage() {
        val page = open("应用使用详情", "care/applyList", extra = "studentId=s-2001")
        // The page address is the H5 base, then "#", the url, "?" and the extra: "care/applyList"
        // with "studentId=s-2001" gives the address shown.
        assertEquals("https://h5.example/app/#care/applyList?studentId=s-2001", page.sent)
        assertEquals("应用使用详情", page.text(R.id.toolbar_title))
        assertTrue(page.shown(R.id.toolbar))
        // With a title given and no setTitleBar call yet, the toolbar shows on a white background.
        assertEquals(Color.WHITE, (page.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)

        val init = JSONObject(page.js.getInitData())
        assertEquals("token-parent-1001", init.getString("token"))
        assertEquals("u-1001", init.getString("userid"))
        assertEquals("4.0.7.1", page.js.getVersion())

        // isTitleBar 1 shows the bar, and rTxt fills the action on the right.
        page.js.setTitleBar("""{"title":"使用详情","isTitleBar":1,"rTxt":"设置"}""")
        assertEquals("使用详情", page.text(R.id.toolbar_title))
        assertEquals("设置", page.text(R.id.toolbar_action))
        page.findViewById<View>(R.id.toolbar_action).performClick()
        // Clicking the action calls the page's clkBarRight.
        assertEquals("javascript:clkBarRight()", page.sent)

        page.findViewById<View>(R.id.toolbar_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun addedChildIsStoredAndOfferedForBindingAndDeletedChildCleared() {
        val page = open("添加孩子", "addChild")
        // The id after "addChild:" becomes the current student and is saved through HandleStudent
        // before the page finishes.
        page.js.close("addChild:s-3001")
        assertTrue(page.isFinishing)
        assertEquals("s-3001", AppConfig.currentStudentId)
        assertEquals("s-3001", HandleStudent.getStudentInfo(app, "s-3001")!!.studentID)

        // The bind offer shows only after a delay, so the looper is run for a second.
        idleFor(1000)
        val dialog = shownDialog()!!
        assertTrue(texts(dialog.window!!.decorView).contains("已添加孩子信息，立即绑定孩子手机？"))
        dialog.findViewById<View>(R.id.widget_common_dialog_confirm).performClick()
        val bind = build(started()!!)
        // Confirming opens the bind page with the new child's studentId.
        assertEquals("https://h5.example/app/#care/BannerBind?studentId=s-3001", bind.sent)
        // The bind page hides the toolbar; its own back icon closes it.
        assertTrue(!bind.shown(R.id.toolbar))

        AppConfig.currentStudentName = "小新"
        // "delChild" clears both the current id and the current name, leaving empty strings rather
        // than nulls.
        bind.js.close("delChild")
        assertEquals("", AppConfig.currentStudentId)
        assertEquals("", AppConfig.currentStudentName)
    }

    @Test
    fun titleBarFollowsThePage() {
        val page = open("设置", "Set?hideH5TitleBar=true")
        // Starting from a hidden bar, isTitleBar 1 shows it with the given background, title and
        // action colours.
        page.js.setTitleBar("""{"title":"设置","isTitleBar":1,"bgcolor":"#112233","titcolor":"#FF0000","rTxt":"保存","rColor":"#00FF00"}""")
        assertTrue(page.shown(R.id.toolbar))
        assertEquals(Color.parseColor("#112233"), (page.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)
        assertEquals(Color.RED, page.findViewById<TextView>(R.id.toolbar_title).currentTextColor)
        assertEquals(Color.GREEN, page.findViewById<TextView>(R.id.toolbar_action).currentTextColor)
        // While the toolbar is shown, the other title layout stays hidden.
        assertTrue(!page.shown(R.id.layout_title))
        // An empty colour leaves that colour as it is and the rest of the bar still follows.
        page.js.setTitleBar("""{"isTitleBar":1,"titcolor":"","rTxt":"保存","rColor":"#0000FF"}""")
        assertEquals(Color.BLUE, page.findViewById<TextView>(R.id.toolbar_action).currentTextColor)
        page.js.setTitleBar("""{"isTitleBar":1,"bgcolor":"","rTxt":"保存","rColor":"#FF0000"}""")
        // An empty bgcolor changes nothing: the background stays #112233 while rColor still
        // applies.
        assertEquals(Color.RED, page.findViewById<TextView>(R.id.toolbar_action).currentTextColor)
        assertEquals(Color.parseColor("#112233"), (page.findViewById<View>(R.id.toolbar).background as ColorDrawable).color)

        // clearNaviAndColorWhite hides the toolbar and shows layout_title instead, with its own
        // tv_title.
        page.js.setTitleBar("""{"title":"护眼","isTitleBar":1,"clearNaviAndColorWhite":true}""")
        assertTrue(!page.shown(R.id.toolbar))
        assertTrue(page.shown(R.id.layout_title))
        assertEquals("护眼", page.text(R.id.tv_title))

        // isTitleBar 0 hides the toolbar.
        page.js.setTitleBar("""{"isTitleBar":0}""")
        assertTrue(!page.shown(R.id.toolbar))
    }

    @Test
    fun initDataCarriesTheCurrentChildOnlyWhenThereIsOne() {
        // An empty title opens the page with no toolbar.
        val page = open("", "studentDetail")
        assertTrue(!page.shown(R.id.toolbar))
        var init = JSONObject(page.js.getInitData())
        // With no current child, both keys are still present and hold empty strings; getString
        // would throw if either were missing.
        assertEquals("", init.getString("studentId"))
        assertEquals("", init.getString("student"))

        AppConfig.currentStudentId = "s-2001"
        AppConfig.currentStudentInfo = """{"userId":"s-2001","name":"小明","sex":"0"}"""
        init = JSONObject(page.js.getInitData())
        assertEquals("s-2001", init.getString("studentId"))
        // The student comes as a JSON object serialized into a string, so it is parsed a second
        // time.
        val student = JSONObject(init.getString("student"))
        assertEquals("小明", student.getString("name"))
        assertEquals("s-2001", student.getString("userId"))

        // Answers an empty string until childInfoFormMsgItem is set, and that stored JSON
        // afterwards.
        assertEquals("", page.js.getChildrenFromMessagePage())
        AppConfig.childInfoFormMsgItem = """{"studentId":"s-2002","studentName":"小红"}"""
        assertEquals("s-2002", JSONObject(page.js.getChildrenFromMessagePage()).getString("studentId"))
    }

    @Test
    fun loadingEndsOrFailsIntoTheErrorDialogAndGiftShowsItsDialog() {
        val page = open("课程表", "Course")
        // The progress HUD shows from the start of loading until onPageFinished hides it.
        assertTrue(page.mKProgressHUD.isShowing)
        val client = shadowOf(page.web).webViewClient!!
        client.onPageFinished(page.web, page.sent)
        assertTrue(!page.mKProgressHUD.isShowing)

        // A main-frame error loads about:blank and shows ShowLoadingErrDialog; its tv_ok button
        // finishes the page.
        client.onReceivedError(page.web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(page.sent)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }, object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals("about:blank", page.sent)
        val dialog = shownDialog() as ShowLoadingErrDialog
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(page.isFinishing)

        // showGif(7) shows, after a delay, a dialog whose text contains the day count: 7 gives
        // 您的7天VIP已到账.
        page.js.showGif(7)
        idleFor(1000)
        assertTrue(texts(shownDialog()!!.window!!.decorView).containsAll(listOf("您的7天VIP已到账", "立即体验")))
    }

    @Test
    fun emptyAddressToastsAndClosesAndChildVersionBlocksOpening() {
        // An empty address gives the "页面地址错误" toast and the page finishes at once.
        val page = open("", "")
        assertEquals("页面地址错误", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing)

        // With childVersionRight set, openUrl starts nothing and posts the string event that opens
        // the child-version dialog instead.
        Constant.childVersionRight = true
        openUrl("应用管理", "AppManage")
        assertNull(started())
        assertTrue(posted.contains("open_get_child_version_dialog"))
    }

    @Test
    fun pageEventsReachTheApp() {
        val page = open("绑定", "care/BannerBind")
        page.js.refreshStudentList()
        page.js.bindSuccess()
        page.js.bindSucceedAndpopToRootViewController("s-2002")
        // Lets delayed posts run, so all three events arrive in the order the calls were made.
        idleFor(500)
        assertEquals(listOf("refreshHome", "bindDeviceSuccess", "bindSucceedAndpopToRootViewController"), posted)
        // bindSucceedAndpopToRootViewController also makes its argument the current student and
        // finishes the page.
        assertEquals("s-2002", AppConfig.currentStudentId)
        assertTrue(page.isFinishing)

        val other = open("消息", "notice/SystemNotice")
        // The third argument "1" becomes showToolbar true on the next page's intent.
        other.js.openWeb("notice/noticeDetail", "详情", "1")
        val next = started()!!
        assertEquals("notice/noticeDetail", next.getStringExtra("url"))
        assertEquals("详情", next.getStringExtra("title"))
        assertTrue(next.getBooleanExtra("showToolbar", false))

        // relogin clears the token and starts LoginActivity.
        other.js.relogin()
        assertEquals("", AppConfig.token)
        assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun scanFromThePageBindsOrHandsTheDeviceBack() {
        val page = open("添加设备", "ScanHomeAndSchool")
        page.js.getScan("undefined")
        // Without camera permission, refusing gives the "没有相机权限" toast and starts no scanner.
        refuse(page)
        assertEquals("没有相机权限", ShadowToast.getTextOfLatestToast())

        grant(Manifest.permission.CAMERA)
        page.js.getScan("undefined")
        idleFor(0)
        var scan = shadowOf(page).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, scan.intent.component!!.className)
        // The child id goes to ScanActivity unchanged, even the literal "undefined".
        assertEquals("undefined", scan.intent.getStringExtra("childId"))
        // When the childId is "undefined", the scanned deviceId is handed back to the page through
        // getScanResult.
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("bind_success", true).putExtra("childId", "undefined").putExtra("deviceId", "DEV-1002"))
        assertEquals("javascript:getScanResult('DEV-1002')", page.sent)

        page.js.getScan("s-2002")
        idleFor(0)
        scan = shadowOf(page).nextStartedActivityForResult
        // When a real childId binds, a BaseEvent("bindDeviceSuccess", childId) is posted and the
        // page finishes instead of answering.
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("bind_success", true).putExtra("childId", "s-2002"))
        assertTrue(posted.contains(BaseEvent("bindDeviceSuccess", "s-2002")))
        assertTrue(page.isFinishing)
    }
}
