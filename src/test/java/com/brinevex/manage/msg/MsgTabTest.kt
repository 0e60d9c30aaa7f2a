/*
 * Robolectric tests that drive MainActivity against a StubApiServer to check the Messages tab (its
 * list, pull-to-refresh, row navigation, child sheet, notification-permission tip and request
 * failures), and what push payloads delivered through PushManager to MsgIntentService lead to.
 * setUp starts a fresh stub server and signs in the seed parent. Tests that need the tab reach it
 * through openMessages, which starts MainActivity on it and empties the record of started
 * activities. Assertions read server.state and server.requests, and lock on server.state when
 * reading or changing it. The tests wait on the main looper through waitFor and settle, and
 * tearDown destroys whatever activity main holds before stopping the server.
 */
package com.brinevex.manage.msg

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brinevex.manage.R
import com.brinevex.manage.service.MsgIntentService
import com.brinevex.manage.shownDialog
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.texts
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.ui.main.fragment.msg.MsgFragment
import com.brinevex.manage.utils.AppConfig
import com.igexin.sdk.PushManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 10: the Messages tab, and push messages delivered to MsgIntentService. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MsgTabTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own stub server and
     * seed state.
     */
    private val server = StubApiServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the activity under test so tearDown can close it; a test that restarts MainActivity
     * destroys the old controller before reassigning this.
     */
    private var main: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        server.start()
        signInSeedParent()
    }

    @After
    fun tearDown() {
        // Runs pause, stop and destroy in lifecycle order; null-safe because main is only set once
        // a test starts MainActivity.
        main?.pause()?.stop()?.destroy()
        server.shutdown()
    }

    /**
     * The "msg_fragment" extra of 3 opens MainActivity with the pager on item 2, as the first test
     * asserts. clearStarted drops whatever startup launched, so a later nextStarted returns only
     * what a row click started.
     */
    private fun openMessages(children: Boolean = true): MainActivity {
        val intent = Intent(app, MainActivity::class.java).putExtra("msg_fragment", 3)
        main = startMain(intent, children)
        clearStarted()
        return main!!.get()
    }

    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.msg_list)

    /**
     * Keeps only positions whose view holder is laid out (mapNotNull drops the rest), so a test
     * checking that both itemCount and rows().size match knows every row is on screen.
     */
    private fun rowViews(activity: MainActivity): List<View> = list(activity).let { list ->
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Each row laid out, as "name|unread badge (blank when hidden)|content". */
    private fun rows(activity: MainActivity) = rowViews(activity).map { row ->
        val unread = row.findViewById<TextView>(R.id.msg_item_unread)
        // Uses the badge as the separator: joining [name, content] with "|3|" gives
        // "小明|3|小明已到达学校", and a hidden badge gives "小红||…".
        listOf(R.id.msg_item_name, R.id.msg_item_content).map { row.findViewById<TextView>(it).text }
            .joinToString("|${if (unread.visibility == View.VISIBLE) unread.text else ""}|")
    }

    /**
     * first throws NoSuchElementException when no laid-out row carries that name.
     */
    private fun row(activity: MainActivity, name: String) =
        rowViews(activity).first { it.findViewById<TextView>(R.id.msg_item_name).text == name }

    /**
     * Tests snapshot this count before an action and wait for it to grow, to prove the list was
     * requested again.
     */
    private fun msgRequests() = server.requests.count { it.first == "getMsgList" }

    @Test
    fun messagesTabListsEntriesRefreshesAndOpensPagesAndTheChildSheet() {
        val activity = openMessages()
        // The Messages tab is pager item 2, although the intent carried 3.
        assertEquals(2, activity.findViewById<ViewPager>(R.id.main_viewpager).currentItem)
        waitFor(what = "the message list") { list(activity).adapter!!.itemCount == 4 && rows(activity).size == 4 }
        assertEquals(
            listOf("系统消息|2|欢迎使用家长端，点击查看使用指南", "学校消息|1|本周五下午举行家长会", "小明|3|小明已到达学校", "小红||小红的档案已创建，快去绑定设备吧"),
            rows(activity)
        )
        // The tip is INVISIBLE while notifications are enabled; the permission test turns them off
        // to make it show.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.msg_no_notification_permission_tip).visibility)

        // Changes to the stub's state take its lock, as every read of it in these tests does.
        synchronized(server.state) {
            // After the refresh the 小明 row shows 100 as "99+" and the 小红 row shows 99 as "99", so
            // a badge above 99 is capped.
            server.state.user("u-1001")!!.pushMsgs[0].number = 100
            server.state.user("u-1001")!!.pushMsgs[1].number = 99
        }
        // autoRefresh starts the pull-to-refresh, which asks for the list again and rebinds the
        // rows.
        activity.findViewById<SmartRefreshLayout>(R.id.msg_refresh_layout).autoRefresh()
        waitFor(what = "the refreshed list") { rows(activity).getOrNull(2) == "小明|99+|小明已到达学校" }
        assertEquals("小红|99|小红的档案已创建，快去绑定设备吧", rows(activity)[3])

        // A row click starts its page through the router; the target is read from the started
        // intent's "url" and "extra" strings.
        row(activity, "学校消息").performClick()
        val school = nextStarted()
        assertEquals("notice/SchoolNotice", school.getStringExtra("url"))
        assertEquals("GruopName=学校消息", school.getStringExtra("extra"))
        row(activity, "小明").performClick()
        assertEquals("notice/ChildNotice", nextStarted().getStringExtra("url"))
        // Opening a child's entry records that child's id in AppConfig.childInfoFormMsgItem.
        assertTrue(AppConfig.childInfoFormMsgItem.contains("s-2001"))

        // The section button opens a bottom sheet that lists the children. Picking 小红 closes it,
        // records s-2002 and, because that child has no phone, opens the bind prompt.
        activity.findViewById<View>(R.id.msg_section_btn).performClick()
        settle()
        val sheet = shownDialog()!!
        assertTrue(texts(sheet.window!!.decorView).containsAll(listOf("小明", "小红")))
        val children = sheet.findViewById<RecyclerView>(R.id.msg_bottom_children_list)
        (0 until children.childCount).map { children.getChildAt(it) }
            .first { texts(it).contains("小红") }.performClick()
        settle()
        assertTrue("the sheet closes", !sheet.isShowing)
        assertTrue(AppConfig.childInfoFormMsgItem.contains("s-2002"))
        assertTrue("a child without a phone is sent to bind one", texts(shownDialog()!!.window!!.decorView).contains("未绑定孩子设备，是否绑定"))
    }

    @Test
    fun pushClientIdIsSentAndAnUpdateNoticeInTheBackgroundEndsOnTheMessagesTab() {
        val push = PushManager.getInstance()
        // Registering MsgIntentService routes PushManager's client id and transmissions to it. The
        // delivered id is kept in AppConfig.clientId, and once MainActivity starts it reaches the
        // server's pushIds for u-1001.
        push.registerPushIntentService(app, MsgIntentService::class.java)
        push.deliverClientId(app, "cid-t3-1")
        assertEquals("cid-t3-1", AppConfig.clientId)
        main = startMain()
        val activity = main!!.get()
        waitFor(what = "the push id") { synchronized(server.state) { "cid-t3-1" in server.state.user("u-1001")!!.pushIds } }

        // In the foreground this UpdateNoticeList payload requests both the message list and
        // Home's children list again, lights bottom red point 2 and posts no notification.
        val notice = """{"ActionName":"UpdateNoticeList","MsgType":"3","Title":"到校提醒","Content":"小明已到达学校"}"""
        // Request counts are taken before delivery so the wait only passes on new requests.
        val asked = msgRequests()
        val homeAsked = server.requests.count { it.first == "getChildrenList" }
        push.deliverTransmit(app, notice.toByteArray())
        waitFor(what = "the list and Home refreshed") {
            msgRequests() > asked && server.requests.count { it.first == "getChildrenList" } > homeAsked
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_bottom_red_point_2).visibility)
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals("no notification in the foreground", 0, notifications.allNotifications.size)

        // In the background Android ranks the app's process below the foreground.
        val process = ActivityManager.RunningAppProcessInfo().apply {
            // IMPORTANCE_CACHED makes the process look backgrounded, so the same payload now posts
            // a notification.
            pid = android.os.Process.myPid(); importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
        push.deliverTransmit(app, notice.toByteArray())
        // single() fails unless exactly one notification was posted; its title is read from the
        // "android.title" extra.
        val shown = notifications.allNotifications.single()
        assertEquals("到校提醒", shown.extras.getCharSequence("android.title").toString())
        main!!.pause().stop().destroy()

        // savedIntent is the intent a tap on the notification would start. Starting MainActivity
        // with it opens the pager on the Messages item.
        val tapped = shadowOf(shown.contentIntent).savedIntent
        main = startMain(tapped)
        assertEquals(2, main!!.get().findViewById<ViewPager>(R.id.main_viewpager).currentItem)
        waitFor(what = "the message list") { list(main!!.get()).adapter!!.itemCount == 4 }
    }

    @Test
    fun otherPushPayloadsAndNotificationMessages() {
        val push = PushManager.getInstance()
        push.registerPushIntentService(app, MsgIntentService::class.java)
        main = startMain()
        clearStarted()
        val homeAsked = server.requests.count { it.first == "getChildrenList" }
        // ModeChange only triggers a new request for Home's children list.
        push.deliverTransmit(app, """{"ActionName":"ModeChange"}""".toByteArray())
        waitFor(what = "Home refreshed") { server.requests.count { it.first == "getChildrenList" } > homeAsked }

        // StudentInstallNewApp starts a page whose url and extra strings are checked here.
        push.deliverTransmit(app, """{"ActionName":"StudentInstallNewApp"}""".toByteArray())
        val page = nextStarted()
        assertEquals("AppType?hideH5TitleBar=true", page.getStringExtra("url"))
        assertEquals("tab=3", page.getStringExtra("extra"))

        // A FirstActivePay PayNotice makes the app report an event whose purchaseAmount the stub
        // stores; 19.9 comes back as the string "19.9".
        push.deliverTransmit(app, """{"ActionName":"PayNotice","Content":"FirstActivePay","Amount":19.9}""".toByteArray())
        waitFor(what = "the first-pay event") { synchronized(server.state) { server.state.ksEvents.isNotEmpty() } }
        assertEquals("19.9", synchronized(server.state) { server.state.ksEvents.single().get("purchaseAmount").asString })

        val asked = msgRequests()
        push.deliverNotification(app, "系统通知", "今日天气晴")
        // settle gives a request time to appear, so the unchanged count shows that the 系统通知
        // notification asked for nothing, while the 您有新消息 one does.
        settle()
        assertEquals(asked, msgRequests())
        push.deliverNotification(app, "您有新消息", "小明已到达学校")
        waitFor(what = "the list refreshed") { msgRequests() > asked }
    }

    @Test
    fun newParentWithoutEntriesOrChildrenGetsPlaceholdersAndTheAddChildToast() {
        synchronized(server.state) {
            // With no system, school or push entries and no children, only the two placeholder
            // rows remain.
            server.state.user("u-1001")!!.apply { systemMsg = null; schoolMsg = null; pushMsgs.clear() }
            server.state.children.removeAll { it.parentId == "u-1001" }
        }
        // children = false, since Home would never load children; startMain then just settles for
        // a second.
        val activity = openMessages(children = false)
        waitFor(what = "the placeholders") { list(activity).adapter!!.itemCount == 2 && rows(activity).size == 2 }
        assertEquals(listOf("系统消息||暂无消息", "学校消息||暂无消息"), rows(activity))
        row(activity, "系统消息").performClick()
        assertEquals("notice/SystemNotice", nextStarted().getStringExtra("url"))

        activity.findViewById<View>(R.id.msg_section_btn).performClick()
        // With no children the section button shows only a toast and opens no sheet.
        assertEquals("请在关爱页面，添加孩子", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shownDialog())
    }

    @Test
    fun notificationTipWithNotificationsOffAndAFailedRequest() {
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        // Putting getMsgList in server.dropped makes the list request fail, as the failure notice
        // that follows shows.
        server.dropped += "getMsgList"
        val activity = openMessages()
        val tip = activity.findViewById<View>(R.id.msg_no_notification_permission_tip)
        // The tip shows as soon as the tab opens, before the list request has settled.
        assertEquals(View.VISIBLE, tip.visibility)

        waitFor(what = "the failure notice") {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tip_text)?.text == "网络不太好哦"
        }
        // Even after the failure the refresh spinner has to return to RefreshState.None.
        waitFor(what = "the spinner to stop") { activity.findViewById<SmartRefreshLayout>(R.id.msg_refresh_layout).state == RefreshState.None }
        assertEquals(0, list(activity).adapter!!.itemCount)

        activity.findViewById<View>(R.id.msg_open_notification_permission).performClick()
        // Read without waiting because the click starts the settings screen at once.
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        activity.findViewById<View>(R.id.msg_remove_tip).performClick()
        assertEquals(View.INVISIBLE, tip.visibility)
    }

    @Test
    fun aFailedRefreshLeavesNoOldRowsAndARebuiltViewListensAgain() {
        val activity = openMessages()
        waitFor(what = "the message list") { rows(activity).size == 4 }
        server.dropped += "getMsgList"
        activity.findViewById<SmartRefreshLayout>(R.id.msg_refresh_layout).autoRefresh()
        settle()
        waitFor(what = "the spinner to stop") { activity.findViewById<SmartRefreshLayout>(R.id.msg_refresh_layout).state == RefreshState.None }
        // After a failed refresh the RecyclerView holds no children, so the rows loaded earlier
        // are not kept.
        assertEquals(0, list(activity).childCount)

        server.dropped.clear()
        val fragments = activity.supportFragmentManager
        val msg = fragments.fragments.first { it is MsgFragment }
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view but
        // keeps the fragment.
        fragments.beginTransaction().detach(msg).commitNow()
        fragments.beginTransaction().attach(msg).commitNow()
        // The "refreshMsg" event reloads the list only if the rebuilt view subscribed again.
        EventBus.getDefault().post("refreshMsg")
        waitFor(what = "the list again") { rows(activity).size == 4 }
    }
}
