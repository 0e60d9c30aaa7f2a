/*
 * Holds sign-in and view helpers shared with other tests, plus MainHomeTest, which starts
 * MainActivity against a StubApiServer and checks the Home fragment, the bottom tabs, the
 * child-update dialog and some card view holders. signIn writes the seed parent's session into
 * AppConfig. The tests then change server.state under its lock, launch MainActivity through
 * Screens, and poll with waitUntil while the app's requests reach the stub. Several tests post
 * plain string events on the default EventBus to make the app refresh or change state. tearDown
 * resets the Constant flags and AppConfig.firstTimeGuide, which the app sets during a test and
 * which would otherwise carry into the next one.
 */
package com.brinevex.manage.main

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.network.bean.resp.HomeBanner
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.stub.server.StubState
import com.brinevex.manage.Screens
import com.brinevex.manage.advance
import com.brinevex.manage.texts
import com.brinevex.manage.ui.guide.UpdateGuideActivity
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.ui.main.MainViewModel
import com.brinevex.manage.ui.main.entity.SafePolicyItem
import com.brinevex.manage.ui.main.fragment.home.entity.ChildRTMsgWrapper
import com.brinevex.manage.ui.main.fragment.home.viewholder.ChildRealTimeViewHolder
import com.brinevex.manage.ui.main.viewholder.BindSuccessItemViewHolder
import com.brinevex.manage.ui.main.fragment.home.HomeFragment
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.Constant
import com.brinevex.manage.waitUntil
import com.brinevex.manage.widgets.ActionVipDialog
import com.brinevex.manage.widgets.BottomFullDialog
import com.brinevex.manage.widgets.ChildUpdateStateDialog
import com.brinevex.manage.widgets.CommonDialog
import com.brinevex.manage.widgets.NewUserAwardDialog
import com.brinevex.manage.widgets.OpenVipTipsDialog
import com.flyco.tablayout.CommonTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Date

// ---- helpers shared with the scan tests ----

/** Signs the seed parent in the way a finished login leaves AppConfig (its preferences are reached through a top activity). */
internal fun signIn(studentId: String = "", updateGuide: Boolean = true) {
    // The holder activity stays alive through every AppConfig write below and is destroyed only
    // after them.
    val holder = Robolectric.buildActivity(Activity::class.java).setup()
    AppConfig.token = "token-parent-1001"
    AppConfig.userid = "u-1001"
    AppConfig.currentStudentId = studentId
    AppConfig.currentStudentName = ""
    // With updateGuide false, MainActivity opens UpdateGuideActivity on start and Home makes no
    // getQueryPopup call; the default true leaves the guide done.
    AppConfig.update_guide = updateGuide
    AppConfig.isNotChild = true
    holder.pause().stop().destroy()
}

/**
 * Finds the HomeFragment among MainActivity's fragments and returns its root view; it throws if
 * Home is not added yet, and the cast fails for any other activity.
 */
internal fun Activity.homeView(): View = (supportFragments().first { it is HomeFragment } as HomeFragment).requireView()

private fun Activity.supportFragments() = (this as MainActivity).supportFragmentManager.fragments

internal fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

internal fun View.shows(id: Int): Boolean = findViewById<View>(id).visibility == View.VISIBLE

/**
 * The most recently shown dialog of type T that is still showing, or null; closed dialogs are
 * skipped because ShadowDialog keeps every dialog shown in the test.
 */
internal inline fun <reified T : Dialog> shown(): T? = ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

