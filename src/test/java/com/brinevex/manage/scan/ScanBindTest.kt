/*
 * Robolectric tests, with native graphics, of the QR scan-and-bind flow against a StubApiServer,
 * plus a few helpers around it: getResultWith, fragment loading, ArcView drawing and signing out
 * on a token error. Codes are made by encoding text with ZXing into a bitmap. They reach
 * ScanActivity either as a camera frame, handed by reflection to its private captureHelper, or as
 * an album pick that answers the activity's ACTION_PICK request with a file URI. The
 * ScanBindStateDialog polls the stub until the bind succeeds or times out, and the stub's delay is
 * set through bindPendingMillis under a lock on server.state. Screens launches the activities and
 * tearDown destroys them, stops the server and resets two Constant flags.
 */
package com.brinevex.manage.scan

import android.Manifest
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseEvent
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.Screens
import com.brinevex.manage.advance
import com.brinevex.manage.ext.getResultWith
import com.brinevex.manage.ext.msg
import com.brinevex.manage.main.homeView
import com.brinevex.manage.main.listTexts
import com.brinevex.manage.main.shown
import com.brinevex.manage.main.shows
import com.brinevex.manage.main.signIn
import com.brinevex.manage.main.text
import com.brinevex.manage.shownDialog
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.TokenException
import com.brinevex.manage.network.bean.req.GetSafePolicyReq
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.ui.login.LoginActivity
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.ui.scan.ScanActivity
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.Constant
import com.brinevex.manage.waitUntil
import com.brinevex.manage.widgets.ArcView
import com.brinevex.manage.widgets.CustomBottomDialog
import com.brinevex.manage.widgets.NewUserAwardDialog
import com.brinevex.manage.widgets.ScanBindStateDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.king.zxing.CaptureHelper
import com.suke.widget.SwitchButton
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/**
 * A BaseFragment that adds nothing, so the loading test exercises only the base class.
 */
class PlainFragment : BaseFragment()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ScanBindTest {
    /**
     * Created in setUp, so each test starts from fresh stub state.
     */
    private lateinit var server: StubApiServer
    private val screens = Screens()