/** Lays the list out and returns the texts of its rows. */
internal fun listTexts(list: RecyclerView): List<String> {
    // Measuring 720 px wide and at most 8000 px tall, then laying out, makes the RecyclerView
    // create rows for as many items as fit, so rows past that height are not read.
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 720, 8000)
    // The texts of all rows are flattened into one list, so callers test whether a text is
    // present, not which row holds it.
    return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainHomeTest {
    /**
     * Set in setUp, so each test gets a new stub with fresh state.
     */
    private lateinit var server: StubApiServer
    private val screens = Screens()

    @Before
    fun setUp() {
        server = StubApiServer()
        server.start()
    }

    @After
    fun tearDown() {
        screens.destroyAll()
        server.shutdown()
        // The app sets these static flags from the update dialog and the VIP check; they would
        // leak into later tests if not reset here.
        Constant.childVersionRight = false
        Constant.isVip = false
        AppConfig.firstTimeGuide = null
    }

    private fun startMain(intent: Intent? = null): MainActivity =
        screens.launch(MainActivity::class.java, intent)

    private fun child(id: String): StubState.Child = server.state.child(id)!!

    /**
     * Counts requests to one path; tests compare it to exact numbers, so any extra call the app
     * makes on that path fails them.
     */
    private fun calls(path: String) = server.requests.count { it.first == path }

    @Test
    fun homeShowsBoundChildCardsAndSwitchesChild() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // Permission, an enabled GPS provider and a simulated fix at longitude 116.4 let the app
        // report the parent's location, which the test later finds as lng 116.4 on the stub's
        // user.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { longitude = 116.4; latitude = 39.9 })

        val main = startMain()
        val home = main.homeView()
        val list = home.findViewById<RecyclerView>(R.id.home_view_list)
        // Home fills in over several responses, so the name and the five list items are awaited
        // together.
        waitUntil(what = "小明's home") { home.text(R.id.home_child_name) == "小明" && list.adapter!!.itemCount == 5 }
        waitUntil(what = "the mode label") { home.text(R.id.home_child_policy) == "学习模式" }
        assertEquals("3562", home.text(R.id.home_child_walk_step))
        assertEquals("87%", home.text(R.id.home_child__battery))
        assertTrue(home.shows(R.id.home_switch_child_btn))
        assertFalse(home.shows(R.id.home_scan))
        val cards = listTexts(list)
        assertTrue(cards.toString(), cards.containsAll(listOf("作业帮", "北京市东城区实验小学")))
        // the server's banners (position 1), the first popup and the coupon award; the guide is done
        waitUntil(what = "banner") { home.findViewById<Banner<HomeBanner, *>>(R.id.home_banner).adapter?.realCount == 2 }
        // The first popup is up and no activity was started, since the guide was marked done by
        // signIn.
        assertTrue(shown<ActionVipDialog>() != null)
        waitUntil(what = "coupon award") { shown<NewUserAwardDialog>() != null }
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // the parent's phone location and the install channel reached the server
        waitUntil(what = "parent location") { synchronized(server.state) { server.state.user("u-1001")!!.lng } == "116.4" }
        assertEquals(1, synchronized(server.state) { server.state.channelPosts.size })

        // the location card's refresh fetches the newest point
        synchronized(server.state) {
            // Changes the first location of s-2001 in the stub, so the next fetch returns data the
            // card does not show yet.
            child("s-2001").home.locationList[0].addProperty("pointTime", "2024-05-20 09:00:00")
            child("s-2001").home.locationList[0].addProperty("address", "北京市西城区少年宫")
        }
        // Position 4 is the card holding the location refresh button; tapping it fetches again and
        // the new time and address show up.
        list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.home_child_location_refresh).performClick()
        waitUntil(what = "new location") { listTexts(list).contains("2024-05-20 09:00:00") }
        assertTrue(listTexts(list).contains("北京市西城区少年宫"))

        home.findViewById<View>(R.id.home_switch_child_btn).performClick()
        waitUntil(what = "child sheet") { shown<BottomFullDialog>() != null }
        val rows = shown<BottomFullDialog>()!!.findViewById<RecyclerView>(R.id.home_bottom_children_list)
        assertTrue(listTexts(rows).containsAll(listOf("小明", "小红")))
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { "小红" in texts(it) }.performClick()
        // Picking a row both loads the other child and closes the sheet, so both are awaited.
        waitUntil(what = "小红's home") { home.text(R.id.home_child_name) == "小红" && shown<BottomFullDialog>() == null }
        // The chosen child becomes current in AppConfig; s-2002 shows the bind button and the scan
        // entry that were hidden for s-2001.
        assertEquals("s-2002", AppConfig.currentStudentId)
        assertTrue(home.shows(R.id.home_child_bind))
        assertTrue(home.shows(R.id.home_scan))
    }

    @Test
    fun mainScreenTabsRedDotsGuideAndBack() {
        signIn(updateGuide = false)
        // msg_fragment 3 opens the pager on page 2, as the next assert checks.
        val main = startMain(Intent().putExtra("msg_fragment", 3))
        val pager = main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.main_viewpager)
        assertEquals(2, pager.currentItem)
        assertEquals(UpdateGuideActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        waitUntil(what = "home") { main.homeView().text(R.id.home_child_name) == "小明" }
        assertEquals(0, calls("getQueryPopup"))

        // The red dots react to plain strings on the default EventBus: the two On events light
        // both dots, and Off hides the first one.
        EventBus.getDefault().post("refreshRedPointOn")
        EventBus.getDefault().post("refreshRedPointOn_2")
        waitUntil(what = "red dots") { main.findViewById<View>(R.id.iv_bottom_red_point).isShown && main.findViewById<View>(R.id.iv_bottom_red_point_2).isShown }
        EventBus.getDefault().post("refreshRedPointOff")
        waitUntil(what = "dot off") { main.findViewById<View>(R.id.iv_bottom_red_point).visibility == View.GONE }

        // CommonTabLayout keeps its tab views in its first child; clicking the fourth moves the
        // pager to index 3.
        main.findViewById<CommonTabLayout>(R.id.main_bottom_bar).getTabs().getChildAt(3).performClick()
        assertEquals(3, pager.currentItem)
        // Back here leaves the activity running.
        main.onBackPressed()
        assertFalse(main.isFinishing)
    }

    /**
     * The tab views' container, the first child of the layout.
     */
    private fun CommonTabLayout.getTabs(): android.view.ViewGroup = getChildAt(0) as android.view.ViewGroup

    @Test
    fun noChildShowsTemplateAndAddChildPrompt() {
        // Removing every child of u-1001 from the stub before sign-in makes Home show its
        // template.
        synchronized(server.state) { server.state.children.removeAll { it.parentId == "u-1001" } }
        signIn()
        val main = startMain()
        val home = main.homeView()
        val list = home.findViewById<RecyclerView>(R.id.home_view_list)
        waitUntil(what = "template home") { home.text(R.id.home_child_name) == "绑定设备 守护成长" && list.adapter!!.itemCount == 5 }
        assertTrue(AppConfig.isNotChild)
        assertEquals("立即绑定", home.text(R.id.home_child_bind))
        assertFalse(home.shows(R.id.home_switch_child_btn))
        waitUntil(what = "add-child prompt") { shown<CommonDialog>() != null }
        // The add-child prompt leaves firstTimeGuide set to yes; tearDown clears it.
        assertEquals("yes", AppConfig.firstTimeGuide)
        // The bottom tip changes to scroll_end_tip once the refresh has ended.
        waitUntil(what = "refresh end") { home.text(R.id.home_bottom_tip) == main.getString(R.string.scroll_end_tip) }
        // a template card asks to add a child first
        shown<CommonDialog>()!!.dismiss()
        // With no child, tapping a template card opens a CommonDialog asking to add a child; the
        // first prompt was dismissed before this.
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertTrue(texts(shown<CommonDialog>()!!.window!!.decorView).contains("未添加绑定孩子设备，是否添加孩子"))
    }

    @Test
    fun childWithoutPhoneAndChildNotVip() {
        // 小红 has no phone: template cards, the bind prompt on a card
        signIn(studentId = "s-2002")
        val main = startMain()
        val home = main.homeView()
        val list = home.findViewById<RecyclerView>(R.id.home_view_list)
        waitUntil(what = "小红's home") { home.text(R.id.home_child_name) == "小红" && list.adapter!!.itemCount == 5 }
        assertFalse(AppConfig.isNotChild)
        // The offline label only counts once getStudentMode has been called at least once.
        waitUntil(what = "offline label") { calls("getStudentMode") > 0 && home.text(R.id.home_child_policy) == "离线" }
        // Lays the list out so position 4 has a view holder for the tap below.
        listTexts(list)
        list.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        assertTrue(texts(shown<CommonDialog>()!!.window!!.decorView).contains("未绑定孩子设备，是否绑定"))
        shown<CommonDialog>()!!.dismiss()

        // 小明's VIP has ended: real data, but the location card asks to open VIP
        synchronized(server.state) { child("s-2001").vipEndTime = StubState.format(Date(System.currentTimeMillis() - 3 * StubState.DAY)) }
        // Changing the current child and posting refreshHome reloads Home without a restart; a
        // second getCurrentPageData call shows that the reload ran.
        AppConfig.currentStudentId = "s-2001"
        EventBus.getDefault().post("refreshHome")
        waitUntil(what = "小明's home") { home.text(R.id.home_child_name) == "小明" && calls("getCurrentPageData") >= 2 }
        // isVip must be false after the reload, as the stub now reports s-2001's VIP as ended
        // three days ago.
        waitUntil(what = "cards") { list.adapter!!.itemCount == 5 && !Constant.isVip && listTexts(list).contains("北京市东城区实验小学") }
        // (the card itself ignores a second tap within 1 s: its refresh button asks the same)
        list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.home_child_location_refresh).performClick()
        // With VIP ended, the refresh button opens OpenVipTipsDialog.
        assertTrue(shown<OpenVipTipsDialog>() != null)
    }

    @Test
    fun childVersionStatesDriveTheDialog() {
        synchronized(server.state) {
            // versionState 1 makes the stub report a pending child-app update; childUpdateMillis
            // 1000 makes its update take one real second.
            child("s-2001").versionState = 1
            server.state.childUpdateMillis = 1000
        }
        signIn(updateGuide = false)
        val main = startMain()
        waitUntil(what = "update prompt") { shown<ChildUpdateStateDialog>() != null }
        val dialog = shown<ChildUpdateStateDialog>()!!
        val view = dialog.window!!.decorView
        assertEquals("学生端软件更新提示", view.text(R.id.tv_child_update))
        // childVersionRight is true while the update is pending; tearDown resets it.
        assertTrue(Constant.childVersionRight)
        // while the child's app must update, tabs stay on Home
        dialog.dismiss()
        main.findViewById<CommonTabLayout>(R.id.main_bottom_bar).getTabs().getChildAt(1).performClick()
        // The tab click is refused: the pager stays on 0 and the dismissed dialog is showing
        // again.
        assertEquals(0, main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.main_viewpager).currentItem)
        assertTrue(dialog.isShowing)

        // tv_sure starts the update on the stub, and the dialog switches to its updating text.
        view.findViewById<View>(R.id.tv_sure).performClick()
        waitUntil(what = "updating") { view.text(R.id.tv_content) == "学生软件更新中" }
        // the 2 s polls run on the looper's clock while the server's update takes its real second
        waitUntil(what = "updated") { advance(500); view.text(R.id.tv_child_update) == "孩子端更新成功" }
        assertFalse(Constant.childVersionRight)
        // After success the flag is cleared and the stub holds the child's new app version, 13.
        assertEquals(13, synchronized(server.state) { child("s-2001").versionCode })

        // a failed update offers a retry that shows the update prompt again
        synchronized(server.state) { child("s-2001").versionState = 4 }
        // versionState 4 makes the status fetch that this event triggers report a failed update.
        EventBus.getDefault().post("open_get_child_version_dialog")
        waitUntil(what = "failed") { view.text(R.id.tv_child_update) == "孩子端更新失败" }
        // In the failed state, tv_sure switches the dialog straight back to the update prompt,
        // with no wait.
        view.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("学生端软件更新提示", view.text(R.id.tv_child_update))
    }

    @Test
    fun pullToRefreshAndChildAppUpdateRow() {
        signIn(studentId = "s-2001", updateGuide = false)
        val main = startMain()
        val home = main.homeView()
        // layout_updata_hind is the child-app update row, awaited together with the first step
        // count.
        waitUntil(what = "update row") { home.text(R.id.home_child_walk_step) == "3562" && home.shows(R.id.layout_updata_hind) }
        synchronized(server.state) { child("s-2001").home.stepCount = "4000" }
        val layout = home.findViewById<SmartRefreshLayout>(R.id.home_refresh_layout)
        // autoRefresh starts pull-to-refresh from code; advancing 1000 ms lets its animation and
        // request run.
        layout.autoRefresh()
        advance(1000)
        waitUntil(what = "refreshed") { home.text(R.id.home_child_walk_step) == "4000" && layout.state == RefreshState.None }
        // Two getChildrenList calls: one on start and one from the refresh.
        assertEquals(2, calls("getChildrenList"))

        // Closing the update row hides it at once and makes the app ask the stub to clear
        // updateAlert, which is awaited.
        home.findViewById<View>(R.id.img_delete_update).performClick()
        assertFalse(home.shows(R.id.layout_updata_hind))
        waitUntil(what = "alert cancelled") { synchronized(server.state) { !child("s-2001").updateAlert } }
    }

    @Test
    fun emptyCardStateThreeBeforeHomeAndARuleRowRebound() {
        signIn(updateGuide = false)
        val main = startMain()
        // A bare FrameLayout is enough as a parent for creating the holders' views.
        val parent = FrameLayout(main)
        // a real-time card without data shows the no-data card
        val realTime = ChildRealTimeViewHolder()
        val card = realTime.onCreateViewHolder(main, parent)
        // With null data, the real-time card's inner list holds one item, the no-data card.
        realTime.onBindViewHolder(card, ChildRTMsgWrapper(null, false))
        assertEquals(1, card.realTimeList.adapter!!.itemCount)
        // a state 3 answer before Home has set its dialog does nothing
        MainViewModel().run { getVersionState(3); EventBus.getDefault().unregister(this) }
        // a rule row rebound for a rule in another state sends no request
        val rules = BindSuccessItemViewHolder((main.supportFragments().first { it is HomeFragment } as HomeFragment).model)
        val row = rules.onCreateViewHolder(main, parent)
        // Measured and laid out at 600 by 100, so the row has a size before it is bound.
        row.itemView.measure(0, 0)
        row.itemView.layout(0, 0, 600, 100)
        rules.onBindViewHolder(row, SafePolicyItem("暗光提醒", "", "", "10"))
        // Rebinding the same row to a rule in another state must leave the switch checked and send
        // no setPolicy request.
        rules.onBindViewHolder(row, SafePolicyItem("距离提醒", "", "", "6", null, true))
        // Alternates looper time and real sleep so any delayed or background send would get the
        // chance to run before the checks.
        repeat(10) { advance(100); Thread.sleep(30) }
        assertTrue(row.switchButton.isChecked)
        assertEquals(0, calls("setPolicy"))
    }
}