    @Before
    fun setUp() {
        server = StubApiServer()
        server.start()
        // Granted up front so neither the camera nor the album stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        screens.destroyAll()
        server.shutdown()
        // These global flags outlive a test, so they are put back to false here.
        Constant.childVersionRight = false
        Constant.isVip = false
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        screens.launch(type, intent)

    /** A picture of [text] as a QR code (or a blank one), as the camera or the album would give it. */
    private fun picture(text: String?): Bitmap {
        // A white 400×400 bitmap; a null text leaves it blank, so it holds no code.
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        if (text != null) {
            // The BitMatrix covers the full 400×400 area, and each set cell is painted as one
            // black pixel.
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
            for (x in 0 until 400) for (y in 0 until 400) if (matrix[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        }
        return bitmap
    }

    /**
     * One file per text in cacheDir ("qr-none.png" for null), rewritten on every call. PNG is
     * lossless, so the quality of 100 has no effect.
     */
    private fun pictureFile(text: String?): File =
        File(RuntimeEnvironment.getApplication().cacheDir, "qr-${text ?: "none"}.png").also { file ->
            FileOutputStream(file).use { picture(text).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

    /** The camera's part: one frame handed to the scanner's CaptureHelper. */
    private fun ScanActivity.frame(text: String): Boolean {
        // captureHelper is a private field, so reflection reads it; the tests assert that onFrame
        // returns true for every code they feed.
        val field = ScanActivity::class.java.getDeclaredField("captureHelper").apply { isAccessible = true }
        return (field.get(this) as CaptureHelper).onFrame(picture(text))
    }

    /** The album's part: the user picks [file] after tapping the album button. */
    private fun ScanActivity.pick(file: File) {
        findViewById<View>(R.id.layout_photo).performClick()
        // Idling lets the click start the pick request before it is read back.
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Answers the pick with RESULT_OK and the file's URI as data, as an album would.
        shadowOf(this).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Null while no ScanBindStateDialog is showing, which the tests use to tell that the dialog
     * has closed.
     */
    private fun bindView(): View? = shown<ScanBindStateDialog>()?.window?.decorView

    private fun scanActivity(childId: String): ScanActivity =
        start(ScanActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ScanActivity::class.java).putExtra("childId", childId))

    /** s-2002's scan screen with DEV-1003's code scanned: the bind dialog polls, the bind answered after [pendingMillis]. */
    private fun bindDialogOpen(pendingMillis: Long): ScanActivity {
        // bindPendingMillis is how long the stub waits before it reports the bind as done.
        synchronized(server.state) { server.state.bindPendingMillis = pendingMillis }
        signIn(studentId = "s-2002")
        AppConfig.isNotChild = false
        val scan = scanActivity("s-2002")
        assertTrue(scan.frame("DEV-1003"))
        waitUntil(what = "bind dialog") { bindView() != null }
        return scan
    }

    @Test
    fun scanButtonBindsPhoneAndRulesAreSetAndReadBack() {
        synchronized(server.state) { server.state.bindPendingMillis = 300 }
        signIn(studentId = "s-2002", updateGuide = false)
        val main = start(MainActivity::class.java)
        val home = main.homeView()
        waitUntil(what = "小红 without a phone") { home.text(R.id.home_child_name) == "小红" && home.shows(R.id.home_scan) }

        home.findViewById<View>(R.id.home_scan).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Pulls started-for-result requests until one targets ScanActivity. The sequence ends at
        // null, so first throws if none does.
        val request = generateSequence { shadowOf(main).nextStartedActivityForResult }
            .first { it.intent.component?.className == ScanActivity::class.java.name }
        assertEquals("s-2002", request.intent.getStringExtra("childId"))
        // Starts the scanner from Home's own request, so its result can be handed back to main
        // later.
        val scan = start(ScanActivity::class.java, request.intent)
        assertTrue(scan.frame("DEV-1002"))
        waitUntil(what = "bind dialog") { bindView() != null }
        waitUntil(5000, "bound") { bindView()!!.shows(R.id.layout_bind_success) }
        // Two seconds of clock after the success state, the scan screen is finishing with
        // RESULT_OK and the deviceId.
        advance(2000)
        assertTrue(scan.isFinishing)
        val result = shadowOf(scan).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(scan).resultCode)
        assertEquals("DEV-1002", result.getStringExtra("deviceId"))

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        waitUntil(what = "bind sheet") { shown<CustomBottomDialog>() != null && home.shows(R.id.home_child_walk_step) }
        val sheet = shown<CustomBottomDialog>()!!.window!!.decorView
        assertEquals("小红", sheet.text(R.id.home_bind_success_child_name))
        assertEquals(main.getString(R.string.join_school), sheet.text(R.id.home_bind_success_join_school))
        val rules = sheet.findViewById<RecyclerView>(R.id.home_bind_success_action_list)
        assertTrue(listTexts(rules).containsAll(listOf("暗光提醒", "时长提醒", "距离提醒")))
        // The sheet has five rule rows, three of which are checked by name.
        assertEquals(5, rules.childCount)

        // switching "暗光提醒" on is stored by the server, and the encrypted rules read it back
        val dark = (0 until rules.childCount).map { rules.getChildAt(it) }.first { "暗光提醒" in com.brinevex.manage.texts(it) }
        dark.findViewById<SwitchButton>(R.id.bind_success_action_switch).toggle()
        // The advance inside the condition moves the clock on each check, so the switch's request
        // can run until the stub stores isLight as 1.
        waitUntil(what = "rule stored") { advance(100); synchronized(server.state) { server.state.child("s-2002")!!.policy.isLight } == 1 }
        // The bindDeviceSuccess event makes the sheet read its rules again through
        // getUserPolicyInfo.
        EventBus.getDefault().post(BaseEvent("bindDeviceSuccess", "s-2002"))
        waitUntil(what = "encrypted rules") { server.requests.any { it.first == "getUserPolicyInfo" } }
        waitUntil(what = "rules read back") {
            listTexts(rules)
            val row = (0 until rules.childCount).map { rules.getChildAt(it) }.firstOrNull { "暗光提醒" in com.brinevex.manage.texts(it) }
            row?.findViewById<SwitchButton>(R.id.bind_success_action_switch)?.isChecked == true
        }
        // The stub records the request body as JSON text; the regex takes its StudentId and shows
        // the read was for s-2002.
        assertEquals("s-2002", server.requests.last { it.first == "getUserPolicyInfo" }.second.let { Regex("\"StudentId\":\"([^\"]+)\"").find(it)!!.groupValues[1] })

        // closing the sheet checks the new-user coupon
        synchronized(server.state) { server.state.user("u-1001")!!.couponAlert = 1 }
        // Cancelling with couponAlert at 1 leads to NewUserAwardDialog.
        sheet.findViewById<View>(R.id.home_bind_success_cancel).performClick()
        waitUntil(what = "coupon award") { shown<NewUserAwardDialog>() != null }
    }

    @Test
    fun pictureWithoutCodeShowsTheError() {
        signIn(studentId = "s-2002")
        AppConfig.isNotChild = false
        val scan = scanActivity("s-2002")
        // A blank picture shows the error layout and the invalid_qr_code toast; tapping the layout
        // hides it, and no scanCode or addChild request is sent.
        scan.pick(pictureFile(null))
        assertTrue(scan.findViewById<View>(R.id.layout_scan_err).isShown)
        waitUntil(what = "toast") { ShadowToast.getTextOfLatestToast() == scan.getString(R.string.invalid_qr_code) }
        scan.findViewById<View>(R.id.layout_scan_err).performClick()
        assertFalse(scan.findViewById<View>(R.id.layout_scan_err).isShown)
        assertFalse(server.requests.any { it.first == "scanCode" || it.first == "addChild" })
    }

    @Test
    fun bindTimeoutOffersRescanAndUnknownDeviceIsRefused() {
        // A 600-second delay outlasts the dialog's wait, so 21 seconds of clock after polling
        // starts it shows the error layout.
        val scan = bindDialogOpen(600_000)
        waitUntil(what = "pending") { server.requests.any { it.first == "queryDeviceBind" } }
        assertTrue(bindView()!!.shows(R.id.layout_binding))
        advance(21_000)
        val view = bindView()!!
        assertTrue(view.shows(R.id.layout_bind_err))
        // Rescan closes the dialog; DEV-9999 is then refused with a toast, and neither a dialog
        // nor finishing follows.
        view.findViewById<View>(R.id.tv_again_sacan).performClick()
        assertEquals(null, bindView())

        assertTrue(scan.frame("DEV-9999"))
        waitUntil(what = "refused") { ShadowToast.getTextOfLatestToast() == "无效的设备二维码" }
        assertEquals(null, bindView())
        assertFalse(scan.isFinishing)
    }

    @Test
    fun leavingTheBindDialogStopsPolling() {
        val scan = bindDialogOpen(1500)
        // Cancelled before the stub's 1.5 s delay has passed. Three real seconds and 2.5 s of
        // clock let the stub report success, yet the scan screen does not finish, so the closed
        // dialog no longer acts on it.
        shown<ScanBindStateDialog>()!!.cancel()
        Thread.sleep(3000)
        advance(2500)
        assertFalse(scan.isFinishing)
    }

    @Test
    fun helpersWorkOnAResumedScreen() {
        val scan = scanActivity("s-2002")
        // A container-less Fragment is enough for the fragment form of getResultWith.
        val fragment = Fragment().also { scan.supportFragmentManager.beginTransaction().add(it, "f").commitNow() }
        val codes = mutableListOf<Int?>()
        // Idles so the request starts, then answers the pending request with RESULT_OK and an
        // empty intent.
        fun answer() {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(scan).receiveResult(shadowOf(scan).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        }
        scan.getResultWith(arrayOf(Manifest.permission.CAMERA), scan.openSystemAlbum()) { codes.add(it?.resultCode) }
        answer()
        fragment.getResultWith(intent = scan.openSystemAlbum()) { codes.add(it?.resultCode) }
        answer()
        assertEquals(listOf(Activity.RESULT_OK, Activity.RESULT_OK), codes)
        // msg turns a NullPointerException into the text "响应数据异常".
        assertEquals("响应数据异常", NullPointerException().msg)
    }

    @Test
    fun fragmentLoadingShowsOverItsOwnActivity() {
        // A second scan screen is started after this one, so the loading dialog must belong to the
        // fragment's host, not just to any running activity.
        scanActivity("s-2002")
        val fragment = PlainFragment()
        val host = scanActivity("s-2002")
        host.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        fragment.showLoading("…")
        // The dialog's context wraps its activity, so its baseContext is compared with host.
        assertSame(host, (shownDialog()!!.context as ContextWrapper).baseContext)
    }

    @Test
    fun arcViewDrawsWhenBuiltInCodeAndAfterAResize() {
        val app = RuntimeEnvironment.getApplication()
        // Lays the view out at w×h and draws it into a bitmap of the same size.
        fun ArcView.drawn(w: Int, h: Int) =
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { layout(0, 0, w, h); draw(Canvas(it)) }
        assertEquals(Color.WHITE, ArcView(app).drawn(100, 100).getPixel(50, 50))
        // arcHeight is set to 40px through a built attribute set, as XML would set it.
        val arc = ArcView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.arcHeight, "40px").build())
        assertEquals(Color.WHITE, arc.drawn(100, 200).getPixel(50, 175))
        // the taller first arc reached y 180 at x 50; the new one reaches 165 there
        assertEquals(0, arc.drawn(200, 190).getPixel(50, 175))
    }

    @Test
    fun childIsCreatedFirstWhenThereIsNone() {
        // With the parent's children removed and no bind delay, a scan with an empty childId first
        // creates a child and then binds it at once.
        synchronized(server.state) {
            server.state.children.removeAll { it.parentId == "u-1001" }
            server.state.bindPendingMillis = 0
        }
        signIn()
        val scan = scanActivity("")
        scan.pick(pictureFile("DEV-1003"))
        waitUntil(what = "bound") { bindView()?.shows(R.id.layout_bind_success) == true }
        advance(2000)
        assertTrue(scan.isFinishing)
        // The result names the new child, which the stub holds under u-1001 with DEV-1003.
        val childId = shadowOf(scan).resultIntent.getStringExtra("childId")!!
        synchronized(server.state) {
            val child = server.state.child(childId)!!
            assertEquals("u-1001", child.parentId)
            assertEquals("DEV-1003", child.deviceId)
        }
    }

    @Test
    fun tokenErrorFromTheEncryptedCallSignsOut() {
        signIn()
        start(Activity::class.java)
        // With this token the stub's encrypted call answers with a token error: the call throws
        // TokenException, AppConfig.token becomes "", and LoginActivity is started.
        AppConfig.token = "token-expired"
        try {
            runBlocking { ApiServer.getUserPolicyInfo(GetSafePolicyReq("s-2001")) }
            fail("no token error")
        } catch (e: TokenException) {
            assertEquals("", AppConfig.token)
        }
        waitUntil(what = "login") {
            // peekNextStartedActivity reads the start without removing it from the record.
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name
        }
    }
}
